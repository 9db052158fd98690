package com.sydelix.lcm.socialprovider.wechat;

import org.json.JSONObject;

/**
 * Answer of WechatSocialProvider.getSocialAccount: {"userId": WeChat auth code} or an error.
 */
public interface OnGetSocialAccount {
	void onGetSocialAccountSuccess(JSONObject result);

	void onGetSocialAccountError(int errorCode, String errorMsg);
}
