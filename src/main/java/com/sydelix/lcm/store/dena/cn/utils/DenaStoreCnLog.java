package com.sydelix.lcm.store.dena.cn.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Log tool class.
 */
public class DenaStoreCnLog {

    /**
     * The TAG which be displayed in the logcat. Always be the name of the
     * class.
     */
    private static final String TAG = DenaStoreCnLog.class.getSimpleName();

    /**
     * Debug output stays off until init reads a true debugLog flag; nothing else in this class
     * turns it on.
     */
    private static boolean debug = false;

    /**
     * Warnings and errors are never switched off by this class, whatever the manifest flag says.
     */
    private static boolean warning = true;

    private static boolean error = true;

    /**
     * Info starts on, so info messages logged before init still print; init then ties it to the
     * debugLog flag.
     */
    private static boolean info = true;

    /**
     * This method must be called before any other methods.
     * 
     * @param activity
     *            Activity whose application meta-data holds the debugLog flag
     */
    @SuppressWarnings("deprecation")
    public static void init(Activity activity) {
        //得到debugLog开关是否打开，和渠道无关
        boolean isDebug = false;
        try {
            // GET_META_DATA is needed, otherwise metaData is not filled in and the flag always
            // reads as false.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData!=null) {
                // Bundle.getBoolean gives false when the key is missing or is not a boolean, so
                // only an explicit true enables debug output.
                isDebug = appInfo.metaData.getBoolean("debugLog");
            } else {
                // With no meta-data at all, isDebug stays false.
                Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure also falls through to the false default.
            Log.e(TAG, "no debug log");
        }
        // Debug and info both follow the flag, so a missing or false flag silences info too, while
        // warnings and errors keep printing.
        debug = isDebug;
        info = isDebug;
        
    }

    /**
     * Send a DEBUG log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a DEBUG log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Send a WARN log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    /**
     * Send a WARN log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (warning) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Send an ERROR log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    /**
     * Send an ERROR log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (error) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Send an INFO log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    /**
     * Send an INFO log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (info) {
            Log.i(tag, msg, tr);
        }
    }

}
