package com.obmemex.sdklibrary.platform;

import android.content.Context;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.request.SubmitRequest;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;

import org.json.JSONObject;

/**
 * @Description <接口集>
 */
interface IQLGamePlatform {

    // SDK 初始化
    void init(Context context, JSONObject other, SDKSimpleCallBack<InitInfo> sdkCallback);

    // 是否初始化完成
    Boolean isInit(); // 联运中基本无用

    // 请求更新信息（暂时联运中基本无用）
    void getUpdateData(Context context, SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> sdkCallback);

    // 普通登陆
    void login(Context context, String username, String password, DataCallback dataCallback);

    // 注册
    void register(Context context, String username, String password, DataCallback dataCallback);

    // 验证码 登陆
    void mobileLogin(Context context, String telephone, String password, String code, DataCallback dataCallback);

    // 一键登录
    void autoLogin(Context context, String userID, String token, DataCallback dataCallback);

    // 获取验证码
    void getVerifyCode(Context context, int type, String telephone, DataCallback dataCallback);

    // 重置密码
    void resetPwd(Context context, String telephone, String password, String code, DataCallback dataCallback);

    // 修改密码
    void changePwd(Context context, String userID, String token, String oldPwd, String newPwd, DataCallback dataCallback);

    // 绑定手机号
    void bindPhone(Context context, String userID, String token, String phone, String code, DataCallback dataCallback);

    // 解绑手机号
    void unBindPhone(Context context, String userID, String token, String phone, String code, String password, DataCallback dataCallback);

    // 客服中心
    void getServiceData(Context context, DataCallback dataCallback);

    // 礼包中心
    void getGiftList(Context context, String userID, String token, DataCallback dataCallback);

    // 领取礼包
    void receiveGift(Context context, String userID, String token, String typeId, DataCallback dataCallback);

    // 获取已领取礼包
    void getReceivedGiftList(Context context, String userID, String token, DataCallback dataCallback);

    // 文章中心
    void getArticleList(Context context, String userID, String token, int type, int page, DataCallback dataCallback);

    // 交易记录
    void getRechargeList(Context context, String userID, String token, int page, DataCallback dataCallback);

    // 用户信息
    void getUserInfo(Context context, String userID, String token, DataCallback dataCallback);

    // VIP信息
    void getVipServiceData(Context context, String userID, String token, DataCallback dataCallback);

    // 注销
    void logout(Context context, String userID, String token, DataCallback dataCallback);

    // 游客账号
    void getRandomAccount(Context context, DataCallback dataCallback);

    // 提交角色信息
    void submitRoleData(Context context, SubmitRoleData submitRoleData, DataCallback dataCallback);

    // 提交区服角色信息
    void submitServerData(Context context, SubmitServerData submitServerData);

    // 支付
    void pay(Context context, PayInfo payInfo);

    // 发送埋点数据
    void sendLog(Context context, SubmitRequest submitRequest, DataCallback dataCallback);

    // 绑定身份证
    void bindIDCard(Context context, String userId, String token, String realName, String idcard, DataCallback dataCallback);
}
