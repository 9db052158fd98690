/*
 * Helpers for the Baidu push receiver and provider: a time-derived notification id, a foreground
 * check for this package, the application label, and manifest meta-data lookup. The label lookup
 * goes through a PackageManager that is cached in a static field from the application context.
 * getMetaValue instead asks the given context each time.
 */
package com.sydelix.lcm.pushmessageprovider.baidu.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.sydelix.lcm.pushmessageprovider.baidu.BPPLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
    // Constant --------------------------------------------------------------------------------------------------------
    private static final String TAG = Utils.class.getSimpleName();

    // Property --------------------------------------------------------------------------------------------------------
    private static PackageManager packageManager;

    // Private ---------------------------------------------------------------------------------------------------------
    private static PackageManager getPackageManager(final Context context) {
        // Filled once from the application context and reused by every later call.
        if (null == packageManager) {
            packageManager = context.getApplicationContext().getPackageManager();
        }

        return packageManager;
    }

    // Public ---------------------------------------------------------------------------------------------------------
    public static int getIdFromTime() {
        // The pattern yields ten digits, from month through second. The largest it can produce,
        // 1231235959, stays below Integer.MAX_VALUE (2147483647), so parseInt cannot overflow, and
        // because the month is at least 01 the result is always positive.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        Date curDate = new Date();
        String str = sdf.format(curDate);

        // getYear returns years since 1900 and is added to the number. Calls made within the same
        // second return the same id.
        return (Integer.parseInt(str) + curDate.getYear());
    }

    public static boolean isAppRunningForeground(Context context) {
        boolean isAppRunningForeground = false;

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20 the check scans running processes: the app counts as foreground when any
        // process at IMPORTANCE_FOREGROUND lists this package in its pkgList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // Newer than API 20 (KITKAT_WATCH)
            BPPLog.d(TAG, "Android API version is upper than API 20(KITKAT_WATCH). version code: " + Build.VERSION.SDK_INT);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isAppRunningForeground = true;
                        }
                    }
                }
            }
        } else {
            BPPLog.d(TAG, "Android API version lower than API 20(KITKAT_WATCH). version code: " + Build.VERSION.SDK_INT);
            // API 20 (KITKAT_WATCH) or older version
            ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isAppRunningForeground = true;
            }
        }

        BPPLog.d(TAG, "Is " + context.getPackageName() + " running foreground: " + isAppRunningForeground);

        return isAppRunningForeground;
    }

    public static String getApplicationName(final Context context) {
        // Called for its side effect of filling the static packageManager field, which the lines
        // below read directly; without it that field is null on first use.
        getPackageManager(context);

        String packageName = context.getApplicationInfo().packageName;

        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            BPPLog.e(TAG, "Get ApplicationInfo error. packageName: " + packageName, e);
        }
        // Gives an empty string when the package lookup fails.
        String applicationName = (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "");

        return applicationName;
    }

    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;

        // Returns null for a null context or key, and also when the meta-data bundle or key is
        // missing or the package lookup fails, which is only logged.
        if ((null == context) || (null == metaKey)) {
            return null;
        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if ((ai != null) && (null != ai.metaData)) {
                metaData = ai.metaData;
            }

            if ((null != metaData)) {
                metaValue = metaData.getString(metaKey);
            }
            BPPLog.i(TAG, metaKey + " : " + metaValue);
        } catch (PackageManager.NameNotFoundException e) {
            BPPLog.e(TAG, "error " + e.getMessage());
        }

        return metaValue;
    }
}
