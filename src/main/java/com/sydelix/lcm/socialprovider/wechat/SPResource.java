package com.sydelix.lcm.socialprovider.wechat;

import android.content.Context;

/**
 * Looks up the social provider's strings by name in the host app's package. An unknown name gives
 * the name itself, so a toast still shows something.
 */
public class SPResource {

	private static SPResource instance;

	private final Context context;

	private SPResource(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SPResource getInstance(Context context) {
		if (instance == null) {
			instance = new SPResource(context);
		}
		return instance;
	}

	public String getString(String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}
}
