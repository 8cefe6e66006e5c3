/*
 * Shows a splash screen that runs a staged startup load off the UI thread and hands the outcome to
 * the hosting MainActivity. onCreateView inflates the layout, fills the message tables and
 * schedules a timer task 10 ms later. That task moves to the UI thread to start LoadTask. loadData
 * publishes {percent, message index, error flag} triples that showProgress renders. It pads the
 * stages with sleeps until about 4 s have passed, then returns 0 on success, 10 or 25 when a stage
 * fails, or -1 on cancellation.
 */
package com.valtetor.qml;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.valtetor.library.views.TextView_Soodex;

import java.util.Timer;
import java.util.TimerTask;

public class SplashFragment extends Fragment{

    /**
     * Runs on the Timer's background thread, so LoadTask is created and executed through
     * runOnUiThread rather than directly.
     */
    class DelayedLoadTask extends TimerTask {
        @Override
        public void run() {
            // The timer's thread ends with this, its only task.
            loadTimer.cancel();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LoadTask().execute();
                }
            });
        }
    }

    private class LoadTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            return loadData();
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            onLoaded(errorCode);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showProgress(values);
        }

        /**
         * Each progress triple is {target percent, index into messages or errorMessages, 0 for
         * normal or 1 for error}; for example {20, 1, 1} shows errorMessages[1] in red and fills
         * the bar to 20. When SoodexApp.initialized is already true, the middle stages are skipped
         * and it jumps straight to {101, 5, 0}.
         */
        protected Integer loadData() {
            startTime = System.currentTimeMillis();
            publishProgress(new Integer[]{20, 1, 0});

            pauseBriefly();
            if(isCancelled()) return -1;

            //check if data was already loaded
            if(!SoodexApp.initialized) {
                //load config data
                if(!SoodexApp.loadSettings()) {
                    if(isCancelled()) return -1;
                    publishProgress(new Integer[]{20, 1, 1});
                    // Forced 5000 ms pause keeps the red error text on screen before the failure
                    // code 10 is returned.
                    pauseFor(true, 5000);
                    return 10;
                }
                publishProgress(new Integer[]{40, 2, 0});

                pauseBriefly();
                if(isCancelled()) return -1;

                if(SoodexApp.getBoolean("gamedata_repair", false)) {
                    publishProgress(new Integer[]{40, 3, 1});
                    pauseFor(true, 5000);
                    return 25;
                }

                publishProgress(new Integer[]{60, 3, 0});

                pauseBriefly();
                publishProgress(new Integer[]{80, 4, 0});

                pauseBriefly();
            }

            // 101 lets the fill loop, which stops one below the target, reach 100.
            publishProgress(new Integer[]{101, 5, 0});

            pause(true);
            return 0;
        }

        private void pauseBriefly() {
            pause(false);
        }

        private void pause(boolean force) {
            pauseFor(force, 500);
        }

        /**
         * Unforced sleeps happen only while less than 4000 ms have passed since startTime; forced
         * ones always sleep. For example, at 4200 ms elapsed pauseBriefly returns at once, but
         * pause(true) still sleeps 500 ms.
         */
        private void pauseFor(boolean force, long millis) {
            if((System.currentTimeMillis() - startTime) < 4000 || force) {
                try {
                    Thread.sleep(millis);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        }

        /**
         * Animates the bar one unit per 10 ms sleep on the UI thread, so going from 20 to 40 takes
         * about 200 ms; a lower target never moves the bar backward.
         */
        protected void showProgress(Integer... latestValues) {
            if (latestValues[2] == 0) {
                progressDesc.setText(messages[latestValues[1]]);
            } else {
                progressDesc.setText(errorMessages[latestValues[1]]);
                progressDesc.setTextColor(Color.RED);
            }

            Integer currentValue = progressBar.getProgress();
            if(currentValue < latestValues[0]) {
                //update progress bar
                for (int value = currentValue; value < latestValues[0]; value++) {
                    progressBar.setProgress(value);
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {}
                }
            }
        }

        /**
         * If the cast to MainActivity or its callback throws, the activity is finished instead.
         */
        protected void onLoaded(Integer errorCode) {
            try {
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).onSplashFinished(errorCode);
                }
            } catch (Exception ex)  {
                getActivity().finish();
            }
        }
    }

    /**
     * Set at the start of loadData; pauseFor measures the 4 s minimum from it.
     */
    private long startTime = 0;
    private Timer loadTimer;
    private View rootView;
    private TextView_Soodex progressDesc;
    private ProgressBar progressBar;
    /**
     * Both arrays are indexed 1 to 5 by the message index in a progress triple; index 0 is never
     * filled.
     */
    private String[] messages = new String[6];
    private String[] errorMessages = new String[6];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        setRetainInstance(true);
        initViews();

        loadTimer = new Timer();
        loadTimer.schedule(new DelayedLoadTask(), 10);
        return rootView;
    }

    private void initViews() {
        messages[1] = (String) getText(R.string.splash_msg01);
        messages[2] = (String) getText(R.string.splash_msg02);
        messages[3] = (String) getText(R.string.splash_msg03);
        messages[4] = (String) getText(R.string.splash_msg04);
        messages[5] = (String) getText(R.string.splash_msg05);

        errorMessages[1] = (String) getText(R.string.splash_msg10Error);
        errorMessages[2] = (String) getText(R.string.splash_msg20Error);
        errorMessages[3] = (String) getText(R.string.splash_msg25Error);
        errorMessages[4] = (String) getText(R.string.splash_msg30Error);
        errorMessages[5] = (String) getText(R.string.splash_msg40Error);

        // A stored versionCode below the installed one counts as an upgrade. The new code is saved
        // and upgrade texts are used for stages 1 and 2. If the package lookup fails,
        // currentVersionCode stays equal to lastVersionCode, so no upgrade is detected.
        int lastVersionCode = SoodexApp.getInt("versionCode", 0);
        int currentVersionCode = lastVersionCode;
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            currentVersionCode = pinfo.versionCode;
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        if(lastVersionCode < currentVersionCode) {
            SoodexApp.putInt("versionCode", currentVersionCode);
            messages[1] = (String) getText(R.string.splash_msg01Upgrade);
            messages[2] = (String) getText(R.string.splash_msg02Upgrade);
        }

        progressDesc = (TextView_Soodex) rootView.findViewById(R.id.splash_tvProgressDesc);
        progressBar = (ProgressBar) rootView.findViewById(R.id.splash_pbProgressBar);
    }

}
