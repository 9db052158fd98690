package com.sydelix.lcm.socialprovider.wechat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Log gate for the WeChat social provider: errors always print; debug follows the "debugLog"
 * manifest meta-data read by init.
 */
public class SPLog {
	private static boolean debug = false;

	public static void init(Activity activity) {
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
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

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
