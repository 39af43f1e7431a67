// Stand-in for the UC Gism SDK: logs each call.
package com.gism.sdk;

import android.util.Log;

public class GismSDK {

    private static final String TAG = "GismSDK";

    /**
     * Only logs; Gism's init starts its reporting.
     */
    public static void init(GismConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void debug() {
        Log.i(TAG, "debug");
    }

    public static void onLaunchApp() {
        Log.i(TAG, "onLaunchApp");
    }

    public static void onExitApp() {
        Log.i(TAG, "onExitApp");
    }

    public static void onEvent(GismEventBuilder.GismEvent event) {
        Log.i(TAG, "onEvent " + event);
    }
}
