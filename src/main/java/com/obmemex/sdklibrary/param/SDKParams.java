/*
 * Process-wide SDK settings kept as mutable public static fields. They cover the login token, log
 * and crash switches, per-advertising-platform switches with their ids, customer-service and
 * agreement links, and login, anti-addiction and auth options. Each field holds its default until
 * something assigns it. Nothing here synchronizes or validates values, so every write replaces the
 * value for all code in the process.
 */
package com.obmemex.sdklibrary.param;

public class SDKParams {

    //游戏唯一标识 token ID
    public static String USER_TOKEN = "";
    //是否返回登陆界面
    public static boolean HAS_REGISTER_FLAG = false;
    //游戏SDK sd卡存放路径
    public static String SDK_SAVE_PATH_BASE = "";

    //支付等重要操作
    public static boolean LOG_FLAG = false;
    //自有日志
    public static boolean SELF_LOG_FLAG = false;
    //崩溃日志上报
    public static boolean IS_CRASH = false;
    //设备OAID
    public static String SDK_OAID = "";
    //厂商标示
    public static String GAME_PLATFORM = "default";
    //是否是测试包（对应 GAME_TEST id随机一个10元的道具）
    public static boolean PAY_TEST = false;
    //是否是随机充值（对应 GAME_IS_RANDOM id随机一个random条数的礼包）
    public static boolean PAY_RANDOM = false;
    public static String RANDOM_ID = "";
    /**
     * RANDOM_NUM is kept as the string "10", not a number, so readers must parse it.
     */
    public static String RANDOM_NUM = "10";

    //聚合ID
    public static String BASE_GAME_ID = "";

    //广点通
    public static boolean GDT_FLAG = false;
    /**
     * Each platform group pairs a boolean switch that starts false with string ids that start
     * empty.
     */
    public static String GDT_APP_KEY = "";
    public static String GDT_CHANEL = "";
    public static String GDT_USER_ID = "";
    public static String GDT_PACKAGE_NAME = "";
    //快手
    public static boolean KS_FLAG = false;
    public static String KS_APP_ID = "";
    public static String KS_APP_NAME = "";
    public static String KS_CHANEL = "";
    public static String KS_PACKAGE_NAME = "";
    //头条
    public static boolean JRTT_FLAG = false;
    public static String JRTT_APP_ID = "";
    public static String JRTT_CHANEL = "";
    public static String JRTT_APP_NAME = "";
    public static String JRTT_PACKAGE_NAME = "";
    //字节跳动
    public static boolean BD_FLAG = false;
    public static String BD_APP_ID = "";
    public static String BD_APP_KEY = "";
    public static String BD_CHANEL = "";
    public static String BD_PACKAGE_NAME = "";
    //UC游戏
    public static String UC_SDK_ID = "";
    /**
     * In the UC group the id field is declared before the switch, unlike the other platform
     * groups.
     */
    public static boolean UC_FLAG = false;
    public static String UC_CHANEL = "";
    public static String UC_APP_NAME = "";
    public static String UC_PACKAGE_NAME = "";
    //是否显示浮动按钮
    public static boolean SHOW_FLOAT_FLAG = false;
    //客服
    public static String KEFU_QQ = "100000000";
    /**
     * The link ends with an empty uin= query parameter, so it is incomplete until a value is
     * appended.
     */
    public static String KEFU_URL = "http://q.url.cn/cdLp3l?type=wpa&qidian=true&uin=";
    //拆包录屏权限
    public static boolean PERMISSION_FLAG = false;
    //是否是首次启动游戏
    public static boolean FIRST_INSTALL_FLAG = true;
    //渠道中的加密 用于回调中做校验
    public static String CP_KEY = "";
    // 游客模式
    public static boolean VISITOR_MODEL_FLAG = false;
    //隐私协议
    public static String PRIVACY_AGREEMENT = "https://sdk.api.gamesdk.example/privacy.html";
    public static boolean DEBUG_FLAG = false;
    //是否是非8rd 登陆  0：找原生 1：先找8 2：先找c端
    public static int LOGIN_TYPE = 2;
    //是否仅有手机登陆入口
    public static boolean ONLY_MOBILE_LOGIN = true;
    // 开放防沉迷的开关 （1 打开 2关闭 默认关闭）
    public static int OPEN_ADULT_SWITCH = 2;
    //登陆协议
    public static String USER_AGREEMENT = "https://sdk.api.gamesdk.example/reg.html";
    //是否显示红包按钮
    public static boolean RED_ENVELOPE_FLAG = false;
    //红包按钮链接
    public static String RED_ENVELOPE_URL = "";
    //是否关闭认证
    public static int AUTH_CLOSE =0;
}
