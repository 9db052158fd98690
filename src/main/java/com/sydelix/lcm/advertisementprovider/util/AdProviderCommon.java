package com.sydelix.lcm.advertisementprovider.util;

import android.app.Activity;

import com.sydelix.lcm.LCMApplication;

/**
 * Helpers shared by the ad provider wrapper.
 */
public class AdProviderCommon {

    /**
     * The sandbox flag the SDK read from appinfo at init and keeps in the application.
     */
    public static boolean isSandbox(Activity activity) {
        return ((LCMApplication) activity.getApplication()).getSandbox();
    }
}
