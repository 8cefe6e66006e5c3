/*
 * Main menu screen that animates its title and three menu buttons and shows the stored ad-consent
 * state. Fullscreen is requested on the host window in both onCreate and onCreateView.
 * onCreateView inflates the layout and calls updateGdprStatus, which reads the saved consent
 * timestamp and status and fills or hides the consent section. Each onStart looks up the three
 * buttons and the title again, hides them, and brings them back with a slide-in animation.
 */
package com.valtetor.qml;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.ads.consent.ConsentStatus;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

public class MainFragment extends Fragment {
	private View view;
	private Button_Soodex buttonSigns, buttonSignsGame, buttonTest;
	private TextView_Soodex tvQml;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view = inflater.inflate(R.layout.fragment_main, container, false);
		
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The consent section is filled each time the view is created, so a new view never shows
		// stale or empty consent text.
		updateGdprStatus();
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		animateViewsIn();
	}

	/**
	 * Needs the view field set by onCreateView, since every lookup goes through it. It is public
	 * so it can be called again to refresh the section after consent changes.
	 */
	public void updateGdprStatus() {
		// A stored consent timestamp decides whether the section is shown; with the null default,
		// a missing key hides it.
		String timestamp = SoodexApp.getSecureString("sp_cg014", null);
		if (timestamp != null) {
			view.findViewById(R.id.main_layGPDR).setVisibility(View.VISIBLE);
			// The status is stored as a ConsentStatus ordinal. A missing value defaults to
			// PERSONALIZED, so a timestamp saved without a status still shows the personalized
			// text.
			int status = SoodexApp.getInt("sp_cg015", ConsentStatus.PERSONALIZED.ordinal());
			if(status == ConsentStatus.PERSONALIZED.ordinal()) {
				((TextView_Soodex)view.findViewById(R.id.main_tvGPDRStatus)).setText(getString(R.string.GDPR_personalizedAds));
			} else	{
				((TextView_Soodex)view.findViewById(R.id.main_tvGPDRStatus)).setText(getString(R.string.GDPR_nonPersonalizedAds));
			}
			((TextView_Soodex)view.findViewById(R.id.main_tvGPDRTimestamp)).setText(timestamp);
			// The result of getActivity() is cast to MainActivity. Any other type throws ClassCastException
			// on click.
			view.findViewById(R.id.main_btnGPDRConsent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).reshowConsentForm();
				}
			});
		} else {
			// GONE removes the section from the layout instead of leaving an empty gap where it
			// would be.
			view.findViewById(R.id.main_layGPDR).setVisibility(View.GONE);
		}
	}

	private void findViews() {
		buttonSigns = (Button_Soodex)view.findViewById(R.id.main_btnSigns);
		buttonSignsGame = (Button_Soodex)view.findViewById(R.id.main_btnSignsGame);
		buttonTest = (Button_Soodex)view.findViewById(R.id.main_btnTest);
		tvQml = (TextView_Soodex)view.findViewById(R.id.main_tvQML);
	}
	
	private void hideViews() {
		// View fields are looked up in the current view each time, so a recreated view is the one
		// animated.
		findViews();
				
		buttonSigns.setVisibility(View.INVISIBLE);
		buttonSignsGame.setVisibility(View.INVISIBLE);
		buttonTest.setVisibility(View.INVISIBLE);
		tvQml.setVisibility(View.INVISIBLE);
	}
	
	private void animateViewsIn() {
		// hideViews also fills the view fields, so it has to run before the animations below use
		// them.
		hideViews();
		
		// The menu buttons share the right-in animation and slide in together, while the title
		// gets its own top-in animation.
		Animation aniMenuIn = AnimationUtils.loadAnimation(SoodexApp.getContext(), R.anim.ani_right_in);
		Animation aniTitleIn = AnimationUtils.loadAnimation(SoodexApp.getContext(), R.anim.ani_top_in);
		
		// Any exception from startAnimation is ignored; the view is still made visible, so the
		// menu never stays hidden.
		try { buttonSigns.startAnimation(aniMenuIn); } catch (Exception e) {}
		buttonSigns.setVisibility(View.VISIBLE);
		
		try { buttonSignsGame.startAnimation(aniMenuIn); } catch (Exception e) {}
		buttonSignsGame.setVisibility(View.VISIBLE);
		
		try { buttonTest.startAnimation(aniMenuIn); } catch (Exception e) {}
		buttonTest.setVisibility(View.VISIBLE);
		
		try { tvQml.startAnimation(aniTitleIn); } catch (Exception e) {}
		tvQml.setVisibility(View.VISIBLE);
	}
}
