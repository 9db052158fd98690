package com.sydelix.lcm.store.dena.cn;

/**
 * User real name authentication results callback.
 */
public interface OnRealNameListener{
	
	/**
	 * @param result: The result returned by the real name authentication page.
	 * @param resultCode：6001:Real name registration. 6002:skip the real name authentication. 6003:Do not skip the real name registration.
	 * @param errorMessage：The error message.
	 */
	public void onComplete(String result, int resultCode, String errorMessage);
}
