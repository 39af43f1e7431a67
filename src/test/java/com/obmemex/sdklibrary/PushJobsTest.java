/*
 * Drives the push socket end to end against a GameServer stub started fresh for each test.
 * loginAndConnect adds an account, logs in, runs the socket service by hand, waits until the stub
 * holds the device data and then dismisses the bind-phone dialog. The stub then pushes raw lines,
 * pings, notices, kicks and real-name requests. The tests check which dialog GameHost.shownDialog
 * reports, the account state the stub keeps, the ping replies, and whether the process was killed.
 * The kickUser and exit tests call QLGameSDK directly.
 */
package com.obmemex.sdklibrary;

import static com.dalsavex.android.GameHost.find;
import static com.dalsavex.android.GameHost.tap;
import static com.dalsavex.android.GameHost.text;
import static com.dalsavex.android.GameHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.view.dialog.HTBindPromptingDialog;
import com.obmemex.sdklibrary.view.dialog.IdentifyVerifyDialog;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;
import com.obmemex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;


/** The push socket's jobs (login, device data, pings, notice/kick/real/pay), exit and kickUser. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The account name used by the tests that log in.
     */
    private static final String USER = "pushuser1";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void socketLogsInSendsDeviceDataAndAnswersPings() throws Exception {
        // The stub's own pings are stopped, so the reply counts below see only the pings this test
        // pushes.
        server.stopPings();
        String uid = loginAndConnect();
        assertTrue(server.socketUids().contains(uid));
        JSONObject data = server.deviceData(uid);
        // The device data carries the game id, package name and channel id of the sample game.
        assertEquals("1001", data.getString("game_id"));
        assertEquals("com.dalsavex.android", data.getString("package_name"));
        assertEquals("1", data.getString("channel_id"));

        server.pushPing(uid);
        assertTrue(GameHost.waitFor(() -> server.pingReplies(uid) == 1));
        // two pings in one write, the second split over two writes
        server.pushRaw(uid, "{\"type\":\"ping\"}\r\n{\"type\":", "\"ping\"}\r\n");
        // The count goes from 1 to 3: the client keeps the first half of the second message until
        // its closing "\r\n" arrives.
        assertTrue(GameHost.waitFor(() -> server.pingReplies(uid) == 3));
    }

    @Test
    public void aPushSocketDownAtLoginIsTriedAgainOncePerHeartbeat() throws Exception {
        // The push socket refuses connections from the start, so login succeeds but every connect
        // fails.
        server.stopPushSocket();
        server.addAccount(USER, "secret123");
        GameHost.startGame();
        GameHost.logIn(USER, "secret123");
        GameHost.runSocketService();
        // Each refused connect is logged under QLSocketService with ConnectException in the
        // message; the first one follows login.
        assertTrue(GameHost.waitFor(() -> refusedConnects() == 1));
        for (int i = 2; i <= 4; i++) {
            int expected = i;
            // Advancing the main looper by 30 s is one heartbeat, which is expected to bring one
            // more attempt.
            shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
            assertTrue(GameHost.waitFor(() -> refusedConnects() >= expected));
        }
        // After three heartbeats and a further 300 ms the total must be exactly 4: one at login
        // and one per heartbeat, with no extra retries.
        GameHost.pump(300);
        assertEquals(4, refusedConnects());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded as on a device
    public void noticeShowsTheNoticeDialogWhichCloses() throws Exception {
        loginAndConnect();
        // The body's <b> markup must not appear in the shown text.
        server.pushNotice("停服维护公告", "今晚<b>23:00</b>停服维护");
        Dialog dialog = waitForDialog(VisitorTipsDialog.class);
        assertTrue(GameHost.waitFor(() -> GameHost.texts(dialog.getWindow().getDecorView()).contains("23:00")));
        // Title and body appear as two text views, the body with its tags stripped.
        assertEquals("[停服维护公告] [今晚23:00停服维护]", GameHost.texts(dialog.getWindow().getDecorView()));

        // The notice dialog has a close icon that dismisses it.
        tap(dialog.getWindow().getDecorView(), "ivw_close");
        assertTrue(GameHost.waitFor(() -> !dialog.isShowing()));

        // The socket reads on: the next notice shows too, an image whose address answers with a page left out.
        server.pushNotice("活动公告", "周末双倍经验<img src=\"" + GlobalConstance.BASE_URL + "reg.html\">");
        Dialog next = waitForDialog(VisitorTipsDialog.class);
        // The dialog still shows its text when the image address answers with a page instead of
        // image data.
        assertTrue(GameHost.waitFor(() -> GameHost.texts(next.getWindow().getDecorView()).contains("双倍经验")));
    }

    @Test
    public void kickShowsTheKickDialogWhoseOkLogsOut() throws Exception {
        String uid = loginAndConnect();
        // A kick carries only a message; the dialog supplies its own title.
        server.pushKick(uid, "您的账号已在其他设备登录");
        Dialog dialog = waitForDialog(VisitorTipsDialog.class);
        assertTrue(GameHost.waitFor(() -> GameHost.texts(dialog.getWindow().getDecorView()).contains("其他设备")));
        // Unlike the notice, the kick dialog hides its close icon, so OK is the only way out.
        assertEquals(View.GONE, find(dialog.getWindow().getDecorView(), "ivw_close").getVisibility());
        assertEquals("提示", text(dialog.getWindow().getDecorView(), "tvw_notify_title"));

        tap(dialog.getWindow().getDecorView(), "tvw_tips_ok");
        // A cleared token in the stub's account shows that the logout request arrived.
        assertTrue(GameHost.waitFor(() -> server.account(uid).getString("token") == null));
        assertTrue(GameHost.waitFor(() -> !dialog.isShowing()));
        // the socket closes on the logout event
        assertTrue(GameHost.waitFor(() -> server.socketUids().isEmpty()));
    }

    @Test
    public void realShowsTheVerifyDialogWhichPostsRealAuth() throws Exception {
        String uid = loginAndConnect();
        server.pushReal(uid, "根据国家规定，请完成实名认证");
        Dialog dialog = waitForDialog(IdentifyVerifyDialog.class);
        // The pushed message is shown as the verify dialog's tip.
        assertEquals("根据国家规定，请完成实名认证", text(dialog.getWindow().getDecorView(), "identify_msg_text_tips"));

        // A name and an 18-character id number are typed before submitting.
        type(dialog.getWindow().getDecorView(), "edt_username", "张三");
        type(dialog.getWindow().getDecorView(), "edt_identify_num", "11010119900307001X");
        tap(dialog.getWindow().getDecorView(), "tvw_bind_id");
        // The stub marks the account as authenticated once it receives the real-name post.
        assertTrue(GameHost.waitFor(() -> server.account(uid).getBooleanValue("auth")));
        assertTrue(GameHost.waitFor(() -> !dialog.isShowing()));
    }

    @Test
    public void realDialogLogoutLogsOutAndEndsTheProcess() throws Exception {
        String uid = loginAndConnect();
        server.pushReal(uid, "请完成实名认证");
        Dialog dialog = waitForDialog(IdentifyVerifyDialog.class);
        // The dialog's logout button both logs out on the server and kills the process.
        tap(dialog.getWindow().getDecorView(), "tvw_logout");
        assertTrue(GameHost.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
        assertEquals(null, server.account(uid).getString("token"));
    }

    @Test
    public void aShowingDialogSuppressesPushedOnes() throws Exception {
        String uid = loginAndConnect();
        // kickUser shows the kick dialog without any push.
        QLGameSDK.defaultSDK().kickUser("请重新登录");
        Dialog kick = waitForDialog(VisitorTipsDialog.class);

        server.pushNotice("公告", "活动开启");
        // A notice and a real-name request arrive while the kick dialog is showing.
        server.pushReal(uid, "请完成实名认证");
        // messages are read in order: once the ping is answered, the two before it were read
        server.pushPing(uid);
        assertTrue(GameHost.waitFor(() -> server.pingReplies(uid) == 1));
        // A further 200 ms lets any dialog those messages would open be shown.
        GameHost.pump(200);
        // The latest dialog is still the kick dialog: neither pushed message opened one over it.
        assertSame(kick, ShadowDialog.getLatestDialog());
    }

    @Test
    public void kickUserShowsTheKickDialogThatBackDoesNotClose() throws Exception {
        GameHost.startGame();
        // This test needs no login or socket; the game only has to be started.
        QLGameSDK.defaultSDK().kickUser("账号异常，请重新登录");
        Dialog dialog = waitForDialog(VisitorTipsDialog.class);
        assertTrue(GameHost.waitFor(() -> GameHost.texts(dialog.getWindow().getDecorView()).contains("账号异常")));
        // Title, message and button text, in that order.
        assertEquals("[提示] [账号异常，请重新登录] [我知道了]", GameHost.texts(dialog.getWindow().getDecorView()));
        // Back is ignored, and the kick dialog stays up.
        dialog.onBackPressed();
        GameHost.pump(50);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void exitAsksFirstCancelStaysConfirmEndsTheProcess() throws Exception {
        Activity main = GameHost.startGame();
        int pid = android.os.Process.myPid();
        // exit with true asks for confirmation in an AlertDialog before ending the process.
        QLGameSDK.defaultSDK().exit(main, true);
        GameHost.pump(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出", shadowOf(dialog).getTitle().toString());
        // Cancel dismisses the dialog and leaves the process running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.pump(50);
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(pid));

        // A second exit asks again, and its positive button ends the process.
        QLGameSDK.defaultSDK().exit(main, true);
        GameHost.pump(50);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.pump(50);
        assertTrue(ShadowProcess.wasKilled(pid));
    }

    /** Starts the game, logs in on the login screen and runs the socket service the login started; returns the uid. */
    private String loginAndConnect() throws Exception {
        String uid = server.addAccount(USER, "secret123");
        GameHost.startGame();
        GameHost.logIn(USER, "secret123");
        GameHost.runSocketService();
        // The device data is sent once the socket has logged in, so reaching it means pushes will
        // be received.
        assertTrue(GameHost.waitFor(() -> server.deviceData(uid) != null));
        // The bind-phone reminder that the float menu brings after login is put off, as a user would.
        tap(waitForDialog(HTBindPromptingDialog.class).getWindow().getDecorView(), "tvw_cancel");
        return uid;
    }

    private static long refusedConnects() {
        // One count per refused connect attempt logged by the socket service.
        return ShadowLog.getLogsForTag("QLSocketService").stream().filter(l -> l.msg.contains("ConnectException")).count();
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) {
        // Polls until the dialog GameHost reports as shown is of the given type, then returns that
        // dialog.
        assertTrue(GameHost.waitFor(() -> type.isInstance(GameHost.shownDialog())));
        return GameHost.shownDialog();
    }

}
