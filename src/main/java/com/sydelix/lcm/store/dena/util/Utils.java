/*
 * Reads app settings from two sources: single values from the manifest's meta-data, and a raw
 * resource named appinfo that holds a flat JSON object of strings. The first getter called loads
 * the JSON into a map and caches it in appInfo. getEnv, getSandbox, getSDKVersion and isMigration
 * each read one key from that map. Once cached, the map is never reloaded, so a failed read leaves
 * an empty map for as long as the class stays loaded.
 */
package com.sydelix.lcm.store.dena.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydelix.lcm.store.dena.DenaSPLog;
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

    private final static String ENCODING = "utf-8";
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Null means not loaded yet; it is set by loadAppInfoFromRaw and shared by all four getters.
     */
    private static Map<String, String> appInfo = null;

    /**
     * get key value from AndroidManifest.xml
     */
    public static String getMetadataKey(Context context, String key) {
        // Stays null when the package lookup fails, the manifest has no meta-data, or the key is
        // absent; any other value is turned to text, so an integer 5 gives "5".
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = info.metaData;
            if (aBundle != null) {
                Object obj = aBundle.get(key);
                if (obj != null) {
                    value = String.valueOf(obj);
                }
            } else {
                DenaSPLog.e(TAG, "cannot get metaData yet");
            }
        } catch (PackageManager.NameNotFoundException e) {
            DenaSPLog.e(TAG, e.toString());
        }
        return value;
    }

    public static String getAppInfoFromRaw(Context context) {
        String result = "";
        int rawID = LCMResource.getInstance(context).getRaw("appinfo");
        try (InputStream in = context.getResources().openRawResource(rawID)) {
            int length = 0;

            // The whole resource is taken in one read into a buffer sized by available(); on
            // IOException the result stays the empty string.
            length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, ENCODING);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static HashMap<String, String> jsonString2HashMap(String object) {

        HashMap<String, String> data = new HashMap<String, String>();

        try {
            // Empty or malformed text, such as the empty string returned when the raw read fails,
            // throws JSONException and yields an empty map.
            JSONObject jsonObject = new JSONObject(object);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                String value = (String) jsonObject.get(key);
                data.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }


    public static Map<String, String> loadAppInfoFromRaw(Context context) {

        appInfo = new HashMap<>();
        // Replaces any cached map, so calling this directly forces a fresh read from the resource.
        String appInfoStr = getAppInfoFromRaw(context);
        appInfo = jsonString2HashMap(appInfoStr);
        return appInfo;
    }


    public static String getEnv(Context context) {
        String env = "";
        if (appInfo == null) {
            loadAppInfoFromRaw(context);
        }
        env = appInfo.get("env");

        // Only stage and dev pass through, in any case; missing or other values become live, so
        // "STAGE" gives "stage" and "prod" gives "live".
        if (TextUtils.isEmpty(env)) {
            env = "live";
        }else if(!("stage".equalsIgnoreCase(env) || "dev".equalsIgnoreCase(env))){
            env = "live";
        }

        return env.toLowerCase();
    }
    public static boolean getSandbox(Context context) {

        String sandboxStr = "";
        if (appInfo == null) {
            loadAppInfoFromRaw(context);
        }

        sandboxStr = appInfo.get("sandbox");

        // Only a case-insensitive "true" gives true; missing, empty or any other text such as
        // "yes" gives false.
        if (TextUtils.isEmpty(sandboxStr)) {
            sandboxStr = "false";
        }else if(!("true".equalsIgnoreCase(sandboxStr) )){
            sandboxStr = "false";
        }

        return Boolean.parseBoolean(sandboxStr.toLowerCase());
    }

    public static String getSDKVersion(Context context){
        if (appInfo == null) {
            loadAppInfoFromRaw(context);
        }
        // Null when the key is missing from the map.
        return appInfo.get("sdkVersion");
    }


    public static boolean isMigration(Context context){
        if (appInfo == null) {
            loadAppInfoFromRaw(context);
        }
        String migrationStr = appInfo.get("migration");

        if (TextUtils.isEmpty(migrationStr)) {
            return false;
        }else if("true".equalsIgnoreCase(migrationStr) ){
            return true;
        }else{
            return false;
        }

    }
}
