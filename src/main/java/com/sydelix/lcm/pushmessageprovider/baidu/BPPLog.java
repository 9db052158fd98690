/*
 * Gates Android logging behind level flags. Debug and info output stays off until init reads the
 * boolean manifest meta-data entry debugLog, while warning and error output is on from the start.
 * Each level has a two-argument and a three-argument method, and both forward to android.util.Log
 * only when that level's flag is set, so any d or i call made before init is silently dropped.
 */
package com.sydelix.lcm.pushmessageprovider.baidu;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class BPPLog {
    private static boolean debug = false;

    /**
     * No method here changes this flag or error, so warnings and errors are always passed to Log.
     */
    private static boolean warning = true;

    private static boolean error = true;

    private static boolean info = false;

    /**
     * Reads meta-data from the calling package. If the meta-data bundle is missing or the package
     * lookup fails, the failure is logged and debug and info stay off.
     */
    public static void init(final Activity context) {
        boolean isDebuggable = false;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                isDebuggable = ai.metaData.getBoolean("debugLog", false);
            } else {
                Log.e("GoogleCloudMessageLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e("GoogleCloudMessageLog", "no debug log");
        }

        // Debug and info are switched together from the same meta-data value.
        debug = isDebuggable;
        info = isDebuggable;
    }

    public static void d(String tag, String msg) {
        if (BPPLog.debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (BPPLog.debug) {
            Log.d(tag, msg, e);
        }
    }

    public static void i(String tag, String msg) {
        if (BPPLog.info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        if (BPPLog.info) {
            Log.i(tag, msg, e);
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (error) {
            Log.e(tag, msg, e);
        }
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (warning) {
            Log.w(tag, msg, e);
        }
    }
}
