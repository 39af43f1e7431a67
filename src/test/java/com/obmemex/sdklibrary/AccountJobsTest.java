/*
 * Robolectric tests that drive the SDK from a game's launch against a stub game server: init,
 * login, registration, saved accounts, password reset, token login and logout. GameHost stands in
 * for the game app; it starts the launcher, fills and taps SDK screens, pumps the main looper and
 * polls conditions. The game's callback results are read back from the log lines that
 * MyGameMainActivity writes, so most checks poll those lines until a prefix appears. Each test
 * starts its own server and stops it in a finally block; restartGame simulates a fresh process
 * while the log from earlier runs stays readable.
 */
package com.obmemex.sdklibrary;

import static com.dalsavex.android.GameHost.find;
import static com.dalsavex.android.GameHost.game;
import static com.dalsavex.android.GameHost.logIn;
import static com.dalsavex.android.GameHost.loginScreen;
import static com.dalsavex.android.GameHost.page;
import static com.dalsavex.android.GameHost.runSocketService;
import static com.dalsavex.android.GameHost.startGame;
import static com.dalsavex.android.GameHost.tap;
import static com.dalsavex.android.GameHost.text;
import static com.dalsavex.android.GameHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.HTWarnNotifyDialog;
import com.obmemex.stubserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Jobs of issue 7: SDK init and every way in and out of an account, from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set at the start of each test and stopped in its finally block; two tests stop it midway and
     * assign a new server, so it is a field rather than a local.
     */
    private GameServer server;

    /**
     * Runs before every test, so no test inherits SDK singletons or a running game left over from
     * the one before.
     */
    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    @Test
    public void initActivatesTheDeviceAndGivesTheGameItsId() throws Exception {
        // The server is started before the game, so the init request sent at launch has somewhere
        // to go.
        server = GameServer.start();
        try {
            GameHost.startGame();
            assertTrue(gameGot("onInit true game_id=1001"));
            String marker = Environment.getExternalStorageDirectory() + "/QLGAME/1001/active.json";
            // Polled rather than read once, because the marker file may be written after the
            // callback fires; its content must match this single-entry JSON exactly.
            assertTrue(GameHost.waitFor(() -> "{\"1001\":true}".equals(FileUtil.readString(marker, "utf-8"))));
            // A new process of a native game whose gameInfo.json names no gameUrl; init's reply has no update block.
            GameHost.reset();
            GameParams.H5_GAME_URL = null;
            server.dropInitUpdate();
            GameHost.startGame();
            // Passes only if the log from the first launch survives the reset and the second init
            // also reports success, giving a total of two matching lines.
            assertTrue(GameHost.waitFor(() -> gameLines("onInit true game_id=1001") == 2));
        } finally {
            server.stop();
        }
    }

    @Test
    public void h5InitTakesTheNewUrlOnlyAtTheSwitchTime() throws Exception {
        server = GameServer.start();
        try {
            GameParams.IS_H5 = true;
            GameParams.H5_GAME_URL = "https://h5.gamesdk.example/play";
            // The switch time is 3600_000 ms, one hour ahead, so this launch must keep the current
            // URL.
            server.setH5Update(2, "https://h5.gamesdk.example/play2", System.currentTimeMillis() + 3600_000);
            GameHost.startGame();
            assertTrue(gameGot("onInit true"));
            assertEquals("https://h5.gamesdk.example/play", GameParams.H5_GAME_URL);
            // The same update with a switch time 1000 ms in the past; the next launch should adopt
            // the new URL.
            server.setH5Update(2, "https://h5.gamesdk.example/play2", System.currentTimeMillis() - 1000);
            restartGame();
            // Waits for the second successful init so the URL is not read before the new launch
            // has handled the reply.
            assertTrue(GameHost.waitFor(() -> gameLines("onInit true") == 2));
            assertEquals("https://h5.gamesdk.example/play2", GameParams.H5_GAME_URL);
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
            // From this point the server refuses init with this message; the failure line must
            // carry it through to the game.
            server.refuseInit("服务器维护中");
            restartGame();
            assertTrue(gameGot("onFailed ERROR_INIT"));
            // lastGameLine picks the newest onFailed line, so an earlier failure in the log cannot
            // satisfy this check.
            assertTrue(lastGameLine("onFailed").contains("服务器维护中"));
        } finally {
            server.stop();
        }
        // No server at all: the warning lists the contacts of the last init.
        restartGame();
        // After server.stop there is nothing to answer init, so the test waits for the SDK's own
        // warning dialog rather than a callback.
        assertTrue(GameHost.waitFor(() -> GameHost.shownDialog() instanceof HTWarnNotifyDialog));
        String warning = GameHost.texts(GameHost.shownDialog().getWindow().getDecorView());
        // The collected text is passed as the failure message, so a failed check shows what the
        // dialog actually said.
        assertTrue(warning, warning.contains("网络连接失败") && warning.contains("800012345") && warning.contains("400-800-1234"));
    }

    @Test
    public void accountLoginLogsInSavesTheUserAndConnectsThePushSocket() throws Exception {
        server = GameServer.start();
        try {
            // addAccount returns the uid the server assigned; the checks below compare against it.
            String uid = server.addAccount("player_01", "secret12");
            // Saved with a password the account no longer has: the login screen offers it, and it is refused.
            UserDataManager.instance(GameHost.app()).updateUserData(savedUser(uid, "player_01", "oldpass1"));
            startGame();
            LoginActivity login = loginScreen();
            // The saved record fills the password field before the user types anything.
            assertEquals("oldpass1", text(page(login), "et_login_password"));
            // The agreement box is ticked before the login tap, so the refusal that follows comes
            // from the server's password check.
            tap(page(login), "cbx_agreement");
            tap(page(login), "tvw_login");
            assertTrue(gameGot("onFailed ERROR_LOGIN 密码错误"));
            logIn(login, "player_01", "secret12");
            assertTrue(gameGot("onLogin true"));
            // The game is given the uid with a "g" prefix, so the check looks for that form and
            // not the bare uid.
            assertTrue(lastGameLine("onLogin").contains("g" + uid));
            assertTrue(login.isFinishing());
            assertEquals("player_01", UserDataManager.instance(login).getLastUserData().getUserName());
            assertEquals("secret12", UserDataManager.instance(login).getLastUserData().getPwd());
            // The push socket service is started by hand; its connection is confirmed on the
            // server side by polling the uids the server has seen.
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
            startGame();
            LoginActivity login = loginScreen();
            logIn(login, "player_01", "wrong999");
            assertTrue(gameGot("onFailed ERROR_LOGIN 密码错误"));
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

            // Clears the game log so that the isEmpty check below only covers the bad-name
            // attempt.
            ShadowLog.reset();
            // The name "p#1" is too short and contains a character outside letters, digits and
            // underscore, so local validation must reject it.
            type(page(login), "edt_username", "p#1");
            tap(page(login), "tvw_login");
            // Leaves 1500 ms for any request or callback to happen, so the empty log is meaningful
            // and not just early.
            GameHost.pump(1500);
            assertEquals("用户名6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
            assertTrue(gameLog().isEmpty());
            assertFalse(login.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void accountRegistrationTakesTheServersAccountAndLogsIn() throws Exception {
        server = GameServer.start();
        try {
            startGame();
            LoginActivity login = loginScreen();
            // The screen suggests a name starting with "ql" once a reply arrives, so the field is
            // polled before its value is captured.
            assertTrue(GameHost.waitFor(() -> text(page(login), "edt_username").startsWith("ql")));
            String name = text(page(login), "edt_username");
            // Each link should open the agreement dialog with its own title; agreementShown closes
            // it so the next link starts from a clean screen.
            tapLink(find(page(login), "tvw_login_register"));
            assertEquals("用户服务协议", agreementShown());
            tapLink(find(page(login), "tvw_privacy"));
            assertEquals("隐私协议", agreementShown());

            tap(page(login), "cbx_register");
            tap(page(login), "tvw_register");
            assertTrue(gameGot("onLogin true"));
            // The server now holds an account under the name the screen suggested.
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
            startGame();
            LoginActivity login = loginScreen();
            login.changeViewVisitorLogin(); // what the visitor entry does; the screens keep it hidden
            // Gives the view switch a main-looper pass before the visitor name field is polled.
            GameHost.pump(100);
            assertTrue(GameHost.waitFor(() -> text(page(login), "visitor_name").startsWith("ql")));
            String name = text(page(login), "visitor_name");
            tap(page(login), "tvw_visitor_login");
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
            startGame();
            LoginActivity login = loginScreen();
            tap(page(login), "tvw_mobile_register");
            type(page(login), "edt_tel", "13800138000");
            tap(page(login), "tvw_get_verify_code");
            // The server records the code it "sent" to each number; the test reads it back from
            // there.
            assertTrue(GameHost.waitFor(() -> server.lastSmsCode("13800138000") != null));
            // Once the code is sent, the button changes to a countdown whose text ends with the
            // resend hint.
            assertTrue(GameHost.waitFor(() -> text(page(login), "tvw_get_verify_code").endsWith("S后可重新发送")));
            type(page(login), "edt_verify_code", server.lastSmsCode("13800138000"));
            type(page(login), "et_register_password", "secret12");
            tap(page(login), "cbx_register");
            tap(page(login), "tvw_phone_register");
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
            // Each saved record uses the uid the server gave to that account, so picking either
            // one can log in.
            users.updateUserData(savedUser(server.addAccount("player_01", "secret12"), "player_01", "secret12"));
            users.updateUserData(savedUser(server.addAccount("player_02", "secret34"), "player_02", "secret34"));
            startGame();
            LoginActivity login = loginScreen();
            // The most recently saved user, player_02, prefills the name field.
            assertEquals("player_02", text(page(login), "edt_username"));

            tap(page(login), "ivw_login_more");
            RecyclerView list = accountList();
            assertEquals(2, list.getChildCount());
            // Row 0 belongs to player_01, the first one saved; picking it fills both the name and
            // the password.
            list.getChildAt(0).performClick();
            GameHost.pump(100);
            assertEquals("player_01", text(page(login), "edt_username"));
            assertEquals("secret12", text(page(login), "et_login_password"));

            tap(page(login), "ivw_login_more");
            list = accountList();
            // The delete icon on row 0 asks for confirmation, and the positive button confirms it.
            list.getChildAt(0).findViewById(GetResIdUtil.getId(login, "id", "ivw_multiaccount_delete")).performClick();
            ((AlertDialog) GameHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameHost.pump(200);
            assertEquals(1, users.getUserList().size());
            assertEquals("player_02", users.getUserList().get(0).getUserName());
            // The list on screen shrinks along with the stored list, and player_02 is the one that
            // remains.
            assertEquals(1, list.getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndLogsIn() throws Exception {
        server = GameServer.start();
        try {
            // The account is given a phone number, so the reset flow can send an SMS code to it.
            server.addAccount("player_01", "secret12", "13912345678");
            startGame();
            LoginActivity login = loginScreen();
            tap(page(login), "tvw_login");
            tap(page(login), "tvw_forget_pwd");
            tap(page(login), "tvw_contact_service");
            // The contact fields are filled from a reply, so the first one is polled before the
            // others are read directly.
            assertTrue(GameHost.waitFor(() -> "gamesdk_kefu".equals(text(page(login), "tvw_service_wx"))));
            assertEquals("800012345", text(page(login), "tvw_service_qq"));
            assertEquals("400-800-1234", text(page(login), "tvw_service_tel"));
            // The back arrow sits outside the page view, so it is looked up from the window's
            // decor view.
            tap(login.getWindow().getDecorView(), "ivw_back");
            // A second back leaves tip 1 for the login screen.
            tap(login.getWindow().getDecorView(), "ivw_back");
            assertTrue(find(page(login), "tvw_forget_pwd").isShown());
            tap(page(login), "tvw_forget_pwd");

            tap(page(login), "tvw_next");
            tap(page(login), "tvw_binding_phone");
            type(page(login), "edt_tel", "13912345678");
            tap(page(login), "tvw_get_verify_code");
            assertTrue(GameHost.waitFor(() -> server.lastSmsCode("13912345678") != null));
            type(page(login), "edt_verify_code", server.lastSmsCode("13912345678"));
            type(page(login), "et_register_password", "newpass9");
            tap(page(login), "tvw_register");
            assertTrue(gameGot("onLogin true"));
            assertTrue(login.isFinishing());
            // After the reset and login, the new password replaces the old one in the saved user
            // data.
            assertEquals("newpass9", UserDataManager.instance(login).getLastUserData().getPwd());
            // The float menu the game then shows raises no error.
            GameHost.pump(300);
            // An empty string means no onFailed line was logged at all.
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
            startGame();
            // The logIn overload without a screen argument logs in and leaves a saved token for
            // the restart below.
            logIn("player_01", "secret12");

            // Clears the log so that the login found after the restart can only come from the
            // saved token.
            ShadowLog.reset();
            restartGame();
            assertTrue(gameGot("onLogin true"));
            // No activity was started, so the login screen never appeared.
            assertNull(shadowOf(GameHost.app()).getNextStartedActivity());
        } finally {
            server.stop();
        }
        // A new server knows the account but not its token.
        server = GameServer.start();
        try {
            server.addAccount("player_01", "secret12");
            restartGame();
            // The new server does not know the saved token, so the token login fails and the SDK
            // falls back to the screen.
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
            startGame();
            logIn("player_01", "secret12");
            runSocketService();
            assertTrue(GameHost.waitFor(() -> server.socketUids().contains(uid)));

            // A double tap: the second reply is refused and reported.
            QLGameSDK.defaultSDK().logout(game());
            QLGameSDK.defaultSDK().logout(game());
            assertTrue(gameGot("onLogout true"));
            assertTrue(gameGot("onFailed ERROR_LOGOUT"));
            // Logging out clears the account's token on the server.
            assertNull(server.account(uid).getString("token"));
            // The server's socket list empties once the SDK closes the push socket.
            assertTrue(GameHost.waitFor(() -> server.socketUids().isEmpty()));
            assertTrue(GameHost.launchStarted() instanceof LoginActivity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void resumingOnALaterDayLogsOut() throws Exception {
        server = GameServer.start();
        // The default zone is saved so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            server.addAccount("player_01", "secret12");
            startGame();
            logIn("player_01", "secret12");

            Instrumentation android = InstrumentationRegistry.getInstrumentation();
            android.callActivityOnPause(game());
            android.callActivityOnResume(game());
            // A pause and resume on the same day must not log out; the 500 ms pump gives the SDK
            // time to act if it were going to.
            GameHost.pump(500);
            assertFalse(gameLog().contains("onLogout true"));

            // Paused west of the date line, resumed east of it: a later day.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            android.callActivityOnPause(game());
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            android.callActivityOnResume(game());
            assertTrue(gameGot("onLogout true"));
        } finally {
            // Restored even on failure, because the default zone is global to the JVM.
            TimeZone.setDefault(zone);
            server.stop();
        }
    }

    // ---- helpers ----

    /** What the game's callback got, as MyGameMainActivity logs it. */
    private static List<String> gameLog() {
        // Keeps only the message text of each entry logged under the game activity's tag, oldest
        // first.
        return ShadowLog.getLogsForTag("MyGameMainActivity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static boolean gameGot(String prefix) {
        // Polls until any logged line starts with the prefix; returns false if waitFor gives up.
        return GameHost.waitFor(() -> gameLog().stream().anyMatch(m -> m.startsWith(prefix)));
    }

    private static long gameLines(String prefix) {
        // Counts once with no waiting, so callers wrap it in waitFor when they expect the count to
        // grow.
        return gameLog().stream().filter(m -> m.startsWith(prefix)).count();
    }

    private static String lastGameLine(String prefix) {
        List<String> lines = gameLog().stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
        // Returns "" when no line matches, which the password reset test uses to show that no
        // failure was logged.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** A new process of the game: the SDK's singletons dropped, the launcher started again. */
    private static void restartGame() throws Exception {
        // Drops the SDK's singletons and starts the launcher again, while the game log is kept.
        GameHost.reset();
        startGame();
    }

    /** Taps the link span of a text view, as a user tapping the underlined words. */
    private static void tapLink(TextView view) {
        // Only the first clickable span is tapped; the view's text must be Spanned and contain at
        // least one span.
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        spans[0].onClick(view);
        // Gives the dialog opened by the click a main-looper pass to appear.
        GameHost.pump(100);
    }

    private static UserData savedUser(String uid, String name, String password) {
        // Holds only the uid, name and password; no token is stored, so a launch must log in with
        // the password.
        UserData user = new UserData();
        user.setUid(uid);
        user.setUserName(name);
        user.setPwd(password);
        return user;
    }

    /** The saved-account list of the popup on screen, laid out. */
    private static RecyclerView accountList() {
        // Fails unless the most recent popup is still showing; the pump then lays out its list so
        // the rows exist as children.
        PopupWindow popup = shadowOf(GameHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GameHost.pump(200);
        return (RecyclerView) popup.getContentView().findViewById(GetResIdUtil.getId(GameHost.app(), "id", "rvw_account_list"));
    }

    /** The title of the agreement dialog shown, which is then closed. */
    private static String agreementShown() {
        Dialog dialog = GameHost.shownDialog();
        // The dialog itself is passed as the message, so a failure names the dialog that was
        // actually shown.
        assertTrue(String.valueOf(dialog), dialog instanceof AgreementDialog);
        String title = ((TextView) dialog.findViewById(GetResIdUtil.getId(dialog.getContext(), "id", "tvw_title"))).getText().toString();
        // The dialog is dismissed after its title is read, so the next shownDialog call does not
        // return it again.
        dialog.dismiss();
        return title;
    }
}
