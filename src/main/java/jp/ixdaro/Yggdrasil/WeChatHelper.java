/*
 * Shares plain text or a web link to a WeChat chat through the WeChat OpenSDK and returns the
 * result as an integer code. Both share methods first call regToWx, which lazily creates the one
 * shared IWXAPI, registers the app id and checks that WeChat is installed. Only when that yields
 * none do they build a message, wrap it in a SendMessageToWX request with a timestamped
 * transaction id, and send it. The api and the registration flag are static, so later calls reuse
 * them.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WeChatHelper {

	/**
	 * code is the integer handed back to callers: 0 on success, otherwise the step that failed.
	 */
	public enum ErrorCode {
		none(0),
		initError(1),
		registerError(2),
		notAppInstallError(3),
		shareError(4),
		;

		private final int code;
		
		private ErrorCode(int code) {
			this.code = code;
		}
		
	}
	
	private static String buildTransaction(final String type) {
		// For "text" the id is "text" followed by the current millisecond count; a null type gives
		// the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static IWXAPI api = null;
	private static boolean isRegisterApp = false;
	
	private static ErrorCode regToWx(Context context){
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		}
		
		if (api == null) {
			return ErrorCode.initError;
		}
			
		// The flag is set only when registration succeeds, so a failed registration is retried on
		// the next share.
		if(!isRegisterApp) {
			boolean ret = api.registerApp(APP_ID);
			isRegisterApp = ret;
			
			if (!ret) {
				return ErrorCode.registerError;
			}
		}
		
		// The install check runs on every call, even after registration has succeeded.
		if (!api.isWXAppInstalled()) {
			return ErrorCode.notAppInstallError;
		}
		
		return ErrorCode.none;
	}
	
	public static int share(String shareText) {
		ErrorCode ret = regToWx(Cocos2dxActivity.getContext());
		if (ret == ErrorCode.none) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = shareText;
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = shareText;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			// WXSceneSession targets a chat session rather than the moments timeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			boolean sendResult = api.sendReq(req);
			if (!sendResult) {
				ret = ErrorCode.shareError;
			}
		}
		// For example, a failed sendReq after a good setup returns 4, and a missing WeChat app
		// returns 3 without sending anything.
		return ret.code;
	}
	
	public static int shareLink(String title, String desc, String url) {
		ErrorCode ret = regToWx(Cocos2dxActivity.getContext());
		if (ret == ErrorCode.none) {
			WXWebpageObject webObj = new WXWebpageObject();
			webObj.webpageUrl = url;
			
			WXMediaMessage msg = new WXMediaMessage(webObj);
			msg.title = title;
			msg.description = desc;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			boolean sendResult = api.sendReq(req);
			if (!sendResult) {
				ret = ErrorCode.shareError;
			}
		}
		return ret.code;
	}

}
