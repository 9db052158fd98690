/*
 * Static logging gate for the advertisement provider code: each method forwards to
 * android.util.Log only when its level flag is set. Warning and error output is on from the start
 * and stays on. Debug and info output stays off until init reads a boolean 'debugLog' entry from
 * the app's manifest meta-data and sets both flags to that value. Calling init again re-reads the
 * entry, and a missing entry or package turns both off.
 */
package com.sydelix.lcm.advertisementprovider;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class APLog {
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void init(Activity activity){
        boolean isDebug = false;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getBoolean yields false when the key is absent or holds a non-boolean
                // value, so only an explicit true enables debug and info output.
                isDebug = appInfo.metaData.getBoolean("debugLog");
            }else{Log.e("AdvertisementProviderLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");}
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AdvertisementProviderLog", "no debug log");
        }
        debug = isDebug;
        info = isDebug;
    }

    public static void d( String tag, String msg ) {
        if (debug)
            Log.d( tag, msg );
    }

    public static void d( String tag, String msg, Throwable e ) {
        if (debug)
            Log.d( tag, msg, e );
    }

    public static void e( String tag, String msg ) {
        if (error)
            Log.e( tag, msg );
    }

    public static void e( String tag, String msg, Throwable e ) {
        if (error)
            Log.e( tag, msg, e );
    }

    public static void i( String tag, String msg ) {
        if ( info )
            Log.i( tag, msg );
    }

    public static void i( String tag, String msg, Throwable e ) {
        if ( info )
            Log.i( tag, msg, e );
    }

    public static void w( String tag, String msg ) {
        if ( warning )
            Log.w( tag, msg );
    }

    public static void w( String tag, String msg, Throwable e ) {
        if ( warning )
            Log.w( tag, msg, e );
    }
}
