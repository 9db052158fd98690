/*
 * Collects device and app details into one JSON object through typed setters, and toJson returns a
 * separate copy of it. Every setter goes through set, so a repeated call overwrites that key's
 * earlier value.
 */
package com.sydelix.lcm.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app facts sent with createSession. Each setter fills the key of its name in lower
 * camel case (setProductId gives "productId"); a null value leaves the key out.
 */
public class Capability {

    /**
     * Starts empty, so toJson before any setter gives an empty object.
     */
    private final JSONObject values = new JSONObject();

    private void set(String key, Object value) {
        try {
            // JSONObject.put reports errors as a checked JSONException. Rethrowing it unchecked
            // keeps every setter free of throws clauses.
            values.put(key, value);
        } catch (JSONException e) {
            // The key is the message, so a failure points at the setter that caused it.
            throw new IllegalArgumentException(key, e);
        }
    }

    public void setProductId(String value) {
        set("productId", value);
    }

    public void setBundleId(String value) {
        set("bundleId", value);
    }

    public void setSignatureSHA1(String value) {
        set("signatureSHA1", value);
    }

    public void setApiProvider(String value) {
        set("apiProvider", value);
    }

    public void setStoreType(String value) {
        set("storeType", value);
    }

    public void setGoogleClientId(String value) {
        set("googleClientId", value);
    }

    public void setAdvertisingId(String value) {
        set("advertisingId", value);
    }

    public void setDeviceToken(String value) {
        set("deviceToken", value);
    }

    public void setAppVersion(String value) {
        set("appVersion", value);
    }

    public void setSdkVersion(String value) {
        set("sdkVersion", value);
    }

    public void setEnv(String value) {
        set("env", value);
    }

    public void setManufacturer(String value) {
        set("manufacturer", value);
    }

    public void setDeviceName(String value) {
        set("deviceName", value);
    }

    public void setOsVersion(String value) {
        set("osVersion", value);
    }

    public void setLocale(String value) {
        set("locale", value);
    }

    public void setCarrier(String value) {
        set("carrier", value);
    }

    public void setTimeZoneName(String value) {
        set("timeZoneName", value);
    }

    public void setIdfa(String value) {
        set("idfa", value);
    }

    public void setRegion(String value) {
        set("region", value);
    }

    public void setAffcode(String value) {
        set("affcode", value);
    }

    public void setActiveCodeM(String value) {
        set("activeCodeM", value);
    }

    public void setImei(String value) {
        set("imei", value);
    }

    public void setImsi(String value) {
        set("imsi", value);
    }

    public void setMac(String value) {
        set("mac", value);
    }

    public void setNetworkType(String value) {
        set("networkType", value);
    }

    public void setAndroidId(String value) {
        set("androidId", value);
    }

    /**
     * Stored as a JSON boolean, not a string. The numeric setters below store JSON numbers in the
     * same way.
     */
    public void setSandbox(boolean value) {
        set("sandbox", value);
    }

    public void setStage(boolean value) {
        set("stage", value);
    }

    public void setDeviceWidth(int value) {
        set("deviceWidth", value);
    }

    public void setDeviceHeight(int value) {
        set("deviceHeight", value);
    }

    public void setTimeZoneOffset(long value) {
        set("timeZoneOffset", value);
    }

    /**
     * A copy of the values set so far.
     */
    public JSONObject toJson() {
        try {
            // Serialising and re-parsing builds a separate object, so changes the caller makes to
            // the result do not reach values.
            return new JSONObject(values.toString());
        } catch (JSONException e) {
            // A parse failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
