/*
 * Holds the Volley plumbing that subclasses use as singletons. Every instance points at one
 * process-wide RequestQueue, created by the first constructor to run. The application context is
 * kept for token access and for isFor. onRunHttp is the single path out: it tags the request,
 * attaches the token to LCMJsonObjectRequest instances, and queues it.
 */
package com.sydelix.lcm.net.http;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sydelix.lcm.LCMApplication;

/**
 * Base of the SDK's Volley singletons. They share one request queue; every request goes out tagged
 * "request_tag" (which LCMSDK.onDestroy cancels) and with the access token of getAccessToken, by
 * default the LCM token the application holds once logged in.
 */
public class VolleyManager {
    protected static final String TAG = VolleyManager.class.getSimpleName();
    private static final String REQUEST_TAG = "request_tag";

    /**
     * Static, so cancelling by tag on this queue reaches the requests of every subclass.
     */
    private static RequestQueue sRequestQueue;

    protected RequestQueue mRequestQueue;
    protected ImageLoader mImageLoader;
    private Context mAppContext;

    protected VolleyManager(Context context) {
        mAppContext = context.getApplicationContext();
        // The lock on the class makes concurrent first constructions create only one queue.
        synchronized (VolleyManager.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(mAppContext);
            }
        }
        mRequestQueue = sRequestQueue;
    }

    protected boolean isFor(Context context) {
        // Compares by identity, so an instance matches any context of the same application.
        return mAppContext == context.getApplicationContext();
    }

    public String getAccessToken() {
        // Null outside an LCMApplication, and then LCMJsonObjectRequest sends no token header.
        return mAppContext instanceof LCMApplication ? ((LCMApplication) mAppContext).getAccessToken() : null;
    }

    public void setAccessToken(String accessToken) {
        if (mAppContext instanceof LCMApplication) {
            ((LCMApplication) mAppContext).setAccessToken(accessToken);
        }
    }

    public void onRunHttp(Request<?> request) {
        request.setTag(REQUEST_TAG);
        // Other request types are queued without the token.
        if (request instanceof LCMJsonObjectRequest) {
            ((LCMJsonObjectRequest) request).setAccessToken(getAccessToken());
        }
        mRequestQueue.add(request);
    }

    public void loadImage(String url, ImageView imageView) {
        // With 0 for both resource ids, Volley's listener leaves the view as it is while loading
        // and on error.
        mImageLoader.get(url, ImageLoader.getImageListener(imageView, 0, 0));
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
