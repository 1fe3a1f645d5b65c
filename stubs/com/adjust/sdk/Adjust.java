// Stand-in for the Adjust attribution SDK: it logs what it is asked and sends nothing.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment + " logLevel=" + config.logLevel);
    }

    public static void setEnabled(boolean enabled) {
        Log.i(TAG, "setEnabled " + enabled);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
