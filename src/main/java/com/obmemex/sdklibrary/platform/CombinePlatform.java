package com.obmemex.sdklibrary.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.view.SDKViewManager;

import org.json.JSONObject;

/**
 * @Description <联运平台实现>
 */

public class CombinePlatform implements ICombineplatform {

    /**
     * Set to true to show that the combined platform has no quit panel of its own.
     */
    public static boolean IS_COMBINE_QUIT = false; // 联运无退出面板

    private Context mContext;
    private Activity mActivity;
    private SDKViewManager mViewManager;
    private String openid;

    public static int LOGIN_TYPE = 2; // 登录方式
    private static boolean AUTO_LOGIN_FLAG = false;

    private static CombinePlatform combinePlatform = null;

    /**
     * Set to false to skip auto-login during bulk traffic imports. This is unrelated to the
     * combined platform.
     */
    private static boolean IS_INIT_AUTO_LOGIN = true; // 默认true，走原自动登录逻辑；非联运用，用于批量导量时不走自动登录
    public static boolean IS_PAY_REPORT = true; // 默认不关
    public static boolean IS_LIFE_CYCLE = true; // 默认不关
    public static String PLATFORM_SDK = "yyb";

    /**
     * The null check does not run again inside the lock, so two threads can each create an instance.
     * The context is ignored, and the first instance is kept unless a race replaces it.
     */
    public static CombinePlatform getInstance(Context context) {
        if (combinePlatform == null) {
            synchronized (CombinePlatform.class) {
                combinePlatform = new CombinePlatform(context);
            }
        }
        return combinePlatform;
    }

    private CombinePlatform(Context context) {
    }

    @Override
    public boolean is_combine() {
        return true;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestory(Context context) {

    }

    @Override
    public void submitUserInfo(Context context, SubmitRoleData data) {

    }

    @Override
    public void registerAndLoginCallback(final Context context, String userId, String token) {

    }

    @Override
    public void pay(Context context, PayInfo payInfo, String orderId, String productName, String productDesc, String price, String goods, JSONObject extra) {

    }

    @Override
    public void login(Context context) {

    }

    @Override
    public void logOut(Context context) {

    }

    @Override
    public void exit(Context context) {

    }

}
