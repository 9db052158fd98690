/*
 * Holds the real-name verification state as one shared instance backed by
 * DenaStoreCnPreferencesUtil. Each setter updates its field and writes the value under a fixed
 * preference key. While realNameType is still -1, the getters read the stored preferences instead
 * of the fields. realNameType is not loaded at construction, so that holds until setRealNameType
 * runs in this process.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.content.Context;

import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnPreferencesUtil;

public class RealNameInfo extends DenaStoreCnPreferencesUtil {
	private static RealNameInfo mInstanse;
	private Context mContext;
	private String PREFS_NAME;
	/**
	 * -1 marks "not set in this process"; the getters use it to choose between the fields and
	 * preferences.
	 */
	private int realNameType = -1;
	private boolean hasRealName = false;
	private String storeUserId = "";
	private boolean realNameCanSkip = true;

	private RealNameInfo(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		// For example, the package "a.b" gives "dena_cn_store_a.b".
		PREFS_NAME = "dena_cn_store_" + context.getPackageName();
		// Starts from the stored values, so a setter that runs before the others does not hide
		// them after a restart.
		hasRealName = getCommonBoolean("hasRealName");
		storeUserId = getCommonString("userId", "");
		realNameCanSkip = getCommonBoolean("realNameCanSkip");
	}

	/**
	 * Only the first caller's context builds the instance; contexts passed in later calls are
	 * ignored.
	 */
	public static RealNameInfo getInstanse(Context context) {
		if (mInstanse == null) {
			mInstanse = new RealNameInfo(context);
		}
		return mInstanse;
	}

	public int getRealNameType() {
		return realNameType == -1 ? getCommonInteger("realNameType")
				: realNameType;
	}

	public void setRealNameType(int realNameType) {
		this.realNameType = realNameType;
		setCommonInteger("realNameType", realNameType);
	}

	public boolean getHasRealName() {
		return realNameType == -1 ? getCommonBoolean("hasRealName")
				: hasRealName;
	}

	public void setHasRealName(boolean hasRealName) {
		this.hasRealName = hasRealName;
		setCommonBoolean("hasRealName", hasRealName);

	}

	public String getStoreUserId() {
		return realNameType == -1 ? getCommonString("userId") : storeUserId;
	}

	public void setStoreUserId(String storeUserId) {
		this.storeUserId = storeUserId;
		setCommonString("userId", storeUserId);

	}
	
	public boolean getRealNameCanSkip() {
		return realNameType == -1 ? getCommonBoolean("realNameCanSkip") : realNameCanSkip;
	}

	public void setRealNameCanSkip(boolean canSkip) {
		this.realNameCanSkip = canSkip;
		setCommonBoolean("realNameCanSkip", realNameCanSkip);
	}

}
