/*
 * Drives the SDK's login screens, float view, account centre, account activity, dialogs and list
 * rows the way the game reaches them, then checks every id each class's own source looks up. Each
 * test starts from a reset GameHost and its own GameServer, and tearDown stops that server. Tests
 * that need a session add an account on the server and log in through GameHost first. Screens are
 * opened by the SDK's own calls, and GameHost.pump lets queued work run before a view tree is
 * read. Each tree then goes to check, which reads the class's source from src/main/java, pulls ids
 * out with LOOKUP and asserts that each one resolves and is on screen or is a ViewStub in the
 * class's own layout.
 */
package com.obmemex.sdklibrary.view;

import static com.dalsavex.android.GameHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.adapter.account.MultiAccountAdapter;
import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.adapter.gift.AccountGiftAdapter;
import com.obmemex.sdklibrary.adapter.gift.AccountReceivedGiftAdapter;
import com.obmemex.sdklibrary.adapter.notify.NotifyListAdapter;
import com.obmemex.sdklibrary.adapter.recharge.RechargeListAdapter;
import com.obmemex.sdklibrary.adapter.service.ServiceQuestionListAdapter;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.activity.BindPhoneActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.contentView.AccountBindPhoneContent;
import com.obmemex.sdklibrary.view.contentView.AccountVipServiceContent;
import com.obmemex.sdklibrary.view.contentView.AccountWebContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.HTBindPromptingDialog;
import com.obmemex.sdklibrary.view.dialog.HTNotifyDialog;
import com.obmemex.sdklibrary.view.dialog.HTPromptBoxDialog;
import com.obmemex.sdklibrary.view.dialog.HTWarnNotifyDialog;
import com.obmemex.sdklibrary.view.dialog.IdentifyVerifyDialog;
import com.obmemex.sdklibrary.view.dialog.PayDialog;
import com.obmemex.sdklibrary.view.dialog.PrivacyAgreementDialog;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;
import com.obmemex.sdklibrary.view.fragment.AccountGiftV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountNotifyV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountServiceV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountUpdateV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AutoLoginFragment;
import com.obmemex.sdklibrary.view.fragment.BindIdV4Fragment;
import com.obmemex.sdklibrary.view.fragment.BindPhoneV4Fragment;
import com.obmemex.sdklibrary.view.fragment.ChangePwdV4Fragment;
import com.obmemex.sdklibrary.view.fragment.ContactServiceFragment;
import com.obmemex.sdklibrary.view.fragment.ForgetPwdTip2Fragment;
import com.obmemex.sdklibrary.view.fragment.ForgetPwdV4Fragment;
import com.obmemex.sdklibrary.view.fragment.RechargeListV4Fragment;
import com.obmemex.sdklibrary.view.fragment.TLFragment;
import com.obmemex.sdklibrary.widget.LoginResultToast;
import com.obmemex.sdklibrary.widget.pop.MultiAccountPopupWindow;
import com.obmemex.stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens every SDK screen as the program does and finds on it each id its own source looks up
 * (findView("x"), findViewById("x"), getId(.., "id", "x"), also ids only compared in onClick).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Captures the quoted name after either an "id", argument pair or findView( / findViewById(:
     * getId(ctx, "id", "tvw_confirm") and findView("tvw_confirm") both give tvw_confirm. A name
     * built at run time or held in a constant is not matched, so it is not checked.
     */
    private static final Pattern LOOKUP = Pattern.compile("(?:\"id\"\\s*,\\s*|findView(?:ById)?\\(\\s*)\"(\\w+)\"");
    /**
     * The ContentViewManager key under which the tests read the account dialog's current page; its
     * value is "AccountDialog".
     */
    private static final String KEY = AccountDialog.class.getSimpleName();

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Resets GameHost before the server starts, so nothing from an earlier test carries into
        // this one.
        GameHost.reset();
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginScreens() throws Exception {
        GameHost.startGame();
        LoginActivity login = GameHost.loginScreen();
        check(LoginActivity.class, login.getWindow().getDecorView());
        // Each changeView call swaps in another login page, and each page's fragment is checked
        // after the pump below.
        login.changeViewLogin();
        login.changeViewPhoneRegister();
        login.changeViewVisitorLogin();
        login.changeViewPwdReset();
        for (BaseV4Fragment f : new BaseV4Fragment[]{new ForgetPwdTip2Fragment(), new ForgetPwdV4Fragment(),
                new ContactServiceFragment(), new AutoLoginFragment(), new TLFragment()}) {
            login.changeView(f);
        }
        // Lets the queued fragment transactions run, so the fragments and their views exist before
        // getFragments is read.
        GameHost.pump(300);
        List<Fragment> fragments = login.getSupportFragmentManager().getFragments();
        // Nine changes are made above and the manager must then hold 10 fragments, so adding or
        // dropping a page here means changing this count.
        assertEquals(10, fragments.size());
        for (Fragment f : fragments) {
            check(f.getClass(), f.getView());
        }
        // the saved-account list drops down from the login form
        login.changeViewLogin();
        GameHost.pump(100);
        // Counts the windows before the click, so the one the click adds can be told apart.
        int before = windows().size();
        find(login.getWindow().getDecorView(), "ivw_login_more").performClick();
        GameHost.pump(100);
        List<View> windows = windows();
        // The click must add exactly one window, the popup. It is the last entry because windows()
        // keeps the order in which windows were added.
        assertEquals(before + 1, windows.size());
        check(MultiAccountPopupWindow.class, windows.get(windows.size() - 1));
    }

    @Test
    public void floatViewAndAccountCentre() throws Exception {
        // The account must exist on the test server before logIn can succeed with it.
        server.addAccount("screens01", "pass1234");
        GameHost.startGame();
        GameHost.logIn("screens01", "pass1234");
        QLGameSDK.defaultSDK().showFloatMenu(GameHost.game());
        assertTrue("the float view shows after login", GameHost.waitFor(() -> windows().stream().anyMatch(v -> v instanceof FloatView)));
        FloatView floatView = (FloatView) windows().stream().filter(v -> v instanceof FloatView).findFirst().get();
        check(FloatView.class, floatView);
        Context context = floatView.getContext();
        // The toast is never shown; its view is built only so the ids its source looks up can be
        // checked.
        check(LoginResultToast.class, new LoginResultToast(context).getView());

        find(floatView, "tvw_account").performClick();
        GameHost.pump(300);
        // After the tvw_account click, the latest dialog is the account dialog.
        AccountDialog dialog = (AccountDialog) ShadowDialog.getLatestDialog();
        check(AccountDialog.class, dialog.getWindow().getDecorView());
        ContentViewManager contents = ContentViewManager.instance();
        // Each selected index puts a page in the content manager, and that page's own class is
        // checked, so the source read is the page's and not the dialog's.
        for (int item : new int[]{0, 1, 2, 3, 4, 6}) {
            dialog.setSelectItem(item);
            GameHost.pump(300);
            check(contents.getCurrentView(KEY).getClass(), contents.getCurrentView(KEY));
        }
        // Returns to tab 0, whose page holds the entries clicked below. Each entry opens a page,
        // and back() returns to tab 0 before the next click.
        dialog.setSelectItem(0);
        for (String entry : new String[]{"tvw_bind_phone", "tvw_change_pwd", "tvw_id_verify", "tvw_recharge_list"}) {
            find(contents.getCurrentView(KEY), entry).performClick();
            GameHost.pump(300);
            BaseContentView page = contents.getCurrentView(KEY);
            // the unbind form of a bound phone appears only in another state: its layout is checked
            check(page.getClass(), page, page instanceof AccountBindPhoneContent ? inflate(context, "layout_bind_phone_finish") : null);
            contents.back(KEY);
        }
        // These pages are built directly and shown under the same key, then checked as the current
        // view.
        BaseContentView[] pages = {new AccountVipServiceContent(dialog.getContext()),
                new AccountWebContent.Builder(dialog.getContext(), "公告", "https://sdk.api.gamesdk.example/").build()};
        for (BaseContentView page : pages) {
            contents.showContentIntoView(KEY, page);
            GameHost.pump(100);
            check(page.getClass(), contents.getCurrentView(KEY));
        }
        dialog.dismiss(); // releases the shared content views
        GameHost.pump(100);
    }

    @Test
    public void accountActivity() throws Exception {
        server.addAccount("screens01", "pass1234");
        GameHost.startGame();
        GameHost.logIn("screens01", "pass1234");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        for (BaseV4Fragment f : new BaseV4Fragment[]{new AccountGiftV4Fragment(), new AccountNotifyV4Fragment(),
                new AccountServiceV4Fragment(), new AccountUpdateV4Fragment(), new BindPhoneV4Fragment(),
                new BindIdV4Fragment(), new ChangePwdV4Fragment(), new RechargeListV4Fragment()}) {
            account.changeView(f);
        }
        GameHost.pump(500);
        check(AccountActivity.class, account.getWindow().getDecorView());
        List<Fragment> fragments = account.getSupportFragmentManager().getFragments();
        assertEquals(9, fragments.size());
        for (Fragment f : fragments) {
            check(f.getClass(), f.getView());
        }
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        check(BindPhoneActivity.class, bind.getWindow().getDecorView());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded as on a device
    public void dialogs() throws Exception {
        Activity game = GameHost.startGame();
        VisitorTipsDialog tips = new VisitorTipsDialog(game, 1);
        tips.setContent("游客账号请尽快绑定手机");
        HTNotifyDialog notice = new HTNotifyDialog(game);
        // an image whose address answers with a page is left out
        notice.setContent("新服开启<img src=\"" + GlobalConstance.BASE_URL + "reg.html\">");
        List<String> told = new ArrayList<>();
        HTPromptBoxDialog prompt = new HTPromptBoxDialog(game, "提示", new HTPromptBoxDialog.OnForceStateCancelListener() {
            public void onNormal() { told.add("onNormal"); }
            public void onForce() { told.add("onForce"); }
        });
        Dialog[] dialogs = {new IdentifyVerifyDialog(game, "请完成实名认证"), tips, notice,
                new HTWarnNotifyDialog(game), prompt,
                new UpdateDialog(game, new InitResponse.DataBean.UpdateBean.FullBean(), game.getCacheDir() + "/", "a.apk", null),
                new AgreementDialog(game), new PrivacyAgreementDialog(game),
                new HTBindPromptingDialog(game, new UserData(), null), new PayDialog(game, new RequestParams())};
        // Each dialog is shown before its decor view is checked, so its content is set. pump(50)
        // lets the work it queued run.
        for (Dialog d : dialogs) {
            d.show();
            GameHost.pump(50);
            check(d.getClass(), d.getWindow().getDecorView());
        }
        // The test polls with waitFor until the notice's text shows instead of reading it once.
        assertTrue(GameHost.waitFor(() -> GameHost.texts(notice.getWindow().getDecorView()).contains("新服开启")));
        // the prompt's confirm closes it and tells its listener
        GameHost.tap(prompt.getWindow().getDecorView(), "tvw_confirm");
        assertFalse(prompt.isShowing());
        // Only onNormal, once, may have been called; a call to onForce would also show in this
        // list.
        assertEquals("[onNormal]", told.toString());
    }

    @Test
    public void listItems() throws Exception {
        // Rows are created against a detached parent with view type 0 and empty lists, so nothing
        // is bound; only the created row is checked.
        FrameLayout parent = new FrameLayout(GameHost.app());
        BaseRecyclerViewAdapter<?>[] adapters = {new MultiAccountAdapter(new ArrayList<>()),
                new AccountGiftAdapter(new ArrayList<>()), new AccountReceivedGiftAdapter(new ArrayList<>()),
                new NotifyListAdapter(new ArrayList<>()), new RechargeListAdapter(new ArrayList<>()),
                new ServiceQuestionListAdapter(new ArrayList<>())};
        for (BaseRecyclerViewAdapter<?> adapter : adapters) {
            BaseHolder<?> holder = adapter.onCreateViewHolder(parent, 0);
            check(holder.getClass(), holder.itemView);
        }
    }

    /** Every id the class's source (and its project superclasses') looks up resolves and is in one of the trees. */
    private static void check(Class<?> cls, View... shown) throws Exception {
        Set<String> names = new TreeSet<>();
        StringBuilder source = new StringBuilder();
        // Walks cls and each superclass up to Object. Only project classes have a file under
        // src/main/java, so platform and library superclasses add nothing, while project
        // superclasses add their lookups.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            File src = new File("src/main/java/" + c.getName().replace('.', '/') + ".java");
            if (src.exists()) {
                source.append(new String(Files.readAllBytes(src.toPath()), StandardCharsets.UTF_8));
            }
        }
        // Matches run over the joined sources, and the set keeps a name found in both a class and
        // its superclass only once.
        Matcher m = LOOKUP.matcher(source);
        while (m.find()) {
            names.add(m.group(1));
        }
        // A class whose source was not found or matched nothing fails here; otherwise it would
        // pass with no checks.
        assertFalse(cls.getSimpleName() + " looks up no id", names.isEmpty());
        View own = null;
        for (String name : names) {
            // A result of 0 means the name resolves to no id resource.
            int id = GetResIdUtil.getId(GameHost.app(), "id", name);
            assertNotEquals(cls.getSimpleName() + ": no id " + name, 0, id);
            boolean found = false;
            for (View tree : shown) {
                // Null trees are skipped, and any one tree holding the id is enough.
                found |= tree != null && tree.findViewById(id) != null;
            }
            if (!found) {
                // a ViewStub leaves the tree when the code inflates it: it is found in the class's own layout
                own = own != null ? own : inflate(shown[0].getContext(), ownLayout(source));
                // Only a ViewStub there counts; a plain view that is missing from the screen still
                // fails.
                found = own.findViewById(id) instanceof ViewStub;
            }
            assertTrue(cls.getSimpleName() + ": " + name + " is not on the screen", found);
        }
    }

    /** The windows on the screen, in the order they were added. */
    private static List<View> windows() {
        // The shadow window manager lists the root view of every window added to it.
        ShadowWindowManagerImpl wm = Shadow.extract(GameHost.app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The first layout the source names (setLayoutName or its inflate). */
    private static String ownLayout(CharSequence source) {
        // Matches "layout", "x" as in a getId call, or setLayoutName() { return "x". Because check
        // appends the class's own file first, the first match is that class's layout whenever its
        // file names one.
        Matcher m = Pattern.compile("(?:\"layout\"\\s*,\\s*|setLayoutName\\(\\)\\s*\\{\\s*return\\s*)\"(\\w+)\"").matcher(source);
        // A class that names no layout fails here instead of inflating the wrong one.
        assertTrue(m.find());
        return m.group(1);
    }

    private static View inflate(Context context, String layout) {
        // Inflates with no parent, so the tree stands alone and is only searched, never attached.
        return LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", layout), null);
    }
}
