/*
 * Level-gated logging for the AppsFlyer provider, with its own flags apart from the shared
 * advertisement logger, so each must be initialised separately. Errors and warnings always pass
 * through. Debug and info pass only after init has read a true 'debugLog' boolean from the
 * manifest meta-data. Until init runs, and whenever the entry is absent, false or not a boolean,
 * debug and info calls are dropped.
 */
package com.sydelix.lcm.advertisementprovider.appsflyer;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppsFlyerAPLog {
    private static final String TAG = AppsFlyerAPLog.class.getSimpleName();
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
                isDebug = appInfo.metaData.getBoolean("debugLog");
            }else{Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");}
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no debug log");
        }
        // Each init overwrites both flags, so a later call can switch verbose output back off.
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
        if (info)
            Log.i( tag, msg );
    }

    public static void i( String tag, String msg, Throwable e ) {
        if (info)
            Log.i( tag, msg, e );
    }

    public static void w( String tag, String msg ) {
        if (warning)
            Log.w( tag, msg );
    }

    public static void w( String tag, String msg, Throwable e ) {
        if (warning)
            Log.w( tag, msg, e );
    }
}
