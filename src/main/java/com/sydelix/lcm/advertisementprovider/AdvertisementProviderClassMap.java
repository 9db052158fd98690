package com.sydelix.lcm.advertisementprovider;

import java.util.HashMap;

/**
 * Lookup table from ad type to the provider class AdvertisementProvider builds by reflection.
 * Types without an implementation in the build are left out, so getInstance returns null for them.
 */
public class AdvertisementProviderClassMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public AdvertisementProviderClassMap() {
        put(AdvertisementProvider.AdType.APPSFLYER, "com.sydelix.lcm.advertisementprovider.appsflyer.AppsFlyerAdProvider");
    }
}
