// Stand-in for the game's server: the SDK's HTTPS API (sdk and pay hosts), its web pages and the push socket, from in-memory state.
package com.obmemex.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    static final String BASE = "https://sdk.api.gamesdk.example/";
    private static final int PAGE_SIZE = 10;

    // reply states: "1" success, the others a failure of one kind
    private static final String OK = "1";
    private static final String BAD_PARAM = "2";
    private static final String NOT_LOGGED_IN = "3";
    private static final String UNKNOWN_USER = "4";
    private static final String WRONG_PASSWORD = "5";
    private static final String TAKEN = "6";
    private static final String BAD_CODE = "7";
    private static final String REFUSED = "8";

    private static final Object[][] GIFTS = {
            {1, "新手礼包", "金币x1000、体力药水x5"},
            {2, "每日登录礼包", "钻石x20、扫荡券x3"},
            {3, "等级冲刺礼包", "经验卡x3、强化石x10"},
            {12, "实名认证礼包", "完成实名认证后可领取：钻石x100"},
    };

    private static class Account {
        String uid, username, password, phone, token, code, realName, idNo;
        boolean auth, vip;
        final Map<Integer, String> gifts = new LinkedHashMap<>();
    }

    public static class Order {
        public String orderId, uid, money, cpOrderNum, serverId, roleId, roleName, payType;
        public boolean paid;
        public long payTime;
        public Map<String, String> params;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextUid = 100001;
    private final Map<String, String[]> smsCodes = new LinkedHashMap<>();
    private final Set<String> activated = new HashSet<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> roleReports = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> serverReports = new CopyOnWriteArrayList<>();
    private String initRefusal;
    private volatile String unavailableCall;
    private JSONObject update;
    private JSONObject h5Update;
    private boolean noInitUpdate;
    private byte[] updateApk;
    private String updateFile;
    private final List<String> downloadRanges = new CopyOnWriteArrayList<>();
    private volatile int holdBytes = -1;
    private final Semaphore downloadRelease = new Semaphore(0);
    private final List<JSONObject> extraNotices = new ArrayList<>();

    private final PushSocket push;
    private final HttpsServer https;
    private final ExecutorService pool;

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (Exception e) {
            throw new IllegalStateException("game server stand-in could not start", e);
        }
    }

    private GameServer() throws Exception {
        SSLContext ssl = sslContext();
        push = new PushSocket(this::tokenValid);
        try {
            // Listens where the hosts setting points the SDK's server name (127.0.0.1 in stubs/hosts).
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("sdk.api.gamesdk.example"), 443), 50);
        } catch (IOException e) {
            push.stop();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        https.start();
        log("HTTPS on " + https.getAddress() + ", push socket on 127.0.0.1:" + push.port());
    }

    public void stop() {
        https.stop(0);
        pool.shutdownNow();
        push.stop();
        log("stopped");
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.keyStore");
        String pass = System.getProperty("javax.net.ssl.keyStorePassword");
        if (path == null) {
            path = System.getProperty("javax.net.ssl.trustStore");
            pass = System.getProperty("javax.net.ssl.trustStorePassword");
        }
        char[] pw = pass == null ? new char[0] : pass.toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(path), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void log(String msg) {
        System.out.println("[GameServer] " + msg);
    }

    // ---- test accessors ----

    public synchronized String lastSmsCode(String phone) {
        String[] entry = smsCodes.get(phone);
        return entry == null ? null : entry[0];
    }

    /** Makes user/init answer a failure with this msg; null accepts init again. */
    public synchronized void refuseInit(String msg) {
        initRefusal = msg;
    }

    /** Makes this call (e.g. "safe/payLog") answer HTTP 503, as an overloaded server would; null answers it again. */
    public void makeUnavailable(String call) {
        unavailableCall = call;
    }

    /** Offers a full update in init and checkUpgrade; the apk bytes are served at its download url. */
    public synchronized void setUpdate(String sdkVersion, String packageVersion, int type, String description, byte[] apk) {
        updateFile = "QLGAME" + sdkVersion + ".apk";
        updateApk = apk;
        update = obj("sdk_version", sdkVersion, "type", type, "description", description,
                "package_size", String.format("%.2fMB", apk.length / 1048576.0), "package_version", packageVersion,
                "download", BASE + "download/" + updateFile, "package_md5", hex(digest(apk)));
    }

    /** Adds an H5 switch to init's update block: type 1 or 2, to gameUrl at updateTime (ms). */
    public synchronized void setH5Update(int type, String gameUrl, long updateTime) {
        h5Update = obj("type", type, "game_url", gameUrl, "new_game_id", 0, "update_time", updateTime);
    }

    /** Makes user/init answer with no update block at all. */
    public synchronized void dropInitUpdate() {
        noInitUpdate = true;
    }

    /** The Range header of each update download, in order ("null" when it had none). */
    public List<String> downloadRanges() {
        return new ArrayList<>(downloadRanges);
    }

    /** The next ranged update download sends its first bytes, then waits for releaseDownload(). */
    public void holdDownload(int bytes) {
        holdBytes = bytes;
    }

    public void releaseDownload() {
        downloadRelease.release();
    }

    /** Publishes count more notices (type 1), newer than the built-in ones: newest (highest id) first. */
    public synchronized void addNotices(int count) {
        for (int i = 0; i < count; i++) {
            int id = 100 + extraNotices.size();
            extraNotices.add(0, obj("id", id, "title", "【活动】第" + id + "期福利", "url", BASE + "article.html?id=" + id, "isstrong", "0",
                    "color", "", "publish_time", String.valueOf(now() - 60), "short_title", "福利" + id));
        }
    }

    /** Registers an account as user/reg would; returns its uid. */
    public synchronized String addAccount(String username, String password) {
        return newAccount(username, password, null).uid;
    }

    /** Registers an account with a bound phone; returns its uid. */
    public synchronized String addAccount(String username, String password, String phone) {
        return newAccount(username, password, phone).uid;
    }

    /** Makes the account a VIP one: its next login reply says so. */
    public synchronized void setVip(String username) {
        byName(username).vip = true;
    }

    /** A copy of an account found by uid, username or phone: uid, username, phone, auth, token, code. */
    public synchronized JSONObject account(String key) {
        Account a = accounts.get(key);
        if (a == null) {
            a = byName(key);
        }
        if (a == null) {
            return null;
        }
        return obj("uid", a.uid, "username", a.username, "phone", a.phone, "auth", a.auth, "token", a.token, "code", a.code);
    }

    public List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** Marks an order paid (the billing stand-in never does) and pushes the pay message to its user. */
    public boolean markPaid(String orderId) {
        Order paid = null;
        synchronized (this) {
            for (Order o : orders) {
                if (o.orderId.equals(orderId) && !o.paid) {
                    o.paid = true;
                    o.payTime = now();
                    o.payType = "1".equals(o.params.get("haswx")) ? "微信支付" : "支付宝";
                    paid = o;
                }
            }
        }
        if (paid == null) {
            return false;
        }
        pushPay(paid.uid, String.valueOf(Long.parseLong(paid.money) * 100), paid.orderId);
        return true;
    }

    public List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    public List<Map<String, String>> serverReports() {
        return new ArrayList<>(serverReports);
    }

    /** The device data the socket client of uid sent after its login. */
    public JSONObject deviceData(String uid) {
        return push.deviceData(uid);
    }

    /** Uids of the socket clients whose login was accepted. */
    public List<String> socketUids() {
        return push.loggedInUids();
    }

    /** Pings the socket clients of uid now, as the server's timer does. */
    public int pushPing(String uid) {
        return push.push(uid, obj("type", "ping"));
    }

    /** How many pings the socket clients of uid answered. */
    public int pingReplies(String uid) {
        return push.pingReplies(uid);
    }

    /** Writes text to the socket clients of uid as it is, one write per part. */
    public int pushRaw(String uid, String... parts) {
        return push.pushRaw(uid, parts);
    }

    /** Stops the server's ping timer. */
    public void stopPings() {
        push.stopPings();
    }

    /** Takes the push socket down (connections are refused); the HTTPS API stays. */
    public void stopPushSocket() {
        push.stop();
    }

    public int pushNotice(String title, String content) {
        return push.push(null, message("notice", null, null, obj("title", title, "content", content)));
    }

    public int pushKick(String uid, String message) {
        return push.push(uid, message("kick", 1, message, null));
    }

    public int pushReal(String uid, String message) {
        return push.push(uid, message("real", 1, message, obj("uid", uid)));
    }

    /** money in fen. */
    public int pushPay(String uid, String money, String orderId) {
        return push.push(uid, message("pay", 1, null, obj("uid", uid, "money", money, "order_id", orderId)));
    }

    private static JSONObject message(String type, Integer code, String message, JSONObject data) {
        JSONObject m = obj("type", type);
        if (code != null) {
            m.put("code", code);
        }
        if (message != null) {
            m.put("message", message);
        }
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if ("/".equals(path) && query.containsKey("ct")) {
                Map<String, String> p = new LinkedHashMap<>(query);
                p.remove("ct");
                p.remove("ac");
                p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String call = query.get("ct") + "/" + query.get("ac");
                log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + call + " " + p);
                if (call.equals(unavailableCall)) {
                    send(ex, 503, "text/plain;charset=utf-8", "service unavailable");
                    return;
                }
                Object reply;
                synchronized (this) {
                    reply = api(call, p);
                }
                if (reply == null) {
                    send(ex, 404, "application/json;charset=utf-8", fail(BAD_PARAM, "unknown call " + call).toJSONString());
                } else if (reply instanceof String) {
                    send(ex, 200, "text/html;charset=utf-8", (String) reply);
                } else {
                    log("-> " + reply);
                    send(ex, 200, "application/json;charset=utf-8", ((JSONObject) reply).toJSONString());
                }
            } else {
                log(ex.getRequestMethod() + " " + path);
                page(ex, path, query);
            }
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain;charset=utf-8", "server error");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private Object api(String call, Map<String, String> p) {
        switch (call) {
            case "user/init": return init();
            case "user/active": return active(p);
            case "user/rand": return rand();
            case "user/reg": return register(p);
            case "user/login": return login(p);
            case "user/autoLogin": return autoLogin(p);
            case "user/verify": return verifyLogin(p);
            case "user/verity": return userSms(p);
            case "user/resetPwd": return resetPwd(p);
            case "user/service": return ok("", kefu());
            case "user/selectServer": serverReports.add(p); return ok("上报成功", null);
            case "user/role": roleReports.add(p); return ok("上报成功", null);
            case "user/checkUpgrade": return checkUpgrade();
            case "pay/preOrder": return preOrder(p);
        }
        if (!call.startsWith("safe/")) {
            return null;
        }
        Account a = session(p);
        if (a == null) {
            return fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        switch (call) {
            case "safe/verity": return safeSms(a, p);
            case "safe/bind": return bindPhone(a, p);
            case "safe/unbind": return unbindPhone(a, p);
            case "safe/modifyPwd": return modifyPwd(a, p);
            case "safe/realAuth": return realAuth(a, p);
            case "safe/quit": a.token = null; return ok("已退出登录", null);
            case "safe/getGiftList": return giftList(a);
            case "safe/getGift": return getGift(a, p);
            case "safe/getGiftUserList": return receivedGifts(a);
            case "safe/payLog": return payLog(a, p);
            case "safe/article": return articleList(p);
            case "safe/service": return ok("", vipKefu());
        }
        return null;
    }

    /** An ordered object from key, value pairs. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject r = obj("state", OK, "msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static JSONObject fail(String state, String msg) {
        return obj("state", state, "msg", msg);
    }

    // ---- init, reports, update ----

    private JSONObject init() {
        if (initRefusal != null) {
            return fail(REFUSED, initRefusal);
        }
        JSONObject block = update == null ? obj() : obj("full", update.clone());
        if (h5Update != null) {
            block.put("h5", h5Update);
        }
        return ok("", obj("server_time", String.valueOf(now()), "config", obj("is_adult", 1), "kefu", kefu(),
                "activity", obj("red_packet", 1, "red_packet_url", BASE + "redpacket.html?from=sdk"),
                "update", noInitUpdate ? null : block));
    }

    private JSONObject active(Map<String, String> p) {
        String device = p.get("uuid") + "/" + p.get("game_id");
        return ok(activated.add(device) ? "激活成功" : "设备已激活", null);
    }

    private JSONObject checkUpgrade() {
        if (update == null) {
            return fail("0", "当前已是最新版本");
        }
        JSONObject data = obj();
        for (String k : new String[]{"download", "package_md5", "package_size", "package_version", "sdk_version", "description"}) {
            data.put(k, update.get(k));
        }
        return ok("发现新版本", data);
    }

    private static JSONObject kefu() {
        return obj("qq", "800012345", "weixin", "gamesdk_kefu", "mail", "kefu@gamesdk.example", "phone", "400-800-1234");
    }

    private static JSONObject vipKefu() {
        return obj("qq", "800067890", "weixin", "gamesdk_vip", "mail", "vip@gamesdk.example", "phone", "400-800-5678");
    }

    // ---- accounts ----

    private Account newAccount(String username, String password, String phone) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = username;
        a.password = password;
        a.phone = phone;
        a.code = "g" + a.uid;
        accounts.put(a.uid, a);
        log("new account uid=" + a.uid + " username=" + username + (phone == null ? "" : " phone=" + phone));
        return a;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.username.equals(name)) {
                return a;
            }
        }
        return byPhone(name);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account session(Map<String, String> p) {
        Account a = accounts.get(String.valueOf(p.get("uid")));
        return a != null && a.token != null && a.token.equals(p.get("token")) ? a : null;
    }

    private synchronized boolean tokenValid(String uid, String token) {
        Account a = uid == null ? null : accounts.get(uid);
        return a != null && a.token != null && a.token.equals(token);
    }

    private JSONObject loginData(Account a) {
        return obj("uid", a.uid, "token", a.token, "code", a.code, "sign", loginSign(a),
                "verify_url", BASE + "?ct=user&ac=verify", "socket_ip", "127.0.0.1:" + push.port(),
                "phone_hint", a.phone == null ? "true" : "false", "auth_close", "0",
                "auth", a.auth ? "true" : "false", "phone", a.phone != null ? "true" : "false", "vip", a.vip);
    }

    private static String loginSign(Account a) {
        return hex(digest((a.uid + a.code + a.token).getBytes(StandardCharsets.UTF_8)));
    }

    private String randomText(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static boolean validName(String s) {
        return s != null && s.matches("[A-Za-z0-9_]{6,20}");
    }

    private static boolean validPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 20;
    }

    private static boolean validPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private JSONObject rand() {
        String name;
        do {
            name = "ql" + (10000000 + random.nextInt(90000000));
        } while (byName(name) != null);
        return ok("", obj("username", name, "password", randomText("abcdefghijkmnpqrstuvwxyz23456789", 8)));
    }

    private JSONObject register(Map<String, String> p) {
        String username = p.get("username");
        String password = p.get("password");
        if (!validPassword(password)) {
            return fail(BAD_PARAM, "密码需为6-20位");
        }
        Account a;
        if ("2".equals(p.get("reg_type"))) {
            if (!validPhone(username)) {
                return fail(BAD_PARAM, "手机号格式不正确");
            }
            if (byName(username) != null) {
                return fail(TAKEN, "该手机号已注册，请直接登录");
            }
            if (!useCode(username, "reg", p.get("verity"))) {
                return fail(BAD_CODE, "验证码错误或已失效");
            }
            a = newAccount(username, password, username);
        } else if ("1".equals(p.get("reg_type"))) {
            if (!validName(username)) {
                return fail(BAD_PARAM, "用户名需为6-20位字母、数字或下划线");
            }
            if (byName(username) != null) {
                return fail(TAKEN, "用户名已被注册");
            }
            a = newAccount(username, password, null);
        } else {
            return fail(BAD_PARAM, "注册类型不正确");
        }
        a.token = newToken();
        return ok("注册成功", loginData(a));
    }

    private JSONObject login(Map<String, String> p) {
        String username = p.get("username");
        Account a = username == null || username.isEmpty() ? null : byName(username);
        if (a == null) {
            return fail(UNKNOWN_USER, "用户不存在");
        }
        if (!a.password.equals(p.get("password"))) {
            return fail(WRONG_PASSWORD, "密码错误");
        }
        a.token = newToken();
        return ok("登录成功", loginData(a));
    }

    private JSONObject autoLogin(Map<String, String> p) {
        Account a = accounts.get(String.valueOf(p.get("uid")));
        if (a == null) {
            return fail(UNKNOWN_USER, "用户不存在");
        }
        if (a.token == null || !a.token.equals(p.get("token"))) {
            return fail(NOT_LOGGED_IN, "登录已过期，请重新登录");
        }
        return ok("登录成功", loginData(a));
    }

    /** The verify_url given at login: the game's server checks a user's code and sign here. */
    private JSONObject verifyLogin(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (a.code.equals(p.get("code")) && a.token != null && loginSign(a).equals(p.get("sign"))) {
                return ok("验证通过", obj("code", a.code));
            }
        }
        return fail(NOT_LOGGED_IN, "登录验证失败");
    }

    private JSONObject resetPwd(Map<String, String> p) {
        String phone = p.get("phone");
        Account a = byPhone(phone);
        if (a == null) {
            return fail(UNKNOWN_USER, "该手机号未绑定账号");
        }
        if (!validPassword(p.get("password"))) {
            return fail(BAD_PARAM, "密码需为6-20位");
        }
        if (!useCode(phone, "find", p.get("verity"))) {
            return fail(BAD_CODE, "验证码错误或已失效");
        }
        a.password = p.get("password");
        a.token = null;
        return phoneReply("密码已重置", phone);
    }

    private JSONObject modifyPwd(Account a, Map<String, String> p) {
        if (!a.password.equals(p.get("old_pwd"))) {
            return fail(WRONG_PASSWORD, "原密码错误");
        }
        if (!validPassword(p.get("new_pwd"))) {
            return fail(BAD_PARAM, "新密码需为6-20位");
        }
        a.password = p.get("new_pwd");
        return ok("密码修改成功", null);
    }

    private JSONObject realAuth(Account a, Map<String, String> p) {
        if (a.auth) {
            return fail(TAKEN, "已完成实名认证");
        }
        String name = p.get("name") == null ? "" : p.get("name").trim();
        if (name.length() < 2) {
            return fail(BAD_PARAM, "请输入真实姓名");
        }
        String idNo = p.get("id_no");
        if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
            return fail(BAD_PARAM, "身份证号码格式不正确");
        }
        a.auth = true;
        a.realName = name;
        a.idNo = idNo;
        return ok("实名认证成功", null);
    }

    // ---- SMS codes and phones ----

    private JSONObject sendCode(String phone, String purpose) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, new String[]{code, purpose});
        System.out.println("[GameServer] SMS to " + phone + ": verification code " + code + " (" + purpose + ")");
        return phoneReply("验证码已发送", phone);
    }

    private boolean useCode(String phone, String purpose, String code) {
        String[] entry = phone == null ? null : smsCodes.get(phone);
        if (entry != null && entry[1].equals(purpose) && entry[0].equals(code)) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    private static JSONObject phoneReply(String msg, String phone) {
        String masked = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        JSONObject r = ok(msg, obj("phone", masked));
        r.put("phone", masked);
        return r;
    }

    private JSONObject userSms(Map<String, String> p) {
        String phone = p.get("phone");
        if (!validPhone(phone)) {
            return fail(BAD_PARAM, "手机号格式不正确");
        }
        if ("reg".equals(p.get("type"))) {
            if (byName(phone) != null) {
                return fail(TAKEN, "该手机号已注册，请直接登录");
            }
            return sendCode(phone, "reg");
        }
        if ("find".equals(p.get("type"))) {
            if (byPhone(phone) == null) {
                return fail(UNKNOWN_USER, "该手机号未绑定账号");
            }
            return sendCode(phone, "find");
        }
        return fail(BAD_PARAM, "验证码类型不正确");
    }

    private JSONObject safeSms(Account a, Map<String, String> p) {
        String phone = p.get("phone");
        if (!validPhone(phone)) {
            return fail(BAD_PARAM, "手机号格式不正确");
        }
        if ("unbind".equals(p.get("type"))) {
            if (!phone.equals(a.phone)) {
                return fail(BAD_PARAM, "手机号与账号绑定的不一致");
            }
            return sendCode(phone, "unbind");
        }
        if (a.phone != null) {
            return fail(TAKEN, "当前账号已绑定手机");
        }
        if (byPhone(phone) != null) {
            return fail(TAKEN, "该手机号已被其他账号绑定");
        }
        return sendCode(phone, "bind");
    }

    private JSONObject bindPhone(Account a, Map<String, String> p) {
        String phone = p.get("phone");
        if (a.phone != null) {
            return fail(TAKEN, "当前账号已绑定手机");
        }
        if (byPhone(phone) != null) {
            return fail(TAKEN, "该手机号已被其他账号绑定");
        }
        if (!useCode(phone, "bind", p.get("code"))) {
            return fail(BAD_CODE, "验证码错误或已失效");
        }
        a.phone = phone;
        return phoneReply("绑定成功", phone);
    }

    private JSONObject unbindPhone(Account a, Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.equals(a.phone)) {
            return fail(BAD_PARAM, "手机号与账号绑定的不一致");
        }
        if (!a.password.equals(p.get("password"))) {
            return fail(WRONG_PASSWORD, "密码错误");
        }
        if (!useCode(phone, "unbind", p.get("code"))) {
            return fail(BAD_CODE, "验证码错误或已失效");
        }
        a.phone = null;
        return phoneReply("解绑成功", phone);
    }

    // ---- gifts ----

    private JSONObject giftList(Account a) {
        JSONArray list = new JSONArray();
        for (Object[] g : GIFTS) {
            list.add(obj("type_id", g[0], "type_name", g[1], "explain", g[2], "received", a.gifts.containsKey((Integer) g[0]) ? 2 : 0));
        }
        return ok("", list);
    }

    private JSONObject getGift(Account a, Map<String, String> p) {
        Object[] gift = null;
        for (Object[] g : GIFTS) {
            if (String.valueOf(g[0]).equals(p.get("type_id"))) {
                gift = g;
            }
        }
        if (gift == null) {
            return fail(BAD_PARAM, "礼包不存在");
        }
        int id = (Integer) gift[0];
        if (a.gifts.containsKey(id)) {
            return fail(TAKEN, "该礼包已领取");
        }
        if (id == 12 && !a.auth) {
            return fail(REFUSED, "请先完成实名认证");
        }
        String code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 12);
        a.gifts.put(id, code);
        return ok("领取成功", obj("code", code));
    }

    private JSONObject receivedGifts(Account a) {
        JSONArray list = new JSONArray();
        for (Object[] g : GIFTS) {
            String code = a.gifts.get((Integer) g[0]);
            if (code != null) {
                list.add(obj("type_id", String.valueOf(g[0]), "type_name", g[1], "explain", g[2], "uid", a.uid, "code", code));
            }
        }
        return ok("", list);
    }

    // ---- pay, recharge log ----

    private String preOrder(Map<String, String> p) {
        Account a = accounts.get(String.valueOf(p.get("uid")));
        if (a == null) {
            for (Account x : accounts.values()) {
                if (x.code.equals(p.get("uid"))) {
                    a = x;
                }
            }
        }
        if (a == null) {
            return Pages.payError("用户不存在");
        }
        long fee;
        try {
            fee = Long.parseLong(p.get("total_fee"));
        } catch (NumberFormatException e) {
            fee = 0;
        }
        if (fee <= 0) {
            return Pages.payError("金额不正确");
        }
        Order o = new Order();
        o.orderId = "QL" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1);
        o.uid = a.uid;
        o.money = String.valueOf(fee);
        o.cpOrderNum = p.get("cp_order_num");
        o.serverId = p.get("server_id");
        o.roleId = p.get("role_id");
        o.roleName = p.get("role_name");
        o.params = Collections.unmodifiableMap(new LinkedHashMap<>(p));
        orders.add(o);
        log("order " + o.orderId + " uid=" + o.uid + " total_fee=" + fee + " (unpaid)");
        return Pages.payPage(o);
    }

    private JSONObject payLog(Account a, Map<String, String> p) {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders) {
            if (o.paid && o.uid.equals(a.uid)) {
                paid.add(o);
            }
        }
        paid.sort((x, y) -> Long.compare(y.payTime, x.payTime));
        List<JSONObject> items = new ArrayList<>();
        for (Order o : paid) {
            items.add(obj("order_id", o.orderId, "money", o.money, "pay_type", o.payType, "pay_time", String.valueOf(o.payTime)));
        }
        return ok("", paged(items, p.get("page")));
    }

    private static JSONObject paged(List<JSONObject> items, String pageParam) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return obj("pagecount", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                "data", new JSONArray(new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)))));
    }

    private JSONObject articleList(Map<String, String> p) {
        List<JSONObject> items = new ArrayList<>("1".equals(p.get("type")) ? extraNotices : Collections.<JSONObject>emptyList());
        for (Pages.Article a : Pages.ARTICLES) {
            if (a.type.equals(p.get("type"))) {
                items.add(obj("id", a.id, "title", a.title, "url", BASE + "article.html?id=" + a.id, "isstrong", a.isstrong,
                        "color", a.color, "publish_time", String.valueOf(a.publishTime), "short_title", a.shortTitle));
            }
        }
        return ok("", paged(items, p.get("page")));
    }

    // ---- plain GET pages ----

    private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException, InterruptedException {
        String body = Pages.page(path, q);
        byte[] apk;
        String file;
        synchronized (this) {
            apk = updateApk;
            file = updateFile;
            for (JSONObject n : extraNotices) {
                if (body == null && path.equals("/article.html") && n.getString("id").equals(q.get("id"))) {
                    body = Pages.html(n.getString("title"), "<p>" + n.getString("short_title") + "活动进行中，欢迎参与。</p>");
                }
            }
        }
        if (body != null) {
            send(ex, 200, "text/html;charset=utf-8", body);
        } else if (apk != null && path.equals("/download/" + file)) {
            sendFile(ex, apk);
        } else {
            send(ex, 404, "text/html;charset=utf-8", Pages.html("404", "<p>页面不存在</p>"));
        }
    }

    private void sendFile(HttpExchange ex, byte[] data) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        downloadRanges.add(String.valueOf(range));
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            String end = range.substring(range.indexOf('-') + 1);
            int to = end.isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(end));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
            ex.sendResponseHeaders(206, part.length == 0 ? -1 : part.length);
            int hold = holdBytes;
            holdBytes = -1;
            int first = hold < 0 ? part.length : Math.min(hold, part.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(part, 0, first);
                if (hold >= 0) {
                    os.flush();
                    downloadRelease.tryAcquire(30, TimeUnit.SECONDS);
                }
                os.write(part, first, part.length - first);
            }
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", data);
    }

    // ---- small helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
