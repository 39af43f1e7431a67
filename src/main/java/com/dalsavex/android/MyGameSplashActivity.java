/*
 * When the QLSplashActivity splash ends, opens MyGameMainActivity and finishes itself, so Back
 * does not return to the splash.
 */
package com.dalsavex.android;

import android.content.Intent;

import com.obmemex.sdklibrary.QLSplashActivity;

public class MyGameSplashActivity extends QLSplashActivity {

    @Override
    public void onSplashStop() {
        startActivity(new Intent(MyGameSplashActivity.this, MyGameMainActivity.class));
        // 关闭本界面
        finish();
    }
}
