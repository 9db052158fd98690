/*
 * Holds the store API request paths and host URLs, and picks the host from two settings read
 * through Utils: a sandbox flag and an environment name. getDomain chooses sandbox or production
 * first, then stage, dev or live. Each path starts with a slash, so appending it to the host gives
 * a full URL.
 */
package com.sydelix.lcm.store.dena.http;

import android.content.Context;

import com.sydelix.lcm.store.dena.util.Utils;

public class Const {

	/**
	 * Cached host, filled by the first getDomain call and kept for the rest of the process.
	 */
	private static String domain;
	private static final String TAG = Const.class.getSimpleName();
	
	public static final String LOG_MARK = "=======>";

	public static final String STORE_SDK_VERSION = "0.1";

	// 1. host
	public static final String DENA_TW_DOMAIN_LIVE_SANDBOX = "https://store-sand-ap-live.api-cn.example";
	public static final String DENA_TW_DOMAIN_STAGE_SANDBOX = "https://store-sand-ap-stage.api-cn.example";
	public static final String DENA_TW_DOMAIN_DEV_SANDBOX = "https://store-sand-ap-dev.api-cn.example";
	public static final String DENA_TW_DOMAIN_LIVE_PRODUCT = "https://store-prod-ap-live.api-tw.example";
	public static final String DENA_TW_DOMAIN_STAGE_PRODUCT = "https://store-prod-ap-stage.api-cn.example";
	public static final String DENA_TW_DOMAIN_DEV_PRODUCT = "https://store-prod-ap-dev.api-cn.example";
	
	public static final String ENV_LIVE = "live";
	public static final String ENV_STAGE = "stage";
	public static final String ENV_DEV = "dev";
	
	public static final String AREA = "tw";
	public static final String LOGIN_METHOD = "DENA_A_TW";

	// 2. root api
	public static final String API_GET_PAY_WAY = "/payment/payway";   // 获取支付方式

	// 3.dena api
	public static final String API_DENA_TW_LOGIN = "/account/login";  // 登录
	public static final String API_DENA_TW_PRUCHASE_INFO = "/payment/purchaseinfo";  // 获取商品信息
	public static final String API_DENA_TW_CREATE_ORDER = "/payment/order/create";  // 创建订单
	public static final String API_DENA_TW_NOTIFY = "/payment/order/notify";  // 发送支付结果

	/**
	 * The host is chosen only once; later calls still read env and sandbox but return the cached
	 * value unchanged. The env name matches case-insensitively, and any other value, including
	 * null, selects live: sandbox true with "Stage" gives the stage sandbox host, while sandbox
	 * false with "prod" gives the live production host.
	 */
	public static String getDomain(Context context) {
		 String env = Utils.getEnv(context);
		 boolean sandbox = Utils.getSandbox(context);
			 
		 if (domain == null) {
			 if (sandbox) {
				 if (ENV_STAGE.equalsIgnoreCase(env)) {
					 domain = DENA_TW_DOMAIN_STAGE_SANDBOX;
				 } else if (ENV_DEV.equalsIgnoreCase(env)) {
					 domain = DENA_TW_DOMAIN_DEV_SANDBOX;
				 } else {
					 domain = DENA_TW_DOMAIN_LIVE_SANDBOX;
				 }
			 } else {
				 if (ENV_STAGE.equalsIgnoreCase(env)) {
					 domain = DENA_TW_DOMAIN_STAGE_PRODUCT;
				 } else if (ENV_DEV.equalsIgnoreCase(env)) {
					 domain = DENA_TW_DOMAIN_DEV_PRODUCT;
				 } else {
					 domain = DENA_TW_DOMAIN_LIVE_PRODUCT;
				 }
			 }
		 }
		 
		 return domain;
	 }
}
