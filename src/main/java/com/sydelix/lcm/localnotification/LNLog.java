/*
 * Gates android.util.Log calls behind process-wide static switches: warnings and errors pass by
 * default, while debug and info stay off until init reads the boolean meta-data "debugLog" from
 * the app's manifest. Each method checks its switch and forwards the tag, message and optional
 * Throwable.
 */
package com.sydelix.lcm.localnotification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LNLog {
    private static final String TAG = LNLog.class.getSimpleName();
    /**
     * Debug and info start off, so logging at those levels before init stays silent.
     */
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug)
            Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (error)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (error)
            Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (info)
            Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (info)
            Log.i(tag, msg, tr);
    }

    public static void init(Context context) {
        boolean debugOn = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Bundle.getBoolean returns false when the key is absent, so meta-data without
                // "debugLog" leaves debug logging off.
                debugOn = info.metaData.getBoolean("debugLog");
            } else {
                Log.e(TAG,
                        "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no debug log");
        }

        // Debug and info share one flag; if the lookup fails it stays false, which also turns them
        // off again after an earlier init had set it.
        debug = debugOn;
        info = debugOn;
    }

    public static void w(String tag, String msg) {
        if (warning)
            Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (warning)
            Log.w(tag, msg, tr);
    }
}
