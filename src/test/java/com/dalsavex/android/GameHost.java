package com.dalsavex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmemex.sdklibrary.service.QLSocketService;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test-side host: does what Android and a user would do around the game (start activities,
 * grant permissions, run the main looper, log in, tap).
 */
public final class GameHost {

    /**
     * Set by startGame() and loginScreen(). game(), loginScreen() and closeLogin() need them set
     * earlier in the same test. reset() does not clear them.
     */
    private static ActivityController<MyGameMainActivity> sGame;
    private static ActivityController<LoginActivity> sLogin;

    /**
     * grantAll() grants these before the splash runs, so the splash finds them held and asks for
     * none.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE};

    /** Singletons of the SDK, dropped between tests so that each test starts as a new process. */
    private static final String[] SINGLETONS = {
            "com.obmemex.sdklibrary.QLGameSDK", "com.obmemex.sdklibrary.platform.QLGamePlatform",
            "com.obmemex.sdklibrary.platform.QLGamePlatformHelper", "com.obmemex.sdklibrary.platform.InitHelper",
            "com.obmemex.sdklibrary.platform.ADHelper", "com.obmemex.sdklibrary.view.SDKViewManager",
            "com.obmemex.sdklibrary.event.SDKEventManager", "com.obmemex.sdklibrary.manager.UserDataManager",
            "com.obmemex.sdklibrary.manager.OrderDataManager", "com.obmemex.sdklibrary.manager.CacheManager",
            "com.obmemex.sdklibrary.manager.FloatMenuDataManager",
            "com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager",
            "com.obmemex.sdklibrary.view.contentView.AccountGiftContentView",
            "com.obmemex.sdklibrary.view.contentView.AccountServiceContentView",
            "com.obmemex.sdklibrary.view.contentView.AccountUpdateContentView",
            "com.obmemex.sdklibrary.notify.db.NotifyDAOImpl", "com.obmemex.sdklibrary.widget.redDot.RedDotMessageManager"};

    /**
     * Clears only static fields declared with exactly the class's own type. A field typed as a
     * supertype or interface, and any other static state, survives. A name that no longer resolves
     * makes Class.forName throw, which fails every test's setup.
     */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    // A static final field can't be set this way, so each field cleared here must
                    // not be final.
                    f.set(null, null);
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** Runs the main looper for about ms of real time, letting background work post back. */
    public static void pump(long ms) {
        // Each round moves the looper clock 20 ms but sleeps only 5 ms, so looper time runs ahead
        // of real time. pump(1000) makes at most about 200 rounds, which is up to about 4 s of
        // looper time. The do-while runs one round even when ms is 0 or less. The sleep gives real
        // threads, such as network calls, wall time to finish.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, at most 20 s; true when it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The condition is checked before any pumping, so a condition that already holds returns
        // at once. The 20 s are real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(30);
        }
        return true;
    }

    /** Starts the next activity the app asked for, as Android would; null when none was asked. */
    @SuppressWarnings("unchecked")
    public static Activity launchStarted() throws ClassNotFoundException {
        // Taking the intent removes it from the queue. An intent with no component, such as an
        // implicit one, is consumed too and makes this return null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(c, intent).setup().get();
        pump(50);
        return activity;
    }

    /** Launcher start: the splash with permissions granted, then the game's main activity. */
    public static Activity startGame() {
        grantAll();
        Robolectric.buildActivity(MyGameSplashActivity.class).setup();
        pump(50);
        // The splash starts the main activity only after a delay. StartTest shows that 1600 ms of
        // looper time is enough, and that nothing is started before it.
        shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        // The main activity gets the splash's own intent, so the next queued activity must be that
        // one.
        sGame = Robolectric.buildActivity(MyGameMainActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        pump(50);
        return sGame.get();
    }

    public static Activity game() {
        return sGame.get();
    }

    /** The login screen the SDK starts, opened over the game as Android would. */
    public static LoginActivity loginScreen() {
        // One-slot array so the lambda can keep the intent it took. Every try consumes an intent,
        // so activities started before the login screen are dropped.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && LoginActivity.class.getName().equals(next[0].getComponent().getClassName())));
        // Pausing the game before the login screen resumes keeps Android's order for an activity
        // opened on top.
        sGame.pause();
        sLogin = Robolectric.buildActivity(LoginActivity.class, next[0]).setup();
        pump(300);
        return sLogin.get();
    }

    /** "已有账号登录" when the screen shows registration, then name, password, agreement and login. */
    public static void logIn(FragmentActivity login, String name, String password) {
        View page = page(login);
        if (find(page, "cbx_register") != null) {
            tap(page, "tvw_login");
            // The visible fragment has changed, so the page is read again.
            page = page(login);
        }
        type(page, "edt_username", name);
        type(page, "et_login_password", password);
        ((CheckBox) find(page, "cbx_agreement")).setChecked(true);
        tap(page, "tvw_login");
    }

    /** Logs in on the login screen the SDK opens; the game is on top again after; returns it. */
    public static Activity logIn(String name, String password) {
        logIn(loginScreen(), name, password);
        return closeLogin();
    }

    /** The login screen that has logged in closes and the game is on top again; returns it. */
    public static Activity closeLogin() {
        // Waits up to 20 s for the login screen to finish itself. Then follows Android's order for
        // closing the top activity: the top pauses, the one below resumes, then the top stops and
        // is destroyed.
        assertTrue(waitFor(() -> sLogin.get().isFinishing()));
        sLogin.pause();
        sGame.resume();
        sLogin.stop().destroy();
        pump(50);
        return sGame.get();
    }

    /** Runs the push socket service the login started, as Android would. */
    public static void runSocketService() {
        Intent started;
        do {
            // Services other than the socket service are taken off the queue and skipped. The
            // assertion fails when none comes within 20 s.
            assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedService() != null));
            started = shadowOf(app()).getNextStartedService();
        } while (!QLSocketService.class.getName().equals(started.getComponent().getClassName()));
        // handleIntent runs the service's work on the test thread and returns only when that work
        // does.
        Robolectric.buildIntentService(QLSocketService.class, started).create().handleIntent();
    }

    /** The page on screen: the visible fragment's view, else the activity's. */
    public static View page(FragmentActivity activity) {
        // Pumping first lets pending fragment transactions commit. When several fragments are
        // visible, the first in the manager's list wins.
        pump(50);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    public static <T extends View> T find(View root, String id) {
        // Ids are resolved by name at run time. Null when the view is not in the tree. The result
        // is cast to whatever type the caller assigns it to.
        return root.findViewById(GetResIdUtil.getId(app(), "id", id));
    }

    public static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    public static void type(View root, String id, String text) {
        ((TextView) find(root, id)).setText(text);
    }

    public static void tap(View root, String id) {
        View v = find(root, id);
        // text() and type() fail with a bare NullPointerException on a missing id; this names the
        // id instead.
        assertNotNull(id, v);
        v.performClick();
        pump(100);
    }

    /** Taps and gives the server's answer time to come back. */
    public static void tapAndWait(View root, String id) {
        tap(root, id);
        pump(1000);
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree. Text wins over hint, and a hint goes
        // in parentheses: a label "OK" and an empty field hinted "name" give "[OK] [(name)]".
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence h = ((TextView) view).getHint();
            if (t != null && t.length() > 0) {
                sb.append('[').append(t).append("] ");
            } else if (h != null && h.length() > 0) {
                sb.append("[(").append(h).append(")] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at. An older dialog still showing under a
        // dismissed newer one gives null.
        return d != null && d.isShowing() ? d : null;
    }

    /** Draws the activity and the dialog over it into a PNG. */
    public static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor not yet laid out has size 0, and createBitmap rejects a zero width or height.
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View dv = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is drawn centred at its own size. A 1080-wide screen and an 800-wide
            // dialog give a left offset of 140. save/restore keep the shift off any later drawing.
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        // A path with no parent directory makes getParentFile() null here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is kept, so every later sleep returns at once, and pump() keeps
            // looping without giving up real time.
            Thread.currentThread().interrupt();
        }
    }
}
