// Stand-in for the Toutiao AppLog SDK's init config: logs each call.
package com.bytedance.applog;

import android.util.Log;

/**
 * Keeps none of its settings, unlike AppLog's config.
 */
public class InitConfig {

    private static final String TAG = "InitConfig";

    public InitConfig(String appId, String channel) {
        Log.i(TAG, "InitConfig appId=" + appId + " channel=" + channel);
    }

    public void setUriConfig(int uriConfig) {
        Log.i(TAG, "setUriConfig " + uriConfig);
    }

    public void setEnablePlay(boolean enable) {
        Log.i(TAG, "setEnablePlay " + enable);
    }

    public void setAbEnable(boolean enable) {
        Log.i(TAG, "setAbEnable " + enable);
    }

    public void setAutoStart(boolean autoStart) {
        Log.i(TAG, "setAutoStart " + autoStart);
    }
}
