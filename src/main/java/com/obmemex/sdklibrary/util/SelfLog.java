package com.obmemex.sdklibrary.util;

import android.util.Log;

import com.obmemex.sdklibrary.param.SDKParams;

/**
 * The SDK's own trace log, written only when SDKParams.SELF_LOG_FLAG is on.
 */
public class SelfLog {

    private static final String TAG = "SelfLog";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // This flag is apart from HTLog's LOG_FLAG, so either log can be on alone.
        if (SDKParams.SELF_LOG_FLAG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
