package com.obmemex.sdklibrary.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Vendor ROM name and version, read from the system properties each ROM sets.
 */
public class ROMUtil {

    /**
     * Order matters: the first property with a value wins.
     */
    private static final String[][] ROMS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"OPPO", "ro.build.version.opporom"},
            {"VIVO", "ro.vivo.os.version"},
    };

    private static volatile String mName;
    private static volatile String mVersion;

    public static String getName() {
        check();
        return mName;
    }

    public static String getVersion() {
        check();
        return mVersion;
    }

    /**
     * A ROM not listed is named after Build.MANUFACTURER, with Build.DISPLAY as its version
     * (Flyme shows its name there).
     */
    private static void check() {
        if (mName != null) {
            return;
        }
        for (String[] rom : ROMS) {
            String version = getProp(rom[1]);
            if (!TextUtils.isEmpty(version)) {
                // mVersion is set before mName: mName is the done flag, and volatile writes keep
                // this order, so a reader past the null check also sees the version. Two threads
                // may both run the search, but they reach the same values.
                mVersion = version;
                mName = rom[0];
                return;
            }
        }
        mVersion = Build.DISPLAY;
        mName = Build.DISPLAY.toUpperCase().contains("FLYME") ? "FLYME" : Build.MANUFACTURER.toUpperCase();
    }

    private static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties is a hidden class, reached by reflection; any failure reads as
            // null, treated as not set.
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
