/*
 * Plays the signs game opened from the menu, found by the fragment tag "GAME". shownSignName
 * identifies the sign from the resource of the shown drawable by trying each type and sign number,
 * then uses that sign's name to tell which button is right. One test plays ten rounds and checks
 * the score and its Analytics event; the other presses Back mid-round and checks that the pending
 * round never runs.
 */
package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class GameTest extends AppTestBase {
	private static final int[] BUTTONS = {R.id.game_btnAnswer1, R.id.game_btnAnswer2, R.id.game_btnAnswer3};

	static View openGame(MainActivity main) {
		main.findViewById(R.id.main_btnSignsGame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("GAME").getView();
	}

	/**
	 * The name of the sign on screen, found from its image among types 1-4.
	 */
	static String shownSignName(View game) {
		int image = shadowOf(((ImageView) game.findViewById(R.id.game_ivSign)).getDrawable()).getCreatedFromResId();
		// Must match GameFragment's SIGN_COUNTS, or a sign beyond these counts is reported as
		// unknown.
		int[] counts = {53, 55, 58, 18};
		for (int type = 1; type <= 4; type++)
			for (int sign = 1; sign <= counts[type - 1]; sign++)
				if (SignResources.getSignDrawable(type, sign) == image)
					return game.getContext().getString(SignResources.getSignTextId(type, sign));
		throw new AssertionError("unknown sign");
	}

	@Test
	public void gamePlaysTenRoundsAndCountsTheRightTaps() throws Exception {
		MainActivity main = menuAfterConsent();
		View game = openGame(main);

		// Even rounds are tapped right and odd rounds wrong, giving 5 of 10.
		for (int round = 1; round <= 10; round++) {
			assertEquals(round + "/10", text(game, R.id.game_tvStep));
			// Three distinct names of the shown sign's type, its own among them.
			String name = shownSignName(game);
			Set<String> names = new HashSet<>();
			View right = null, wrong = null;
			for (int id : BUTTONS) {
				View button = game.findViewById(id);
				names.add(text(game, id));
				if (text(game, id).equals(name))
					right = button;
				else
					wrong = button;
			}
			assertEquals(3, names.size());
			assertNotNull(right);

			View tapped = round % 2 == 0 ? right : wrong;
			tapped.performClick();
			// Ignored after a wrong tap, since the answered flag makes further taps return; the
			// score stays 5.
			right.performClick();
			assertEquals(R.drawable.btn_correct, background(right));
			if (tapped == wrong)
				assertEquals(R.drawable.btn_error, background(wrong));
			// Cleared every round, so after the last round the first Analytics entry is the
			// end-of-game event.
			ShadowLog.clear();
			// Two seconds passes the 1500 ms delay, so nextRound advances the step and shows the
			// next round or the score.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}

		assertEquals("5/10", text(game, R.id.game_tvScore));
		assertTrue(shown(game.findViewById(R.id.game_tvScore)));
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("category=Juego, action=Completo, label=Correctas, value=5"));
	}

	@Test
	public void backMidGameStopsItAndTheButtonStartsAfresh() throws Exception {
		MainActivity main = menuAfterConsent();
		View game = openGame(main);
		// This tap posts the next round for 1500 ms later.
		game.findViewById(R.id.game_btnAnswer1).performClick();
		// Removing the fragment runs onDestroyView, which removes that posted round.
		pressBack(main);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("GAME"));

		// The round that was pending never runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, SoodexApp.getStepIndex());

		View again = openGame(main);
		assertEquals("1/10", text(again, R.id.game_tvStep));
	}
}
