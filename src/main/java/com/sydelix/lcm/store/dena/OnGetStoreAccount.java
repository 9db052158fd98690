package com.sydelix.lcm.store.dena;

/**
 * 获取帐号信息返回信息
 */
public interface OnGetStoreAccount {

    /**
     * Called when the store account is retrieved.
     *
     * @param storeUserId   The StoreUserID of region specification .
     * @param deviceToken   The DeviceToken of region specification .
     * @param advertisingId The advertisingId of region specification .
     */
    void onSuccess(String storeUserId, String deviceToken, String advertisingId);


    /**
     * Called when the failure of getting store user id.
     *
     * @param errorCode
     * @param errorMsg
     */
    void onError(int errorCode, String errorMsg);
}
