/*
 * Checks the game's push receiver and its local notification service under Robolectric. The first
 * test sends broadcasts shaped like the push service's, each carrying a MiPushMessage or
 * MiPushCommandMessage. It then reads the MyGameApplication log lines in the order they were sent
 * and checks that the game's main activity was started. The second test starts NotificationService
 * with title, message and url extras, runs it through a service controller and inspects the
 * notification posted under id 1000.
 */
package com.dalsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The game's own jobs: the push receiver and the local notification. */
@RunWith(RobolectricTestRunner.class)
public class GameSideJobsTest {

    @Before
    public void setUp() throws Exception {
        // GameHost is reset before each test so logs and started activities from an earlier test
        // don't leak into the assertions.
        GameHost.reset();
    }

    @Test
    public void pushReceiverHandsEachMessageToTheAppHandler() {
        MiPushMessage notified = new MiPushMessage();
        notified.setTopic("news");
        notified.setNotified(true);
        notified.setContent("新服开启");
        MiPushMessage silent = new MiPushMessage();
        silent.setAlias("player1");
        silent.setContent("体力已回满");

        // The same notified message is sent as pass-through and as arrived, so its content appears
        // twice with what=0. The aliased one comes in as clicked.
        push("pass_through", notified);
        push("arrived", notified);
        push("clicked", silent);
        // Result code 0 is expected as what=10 register_success and a nonzero code as what=11
        // register_fail. The register argument is not in the logged text, but set-alias logs its
        // argument. The "register" message type is expected to log the same line as a "command"
        // carrying register.
        push("command", command("register", 0, "reg-id-1"));
        push("command", command("register", 70000001, null));
        push("register", command("register", 0, "reg-id-1"));
        push("command", command("set-alias", 0, "player1"));
        // The broadcasts must be handled before the log is read, otherwise the list below comes up
        // short.
        GameHost.pump(50);

        List<String> handled = ShadowLog.getLogsForTag("MyGameApplication").stream()
                .map(l -> l.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("push what=0 obj=新服开启", "push what=0 obj=新服开启", "push what=0 obj=体力已回满",
                "push what=10 obj=register_success:", "push what=11 obj=register_fail:",
                "push what=10 obj=register_success:", "push what=0 obj=set_alias_success:player1"), handled);
        // Only the first queued started activity is checked; it must be the game's main activity.
        Intent opened = shadowOf(GameHost.app()).getNextStartedActivity();
        assertEquals(MyGameMainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void localNotificationShowsMessageAndUrlAndOpensTheGame() {
        // Robolectric records a started service's intent without running it, so the recorded
        // intent is handed to a service controller and started by hand with startId 1.
        Intent start = new Intent(GameHost.app(), NotificationService.class)
                .putExtra("title", "活动").putExtra("message", "体力已回满").putExtra("url", "https://game.example/event");
        GameHost.app().startService(start);
        Intent started = shadowOf(GameHost.app()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        NotificationManager manager = GameHost.app().getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getNotification(1000);
        // what Android 8+ needs to show it: a small icon and a channel of the app
        assertNotNull(n.getSmallIcon());
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // The service is expected to put the message extra in the title and the url in the body;
        // the title extra "活动" appears in neither.
        assertEquals("体力已回满", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("https://game.example/event", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent, and its saved intent names the activity a tap would
        // open.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyGameMainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** What the push service sends: a broadcast to the game's receiver. */
    private static void push(String type, Serializable message) {
        // The package is set so the broadcast reaches only this app. message_type chooses how the
        // receiver handles it, and message is the Serializable payload.
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(GameHost.app().getPackageName())
                .putExtra("message_type", type).putExtra("message", message);
        GameHost.app().sendBroadcast(intent);
    }

    /**
     * Builds a command result for push: a null arg leaves the argument list null, and any nonzero
     * result code also gets a failure reason.
     */
    private static MiPushCommandMessage command(String command, long resultCode, String arg) {
        MiPushCommandMessage m = new MiPushCommandMessage();
        m.setCommand(command);
        m.setResultCode(resultCode);
        m.setCommandArguments(arg == null ? null : Arrays.asList(arg));
        m.setReason(resultCode == 0 ? null : "service unavailable");
        return m;
    }
}
