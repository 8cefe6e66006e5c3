/*
 * Shows one sign of the current gallery as a page: its image, its description text, a
 * "position/total" counter and a zoom toggle. A zero-based sign index arrives under the "resId"
 * argument from newInstance and is kept across re-creation by onSaveInstanceState.
 * onActivityCreated turns that index into 1-based lookups in SignResources and into string
 * resource names. Zoom is a single flag held in SoodexApp and shared by every page:
 * updateImageLayout reads it, and the toggle's listener flips it and relayouts every
 * SignImageFragment the fragment manager holds.
 */
package com.valtetor.qml;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.valtetor.library.views.TextView_Soodex;
import com.valtetor.qml.bitmaptools.RecyclingImageView;

public class SignImageFragment extends Fragment {

	private ImageView signImage;
	private TextView_Soodex descriptionView, imageNumberView;
	/**
	 * Zero-based position of the sign in the current gallery; -1 when neither the arguments nor
	 * the saved state supplied one.
	 */
	private int signIndex;
	/**
	 * Null until onCreateView runs; updateImageLayout tests it so it does nothing before the view
	 * exists.
	 */
	private View rootView;

	/**
	 * The "resId" key carries the sign index, not a resource id; onCreate and onSaveInstanceState
	 * use the same key.
	 */
	static SignImageFragment newInstance(int signIndex) {
		SignImageFragment imageFragment = new SignImageFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("resId", signIndex);
		imageFragment.setArguments(bundle);

		return imageFragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Zoom is shared across pages, so it may have changed while this page was off screen; the
		// layout is reapplied each time the page resumes.
		updateImageLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Bundle.getInt returns 0 for a missing key, so arguments without "resId" yield sign 0
			// rather than -1.
			signIndex = (getArguments() != null ? getArguments().getInt("resId") : -1);

			if (signIndex == -1 && savedInstanceState != null)
				signIndex = savedInstanceState.getInt("resId");

			updateImageLayout();
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}

		// Sets fullscreen on the hosting activity's window; this sits outside the try, so it runs
		// even if reading the index failed.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_sign, container,
					false);
			signImage = (ImageView) rootView
					.findViewById(R.id.signFragment_ivSign);
			descriptionView = (TextView_Soodex) rootView
					.findViewById(R.id.signFragment_tvDescription);
			imageNumberView = (TextView_Soodex) rootView
					.findViewById(R.id.signFragment_tvImageNumber);

			final ToggleButton tglZoom = (ToggleButton) rootView
					.findViewById(R.id.signFragment_tglZoom);
			// The toggle starts from the shared flag, so a page created after a zoom change shows
			// the current state.
			tglZoom.setChecked(SoodexApp.isZoomed());
			tglZoom.setOnClickListener(zoomClickListener);

			// Applies the shared zoom layout as soon as the image view exists.
			updateImageLayout();
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			int signTextId;
			String numberOf = "";

			// Gallery types 1..5: Reg, Pre, Inf, Tra, Edu
			switch (SoodexApp.getGalleryType()) {
			// Trace: signIndex 0 in gallery 1 loads getRegSignDrawable(1) and the string named
			// "signReg_1", and the counter shows "1/53". Each total set below equals the number of
			// drawables in the matching SignResources lookup, whose default branch returns the
			// last one.
			case 1:
				signImage.setImageResource(SignResources
						.getRegSignDrawable(signIndex + 1));
				signTextId = getResources().getIdentifier(
						"signReg_" + String.valueOf(signIndex + 1), "string",
						SoodexApp.getContext().getPackageName());
				descriptionView.setText(signTextId);
				numberOf = String
						.valueOf(53);
				break;
			case 2:
				signImage.setImageResource(SignResources
						.getPreSignDrawable(signIndex + 1));
				signTextId = getResources().getIdentifier(
						"signPre_" + String.valueOf(signIndex + 1), "string",
						SoodexApp.getContext().getPackageName());
				descriptionView.setText(signTextId);
				numberOf = String
						.valueOf(55);
				break;
			case 3:
				signImage.setImageResource(SignResources
						.getInfSignDrawable(signIndex + 1));
				signTextId = getResources().getIdentifier(
						"signInf_" + String.valueOf(signIndex + 1), "string",
						SoodexApp.getContext().getPackageName());
				descriptionView.setText(signTextId);
				numberOf = String
						.valueOf(58);
				break;
			case 4:
				signImage.setImageResource(SignResources
						.getTraSignDrawable(signIndex + 1));
				signTextId = getResources().getIdentifier(
						"signTra_" + String.valueOf(signIndex + 1), "string",
						SoodexApp.getContext().getPackageName());
				descriptionView.setText(signTextId);
				numberOf = String
						.valueOf(18);
				break;
			case 5:
				signImage.setImageResource(SignResources
						.getEduSignDrawable(signIndex + 1));
				// Gallery 5 signs get no description string here, so the text view is removed from
				// the layout.
				descriptionView.setVisibility(View.GONE);
				numberOf = String
						.valueOf(9);
				break;
			}

			// For a gallery type outside 1 to 5, no image or text is set and numberOf stays empty,
			// so the counter reads, for example, "3/". Any exception in this method is logged to
			// Crashlytics, and the steps after it, this counter included, are skipped.
			imageNumberView.setText(String.valueOf(signIndex + 1) + "/"
					+ numberOf);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored so that onCreate can recover the index when it gets no arguments.
		outState.putInt("resId", signIndex);
		super.onSaveInstanceState(outState);
	}

	View.OnClickListener zoomClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The shared flag is flipped first and the button is then set from it, so the button's
			// checked state and the flag agree.
			SoodexApp.setZoomed(!SoodexApp.isZoomed());
			ToggleButton tglButton = (ToggleButton) v;
			tglButton.setChecked(SoodexApp.isZoomed());

			// Every page the pager holds, the neighbours it preloaded included, takes the new layout.
			for (Fragment page : getFragmentManager().getFragments()) {
				if (page instanceof SignImageFragment)
					((SignImageFragment) page).updateImageLayout();
			}
		}
	};

	public void updateImageLayout() {
		if (rootView != null) {
			RecyclingImageView signImageView = (RecyclingImageView) rootView
					.findViewById(R.id.signFragment_ivSign);

			// When zoomed, the image fills the parent with weight 1 and takes the spare space;
			// when unzoomed, it wraps the drawable's own size.
			if (SoodexApp.isZoomed())
				signImageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
			else
				signImageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
