package com.sydelix.lcm.sdk.user;

import org.json.JSONObject;

/**
 * One of the LCM users the store account owns, as getAllUserIds lists them for native code.
 */
public class IdBean {

    private long userId;
    private String nickName;
    private boolean current;

    public IdBean(JSONObject json) {
        userId = json.optLong("userId");
        nickName = json.optString("nickName");
        current = json.optBoolean("current");
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isCurrent() {
        return current;
    }

    @Override
    public String toString() {
        return "IdBean{userId=" + userId + ", nickName=" + nickName + ", current=" + current + "}";
    }
}
