/*
 * Keeps a store access token on the application object through a plain getter and setter, with no
 * validation or clearing.
 */
package com.sydelix.lcm.store.dena;

import com.sydelix.lcm.store.dena.payment.PaymentApplication;

public class DenaStoreApplication extends PaymentApplication {
    private String storeAccessToken;

    public String getStoreAccessToken() {
        return storeAccessToken;
    }

    public void setStoreAccessToken(String storeAccessToken) {
        this.storeAccessToken = storeAccessToken;
    }
}
