/*
 * Start screen for choosing one of five sign galleries. onCreateView inflates the layout and wires
 * one shared click listener to the five buttons. The listener reads the clicked button's tag as
 * the gallery number, stores it in SoodexApp and opens SignsGallery. Each onStart hides the
 * buttons and slides them back in, so the animation replays whenever the fragment starts again.
 */
package com.valtetor.qml;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valtetor.library.views.Button_Soodex;

public class SignTypeFragment extends Fragment {

	private Button_Soodex regButton, preButton, infButton, traButton, eduButton;
	/**
	 * Set in onCreateView; findButtons searches it, so it must be inflated before any button
	 * lookup.
	 */
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater
				.inflate(R.layout.fragment_signtype, container, false);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must follow the inflate, because findButtons searches rootView.
		setButtonListeners();
		return rootView;
	}

	private void setButtonListeners() {
		findButtons();
		// Apply the onClick listener
		regButton.setOnClickListener(typeClickListener);
		preButton.setOnClickListener(typeClickListener);
		infButton.setOnClickListener(typeClickListener);
		traButton.setOnClickListener(typeClickListener);
		eduButton.setOnClickListener(typeClickListener);
	}

	View.OnClickListener typeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each button's tag must be a String holding a number: a tag of another type fails the
			// cast, and a non-numeric one makes Integer.parseInt throw. The type is stored in
			// SoodexApp before the activity starts, because SignImageFragment reads the gallery
			// type from there rather than from the extra.
			Intent galleryIntent = new Intent(SoodexApp.getContext(),
					SignsGallery.class);
			galleryIntent.putExtra("SignType", (String) v.getTag());
			SoodexApp.setGalleryType(Integer.parseInt((String) v.getTag()));
			startActivity(galleryIntent);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		animateButtonsIn();
	}

	private void findButtons() {
		regButton = (Button_Soodex) rootView
				.findViewById(R.id.signSelect_btnReg);
		preButton = (Button_Soodex) rootView
				.findViewById(R.id.signSelect_btnPre);
		infButton = (Button_Soodex) rootView
				.findViewById(R.id.signSelect_btnInf);
		traButton = (Button_Soodex) rootView
				.findViewById(R.id.signSelect_btnTra);
		eduButton = (Button_Soodex) rootView
				.findViewById(R.id.signSelect_btnEdu);
	}

	private void hideButtons() {
		// The buttons are looked up again if any field is still null, so hiding works even if the
		// listeners were never set.
		if (regButton == null || preButton == null || infButton == null
				|| traButton == null || eduButton == null)
			findButtons();

		regButton.setVisibility(View.INVISIBLE);
		preButton.setVisibility(View.INVISIBLE);
		infButton.setVisibility(View.INVISIBLE);
		traButton.setVisibility(View.INVISIBLE);
		eduButton.setVisibility(View.INVISIBLE);
	}

	private void animateButtonsIn() {
		hideButtons();
		// One Animation object is shared by all five buttons, so they slide in together.
		Animation slideRight = AnimationUtils.loadAnimation(
				SoodexApp.getContext(), R.anim.ani_right_in);

		// An exception from startAnimation is caught and ignored, so the button is still made
		// visible on the next line.
		try {
			regButton.startAnimation(slideRight);
		} catch (Exception e) {
		}
		regButton.setVisibility(View.VISIBLE);

		try {
			preButton.startAnimation(slideRight);
		} catch (Exception e) {
		}
		preButton.setVisibility(View.VISIBLE);

		try {
			infButton.startAnimation(slideRight);
		} catch (Exception e) {
		}
		infButton.setVisibility(View.VISIBLE);

		try {
			traButton.startAnimation(slideRight);
		} catch (Exception e) {
		}
		traButton.setVisibility(View.VISIBLE);

		try {
			eduButton.startAnimation(slideRight);
		} catch (Exception e) {
		}
		eduButton.setVisibility(View.VISIBLE);
	}
}
