/*
 * Static helpers that query the running app through Context. getMetaValue reads this package's
 * manifest meta-data. isRunningForeground combines getPackageName and getTopActivityName, counting
 * the app as in front when the top task's activity class name starts with the package name.
 */
package com.obmemex.sdklibrary.http.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class AppUtil
{
    /**
     * Returns the meta-data value for the key as text, so numbers and booleans come back via
     * toString. Returns null for a null context or key, when there is no meta-data bundle, when
     * the key is absent, and when the package lookup fails.
     */
    public static String getMetaValue(Context context, String key) {
        String value = null;
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            }
            if (bundle != null) {
                // Uses bundle.get rather than a typed getter, so a value of any type can be read.
                Object metaValue = bundle.get(key);
                if (metaValue != null) {
                    value = metaValue.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return value;
    }
    public static boolean isRunningForeground(Context context) {
        String packageName = AppUtil.getPackageName(context);
        String topActivityClassName = AppUtil.getTopActivityName(context);
        System.out.println("packageName=" + packageName
                + ",topActivityClassName=" + topActivityClassName);
        // The check is a prefix test: for package com.example, a top activity named
        // com.example.MainActivity counts as foreground.
        if (packageName != null && topActivityClassName != null
                && topActivityClassName.startsWith(packageName)) {
            System.out.println("---> isRunningForeGround");
            return true;
        } else {
            System.out.println("---> isRunningBackGround");
            return false;
        }
    }

    /**
     * Only the first running task is read; null when there is none.
     */
    public static String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            // getClassName returns the fully qualified name, which is what the prefix test in
            // isRunningForeground relies on.
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
