package com.sydelix.lcm.store.dena.cn.utils;

/**
 * Holds only the SDK version. Keep the doc comment in step with SDK_VERSION.
 */
public class Version {
	/** 
	 * Version information defines a string of this version.
	 * 
	 * SDK Version: v1.0.0
	 * 
	 */
	public static final String SDK_VERSION = "1.0.0";
}
