/*
 * Static helpers for device, package, locale and time zone details, an app signature digest, error
 * text from server responses, a raw resource, manifest meta-data, and toasts shown from any
 * thread. Several system services and device values are cached in static fields on first use. Each
 * is filled from whichever Context the first call passes and then reused for the rest of the
 * process. Some caches are kept only once they are non-empty or positive, so an empty or failed
 * lookup is repeated on the next call. The toast helpers require the Context to be an Activity,
 * since they post through runOnUiThread.
 */
package com.sydelix.lcm.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	private static final String ENCODING = "utf-8";

	/**
	 * Filled lazily on first use and reused by later calls; pm is also read directly by
	 * getVersionCode and getVersionName.
	 */
	private static ApplicationInfo ai = null;
	private static PackageManager pm = null;

	/**
	 * System services fetched on first request from the Context passed at that time and kept
	 * afterwards.
	 */
	private static TelephonyManager tm;
	private static WifiManager wifiManager;
	private static WindowManager wm;

	private static String androidId;
	private static String imei;
	private static String mac;
	private static String carrier;
	private static String imsi;
	private static String networkType;
	private static ConnectivityManager cm;

	/**
	 * Time zone data captured on first use, so a later change of the default zone is not seen by
	 * these getters.
	 */
	private static TimeZone tz;
	private static String timeZoneName;
	private static long timeZoneOffset;

	public static String encodeUrl(String url)
			throws UnsupportedEncodingException {
		// Encodes with the platform default charset, not ENCODING; with UTF-8 a space becomes "+"
		// and "é" becomes "%C3%A9".
		return URLEncoder.encode(url, Charset.defaultCharset().displayName());
	}

	public static String getAndroidId(Context context) {
		// Cached only after a non-empty read, so an empty result is queried again on the next
		// call.
		if (TextUtils.isEmpty(androidId)) {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	public static Drawable getAppIcon(Context context) {
		return getPackageManager(context).getApplicationIcon(
				getApplicationInfo(context));
	}

	/**
	 * Get application's appinfo
	 *
	 * @param context
	 *            Context
	 * @return application's appinfo
	 */
	public static String getAppInfoFromRaw(Context context) {
		String result = "";
		// The raw resource named "appinfo" is resolved to an id through LCMResource.
		int id = LCMResource.getInstance(context).getRaw("appinfo");
		try (InputStream in = context.getResources().openRawResource(id)) {
			// The buffer is sized by available() and filled by a single read call, then decoded as
			// UTF-8; on IOException the method returns "".
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the app's cache directory, preferring external storage and
	 * falling back to internal storage.
	 *
	 * @param context
	 * @return cache directory path, or null if none is available
	 */
	public static String getAppRootDir(Context context) {

		File cache = null;

		// get sdcard directory
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			LCMLog.d(TAG, "Get external cache directory successfully!");
			cache = context.getExternalCacheDir();
		}

		// If failed to get sdcard directory
		if (cache == null) {
			LCMLog.w(TAG,
					"Can not get external cache directory, So get internal cache directory instead!");
			cache = context.getCacheDir();
		}

		if (cache == null) {
			LCMLog.e(TAG,
					"Can not get cache directory! So force update function may not run successfully!");
			return null;
		}
		return cache.getAbsolutePath();
	}

	private static ApplicationInfo getApplicationInfo(Context context) {
		// ai stays null after a NameNotFoundException, so the lookup runs again on the next call.
		if (ai == null) {
			try {
				ai = getPackageManager(context).getApplicationInfo(
						context.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
				LCMLog.e(TAG, "Error get ApplicationInfo", e);
			}
		}
		return ai;
	}

	public static String getApplicationName(Context context) {
		String ret = "";
		PackageManager p = getPackageManager(context);
		String source = context.getApplicationInfo().packageName;
		ApplicationInfo appInfo = null;
		try {
			appInfo = p.getApplicationInfo(source, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			LCMLog.e(TAG, "Get ApplicationInfo error. packageName: " + source, e);
		}
		// Falls back to "" when the package lookup fails.
		ret = (String) (appInfo != null ? p.getApplicationLabel(appInfo) : ret);
		return ret;
	}

	public static String getCarrier(Context context) {
		if (TextUtils.isEmpty(carrier)) {
			tm = getTelephonyManager(context);
			// carrier is set only when the SIM is ready; otherwise it stays empty and this check
			// runs again on the next call.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				carrier = tm.getSimOperatorName();
			}
		}
		return carrier;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		if (cm == null) {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		return cm;
	}

	public static int getDeviceHeight(Context context) {
		return getWindowManager(context).getDefaultDisplay().getHeight();
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * Returns the current configuration orientation, one of
	 * Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE and the like.
	 *
	 * @param context
	 * @return Device orientation
	 */
	public static int getDeviceOrientation(Context context) {
        // Read from the current configuration on each call rather than cached, so it follows
        // rotation.
        return context.getResources().getConfiguration().orientation;
	}

	public static int getDeviceWidth(Context context) {
		return getWindowManager(context).getDefaultDisplay().getWidth();
	}

	public static String getErrorMsgFromVolleyError(VolleyError error) {
		String errorMsg = "";
		// With a body such as {"message":"Bad token"} the result is "Bad token". Without a message
		// key it is the placeholder prefix, which the check below completes with the error text. A
		// body that is not JSON yields the "Error getting..." text, which is not extended.
		if (error.networkResponse != null) {
			try {
				String response = new String(error.networkResponse.data,
						HttpHeaderParser.parseCharset(error.networkResponse.headers));
				JSONObject jsonObject = new JSONObject(response);
				errorMsg += jsonObject.optString("message", "Message not set by server side. Fetch message from VolleyError: ");
			} catch (Exception e) {
				errorMsg = "Error getting error message from VolleyError. errorMsg=" + e.getMessage();
				LCMLog.e(TAG, errorMsg, e);
			}
		}

		// If error message is empty, use VolleyError's toString()
		if (TextUtils.isEmpty(errorMsg) || "Message not set by server side. Fetch message from VolleyError: ".equals(errorMsg)) {
			LCMLog.w(TAG, "No message got");
			errorMsg += (TextUtils.isEmpty(error.toString()) ? "No message got" : "[" + error.toString() + "]");
		}
		return errorMsg;
	}

	public static String getLocale(Context context) {
        // Locale.toString gives forms such as "en_US".
        return context.getResources().getConfiguration().locale.toString();
	}

    // Upper-case hex MD5 with a colon after every byte, e.g. "AB:CD:..."
    private static String getMD5FromSignature(byte[] sign) {
        StringBuilder builder = new StringBuilder();
        try {
            // BigInteger with signum 1 reads the 16 digest bytes as unsigned, and %032x restores
            // any leading zeros the number drops, giving exactly 32 hex digits.
            final char[] hex = String
                    .format("%032x",
                            new BigInteger(1, MessageDigest.getInstance("MD5")
                                    .digest(sign))).toUpperCase(Locale.US)
                    .toCharArray();

            for (int i = 0; i < hex.length; i++) {
                builder.append(hex[i]);
                // Odd indexes end a byte's two digits, so a colon follows each pair; digest bytes
                // 0A BC give "0A:BC:" before trimming.
                if (i % 2 != 0) {
                    builder.append(":");
                }
            }
            // Drops the trailing colon, leaving 32 digits and 15 colons.
            String md5 = builder.substring(0, builder.length() - 1);
            LCMLog.d(TAG, "Signature MD5=" + md5);
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	private static PackageManager getPackageManager(Context context) {
		if (pm == null) {
			pm = context.getApplicationContext().getPackageManager();
		}
		return pm;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Gets the MD5 of the app's first signing certificate.
	 *
	 * @param context
	 * @return signature MD5 String
	 */
	public static String getSignatureMD5(Context context) {
		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(getPackageName(context),
							PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed; null is returned if the package is not
			// found or MD5 is unavailable.
			return getMD5FromSignature(packageInfo.signatures[0].toByteArray());
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		if (tm == null) {
			tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		return tm;
	}

	private static TimeZone getTimeZone() {
		if (tz == null) {
			tz = TimeZone.getDefault();
		}

		return tz;
	}

	public static String getTimeZoneName() {
		if (TextUtils.isEmpty(timeZoneName)) {
			// The zone ID, for example "Europe/Berlin".
			timeZoneName = getTimeZone().getID();
		}

		return timeZoneName;
	}

	public static long getTimeZoneOffset() {
		// Cached only when positive: a zone at or behind UTC gives an offset of 0 or less in
		// milliseconds and is recomputed on every call, while +9 hours is cached as 32400000.
		if (timeZoneOffset <= 0) {
			timeZoneOffset = getTimeZone().getOffset(
					System.currentTimeMillis());
		}

		return timeZoneOffset;
	}

	public static int getVersionCode(Context context) {
		// Called for its side effect of filling the static pm field, which the lines below read
		// directly.
		getPackageManager(context);
		// Stays -1 when the package cannot be found.
		int versionCode = -1;
		String packageName = getPackageName(context);
		try {
			versionCode = pm.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LCMLog.e(TAG, "Getting versionCode failed since packageName '"
					+ packageName + "' can not be found.");
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		// Fills the static pm field used below; "" is returned when the package is not found.
		getPackageManager(context);
		String versionName = "";
		String packageName = getPackageName(context);
		try {
			versionName = pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LCMLog.e(TAG, "Getting versionName failed since packageName '"
					+ packageName + "' can not be found.");
		}
		return versionName;
	}

	private static WifiManager getWifiManager(Context context) {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}

		return wifiManager;
	}

	private static WindowManager getWindowManager(Context context) {
		if (wm == null) {
			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}

		return wm;
	}

	/**
	 * Checks whether the app holds the WRITE_EXTERNAL_STORAGE permission.
	 *
	 * @param context
	 * @return true if the permission is granted
	 */
	public static boolean hasExternalStoragePermission(Context context) {
		int perm = context
				.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * If the string is null or empty, return true
	 *
	 * @param str
	 */
	public static boolean isEmpty(String str) {
		// Only null and "" count; a string of spaces is not empty.
		return (str == null || "".equals(str));
	}

	/**
	 * Check if the service is still running
	 *
	 * @param context
	 * @param serviceName
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isServiceRunning = false;
		final ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningServices returns at most this many entries, so a service beyond them is
		// reported as not running.
		final int maxNumOfServicesInList = 1000;
		final List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(maxNumOfServicesInList);
		if (services.size() > 0) {
			LCMLog.i(TAG, "Max number of services which will be indexed: "
					+ maxNumOfServicesInList);
			LCMLog.i(TAG, "Number of services running: " + services.size());
			for (int i = 0; i < services.size(); i++) {
				// The name must equal the running service component's full class name exactly.
				if ((services.get(i).service).getClassName().equals(serviceName)) {
					isServiceRunning = true;
					break;
				}
			}
			LCMLog.i(TAG, "Is service '" + serviceName + "' running: " + isServiceRunning);
			return isServiceRunning;
		} else {
			return isServiceRunning;
		}
	}

	/**
	 * String format json to hashMap
	 * json format should be like below
	 * String json_str = "{'one':'1','two':'2','three':'3', 'four': '4'}";
	 */
	public static HashMap<String, String> jsonString2HashMap(String json_str) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(json_str);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = String.valueOf(iterator.next());
				// Each value is cast to String, so the input is expected to hold only string
				// values; malformed JSON leaves the map empty.
				String value = (String) json.get(key);
				hashMap.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMap;

	}

    /**
     * Read meta-data from the application element of AndroidManifest.xml.
     *
     * @param context
     *            Context
     * @param key
     *            meta data's key name, in AndroidManifest.xml, you may config
     *            it like below:
     *            <meta-data android:name="company" android:value="Example">
     *            key: company
     *            value: Example
     * @return meta data's value, or "" if it can not be read
     */
    public static String readMetaDataFromApplication(Context context, String key) {
        String ret;
        try {
            ApplicationInfo info = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString yields null both for a missing key and for a value stored as
            // another type, such as android:value="42", which the manifest parser keeps as an
            // integer; both cases end as "".
            ret = info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            LCMLog.e(TAG,
                    "application with the given package name cannot be found on the system. packageName:" + context.getPackageName(), e);
            // A missing package also returns "", without the meta-data log below.
            return "";
        }
        if (ret == null) {
            LCMLog.e(TAG, "Get meta-data error. \nkey: " + key);
            ret = "";
        } else
            LCMLog.d(TAG, "Read meta-data from application. \nkey: " + key + "; value: " + ret);
        return ret;
    }

	/**
	 * Shows the toast on the UI thread of the given Activity.
	 * @param context
	 * @param resourceId
	 */
	public static void showLongToast(Context context, final int resourceId){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread, so callers on worker threads can use these helpers; the
				// cast above fails unless the Context is an Activity.
				Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the toast on the UI thread of the given Activity.
	 * @param context
	 * @param msg
	 */
	public static void showLongToast(Context context, final String msg){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the toast on the UI thread of the given Activity.
	 * @param context
	 * @param resourceId
	 */
	public static void showShortToast(Context context, final int resourceId){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the toast on the UI thread of the given Activity.
	 * @param context
	 * @param msg
	 */
	public static void showShortToast(Context context, final String msg){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
     * Uppercase the given string using the default locale.
     *
     * @param text String to be uppercased. If text is null or length 0, nothing happens.
     * @return The uppercased string, or the same string if it is null or length 0.
     */
    public static String toUpperCase(final String text) {
        if(!isEmpty(text)) {
            // Uses the default locale, so under a Turkish locale "i" becomes "İ" rather than "I".
            return text.toUpperCase(Locale.getDefault());
        }
        return text;
    }



}
