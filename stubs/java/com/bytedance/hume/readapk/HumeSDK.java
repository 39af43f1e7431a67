// Stand-in for the Toutiao Hume channel SDK: logs each call; channel and version are empty, never null.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

public class HumeSDK {

    private static final String TAG = "HumeSDK";

    public static String getChannel(Context context) {
        Log.i(TAG, "getChannel -> \"\"");
        return "";
    }

    public static String getVersion() {
        Log.i(TAG, "getVersion -> \"\"");
        return "";
    }
}
