/*
 * Checks the splash screen's start-up: the built-in game parameters, the way to the main activity
 * once permissions are granted, and the ask-again and explain paths when they are denied.
 * SDKParams.PERMISSION_FLAG is a static shared across tests, so setUp clears it along with
 * GameHost before each one.
 */
package com.dalsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The two permissions the splash asks for; the two-element results array in the denial test
     * answers them in this order.
     */
    private static final String[] NEEDED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
        SDKParams.PERMISSION_FLAG = false;
    }

    @Test
    public void splashWithPermissionsOpensMainActivity() {
        assertEquals("1001", GameParams.GAME_ID);
        assertEquals("portrait", GameParams.SDK_SPLASH);
        assertEquals("1", GameParams.GAME_CHANNEL_ID);
        GameHost.grantAll();
        // setup() takes the splash through create, start and resume. With everything granted the
        // flag is set at once, but nothing is started yet.
        ActivityController<MyGameSplashActivity> splash = Robolectric.buildActivity(MyGameSplashActivity.class).setup();
        assertTrue(SDKParams.PERMISSION_FLAG);
        assertEquals(null, shadowOf(GameHost.app()).getNextStartedActivity());

        // The main activity opens only after a delay, which 1600 ms of main-looper time is
        // expected to pass; the splash then finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(GameHost.app()).getNextStartedActivity();
        assertEquals(MyGameMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenExplained() {
        // Without grantAll the splash's request shows up as the system's permission-request
        // activity.
        MyGameSplashActivity splash = Robolectric.buildActivity(MyGameSplashActivity.class).setup().get();
        Intent request = shadowOf(GameHost.app()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Results are delivered straight to the fragment found under PermissionUtil's tag, as the
        // system would deliver them.
        Fragment fragment = splash.getFragmentManager().findFragmentByTag(PermissionUtil.FRAGMENT_TAG);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // An ordinary denial: the splash asks again.
        for (String p : NEEDED) {
            // A true rationale marks a plain denial, after which the splash is expected to start
            // the request again.
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        fragment.onRequestPermissionsResult(0x101, NEEDED, denied);
        request = shadowOf(GameHost.app()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());

        // "Don't ask again": the splash explains where to grant it and goes no further.
        for (String p : NEEDED) {
            // A false rationale for both denied permissions is how Android reports "don't ask
            // again".
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        fragment.onRequestPermissionsResult(0x101, NEEDED, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("权限设置提醒", shadowOf(dialog).getTitle().toString());
        // Only part of the message is matched: it must mention the phone-information permission.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("获取手机信息"));
        assertFalse(SDKParams.PERMISSION_FLAG);
        assertEquals(null, shadowOf(GameHost.app()).getNextStartedActivity());
    }
}
