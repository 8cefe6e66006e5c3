/*
 * Drives the Exam activity under Robolectric, each test starting from AppTestBase's cleared
 * process state. The tests cover a full exam reached from the menu, the rule that picks don't
 * repeat within an exam or across the level's two saved history slots, resuming a paused exam,
 * replacing a saved exam that cannot load, and the Back confirmation. The helpers find the three
 * answer buttons of whichever layer is on screen and take a button with a non-null tag as the
 * right answer. Saved picks are read back through SoodexApp's secure strings with
 * IntArrays.deserialize.
 */
package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetor.library.IntArrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ExamTest extends AppTestBase {
	/**
	 * Row 0 holds the buttons used while exam_lay1 is shown, and row 1 the buttons used when it is
	 * hidden.
	 */
	private static final int[][] ANSWERS = {
			{R.id.exam_btnAnswer1, R.id.exam_btnAnswer2, R.id.exam_btnAnswer3},
			{R.id.exam_btnAnswer4, R.id.exam_btnAnswer5, R.id.exam_btnAnswer6}};

	/**
	 * Sets the activity up, then pumps the main looper until exam_layExam is on screen, so callers
	 * always get an exam with a question showing.
	 */
	static ActivityController<Exam> startExam(Intent intent) throws Exception {
		final ActivityController<Exam> controller = Robolectric.buildActivity(Exam.class, intent).setup();
		waitUntil(() -> shown(controller.get().findViewById(R.id.exam_layExam)));
		return controller;
	}

	/**
	 * The answer buttons of the layer on screen.
	 */
	static TextView[] answers(Exam exam) {
		// Layer 0 whenever exam_lay1 is shown, otherwise layer 1; question 2 of an exam is shown
		// on the second layer, as the resume test checks.
		int layer = exam.findViewById(R.id.exam_lay1).isShown() ? 0 : 1;
		TextView[] buttons = new TextView[3];
		for (int i = 0; i < 3; i++)
			buttons[i] = exam.findViewById(ANSWERS[layer][i]);
		return buttons;
	}

	/**
	 * With right true this returns the tagged button; with right false it returns the first
	 * untagged one in button order; it throws if there is no such button.
	 */
	static TextView answer(Exam exam, boolean right) {
		for (TextView button : answers(exam))
			if ((button.getTag() != null) == right)
				return button;
		throw new AssertionError("no such answer");
	}

	static String text(Exam exam, int id) {
		return ((TextView) exam.findViewById(id)).getText().toString();
	}

	@Test
	public void examFromMenuToResults() throws Exception {
		// Every cursor the app opens on the question bank, to see that each is closed.
		final List<Cursor> cursors = new Vector<>();
		// Set after newProcess cleared the field and before the menu starts, so every query made
		// through this instance is recorded for the closing check.
		setStatic(QuestionDatabase.class, "instance", new QuestionDatabase() {
			@Override
			public Cursor query(String sql) {
				Cursor cursor = super.query(sql);
				cursors.add(cursor);
				return cursor;
			}
		});
		MainActivity main = menuAfterConsent();
		main.findViewById(R.id.main_btnTest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Category B starts Exam and sets level 2, which is why the picks below are read from
		// level 2's slot.
		main.findViewById(R.id.examCategory_btnB).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Exam.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, SoodexApp.getLevel());

		Exam exam = startExam(intent).get();
		assertNotNull(exam.getSupportFragmentManager().findFragmentById(R.id.exam_adsManager));
		// Slot A, because this is the level's first exam in a fresh process and the slots are
		// filled A, B, A, B.
		int[][] slot = slot("A");
		boolean pictureSeen = false;
		// Odd questions get a wrong first tap and even ones a right one, so 10 of 20 are right:
		// 10/20, 50%.
		for (int q = 1; q <= 20; q++) {
			assertEquals(q + "/20", text(exam, R.id.exam_tvQuestionNumber));
			TextView right = answer(exam, true);
			TextView tapped = answer(exam, q % 2 == 0);
			tapped.performClick();
			// A wrong tap is red, the right answer green either way; Next waits for the next tap.
			assertEquals(R.drawable.btn_correct, background(right));
			if (tapped != right)
				assertEquals(R.drawable.btn_error, background(tapped));
			// The extra tap on the right answer after a wrong one must not count, or the final
			// score would be 20/20 and not 10/20.
			right.performClick();
			assertTrue(shown(exam.findViewById(R.id.exam_btnNext)));
			// A saved type of 0 is rebuilt as Question type 2 and any other value as 99; the text
			// is decrypted with the MY_APP_HASH string as key.
			Question question = new Question(slot[1][q - 1] == 0 ? 2 : 99);
			question.loadQuestion(slot[0][q - 1], exam.getString(R.string.MY_APP_HASH));
			// Only the first question that has a picture is checked; the flag stops later ones.
			if (!pictureSeen && question.getImageId() != 0) {
				// Laid out with Next shown: the question's picture has room, and the answers keep theirs.
				shadowOf(Looper.getMainLooper()).idle();
				// The picture view belongs to the layer on screen, like the answer buttons.
				ImageView picture = exam.findViewById(exam.findViewById(R.id.exam_lay1).isShown() ? R.id.exam_ivSign : R.id.exam_ivSign2);
				assertTrue(shown(picture));
				assertTrue(picture.getHeight() > 0);
				assertEquals(question.getImageId(), shadowOf(picture.getDrawable()).getCreatedFromResId());
				TextView[] buttons = answers(exam);
				assertEquals(buttons[0].getHeight(), buttons[2].getHeight());
				pictureSeen = true;
			}
			exam.findViewById(R.id.exam_btnNext).performClick();
		}
		// Fails if none of the 20 questions had a picture, since that check would not have run.
		assertTrue(pictureSeen);

		assertTrue(shown(exam.findViewById(R.id.exam_layFinal)));
		assertEquals("10/20", text(exam, R.id.examFinal_tvScore));
		assertEquals("50%", text(exam, R.id.examFinal_tvPercent));
		// No rating choice yet: the rate dialog follows the results.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialogVotar_btn_GustaSi));

		clickText(exam.findViewById(R.id.exam_layFinal), exam.getString(R.string.ok));
		assertTrue(exam.isFinishing());
		assertFalse(SoodexApp.getBoolean("ExamStarted", false));
		// The count shows that the recorder saw the exam's queries, so the loop below checks real
		// cursors and not an empty list.
		assertTrue(cursors.size() > 60);
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
	}

	/**
	 * The ids and types of level 2's exam in the saved history slot, in question order.
	 */
	static int[][] slot(String slot) {
		// Arrays of 20 are filled from the front; tokens past 20 are dropped and missing ones stay
		// 0.
		int[] ids = new int[20], types = new int[20];
		IntArrays.deserialize(SoodexApp.getSecureString("buf_Q_2_" + slot, null), ids);
		IntArrays.deserialize(SoodexApp.getSecureString("buf_QT_2_" + slot, null), types);
		return new int[][]{ids, types};
	}

	/**
	 * The exam's picks as "type:id", read from the level's saved history slot.
	 */
	static Set<String> picks(String slot) {
		// Keys are "type:id", so the same id under two types counts as two picks; 20 distinct keys
		// means no repeat within the exam.
		int[][] picked = slot(slot);
		Set<String> picks = new HashSet<>();
		for (int i = 0; i < 20; i++)
			picks.add(picked[1][i] + ":" + picked[0][i]);
		return picks;
	}

	@Test
	public void noQuestionRepeatsWithinAnExamOrFromTheLevelsTwoPreviousExams() throws Exception {
		SoodexApp.setLevel(2);
		Set<String> previous = new HashSet<>();
		Thread.UncaughtExceptionHandler handler = null;
		// Four exams fill slots A, B, A, B, so the third and fourth each overwrite the slot of the
		// exam two before.
		for (int n = 0; n < 4; n++) {
			// The slots alternate A, B, A, B.
			String slot = n % 2 == 0 ? "A" : "B";
			Exam exam = startExam(new Intent()).get();
			// The banner's handler for ad worker crashes is set once, not chained again by each exam.
			if (n == 0)
				handler = Thread.getDefaultUncaughtExceptionHandler();
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
			Set<String> picks = picks(slot);
			assertEquals(20, picks.size());
			if (n > 0) {
				Set<String> both = new HashSet<>(picks);
				both.retainAll(previous);
				assertTrue("repeated " + both, both.isEmpty());
				// The slot it replaced was the exam before the last, which it must not repeat either.
				Set<String> last = picks(n % 2 == 0 ? "B" : "A");
				last.retainAll(picks);
				assertTrue(last.isEmpty());
			}
			previous = picks;
			// Ends the exam as the results' OK does, so the next start makes a new exam and does
			// not resume this one.
			exam.examOk_onClick(null);
		}
	}

	@Test
	public void pausedExamResumesWhereItWas() throws Exception {
		SoodexApp.setLevel(1);
		ActivityController<Exam> controller = startExam(new Intent());
		Exam exam = controller.get();
		answer(exam, true).performClick();
		exam.findViewById(R.id.exam_btnNext).performClick();
		String question = text(exam, R.id.exam_tvQuestion2);
		TextView wrong = answer(exam, false);
		int wrongId = wrong.getId(), rightId = answer(exam, true).getId();
		wrong.performClick();
		// Torn down mid-question with a wrong answer already tapped, so the resumed exam must
		// rebuild that answered state.
		controller.pause().stop().destroy();

		Exam resumed = startExam(new Intent()).get();
		assertEquals("2/20", text(resumed, R.id.exam_tvQuestionNumber));
		assertTrue(shown(resumed.findViewById(R.id.exam_lay2)));
		assertEquals(question, text(resumed, R.id.exam_tvQuestion2));
		assertTrue(shown(resumed.findViewById(R.id.exam_btnNext)));
		assertEquals(R.drawable.btn_error, background(resumed.findViewById(wrongId)));
		assertEquals(R.drawable.btn_correct, background(resumed.findViewById(rightId)));

		// The score carried over: one right of the first two, then all the rest right.
		resumed.findViewById(R.id.exam_btnNext).performClick();
		for (int q = 3; q <= 20; q++) {
			answer(resumed, true).performClick();
			resumed.findViewById(R.id.exam_btnNext).performClick();
		}
		// One right of the first two, plus all 18 of questions 3 to 20, makes 19.
		assertEquals("19/20", text(resumed, R.id.examFinal_tvScore));
	}

	@Test
	public void savedExamThatCannotLoadGivesWayToANewOne() throws Exception {
		SoodexApp.setLevel(4);
		// Twenty zero ids and types marked as a started exam, which the exam cannot load.
		SoodexApp.putBoolean("ExamStarted", true);
		SoodexApp.putSecureString("QuestionsArray", IntArrays.serialize(new int[20]));
		SoodexApp.putSecureString("QuestionsTypeArray", IntArrays.serialize(new int[20]));
		final ActivityController<Exam> broken = Robolectric.buildActivity(Exam.class, new Intent()).setup();
		// The broken start finishes by itself; waitUntil pumps the looper until it does.
		waitUntil(broken.get()::isFinishing);
		broken.pause().stop().destroy();

		// The next start must make a new exam that stays open, so the bad saved one no longer
		// blocks it.
		assertFalse(startExam(new Intent()).get().isFinishing());
	}

	@Test
	public void backAsksBeforeLeavingTheExam() throws Exception {
		SoodexApp.setLevel(3);
		ActivityController<Exam> controller = startExam(new Intent());
		Exam exam = controller.get();
		// The first Back only shows the confirmation; No keeps the exam open, and Yes on a second
		// Back finishes it.
		pressBack(exam);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(exam.getString(R.string.msg_SalirExamen), ((TextView) dialog.findViewById(R.id.dialog_tv_descripcion)).getText().toString());
		dialog.findViewById(R.id.dialog_btnNo).performClick();
		assertFalse(exam.isFinishing());

		pressBack(exam);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnSi).performClick();
		assertTrue(exam.isFinishing());
		controller.pause();
		assertFalse(SoodexApp.getBoolean("ExamStarted", false));
	}
}
