/*
 * A Fragment that shows a smart banner ad centered in its inflated layout. On the first view
 * creation in the process it installs a default uncaught-exception handler that logs and drops
 * crashes from threads named "AdWorker" and passes other crashes to the previous handler. It then
 * checks Google Play services: when missing, outdated or disabled it shows the error dialog and
 * creates no ad, otherwise it builds, places and loads the banner. The resume, pause and destroy
 * callbacks are forwarded to the banner only when it was created.
 */
package com.valtetor.qml;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdsManager extends Fragment {

    //region declarations
    private View rootView;
	private AdView adView;
	/**
	 * Static, so the flag lasts across fragment instances for the whole process.
	 */
	private static boolean adWorkerHandlerSet = false;
    //endregion

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ads, container, false);
        
        // The previous handler is kept so crashes outside "AdWorker" threads still reach it. The
        // replacement is process-wide and is installed once, not chained again on every view
        // creation.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        
        if (!adWorkerHandlerSet) {
            adWorkerHandlerSet = true;
            Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler() {
                @Override
				public void uncaughtException(Thread thread, Throwable ex)
                {
                    /* Swallow crashes thrown in AdMob's AdWorker threads, pass the rest on */
                    if (thread.getName().startsWith("AdWorker")) {
                        Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
                    } else {
                        // With no previous handler, the crash is rethrown wrapped in a
                        // RuntimeException.
                        if(defaultHandler==null){
                        	throw new RuntimeException("No default uncaught exception handler.", ex);
                        }else{
                        	defaultHandler.uncaughtException(thread, ex);
                        }
                    }
                }
            });
        }

    
	    // Below Gingerbread no banner is built, adView stays null and the lifecycle methods skip
	    // it.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
		            
			if(result == ConnectionResult.SERVICE_MISSING || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result == ConnectionResult.SERVICE_DISABLED){
				try{
					// Request code 1 is passed with the dialog; an exception while showing it is
					// ignored.
					GooglePlayServicesUtil.getErrorDialog(result, getActivity(), 1).show();
				}catch(Exception ex){
				}
			}else{
				// Any failure while building or loading the banner is reported to Crashlytics and
				// the fragment keeps its empty container.
				try{
				    adView =  new AdView(getActivity());
				    adView.setAdSize(AdSize.SMART_BANNER);
				    adView.setAdUnitId(getString(R.string.BANNER_AD_UNIT_ID));
						    	

				    //-- Add to container
				    RelativeLayout fragContainer = (RelativeLayout) rootView.findViewById(R.id.adsLibrary_layAdViewContainer);
				    fragContainer.addView(adView);
				    
				    //-- Set layout parameters (always centered)
			        RelativeLayout.LayoutParams adViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        adViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			        adView.setLayoutParams(adViewParam);

				    AdRequest adRequest;
				    
				    // The stored value defaults to the PERSONALIZED ordinal, so a missing value
				    // gives a normal request; any other stored status sends the AdMob "npa" extra
				    // for non-personalized ads.
				    if(SoodexApp.getInt("sp_cg015", ConsentStatus.PERSONALIZED.ordinal()) != ConsentStatus.PERSONALIZED.ordinal()) {
				        Bundle extras = new Bundle();
				        extras.putString("npa", "1");

				        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras ).build();
				    }
				    else{
				        adRequest = new AdRequest.Builder().build();
				   }
				    

			        adView.loadAd(adRequest);
			        // The listener only logs the failure code; a loaded ad needs no extra
			        // handling.
			        adView.setAdListener(new AdListener() {
			            @Override
			            public void onAdFailedToLoad(int i) {
			                super.onAdFailedToLoad(i);
			                Log.d("AdsManager", "AdFailedToLoad (" + String.valueOf(i) + ")");
			            }

			            @Override
			            public void onAdLoaded() {
			                super.onAdLoaded();
			            }
			        });
				
				}catch(Exception ex){
					Crashlytics.logException(ex);
				}
				
			}
	    }
		
        return rootView;
    }
    
    
   @Override
   public void onCreate(Bundle savedInstanceState){
	   super.onCreate(savedInstanceState);
   }

   @Override
   public void onResume() {
	   super.onResume();
	   if(adView!=null){
           adView.resume();
       }
   }

   @Override
   public void onPause() {
	   
	   // The banner is paused before the fragment itself, and in onDestroy it is destroyed before
	   // the fragment.
	   if(adView!=null){
		   adView.pause();
	   }
	   
	   super.onPause();
   }
   
   @Override
   public void onDestroy() {
       if(adView!=null) adView.destroy();
       super.onDestroy();
   }
}
