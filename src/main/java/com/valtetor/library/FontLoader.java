package com.valtetor.library;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads fonts from the app's assets once each, since every Typeface made from an asset stays in
 * memory.
 */
public class FontLoader {
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * Returns null when the assets hold no such font.
	 */
	public static synchronized Typeface load(Context context, String name) {
		if (!cache.containsKey(name)) {
			Typeface typeface;
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), name);
			} catch (Exception ex) {
				typeface = null;
			}
			cache.put(name, typeface);
		}
		return cache.get(name);
	}
}
