package com.obmemex.sdklibrary.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Vendor ROM name and version, read from the system properties each ROM sets.
 */
public class ROMUtil {

    private static final String[][] ROMS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"OPPO", "ro.build.version.opporom"},
            {"VIVO", "ro.vivo.os.version"},
    };

    private static String sName;
    private static String sVersion;

    public static String getName() {
        check();
        return sName;
    }

    public static String getVersion() {
        check();
        return sVersion;
    }

    /**
     * A ROM not listed is named after Build.MANUFACTURER, with Build.DISPLAY as its version
     * (Flyme shows its name there).
     */
    private static void check() {
        if (sName != null) {
            return;
        }
        for (String[] rom : ROMS) {
            String version = getProp(rom[1]);
            if (!TextUtils.isEmpty(version)) {
                sVersion = version;
                sName = rom[0];
                return;
            }
        }
        sVersion = Build.DISPLAY;
        sName = Build.DISPLAY.toUpperCase().contains("FLYME") ? "FLYME" : Build.MANUFACTURER.toUpperCase();
    }

    private static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
