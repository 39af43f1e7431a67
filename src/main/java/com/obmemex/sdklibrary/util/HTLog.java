/*
 * Wraps android.util.Log so that every SDK log call is gated by SDKParams.LOG_FLAG, which is read
 * on each call. The tag is HTLog unless the caller passes its own.
 */
package com.obmemex.sdklibrary.util;

import android.util.Log;

import com.obmemex.sdklibrary.param.SDKParams;

/**
 * SDK log, written only when SDKParams.LOG_FLAG is on. A null message is logged as "null".
 */
public class HTLog {

    private static final String TAG = "HTLog";

    public static void d(String msg) {
        if (SDKParams.LOG_FLAG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        // Delegates, so that only the two-argument forms hold the flag check.
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (SDKParams.LOG_FLAG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (SDKParams.LOG_FLAG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
