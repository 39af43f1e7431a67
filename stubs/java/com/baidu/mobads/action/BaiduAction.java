// Stand-in for the Baidu action SDK: logs each call.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

public class BaiduAction {

    private static final String TAG = "BaiduAction";

    public static void setPrintLog(boolean printLog) {
        Log.i(TAG, "setPrintLog " + printLog);
    }

    /**
     * Only logs; the Baidu action SDK's init sets up its reporting, which never happens here.
     */
    public static void init(Context context, long appId, String appKey) {
        Log.i(TAG, "init appId=" + appId + " appKey=" + appKey);
    }

    public static void setActivateInterval(Context context, int days) {
        Log.i(TAG, "setActivateInterval " + days);
    }

    public static void setPrivacyStatus(int status) {
        Log.i(TAG, "setPrivacyStatus " + status);
    }

    public static void logAction(String action) {
        Log.i(TAG, "logAction " + action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, "logAction " + action + " " + params);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
