/*
 * Covers MainActivity's start: the splash messages while it loads, the menu it reaches, the error
 * path for an empty question bank, the stored question count after a database repair, and how back
 * moves from a task screen to the leave dialog. Work runs after setup returns, so tests poll with
 * waitUntil. newProcess separates starts that must behave as a fresh launch.
 */
package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valtetor.library.views.Button_Soodex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsSplashStepsThenMainMenu() throws Exception {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		final List<String> messages = new ArrayList<>();
		// Each poll records the splash text when it is new and not empty, so messages keeps the
		// order in which texts were seen. A text shorter than one poll can be missed, so msg05 is
		// only checked for presence.
		waitUntil(() -> {
			TextView desc = activity.findViewById(R.id.splash_tvProgressDesc);
			if (desc != null && desc.getText().length() > 0 && !messages.contains(desc.getText().toString()))
				messages.add(desc.getText().toString());
			return shown(activity.findViewById(R.id.main_btnTest));
		});

		// First start of this version: the upgrade wording, then the load steps.
		assertEquals(activity.getString(R.string.splash_msg01Upgrade), messages.get(0));
		assertTrue(messages.contains(activity.getString(R.string.splash_msg05)));
		assertTrue(SoodexApp.initialized);
		assertNotNull(activity.findViewById(R.id.main_tvQML));
		assertTrue(shown(activity.findViewById(R.id.main_btnSigns)));
		assertTrue(shown(activity.findViewById(R.id.main_btnSignsGame)));

		// A press that a scroll cancels gives the button back its width and text size.
		Button_Soodex signs = activity.findViewById(R.id.main_btnSigns);
		int width = signs.getWidth();
		float textSize = signs.getTextSize();
		// MotionEvent.obtain(downTime 0, eventTime 0, action, x 5, y 5, meta 0); the press alone
		// must shrink the text.
		signs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(signs.getTextSize() < textSize);
		// The cancel a scrolling parent would send must restore the text size exactly (delta 0)
		// and the layout width measured before the press.
		signs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals(textSize, signs.getTextSize(), 0);
		assertEquals(width, signs.getLayoutParams().width);

		// The next start of the same version shows the plain first step.
		newProcess();
		final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second start's first non-empty splash text is the plain msg01, not the upgrade
		// wording.
		waitUntil(() -> ((TextView) second.findViewById(R.id.splash_tvProgressDesc)).getText().length() > 0);
		assertEquals(activity.getString(R.string.splash_msg01), ((TextView) second.findViewById(R.id.splash_tvProgressDesc)).getText().toString());
	}

	@Test
	public void emptyQuestionBankShowsRedErrorAndFinishes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The databases folder may not exist yet in a fresh sandbox, and the file cannot be
		// created without it.
		context.getDatabasePath("qml").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("qml"), null);
		// The bank is written before the activity starts. It has info version 7, as
		// BuildQuestionBank writes, and a question table of the same shape but no rows and no
		// answer table, so loading finds no questions.
		db.execSQL("CREATE TABLE info (version INTEGER)");
		db.execSQL("INSERT INTO info VALUES (7)");
		db.execSQL("CREATE TABLE question (_id INTEGER PRIMARY KEY, description TEXT, imagetype INTEGER, image_id INTEGER)");
		db.close();

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView desc = activity.findViewById(R.id.splash_tvProgressDesc);
		// The description turning red is the sign that the load reached its error step.
		waitUntil(() -> desc.getCurrentTextColor() == Color.RED);
		assertEquals(activity.getString(R.string.splash_msg10Error), desc.getText().toString());
		waitUntil(activity::isFinishing);
		assertFalse(SoodexApp.initialized);
	}

	@Test
	public void databaseRepairForgetsTheStoredQuestionCount() throws Exception {
		QuestionDatabase.getInstance();
		// A bank from BuildQuestionBank holds 70 + 4 × 65 = 330 question rows, so a stored 1 is
		// plainly stale.
		SoodexApp.putInt("questionsTotal", 1);
		SoodexApp.putBoolean("database_repair", true);
		newProcess();
		// The repair copies the bank in again; the next load counts its questions anew.
		QuestionDatabase.getInstance();
		// After the repair, loadSettings must succeed and store the live row count of question in
		// place of the 1.
		assertTrue(SoodexApp.loadSettings());
		assertEquals(SoodexApp.countRows("question"), SoodexApp.getInt("questionsTotal", 0));
	}

	@Test
	public void backClosesTaskScreensThenAsksToLeave() throws Exception {
		MainActivity activity = menuAfterConsent();

		activity.findViewById(R.id.main_btnSigns).performClick();
		// Fragment transactions run on the main looper, so it is idled before looking up the SIGN
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SIGN"));

		pressBack(activity);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("SIGN"));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MAIN"));
		assertFalse(activity.isFinishing());

		// Back on the menu opens the leave dialog instead of finishing, and No keeps the activity.
		pressBack(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.msg_SalirJuego), ((TextView) dialog.findViewById(R.id.dialog_tv_descripcion)).getText().toString());
		dialog.findViewById(R.id.dialog_btnNo).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A third back asks again, and Si finishes the activity.
		pressBack(activity);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnSi).performClick();
		assertTrue(activity.isFinishing());
	}
}
