package com.obmemex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.http.response.RandomAccountResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.platform.QLGamePlatformHelper;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.SignUtil;
import com.obmemex.stubserver.GameServer;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** The SDK's non-UI core: request signing, the HTTP client, saved users, the event bus, the day check. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** game_key of assets/gameInfo.json, which the server shares. */
    private static final String GAME_KEY = "dalsavex-sample-key";

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    @Test
    public void aRequestCarriesTheMd5OfKeyAndSortedParams() throws Exception {
        GameServer server = GameServer.start();
        try {
            Activity game = GameHost.startGame();
            assertTrue(GameHost.waitFor(() -> QLGamePlatformHelper.instance(game).isInit()));
            SubmitServerData data = new SubmitServerData();
            data.setUid("100001");
            data.setServer_id("7");
            data.setServer_name("七区 龙腾");
            data.setTimestamp("1700000000");
            QLGameSDK.defaultSDK().submitServerData(game, data);
            assertTrue(GameHost.waitFor(() -> !server.serverReports().isEmpty()));

            TreeMap<String, String> sent = new TreeMap<>(server.serverReports().get(0));
            String sign = sent.remove("sign");
            StringBuilder plain = new StringBuilder();
            for (String k : sent.keySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(k).append('=').append(sent.get(k));
            }
            assertEquals(md5(GAME_KEY + plain), sign);

            // getSignFromSplitStr gives the same sign for the same params put in the reverse order.
            RequestParams reversed = new RequestParams();
            for (String k : sent.descendingKeySet()) {
                reversed.put(k, sent.get(k));
            }
            assertEquals(sign, SignUtil.getSignFromSplitStr(reversed));
        } finally {
            server.stop();
        }
    }

    @Test
    public void postReportsStartResultFinishWithTheHttpStatus() {
        GameServer server = GameServer.start();
        try {
            Recorder<RandomAccountResponse> rand = new Recorder<>();
            JHttpClient.post(GameHost.app(), GlobalConstance.REGISTER_PASSWORD, new RequestParams(), RandomAccountResponse.class, rand);
            assertTrue(GameHost.waitFor(rand::finished));
            assertEquals(Arrays.asList("start", "success 200", "finish"), rand.calls);
            assertEquals("1", rand.response.getState());
            assertTrue(rand.response.getData().getUsername().startsWith("ql"));

            // A call the server does not serve: 404, with the body handed on.
            Recorder<String> unknown = new Recorder<>();
            JHttpClient.post(GameHost.app(), GlobalConstance.PAY_SWITCH, new RequestParams(), String.class, unknown);
            assertTrue(GameHost.waitFor(unknown::finished));
            assertEquals(Arrays.asList("start", "failure 404", "finish"), unknown.calls);
            assertTrue(unknown.body.contains("unknown call combine/checkPay"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void postWithNoServerFailsWithStatus0() {
        Recorder<String> init = new Recorder<>();
        JHttpClient.post(GameHost.app(), GlobalConstance.DATA_INIT, new RequestParams(), String.class, init);
        assertTrue(GameHost.waitFor(init::finished));
        assertEquals(Arrays.asList("start", "failure 0", "finish"), init.calls);
    }

    @Test
    public void savedUsersAreReadBackByANewManager() throws Exception {
        UserDataManager first = UserDataManager.instance(GameHost.app());
        first.updateUserData(user("100001", "alice_01"));
        first.updateUserData(user("100002", "bob_0002"));
        first.updateUserData(user("100003", "carol_03"));
        first.updateUserData(user("100001", "alice_01"));
        first.removeUserData("100002");

        GameHost.reset();
        UserDataManager next = UserDataManager.instance(GameHost.app());
        List<String> names = new ArrayList<>();
        for (UserData u : next.getUserList()) {
            names.add(u.getUserName());
        }
        assertEquals(Arrays.asList("carol_03", "alice_01"), names);
        assertEquals("pw-100001", next.getLastUserData().getPwd());
        assertEquals("tk-100003", next.getUserData("100003").getToken());
    }

    @Test
    public void anEventReachesEveryListener() {
        SDKEventManager events = SDKEventManager.instance();
        List<String> got = new ArrayList<>();
        // A listener that registers another one from its callback, while others are still to be called.
        events.addEventListener("a", e -> {
            got.add("a " + e.getmEventType());
            events.addEventListener("d", e2 -> got.add("d " + e2.getmEventType()));
        });
        events.addEventListener("b", e -> got.add("b " + e.getmEventType()));
        events.addEventListener("c", e -> got.add("c " + e.getmEventType()));
        events.distribute(new SDKEvent<>(SDKEvent.EventType.EVENT_LOGIN, null));
        got.sort(null);
        assertEquals(Arrays.asList("a login event", "b login event", "c login event"), got);

        got.clear();
        events.removeEventListener("b");
        events.distribute(new SDKEvent<>(SDKEvent.EventType.EVENT_LOGOUT, null));
        got.sort(null);
        assertEquals(Arrays.asList("a logout event", "c logout event", "d logout event"), got);
    }

    @Test
    public void isNextDayComparesCalendarDays() {
        // No pause yet: never a new day.
        assertFalse(CommonUtil.isNextDay(null, "2024-05-01 09:00:00"));
        // The pause time is 24-hour, the resume time 12-hour: 23:10 then 11:20 pm of the same day.
        assertFalse(CommonUtil.isNextDay("2024-05-01 23:10:00", "2024-05-01 11:20:00"));
        assertTrue(CommonUtil.isNextDay("2024-05-01 23:10:00", "2024-05-02 12:05:00"));
        assertTrue(CommonUtil.isNextDay("2024-12-31 23:59:59", "2025-01-01 12:00:01"));
    }

    private static UserData user(String uid, String name) {
        UserData u = new UserData();
        u.setUid(uid);
        u.setUserName(name);
        u.setPwd("pw-" + uid);
        u.setToken("tk-" + uid);
        return u;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Records the callbacks in order, marking any that come off the main thread. */
    private static final class Recorder<T> implements DataCallback<T> {
        final List<String> calls = new ArrayList<>();
        T response;
        String body;

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, T response) {
            this.response = response;
            add("success " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
            body = responseString;
            add("failure " + statusCode);
        }

        @Override
        public void onFinish() {
            add("finish");
        }

        boolean finished() {
            return calls.stream().anyMatch(c -> c.startsWith("finish"));
        }

        private void add(String call) {
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off main");
        }
    }
}
