/*
 * WeChat implementation of SocialProvider. The constructor initialises SPLog and SPResource with
 * the activity, then registers this provider with the application under "wechat". getSocialAccount
 * checks its arguments, then hands off to SPWeChatUtil to set the app id, build the API and start
 * authorization. The result comes back later through the listener, from SPWeChatUtil.doWXLink. The
 * lifecycle hooks only log.
 */
package com.sydelix.lcm.socialprovider.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.socialprovider.SocialProvider;

public class WechatSocialProvider extends SocialProvider {
	private static final String TAG = WechatSocialProvider.class.getSimpleName();
	
	private static SPResource R;
	
	private OnGetSocialAccount onGetSocialAccount;
	
	/**
	 * 接口调用返回处理code
	 */
	public static class ErrorCode {
		/**
		 * Codes 701 to 705 go to onGetSocialAccountError; this class uses PARAM_ERROR, and
		 * SPWeChatUtil uses LOGIN_CANCELED and FETCH_USER_INFO_FAILED.
		 */
		public static int PARAM_ERROR = 701;
		public static int LOGIN_FAILED = 702;
		public static int FETCH_USER_INFO_FAILED = 703;
		public static int LOGIN_CANCELED = 704;
		public static int CALLBACK_ERROR = 705;
	}

	public WechatSocialProvider(Activity activity) {
		SPLog.init(activity);
		
		R = SPResource.getInstance(activity);
		((LCMApplication) activity.getApplication()).putSocialProvider("wechat", this);
	}
	
	/**
	 * Order matters. createWXAPI reads wxAppId, so the id is set before initWxApi, and
	 * authorization uses the api that initWxApi creates.
	 */
	private void doLink(Activity activity, String wechatAppId, OnGetSocialAccount onGetSocialAccount) {
		SPLog.d(TAG, "do link to wechat ...");
		
		SPWeChatUtil.getInstance(activity).setWxAppId(wechatAppId);
		
		SPWeChatUtil.getInstance(activity).initWxApi();
		
		SPWeChatUtil.getInstance(activity).authorization(onGetSocialAccount);
	}

	public void getSocialAccount(Activity activity, String wechatAppId, OnGetSocialAccount onGetSocialAccount) {
		SPLog.d(TAG, "invoke getSocialAccount()");
		
		this.onGetSocialAccount = onGetSocialAccount;

		// A null activity is reported to the listener with PARAM_ERROR (701), a null listener only
		// gets a toast, and both null only log; the link starts only when both are present.
		if (activity == null && onGetSocialAccount != null) {
			onGetSocialAccount.onGetSocialAccountError(ErrorCode.PARAM_ERROR, "activity could not be null.");
		} else if (activity != null && onGetSocialAccount == null) {
			SPWeChatUtil.showLongToast(activity, "onGetSocialAccount could not be null.");
		} else if (activity == null && onGetSocialAccount == null) {
			SPLog.e(TAG, "both activity and onGetSocialAccount counld not be null.");
		} else {
			doLink(activity, wechatAppId, onGetSocialAccount);
		}
	}

	/**
	 * Only logs; nothing here takes part in delivering the login result.
	 */
	public void onActivityResult(Activity activity,  int requestCode, int resultCode, Intent data) {
		SPLog.d(TAG, "onActivityResult");
	}

	public void onResume(Activity activity) {
		SPLog.d(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		SPLog.d(TAG, "onPause");
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		SPLog.d(TAG, "onSaveInstanceState");
	}
	
}
