/*
 * Checks, through Robolectric's default shared preferences, how SoodexApp stores settings. A put
 * leaves no entry under the plain key but one under the key plus V2 whose text is not the plain
 * value, and a get returns the value. Entries left plain by the older scheme are read, moved and
 * deleted. A V2 entry the app did not seal reads as the default and is removed.
 */
package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SecureSettingsTest extends AppTestBase {

	@Test
	public void valuesAreStoredEncryptedUnderKeyV2AndOldPlainEntriesMoveThere() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SoodexApp.putInt("spc_001", 3);
		assertFalse(prefs.contains("spc_001"));
		// The default "3" also makes this assertion prove that the V2 entry exists, because a
		// missing entry would return "3" and fail.
		assertNotEquals("3", prefs.getString("spc_001V2", "3"));
		assertEquals(3, SoodexApp.getInt("spc_001", 0));

		// Entries of an older version, stored plain, are moved on first read.
		prefs.edit().putString("sp_np001", "com.valtetor.qml").putInt("versionCode", 4).putBoolean("mZoomed", true).commit();
		assertEquals("com.valtetor.qml", SoodexApp.getSecureString("sp_np001", null));
		assertEquals(4, SoodexApp.getInt("versionCode", 0));
		assertTrue(SoodexApp.getBoolean("mZoomed", false));
		assertFalse(prefs.contains("sp_np001") || prefs.contains("versionCode") || prefs.contains("mZoomed"));
		// These reads come after the plain keys are gone, so they show the first reads wrote the
		// values somewhere getSecureString and getInt can find again.
		assertEquals("com.valtetor.qml", SoodexApp.getSecureString("sp_np001", null));
		assertEquals(4, SoodexApp.getInt("versionCode", 0));

		// What the app's key did not seal reads as the default, and the entry is dropped.
		prefs.edit().putString("eleccionVotoV2", "1").commit();
		assertEquals(-1, SoodexApp.getInt("eleccionVoto", -1));
		assertFalse(prefs.contains("eleccionVotoV2"));
	}
}
