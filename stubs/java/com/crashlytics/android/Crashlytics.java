// Stand-in for the Crashlytics crash-reporting kit: what the app reports goes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void setString(String key, String value) {
		Log.i(TAG, key + "=" + value);
	}
}
