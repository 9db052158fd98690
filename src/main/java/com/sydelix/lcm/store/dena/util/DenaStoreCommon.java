/*
 * Builds login and payment endpoint URLs from Const.getDomain plus an "area" value from app info,
 * collects a device-information JSON for payment requests, and stores and checks an SSO token. The
 * app-info map, capability JSON, IP, system-service handles and SharedPreferences are held in
 * static fields after first use. Later calls reuse them whichever Activity or Context is passed.
 * The token lives in a private preferences file and counts as expired by the timestamp embedded in
 * it.
 */
package com.sydelix.lcm.store.dena.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sydelix.lcm.store.dena.DenaSPLog;
import com.sydelix.lcm.store.dena.http.Const;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DenaStoreCommon {
    private final static String TAG = DenaStoreCommon.class.getSimpleName();

    /**
     * Static caches kept for the life of the process; each helper checks its own field before
     * computing.
     */
    private static Map<String, String> appInfo;
    private static JSONObject capability;
    private static String ip;
    private static ConnectivityManager manager;
    private static TelephonyManager tm;

    /**
     * Reloads whenever the cache is null or empty, so a failed load is retried on every call.
     * Returns null when "area" is absent.
     */
    public static String getArea(Context context) {
        String area = null;

        // The area is read through Utils.getAppInfoFromRaw and Utils.jsonString2HashMap.
        if (appInfo == null || appInfo.isEmpty()) {
            appInfo = new HashMap<>();
            String appInfoStr = Utils.getAppInfoFromRaw(context);
            DenaSPLog.d(TAG, "appInfo: " + appInfoStr);
            appInfo = Utils.jsonString2HashMap(appInfoStr);
        }

        if (appInfo != null) {
            area = appInfo.get("area");
        }

        return area;
    }

    public static String getLoginAPI(Activity activity) {
        // Example: area "xx" gives the domain followed by "/xx/account/login". The other endpoint
        // builders follow the same pattern with their own suffix.
        return Const.getDomain(activity) + "/" + getArea(activity) + "/account/login";
    }

    public static String getPaywayAPI(Activity activity) {
        return Const.getDomain(activity) + "/" + getArea(activity) + "/payment/payway";
    }

    public static String getOrderCreateAPI(Activity activity) {
        return Const.getDomain(activity) + "/" + getArea(activity) + "/payment/order/create";
    }

    public static String getPurchaseInfoAPI(Activity activity) {
        return Const.getDomain(activity) + "/" + getArea(activity) + "/payment/purchaseinfo";
    }

    public static String getStoreNotifyAPI(Activity activity) {
        return Const.getDomain(activity) + "/" + getArea(activity) + "/payment/order/notify";
    }

    /**
     * Get device info for payment
     *
     * @return JSONObject
     */
    public static JSONObject getCapabilities(Activity activity) {
        // Built once and cached, so values such as the IP reflect the first call only.
        if (capability == null) {
            capability = new JSONObject();
            try {
                capability.put("sdkVersion", "0.1");
                capability.put("ip", getIp(activity));
                // org.json's put with null removes the key, so uuid, idfa and advertisingId never
                // appear, nor do imei, imsi, mac or androidId when they resolve to null.
                capability.put("uuid", null);
                capability.put("idfa", null);
                capability.put("imei", getImei(activity));
                capability.put("imsi", getImsi(activity));
                capability.put("mac", getMacAddress(activity));
                capability.put("androidId", getAndroidId(activity));
                capability.put("advertisingId", null);
                capability.put("bundleId", activity.getPackageName());
                capability.put("deviceId", 16);
            } catch (JSONException e) {
                DenaSPLog.e(TAG, "Error generate capability.", e);
            }

            DenaSPLog.d(TAG, "Generated capability: " + capability);
        }
        return capability;
    }

    private static String getIp(Activity activity) {
        // Cached once a non-null address is found; if none is found, the lookup repeats on the
        // next call.
        if (ip == null) {
            boolean isWifi = isWifiConnected(activity);
            DenaSPLog.d(TAG, "isWifi: " + isWifi);
            if (isWifi) {
                WifiManager wm = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            } else {
                Enumeration<NetworkInterface> en;
                try {
                    en = NetworkInterface.getNetworkInterfaces();
                    // Every non-loopback IPv4 address overwrites ip, so the last one enumerated
                    // wins.
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    ip = inetAddress.getHostAddress().toString();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
            DenaSPLog.d(TAG, "ip: " + ip);
        }
        return ip;
    }

    private static boolean isWifiConnected(Activity activity) {
        boolean isConnected = false;
        ConnectivityManager cm = getConnectivityManager(activity);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only for an active, connected network whose type name is "WIFI" in any case.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
            isConnected = true;
        }
        return isConnected;
    }

    private static ConnectivityManager getConnectivityManager(Activity activity) {
        if(manager == null){
            // Caches the service from whichever Activity calls first.
            manager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        }

        return manager;
    }

    private static String getImei(Context context) {
        String imei = null;
        // This local shadows the static tm; getTelephonyManager fills the static cache.
        TelephonyManager tm = getTelephonyManager(context);
        if(tm != null){
            imei = tm.getDeviceId();
        }
        return imei;
    }

    private static String getImsi(Context context) {
        String imsi = null;
        TelephonyManager tm = getTelephonyManager(context);
        if(tm != null){
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if(tm == null){
            // Cached once obtained; getImei and getImsi skip their lookups while it is null.
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm;
    }

    private static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String address = info.getMacAddress();
        return address;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    private static SharedPreferences sharedPreferences;

    private static SharedPreferences getLocalSharedPreferences(Activity activity) {
        if (sharedPreferences == null) {
            // Created from the first Activity passed and reused afterwards.
            sharedPreferences = activity.getSharedPreferences("DeNA_STORE_TW", Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    public static void saveSsoToken(Activity activity, String ssoToken) {
        SharedPreferences.Editor editor = getLocalSharedPreferences(activity).edit();
        editor.putString("ssoToken", ssoToken);
        // commit writes synchronously and its boolean result is ignored. A null token removes the
        // stored entry.
        editor.commit();
    }

    public static String getSsoToken(Activity activity) {
        // Null when no token has been saved.
        return getLocalSharedPreferences(activity).getString("ssoToken", null);
    }

    // The SSO token is dot-separated; its fourth element is the expiry timestamp in milliseconds.
    public static boolean isSsoExpired(String ssoToken) {
        DenaSPLog.d(TAG, "Check ssoToken expire date.");
        boolean isExpired = false;
        // The dot is escaped because split takes a regex. Fewer than four parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric fourth part throws
        // NumberFormatException.
        String[] ssoArr = ssoToken.split("\\.");
        DenaSPLog.d(TAG, "ssoArr.length: " + ssoArr.length);
        String expiresIn = ssoArr[3];
        Date currTime = new Date(System.currentTimeMillis());
        // Example: token "a.b.c.5000" gives an expiry 5 seconds after the epoch, which is already
        // past, so the token counts as expired.
        Date expireDate = new Date(Long.parseLong(expiresIn));

        DenaSPLog.d(TAG, "currTime: " + date2String("yyyy-MM-dd HH:mm:ss", currTime));
        DenaSPLog.d(TAG, "expireDate: " + date2String("yyyy-MM-dd HH:mm:ss", expireDate));

        // Strictly after the expiry counts as expired; the exact expiry millisecond does not.
        if (compare(currTime, expireDate) > 0) {
            isExpired = true;
        }

        return isExpired;
    }

    /**
     * Used only for the log lines above; it formats in the default locale and time zone.
     */
    private static String date2String(String format, Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());

        return df.format(date);
    }

    /**
     * Negative, zero or positive as targetDate is before, equal to or after compareDate.
     */
    private static int compare(Date targetDate, Date compareDate) {
        return targetDate.compareTo(compareDate);
    }
}
