/*
 * Recovery callback; DenaStoreProvider only ever calls onFinish, with an empty object.
 */
package com.sydelix.lcm.store.dena;

import org.json.JSONObject;

public interface OnStoreRecovery {
    public void onFinish(JSONObject response);
    public void onError(int errorCode, String errorMsg);
}
