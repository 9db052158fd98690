/*
 * Callback pair through which purchase results or failure codes reach the caller.
 */
package com.sydelix.lcm.store.dena;

import org.json.JSONObject;

/**
 * 购买返回信息
 */
public interface OnPurchase {


    void onSuccess(JSONObject response);


    void onError(int errorCode, String errorMsg);
}
