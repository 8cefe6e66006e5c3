/*
 * Hosts the app's main screen. On a fresh start it puts either a splash or the main menu in the
 * visible container, then adds a background sync fragment to a separate task container, which
 * reports back through CallbackFragment.Listener. Menu buttons open one of three tagged task
 * fragments (SIGN, GAME, EXAM); Back removes them or asks to quit. Results from background
 * fragments can open an update dialog, followed by either a pending consent form or an
 * interstitial ad. The consent flags are shared between the consent callbacks, saved instance
 * state and onResult, and the stored consent ordinal decides whether the interstitial is built and
 * whether it asks for non-personalized ads.
 */
package com.valtetor.qml;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valtetor.library.views.TextView_Soodex;
import com.valtetor.qml.ui.CallbackFragment;
import com.valtetor.qml.ui.SyncFragment;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class MainActivity extends FragmentActivity implements CallbackFragment.Listener{
	/**
	 * paused is kept by onPause/onResume and blocks addFragment and the handling in onResult;
	 * consentFormPending means a form has loaded but waits for showPendingConsentForm;
	 * showConsentFormWhenLoaded makes the next loaded form open at once and survives recreation
	 * through onSaveInstanceState.
	 */
	private boolean	pending					    	= false, paused = false, consentFormPending = false, showConsentFormWhenLoaded = false;
	private final String tag					 	= "Main";
	private String sessionTag                       = "";
	/**
	 * Set by initConsent and used inside the consent callbacks, where this would name the
	 * listener.
	 */
	private Context context;
	/**
	 * Replaced by every showConsentForm call; only the latest form is shown or reported as
	 * showing.
	 */
	private ConsentForm consentForm;
	/**
	 * Null until initInterstitialAd builds it, and null again after showInterstitialAd has shown
	 * it.
	 */
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);

		// After recreation the FragmentManager restores its own fragments, so only the consent
		// flag is read back here.
		if(savedInstanceState == null){
			// initialized becomes true when SoodexApp.loadSettings succeeds and is cleared again
			// by closeForUpdate.
			if(!SoodexApp.initialized){
				// App initialization is still running. Display Splash.
				SplashFragment splashFragment = new SplashFragment();

				((SoodexApp)getApplication()).trackScreen(tag);

				// The SPLASH tag is what popAllFragments looks up to remove the splash once
				// onSplashFinished runs.
				getSupportFragmentManager().beginTransaction().add(R.id.container, splashFragment, "SPLASH").commit();
			}else{
				// App initialization is completed. Display Main Menu.
				MainFragment mainFragment = new MainFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "MAIN").commit();
			}
		}else{
			// Restore from savedInstance
			showConsentFormWhenLoaded = savedInstanceState.getBoolean("showConsentFormWhenLoaded");
		}
		// set version code
		try {
			// On failure the exception is logged and appVersionCode keeps its previous value.
			SoodexApp.appVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}

		// The interstitial reads the consent ordinal stored by an earlier onConsentFormClosed, so
		// a choice made during this session only affects ads after the next onCreate.
		initInterstitialAd();
		initConsent();
		
		SyncFragment syncFragment = new SyncFragment();
		// Goes to the hidden task container; if a fragment with this tag already exists, as after
		// recreation, or the activity is paused, nothing is added.
		addFragment(syncFragment, "TFwsSU");
	}

	@Override protected void onPause(){
		super.onPause();						
		paused = true;
	}

	@Override protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If the form is on screen when state is saved, the flag is forced to true so that after
		// recreation the reloaded form opens immediately instead of being held as pending.
		outState.putBoolean("showConsentFormWhenLoaded", showConsentFormWhenLoaded);

		if(consentForm != null && consentForm.isShowing()){
			outState.putBoolean("showConsentFormWhenLoaded", true);
		}

		super.onSaveInstanceState(outState);
	}


	public void background_onClick(View view) {
		// does nothing;
	}

	// -------------------------------------- Button Clicks ----------------------------------------------
	
	public void btnSigns_onClick(View view){
		// verify no other task tag exists in the stack
		if(getSupportFragmentManager().findFragmentByTag("EXAM") == null && getSupportFragmentManager().findFragmentByTag("GAME") == null) {
			SignTypeFragment signTypeFragment = new SignTypeFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, signTypeFragment, "SIGN").commit();
		}
	}
	
	public void btnSignsGame_onClick(View view){
		GameFragment gameFragment;

		// The game state is reset even when the fragment is not added because a sign or exam task
		// is open.
		GameFragment.resetGame();

		// verify no other task tag exists in the stack
		if(getSupportFragmentManager().findFragmentByTag("EXAM") == null && getSupportFragmentManager().findFragmentByTag("SIGN") == null) {
			gameFragment = new GameFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, gameFragment,"GAME").commit();
		}
	}
	
	public void btnTest_onClick(View view){
		// verify no other task tag exists in the stack
		if(getSupportFragmentManager().findFragmentByTag("SIGN") == null && getSupportFragmentManager().findFragmentByTag("GAME") == null) {
			ExamCategoryFragment exam = new ExamCategoryFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, exam, "EXAM").commit();
		}
	}
	
	// ---------------------------------- END Button Clicks ----------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Any removed fragment consumes Back; with nothing to remove the quit dialog opens,
			// and both branches return true, so Back never finishes the activity directly.
			int numPopped = popAllFragments();

			if(numPopped > 0){

				return true;
			}else {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * errorCode 0 shows the main menu. Any other value finishes the activity.
	 */
	public void onSplashFinished(int errorCode){
		if(errorCode == 0) {
			// Go Back to Main Menu, pop all tasks.
			if (!isFinishing()) {
				// Clears the splash and any task fragments so the menu is the only screen in the
				// container.
				popAllFragments();
				// Display Main Menu.
				MainFragment mainFragment = new MainFragment();

				getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "MAIN").commit();

				// Check if dialog Should be displayed
				RateAppDialog.showRateDialogIfDue(this);
			}
		}else
			finish();
	}

	/**
	 * Removes each of EXAM, SIGN, GAME and SPLASH that is present and counts the commits that did
	 * not throw; with GAME and SPLASH present the result is 2. MAIN and the background task
	 * fragments are left in place, and a commit that throws is silently skipped and not counted.
	 */
	private int popAllFragments(){
		int res = 0;

		// verify if the tag is in the stack.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("EXAM");
		if(fragment != null){
			try {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				res = 1;
			}catch (Exception ex){}
		}

		// verify if the tag is in the stack.
		fragment = getSupportFragmentManager().findFragmentByTag("SIGN");
		if(fragment != null){
			try {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				res++;
			}catch (Exception ex){}
		}

		// verify if the tag is in the stack.
		fragment = getSupportFragmentManager().findFragmentByTag("GAME");
		if(fragment != null){
			((GameFragment) fragment).stopGame();
			try {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				res++;
			}catch (Exception ex){}
		}

		// verify if the tag is in the stack.
		fragment = getSupportFragmentManager().findFragmentByTag("SPLASH");
		if(fragment != null){
			try {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				res++;
			}catch (Exception ex){}
		}

		return res;
	}

	/**
	 * Shows Quit Application confirmation dialog.
	 */
	protected void showExitDialog(){
		final Dialog dialog = new Dialog(this);
		// requestFeature has to run before setContentView, which is why the window is set up
		// first.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);

		dialog.setContentView (R.layout.dialog_si_no);
		((TextView_Soodex)dialog.findViewById(R.id.dialog_tv_descripcion)).setText(getString(R.string.msg_SalirJuego));

		dialog.findViewById(R.id.dialog_btnSi).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.findViewById(R.id.dialog_btnNo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing when createUpdateDialog returns null. With Yes, an offline device gets a toast
	 * and the dialog stays open; otherwise the store page opens for the package stored under
	 * sp_np001, or the app's own package when that is absent, and the activity closes for the
	 * update. If neither store address can be opened, the dialog just closes.
	 */
	private void showNewVersionDialog(){
		final Dialog dialog = createUpdateDialog();

		if(dialog != null) {

			((TextView_Soodex) dialog.findViewById(R.id.dialog_tv_descripcion)).setText(getString(R.string.msg_nuevaVersionDescripcion));

			dialog.findViewById(R.id.dialog_btnSi).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Starting an activity from the application context requires
					// FLAG_ACTIVITY_NEW_TASK, which is added below.
					Context context = ((SoodexApp) getApplication()).getAppContext();

					if (!SoodexApp.isOnline(MainActivity.this)) {
						Toast.makeText(MainActivity.this, R.string.errmsg_SinInternet, Toast.LENGTH_LONG).show();
					} else {
						((SoodexApp) getApplication()).trackEvent("NewVersionDialog", "GoMarket");
						Intent mintent = null;
						String packageName = SoodexApp.getSecureString("sp_np001", null);

						if (packageName == null) {
							packageName = SoodexApp.packageName;
						}

						try {
							mintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
							mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mintent);
						} catch (Exception ex) {
							try {
								// Reuses the same intent with the web store address when the
								// market scheme cannot be opened.
								mintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
								context.startActivity(mintent);
							} catch (Exception iex) {
								Crashlytics.logException(ex);
								dialog.dismiss();
								return;
							}
						}

						dialog.dismiss();
						closeForUpdate();
					}
				}
			});

			dialog.findViewById(R.id.dialog_btnNo).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Returns null only when the Dialog constructor throws; the window setup matches
	 * showExitDialog.
	 */
	private Dialog createUpdateDialog(){
		Dialog dialog = null;
		try{
			dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);

			dialog.setContentView(R.layout.dialog_si_no);
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}

		return dialog;
	}

	private void closeForUpdate(){
		// With initialized cleared, the next onCreate shows the splash again instead of the main
		// menu.
		SoodexApp.initialized = false;
		finish();
	}

	// -------------------------------------- Main Activity logic ----------------------------------------------

	/**
	 * Removes the support Fragment found by tag.
	 * @param tag
	 */
	public void removeFragment(String tag, boolean animate){
		// A null or empty tag, or a tag with no fragment, is ignored, and transaction exceptions
		// are swallowed; animate adds the left slide animations to the removal.
		if(tag != null && tag.length() > 0){
			Fragment fragment;

			try{
				fragment = getSupportFragmentManager().findFragmentByTag(tag);

			    if(fragment != null) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

					if(animate)
						transaction.setCustomAnimations(R.anim.ani_left_in, R.anim.ani_left_out);

					transaction.remove(fragment).commit();
				}

			}catch (Exception ex){
			}

		}
	}
	
	/**
	 * Adds a Task Fragment to the FrameLayout task container, where it will run in the back.
	 * The tag parameter must be unique on the FragmentManager, if the tag already exists no new fragment will be added.
	 * Returns TRUE if the fragment was added, False otherwise.
	 * @param frag
	 * @param tag (Must be unique in the current context.)
	 * @return
	 */
	public boolean addFragment(Fragment frag, String tag){
		boolean result;
		
		try{
			// Requires a tag that is not in use yet, so calling twice with one tag adds a single
			// fragment and the second call returns false.
			if(!isFinishing() && !paused && getSupportFragmentManager().findFragmentByTag(tag) == null){
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.mainActivity_frameTaskContainer, frag, tag);
				// commitAllowingStateLoss keeps the commit from throwing if state has already been
				// saved; the paused check above keeps most such calls out.
				transaction.commitAllowingStateLoss();		

				// Fragment was added.
				result = true;				
			}else{
				// tag is not unique, or Activity is paused.
				result = false;
			}
		}catch (Exception ex) {
			result = false;
		}

		return result;
	}

	@Override
	public void onProgress() {

	}

	// Interface For CallbackFragment.Listener
	@Override
	public void onResult(int resultCode, int errorCode, String resource_tag) {
		try {
			// Results that arrive while paused or finishing are not acted on, but the finally
			// block still runs removeFragment for resource_tag.
			if (!isFinishing() && !paused){
				if (resultCode != 0) {
					//with error message

					String errorMessage = "";

					// Codes 2 and 3 open the new-version dialog; -4, -3, -2 and -1 pick a message
					// string, and any other code does nothing here.
					switch (resultCode) {
						case -4:
						case -2:
						case 0: {
							errorMessage = getString(R.string.ws_error);
							break;
						}

						case -3: {
							errorMessage = getString(R.string.ws_error);
							break;
						}

						case -1: {
							errorMessage = getString(R.string.ws_user_cacelled);
							break;
						}

						case 2:
						case 3: {
							// request new version
							showNewVersionDialog();
							break;
						}
					}

				}
			}
		}finally {
			// The reporting fragment is removed from the task container whether or not the result
			// was handled or something threw.
			removeFragment(resource_tag, false);
		}

		// A pending consent form takes priority. Only when none was pending does
		// showInterstitialAd run.
		if(!showPendingConsentForm())
			showInterstitialAd();
	}

	@Override
	public void onCancelled() {

	}
	// ------------------------------------ END Main Activity logic ----------------------------------------------



	//----------------------------------------------- AD Section ---------------------------------------------------
	public void initConsent() {
		// Collect consent according to GDPR
		context = this;

		// The consent SDK is asked for the current status first; a form is built and loaded only
		// from the success callback below.
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		// The publisher id comes from the EDITOR_ID string resource.
		String[] publisherIds = {getString(R.string.EDITOR_ID)};
		// The form is requested only when the status is UNKNOWN and the
		// isRequestLocationInEeaOrUnknown() check passes. Update failures are only logged.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated.
                if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown() && (consentStatus.equals(ConsentStatus.UNKNOWN))){
                    // User has not provided consent, ask user
					showConsentForm();
                }
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				Crashlytics.logException(new Exception(errorDescription));
			}
		});
	}

    /**
     * Drops any pending form and builds a new one that opens as soon as it loads.
     */
    public void reshowConsentForm(){
		consentFormPending = false;
        showConsentFormWhenLoaded = true;
		showConsentForm();
	}

    /**
     * Builds a form with both personalized and non-personalized options; privacyUrl stays null if
     * the resource is not a valid URL. Once loaded, the form either opens at once or waits as
     * pending for showPendingConsentForm.
     */
    private void showConsentForm(){
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(getString(R.string.URL_PRIVACY));
		} catch (MalformedURLException e) {
            Crashlytics.logException(e);
		}

		consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
	        @Override
            public void onConsentFormLoaded() {
	            // Consent form loaded successfully.
				if(showConsentFormWhenLoaded){
					showConsentFormWhenLoaded = false;
					consentForm.show();
				}else {
					consentFormPending = true;
				}
	        }

	        @Override
            public void onConsentFormError(String errorDescription) {
                Crashlytics.logException(new Exception(errorDescription));
	        }

	        @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // The chosen status is stored in the SDK, with a timestamp under sp_cg014 and its
                // ordinal under sp_cg015, which initInterstitialAd reads later.
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                SoodexApp.putSecureString("sp_cg014", Calendar.getInstance().getTime().toString());
                SoodexApp.putInt("sp_cg015", consentStatus.ordinal());

                // Only refreshed when the main menu is present.
                MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MAIN");

                if(mainFragment != null)
                    mainFragment.updateGdprStatus();
	        }

	        @Override
            public void onConsentFormOpened() {
            }
	    }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

		// Consent form loading in background.
		consentForm.load();
	}

	/**
	 * Returns true and clears the pending flag only when a loaded form was waiting; with no form
	 * object it falls back to showing the next one on load.
	 */
	public boolean showPendingConsentForm(){
		if(consentFormPending) {
			if(consentForm != null)
				consentForm.show();
			else
				showConsentFormWhenLoaded = true;

			consentFormPending = false;
			return true;
		}

		return false;
	}

    /**
     * Does nothing when an ad already exists or when no consent has been stored, since a missing
     * sp_cg015 reads as UNKNOWN. Any status other than PERSONALIZED adds the npa extra for
     * AdMobAdapter so non-personalized ads are requested. Failures are logged.
     */
    private void initInterstitialAd(){
        if(interstitialAd != null)
            return;

        AdRequest adRequest;
		int consentStatusOrdinal = SoodexApp.getInt("sp_cg015", ConsentStatus.UNKNOWN.ordinal());
		if(consentStatusOrdinal != ConsentStatus.UNKNOWN.ordinal()) {
            try {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_AD_UNIT_ID));

				if(consentStatusOrdinal != ConsentStatus.PERSONALIZED.ordinal()){
					Bundle extras = new Bundle();
					extras.putString("npa", "1");

					adRequest = new AdRequest.Builder().addTestDevice("C06B3332B34A98E15D91D01D469F39C7").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
				} else { /* Default behaviour, request personalized AD */
					adRequest = new AdRequest.Builder().addTestDevice("C06B3332B34A98E15D91D01D469F39C7").build();
				}

                interstitialAd.loadAd(adRequest);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Shows the ad only when it has finished loading, then drops it; since only onCreate builds
     * one, at most one interstitial is shown per activity creation.
     */
    private void showInterstitialAd(){
        if(interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
            interstitialAd = null;
        }
    }



}
