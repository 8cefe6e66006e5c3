// Stand-in for the Fabric kit loader: it only notes which kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	public static Fabric with(Context context, Object... kits) {
		Log.i("Fabric", "with " + kits.length + " kit(s)");
		return new Fabric();
	}
}
