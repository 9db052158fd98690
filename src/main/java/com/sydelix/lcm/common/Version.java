/*
 * Declares the SDK's release label as a single public constant.
 */
package com.sydelix.lcm.common;

public class Version {

	/**
	 * SDK version
	 */
	public static final String SDK_VERSION = "RC9.4.4";
}
