/*
 * Holds one user's account profile: id, nickname, phone, email, two level values and real-name
 * verification details. fromJson builds it from a server JSON object but fills only the six basic
 * fields. The real-name fields keep their defaults unless the nine-argument constructor or the
 * setters set them. Since it implements Serializable and no field is transient, all nine fields,
 * realNameCredential included, are written when an instance is serialized.
 */
package com.sydelix.lcm.store.dena.cn.settings;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    private long userId;
    private String nickname;
    private String phoneNo;
    private String email;
    private int level;
    private int levelType;
    private boolean hasRealName;
    private int realNameType;
    private String realNameCredential;

    /**
     * Leaves hasRealName, realNameType and realNameCredential at their Java defaults: false, 0 and
     * null.
     */
    public UserInfo(long userId, String nickname, String phoneNo, String email, int level, int levelType) {
        this.userId = userId;
        this.nickname = nickname;
        this.phoneNo = phoneNo;
        this.email = email;
        this.level = level;
        this.levelType = levelType;
    }

    public UserInfo(long userId, String nickname, String phoneNo, String email, int level, int levelType, boolean hasRealName, int realNameType, String realNameCredential) {
        this.userId = userId;
        this.nickname = nickname;
        this.phoneNo = phoneNo;
        this.email = email;
        this.level = level;
        this.levelType = levelType;
        this.hasRealName = hasRealName;
        this.realNameType = realNameType;
        this.realNameCredential = realNameCredential;
    }

    /**
     * Returns null for a null argument rather than an empty UserInfo, so callers must check the
     * result.
     */
    public static UserInfo fromJson(JSONObject jsonObject) {
        UserInfo obj = null;
        if (null != jsonObject) {
            // The opt getters do not throw on a missing key: a missing number becomes 0 and a
            // missing string becomes an empty string. For example, {"userId":7} yields userId 7,
            // nickname "", phoneNo "", level 0 and levelType 0.
            long userId = jsonObject.optLong("userId");
            String nickname = jsonObject.optString("nickname");
            String phoneNo = jsonObject.optString("phoneNo");
            String email = jsonObject.optString("email");
            int level = jsonObject.optInt("level");
            int levelType = jsonObject.optInt("levelType");
            // Uses the six-argument constructor, so any real-name data in the JSON is not read.
            obj = new UserInfo(userId, nickname, phoneNo, email, level, levelType);
        }
        return obj;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public boolean getHasRealName() {
        return hasRealName;
    }

    public void setHasRealName(boolean hasRealName) {
        this.hasRealName = hasRealName;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(int type) {
        realNameType = type;
    }

    public String getRealNameCredential() {
        return realNameCredential;
    }

    public void setRealNameCredential(String credential) {
        realNameCredential = credential;
    }

    @Override
    public String toString() {
        // Lists only the six basic fields; hasRealName, realNameType and realNameCredential never
        // appear in the output.
        String result = "{userId:" + userId + ", nickname:" + nickname + ", phoneNo:" + phoneNo + ", email:" + email + ", level:" + level + ", levelType:" + levelType + "}";
        return result;
    }
}
