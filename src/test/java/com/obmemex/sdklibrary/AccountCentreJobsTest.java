/*
 * Drives the SDK's float menu and account centre as a logged-in player would, against a local
 * GameServer. setUp starts the server with one account and tearDown stops it. Each test starts the
 * game through GameHost, logs in, shows the float menu and opens pages by tapping menu entries. It
 * then checks both the views and what the server stored: token, phone, auth flag, orders. The
 * helpers at the end create paid orders and gift claims over plain HTTP, read notice read-states
 * from notify.db and find the FloatView among the window manager's views.
 */
package com.obmemex.sdklibrary;

import static com.dalsavex.android.GameHost.find;
import static com.dalsavex.android.GameHost.game;
import static com.dalsavex.android.GameHost.logIn;
import static com.dalsavex.android.GameHost.page;
import static com.dalsavex.android.GameHost.startGame;
import static com.dalsavex.android.GameHost.tap;
import static com.dalsavex.android.GameHost.tapAndWait;
import static com.dalsavex.android.GameHost.text;
import static com.dalsavex.android.GameHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.activity.BindPhoneActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.view.dialog.HTBindPromptingDialog;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;
import com.obmemex.sdklibrary.widget.redDot.RedDotMessageManager;
import com.obmemex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The float menu and the account centre it opens, tapped through as a user would, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreJobsTest {

    /**
     * Fixed credentials used across tests; PHONE is both the number bound in the bind tests and
     * the phone of a second account.
     */
    private static final String USER = "player01";
    private static final String PWD = "secret1";
    private static final String PHONE = "13800138000";

    /**
     * A fresh server per test, so accounts, orders, tokens and SMS codes never carry over between
     * tests.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
        server = GameServer.start();
        server.addAccount(USER, PWD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void floatMenuAfterLoginShowsDotsOpensAndDocksAtEdge() throws Exception {
        startGame();
        // Waits until the game has started its next activity, so the SDK is set up before the menu
        // is asked for.
        assertTrue(GameHost.waitFor(() -> shadowOf(GameHost.app()).peekNextStartedActivity() != null));
        QLGameSDK.defaultSDK().showFloatMenu(game());
        GameHost.pump(100);
        // Before login no FloatView is added; the SDK only logs 请先登录 under the HTLog tag.
        assertNull(floatView());
        assertTrue(ShadowLog.getLogsForTag("HTLog").stream().anyMatch(l -> l.msg.equals("请先登录")));

        // A newer version on the server is what makes the update dot show; all four dots are
        // expected visible once logged in.
        server.setUpdate("1.1.0", "2", 1, "新版本", new byte[16]);
        logIn(USER, PWD);
        FloatView fv = showFloat();
        assertEquals(game(), fv.getContext());
        View root = fv.getChildAt(0);
        for (String dot : new String[]{"ivw_gift_unread", "ivw_notify_unread", "ivw_update_unread", "ivw_total_unread"}) {
            assertEquals(dot, View.VISIBLE, find(root, dot).getVisibility());
        }
        // A down and up at the same point count as a tap and open the menu.
        touch(root, MotionEvent.ACTION_DOWN, 10, 10);
        touch(root, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, find(root, "ll_menu").getVisibility());

        int screenWidth = game().getResources().getDisplayMetrics().widthPixels;
        // Drag from (10,10) to 20 px short of the right edge. The view docks with lp.x at the full
        // screen width, and lp.y ends at 190: the move's 200 less the 10 of the down point. A drag
        // also closes the menu.
        touch(root, MotionEvent.ACTION_DOWN, 10, 10);
        touch(root, MotionEvent.ACTION_MOVE, screenWidth - 20, 200);
        touch(root, MotionEvent.ACTION_UP, screenWidth - 20, 200);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fv.getLayoutParams();
        assertEquals(screenWidth, lp.x);
        assertEquals(190, lp.y);
        assertEquals(View.GONE, find(root, "ll_menu").getVisibility());
        // After 6.5 s without touch the docked view is expected at 0.7 alpha and pushed half its
        // measured width past the edge.
        GameHost.pump(6500);
        assertEquals(0.7f, lp.alpha, 0.001);
        assertEquals(root.getMeasuredWidth() / 2, fv.getTranslationX(), 0.5);
    }

    @Test
    public void bindPhonePromptNoRemindHoldsForNextLogin() throws Exception {
        loginWithFloat();
        // Right after login the account without a phone gets the bind prompt.
        Dialog prompt = GameHost.shownDialog();
        assertTrue(prompt instanceof HTBindPromptingDialog);
        View pv = prompt.getWindow().getDecorView();
        ((CheckBox) find(pv, "cbx_no_again")).setChecked(true);
        // Cancelling with "no again" checked must close the prompt and remember the choice past
        // logout.
        tap(pv, "tvw_cancel");
        assertFalse(prompt.isShowing());

        logoutFromMenu();
        // Logout is expected to clear the token on the server, so the next logIn is a real new
        // login.
        assertNull(server.account(USER).getString("token"));
        logIn(USER, PWD);
        showFloat();
        assertFalse(GameHost.shownDialog() instanceof HTBindPromptingDialog);

        // An account with a phone gets no reminder after one without.
        server.addAccount("player02", PWD, PHONE);
        // player02 was added with PHONE as its third argument; even after a phoneless account's
        // login it is not prompted.
        logoutFromMenu();
        logIn("player02", PWD);
        showFloat();
        assertFalse(GameHost.shownDialog() instanceof HTBindPromptingDialog);
    }

    @Test
    public void bindPhoneFromPromptRejectsWrongCodeThenBindsAndUnbinds() throws Exception {
        loginWithFloat();
        // Confirming the prompt opens the account centre on its bind page.
        tap(GameHost.shownDialog().getWindow().getDecorView(), "tvw_confirm");
        View dv = accountDialog();
        type(dv, "edt_tel", PHONE);
        tap(dv, "tvw_get_verify_code");
        // The verification code is typed only after the server has issued one, so the wrong code
        // below is rejected for its value and not for a missing request.
        assertTrue(GameHost.waitFor(() -> server.lastSmsCode(PHONE) != null));
        type(dv, "edt_verify_code", "000000");
        tapAndWait(dv, "tvw_bind_phone");
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertNull(server.account(USER).getString("phone"));
        // After the rejection the bind form stays open and no phone is stored.
        assertNotNull(find(dv, "edt_verify_code"));

        type(dv, "edt_verify_code", server.lastSmsCode(PHONE));
        tapAndWait(dv, "tvw_bind_phone");
        assertEquals(PHONE, server.account(USER).getString("phone"));
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind returns to the user page, which shows the user name.
        assertTrue(GameHost.texts(dv).contains("用户名：" + USER));

        // With a phone bound, the same entry opens the unbind form, which needs phone, a fresh
        // code and the password.
        tap(dv, "tvw_bind_phone");
        assertNotNull(find(dv, "rmbind_tvw_phone"));
        type(dv, "edt_tel", PHONE);
        tapAndWait(dv, "tvw_get_verify_code");
        type(dv, "edt_verify_code", server.lastSmsCode(PHONE));
        type(dv, "edt_passwd", PWD);
        tapAndWait(dv, "rmbind_tvw_phone");
        assertNull(server.account(USER).getString("phone"));
        assertEquals("手机解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GameHost.texts(dv).contains("用户名：" + USER));
    }

    @Test
    public void changePasswordChecksNewPasswordsBeforePosting() throws Exception {
        loginWithFloat();
        View dv = openFromMenu("tvw_account");
        tap(dv, "tvw_change_pwd");
        type(dv, "edt_original_pwd", PWD);
        type(dv, "edt_new_pwd", "newpass9");
        type(dv, "edt_pwd_confirm", "newpass8");
        // Confirm differs from the new password: a toast is shown and the form stays open.
        tapAndWait(dv, "tvw_confirm_change");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(dv, "edt_original_pwd"));

        type(dv, "edt_pwd_confirm", "newpass9");
        // Once both new-password fields match, the change goes through and the page returns to the
        // user page.
        tapAndWait(dv, "tvw_confirm_change");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GameHost.texts(dv).contains("用户名：" + USER));
    }

    @Test
    public void realNameVerificationThenShowsDone() throws Exception {
        loginWithFloat();
        View dv = openFromMenu("tvw_account");
        tap(dv, "tvw_id_verify");
        type(dv, "edt_username", "张三");
        type(dv, "edt_identify_num", "11010119900307451X");
        tapAndWait(dv, "tvw_bind_id");
        // The server's auth flag is set by the submitted name and ID number.
        assertTrue(server.account(USER).getBooleanValue("auth"));
        assertEquals("身份证绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GameHost.texts(dv).contains("用户名：" + USER));
        tap(dv, "tvw_id_verify");
        // Once verified, the entry no longer opens an ID form.
        assertNull(find(dv, "edt_identify_num"));
    }

    @Test
    public void rechargeListPagesThroughPaidOrders() throws Exception {
        startGame();
        logIn(USER, PWD);
        // 21 paid orders make three pages at 10 per page: 10, 20, then 21 rows as the list is
        // scrolled.
        paidOrders(21);
        showFloat();
        View dv = openFromMenu("tvw_account");
        tap(dv, "tvw_recharge_list");
        RecyclerView rv = find(dv, "rvw_recharge_list");
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        assertEquals("支付宝", text(row(rv, 0), "tvw_recharge_type"));
        rv.scrollToPosition(9);
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 20));
        // The last page can't be had: its loading row goes and the player is told.
        server.makeUnavailable("safe/payLog");
        rv.scrollToPosition(19);
        assertTrue(GameHost.waitFor(() -> ShadowToast.showedToast("service unavailable")));
        assertEquals(20, rv.getAdapter().getItemCount());
        // The player scrolls again once the server is back, and the last page is asked for again.
        server.makeUnavailable(null);
        // Any scroll triggers the retry; one pixel up is enough for the 21st row to load.
        rv.scrollBy(0, -1);
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 21));
        tap(dv, "back");
        assertTrue(GameHost.texts(dv).contains("用户名：" + USER));
    }

    @Test
    public void giftsClaimRedirectToRealNameAndCopyCode() throws Exception {
        loginWithFloat();
        // Gift 3 is claimed before the list opens, so its row at position 2 already reads 已领取. The
        // rows are expected in type-id order 1 to 4.
        claimElsewhere(3);
        View dv = openFromMenu("tvw_gift");
        assertEquals("礼包", text(dv, "title_view"));
        RecyclerView rv = find(dv, "rcv_gift_list");
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 4));
        assertEquals("已领取", text(row(rv, 2), "tvw_is_received"));
        // Gift 2 is claimed after the list loaded, so its row still offers a claim the server
        // refuses with 该礼包已领取.
        claimElsewhere(2);

        tapAndWait(row(rv, 0), "tvw_is_received");
        assertEquals("已领取", text(row(rv, 0), "tvw_is_received"));
        tapAndWait(row(rv, 1), "tvw_is_received");
        assertEquals("该礼包已领取", ShadowToast.getTextOfLatestToast());
        // Gift 4 is expected to need real-name verification, so tapping it opens the ID form
        // instead of claiming.
        tap(row(rv, 3), "tvw_is_received");
        assertNotNull(find(dv, "edt_identify_num"));
        tap(dv, "back");

        ((RadioButton) find(dv, "rbt_received_gift")).setChecked(true);
        RecyclerView received = find(dv, "rcv_received_gift_list");
        // Three received gifts: type 3 and type 2 claimed elsewhere, and type 1 claimed here.
        assertTrue(GameHost.waitFor(() -> received.getAdapter().getItemCount() == 3));
        View first = row(received, 0);
        String code = text(first, "tvw_gift_activation_code");
        // Each activation code is 12 characters, and the copy button puts exactly that text on the
        // clipboard.
        assertEquals(12, code.length());
        tap(first, "tvw_copy_code");
        ClipboardManager cm = (ClipboardManager) GameHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A login on another device ends this session: the received list says so.
        post(GlobalConstance.BASE_URL + "?ct=user&ac=login", "username=" + USER + "&password=" + PWD);
        ((RadioButton) find(dv, "rbt_total_gift")).setChecked(true);
        // The tab switch away and back makes the received list load again with the old token. The
        // toast is reset so only that reply's toast can match.
        GameHost.pump(1000);
        ShadowToast.reset();
        ((RadioButton) find(dv, "rbt_received_gift")).setChecked(true);
        assertTrue(GameHost.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void noticesStoredReadInWebPageAndMenuDotClears() throws Exception {
        View root = loginWithFloat().getChildAt(0);
        assertEquals(View.VISIBLE, find(root, "ivw_notify_unread").getVisibility());
        View dv = openFromMenu("tvw_notice");
        assertEquals("公告", text(dv, "title_view"));
        RecyclerView rv = find(dv, "rvw_notify_list");
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 3));
        // The notices are stored in notify.db as they load, all unread.
        assertEquals("0,0,0", readStates());
        for (int i = 0; i < 3; i++) {
            View item = row(rv, i);
            String name = text(item, "tvw_notify_title");
            item.performClick();
            GameHost.pump(50);
            assertEquals("公告", text(dv, "title_view"));
            WebView web = find(dv, "webView");
            // Each click opens the notice's article page inside the same dialog, keeping the 公告
            // title.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(GlobalConstance.BASE_URL + "article.html?id="));
            // the https page loads no http resources
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            // Back returns to the list, where the row keeps its title but loses its red dot.
            tap(dv, "back");
            assertEquals(View.GONE, find(row(rv, i), "ivw_red_dot").getVisibility());
            assertEquals(name, text(row(rv, i), "tvw_notify_title"));
        }
        // All three rows are now marked read, and the float menu's notice dot is gone with them.
        assertEquals("1,1,1", readStates());
        assertEquals(View.GONE, find(root, "ivw_notify_unread").getVisibility());
    }

    @Test
    public void noticesPageOnScroll() throws Exception {
        // The three notices the server starts with, plus ten, give 13 in all: a first page of 10,
        // then the remaining 3.
        server.addNotices(10);
        // With no notice stored and the list unavailable, the page shows its empty picture.
        server.makeUnavailable("safe/article");
        loginWithFloat();
        // With nothing stored and the list request failing, the page shows its empty picture.
        assertEquals(View.VISIBLE, find(openFromMenu("tvw_notice"), "ivw_empty").getVisibility());
        GameHost.shownDialog().onBackPressed();
        server.makeUnavailable(null);
        View dv = openFromMenu("tvw_notice");
        RecyclerView rv = find(dv, "rvw_notify_list");
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        // The newest added notice heads the list.
        assertEquals("【活动】第109期福利", text(row(rv, 0), "tvw_notify_title"));
        rv.scrollToPosition(9);
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 13));
        // The extra wait shows that no further page is asked for once all 13 are loaded.
        GameHost.pump(500);
        assertEquals(13, rv.getAdapter().getItemCount());
        // Every loaded notice is stored, one notify.db row each.
        assertEquals(13, readStates().split(",").length);
    }

    @Test
    public void serviceContactsFaqPagesAndVipData() throws Exception {
        loginWithFloat();
        View dv = openFromMenu("tvw_service");
        assertEquals("客服中心", text(dv, "title_view"));
        // Contacts come from the server's service data; the WeChat and mail rows are shown as
        // well.
        assertEquals("800012345", text(dv, "tvw_service_qq"));
        assertEquals("400-800-1234", text(dv, "tvw_service_phone"));
        assertEquals(View.VISIBLE, find(dv, "rlt_wx_content").getVisibility());
        assertEquals(View.VISIBLE, find(dv, "rlt_mail_content").getVisibility());
        ((RadioButton) find(dv, "rbt_service_question")).setChecked(true);
        RecyclerView rv = find(dv, "rvw_question_list");
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        rv.scrollToPosition(9);
        // The FAQ tab pages like the other lists: 10 rows, then all 12.
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 12));
        View item = row(rv, 0);
        item.performClick();
        GameHost.pump(50);
        // An opened question's title replaces the page title until back is tapped.
        assertEquals("忘记密码怎么办？", text(dv, "title_view"));
        WebView web = find(dv, "webView");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(GlobalConstance.BASE_URL + "article.html?id="));
        tap(dv, "back");
        assertEquals("客服中心", text(dv, "title_view"));


        // A VIP user's service centre, from the tab and from the user page, is the VIP page.
        server.addAccount("vipuser1", PWD);
        // The VIP flag is set on the server before this account logs in, so the service data it
        // gets is the VIP one.
        server.setVip("vipuser1");
        logoutFromMenu();
        logIn("vipuser1", PWD);
        showFloat();
        View vip = openFromMenu("tvw_service");
        assertEquals("VIP客服", text(vip, "title_view"));
        assertEquals("800067890", text(vip, "tvw_service_qq"));
        tap(vip, "rdrb_account");
        // The user page's service-centre link also leads to the VIP page.
        tapAndWait(vip, "tvw_service_center");
        assertEquals("VIP客服", text(vip, "title_view"));
    }

    @Test
    public void aboutShowsVersionAndOffersNewerOne() throws Exception {
        loginWithFloat();
        View dv = openFromMenu("tvw_update");
        assertEquals("关于", text(dv, "title_view"));
        assertEquals("1.0.0", text(dv, "tvw_now_version"));
        // With no update on the server the check answers in the version field, and no update
        // dialog is shown.
        tapAndWait(dv, "bt_update");
        assertEquals("当前已是最新版本", text(dv, "tvw_now_version"));
        assertTrue(GameHost.shownDialog() instanceof AccountDialog);

        // The same version on the server is not offered; the tab is left and reopened so the check
        // runs again.
        server.setUpdate("1.0.0", "1", 1, "同版本", new byte[16]);
        tap(dv, "rdrb_account");
        tapAndWait(dv, "rdrb_update");
        assertEquals("1.0.0", text(dv, "tvw_now_version"));

        server.setUpdate("1.1.0", "2", 1, "新版本", new byte[16]);
        tap(dv, "rdrb_account");
        tapAndWait(dv, "rdrb_update");
        assertEquals("检测到新版本，请点击更新", text(dv, "tvw_now_version"));
        tap(dv, "bt_update");
        // Only a newer version turns bt_update into an UpdateDialog.
        assertTrue(GameHost.shownDialog() instanceof UpdateDialog);
    }

    @Test
    public void redEnvelopeEntryOpensItsPage() throws Exception {
        View root = loginWithFloat().getChildAt(0);
        assertEquals(View.VISIBLE, find(root, "rlt_red_envelope").getVisibility());
        View dv = openFromMenu("tvw_red_envelope");
        assertEquals("红包", text(dv, "title_view"));
        WebView web = find(dv, "red_envelope_web_view");
        JSONObject a = server.account(USER);
        // The page URL carries the current token, the game id 1001 and the uid, in this order.
        assertEquals(GlobalConstance.BASE_URL + "redpacket.html?from=sdk&token=" + a.getString("token") + "&game_id=1001&uid=" + a.getString("uid"),
                shadowOf(web).getLastLoadedUrl());
        // The float view is hidden while the account centre is open and shown again once it
        // closes.
        assertEquals(View.GONE, floatView().getVisibility());
        GameHost.shownDialog().onBackPressed();
        GameHost.pump(50);
        assertEquals(View.VISIBLE, floatView().getVisibility());
        // The shared tab manager no longer holds the closed account centre's tabs.
        Field tabs = RedDotMessageManager.class.getDeclaredField("childList");
        tabs.setAccessible(true);
        assertTrue(((List<?>) tabs.get(RedDotMessageManager.getInstance())).isEmpty());
    }

    @Test
    public void accountAndBindPhoneActivitiesOpenedByTheGame() throws Exception {
        startGame();
        // The player asks for a phone registration code, then logs in with the account instead.
        LoginActivity login = GameHost.loginScreen();
        // A registration code is asked for a phone before the player switches to account login.
        tap(page(login), "tvw_mobile_register");
        type(page(login), "edt_tel", PHONE);
        tapAndWait(page(login), "tvw_get_verify_code");
        logIn(login, USER, PWD);
        GameHost.closeLogin();
        // 11 paid orders give a first page of 10, then one more row.
        paidOrders(11);
        // selectedItem 0 opens the screen on its user tab.
        Intent intent = new Intent(GameHost.app(), AccountActivity.class).putExtra("selectedItem", 0);
        ActivityController<AccountActivity> accountScreen = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        AccountActivity account = accountScreen.get();
        GameHost.pump(1000);
        assertEquals("账号：" + USER, text(page(account), "tvw_account_name"));
        tap(page(account), "tvw_change_pwd");
        type(page(account), "edt_original_pwd", PWD);
        type(page(account), "edt_new_pwd", "newpass9");
        type(page(account), "edt_pwd_confirm", "newpass9");
        tapAndWait(page(account), "tvw_confirm_change");
        // showedToast is used here rather than the latest toast, because other toasts may follow.
        assertTrue(ShadowToast.showedToast("修改成功"));
        tap(page(account), "back");
        tap(page(account), "tvw_recharge_list");
        RecyclerView rv = find(page(account), "rvw_recharge_list");
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        rv.scrollToPosition(9);
        assertTrue(GameHost.waitFor(() -> rv.getAdapter().getItemCount() == 11));
        // 客服 tab: the QQ row reads the service number, and its icon opens the chat once QQ is installed.
        tap(account.getWindow().getDecorView(), "rdrb_service");
        // The number comes from a server reply, so the check waits for it.
        assertTrue(GameHost.waitFor(() -> "800012345".equals(text(page(account), "tvw_service_qq"))));
        assertTrue(find(page(account), "ivw_service_qq").isShown());
        tap(page(account), "ivw_service_qq");
        // The package manager reports no QQ, so a toast is shown instead of a chat.
        assertEquals("请在手机上安装QQ", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once the QQ package is installed, the tap starts a VIEW intent whose data ends with the
        // service number.
        shadowOf(GameHost.app().getPackageManager()).installPackage(qq);
        tap(page(account), "ivw_service_qq");
        Intent chat = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().endsWith("800012345"));
        // Switching tabs back and forth shows their pages again and adds none.
        int pages = account.getSupportFragmentManager().getFragments().size();
        // Tabs already shown are expected to be reused, not added again.
        tap(account.getWindow().getDecorView(), "rdrb_account");
        tap(account.getWindow().getDecorView(), "rdrb_service");
        assertEquals(pages, account.getSupportFragmentManager().getFragments().size());
        // 关于 tab: the server has the stored version, so no new version is offered.
        server.setUpdate("1.0.0", "1", 1, "同版本", new byte[16]);
        tapAndWait(account.getWindow().getDecorView(), "rdrb_update");
        assertEquals("1.0.0", text(page(account), "tvw_now_version"));
        // The bind and password pages close with the screen; the binds and changes after it are not theirs.
        tap(account.getWindow().getDecorView(), "rdrb_account");
        // The bind page is opened and then the screen destroyed with it still showing.
        tap(page(account), "tvw_bind_phone");
        accountScreen.pause().stop().destroy();

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(GameHost.app(), BindPhoneActivity.class)).setup().get();
        View v = bind.getWindow().getDecorView();
        // The bind screen hides its form until the start button is tapped.
        assertEquals(View.GONE, find(v, "bind_phone_content").getVisibility());
        tap(v, "tvw_start_bind_phone");
        type(v, "edt_tel", PHONE);
        ShadowToast.reset();
        tapAndWait(v, "tvw_get_verify_code");
        // A successful code request shows no toast here, so the reset leaves none.
        assertNull(ShadowToast.getTextOfLatestToast());
        type(v, "edt_verify_code", server.lastSmsCode(PHONE));
        tapAndWait(v, "tvw_bind_phone");
        assertEquals(PHONE, server.account(USER).getString("phone"));
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        showFloat();
        View dv = openFromMenu("tvw_account");
        tap(dv, "tvw_change_pwd");
        // The password is now newpass9 from the change made in the account screen, so this change
        // starts from it.
        type(dv, "edt_original_pwd", "newpass9");
        type(dv, "edt_new_pwd", "newpass8");
        type(dv, "edt_pwd_confirm", "newpass8");
        tapAndWait(dv, "tvw_confirm_change");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The player leaves the gift tab before its received list fails: nothing is shown, nothing breaks.
        server.makeUnavailable("safe/getGiftUserList");
        // selectedItem 1 opens on the gifts tab, whose received list request is set to fail.
        ActivityController<AccountActivity> gifts = Robolectric.buildActivity(AccountActivity.class,
                new Intent(GameHost.app(), AccountActivity.class).putExtra("selectedItem", 1)).setup();
        find(gifts.get().getWindow().getDecorView(), "tvw_menu").performClick();
        gifts.pause().stop().destroy();
        GameHost.pump(1000);
        // The screen is destroyed before the failure arrives, and no toast may appear afterwards.
        assertFalse(ShadowToast.showedToast("service unavailable"));
    }

    // ---- helpers ----

    /** count orders of the user, made on the pay page and paid. */
    private void paidOrders(int count) throws Exception {
        String uid = server.account(USER).getString("uid");
        for (int i = 1; i <= count; i++) {
            post(GlobalConstance.PAY, "uid=" + uid + "&total_fee=" + i + "&cp_order_num=cp" + i);
        }
        server.orders().forEach(o -> server.markPaid(o.orderId));
    }

    /** is_read of each notice in notify.db, newest first. */
    private static String readStates() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GameHost.app().getDatabasePath("notify.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("select is_read from notify_info order by notify_id desc", null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() == 0 ? "" : ",").append(c.getInt(0));
            }
        }
        db.close();
        return sb.toString();
    }

    /** Another device of the same user claims gift typeId. */
    private void claimElsewhere(int typeId) throws Exception {
        // Uses the account's current uid and token, so the claim counts for the same session the
        // app holds.
        JSONObject a = server.account(USER);
        post(GlobalConstance.BASE_URL + "?ct=safe&ac=getGift", "uid=" + a.getString("uid") + "&token=" + a.getString("token") + "&type_id=" + typeId);
    }

    /** Logs out from the user page; the game then opens the login screen again. */
    private void logoutFromMenu() {
        tap(openFromMenu("tvw_account"), "tvw_logout");
        // Waits until the FloatView is removed from the window manager.
        assertTrue(GameHost.waitFor(() -> floatView() == null));
    }

    private FloatView loginWithFloat() {
        startGame();
        logIn(USER, PWD);
        return showFloat();
    }

    /** What the game does after login; waits for the menu's three requests. */
    private FloatView showFloat() {
        // The 1.5 s pump gives the menu's requests time to answer before the view is looked up.
        QLGameSDK.defaultSDK().showFloatMenu(game());
        GameHost.pump(1500);
        FloatView fv = floatView();
        assertNotNull(fv);
        return fv;
    }

    private FloatView floatView() {
        // Scans the shadow window manager's views of the game activity; it returns null when no
        // FloatView is attached, both before login and after logout.
        WindowManager wm = (WindowManager) game().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) {
                return (FloatView) v;
            }
        }
        return null;
    }

    /** Taps the logo, then a menu entry; returns the account centre that opens. */
    private View openFromMenu(String entry) {
        View root = floatView().getChildAt(0);
        // A click on the logo opens the menu, so the entry can be found and tapped. The next
        // second lets the page's requests answer.
        root.performClick();
        GameHost.pump(50);
        tap(root, entry);
        GameHost.pump(1000);
        return accountDialog();
    }

    private static View accountDialog() {
        Dialog d = GameHost.shownDialog();
        // The assertion message is the dialog's own string, so a failure names what is actually
        // shown.
        assertTrue(String.valueOf(d), d instanceof AccountDialog);
        return d.getWindow().getDecorView();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0. The event is recycled after
        // dispatch and the looper pumped so the view's reaction lands.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        GameHost.pump(50);
    }

    private static View row(RecyclerView rv, int position) {
        // A holder exists only for a position that is laid out, so the list is scrolled there
        // first. Otherwise the lookup returns null and .itemView throws.
        rv.scrollToPosition(position);
        GameHost.pump(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // Writes the form body as UTF-8. Setting setDoOutput makes the request a POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request, and for an HTTP error status getInputStream
        // throws, so a failed post fails the test. The body itself is discarded.
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
