package com.obmemex.sdklibrary.util.check;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check from the build properties emulators are known to set.
 */
public class EasyProtectorLib {

    public interface EmulatorCheckCallback {
        void findEmulator(String emulatorInfo);
    }

    /**
     * On a match CheckResult.EMULATOR_NAME becomes the device model, which the callback (may be
     * null) also receives.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        // Only the hardware name is lowered; the other checks are case-sensitive.
        String hardware = Build.HARDWARE.toLowerCase();
        // Any one match is enough, so a real device that sets one of these values is also reported
        // as an emulator.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.startsWith("sdk");
        if (isEmulator) {
            // Nothing here clears EMULATOR_NAME, so a false result keeps a name set earlier.
            CheckResult.EMULATOR_NAME = Build.MODEL;
            if (callback != null) {
                callback.findEmulator(Build.MODEL);
            }
        }
        return isEmulator;
    }
}
