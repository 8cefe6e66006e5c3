package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.SyncServer;

public class ServicesTest extends AppTestBase {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Returns the first dialog that is still showing and whose description reads
	 * msg_nuevaVersionDescripcion, or null. The isShowing check lets a dismissed dialog count as
	 * gone. Dialogs without that view, such as the consent form or an interstitial, give a null
	 * TextView and are skipped.
	 */
	static Dialog newVersionDialog(MainActivity activity) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(R.id.dialog_tv_descripcion);
			if (dialog.isShowing() && text != null && text.getText().toString().equals(activity.getString(R.string.msg_nuevaVersionDescripcion)))
				return dialog;
		}
		return null;
	}

	@Test
	public void newerVersionOnTheServerOpensTheDialogAndSiSendsTheStoreIntent() throws Exception {
		// The server announces version code 2, and the dialog opens; the same-version test serves
		// 1 and sees none.
		server = SyncServer.start(18086, "qml", 2, "");
		final MainActivity activity = startToMenu().get();
		waitUntil(() -> newVersionDialog(activity) != null);
		newVersionDialog(activity).findViewById(R.id.dialog_btnSi).performClick();

		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link carries the app's package name as its id.
		assertEquals("market://details?id=com.valtetor.qml", store.getDataString());
		assertTrue(activity.isFinishing());
		assertFalse(SoodexApp.initialized);
	}

	@Test
	public void newerVersionWithAPatchAndNoStays() throws Exception {
		server = SyncServer.start(18086, "qml", 2, "com.valtetor.qml.patch");
		final MainActivity activity = startToMenu().get();
		waitUntil(() -> newVersionDialog(activity) != null);
		// By the time the dialog shows, the npn value the server sent is already stored under
		// sp_np001.
		assertEquals("com.valtetor.qml.patch", SoodexApp.getSecureString("sp_np001", null));
		newVersionDialog(activity).findViewById(R.id.dialog_btnNo).performClick();
		// Null here means the dialog closed, since newVersionDialog skips dialogs no longer
		// showing.
		assertNull(newVersionDialog(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void syncAtTheSameVersionStoresTheDateAndWithoutAServerTheAppGoesOn() throws Exception {
		// No server: nothing stored, the sync fragment is gone all the same.
		final MainActivity offline = startToMenu().get();
		// The sync fragment leaving the manager is taken as the end of the sync attempt, online or
		// not.
		waitUntil(() -> offline.getSupportFragmentManager().findFragmentByTag("TFwsSU") == null);
		assertEquals(0, SoodexApp.getLong("lastSyncDate", 0));

		server = SyncServer.start(18086, "qml", 1, "");
		newProcess();
		// The 2000 ms margin lets the stored date be up to two seconds older than this reading and
		// still pass.
		long before = System.currentTimeMillis() - 2000;
		final MainActivity activity = startToMenu().get();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TFwsSU") == null);
		assertTrue(SoodexApp.getLong("lastSyncDate", 0) >= before);
		assertNull(newVersionDialog(activity));
	}

	@Test
	public void aServerErrorStillStoresTheSyncDateAndOfflineNothingIsAsked() throws Exception {
		// The service does not know this app: an error, with the date stored and no dialog.
		server = SyncServer.start(18086, "otra", 5, "");
		final MainActivity activity = startToMenu().get();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TFwsSU") == null);
		assertTrue(SoodexApp.getLong("lastSyncDate", 0) > 0);
		assertNull(newVersionDialog(activity));
		// Frees port 18086 before the next server binds it; otherwise HttpServer.create would fail
		// with the address in use.
		server.stop(0);

		// Offline the service is not asked, though it would answer.
		server = SyncServer.start(18086, "qml", 5, "");
		newProcess();
		// Clears the date stored above, so the 0 asserted below shows the offline start stored
		// nothing.
		SoodexApp.removeKey("lastSyncDate");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		final MainActivity offline = startToMenu().get();
		waitUntil(() -> offline.getSupportFragmentManager().findFragmentByTag("TFwsSU") == null);
		assertEquals(0, SoodexApp.getLong("lastSyncDate", 0));
		assertNull(newVersionDialog(offline));
	}

	@Test
	public void consentChoiceShowsOnTheMenuAndLaterAdRequestsFollowIt() throws Exception {
		MainActivity activity = startToMenu().get();
		// Nothing chosen yet: no interstitial is requested and the panel is hidden.
		assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
		answerConsentForm(activity, "Anuncios no personalizados");
		assertTrue(shown(activity.findViewById(R.id.main_layGPDR)));
		assertEquals(activity.getString(R.string.GDPR_nonPersonalizedAds), ((TextView) activity.findViewById(R.id.main_tvGPDRStatus)).getText().toString());
		assertFalse(((TextView) activity.findViewById(R.id.main_tvGPDRTimestamp)).getText().toString().isEmpty());

		// A later start asks for non-personalized ads, and so does the exam's banner.
		newProcess();
		ShadowLog.clear();
		activity = startToMenu().get();
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("npa=1"));
		ShadowLog.clear();
		SoodexApp.setLevel(2);
		// Level 2 is set so the exam can start; its first Ads message must be the banner request.
		ExamTest.startExam(new Intent());
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("banner"));
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("npa=1"));

		// The panel's button asks again; a personalized choice drops the extra.
		activity.findViewById(R.id.main_btnGPDRConsent).performClick();
		answerConsentForm(activity, "Anuncios personalizados");
		assertEquals(activity.getString(R.string.GDPR_personalizedAds), ((TextView) activity.findViewById(R.id.main_tvGPDRStatus)).getText().toString());
		// The choice is stored as the enum ordinal, which is 2 for PERSONALIZED in the stub's
		// order.
		assertEquals(ConsentStatus.PERSONALIZED.ordinal(), SoodexApp.getInt("sp_cg015", -1));
		newProcess();
		ShadowLog.clear();
		startToMenu();
		// After a personalized choice the request carries no npa key at all.
		assertFalse(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("npa"));
	}
}
