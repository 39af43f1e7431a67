package com.obmemex.sdklibrary.util.check;

/**
 * Result of the emulator check.
 */
public class CheckResult {

    // 检测到的模拟器名称，由 EasyProtectorLib.checkIsRunningInEmulator 写入
    public static String EMULATOR_NAME = "";
}
