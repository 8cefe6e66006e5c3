/*
 * Shows four exam category buttons and launches the exam screen for the one tapped. onCreateView
 * inflates the layout, puts the host window in fullscreen and gives every button the same click
 * listener. The listener reads the category number from the clicked view's tag, stores it through
 * SoodexApp.setLevel, then starts the Exam activity. Each onStart looks up the buttons again,
 * hides them and slides them back in with one shared animation.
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

public class ExamCategoryFragment extends Fragment {
	private View view;
	private Button_Soodex buttonA, buttonB, buttonCE, buttonD;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view = inflater.inflate(R.layout.fragment_exam_category, container, false);
		
		// The fullscreen flag is set on the hosting activity's window, so it applies to the whole
		// screen and not just this fragment.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setupButtonListeners();
		
		return view;
	}
	
	private void setupButtonListeners() {
		// All four buttons share one listener, so the only thing that tells them apart is the tag
		// on each view.
		Button_Soodex btn = (Button_Soodex)view.findViewById(R.id.examCategory_btnA);
		btn.setOnClickListener(categoryClickListener);
		
		btn = (Button_Soodex)view.findViewById(R.id.examCategory_btnB);
		btn.setOnClickListener(categoryClickListener);
		
		btn = (Button_Soodex)view.findViewById(R.id.examCategory_btnCE);
		btn.setOnClickListener(categoryClickListener);
		
		btn = (Button_Soodex)view.findViewById(R.id.examCategory_btnD);
		btn.setOnClickListener(categoryClickListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Each call to onStart() hides the buttons and slides them in again.
		animateButtonsIn();
	}
	
	// the button's tag holds the exam category number
	View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(SoodexApp.getContext(), Exam.class);
			// The tag must be a String holding a decimal integer; a missing or non-numeric tag
			// throws an exception that nothing here catches.
			int category = Integer.parseInt((String)v.getTag());
			// The level is stored in app-wide state before the activity starts, so it is already
			// set when the Exam activity is created.
			SoodexApp.setLevel(category);
			startActivity(i);
		}
	};
	
	private void findButtons() {
		buttonA = (Button_Soodex)view.findViewById(R.id.examCategory_btnA);
		buttonB = (Button_Soodex)view.findViewById(R.id.examCategory_btnB);
		buttonCE = (Button_Soodex)view.findViewById(R.id.examCategory_btnCE);
		buttonD = (Button_Soodex)view.findViewById(R.id.examCategory_btnD);
	}
	
	/**
	 * Button fields are looked up in the current view each time, so a recreated view is the one
	 * animated.
	 */
	private void hideButtons() {
		findButtons();
				
		
		buttonA.setVisibility(View.INVISIBLE);
		buttonB.setVisibility(View.INVISIBLE);
		buttonCE.setVisibility(View.INVISIBLE);
		buttonD.setVisibility(View.INVISIBLE);
	}
	
	private void animateButtonsIn() {
		// hideButtons also fills the four button fields, so it has to run before any
		// startAnimation call uses them.
		hideButtons();
		
		// One Animation object is shared by all four buttons, so they slide in together with the
		// same timing.
		Animation aniIn = AnimationUtils.loadAnimation(SoodexApp.getContext(), R.anim.ani_right_in);
		
		// Any exception from startAnimation is ignored; the visibility call still runs, so the
		// button appears even when its animation fails.
		try { buttonA.startAnimation(aniIn); } catch (Exception e) {}
		buttonA.setVisibility(View.VISIBLE);
		
		try { buttonB.startAnimation(aniIn); } catch (Exception e) {}
		buttonB.setVisibility(View.VISIBLE);
		
		try { buttonCE.startAnimation(aniIn); } catch (Exception e) {}
		buttonCE.setVisibility(View.VISIBLE);
		
		try { buttonD.startAnimation(aniIn); } catch (Exception e) {}
		buttonD.setVisibility(View.VISIBLE);
	}
}
