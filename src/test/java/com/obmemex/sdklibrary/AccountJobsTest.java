package com.obmemex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.service.QLSocketService;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.HTWarnNotifyDialog;
import com.obmemex.stubserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Jobs of issue 7: SDK init and every way in and out of an account, from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private GameServer server;
    private static Activity game;

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    @Test
    public void initActivatesTheDeviceAndGivesTheGameItsId() throws Exception {
        server = GameServer.start();
        try {
            GameHost.startGame();
            assertTrue(gameGot("onInit true game_id=1001"));
            String marker = Environment.getExternalStorageDirectory() + "/QLGAME/1001/active.json";
            assertTrue(GameHost.waitFor(() -> "{\"1001\":true}".equals(FileUtil.readString(marker, "utf-8"))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void initRefusedIsReportedAndNoServerShowsTheNetworkWarning() throws Exception {
        server = GameServer.start();
        try {
            GameHost.startGame();
            assertTrue(gameGot("onInit true"));
            server.refuseInit("服务器维护中");
            restartGame();
            assertTrue(gameGot("onFailed ERROR_INIT"));
            assertTrue(lastGameLine("onFailed").contains("服务器维护中"));
        } finally {
            server.stop();
        }
        // No server at all: the warning lists the contacts of the last init.
        restartGame();
        assertTrue(GameHost.waitFor(() -> GameHost.shownDialog() instanceof HTWarnNotifyDialog));
        String warning = GameHost.texts(GameHost.shownDialog().getWindow().getDecorView());
        assertTrue(warning, warning.contains("网络连接失败") && warning.contains("800012345") && warning.contains("400-800-1234"));
    }

    @Test
    public void accountLoginLogsInSavesTheUserAndConnectsThePushSocket() throws Exception {
        server = GameServer.start();
        try {
            String uid = server.addAccount("player_01", "secret12");
            // Saved with a password the account no longer has: the login screen offers it, and it is refused.
            UserDataManager.instance(GameHost.app()).updateUserData(savedUser(uid, "player_01", "oldpass1"));
            LoginActivity login = loginScreen();
            assertEquals("oldpass1", text(login, "et_login_password").getText().toString());
            tap(login, "cbx_agreement");
            tap(login, "tvw_login");
            assertTrue(gameGot("onFailed ERROR_LOGIN 密码错误"));
            text(login, "et_login_password").setText("secret12");
            tap(login, "tvw_login");
            assertTrue(gameGot("onLogin true"));
            assertTrue(lastGameLine("onLogin").contains("g" + uid));
            assertTrue(login.isFinishing());
            assertEquals("player_01", UserDataManager.instance(login).getLastUserData().getUserName());
            assertEquals("secret12", UserDataManager.instance(login).getLastUserData().getPwd());
            runSocketService();
            assertTrue(GameHost.waitFor(() -> server.socketUids().contains(uid)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aWrongPasswordIsReportedAndABadNameIsNeverSent() throws Exception {
        server = GameServer.start();
        try {
            server.addAccount("player_01", "secret12");
            LoginActivity login = loginScreen();
            tap(login, "tvw_login");
            logIn(login, "player_01", "wrong999");
            assertTrue(gameGot("onFailed ERROR_LOGIN 密码错误"));
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

            ShadowLog.reset();
            text(login, "edt_username").setText("p#1");
            tap(login, "tvw_login");
            GameHost.pump(1500);
            assertEquals("用户名6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
            assertTrue(game().isEmpty());
            assertFalse(login.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void accountRegistrationTakesTheServersAccountAndLogsIn() throws Exception {
        server = GameServer.start();
        try {
            LoginActivity login = loginScreen();
            assertTrue(GameHost.waitFor(() -> text(login, "edt_username").getText().toString().startsWith("ql")));
            String name = text(login, "edt_username").getText().toString();
            tapLink(text(login, "tvw_login_register"));
            assertEquals("用户服务协议", agreementShown());
            tapLink(text(login, "tvw_privacy"));
            assertEquals("隐私协议", agreementShown());

            tap(login, "cbx_register");
            tap(login, "tvw_register");
            assertTrue(gameGot("onLogin true"));
            assertNotNull(server.account(name));
            assertTrue(login.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void visitorAccountIsRegisteredInOneTap() throws Exception {
        server = GameServer.start();
        try {
            LoginActivity login = loginScreen();
            login.changeViewVisitorLogin(); // what the visitor entry does; the screens keep it hidden
            GameHost.pump(100);
            assertTrue(GameHost.waitFor(() -> text(login, "visitor_name").getText().toString().startsWith("ql")));
            String name = text(login, "visitor_name").getText().toString();
            tap(login, "tvw_visitor_login");
            assertTrue(gameGot("onLogin true"));
            assertEquals(name, server.account(name).getString("username"));
            assertTrue(login.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void phoneRegistrationWithAnSmsCode() throws Exception {
        server = GameServer.start();
        try {
            LoginActivity login = loginScreen();
            tap(login, "tvw_mobile_register");
            text(login, "edt_tel").setText("13800138000");
            tap(login, "tvw_get_verify_code");
            assertTrue(GameHost.waitFor(() -> server.lastSmsCode("13800138000") != null));
            assertTrue(GameHost.waitFor(() -> text(login, "tvw_get_verify_code").getText().toString().endsWith("S后可重新发送")));
            text(login, "edt_verify_code").setText(server.lastSmsCode("13800138000"));
            text(login, "et_register_password").setText("secret12");
            tap(login, "cbx_register");
            tap(login, "tvw_phone_register");
            assertTrue(gameGot("onLogin true"));
            assertEquals("13800138000", server.account("13800138000").getString("phone"));
            assertTrue(login.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void savedAccountsAreListedPickedAndDeleted() throws Exception {
        server = GameServer.start();
        try {
            UserDataManager users = UserDataManager.instance(GameHost.app());
            users.updateUserData(savedUser(server.addAccount("player_01", "secret12"), "player_01", "secret12"));
            users.updateUserData(savedUser(server.addAccount("player_02", "secret34"), "player_02", "secret34"));
            LoginActivity login = loginScreen();
            assertEquals("player_02", text(login, "edt_username").getText().toString());

            tap(login, "ivw_login_more");
            RecyclerView list = accountList();
            assertEquals(2, list.getChildCount());
            list.getChildAt(0).performClick();
            GameHost.pump(100);
            assertEquals("player_01", text(login, "edt_username").getText().toString());
            assertEquals("secret12", text(login, "et_login_password").getText().toString());

            tap(login, "ivw_login_more");
            list = accountList();
            list.getChildAt(0).findViewById(GetResIdUtil.getId(login, "id", "ivw_multiaccount_delete")).performClick();
            ((AlertDialog) GameHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameHost.pump(200);
            assertEquals(1, users.getUserList().size());
            assertEquals("player_02", users.getUserList().get(0).getUserName());
            assertEquals(1, list.getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndLogsIn() throws Exception {
        server = GameServer.start();
        try {
            server.addAccount("player_01", "secret12", "13912345678");
            LoginActivity login = loginScreen();
            tap(login, "tvw_login");
            tap(login, "tvw_forget_pwd");
            tap(login, "tvw_contact_service");
            assertTrue(GameHost.waitFor(() -> "gamesdk_kefu".equals(text(login, "tvw_service_wx").getText().toString())));
            assertEquals("800012345", text(login, "tvw_service_qq").getText().toString());
            assertEquals("400-800-1234", text(login, "tvw_service_tel").getText().toString());
            tap(login, "ivw_back");
            // A second back leaves tip 1 for the login screen.
            tap(login, "ivw_back");
            assertTrue(view(login, "tvw_forget_pwd").isShown());
            tap(login, "tvw_forget_pwd");

            tap(login, "tvw_next");
            tap(login, "tvw_binding_phone");
            text(login, "edt_tel").setText("13912345678");
            tap(login, "tvw_get_verify_code");
            assertTrue(GameHost.waitFor(() -> server.lastSmsCode("13912345678") != null));
            text(login, "edt_verify_code").setText(server.lastSmsCode("13912345678"));
            text(login, "et_register_password").setText("newpass9");
            tap(login, "tvw_register");
            assertTrue(gameGot("onLogin true"));
            assertTrue(login.isFinishing());
            assertEquals("newpass9", UserDataManager.instance(login).getLastUserData().getPwd());
            // The float menu the game then shows raises no error.
            GameHost.pump(300);
            assertEquals("", lastGameLine("onFailed"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSavedTokenLogsInWithNoScreenAndARefusedOneOpensTheLoginScreen() throws Exception {
        server = GameServer.start();
        try {
            server.addAccount("player_01", "secret12");
            logInFromTheStart("player_01", "secret12");

            ShadowLog.reset();
            restartGame();
            assertTrue(gameGot("onLogin true"));
            assertNull(shadowOf(GameHost.app()).getNextStartedActivity());
        } finally {
            server.stop();
        }
        // A new server knows the account but not its token.
        server = GameServer.start();
        try {
            server.addAccount("player_01", "secret12");
            restartGame();
            assertTrue(gameGot("onFailed ERROR_LOGIN"));
            assertTrue(GameHost.launchStarted() instanceof LoginActivity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void logoutPostsQuitClosesTheSocketAndOpensTheLoginScreen() throws Exception {
        server = GameServer.start();
        try {
            String uid = server.addAccount("player_01", "secret12");
            logInFromTheStart("player_01", "secret12");
            runSocketService();
            assertTrue(GameHost.waitFor(() -> server.socketUids().contains(uid)));

            // A double tap: the second reply is refused and reported.
            QLGameSDK.defaultSDK().logout(game);
            QLGameSDK.defaultSDK().logout(game);
            assertTrue(gameGot("onLogout true"));
            assertTrue(gameGot("onFailed ERROR_LOGOUT"));
            assertNull(server.account(uid).getString("token"));
            assertTrue(GameHost.waitFor(() -> server.socketUids().isEmpty()));
            assertTrue(GameHost.launchStarted() instanceof LoginActivity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void resumingOnALaterDayLogsOut() throws Exception {
        server = GameServer.start();
        TimeZone zone = TimeZone.getDefault();
        try {
            server.addAccount("player_01", "secret12");
            logInFromTheStart("player_01", "secret12");

            Instrumentation android = InstrumentationRegistry.getInstrumentation();
            android.callActivityOnPause(game);
            android.callActivityOnResume(game);
            GameHost.pump(500);
            assertFalse(game().contains("onLogout true"));

            // Paused west of the date line, resumed east of it: a later day.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            android.callActivityOnPause(game);
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            android.callActivityOnResume(game);
            assertTrue(gameGot("onLogout true"));
        } finally {
            TimeZone.setDefault(zone);
            server.stop();
        }
    }

    // ---- helpers ----

    /** What the game's callback got, as MyGameMainActivity logs it. */
    private static List<String> game() {
        return ShadowLog.getLogsForTag("MyGameMainActivity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static boolean gameGot(String prefix) {
        return GameHost.waitFor(() -> game().stream().anyMatch(m -> m.startsWith(prefix)));
    }

    private static String lastGameLine(String prefix) {
        List<String> lines = game().stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** A new process of the game: the SDK's singletons dropped, the launcher started again. */
    private static void restartGame() throws Exception {
        GameHost.reset();
        game = GameHost.startGame();
    }

    /** Starts the game; once init is done it asks for login, which opens the login screen. */
    private static LoginActivity loginScreen() throws Exception {
        game = GameHost.startGame();
        assertTrue(gameGot("onInit true"));
        GameHost.pump(200);
        Activity started = GameHost.launchStarted();
        assertTrue(String.valueOf(started), started instanceof LoginActivity);
        GameHost.pump(300);
        return (LoginActivity) started;
    }

    private static void logInFromTheStart(String name, String password) throws Exception {
        LoginActivity login = loginScreen();
        tap(login, "tvw_login");
        logIn(login, name, password);
        assertTrue(gameGot("onLogin true"));
    }

    private static void logIn(LoginActivity login, String name, String password) {
        text(login, "edt_username").setText(name);
        text(login, "et_login_password").setText(password);
        tap(login, "cbx_agreement");
        tap(login, "tvw_login");
    }

    /** The view of this id on the screen shown: the visible fragment's first, then the activity's. */
    private static View view(FragmentActivity activity, String id) {
        int resId = GetResIdUtil.getId(activity, "id", id);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(resId) != null) {
                return f.getView().findViewById(resId);
            }
        }
        View v = activity.findViewById(resId);
        assertNotNull(id, v);
        return v;
    }

    private static TextView text(FragmentActivity activity, String id) {
        return (TextView) view(activity, id);
    }

    private static void tap(FragmentActivity activity, String id) {
        view(activity, id).performClick();
        GameHost.pump(100);
    }

    /** Taps the link span of a text view, as a user tapping the underlined words. */
    private static void tapLink(TextView view) {
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        spans[0].onClick(view);
        GameHost.pump(100);
    }

    private static UserData savedUser(String uid, String name, String password) {
        UserData user = new UserData();
        user.setUid(uid);
        user.setUserName(name);
        user.setPwd(password);
        return user;
    }

    /** The saved-account list of the popup on screen, laid out. */
    private static RecyclerView accountList() {
        PopupWindow popup = shadowOf(GameHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GameHost.pump(200);
        return (RecyclerView) popup.getContentView().findViewById(GetResIdUtil.getId(GameHost.app(), "id", "rvw_account_list"));
    }

    /** The title of the agreement dialog shown, which is then closed. */
    private static String agreementShown() {
        Dialog dialog = GameHost.shownDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof AgreementDialog);
        String title = ((TextView) dialog.findViewById(GetResIdUtil.getId(dialog.getContext(), "id", "tvw_title"))).getText().toString();
        dialog.dismiss();
        return title;
    }

    /** Runs the push socket service the SDK started, as Android would. */
    private static void runSocketService() {
        Intent started = shadowOf(GameHost.app()).getNextStartedService();
        assertEquals(QLSocketService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(QLSocketService.class, started).create().handleIntent();
    }
}
