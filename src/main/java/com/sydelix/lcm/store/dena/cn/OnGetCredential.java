package com.sydelix.lcm.store.dena.cn;

/**
 * Callback Interface for obtaining user login information.
 *
 */
public interface OnGetCredential {
    /**
     * Receives the credential from SSO authorization or from the login method picker that
     * getStoreCredential opens.
     */
    public void onGetToken(String userExtension, String token);
    public void onError(int errorCode, String errorMessage);
}
