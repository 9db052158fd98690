package com.sydelix.lcm.store.dena.cn;

/**
 * Callback interface for obtaining franchiser user information.
 *
 */
public interface OnGetStoreAccount {
    /**
     * success
     * @param storeUserId: The Franchiser ID of the user.
     *                     DenaStoreProvider will pass in a null value.
     * @param deviceToken: The Franchiser's message push device token.
     *                     DenaStoreProvider will pass in a null value.
     * @param advertisingId: The Franchiser-specific advertising identifier.
     *                     DenaStoreProvider will pass in a null value.
     */
    void onSuccess(String storeUserId, String deviceToken, String advertisingId);
    
    /**
     * @param errorCode: An error identifier, see DenaAuth.ErrorCode.
     * @param errorMessage: An error message.
     */
    void onError(int errorCode, String errorMessage);
}
