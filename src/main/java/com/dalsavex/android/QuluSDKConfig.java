/*
 * Holds global static settings: a logging switch that defaults to false, the game id, the key used
 * to sign server calls, and cp_sid.
 */
package com.dalsavex.android;

public class QuluSDKConfig {
    // 是否打开日志
    public static boolean isDebug;

    //游戏在后台的唯一标识
    public static String game_id = "YOUR_GAME_ID";
    //游戏在后台的唯一公钥,用来进行服务端通讯的签名。
    public static String game_key = "YOUR_GAME_KEY";
    // 渠道唯一标识
    public static String cp_sid = "0";

}
