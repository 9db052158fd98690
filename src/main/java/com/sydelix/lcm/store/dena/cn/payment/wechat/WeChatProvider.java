/*
 * Starts a WeChat app payment. purchase checks that WeChat is installed and new enough to pay.
 * getPurchaseInfo then fetches the device IP and asks the server for a prepay order through
 * PayTask. doWechatPay copies that reply into a PayReq and sends it to WeChat. The callback passed
 * to purchase is kept in the static mOnPurchase, where WXPayEntryBaseActivity later reads it to
 * report the final result. Every failure before the request is sent reports onError with code
 * 1001. The lifecycle hooks only log.
 */
package com.sydelix.lcm.store.dena.cn.payment.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.store.dena.cn.payment.DenaCnPaymentProvider;
import com.sydelix.lcm.store.dena.cn.payment.PayTask;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeChatProvider extends DenaCnPaymentProvider {

	private static final String TAG = WeChatProvider.class.getSimpleName();
	
	private IWXAPI api;
	private String APP_ID;
	private Context mContext;
	/**
	 * Static so the separately started entry activity can reach it; each purchase call overwrites
	 * it, so only the latest purchase receives results.
	 */
	public static OnPurchase mOnPurchase;
	private JSONObject mPaymentInfo;
	private boolean mSandbox;
	private String mDomain;
	/**
	 * Looks up strings and other resources by name.
	 */
	private LCMResource R;

	public WeChatProvider(Context context, JSONObject paymentInfo, boolean isSandbox, String domain) {
		DenaStoreCnLog.d(TAG, "Instantiate " + TAG);
		mContext = context;
		mPaymentInfo = paymentInfo;
		mSandbox = isSandbox;
		mDomain = domain;
		
		R = LCMResource.getInstance(mContext);
		
		APP_ID = DenaStoreCnUtil.readMetaDataFromApplication(context, "wechatAppId");
		DenaStoreCnLog.d(TAG, "wechatAppId:" + APP_ID);
		// Created and registered once per provider, then reused by purchase for the install checks
		// and by doWechatPay for sendReq.
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	@Override
	public  void onCreate(Activity activity) {
		DenaStoreCnLog.d(TAG, "onCreate");
	}

	@Override
	public void onDestory(Activity activity) {
		DenaStoreCnLog.d(TAG, "onDestory");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		DenaStoreCnLog.d(TAG, "onActivityResult. requestCode=" +  requestCode + ", resultCode=" + resultCode);

	}

	@Override
	public void purchase(final Activity activity, final JSONObject jo, OnPurchase callback) {
		DenaStoreCnLog.d(TAG, "purchase");
		// Stored before the checks so that each early-return error path below can report through
		// it.
		mOnPurchase = callback;

		boolean isPaySupported = false;
		if (api.isWXAppInstalled()) {
			DenaStoreCnLog.d(TAG, "WeChat installed on this device, check whether payment is supported in this version of Wechat APP!");
			// Payment counts as supported only when the API level WeChat reports is at least
			// Build.PAY_SUPPORTED_SDK_INT.
			isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
		} else {
			String errorMsg="Can't do Wechat purchase since Wechat is not installed";
			DenaStoreCnLog.e(TAG, errorMsg);
			DenaStoreCnUtil.showShortToast(mContext, R.getString("dena_store_cn_payment_wechat_error_message_no_wechat"));
			mOnPurchase.onError(1001, errorMsg);
			return;
        }
        
        if (!isPaySupported) {
        	String errorMsg="Payment is not supported in this version of Wechat APP!";
        	DenaStoreCnLog.w(TAG, errorMsg);
        	DenaStoreCnUtil.showShortToast(mContext, R.getString("dena_store_cn_payment_wechat_error_message_payment_not_supported"));
        	mOnPurchase.onError(1001, errorMsg);
    		return;
        }
        
        DenaStoreCnLog.d(TAG, "Payment is supported in this version of Wechat APP!");

		// Only reached when WeChat is installed and supports payment; the remaining steps run
		// asynchronously.
		getPurchaseInfo(activity, jo);
	}
	
	private void getPurchaseInfo(final Activity activity, final JSONObject jo) {
		// Taken from the payment info given at construction and passed unchanged to the order
		// request; optString yields an empty string when a key is absent.
		final String type = mPaymentInfo.optString("type");
		final String subType = mPaymentInfo.optString("subtype");
		final Map<String, String> map = new HashMap<String,String>();
		// The order request is sent only from the IP lookup's success callback, so a failed lookup
		// ends the purchase with 1001 and the server is never called.
		PermissionUtils.getIp(activity).start(new Callback<String>() {

			@Override
			public void onResult(String result) {
				map.put("ip", result);
				map.put("trade_type", "APP");
				map.put("body", jo.optString("itemName"));
				// Request body has three keys: ip, trade_type fixed to "APP", and body holding the
				// item name (empty when jo has no itemName).
				JSONObject jsonObject = new JSONObject(map);
				String tips = R.getString("dena_store_cn_payment_wechat_message_get_order");
				DenaStoreCnUtil.showShortToast(mContext, tips);
				DenaStoreCnLog.d(TAG, tips);
				// The caller's jo goes along with the built body; a successful reply goes straight
				// to doWechatPay.
				PayTask.getInstance(mContext).getPurchaseInfo(type, subType, jo, jsonObject, new PayTask.OnGetPurchaseInfo() {

					@Override
					public void onSuccess(JSONObject response) {
						DenaStoreCnLog.d(TAG, "getPurchaseInfo success. response=" + response);
						doWechatPay(response);
					}

					@Override
					public void onError(DStoreError error) {
						String errorMsg = "getPurchaseInfo error. errorMsg: " + error.getErrorMsg();
						DenaStoreCnLog.e(TAG, errorMsg);
						mOnPurchase.onError(1001, errorMsg);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				String errorMsg = "getPurchaseInfo error. errorMsg: " + e.getMessage();
				DenaStoreCnLog.e(TAG, errorMsg);
				mOnPurchase.onError(1001, errorMsg);
			}
		});
	}
	
	private void doWechatPay(JSONObject paramJson) {
		// A null reply reports 1001 and WeChat is never called.
		if (null != paramJson) {
			PayReq req = new PayReq();
			// Each field is copied from a lower-case key of the server reply; missing keys become
			// empty strings instead of failing here.
			req.appId = paramJson.optString("appid");
			req.partnerId = paramJson.optString("partnerid");
			req.prepayId = paramJson.optString("prepayid");
			req.nonceStr = paramJson.optString("noncestr");
			req.timeStamp = paramJson.optString("timestamp");
			req.packageValue = paramJson.optString("package");
			req.sign = paramJson.optString("sign");
			req.extData = "App data";
			DenaStoreCnLog.d(TAG, "Call WeChat pay successfully");
			// The payment outcome does not come back here; WeChat delivers it to
			// WXPayEntryBaseActivity.onResp.
			api.sendReq(req);
		} else {
			String errorMsg = "Prepay order info got from D-Server is null, cancel purchase.";
			DenaStoreCnLog.e(TAG, errorMsg);
			mOnPurchase.onError(1001, errorMsg);
		}
	}
}
