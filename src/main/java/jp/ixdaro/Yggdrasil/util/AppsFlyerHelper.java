/*
 * Reports analytics events to AppsFlyer as a lifecycle listener. init keeps the activity, and
 * onCreate starts tracking with a key from native code. The static methods fill a shared value map
 * that track sends and then replaces. Because both track variants use the stored activity, they
 * need init to have run first.
 */
package jp.ixdaro.Yggdrasil.util;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppsFlyerHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    /**
     * Created eagerly; every static entry point works on this single instance and its map.
     */
    private static AppsFlyerHelper helper = new AppsFlyerHelper();
    private Map<String, Object> mValueMap = new HashMap<>();
    private Cocos2dxActivity mActivity;

    private AppsFlyerHelper() {
    }

    public static AppsFlyerHelper getInstance() {
        return helper;
    }

    /**
     * Implemented in a native library; called only from onCreate to get the key passed to
     * startTracking.
     */
    private static native String getAppsFlyerAppKey();

    public static void setCustomerUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public static void addTrackValueInt(String key, int value) {
        getInstance().addTrackVal(key, value);
    }

    public static void addTrackValueStr(String key, String value) {
        getInstance().addTrackVal(key, value);
    }

    public static void addTrackValueFloat(String key, float value) {
        getInstance().addTrackVal(key, value);
    }

    public static void resetTrackValues() {
        getInstance().mValueMap.clear();
    }

    public static void sendTrackingWithName(String eventName) {
        getInstance().track(eventName);
    }

    public static void sendTrackingWithName(String eventName, Map map) {
        getInstance().track(eventName, map);
    }

    /**
     * A null key or value is dropped without notice; a repeated key overwrites the earlier value,
     * so adding "level" 3 and then "level" 5 sends 5.
     */
    public void addTrackVal(String key, Object value) {
        if (key == null || value == null) {
            return;
        }

        mValueMap.put(key, value);
    }

    @Override
    public void init(Cocos2dxActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppsFlyerLib.getInstance().setDebugLog(false);
        // Dereferences mActivity, so init must be called before onCreate or this line throws.
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), getAppsFlyerAppKey());
    }

    public void track(String eventName) {
        // In these cases nothing is sent and the values collected so far are kept for the next
        // call.
        if (mActivity == null || eventName == null || mValueMap.size() == 0) {
            // do nothing
            return;
        }

        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),
                eventName,
                mValueMap);

        // Takes a fresh map instead of clearing, so this class never alters the map object it
        // handed to trackEvent.
        mValueMap = new HashMap<String, Object>();
    }

    /**
     * Sends the given map as is; it neither uses nor resets the collected values and has no null
     * checks.
     */
    public void track(String eventName, Map map) {
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),
                eventName,
                map);
    }
}
