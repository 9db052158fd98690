/*
 * Holds process-wide LCM state on the Application object. That state is the app info parsed from a
 * raw JSON resource, session values such as access token, region, sandbox flag, store info and
 * product id, the registered social providers and the current user. onCreate loads the app info at
 * startup, and other code reads and writes the session fields through the getters and setters.
 * clear() resets the session, so a later loadAppInfo rereads the resource.
 */
package com.sydelix.lcm;

import android.content.Context;
import android.util.Log;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.socialprovider.SocialProvider;
import com.sydelix.lcm.store.StoreProviderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * LCMApplication is the Application implementation for all of the LCM related application
 */
public class LCMApplication extends StoreProviderApplication {

    private final static String TAG = LCMApplication.class.getSimpleName();
    /**
     * The app info which read from raw resources
     */
    private Map<String, String> appInfo = new HashMap<String, String>();
    /**
     * The raw appInfo String
     * @see #appInfo
     */
    private String appInfoStr;

    private boolean isFirstToLinkOrLoad;
    /**
     * Access token.
     */
    private String accessToken;
    /**
     * Region.
     */
    private String region;
    /**
     * Sandbox flag.
     */
    private boolean sandbox;
    /**
     * Store info.
     */
    private Map<String,String> storeInfoMap;
    /**
     * Product id
     */
    private String productId;

    /**
     * Keyed by provider type; putSocialProvider keeps the first provider registered for each key,
     * and clear() empties the map.
     */
    private Map<String, SocialProvider> socialProviderMap = new HashMap<String, SocialProvider>();


    private User user;

    public boolean isFirstToLinkOrLoad() {
        return isFirstToLinkOrLoad;
    }

    public void setFirstToLinkOrLoad(boolean isFirstToLinkOrLoad) {
        this.isFirstToLinkOrLoad = isFirstToLinkOrLoad;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRegion() {
        return region;
    }

    public boolean getSandbox() {
        return sandbox;
    }

    public Map<String,String> getStoreInfoMap() {
        return storeInfoMap;
    }

    public String getProductId() {
        return productId;
    }

    public void setAccessToken(String accessToken) {
        LCMLog.i(TAG, "setAccessToken invoked.");
        this.accessToken = accessToken;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void setStoreInfoMap(Map<String, String> storeInfoMap) {
        this.storeInfoMap = storeInfoMap;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "LCMApplication onCreate");

        loadAppInfo();
    }

    /**
     * Load App info from raw resources.
     * @return The map of app info
     */
    public Map<String, String> loadAppInfo() {
        // load appInfo if not loaded yet
        if (appInfo == null || appInfo.isEmpty()) {
            // An empty map counts as not loaded, so after clear(), or when the resource parses to
            // no entries, each call reads and parses the resource again.
            appInfoStr = Utils.getAppInfoFromRaw(this);
            LCMLog.d(TAG, "appInfo: " + appInfoStr);
            appInfo = Utils.jsonString2HashMap(appInfoStr);
        }
        // Returns the live map, so changes a caller makes to it are seen by this object and by
        // every other holder.
        return appInfo;
    }

    public void clear() {
        // Clears the map in place rather than replacing it, so loadAppInfo's empty check triggers
        // a reload and references handed out earlier also see it empty.
        if (appInfo != null && !appInfo.isEmpty()) {
            appInfo.clear();
        }
        // Session values go back to their initial states; signatureSHA1, isFirstToLinkOrLoad and
        // appInfoStr are left unchanged.
        accessToken = null;
        region = null;
        sandbox = false;
        storeInfoMap = null;
        productId = null;
        LCMLog.d(TAG, "Clear social provider!");
        socialProviderMap.clear();
        user = null;

    }

    public void putSocialProvider(String type, SocialProvider provider) {
        // A second registration for a type that is already present is ignored, so replacing a
        // provider needs clear() first.
        if (!socialProviderMap.containsKey(type)) {
            socialProviderMap.put(type, provider);
        }
    }

    public Map<String, SocialProvider> getAllSocialProviders() {
        // Returns the internal map itself, not a copy, so callers can change the registered
        // providers directly.
        return socialProviderMap;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setSignatureSHA1(String signatureSHA1) {
        this.signatureSHA1 = signatureSHA1;
    }

    private String signatureSHA1;

    public String getSignatureSHA1() {
        return signatureSHA1;
    }
}
