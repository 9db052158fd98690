package com.sydelix.lcm.sdk.social;

/**
 * A social account as native code builds it: the provider type (e.g. "wechat"), the account's id
 * on that provider and the provider's token proving it.
 */
public class SocialInfo {

    private String type;
    private String socialId;
    private String socialToken;

    public SocialInfo(String type, String socialId, String socialToken) {
        this.type = type;
        this.socialId = socialId;
        this.socialToken = socialToken;
    }

    public String getType() {
        return type;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialToken() {
        return socialToken;
    }

    @Override
    public String toString() {
        return "SocialInfo{type=" + type + ", socialId=" + socialId + "}";
    }
}
