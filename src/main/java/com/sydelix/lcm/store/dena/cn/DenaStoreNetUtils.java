/*
 * Reports connectivity as true only when a ConnectivityManager is returned, it has an active
 * network, and that network is connected; any missing piece gives false.
 */
package com.sydelix.lcm.store.dena.cn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class DenaStoreNetUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
