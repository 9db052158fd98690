/*
 * Drives a WeChat OAuth login through the Tencent open SDK and passes the returned authorization
 * code to a listener. One shared instance is built from the first Activity given to getInstance.
 * It must be set up in order: setWxAppId, then initWxApi to build the IWXAPI from that id, then
 * authorization to send the request or report that WeChat is missing. WeChat's reply goes to the
 * static doWXLink, which acts only while the isFromHere flag set by sendOAuthReq is on. It clears
 * the flag and maps the reply's error code to a success or error call on the statically stored
 * listener.
 */
package com.sydelix.lcm.socialprovider.wechat;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SPWeChatUtil {
	
	private static final String TAG = SPWeChatUtil.class.getSimpleName();
	
	public static final String WECHAT_APP_ID = "wechatAppId";
	
	/**
	 * Set by the constructor, so it stays null until the first getInstance call; authorization
	 * reads its toast texts from it.
	 */
	private static SPResource R;
	
	private Activity mActivity;
	
	private String wxAppId;
	
	/**
	 * IWXAPI 是第三方app和微信通信的openapi接口
	 */
	private IWXAPI api;
	
	private static SPWeChatUtil instance;
	
	/**
	 * True only between sending an auth request and doWXLink handling the reply, so a reply is
	 * handled once, and only when this class started the request.
	 */
	private static boolean isFromHere = false;
	
	/**
	 * Static so the static doWXLink can reach it; each authorization call replaces it.
	 */
	private static OnGetSocialAccount mOnGetSocialAccount ;

	private SPWeChatUtil(Activity activity) {
		SPLog.d(TAG, "Instantiate " + TAG);
		
		this.mActivity = activity;
		
		R = SPResource.getInstance(activity);
	}
	
	/**
	 * Lazily creates the single instance; later calls ignore their activity and return the
	 * instance bound to the first one.
	 */
	public static SPWeChatUtil getInstance(Activity activity) {
		if (instance == null) {
			instance = new SPWeChatUtil(activity);
		}
		
		return instance;
	}
	
	public OnGetSocialAccount getOnGetSocialAccount() {
		return mOnGetSocialAccount;
	}
	
	public void setWxAppId (String appId) {
		wxAppId = appId;
	}
	
	public String getWxAppId () {
		return wxAppId;
	}
	
	/**
	 * Reads wxAppId, so setWxAppId must come first; each call replaces the stored api.
	 */
	public void initWxApi () {
		initWx();
	}
	
	public IWXAPI getWxApi () {
		return api;
	}
	
	/**
	 * 初始化微信api
	 */
	private void initWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例 
		api = WXAPIFactory.createWXAPI(mActivity, wxAppId, true);
	}

	/**
	 * 第三方app和微信通信使用的OAuth2.0授权机制
	 */
	private void sendOAuthReq() {
		SPLog.d(TAG, "sendOAuthReq");
		
		// send oauth request
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
		
		// Raised after the request is sent, arming doWXLink for the next reply.
		isFromHere = true;
	}

	public static void showLongToast(Context mContext, int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context mContext, String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context mContext, int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context mContext, String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Needs initWxApi to have run first, because api is used without a check; the listener is
	 * stored before the install check so both branches report through it.
	 */
	public void authorization (OnGetSocialAccount onGetSocialAccount) {
		SPLog.d(TAG, "authorization");
		
		showLongToast(mActivity, R.getString("wechat_linking"));
		
		mOnGetSocialAccount = onGetSocialAccount;
		if (api.isWXAppInstalled()) {
			sendOAuthReq();
		} else {
			SPLog.e(TAG, "Can't do Wechat Auth since Wechat is not installed");
			
			showLongToast(mActivity, R.getString("link_wechat_error_message_no_wechat"));
			
			// A missing WeChat app is reported with LOGIN_CANCELED (704).
			mOnGetSocialAccount.onGetSocialAccountError(WechatSocialProvider.ErrorCode.LOGIN_CANCELED, "Can't do Wechat Auth since Wechat is not installed");
		}
	}
	
	/**
	 * Returns true when the reply was consumed as the answer to this class's request, whatever its
	 * error code, and false when no request was pending.
	 */
	public static boolean doWXLink(BaseResp baseResp, Activity activity) {
		boolean doWXLinked = false;
		
		SPLog.d(TAG, "doWXLink()");
		
		SPLog.d(TAG, "BaseResp,erorCode:" + baseResp.errCode + ",errStr:" + baseResp.errStr + ",transaction:" + baseResp.transaction + ",openId:" + baseResp.openId);

		// 仅处理由本类发起的授权请求的返回
		if (isFromHere) {
			SPLog.d(TAG, "Preparing come back from wechat client!");
			
			isFromHere = false;
			
			switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				SPLog.d(TAG, "Success");
				
				// The cast assumes a successful reply is a SendAuth.Resp.
				String code = ((SendAuth.Resp) baseResp).code;
				SPLog.d(TAG, "code:" + code);
				
				// 将授权code作为userId返回给调用方
				try {
					JSONObject jsonObject = new JSONObject();
					// The authorization code itself, not an open id, is handed over under the key
					// "userId".
					jsonObject.put("userId", code);
					
					if (mOnGetSocialAccount != null) {
						mOnGetSocialAccount.onGetSocialAccountSuccess(jsonObject);
					} else {
						SPLog.e(TAG, "mOnGetSocialAccount cannot be null!");
					}
				} catch (JSONException e) {
					SPLog.e(TAG, "Get wechat code error!", e);
					
					mOnGetSocialAccount.onGetSocialAccountError(WechatSocialProvider.ErrorCode.FETCH_USER_INFO_FAILED, "Get wechat code error!");
				}
				break;
				
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				SPLog.d(TAG, "User canceled");
				
				if (mOnGetSocialAccount != null) {
					// Cancel and deny pass the SDK's own error codes rather than
					// WechatSocialProvider.ErrorCode values; the default branch passes 0.
					mOnGetSocialAccount.onGetSocialAccountError(BaseResp.ErrCode.ERR_USER_CANCEL, "User canceled");
				} else {
					SPLog.e(TAG, "mOnGetSocialAccount cannot be null!");
				}
				break;
				
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				SPLog.d(TAG, "Auth denied");
				
				if (mOnGetSocialAccount != null) {
					mOnGetSocialAccount.onGetSocialAccountError(BaseResp.ErrCode.ERR_AUTH_DENIED, "Auth denied");
				} else {
					SPLog.e(TAG, "mOnGetSocialAccount cannot be null!");
				}
				break;
				
			default:
				SPLog.d(TAG, "Unknow error");
				
				if (mOnGetSocialAccount != null) {
					mOnGetSocialAccount.onGetSocialAccountError(0, "Unknow error");
				} else {
					SPLog.e(TAG, "mOnGetSocialAccount cannot be null!");
				}
				break;
			}
			
			doWXLinked = true;
		}
		
		return doWXLinked;
	}
	
}
