package com.sydelix.lcm.store.dena;

/**
 * callback of <code>getStoreCredential</code>
 */
public interface OnGetCredential {

    /**
     * Called when the credential is retrieved.
     *
     * @param extension The extension passed along with the credential
     * @param token     The credential token
     */
    void onGetToken(String extension, String token);

    /**
     * Called when having an error occurred.
     *
     * @param errorCode Error code
     * @param errorMsg  Error message
     */
    void onError(int errorCode, String errorMsg);
}
