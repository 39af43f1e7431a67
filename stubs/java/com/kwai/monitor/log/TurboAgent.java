// Stand-in for the Kuaishou Turbo monitor SDK: logs each call.
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TurboAgent {

    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "onPageResume " + activity);
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "onPagePause " + activity);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    /**
     * Never calls the listener, so OnOAIDValid never fires, unlike the Kuaishou SDK, which passes
     * it the OAID.
     */
    public static void registerOAIDListener(Context context, OAIDListener listener) {
        Log.i(TAG, "registerOAIDListener " + listener);
    }

    public static void onGameCreateRole(String roleName) {
        Log.i(TAG, "onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.i(TAG, "onGameUpgradeRole " + level);
    }

    public static void onPay(int amount) {
        Log.i(TAG, "onPay " + amount);
    }
}
