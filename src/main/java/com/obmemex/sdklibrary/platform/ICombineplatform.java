/*
 * Lists the callbacks a combined-operation channel platform must handle: Activity lifecycle
 * forwarding, then account, role-submit, payment, logout and exit actions. Callers use
 * is_combine() to ask whether such a platform is active.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;
import android.content.Intent;

import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;

import org.json.JSONObject;

public interface ICombineplatform {

    // 联运接口
    boolean is_combine();

    void init(Context context);
    void onCreate(Context context);

    void onResume(Context context);
    /**
     * Forwards the host Activity's intent and result callbacks so the platform can receive replies
     * from screens it launched.
     */
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onPause(Context context);
    void onRestart(Context context);
    void onStop(Context context);
    void onDestory(Context context);

    // ---------------------------------------------------------

    // 提交 用户信息
    void submitUserInfo(Context context, SubmitRoleData data);

    // 注册回调
    void registerAndLoginCallback(Context context, String userID, String token);

    // 支付
    void pay(Context context, PayInfo payInfo, String orderId, String productName, String productDesc, String price, String goods, JSONObject extra);

    // 登录
    void login(Context context);

    // 注销
    void logOut(Context context);

    // 退出
    void exit(Context context);
}
