package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obmemex.sdklibrary.http.utils.StreamUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtil {

    // 渠道文件，打包时写入 APK 的 META-INF
    private static final String META_INF_CHANNEL = "META-INF/channel.json";

    /**
     * assets/fileName as text; null when it can't be read.
     */
    public static String getAssetJson(String fileName, Context context) {
        try {
            return new String(StreamUtil.readStreamByte(context.getAssets().open(fileName)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The channel JSON packed into the APK's META-INF, or null when the APK carries none.
     */
    public static JSONObject getMetaInfChannel(Context context) {
        ZipFile zipFile = null;
        try {
            // sourceDir is the installed APK itself, so the channel file is read from the package
            // as shipped, with nothing unpacked.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry entry = zipFile.getEntry(META_INF_CHANNEL);
            if (entry != null) {
                return JSONObject.parseObject(new String(StreamUtil.readStreamByte(zipFile.getInputStream(entry)), "UTF-8"));
            }
        } catch (Exception e) {
            // Only read or parse failures reach this log; an APK without the entry returns null
            // silently.
            HTLog.e("no META-INF channel: " + e);
        } finally {
            // The finally block also runs after the return above, so the JSON is parsed before the
            // zip is closed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getJsonToken(Map<String, String> map) {
        // The map as JSON text.
        return JSON.toJSONString(map);
    }

    /**
     * True when the second time falls on a later calendar day than the first. Only the leading
     * "yyyy-MM-dd" of each is compared, since the two use different hour patterns.
     */
    public static boolean isNextDay(String firstTime, String secondTime) {
        if (firstTime == null) {
            return false;
        }
        // secondTime must not be null, and both strings need at least 10 chars. Zero-padded
        // fields, most significant first, order as text the same as by date, so compareTo works.
        return secondTime.substring(0, 10).compareTo(firstTime.substring(0, 10)) > 0;
    }

    public static String formatCurDateStr(String pattern) {
        // A new SimpleDateFormat per call, as the class is not thread-safe; the default locale and
        // time zone apply.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // 大陆手机号
    public static boolean isPhoneNumber(String phone) {
        // Eleven digits, a leading 1 and a second digit 3 to 9; no country code, spaces or dashes.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    // 密码6-20位字母 数字 特殊符号
    public static boolean isPasswordCorrect(String password) {
        // \x21-\x7e is printable ASCII without the space, so letters, digits and punctuation, 6 to
        // 20 chars.
        return password != null && password.matches("^[\\x21-\\x7e]{6,20}$");
    }

    // 用户名6-20位字母 数字 下划线
    private static boolean isUserNameCorrect(String userName) {
        // Java's \w is [a-zA-Z_0-9] by default, so non-ASCII letters are rejected.
        return userName != null && userName.matches("^\\w{6,20}$");
    }

    /**
     * Checks user name and password, showing a toast for the first that fails.
     */
    public static boolean checkFormat(Context context, String userName, String password) {
        // The user name is checked first, so only one toast shows even when both fail.
        if (!isUserNameCorrect(userName)) {
            Toast.makeText(context, "用户名6-20位字母 数字 下划线", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isPasswordCorrect(password)) {
            Toast.makeText(context, "密码6-20位字母 数字 特殊符号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks the password format and that the confirmation matches, showing a toast on failure.
     */
    public static boolean checkPasswordSameFormat(Context context, String password, String confirm) {
        if (!isPasswordCorrect(password)) {
            Toast.makeText(context, "密码6-20位字母 数字 特殊符号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // TextUtils.equals takes two nulls as equal, but a null password has already failed the
        // format check.
        if (!TextUtils.equals(password, confirm)) {
            Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT.
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }
}
