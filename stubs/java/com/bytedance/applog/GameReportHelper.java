// Stand-in for the Toutiao AppLog SDK's game event reporter: logs each call.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "onEventRegister method=" + method + " success=" + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        Log.i(TAG, "onEventLogin method=" + method + " success=" + isSuccess);
    }

    /**
     * Only logs; AppLog's helper reports the purchase as an event.
     */
    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        Log.i(TAG, "onEventPurchase type=" + type + " name=" + name + " id=" + id + " num=" + num
                + " channel=" + channel + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
    }
}
