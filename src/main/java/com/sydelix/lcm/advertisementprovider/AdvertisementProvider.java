/*
 * Loads a concrete ad-network provider class by name and forwards lifecycle and tracking calls to
 * it through reflection. getInstance maps an ad type to a class name, builds the target through an
 * (Activity, boolean sandbox) constructor and caches one wrapper per type in a static map. Each
 * forwarding method resolves its target from that cache by type and looks up a method with a fixed
 * signature. Lookup and invocation failures are logged, not thrown. onDestroy drops the cache
 * entry, so later calls on the same wrapper fail and are only logged, and the next getInstance
 * builds a fresh target.
 */
package com.sydelix.lcm.advertisementprovider;

import android.app.Activity;

import com.sydelix.lcm.advertisementprovider.util.AdProviderCommon;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisementProvider {
    private final static String TAG = AdvertisementProvider.class.getSimpleName();

    /**
     * Created lazily on first use; maps an ad type to the fully qualified class name of its
     * provider.
     */
    private static Map<String, String> advertisementProviderClassMap;
    /**
     * One wrapper per ad type, shared by every caller; an entry lives until onDestroy removes it
     * for that type.
     */
    private static Map<String, AdvertisementProvider> insMap = new HashMap<>();

    private String advertisementType;
    private Object obj;
    private Class<?> clazz;

    private static Map<String, String> getAdvertisementProviderClassMap() {
        if (advertisementProviderClassMap == null) {
            advertisementProviderClassMap = new AdvertisementProviderClassMap();
        }
        return advertisementProviderClassMap;
    }
    public static AdvertisementProvider getInstance(Activity activity, String advertisementType) {
        // Refreshes the log flags from the manifest on every call, so debug output follows the
        // current 'debugLog' meta-data.
        APLog.init(activity);
        AdvertisementProvider adProvider = null;
        if (advertisementType != null && insMap != null && insMap.get(advertisementType) != null) {
            adProvider = insMap.get(advertisementType);
        } else {
            // On a cache miss or a null type, the provider is built reflectively. Any failure,
            // including an unknown type whose class name is null, is caught and leaves nothing new
            // cached.
            try {
                boolean sandbox = AdProviderCommon.isSandbox(activity);
                String className = getAdvertisementProviderClassMap().get(advertisementType);
                APLog.d(TAG, "className=" + className);
                Class<?> providerClass = Class.forName(className);
                Constructor<?> constructor = providerClass.getConstructor(Activity.class, boolean.class);
                adProvider = new AdvertisementProvider();
                adProvider.advertisementType = advertisementType;
                adProvider.clazz = providerClass;
                // The sandbox flag read above is passed in once and fixed for the provider's
                // lifetime; the wrapper is cached only after the constructor succeeds.
                adProvider.obj = constructor.newInstance(activity, sandbox);
                insMap.put(advertisementType, adProvider);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads back from the cache, so the caller gets null when construction failed.
            adProvider = insMap.get(advertisementType);
        }
        return adProvider;
    }

    public void init(Activity activity, JSONObject param) {
        APLog.i(TAG, "init(). json=" + param);
        try {
            // Resolves the target through the cache by type rather than through this wrapper's own
            // fields, so after onDestroy the lookup yields null and the resulting exception is
            // logged.
            Method initMethod = insMap.get(advertisementType).clazz.getMethod("init", Activity.class,JSONObject.class );
            initMethod.invoke(insMap.get(advertisementType).obj,activity,param );
        } catch (Exception e) {
            APLog.e(TAG, "No method init found",e);
        }
    }

    /**
     * This function should be called in Activity's onPause()
     */
    public void onPause(Activity activity) {
        APLog.i(TAG, "onPause");
        try {
            Method onPauseMethod = insMap.get(advertisementType).clazz.getMethod("onPause", Activity.class);
            onPauseMethod.invoke(insMap.get(advertisementType).obj, activity);
        } catch (Exception e) {
            APLog.e(TAG, "No method onPause found." + "\n" + e.toString());
        }
    }

    /**
     * This function should be called in Activity's onResume()
     */
    public void onResume(Activity activity) {
        APLog.i(TAG, "onResume");
        try {
            Method onResumeMethod = insMap.get(advertisementType).clazz.getMethod("onResume", Activity.class);
            onResumeMethod.invoke(insMap.get(advertisementType).obj, activity);
        } catch (Exception e) {
            APLog.e(TAG, "No method onResume found." + "\n" + e.toString());
        }
    }

    /**
     * This function should be called in Activity's onDestroy()
     */
    public void onDestroy( Activity activity ) {
        APLog.i(TAG, "onDestroy()" );
        // Only drops the cache entry; no onDestroy method is invoked on the provider object.
        insMap.remove(advertisementType);
    }

    public void trackEvent(Activity activity,String event, JSONObject param ) {
        APLog.i(TAG, "trackEvent() event=" + event + " json=" + param);
        try {
            // The provider must expose trackEvent(Activity, String, JSONObject); an exception
            // thrown inside it arrives wrapped in InvocationTargetException and is logged here.
            Method trackEventMethod = insMap.get(advertisementType).clazz.getMethod("trackEvent", Activity.class,String.class,JSONObject.class );
            trackEventMethod.invoke(insMap.get(advertisementType).obj, activity,event,param);
        } catch (Exception e) {
            APLog.e(TAG, "No method trackingPurchase found",e );
        }
    }
    /**
     * Ad-type keys for getInstance; a key resolves to a provider only if the class map holds an
     * entry for it.
     */
    public class AdType{
    	public static final String TALKINGDATA = "TalkingData";
        public static final String TAPJOY = "tapjoy";
        public static final String ADJUST = "adjust";
        public static final String MAT = "metaps";
        public static final String APPSFLYER = "appsflyer";
        public static final String ADBRIX = "adbrix";
        public static final String FOX = "fox";
        public static final String FACEBOOK = "facebook";
    }
}
