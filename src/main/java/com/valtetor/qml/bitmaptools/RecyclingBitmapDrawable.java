/*
 * Counts holders of a bitmap drawable and recycles its bitmap once the holds are released. setHeld
 * raises or lowers holdCount, then recycleIfFree recycles only if the drawable was held at least
 * once, no holds or locks remain, and the bitmap is present and not yet recycled.
 */
package com.valtetor.qml.bitmaptools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int lockCount;
	private int holdCount;
	private boolean wasHeld;

	public void setHeld(boolean held) {
		synchronized (this) {
			if (held) {
				holdCount ++;
				wasHeld = true;
			} else {
				holdCount --;
			}
		}
		recycleIfFree();
	}

	private synchronized void recycleIfFree() {

		if (lockCount <= 0 && holdCount <= 0 && wasHeld && hasLiveBitmap()) {

			getBitmap().recycle();
		}
	}

	private synchronized boolean hasLiveBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

}
