/*
 * Callback for a purchase: success JSON, or an error code plus message.
 */
package com.sydelix.lcm.store.dena.payment;

import org.json.JSONObject;

public interface OnPurchase {
	public void onSuccess(JSONObject jo);
	
	public void onError(int errorType, String errorMsg);
}
