/*
 * Runs a one-shot sync with the service in a retained fragment and reports progress, cancellation
 * and a result code to the host activity. onCreate starts SyncTask; because the instance is
 * retained, the task outlives configuration changes while onAttach and onDetach swap the listener.
 * Callbacks that arrive while no activity is attached are dropped. syncData returns 0 offline, 100
 * on success, 2 or 3 when the server reports a newer version, and negative codes on failure; the
 * server's own error code travels separately in errorCode.
 */
package com.valtetor.qml.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.valtetor.qml.SoodexApp;
import com.valtetor.qml.model.ApiModels.ApiResult;
import com.valtetor.qml.network.ApiClient;

public class SyncFragment extends CallbackFragment {

    private Listener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host activity that does not implement Listener causes a ClassCastException here.
        listener = (Listener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        syncTask = new SyncTask();
        syncTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    private SyncTask syncTask;
    /**
     * Set only on the -3 path in the background; onResult reads it on the UI thread after the task
     * ends.
     */
    private int errorCode = 0;

    private class SyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return syncData();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgress();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        protected Integer syncData() {
            if (SoodexApp.isOnline(SoodexApp.getContext())) {
                ApiClient client = new ApiClient();
                publishProgress();
                ApiResult apiResult;
                try {
                    apiResult = client.fetchResult();
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    return -4;
                }
                if (isCancelled()) {
                    return -1;
                }
                // Null covers a non-200 status, network failures and unparsable JSON, all absorbed
                // inside post.
                if (apiResult == null) {
                    return -2;
                }
                // Loads the installed version lazily so the comparison below uses a real version
                // code.
                if (SoodexApp.getVersionCode() == 0) {
                    SoodexApp.loadPackageInfo();
                }

                // Needs a known local version above 0; for example, server 12 against local 11
                // returns 3 if nextPatchName has more than one character and is stored, otherwise
                // 2 after the stored name is removed.
                if (apiResult.info.versionCode > SoodexApp.getVersionCode() && SoodexApp.getVersionCode() > 0) {
                    if (apiResult.info.nextPatchName != null && apiResult.info.nextPatchName.length() > 1) {
                        SoodexApp.putSecureString("sp_np001", apiResult.info.nextPatchName);
                        return 3;
                    }
                    SoodexApp.removeKey("sp_np001");
                    return 2; //new server version
                }

                // The sync time is saved before the error check, so a server-side failure still
                // records it.
                SoodexApp.putLong("lastSyncDate", apiResult.info.toCalendar().getTimeInMillis());
                // Server code 30 is treated the same as 0, that is, as a completed update.
                if (apiResult.errorCode != 0 && apiResult.errorCode != 30) {
                    //update failed, report error code
                    errorCode = apiResult.errorCode;
                    return -3;
                }

                //update completed
                return 100;
            }
            return 0;
        }

        protected void onProgress() {
            if (listener != null) {
                listener.onProgress();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancellation, so the listener gets
         * either onCancelled or onResult, not both.
         */
        @Override
        protected void onCancelled() {
            if (listener != null) {
                listener.onCancelled();
            }
        }

        protected void onResult(Integer result) {
            if (listener != null) {
                listener.onResult(result, errorCode, "TFwsSU");
            }
        }
    }
}
