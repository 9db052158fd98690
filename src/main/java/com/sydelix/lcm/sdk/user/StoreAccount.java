/*
 * Holds the store-side fields of an LCM user as plain mutable properties with no checks.
 * User.parseFromJson fills only storeUserId and storeType, so the other fields stay null until a
 * setter is called.
 */
package com.sydelix.lcm.sdk.user;

/**
 * The store side of an LCM user: where the login came from, the store credential and ids.
 */
public class StoreAccount {

    private String from;
    private String storeCredential;
    private String storeUserId;
    private String storeType;
    private String advertisingId;
    private String deviceToken;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getStoreCredential() {
        return storeCredential;
    }

    public void setStoreCredential(String storeCredential) {
        this.storeCredential = storeCredential;
    }

    public String getStoreUserId() {
        return storeUserId;
    }

    public void setStoreUserId(String storeUserId) {
        this.storeUserId = storeUserId;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public String toString() {
        // The credential, advertisingId and deviceToken are left out, so a logged account shows
        // only from, storeUserId and storeType.
        return "StoreAccount{from=" + from + ", storeUserId=" + storeUserId + ", storeType=" + storeType + "}";
    }
}
