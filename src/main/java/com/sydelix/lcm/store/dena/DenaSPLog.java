/*
 * Gates Android logging behind four static switches, one per level. Warning and error start on,
 * and debug and info start off until init reads the manifest. Each wrapper forwards to
 * android.util.Log only when its level's switch is set, so calls made before init follow these
 * defaults.
 */
package com.sydelix.lcm.store.dena;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 
 * DenaSP log控制
 * 
 */
public class DenaSPLog {

	private static final String TAG = DenaSPLog.class.getSimpleName();
	
	/**
	 * 是否输出debug日志
	 */
	private static boolean debug = false;
	
	/**
	 * 是否输出warning日志
	 */
	private static boolean warning = true;
	
	/**
	 * 是否输出error日志
	 */
	private static boolean error = true;
	
	/**
	 * 是否输出info日志
	 */
	private static boolean info = false;
	
	/**
	 * 通过获取清单文件的debugLog来初始化debug和info开关
	 * 
	 * @param activity 
	 */
	public static void init(Activity activity){
		ApplicationInfo appInfo;
		// Stays false if the metadata bundle is missing or the package lookup fails, so in either
		// case debug and info logging end up off.
		boolean debugLog = false;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
			        PackageManager.GET_META_DATA);

			 if (appInfo != null && appInfo.metaData != null) {
				 // Bundle.getBoolean yields false when the key is absent or not a boolean, so only
				 // an explicit true in the manifest turns on verbose output.
				 debugLog = appInfo.metaData.getBoolean("debugLog");
			 } else {
			 	Log.e(TAG,"no meta-data 'debugLog' set, please check your AndroidManifest.xml");
			 }
			 
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"no debug log");
		}
		 
		// Both switches are overwritten on every call, so a later init can turn them off again.
		// The warning and error switches are never changed anywhere in this class.
		debug = debugLog;
		info = debugLog;
	}
	
	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String tag, String msg,Throwable tr) {
		if (debug) {
			Log.d(tag, msg,tr);
		}
	}
	
	public static void w(String tag, String msg) {
		if (warning) {
			Log.w(tag, msg);
		}
	}
	
	public static void w(String tag, String msg,Throwable tr) {
		if (warning) {
			Log.w(tag, msg,tr);
		}
	}
	
	public static void e(String tag, String msg) {
		if (error) {
			Log.e(tag, msg);
		}
	}
	
	public static void e(String tag, String msg,Throwable tr) {
        if (error) {
            Log.e(tag, msg,tr);
        }
    }
	
	public static void i(String tag, String msg) {
		if (info) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String tag, String msg,Throwable tr) {
		if (info) {
			Log.i(tag, msg,tr);
		}
	}
}
