/*
 * Application subclass that brings the SDK up once per process. onCreate first publishes the
 * instance and its context through static getters and optionally installs the crash handler. It
 * then asks MiitHelper for device ids, keeping the oaid in SDKParams.SDK_OAID. Next it reads game
 * and channel configuration into static GameParams and SDKParams fields and starts ADHelper. Last,
 * it registers mCallBack, which forwards activity lifecycle events to QLGameSDK.defaultSDK().
 * Because initSdkParam runs synchronously and calls onSuccess at its end, the ad helper starts
 * only after the configuration fields are filled.
 */
package com.obmemex.sdklibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.hume.readapk.HumeSDK;
import com.obmemex.sdklibrary.callback.SDKNormalCallback;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.ADHelper;
import com.obmemex.sdklibrary.platform.MiitHelper;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

public class QLApplicationManager extends Application {

    /**
     * Both are set at the start of onCreate, so getApplication and getContext return null before
     * the Application has been created.
     */
    private static Application mApplication;
    private static Context mContext;
    private static int sdkVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are assigned before anything else, so code called later in onCreate can
        // already reach getContext().
        mApplication = this;
        mContext = getApplicationContext();
        if (SDKParams.IS_CRASH) {
            CrashHandler.getInstance().init(getApplicationContext());
        }

        MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaid, String vaid, String aaid) {

                Log.i("OBMEMEX_TAG", "oaid == " + oaid);
                Log.i("OBMEMEX_TAG", "vaid == " + vaid);
                Log.i("OBMEMEX_TAG", "aaid == " + aaid);
                // A null oaid is stored as an empty string, so this path never leaves SDK_OAID
                // null.
                SDKParams.SDK_OAID = oaid == null ? "" : oaid;

            }
        });
        miitHelper.getDeviceIds(mContext);


        // initSdkParam ends by calling onSuccess on this same thread, so ADHelper is created
        // inside this call, before onCreate returns.
        initSdkParam(getApplicationContext(), new SDKNormalCallback() {
            @Override
            public void onSuccess(JSONObject params) {
                // 广告
                ADHelper.instance().onCreate(getApplicationContext());
            }

            @Override
            public void onFailed(String msg) {

            }

        });
        // Application.onCreate runs before any activity of the process is created, so registering
        // here still sees every activity.
        registerActivityLifecycleCallbacks(mCallBack);

    }

    /**
     * Field initializers run during construction, before onCreate, so mCallBack is ready when it
     * is registered. onActivitySaveInstanceState is the one event not forwarded.
     */
    private Application.ActivityLifecycleCallbacks mCallBack = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            QLGameSDK.defaultSDK().onCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            QLGameSDK.defaultSDK().onStart(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            QLGameSDK.defaultSDK().onResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            QLGameSDK.defaultSDK().onPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            QLGameSDK.defaultSDK().onStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            QLGameSDK.defaultSDK().onDestroyed(activity);
        }

    };

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so it cannot be relied on for cleanup.
     */
    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mContext;
    }



    /**
     * 获取sdk配置文件 并缓存起来
     *
     */
    private void initSdkParam(Context context, SDKNormalCallback callback) {
        // gameInfo.json is the base object. Every later read and the final log dump go through
        // this merged jsonObject.
        String jsonStr = CommonUtil.getAssetJson("gameInfo.json", context);
        String packageStr = CommonUtil.getAssetJson("package.json", context);

        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        // 优先使用 META-INF 中的渠道信息，没有则读取 package.json
        JSONObject meta = CommonUtil.getMetaInfChannel(context);
        if (meta == null){
            meta = JSONObject.parseObject(packageStr);
        }
        // putAll overwrites same-named keys, so channel data wins over gameInfo.json: if both hold
        // channel_id, the channel value is kept.
        jsonObject.putAll(meta);
        GameParams.GAME_CHANNEL_ID = jsonObject.getString("channel_id");
        GameParams.GAME_PACKAGE_NAME = jsonObject.getString("package_name");

        GameParams.CHANNEL_PACKAGE = HumeSDK.getChannel(context);
        GameParams.CHANNEL_VERSION = HumeSDK.getVersion();
        // HumeSDK's channel and version are copied into jsonObject as well, so they appear in the
        // logged parameter dump.
        jsonObject.put("channel_package", GameParams.CHANNEL_PACKAGE);
        jsonObject.put("channel_version", GameParams.CHANNEL_VERSION);

        GameParams.IS_H5 = jsonObject.getBoolean("isH5");
        GameParams.GAME_ID = jsonObject.getString("game_id");
        GameParams.GAME_PACKAGE_VERSION = jsonObject.getString("package_version");
        GameParams.GAME_SDK_VERSION = jsonObject.getString("sdk_version");
        GameParams.H5_GAME_URL = jsonObject.getString("gameUrl");

        GameParams.GAME_KEY = jsonObject.getString("game_key");
        GameParams.SDK_SPLASH = jsonObject.getString("sdk_splash");

        // 日志开关
        if (jsonObject.containsKey("log")) {
            // Only keys that are present override anything; an absent log or self key leaves the
            // existing SDKParams value.
            SDKParams.LOG_FLAG = jsonObject.getBoolean("log");
        }

        // 日志开关
        if (jsonObject.containsKey("self")) {
            SDKParams.SELF_LOG_FLAG = jsonObject.getBoolean("self");
        }

        if (jsonObject.containsKey("other")) {

            // Every key inside other is optional and checked with containsKey, so a missing key
            // keeps the prior SDKParams value.
            GameParams.OTHER = jsonObject.getJSONObject("other");

            if (GameParams.OTHER != null) {
                // 是否支付测试
                if (GameParams.OTHER.containsKey("pay_test")) {
                    SDKParams.PAY_TEST = GameParams.OTHER.getBoolean("pay_test");
                }
                // 是否支付价格随机
                if (GameParams.OTHER.containsKey("pay_random")) {
                    SDKParams.PAY_RANDOM = GameParams.OTHER.getBoolean("pay_random");
                }
                if (GameParams.OTHER.containsKey("random_id")) {
                    SDKParams.RANDOM_ID = GameParams.OTHER.getString("random_id");
                }
                if (GameParams.OTHER.containsKey("random_num")) {
                    SDKParams.RANDOM_NUM = GameParams.OTHER.getString("random_num");
                }
                // 是否支持手机直登
                if (GameParams.OTHER.containsKey("only_mobile")) {
                    SDKParams.ONLY_MOBILE_LOGIN = GameParams.OTHER.getBoolean("only_mobile");
                }
                // 是否支持游客登陆
                if (GameParams.OTHER.containsKey("visitor_model")) {
                    SDKParams.VISITOR_MODEL_FLAG = GameParams.OTHER.getBoolean("visitor_model");
                }

                if (GameParams.OTHER.containsKey("local")) {
                    // local supplies the base game id and cp_key, both read from the same nested
                    // object.
                    SDKParams.BASE_GAME_ID = GameParams.OTHER.getJSONObject("local").getString("game_id");
                    SDKParams.CP_KEY = GameParams.OTHER.getJSONObject("local").getString("cp_key");
                }

                // 包名
                String appPackageName = context.getPackageName();
                // The running package name gates each ad-platform block below.
                HTLog.e("packageName == " + appPackageName);

                // 头条
                if (GameParams.OTHER.containsKey("jrtt")) {
                    // A platform block applies only when its package_name equals the running app's
                    // package name. For example, with jrtt.package_name a.b in an app a.c, only
                    // JRTT_PACKAGE_NAME is set and JRTT_FLAG is left untouched. This lets one
                    // configuration carry blocks for several packages.
                    SDKParams.JRTT_PACKAGE_NAME = GameParams.OTHER.getJSONObject("jrtt").getString("package_name");
                    if (SDKParams.JRTT_PACKAGE_NAME.equals(appPackageName)) {
                        SDKParams.JRTT_APP_ID = GameParams.OTHER.getJSONObject("jrtt").getString("app_id");
                        SDKParams.JRTT_APP_NAME = GameParams.OTHER.getJSONObject("jrtt").getString("app_name");
                        SDKParams.JRTT_CHANEL = GameParams.OTHER.getJSONObject("jrtt").getString("channel");//渠道
                        // The jrtt flag needs only a non-empty app id. Flags are only ever
                        // switched on here, never back off.
                        if (!TextUtils.isEmpty(SDKParams.JRTT_APP_ID)) {
                            SDKParams.JRTT_FLAG = true;
                        }

                    }
                }
                // 广点通
                if (GameParams.OTHER.containsKey("gdt")) {
                    SDKParams.GDT_PACKAGE_NAME = GameParams.OTHER.getJSONObject("gdt").getString("package_name");
                    if (SDKParams.GDT_PACKAGE_NAME.equals(appPackageName)) {
                        SDKParams.GDT_USER_ID = GameParams.OTHER.getJSONObject("gdt").getString("user_id");
                        SDKParams.GDT_APP_KEY = GameParams.OTHER.getJSONObject("gdt").getString("app_key");
                        SDKParams.GDT_CHANEL = GameParams.OTHER.getJSONObject("gdt").getString("channel"); //渠道
                        // gdt needs both a user id and an app key before its flag is turned on.
                        if (!TextUtils.isEmpty(SDKParams.GDT_USER_ID) && !TextUtils.isEmpty(SDKParams.GDT_APP_KEY)) {
                            SDKParams.GDT_FLAG = true;
                        }

                    }
                }
                // 快手
                if (GameParams.OTHER.containsKey("ks")) {
                    SDKParams.KS_PACKAGE_NAME = GameParams.OTHER.getJSONObject("ks").getString("package_name");
                    if (SDKParams.KS_PACKAGE_NAME.equals(appPackageName)) {
                        SDKParams.KS_APP_ID = GameParams.OTHER.getJSONObject("ks").getString("app_id");
                        SDKParams.KS_APP_NAME = GameParams.OTHER.getJSONObject("ks").getString("app_name");
                        SDKParams.KS_CHANEL = GameParams.OTHER.getJSONObject("ks").getString("channel");
                        // ks requires both an app id and an app name.
                        if (!TextUtils.isEmpty(SDKParams.KS_APP_ID) && !TextUtils.isEmpty(SDKParams.KS_APP_NAME)) {
                            SDKParams.KS_FLAG = true;
                        }
                    }
                }
                // 百度
                if (GameParams.OTHER.containsKey("bd")) {
                    SDKParams.BD_PACKAGE_NAME = GameParams.OTHER.getJSONObject("bd").getString("package_name");
                    if (SDKParams.BD_PACKAGE_NAME.equals(appPackageName)) {
                        SDKParams.BD_APP_ID = GameParams.OTHER.getJSONObject("bd").getString("app_id");
                        SDKParams.BD_APP_KEY = GameParams.OTHER.getJSONObject("bd").getString("app_key");
                        SDKParams.BD_CHANEL = GameParams.OTHER.getJSONObject("bd").getString("channel");
                        // bd requires both an app id and an app key.
                        if (!TextUtils.isEmpty(SDKParams.BD_APP_ID) && !TextUtils.isEmpty(SDKParams.BD_APP_KEY)) {
                            SDKParams.BD_FLAG = true;
                        }
                    }
                }
                // UC
                if (GameParams.OTHER.containsKey("uc")) {
                    SDKParams.UC_PACKAGE_NAME = GameParams.OTHER.getJSONObject("uc").getString("package_name");
                    if (SDKParams.UC_PACKAGE_NAME.equals(appPackageName)) {
                        SDKParams.UC_SDK_ID = GameParams.OTHER.getJSONObject("uc").getString("sdk_id");
                        SDKParams.UC_APP_NAME = GameParams.OTHER.getJSONObject("uc").getString("app_name");
                        SDKParams.UC_CHANEL = GameParams.OTHER.getJSONObject("uc").getString("channel");
                        // uc requires both an sdk id and an app name.
                        if (!TextUtils.isEmpty(SDKParams.UC_SDK_ID) && !TextUtils.isEmpty(SDKParams.UC_APP_NAME)) {
                            SDKParams.UC_FLAG = true;
                        }
                    }
                }
            }
        }

        // 是否第一次启动程序
        SDKParams.FIRST_INSTALL_FLAG = (Boolean) SharedPreferenceUtil.getPreference(context, "FIRST_INSTALL", true);
        // FIRST_INSTALL defaults to true when no value is stored. Writing false on that first
        // launch makes every later launch read false.
        if (SDKParams.FIRST_INSTALL_FLAG) {
            SharedPreferenceUtil.savePreference(context, "FIRST_INSTALL", false);
        }
        // The SDK version is rewritten on every launch, so the stored value follows the current
        // configuration.
        SharedPreferenceUtil.savePreference(context, "sdk_version", GameParams.GAME_SDK_VERSION);
        HTLog.e("SDK PARAMS == " + jsonObject.toString());
        // The callback gets GameParams.OTHER, which keeps its earlier value when the configuration
        // has no other key.
        callback.onSuccess(GameParams.OTHER);

    }


    public static String getProcessName(Context context) {
        // Scans the app's running processes for the entry whose pid matches this process's pid.
        // Returns null when none matches or when the lookup throws, for example when a null
        // process list makes the loop fail.
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The loop has no break, but pids are unique, so at most one entry matches.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }


}
