package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does. Robolectric keeps static fields between tests, so the app's
 * process-wide state is cleared first, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void newProcess() throws Exception {
		SoodexApp.initialized = false;
		SoodexApp.setRateDialogShown(false);
		setStatic(QuestionDatabase.class, "instance", null);
		setStatic(QuestionDatabase.class, "sharedDatabase", null);
		setStatic(SoodexApp.class, "level", 0);
		setStatic(SoodexApp.class, "zoomed", false);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper until the condition holds; background work (AsyncTask, Timer) runs on
	 * real threads meanwhile.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The drawable resource the view's background was made from.
	 */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static boolean shown(View view) {
		return view != null && view.isShown();
	}

	/**
	 * A whole press: the key's release is where Android's own Back handling finishes an activity.
	 */
	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the consent form's choice with the given text; the form shows once the first start's
	 * sync result is in.
	 */
	static void answerConsentForm(Activity activity, final String choice) throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/**
	 * Launches MainActivity and waits for the main menu's buttons.
	 */
	static ActivityController<MainActivity> startToMenu() throws Exception {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> shown(controller.get().findViewById(R.id.main_btnTest)));
		return controller;
	}

	/**
	 * The main menu of a first start, its consent form answered.
	 */
	static MainActivity menuAfterConsent() throws Exception {
		MainActivity main = startToMenu().get();
		answerConsentForm(main, "Anuncios personalizados");
		return main;
	}
}
