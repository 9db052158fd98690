package com.sydelix.lcm.http;

import android.content.Context;

/**
 * The SDK's singleton for requests to the LCM server, sent with the LCM access token.
 */
public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager {

    private static VolleyManager instance;

    private VolleyManager(Context context) {
        super(context);
    }

    /**
     * One per application: the token it sends is that application's.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null || !instance.isFor(context)) {
            instance = new VolleyManager(context);
        }
        return instance;
    }
}
