/*
 * Singleton subclass of the shared HTTP manager that adds an image loader built on the parent's
 * request queue with an ImageCache. It keeps the access token in memory only, so the token is lost
 * when the process ends.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.sydelix.lcm.net.http.ImageCache;

public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager{

	private static VolleyManager instance;

	private String mAccessToken = null; // Cached access token for authentication.

	private VolleyManager(Context context) {
		super(context);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageCache());
	}
	
	public static VolleyManager getInstance(Context context) {
		if (instance == null) {
				instance = new VolleyManager(context);
		}
		return instance;
	}

	@Override
	public String getAccessToken() {
		// Logs only whether a token is set, never its value.
		DenaStoreCnLog.d(TAG, "access token " + (mAccessToken == null ? "null" : "***"));
		return mAccessToken;
	}

	@Override
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

}
