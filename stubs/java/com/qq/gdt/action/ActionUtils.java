// Stand-in for the Tencent GDT action SDK's event helpers: logs each call.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

    private static final String TAG = "ActionUtils";

    public static void onRegister(String method, boolean isSuccess) {
        Log.i(TAG, "onRegister method=" + method + " success=" + isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        Log.i(TAG, "onLogin method=" + method + " success=" + isSuccess);
    }

    public static void onCreateRole(String role) {
        Log.i(TAG, "onCreateRole " + role);
    }

    public static void onUpdateLevel(int level) {
        Log.i(TAG, "onUpdateLevel " + level);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtualCurrency,
                                  String virtualCurrencyType, String currency, boolean isSuccess) {
        Log.i(TAG, "onCheckout type=" + type + " name=" + name + " id=" + id + " num=" + num
                + " virtual=" + isVirtualCurrency + " virtualType=" + virtualCurrencyType
                + " currency=" + currency + " success=" + isSuccess);
    }

    /**
     * Only logs; the GDT SDK reports the purchase as an action.
     */
    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        Log.i(TAG, "onPurchase type=" + type + " name=" + name + " id=" + id + " num=" + num
                + " channel=" + channel + " currency=" + currency + " value=" + value + " success=" + isSuccess);
    }
}
