/*
 * Builds the full URLs for the real-name endpoints by putting the domain from
 * BaseApiConst.getDomain in front of fixed paths. The paths are for submitting credentials,
 * requesting a verification code, and querying real-name status.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.app.Activity;

import com.sydelix.lcm.store.dena.cn.utils.BaseApiConst;

public class RealNameApiConst extends BaseApiConst {
	
	/**
	 * 提交实名认证凭证
	 */
	private static final String API_REAL_NAME_SUBMIT = "/cn/user/bind/realname";
	
	/**
	 * 获取验证码
	 */
	private static final String API_SEND_VERIFY_CODE = "/cn/account/verifycode";
	
	/**
	 * 获取实名认证信息
	 */
	private static final String API_IS_REAL_NAME_AUTH = "/cn/user/realname";
	
	/**
	 * Plain concatenation adds no separator; each path already starts with a slash.
	 */
	public static String getSendVerifyCodeApi(Activity activity) {
		return getDomain(activity) + API_SEND_VERIFY_CODE;
	}
	
	public static String getRealNameSubmitApi(Activity activity) {
		return getDomain(activity) + API_REAL_NAME_SUBMIT;
	}
	
	public static String getIsRealNameAuthApi(Activity activity) {
		return getDomain(activity) + API_IS_REAL_NAME_AUTH;
	}
	
}
