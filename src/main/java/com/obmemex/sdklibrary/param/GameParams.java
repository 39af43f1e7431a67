/*
 * Static game identity and channel settings shared across the SDK: id, key, package name, SDK and
 * channel versions, and splash and H5 switches. Strings start empty, SDK_SPLASH starts as "0" and
 * IS_H5 as false.
 */
package com.obmemex.sdklibrary.param;

import com.alibaba.fastjson.JSONObject;

public class GameParams {

    public static String GAME_ID="";
    public static String GAME_KEY="";

    /**
     * 游戏包版本号
     */
    public static  String GAME_PACKAGE_VERSION="";
    /**
     * sdk版本号
     */
    public static  String GAME_SDK_VERSION="";
    /**
     * 游戏包名
     */
    public static  String GAME_PACKAGE_NAME="";
    /**
     * 游戏渠道标识
     */
    public static  String GAME_CHANNEL_ID="";
    /**
     * 渠道包名
     */
    public static  String CHANNEL_PACKAGE="";
    /**
     * 渠道版本
     */
    public static  String CHANNEL_VERSION="";
    /**
     * 是否要开屏广告
     */
    public static  String SDK_SPLASH="0";
    /**
     * 是否是H5游戏
     */
    public static boolean IS_H5;
    public static  String H5_GAME_URL="";
    /**
     * Stays null until something assigns it, so readers must check for null.
     */
    public static JSONObject OTHER;
}
