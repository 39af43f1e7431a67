/*
 * Holds SDK-wide settings as mutable static fields with default values; debugMode and testMode
 * start false.
 */
package com.reyun.tracking.config;

public class SdkConfig {
    public static boolean debugMode;
    public static String sdkVersion = "1.6.9";
    public static String platform = "Android";
    public static boolean logEnabled = true;
    public static boolean testMode;
    public static boolean reportEnabled = true;
}
