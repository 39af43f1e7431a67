/*
 * Gathers device facts as plain strings: storage paths, identifiers, model, OS version, IP, screen
 * size, carrier and network type. Each getter reads the system again on every call, with one
 * exception: getFinalUUID keeps its value in SharedPreferenceUtil's preferences file. refreshOAID
 * returns nothing and instead updates the shared SDKParams.SDK_OAID through MiitHelper's callback.
 */
package com.obmemex.sdklibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.MiitHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts sent with requests, and the SDK's storage paths.
 */
public class DevicesUtil {

    /**
     * External storage root, without a trailing "/".
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The directory dir under external storage, created if missing; no trailing "/".
     */
    public static String getFilePath(Context context, String dir) {
        // dir is appended to the root exactly as given, so it should start with "/". For example,
        // "/sdk" gives <root>/sdk, while "sdk" gives a different name, <root>sdk.
        File file = new File(getSDCardPath() + dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Needs READ_PHONE_STATE; "" when the system refuses it (always so from Android 10 on).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // Any exception here, including a SecurityException when the permission is not
            // granted, lands in the catch and yields "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made once and kept in the preferences.
     */
    public static String getFinalUUID(Context context) {
        // The "" default selects the String branch of getPreference. A missing or empty value
        // makes a new random UUID, which is stored and returned again by later calls.
        String uuid = (String) SharedPreferenceUtil.getPreference(context, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtil.savePreference(context, "uuid", uuid);
        }
        return uuid;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * First IPv4 address that is not loopback, or "".
     */
    public static String getPhoneIp() {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first match
            // wins. A 4-byte raw address is IPv4, so 16-byte IPv6 addresses are skipped. A null
            // enumeration or socket error goes to the catch, and the method returns "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "width*height" in pixels.
     */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080-by-2340 screen gives "1080*2340"; the two values follow the current
        // orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String phoneCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", or "NONE" when not connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means no connection, and a network that is not yet connected also
        // counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Only Wi-Fi is picked out by type. Any other connected type falls through to the mobile
        // subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // The listed 2G subtypes give 2G, LTE gives 4G and NR gives 5G. Every other subtype,
        // including UMTS, HSPA and unknown, gives 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No isConnected check is made here; only the type of the active network decides.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Asks MiitHelper again; SDK_OAID becomes "" when no oaid comes back.
     */
    public static void refreshOAID(Context context) {
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaid, String vaid, String aaid) {
                // A null oaid is stored as "", so this callback never sets SDK_OAID to null. vaid
                // and aaid are not used.
                SDKParams.SDK_OAID = oaid == null ? "" : oaid;
            }
        }).getDeviceIds(context);
    }
}
