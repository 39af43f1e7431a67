/*
 * Reports app lifecycle, account, role and payment events to several ad-attribution SDKs
 * (AppLog/GameReportHelper, GDTAction/ActionUtils, TurboAgent, BaiduAction, GismSDK) through one
 * shared singleton. Each method checks the static SDKParams flags and calls only the SDKs that are
 * switched on, so one call site in the game feeds every enabled channel. onCreate or init must run
 * first, because they store the Context that register and login later use for the HAS_REGISTER
 * preference. login can trigger register on a first install, and pay turns one amount string into
 * a different unit for each SDK.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description <AD统计处理>
 */

public class ADHelper {

    /**
     * Lazily created single instance; volatile so the double-checked locking in instance() never
     * hands out a partly built object.
     */
    private static volatile ADHelper mAD = null;
    private Context mContext; // 上下文

    /**
     * Checks once without the lock for speed and again inside it, so two threads racing on first
     * use still create only one ADHelper.
     */
    public static ADHelper instance() {
        if (mAD == null) {
            synchronized (ADHelper.class) {
                if (mAD == null) {
                    mAD = new ADHelper();
                }
            }
        }
        return mAD;
    }

    /**
     * Sets up the SDKs that need early setup (GDTAction, BaiduAction, GismSDK) and logs every
     * flag; AppLog and TurboAgent are set up later in init.
     */
    public void onCreate(Context context) {
        mContext = context;
        HTLog.e("JRTT_FLAG == " + SDKParams.JRTT_FLAG);
        HTLog.e("GDT_FLAG == " + SDKParams.GDT_FLAG);
        HTLog.e("KS_FLAG == " + SDKParams.KS_FLAG);
        HTLog.e("BD_FLAG == " + SDKParams.BD_FLAG);
        HTLog.e("UC_FLAG == " + SDKParams.UC_FLAG);
        if (SDKParams.JRTT_FLAG) { // 头条
        }

        if (SDKParams.GDT_FLAG) { // 高达
            GDTAction.init(context, SDKParams.GDT_USER_ID, SDKParams.GDT_APP_KEY, SDKParams.GDT_CHANEL);
            HTLog.i("高达初始化GDTAction");
        }

        if (SDKParams.KS_FLAG) { // 快手

        }

        if (SDKParams.BD_FLAG) { // 百度
            BaiduAction.setPrintLog(true);
            HTLog.e("BD_APP_ID == " + SDKParams.BD_APP_ID);
            HTLog.e("BD_APP_KEY == " + SDKParams.BD_APP_KEY);
            // Long.valueOf throws NumberFormatException if BD_APP_ID is not numeric, which aborts
            // the rest of onCreate, including the GismSDK setup.
            BaiduAction.init(context, Long.valueOf(SDKParams.BD_APP_ID), SDKParams.BD_APP_KEY);
            BaiduAction.setActivateInterval(context, 7);
            // 配置MA对个性化广告的支持
            BaiduAction.setPrivacyStatus(1);
        }

        if (SDKParams.UC_FLAG) { // UC
            // Built from QLApplicationManager's Application, not the context passed in, so it does
            // not depend on which Context the caller hands over.
            GismSDK.init(GismConfig.newBuilder(QLApplicationManager.getApplication())
                    .appID(SDKParams.UC_SDK_ID)
                    .appName(SDKParams.UC_APP_NAME)
                    .appChannel(SDKParams.UC_CHANEL)
                    .build());
            // PAY_TEST also switches test amounts on in pay, so test builds get GismSDK debug
            // output as well.
            if (SDKParams.PAY_TEST) {
                GismSDK.debug();
            }
        }
    }

    /**
     * 在主Activity的onResume中埋点，用于统计时长和使用频率
     *
     * @param context
     */
    public void onResume(Context context) {
        if (SDKParams.JRTT_FLAG) { // 头条
            AppLog.onResume(context);
        }
        if (SDKParams.GDT_FLAG) { // 高达
            GDTAction.logAction("START_APP");
        }
        if (SDKParams.KS_FLAG) { // 快手
            // When KS_FLAG is on, the context must be an Activity; any other Context throws
            // ClassCastException here and in onPaused.
            TurboAgent.onPageResume((Activity) context);
        }
    }

    public void onPaused(Context context) {
        if (SDKParams.JRTT_FLAG) { // 头条
            AppLog.onPause(context);
        }
        if (SDKParams.GDT_FLAG) { // 高达

        }
        if (SDKParams.KS_FLAG) { // 快手
            TurboAgent.onPagePause((Activity) context);
        }
    }

    public void onDestroy(Context context) {
        if (SDKParams.JRTT_FLAG) { // 头条

        }

        if (SDKParams.GDT_FLAG) { // 高达

        }

        if (SDKParams.KS_FLAG) { // 快手

        }

        if (SDKParams.UC_FLAG) { // UC
            // exit() makes the same GismSDK.onExitApp call, so a caller that uses both reports the
            // exit twice.
            GismSDK.onExitApp();
        }
    }

    // 初始化各个渠道
    public void init(Context context) {
        // Overwrites the Context stored by onCreate; register and login read preferences through
        // whichever was set last.
        mContext = context;
        if (SDKParams.JRTT_FLAG) { // 头条
            try {
                // A non-empty CHANNEL_PACKAGE wins over the fixed JRTT_CHANEL; the same choice is
                // repeated in register, login and pay so every AppLog event carries one channel.
                InitConfig config = new InitConfig(SDKParams.JRTT_APP_ID, GameParams.CHANNEL_PACKAGE.equals("") ? SDKParams.JRTT_CHANEL : GameParams.CHANNEL_PACKAGE);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAbEnable(true);
                config.setAutoStart(true);
                AppLog.init(mContext, config);

                // 游戏ID
                Map<String, Object> map = new HashMap();
                map.put("channel_id", GameParams.GAME_CHANNEL_ID);
                map.put("package_name", GameParams.GAME_PACKAGE_NAME);
                // AppLog.setHeaderInfo takes a HashMap, hence the cast of the Map built just
                // above.
                AppLog.setHeaderInfo((HashMap) map);
                HTLog.e("Applog 初始化");
            } catch (Exception e) {
                HTLog.e("Applog 初始化失败：" + e.getMessage());
            }
        }

        if (SDKParams.GDT_FLAG) { // 高达

        }

        if (SDKParams.KS_FLAG) { // 快手
            // When an OAID is already known, a proxy returns it to TurboAgent; otherwise
            // TurboAgent starts without a proxy or channel.
            if (!TextUtils.isEmpty(SDKParams.SDK_OAID)) {
                TurboAgent.init(TurboConfig.TurboConfigBuilder.create(mContext)
                        .setAppId(SDKParams.KS_APP_ID)
                        .setAppName(SDKParams.KS_APP_NAME)
                        .setAppChannel(SDKParams.KS_CHANEL)
                        .setOAIDProxy(new OAIDProxy() {
                            @Override
                            public String getOAID() {
                                return SDKParams.SDK_OAID;
                            }
                        })
                        .setEnableDebug(SDKParams.PAY_TEST)
                        .build());
            } else {
                TurboAgent.init(TurboConfig.TurboConfigBuilder.create(mContext)
                        .setAppId(SDKParams.KS_APP_ID)
                        .setAppName(SDKParams.KS_APP_NAME)
                        .setEnableDebug(SDKParams.PAY_TEST)
                        .build());
                HTLog.e("TurboLog, 初始化 KS_APP_ID == " + SDKParams.KS_APP_ID);
                HTLog.e("TurboLog, 初始化 KS_APP_NAME == " + SDKParams.KS_APP_NAME);
            }
            // APP 激活回传
            TurboAgent.onAppActive();
        }
        if (SDKParams.UC_FLAG) {
            GismSDK.onLaunchApp();
        }
    }

    /**
     * 注册账户回传 针对实时回传的渠道
     */
    public void register(String registerType, String userUniqueId) {
        // Stores a persisted "already registered" marker whenever any channel is enabled; login
        // reads the same key to decide whether to report a registration first.
        if (SDKParams.JRTT_FLAG || SDKParams.GDT_FLAG || SDKParams.KS_FLAG || SDKParams.BD_FLAG || SDKParams.UC_FLAG) {
            SDKParams.HAS_REGISTER_FLAG = (Boolean) SharedPreferenceUtil.getPreference(mContext, "HAS_REGISTER", false);
            if (!SDKParams.HAS_REGISTER_FLAG) {
                SharedPreferenceUtil.savePreference(mContext, "HAS_REGISTER", true);
            }
        }
        if (SDKParams.JRTT_FLAG) { // 头条
            // Every call reports a registration, even one made when the marker was already set.
            GameReportHelper.onEventRegister(GameParams.CHANNEL_PACKAGE.equals("") ? SDKParams.JRTT_CHANEL : GameParams.CHANNEL_PACKAGE, true);
            HTLog.i("AppLog>>register UserUniqueID = " + userUniqueId);
            // 请保证渠道+userID唯一
            AppLog.setUserUniqueID(userUniqueId);
        }

        if (SDKParams.GDT_FLAG) { // 高达
            ActionUtils.onRegister(SDKParams.GDT_CHANEL, true);
            HTLog.i("GDTAction register");
        }

        if (SDKParams.KS_FLAG) { // 快手
            TurboAgent.onRegister();
        }

        if (SDKParams.BD_FLAG) { // 百度
            BaiduAction.logAction("REGISTER");
        }

        if (SDKParams.UC_FLAG) { // UC
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType(registerType).build());
        }
    }

    /**
     * 登录账户回传 针对实时回传的渠道
     */
    public void login(String loginType, String userUniqueId) {
        if (SDKParams.JRTT_FLAG || SDKParams.GDT_FLAG || SDKParams.KS_FLAG || SDKParams.BD_FLAG || SDKParams.UC_FLAG) {
            SDKParams.HAS_REGISTER_FLAG = (Boolean) SharedPreferenceUtil.getPreference(mContext, "HAS_REGISTER", false);
            // On a first install with no marker, the marker is saved before register runs;
            // register then reads true, does not save again, and sends the registration events
            // ahead of the login events below.
            if (SDKParams.FIRST_INSTALL_FLAG && !SDKParams.HAS_REGISTER_FLAG) {
                SharedPreferenceUtil.savePreference(mContext, "HAS_REGISTER", true);
                register(loginType, userUniqueId);
            }
        }

        if (SDKParams.JRTT_FLAG) { // 头条
            GameReportHelper.onEventLogin(GameParams.CHANNEL_PACKAGE.equals("") ? SDKParams.JRTT_CHANEL : GameParams.CHANNEL_PACKAGE, true);
            HTLog.i("AppLog>>Login UserUniqueID = " + userUniqueId);
            // 请保证渠道+userID唯一
            AppLog.setUserUniqueID(userUniqueId);
        }
        if (SDKParams.GDT_FLAG) { // 高达
            // A loginType of "login" is replaced by GDT_CHANEL; any other value, such as a
            // third-party login name, is passed through as the channel.
            ActionUtils.onLogin(loginType.equals("login") ? SDKParams.GDT_CHANEL : loginType, true);
        }
        if (SDKParams.KS_FLAG) { // 快手
            // Only registers a listener; the OAID it gets back is not stored.
            TurboAgent.registerOAIDListener(mContext, new OAIDListener() {
                @Override
                public void OnOAIDValid(String s) {
                    // OAID 获取成功后的回调
                }
            });
        }

        if (SDKParams.BD_FLAG) { // 百度
            BaiduAction.logAction("LOGIN");
        }
    }

    /**
     * 创建角色 针对实时回传的渠道(通常传角色)
     */
    public void onCreateRole(SubmitRoleData data) {
        if (SDKParams.GDT_FLAG) { // 高达
            ActionUtils.onCreateRole(data.getRole_name());
        }

        if (SDKParams.KS_FLAG) { // 快手
            TurboAgent.onGameCreateRole(data.getRole_name());
        }

        if (SDKParams.UC_FLAG) { // UC
            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
        }
    }

    /**
     * 更新角色等级信息 针对实时回传的渠道
     */
    public void onUpdateLevel(SubmitRoleData data) {
        if (SDKParams.GDT_FLAG) { // 高达
            // Integer.valueOf throws NumberFormatException when the role level is empty or not
            // numeric; the same parse is repeated for TurboAgent and GismSDK.
            ActionUtils.onUpdateLevel(Integer.valueOf(data.getRole_level()));
        }

        if (SDKParams.KS_FLAG) { // 快手
            TurboAgent.onGameUpgradeRole(Integer.valueOf(data.getRole_level()));
        }

        if (SDKParams.UC_FLAG) { // UC
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(Integer.valueOf(data.getRole_level())).build());
        }
    }

    /**
     * 注销 针对实时回传的渠道
     */
    public void logout() {
        if (SDKParams.JRTT_FLAG) { // 头条
            AppLog.setUserUniqueID(null);
        }
        if (SDKParams.GDT_FLAG) { // 高达

        }
        if (SDKParams.KS_FLAG) { // 快手

        }
    }

    /**
     * 退出 针对实时回传的渠道
     */
    public void exit() {
        if (SDKParams.UC_FLAG) { // UC
            GismSDK.onExitApp();
        }
    }

    /**
     * 生产订单 针对实时回传的渠道
     */
    public void createOrder(PayInfo payInfo, String orderId) {
        if (SDKParams.JRTT_FLAG) { // 头条

        }

        if (SDKParams.GDT_FLAG) { // 高达
            // Fixed values are sent; payInfo and orderId are not used.
            ActionUtils.onCheckout("游戏币", "元宝", "1", 1, false, "钻石", "CNY", true);
            HTLog.i("GDTAction checkout");
        }
        if (SDKParams.KS_FLAG) { // 快手

        }
    }

    /**
     * 支付回传 参数约定：
     * content_type String 内容类型，通常为充值货币，如：游戏币
     * content_id String 内容 id，通常为充值货币的商品 id，如：元宝
     * content_num int 内容数量，通常为充值货币的数量，如：1
     * currency_type String 结算币种，如：CNY
     * <p>
     * 将充值的金额传给百度
     */
    public void pay(String uid, String amount, String orderId) {
        if (SDKParams.JRTT_FLAG) { // 头条
            HTLog.i("AppLog>>pay");
            String channel = GameParams.CHANNEL_PACKAGE.equals("") ? SDKParams.JRTT_CHANEL : GameParams.CHANNEL_PACKAGE;

            // The amount string is treated as fen; integer division truncates, e.g. "648" becomes
            // 6 and "50" becomes 0.
            int amount_RMB = Integer.valueOf(amount) / 100;

            if (SDKParams.PAY_TEST) {
                // In test mode every channel reports a fixed 6 in its own unit (600 for
                // BaiduAction, which takes fen).
                amount_RMB = 6;
            }

            // For the game whose ID equals RANDOM_ID, purchases below RANDOM_NUM are reported only
            // when the random draw allows; all other cases always report.
            if (SDKParams.PAY_RANDOM) {
                if (GameParams.GAME_ID.equals(SDKParams.RANDOM_ID)) {
                    if (amount_RMB < Integer.valueOf(SDKParams.RANDOM_NUM)) {
                        Random rand = new Random();
                        // nextInt(99) + 1 gives 1..99, and 70..99 is 30 of those 99 values, so
                        // about 30% of small purchases are reported.
                        if (rand.nextInt(99) + 1 >= 70) {
                            GameReportHelper.onEventPurchase("游戏币", "元宝", "1", 1, channel, "¥", true, amount_RMB);
                        }
                    } else {
                        GameReportHelper.onEventPurchase("游戏币", "元宝", "1", 1, channel, "¥", true, amount_RMB);
                    }
                } else {
                    GameReportHelper.onEventPurchase("游戏币", "元宝", "1", 1, channel, "¥", true, amount_RMB);
                }
            } else {
                GameReportHelper.onEventPurchase("游戏币", "元宝", "1", 1, channel, "¥", true, amount_RMB);
            }

        }

        if (SDKParams.GDT_FLAG) { // 高达
            String channel = SDKParams.GDT_CHANEL;
            // GDTAction receives the amount string as it arrives, without the division by 100 used
            // for AppLog and TurboAgent.
            int rmb = Integer.valueOf(amount);
            if (SDKParams.PAY_TEST) {
                rmb = 6;
            }
            ActionUtils.onPurchase("游戏币", "元宝", "1", 1, channel, "CNY", rmb, true);
            HTLog.i("GDTAction purchase");
        }

        if (SDKParams.KS_FLAG) { // 快手
            int amount_RMB = Integer.valueOf(amount) / 100;
            if (SDKParams.PAY_TEST) {
                amount_RMB = 6;
            }
            TurboAgent.onPay(amount_RMB);
        }

        if (SDKParams.BD_FLAG) { // 百度
            HTLog.e("BD_FLAG == " + amount);
            // BaiduAction is given the raw amount, in fen, as purchase_money.
            int amount_rmb = Integer.valueOf(amount);
            if (SDKParams.PAY_TEST) {
                amount_rmb = 600;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("purchase_money", amount_rmb); // 充值的金额(充值多少单位(人民币/分))
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BaiduAction.logAction("PURCHASE", json);
        }

        if (SDKParams.UC_FLAG) { // UC
            HTLog.i("GISM-LOGGER >> pay");
            String channel = SDKParams.UC_CHANEL;
            // Float division keeps the fractional yuan, e.g. "650" becomes 6.5, unlike the
            // truncating integer paths above.
            float paymentAmount = Float.valueOf(amount) / 100.0F;
            if (SDKParams.PAY_TEST) {
                paymentAmount = 6.0f;
            }
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(true)
                    .payAmount(paymentAmount)
                    .contentType("游戏币")
                    .contentName("元宝")
                    .contentID(Long.valueOf("1"))
                    .contentNum(Integer.valueOf("1"))
                    .payChannelName(channel)
                    .moneyType("CNY").build());
        }
    }

    private IOaidObserver.Oaid toutiao_oaid;

    private void setOAID() {
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(IOaidObserver.Oaid oaid) {
                toutiao_oaid = oaid;
            }
        });
    }
}
