/*
 * Gates android.util.Log calls behind per-level static flags. Warnings and errors are on by
 * default, while debug and info stay off until init enables them from the manifest's boolean
 * meta-data debugLog. Calls made before init therefore drop debug and info output.
 */
package com.sydelix.lcm.track;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class TrackLog {
    private static final String TAG = TrackLog.class.getSimpleName();
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (debug) Log.d(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        if (error) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (error) Log.e(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        if (info) Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        if (info) Log.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        if (warning) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (warning) Log.w(tag, msg, t);
    }

    /**
     * Only debug and info are changed; warning and error keep their defaults. A missing meta-data
     * bundle, a missing key or a failed lookup leaves both off, since logAble starts false and
     * getBoolean defaults to false.
     */
    public static void init(Context context) {
        boolean logAble = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(info != null && info.metaData != null) {
                logAble = info.metaData.getBoolean("debugLog");
            }else {
                Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "no debug log");
        }

        debug = logAble;
        info = logAble;
    }
}
