/*
 * Drives RateAppDialog's schedule through values stored in SoodexApp: the start count
 * "cantidadInicios", the first-start time "fechaPrimerInicio" and the choice "eleccionVoto".
 * rateDialog returns the showing dialog that has the GustaSi button, or null. One test reaches the
 * dialog by starting the menu; the other calls showRateDialogIfDue directly to count online and
 * offline starts and to follow the Later and Not-liked choices.
 */
package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends AppTestBase {
	/**
	 * One hour more than the 72-hour wait, so a first start set this far back counts as past it.
	 */
	private static final long HOURS_73 = 73L * 3600 * 1000;

	static Dialog rateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(R.id.dialogVotar_btn_GustaSi) != null)
				return dialog;
		return null;
	}

	@Test
	public void rateDialogWhenDueOnReturningToTheMenuAndNoMoreOnceRated() throws Exception {
		// With six starts stored, the menu's start makes seven, and with the first start 73 hours
		// back the dialog is due.
		SoodexApp.putLong("cantidadInicios", 6);
		SoodexApp.putLong("fechaPrimerInicio", System.currentTimeMillis() - HOURS_73);
		MainActivity activity = startToMenu().get();
		Dialog dialog = rateDialog();
		assertNotNull(dialog);

		dialog.findViewById(R.id.dialogVotar_btn_GustaSi).performClick();
		assertTrue(shown(dialog.findViewById(R.id.dialogVotar_lay_Step2)));
		dialog.findViewById(R.id.dialogVotar_btn_VotoSi).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// Yes opens the Play Store page for the app, stores choice 1 and sets premioVoto.
		assertEquals("market://details?id=com.valtetor.qml", store.getDataString());
		assertEquals(1, SoodexApp.getInt("eleccionVoto", -1));
		assertTrue(SoodexApp.getBoolean("premioVoto", false));

		newProcess();
		// Forgets earlier dialogs, so rateDialog sees only what this start shows.
		ShadowDialog.reset();
		startToMenu();
		assertNull(rateDialog());
		// Still seven: after the app is rated, this later start was not counted.
		assertEquals(7, SoodexApp.getLong("cantidadInicios", 0));
	}

	@Test
	public void dueAfterSevenOnlineStartsAnd72HoursLaterBringsItBack() throws Exception {
		// Only created, so each showRateDialogIfDue call below is a start that the test controls.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Offline starts are not counted.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network means offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		RateAppDialog.showRateDialogIfDue(activity);
		assertEquals(0, SoodexApp.getLong("cantidadInicios", 0));
		shadowOf(cm).setActiveNetworkInfo(online);

		// Seven starts within 72 hours: not yet.
		for (int i = 0; i < 7; i++)
			RateAppDialog.showRateDialogIfDue(activity);
		assertNull(rateDialog());
		// Moving the first start back 73 hours makes the next call due.
		SoodexApp.putLong("fechaPrimerInicio", System.currentTimeMillis() - HOURS_73);
		RateAppDialog.showRateDialogIfDue(activity);
		Dialog dialog = rateDialog();
		assertNotNull(dialog);

		// Later: the count restarts at 2, so the fifth start after brings it back.
		dialog.findViewById(R.id.dialogVotar_btn_GustaSi).performClick();
		// Later stores choice 0 and restarts the count at 2, so four more calls reach 6 with no
		// dialog and the fifth reaches 7 and shows it.
		dialog.findViewById(R.id.dialogVotar_btn_VotoLuego).performClick();
		assertEquals(0, SoodexApp.getInt("eleccionVoto", -1));
		for (int i = 0; i < 4; i++)
			RateAppDialog.showRateDialogIfDue(activity);
		assertNull(rateDialog());
		RateAppDialog.showRateDialogIfDue(activity);
		dialog = rateDialog();
		assertNotNull(dialog);

		// Not liked: omitted for good, and starts stop counting.
		dialog.findViewById(R.id.dialogVotar_btn_GustaNo).performClick();
		assertEquals(2, SoodexApp.getInt("eleccionVoto", -1));
		RateAppDialog.showRateDialogIfDue(activity);
		assertNull(rateDialog());
		// Seven is where the fifth start after Later left it; once the sign is marked not liked,
		// the count does not grow.
		assertEquals(7, SoodexApp.getLong("cantidadInicios", 0));
	}
}
