package com.sydelix.lcm.store.dena.cn;

import org.json.JSONObject;

/**
 * DenaAuth.storeRecovery calls only onFinish, always with an empty JSONObject, and never calls
 * onError.
 */
public interface OnStoreRecovery {
    /**
     * Called with the recovered purchase records.
     * @param purchaseSkusInfo
     */
    public void onFinish(JSONObject purchaseSkusInfo);

    /**
     * Called when the purchase recovery fails.
     *
     * @param responseCode
     * @param responseMessage
     */
    public void onError(int responseCode, String responseMessage);
}
