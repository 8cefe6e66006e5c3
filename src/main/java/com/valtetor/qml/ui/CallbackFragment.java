/*
 * Base fragment declaring the callback interface through which a host activity receives a
 * background task's progress, cancellation and result.
 */
package com.valtetor.qml.ui;

import android.support.v4.app.Fragment;

public class CallbackFragment extends Fragment {
    public interface Listener {
        void onProgress();

        void onCancelled();

        void onResult(int result, int errorCode, String userData);
    }
}
