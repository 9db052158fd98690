/*
 * Static helpers that turn a Volley failure into a readable message, parse a flat JSON object into
 * a string map, and read the "appinfo" raw resource into a static map. getEnv, getSandbox and
 * getRegion read that map and load it on the first call that finds it null. jsonString2HashMap
 * never returns null, so those getters do not reload the map afterwards. getMenubarDefaultPosition
 * reads a manifest meta-data integer instead.
 */
package com.sydelix.lcm.store.dena.menubar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sydelix.lcm.store.dena.menubar.MLog;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	private static final String ENCODING = "utf-8";
	/**
	 * Shared by getEnv, getSandbox and getRegion. Null means not loaded yet; an empty map means
	 * reading or parsing the resource failed.
	 */
	private static Map<String, String> appInfo;

	/**
	 * Prefers the server's JSON "message" field. Falls back to the VolleyError text when there is
	 * no response body or the body has no message.
	 */
	public static String getErrorMsgFromVolleyError(VolleyError e) {
		String errorMsg = "";
		String notSet = "Message not set by server side. Fetch message from VolleyError: ";
		NetworkResponse response = e.networkResponse;
		if (response != null) {
			try {
				// The body is decoded with the charset named in the response headers, so non-UTF-8
				// error bodies still parse.
				String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				JSONObject jo;
				jo = new JSONObject(jsonStr);
				errorMsg = jo.optString("message", notSet);
			} catch (Exception e1) {
				// A parse failure leaves this non-empty text, so the check below does not append
				// the VolleyError text in that case.
				errorMsg = "Error getting error message from VolleyError. errorMsg=" + e1.getMessage();
				MLog.e(TAG, errorMsg, e1);
			}
		}
		// Examples: with no response, "" becomes "[" + e + "]". With a body lacking "message", the
		// notSet prefix is kept and the bracketed error is appended to it.
		if (TextUtils.isEmpty(errorMsg) || notSet.equals(errorMsg)) {
			String noMsg = "No message got";
			MLog.w(TAG, noMsg);
			errorMsg += (TextUtils.isEmpty(e.toString())) ? noMsg : ("[" + e.toString() + "]");
		}
		
		return errorMsg;
	}
	
	/**
	 * Flattens one JSON object into a map; invalid JSON yields an empty map, never null.
	 */
	public static HashMap<String, String> jsonString2HashMap(String str){
		HashMap<String, String> data = new HashMap<String, String>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			Iterator<?> it = jsonObject.keys();
			while(it.hasNext()){
				String key = String.valueOf(it.next());
				// Values are expected to be JSON strings: the cast throws ClassCastException for
				// numbers or booleans, and only JSONException is caught.
				String value = (String)jsonObject.get(key);
				data.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * Replaces the shared cache each time it is called, even when it is already loaded.
	 */
	public static Map<String, String> loadAppInfoFromRaw(Context ctx) {
		appInfo = new HashMap<String, String>();
		String appInfoStr = getAppInfoFromRaw(ctx);
		appInfo = jsonString2HashMap(appInfoStr);
		return appInfo;
	}
	
	/**
	 * Reads the whole raw resource as UTF-8 text; an IOException yields "", which then parses to
	 * an empty map.
	 */
	public static String getAppInfoFromRaw(Context context){
		String result = "";
		int id = LCMResource.getInstance(context).getRaw("appinfo");
		try (InputStream is = context.getResources().openRawResource(id)) {
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @return live-- default<br>
	 *         stage<br>
	 *         dev
	 */
	public static String getEnv(Context ctx) {
		// Lazy load on first use; later calls reuse the cached map.
		if (appInfo == null) {
			appInfo = loadAppInfoFromRaw(ctx);
		}
		String env = appInfo.get("env");
		if (!TextUtils.isEmpty(env)) {
			// Example: "STAGE" becomes "stage"; "prod" or a missing entry becomes "live".
			if ("stage".equalsIgnoreCase(env) || "dev".equalsIgnoreCase(env)) {
				env = env.toLowerCase();
			} else {
				env = "live";
			}
		} else {
			env = "live";
		}
		return env;
	}

	/**
	 * @return true only if the "sandbox" entry is "true" (case-insensitive), false by default
	 */
	public static boolean getSandbox(Context ctx) {
		if (appInfo == null) {
			appInfo = loadAppInfoFromRaw(ctx);
		}
		String sandboxStr = appInfo.get("sandbox");
		if (!TextUtils.isEmpty(sandboxStr)) {
			if ("true".equalsIgnoreCase(sandboxStr)) {
				sandboxStr = "true";
			} else {
				sandboxStr = "false";
			}
		} else {
			sandboxStr = "false";
		}
		return Boolean.parseBoolean(sandboxStr);
	}

	public static String getRegion(Context ctx) {
		if (appInfo == null) {
			appInfo = loadAppInfoFromRaw(ctx);
		}
		// Returns null when the resource has no "region" entry.
		return appInfo.get("region");
	}

	/**
	 * Returns 0 when the meta-data block is absent or the package lookup fails.
	 */
	public static int getMenubarDefaultPosition(Activity act) {
		ApplicationInfo info;
		int position = 0;
		try {
			info = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			if(info != null && info.metaData != null){
				// Bundle.getInt returns 0 when the key is missing, so 0 is also the result for an
				// absent entry.
				position = info.metaData.getInt("menubar_default_position");
			} else {
				MLog.e(TAG, "no meta-data 'menubar_default_position' set, please check your AndroidManifest.xml OR use default position");
			}
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, "no menubar_default_position");
		}
		return position;
	}
}
