package com.sydelix.lcm.customerserviceprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Log gate for the customer-service screens: errors always print; debug and info follow the
 * "debugLog" manifest meta-data read by init.
 */
public class CSLog {
    private static boolean debug = false;

    public static void init(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            debug = meta != null && meta.getBoolean("debugLog", false);
        } catch (PackageManager.NameNotFoundException e) {
            debug = false;
        }
    }

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
