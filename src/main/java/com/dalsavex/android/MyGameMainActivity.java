/*
 * Drives the SDK sign-in flow from the game's first screen. onCreate calls init with one callback,
 * and that callback chains the next steps. A successful onInit calls login, a successful onLogin
 * shows the float menu, and a successful onLogout calls login again. Pay and failure results are
 * only logged. Every step goes through QLGameSDK.defaultSDK() and passes this activity.
 */
package com.dalsavex.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;

/**
 * The game's main screen: starts the SDK, logs in once init succeeds and shows the float menu
 * after login.
 */
public class MyGameMainActivity extends Activity {

    private static final String TAG = "MyGameMainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLGameSDK.defaultSDK().init(this, new SDKCallback() {
            @Override
            public void onInit(boolean result, InitInfo initInfo) {
                // The null check keeps the log line from throwing when onInit delivers no
                // InitInfo.
                Log.i(TAG, "onInit " + result + " game_id=" + (initInfo == null ? null : initInfo.getGame_id()));
                if (result) {
                    // Login starts only after init reports success, so a failed init leaves the
                    // screen without a login prompt.
                    QLGameSDK.defaultSDK().login(MyGameMainActivity.this);
                }
            }

            @Override
            public void onLogin(boolean result, String userId, String username, String sessionKey) {
                Log.i(TAG, "onLogin " + result + " " + userId + " " + username + " " + sessionKey);
                if (result) {
                    // The float menu appears only after a successful login, never straight after
                    // init.
                    QLGameSDK.defaultSDK().showFloatMenu(MyGameMainActivity.this);
                }
            }

            @Override
            public void onPay(boolean result) {
                Log.i(TAG, "onPay " + result);
            }

            @Override
            public void onLogout(boolean result) {
                Log.i(TAG, "onLogout " + result);
                if (result) {
                    // A successful logout leads straight back to login, so a signed-out player is
                    // prompted again at once.
                    QLGameSDK.defaultSDK().login(MyGameMainActivity.this);
                }
            }

            @Override
            public void onFailed(ErrorEntity.ERROR_TYPE type, String message) {
                Log.i(TAG, "onFailed " + type + " " + message);
            }
        });
    }
}
