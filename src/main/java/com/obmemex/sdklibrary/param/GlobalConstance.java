/*
 * Holds the backend request addresses as static strings. Each is built by appending a ct/ac query
 * pair to one of two base hosts: account, security, gift, article and report calls use BASE_URL,
 * and payment calls use BASE_PAY_URL. All are computed once at class initialisation, in
 * declaration order. Assigning a new BASE_URL or BASE_PAY_URL later does not change any address
 * already derived from it, so the non-final ones would have to be reassigned one by one.
 */
package com.obmemex.sdklibrary.param;

public class GlobalConstance {
    public static String BASE_URL = "https://sdk.api.gamesdk.example/"; //域名
    public static String BASE_CHECK_URL = ""; //免审域名
    public static String BASE_PAY_URL = "https://pay.api.gamesdk.example/"; //域名
    /**
     * Built from BASE_PAY_URL, not BASE_URL, and non-final like the combine pay addresses below.
     */
    public static String PAY = BASE_PAY_URL + "?ct=pay&ac=preOrder"; //支付

    public static final String LOGIN = BASE_URL + "?ct=user&ac=login"; // 登录
    public static final String AUTO_LOGIN = BASE_URL + "?ct=user&ac=autoLogin"; // 自动登录
    public static final String REGISTER = BASE_URL + "?ct=user&ac=reg"; // 注册
    public static final String FIND_PASSWORD = BASE_URL + "?ct=user&ac=resetPwd"; // 找回密码

    /**
     * Uses the same ct and ac pair as REGISTER, so both constants hold the identical address.
     */
    public static final String PHONE_LOGIN = BASE_URL + "?ct=user&ac=reg"; //手机号登录
    public static final String PHONE_LOGIN_CODE = BASE_URL + "?ct=user&ac=verity"; //验证码注册/登录

    public static final String BIND_PHONE = BASE_URL + "?ct=safe&ac=bind"; //绑定手机
    public static final String UNBIND_PHONE = BASE_URL + "?ct=safe&ac=unbind"; //解绑手机
    public static final String BIND_PHONE_CODE = BASE_URL + "?ct=safe&ac=verity"; //绑定手机验证码
    public static final String CHANGE_PWD = BASE_URL + "?ct=safe&ac=modifyPwd"; //修改密码
    public static final String BIND_ID = BASE_URL + "?ct=safe&ac=realAuth"; //绑定id

    public static final String LOGOUT = BASE_URL + "?ct=safe&ac=quit"; // 登出
    public static final String GET_GIFT_LIST = BASE_URL + "?ct=safe&ac=getGiftList"; // 获取礼包
    public static final String GET_RECEIVED_GIFT_LIST = BASE_URL + "?ct=safe&ac=getGiftUserList"; // 已领取礼包
    public static final String RECEIVE_GIFT = BASE_URL + "?ct=safe&ac=getGift"; // 领取礼包

    public static final String ARTICLE_LIST = BASE_URL + "?ct=safe&ac=article"; // 获取文章列表（资讯、更新、问题修复等）

    public static final String VIP_SERVICE_DATA = BASE_URL + "?ct=safe&ac=service"; //获取vip与服务数据

    public static final String SERVICE_DATA = BASE_URL + "?ct=user&ac=service"; //获取客服金额

    public static final String RECHARGE_LIST = BASE_URL + "?ct=safe&ac=payLog"; //充值记录

    public static String DATA_ACTIVE = BASE_URL + "?ct=user&ac=active"; // 激活数据更新
    public static String DATA_INIT = BASE_URL + "?ct=user&ac=init";

    public static String REGISTER_PASSWORD = BASE_URL + "?ct=user&ac=rand"; // 游客获取密码

    /**
     * Copies BASE_CHECK_URL at class initialisation, so it starts empty and stays empty unless
     * LOGIN_CHECK itself is assigned.
     */
    public static String LOGIN_CHECK = BASE_CHECK_URL; // 登录检查
    public static String SELECT_SERVER = BASE_URL + "?ct=user&ac=selectServer"; // 选服上报
    public static String ENTER_DATA = BASE_URL + "?ct=user&ac=role"; // 用户页面上报
    /**
     * Starts empty and is not derived from either base host.
     */
    public static String GAME_URL = ""; // 游戏域名  推送域名
    public static String UPDATE_CHECK = BASE_URL + "?ct=user&ac=checkUpgrade"; // APP更新检测
    public static String H5_INIT=BASE_URL+"?ct=game&ac=init"; //Ｈ５上报

    public static String USER_INFO = BASE_URL + "?ct=safe&ac=getUserInfo"; // 获取用户信息


    //合包相关
    public static final String PAY_SWITCH = BASE_URL+"?ct=combine&ac=checkPay"; //检测是否有第三方支付
    /**
     * The combine group uses its own ct value; its two switch checks and login go to BASE_URL,
     * while its pay calls go to the payment host.
     */
    public static final String COMBINE_LOGIN_SWITCH = BASE_URL+"?ct=combine&ac=checkLogin"; //检测是否有第三方登陆
    public static final String COMBINE_LOGIN = BASE_URL+"?ct=combine&ac=login"; // 检测账号存不存在
    public static String COMBINE_PAY = BASE_PAY_URL + "?ct=combine&ac=pay";//商关预下单
    public static String COMBINE_PAY_CALLBACK = BASE_PAY_URL + "?ct=combine&ac=payCallback";//商关回调

}
