/*
 * Drives QLGameSDK.pay, submitServerData and submitRoleData against a GameServer stub that is
 * started fresh for each test with the account player01. It then checks what the stub recorded,
 * the page the pay dialog's WebView loaded, and what the ad-platform integrations wrote to
 * ShadowLog. Tests configured with ChannelBuild run the sample game from a copy of its apk that
 * carries META-INF/channel.json, which turns the ad platforms on. tearDown clears the static
 * switches this sets, so later tests start with them off. The private helpers build requests, find
 * shown dialogs and read the log by tag.
 */
package com.obmemex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalsavex.android.GameHost;
import com.dalsavex.android.MyGameApplication;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SignUtil;
import com.obmemex.sdklibrary.view.dialog.PayDialog;
import com.obmemex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PayAndReportJobsTest {

    /**
     * Log tags the ad-platform integrations write under; with no platform switched on, each must
     * stay silent, as the server and role report test checks at its end.
     */
    private static final String[] AD_TAGS = {"AppLog", "InitConfig", "GameReportHelper", "GDTAction", "ActionUtils",
            "TurboAgent", "TurboConfig", "BaiduAction", "GismSDK", "GismConfig", "GismEventBuilder"};

    /** game_key of assets/gameInfo.json, which the server shares. */
    private static final String GAME_KEY = "dalsavex-sample-key";

    /**
     * A fresh stub for each test, stopped in tearDown before the next test's setUp starts another.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
        server = GameServer.start();
        // The only account here; every test that logs in uses these credentials.
        server.addAccount("player01", "secret01");
    }

    @After
    public void tearDown() {
        server.stop();
        // The ad switches are static: a channel build's must not reach the next test.
        SDKParams.JRTT_FLAG = SDKParams.GDT_FLAG = SDKParams.KS_FLAG = SDKParams.BD_FLAG = SDKParams.UC_FLAG = false;
        GameParams.OTHER = null;
    }

    @Test
    public void payShowsThePayPageTheServerReturnsForTheAssembledOrder() throws Exception {
        // Installs a package under this name in the shadow package manager; the order is then
        // expected to carry haswx=1.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(GameHost.app().getPackageManager()).installPackage(wechat);
        GameHost.startGame();
        Activity main = GameHost.logIn("player01", "secret01");
        String uid = server.account("player01").getString("uid");

        // A fee of "12.99" is sent, and the order below is expected to record money "12", its
        // whole part.
        QLGameSDK.defaultSDK().pay(main, payInfo(uid, "12.99"));
        // The order reaches the stub asynchronously, so the test polls until the stub holds one.
        assertTrue(GameHost.waitFor(() -> !server.orders().isEmpty()));
        GameServer.Order order = server.orders().get(0);
        assertEquals(uid, order.uid);
        assertEquals("12", order.money);
        assertEquals("1", order.params.get("haswx"));
        assertEquals("cp-1", order.cpOrderNum);
        // The "+" in the role name must arrive unchanged.
        assertEquals("勇者+1", order.roleName);
        assertEquals(GameParams.GAME_PACKAGE_NAME, order.params.get("package_name"));
        assertFalse(order.paid);

        Dialog pay = payDialog();
        assertNotNull(pay);
        // GetResIdUtil.getId resolves the view id from type "id" and name "webView".
        WebView web = pay.findViewById(GetResIdUtil.getId(main, "id", "webView"));
        // The page is loaded through loadDataWithBaseURL, so the shadow's record of that call is
        // polled rather than a URL load.
        assertTrue(GameHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page built from the server's answer must name this order's id and show the unpaid
        // status text.
        assertTrue(page.contains(order.orderId));
        assertTrue(page.contains("未支付"));
    }

    @Test
    public void payBeforeLoginOnlyAsksToLogIn() throws Exception {
        // Only the game is started; with no logIn call the session has no user.
        Activity main = GameHost.startGame();
        // Waits until start-up has launched its next activity, so start-up has got that far before
        // pay is called.
        assertTrue(GameHost.waitFor(() -> shadowOf(GameHost.app()).peekNextStartedActivity() != null));

        QLGameSDK.defaultSDK().pay(main, payInfo("100001", "6"));
        // Gives any asynchronous work from pay 100 ms to open a dialog; none must appear.
        GameHost.pump(100);

        // The toast asking the player to log in is the only effect.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, payDialog());
    }

    @Test
    public void serverAndRoleReportsReachTheServerAndNoAdPlatformWhenNoneIsOn() throws Exception {
        GameHost.startGame();
        Activity main = GameHost.logIn("player01", "secret01");
        String uid = server.account("player01").getString("uid");
        SubmitServerData serverData = new SubmitServerData();
        serverData.setUid(uid);
        serverData.setServer_id("s1");
        serverData.setServer_name("一区");
        serverData.setTimestamp("1700000000");

        // One server report, followed by four role reports in the order the types are listed.
        QLGameSDK.defaultSDK().submitServerData(main, serverData);
        for (String type : new String[]{"createRole", "enterGame", "levelUp", "logout"}) {
            QLGameSDK.defaultSDK().submitRoleData(main, role(uid, type));
        }
        // Splitting on "enterdata:" yields one more piece than there are occurrences followed by
        // text, so a length of 5 means four such SelfLog entries have been written.
        assertTrue(GameHost.waitFor(() -> logs("SelfLog").split("enterdata:").length == 5));

        assertEquals(1, server.serverReports().size());
        assertEquals("s1", server.serverReports().get(0).get("server_id"));
        // Each request is signed with the MD5 of the game key and its params sorted by name.
        TreeMap<String, String> sent = new TreeMap<>(server.serverReports().get(0));
        // The sign field is taken out first, because it is not part of the text it signs.
        String sign = sent.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (String k : sent.keySet()) {
            // Joins name=value pairs with "&" and no leading separator; for {a=1, b=2} the text is
            // "a=1&b=2" and the sign is md5(GAME_KEY + "a=1&b=2").
            plain.append(plain.length() == 0 ? "" : "&").append(k).append('=').append(sent.get(k));
        }
        assertEquals(md5(GAME_KEY + plain), sign);
        // Filling RequestParams in reverse key order checks that SignUtil sorts the names itself
        // instead of following insertion order.
        RequestParams reversed = new RequestParams();
        for (String k : sent.descendingKeySet()) {
            reversed.put(k, sent.get(k));
        }
        assertEquals(sign, SignUtil.getSignFromSplitStr(reversed));
        // role() sets role_name to the type, so this maps each type to the code the SDK sent;
        // toMap throws on a repeated name, so exactly one report per type is also required.
        Map<String, String> types = server.roleReports().stream()
                .collect(Collectors.toMap(r -> r.get("role_name"), r -> r.get("type")));
        // The codes follow the submission order: createRole 1, enterGame 2, levelUp 3, logout 4.
        assertEquals(Map.of("createRole", "1", "enterGame", "2", "levelUp", "3", "logout", "4"), types);
        for (String tag : AD_TAGS) {
            // The tag is the assertion message, so a failure names the tag that logged.
            assertEquals(tag, "", logs(tag));
        }
    }

    @Test
    @Config(application = ChannelBuild.class)
    public void adPlatformsOnForThisPackageHearEveryEvent() throws Exception {
        GameHost.startGame();
        Activity main = GameHost.logIn("player01", "secret01");
        String uid = server.account("player01").getString("uid");
        // Two role reports: createRole, then levelUp at role level 3.
        QLGameSDK.defaultSDK().submitRoleData(main, role(uid, "createRole"));
        QLGameSDK.defaultSDK().submitRoleData(main, role(uid, "levelUp"));
        // Waiting for onUpdateLevel ensures both role reports were handled before the activity is
        // paused.
        assertTrue(GameHost.waitFor(() -> logs("ActionUtils").contains("onUpdateLevel")));
        // Pauses the main activity, so the platforms that track pauses log onPause and
        // onPagePause.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The socket service runs only when the test drives it; pushes reach the SDK once the stub
        // lists the uid as connected.
        GameHost.runSocketService();
        assertTrue(GameHost.waitFor(() -> server.socketUids().contains(uid)));

        // An amount of "600" for order QL-A; TurboAgent is expected to log it as onPay 6, the
        // amount divided by 100.
        server.pushPay(uid, "600", "QL-A");
        assertTrue(GameHost.waitFor(() -> logs("GismSDK").contains("onEvent pay")));

        // Each expected string is a substring match against all of the tag's messages, so order is
        // not checked; values such as gdt-user and appId=10001 come from channelApk's blocks.
        heard("GDTAction", "init userActionSetId=gdt-user", "logAction START_APP");
        // "onUpdateLevel 3" carries the role level that role() sets.
        heard("ActionUtils", "onRegister", "onLogin", "onCreateRole createRole", "onUpdateLevel 3", "onPurchase");
        heard("AppLog", "init", "onResume", "onPause", "setUserUniqueID " + uid);
        heard("GameReportHelper", "onEventRegister", "onEventLogin", "onEventPurchase");
        heard("TurboAgent", "init", "onAppActive", "onPageResume", "onPagePause", "onRegister",
                "registerOAIDListener", "onGameCreateRole", "onGameUpgradeRole 3", "onPay 6");
        heard("BaiduAction", "init appId=10001", "logAction REGISTER", "logAction LOGIN", "logAction PURCHASE");
        heard("GismSDK", "init", "onLaunchApp", "onEvent register", "onEvent role", "onEvent upgrade", "onEvent pay");
    }

    @Test
    @Config(application = ChannelBuild.class)
    public void thePayMessageOfAnOrderIsReportedOnce() throws Exception {
        GameHost.startGame();
        GameHost.logIn("player01", "secret01");
        String uid = server.account("player01").getString("uid");
        GameHost.runSocketService();
        assertTrue(GameHost.waitFor(() -> server.socketUids().contains(uid)));

        // The first push of QL-1 must produce exactly one onPurchase entry.
        server.pushPay(uid, "600", "QL-1");
        assertTrue(GameHost.waitFor(() -> purchases() == 1));
        // The same order is pushed again; the 500 ms pump gives a second report time to appear
        // before QL-2 is pushed.
        server.pushPay(uid, "600", "QL-1");
        GameHost.pump(500);
        server.pushPay(uid, "800", "QL-2");
        // QL-2 is a different order, so the count may rise only to 2.
        assertTrue(GameHost.waitFor(() -> purchases() == 2));
        // A further 300 ms, so that a late third report would still be counted by the final
        // assertion.
        GameHost.pump(300);

        assertEquals(2, purchases());
        // The second purchase is QL-2's: 800 is logged as onPay 8.
        assertTrue(logs("TurboAgent").contains("onPay 8"));
    }

    /** The sample game as a channel build would ship it: its apk carries META-INF/channel.json, whose keys
     * (here an "other" block turning every ad platform on for this package) override gameInfo.json's. */
    public static class ChannelBuild extends MyGameApplication {
        @Override
        public void onCreate() {
            // The source path is swapped before super.onCreate runs, so start-up already reads the
            // rewritten apk.
            getApplicationInfo().sourceDir = channelApk(getApplicationInfo().sourceDir);
            super.onCreate();
        }
    }

    private static String channelApk(String apk) {
        // Each platform block repeats the same package name that the top level declares.
        String pkg = "\"package_name\":\"com.dalsavex.android\"";
        String channel = "{\"channel_id\":\"1\"," + pkg + ",\"other\":{"
                + "\"jrtt\":{" + pkg + ",\"app_id\":\"jrtt-app\",\"app_name\":\"dalsavex\",\"channel\":\"jrtt-ch\"},"
                + "\"gdt\":{" + pkg + ",\"user_id\":\"gdt-user\",\"app_key\":\"gdt-key\",\"channel\":\"gdt-ch\"},"
                + "\"ks\":{" + pkg + ",\"app_id\":\"ks-app\",\"app_name\":\"dalsavex\",\"channel\":\"ks-ch\"},"
                + "\"bd\":{" + pkg + ",\"app_id\":\"10001\",\"app_key\":\"bd-key\",\"channel\":\"bd-ch\"},"
                + "\"uc\":{" + pkg + ",\"sdk_id\":\"uc-sdk\",\"app_name\":\"dalsavex\",\"channel\":\"uc-ch\"}}}";
        try {
            // A new temporary file for each call, so every test run gets its own copy.
            File out = File.createTempFile("channel", ".apk");
            try (ZipFile in = new ZipFile(apk); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
                for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    // A new entry carrying only the name lets ZipOutputStream compute size and CRC
                    // for its own compression; reusing the source entry's compressed size could
                    // fail on write.
                    zip.putNextEntry(new ZipEntry(entry.getName()));
                    try (InputStream is = in.getInputStream(entry)) {
                        is.transferTo(zip);
                    }
                }
                // Added after all copied entries; ZipOutputStream throws ZipException if the apk
                // already held this name, and the catch below turns that into
                // IllegalStateException.
                zip.putNextEntry(new ZipEntry("META-INF/channel.json"));
                zip.write(channel.getBytes(StandardCharsets.UTF_8));
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Checked exceptions are wrapped so that the call fits inside onCreate, which declares
            // none.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the order sent by pay: server s1, role r1 at level 3, order cp-1, with the given uid
     * and fee.
     */
    private static PayInfo payInfo(String uid, String fee) {
        PayInfo info = new PayInfo();
        info.setUid(uid);
        info.setServer_id("s1");
        info.setRole_id("r1");
        info.setRole_name("勇者+1");
        info.setRole_level("3");
        info.setTotal_fee(fee);
        info.setCp_order_num("cp-1");
        info.setExt("ext");
        return info;
    }

    /**
     * role_name is set to the type as well, so the stub's role reports can be told apart by name.
     */
    private static SubmitRoleData role(String uid, String type) {
        SubmitRoleData role = new SubmitRoleData();
        role.setUid(uid);
        role.setServer_id("s1");
        role.setServer_name("一区");
        role.setRole_id("r1");
        role.setRole_name(type);
        role.setRole_level("3");
        role.setUpdate_time("1700000000");
        role.setDataType(type);
        return role;
    }

    /**
     * Returns the first PayDialog, among every dialog shown so far, that is still showing, or null
     * when there is none.
     */
    private static Dialog payDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PayDialog && d.isShowing())
                .findFirst().orElse(null);
    }

    private static String logs(String tag) {
        // Joins all messages of one tag with newlines; the result is an empty string when the tag
        // logged nothing.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * On failure, the message names the first missing event and includes the tag's whole log.
     */
    private static void heard(String tag, String... events) {
        String log = logs(tag);
        for (String event : events) {
            assertTrue(tag + " did not hear " + event + " in:\n" + log, log.contains(event));
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, d) reads the digest as unsigned and %032x pads it to 32 hex digits, so a
        // digest whose first byte is 0x0a starts with "0a", not "a".
        return String.format("%032x", new BigInteger(1, d));
    }

    private static int purchases() {
        // Counts ActionUtils messages that begin with onPurchase, one per reported purchase.
        return ShadowLog.getLogsForTag("ActionUtils").stream().filter(l -> l.msg.startsWith("onPurchase")).mapToInt(l -> 1).sum();
    }
}
