/*
 * Receives the outcome of a WeChat payment and reports it to the purchase callback that
 * WeChatProvider keeps in a static field. onCreate and onNewIntent each re-read that callback,
 * then pass the intent to an IWXAPI built from the "wechatAppId" application meta-data.
 * handleIntent dispatches to onReq or onResp. onResp turns a pay response code into onComplete or
 * onError and then finishes the activity.
 */
package com.sydelix.lcm.store.dena.cn.payment.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.store.dena.cn.payment.DenaCnPaymentProvider;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryBaseActivity.class.getSimpleName();
	private IWXAPI api;
	private String APP_ID;
	private Activity mActivity;
	private DenaCnPaymentProvider.OnPurchase mOnPurchase;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DenaStoreCnLog.d(TAG, "onCreate");
		
		mActivity = this;
		// Read from the static field that WeChatProvider.purchase sets; if no purchase has run it
		// is null, and results are only logged.
		mOnPurchase = WeChatProvider.mOnPurchase;
		
		APP_ID = DenaStoreCnUtil.readMetaDataFromApplication(mActivity, "wechatAppId");
		DenaStoreCnLog.d(TAG, "wechatAppId:" + APP_ID);
		// No registerApp call here; this instance only decodes intents that WeChat delivers.
		api = WXAPIFactory.createWXAPI(mActivity,	APP_ID, true);
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DenaStoreCnLog.d(TAG, "onNewIntent");
		// The new intent is stored so that getIntent() returns it, and the latest purchase's
		// callback is taken. handleIntent then calls onResp for this delivery.
		setIntent(intent);
		mOnPurchase = WeChatProvider.mOnPurchase;
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		DenaStoreCnLog.d(TAG, "req:" + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		DenaStoreCnLog.d(TAG, "onPayFinish, resp.errCode = " + resp.errCode);
		
		// Responses of any other type skip the callback, but the activity still closes below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			String errStr = null;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				DenaStoreCnLog.d(TAG, "Wechat pay success");
				// Success sends an empty JSON object; nothing from the response is forwarded.
				JSONObject purchaseResultJson = new JSONObject();
				if (mOnPurchase != null) {
					mOnPurchase.onComplete(purchaseResultJson);
				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				errStr = "Wechat pay failed,case:BaseResp.ErrCode.ERR_COMM";
				DenaStoreCnLog.e(TAG, errStr);
				if (mOnPurchase != null) {
					// Communication errors and unrecognised codes both report 1001; only a user
					// cancel reports 1002.
					mOnPurchase.onError(1001, errStr);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				errStr = "Wechat pay canceled";
				DenaStoreCnLog.e(TAG, errStr);
				if (mOnPurchase != null) {
					mOnPurchase.onError(1002, errStr);
				}
				break;
			default:
				errStr = "Wechat pay failed,case:default";
				DenaStoreCnLog.d(TAG, errStr);
				if (mOnPurchase != null) {
					mOnPurchase.onError(1001, errStr);
				}
				break;
			}
		}
		// Reached for every response, including non-pay ones, so the activity never stays on
		// screen.
		finish();
	}
}
