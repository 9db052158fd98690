/*
 * Gates android.util.Log calls behind four static switches. Errors and warnings are on, and
 * nothing here changes them. Info and debug start off until init sets both from the boolean
 * "debugLog" manifest meta-data. Each method forwards to the matching Log call only when its
 * switch is on.
 */
package com.sydelix.lcm.store;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SLog {

  private static boolean error = true;
  private static boolean warning = true;
  private static boolean info = false;
  private static boolean debug = false;

  public static void e(String tag, String msg) {
    if (error) {
      Log.e(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (warning) {
      Log.w(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (info) {
      Log.i(tag, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (debug) {
      Log.d(tag, msg);
    }
  }


  public static void e(String tag, String msg, Throwable e) {
    if (error) {
      Log.e(tag, msg, e);
    }
  }

  public static void w(String tag, String msg, Throwable e) {
    if (warning) {
      Log.w(tag, msg, e);
    }
  }

  public static void i(String tag, String msg, Throwable e) {
    if (info) {
      Log.i(tag, msg, e);
    }
  }

  public static void d(String tag, String msg, Throwable e) {
    if (debug) {
      Log.d(tag, msg, e);
    }
  }

  /**
   * A missing meta-data bundle or a failed package lookup leaves debugLog false, so debug and info
   * are switched off even if they were on before.
   */
  public static void init(Activity activity) {
    boolean debugLog = false;
    try {
      ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      if (ai != null && ai.metaData != null) {
        // Bundle.getBoolean returns false when the key is absent.
        debugLog = ai.metaData.getBoolean("debugLog");
      } else {
        Log.e("StoreProviderLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("StoreProviderLog", "no debug log");
    }
    debug = debugLog;
    info = debugLog;
  }
}
