/*
 * Wraps android.util.Log behind one switch per level. Warnings and errors are on from the start.
 * Debug and info stay off until init reads the boolean "debugLog" meta-data of the app's own
 * package, and then both follow that value. Each logging method checks its level's flag and passes
 * the tag, message and optional throwable to Log unchanged.
 */
package com.sydelix.lcm.store.dena.auth;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Debug and info logs are printed only when the 'debugLog' meta-data of AndroidManifest.xml is true.
 * Warning and error logs are always printed.
 */
public class AuthLog {
    private final static String TAG = AuthLog.class.getSimpleName();

    /**
     * Debug and info start false, so their messages are dropped until init runs and finds
     * "debugLog" set to true.
     */
    private static boolean debug = false;
    /**
     * The shown code never reassigns warning or error, so w and e always reach Log.
     */
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    /**
     * Any failure leaves debugLog false: a missing package, a missing meta-data bundle, or a
     * bundle without the key, where Bundle.getBoolean returns false. So a second init call can
     * also turn debug and info back off.
     */
    public static void init(Activity activity) {
        boolean debugLog = false;
        try {
            // This local ApplicationInfo named info lives only inside the try block. The
            // assignment to info after the catch therefore targets the static flag.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                debugLog = info.metaData.getBoolean("debugLog");
            } else {
                Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no debug log");
        }

        // Debug and info are always set together from the same value.
        debug = debugLog;
        info = debugLog;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.d(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (warning) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (error) {
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (info) {
            Log.i(tag, msg, tr);
        }
    }

}
