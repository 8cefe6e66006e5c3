package com.valtetor.qml;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import java.util.Random;

/**
 * Signs game: ten rounds, each a sign of types 1-4 and three names of that type to choose from.
 * The step lives in SoodexApp and the score here, so resetGame can start a new game before the
 * screen exists.
 */
public class GameFragment extends Fragment {
	private static final int ROUNDS = 10;
	private static final long NEXT_ROUND_DELAY = 1500;
	/**
	 * Signs per type 1..4, as SignsGallery pages them.
	 */
	private static final int[] SIGN_COUNTS = {53, 55, 58, 18};

	private static int score = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random rnd = new Random();
	private View view;
	private Button_Soodex[] answerButtons;
	private boolean answered;

	private final Runnable nextRound = new Runnable() {
		@Override
		public void run() {
			SoodexApp.advanceStep();
			showStep();
		}
	};

	public static void resetGame() {
		SoodexApp.setStepIndex(0);
		score = 0;
	}

	/**
	 * Cancels the pending next round, so nothing runs once the screen is gone.
	 */
	public void stopGame() {
		handler.removeCallbacks(nextRound);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_game, container, false);

		answerButtons = new Button_Soodex[]{
				(Button_Soodex) view.findViewById(R.id.game_btnAnswer1),
				(Button_Soodex) view.findViewById(R.id.game_btnAnswer2),
				(Button_Soodex) view.findViewById(R.id.game_btnAnswer3)};
		for (Button_Soodex button : answerButtons)
			button.setOnClickListener(answerClickListener);

		((SoodexApp) getActivity().getApplication()).trackScreen("Juego");
		showStep();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopGame();
	}

	private void showStep() {
		TextView_Soodex tvStep = (TextView_Soodex) view.findViewById(R.id.game_tvStep);

		if (SoodexApp.getStepIndex() >= ROUNDS) {
			view.findViewById(R.id.game_layRound).setVisibility(View.GONE);
			TextView_Soodex tvScore = (TextView_Soodex) view.findViewById(R.id.game_tvScore);
			tvScore.setText(String.valueOf(score) + "/" + String.valueOf(ROUNDS));
			tvScore.setVisibility(View.VISIBLE);
			((SoodexApp) getActivity().getApplication()).trackEvent("Juego", "Completo", "Correctas", score);
			return;
		}

		tvStep.setText(String.valueOf(SoodexApp.getStepIndex() + 1) + "/" + String.valueOf(ROUNDS));

		int type = rnd.nextInt(SIGN_COUNTS.length) + 1;
		int count = SIGN_COUNTS[type - 1];
		int sign = rnd.nextInt(count) + 1;
		((ImageView) view.findViewById(R.id.game_ivSign)).setImageResource(SignResources.getSignDrawable(type, sign));

		// The sign itself and two other signs of its type, in random order.
		int[] choices = {sign, 0, 0};
		for (int i = 1; i < choices.length; i++) {
			int other;
			do {
				other = rnd.nextInt(count) + 1;
			} while (other == choices[0] || other == choices[1]);
			choices[i] = other;
		}
		int correctPos = rnd.nextInt(choices.length);
		choices[0] = choices[correctPos];
		choices[correctPos] = sign;

		for (int i = 0; i < answerButtons.length; i++) {
			answerButtons[i].setBackgroundResource(R.drawable.btn_default);
			answerButtons[i].setText(SignResources.getSignTextId(type, choices[i]));
			// A non-null tag marks the right name.
			answerButtons[i].setTag(i == correctPos ? 1 : null);
		}
		answered = false;
	}

	View.OnClickListener answerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Further taps wait for the next round.
			if (answered)
				return;
			answered = true;

			if (v.getTag() != null) {
				score++;
			} else {
				v.setBackgroundResource(R.drawable.btn_error);
			}
			for (Button_Soodex button : answerButtons) {
				if (button.getTag() != null)
					button.setBackgroundResource(R.drawable.btn_correct);
			}

			handler.postDelayed(nextRound, NEXT_ROUND_DELAY);
		}
	};
}
