/*
 * Pays a store order through AliPay in two steps. PayTask first asks the server for a signed order
 * string, built from the stored pay way's type and subtype plus the item name. AliPay's payV2 then
 * runs that string on a new thread, and the outcome is posted back to the UI thread before
 * OnPurchase sees it. The sandbox flag switches the AliPay SDK environment when the provider is
 * built.
 */
package com.sydelix.lcm.store.dena.cn.payment.alipay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.EnvUtils;
import com.sydelix.lcm.store.dena.cn.payment.DenaCnPaymentProvider;
import com.sydelix.lcm.store.dena.cn.payment.PayTask;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the signed AliPay order ("orderInfo") for the D-Server order, pays it with the AliPay
 * SDK on a worker thread and reports on the UI thread: "9000" success, "6001" cancel (1002),
 * anything else failure (1001).
 */
public class AliPayProvider extends DenaCnPaymentProvider {

	private static final String TAG = AliPayProvider.class.getSimpleName();

	/**
	 * The pay-way entry given at construction. Only its type and subtype are read, again at each
	 * purchase.
	 */
	private JSONObject mPaymentInfo;

	public AliPayProvider(Activity activity, JSONObject paymentInfo, boolean sandbox, String domain) {
		DenaStoreCnLog.d(TAG, "Instantiate " + TAG);
		mPaymentInfo = paymentInfo;
		// setEnv is a static call, so once a sandbox provider is built, later AliPay calls in the
		// process run in the sandbox, not only this instance's.
		if (sandbox) {
			EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
		}
	}

	@Override
	public void onCreate(Activity activity) {
		DenaStoreCnLog.d(TAG, "onCreate");
	}

	@Override
	public void onDestory(Activity activity) {
		DenaStoreCnLog.d(TAG, "onDestory");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		DenaStoreCnLog.d(TAG, "onActivityResult. requestCode=" + requestCode + ", resultCode=" + resultCode);
	}

	@Override
	public void purchase(final Activity activity, final JSONObject jo, final OnPurchase callback) {
		DenaStoreCnLog.d(TAG, "purchase");
		Map<String, String> map = new HashMap<String, String>();
		// body is the only extra field sent. A missing itemName gives an empty body, because
		// optString never returns null.
		map.put("body", jo.optString("itemName"));
		PayTask.getInstance(activity).getPurchaseInfo(mPaymentInfo.optString("type"), mPaymentInfo.optString("subtype"), jo,
				new JSONObject(map), new PayTask.OnGetPurchaseInfo() {

			@Override
			public void onSuccess(JSONObject response) {
				// When the response has no orderInfo, optString yields an empty order string, and
				// it is still handed to payV2.
				final String orderInfo = response.optString("orderInfo");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// payV2 blocks until the AliPay flow ends, which is why it runs on this
						// new thread and not the UI thread.
						final Map<String, String> result = new com.alipay.sdk.app.PayTask(activity).payV2(orderInfo, true);
						DenaStoreCnLog.d(TAG, "AliPay result=" + result);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null result map counts as a failure: status becomes null and
								// falls through to the last branch.
								String status = result == null ? null : result.get("resultStatus");
								if ("9000".equals(status)) {
									// The whole AliPay result map, resultStatus included, becomes
									// the completion payload.
									callback.onComplete(new JSONObject(result));
								} else if ("6001".equals(status)) {
									callback.onError(1002, "AliPay canceled");
								} else {
									callback.onError(1001, "AliPay failed: " + result);
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onError(DStoreError error) {
				String errorMsg = "getPurchaseInfo error. errorMsg: " + error.getErrorMsg();
				DenaStoreCnLog.e(TAG, errorMsg);
				// A server-side failure to build the order uses the same 1001 code as an AliPay
				// failure, so the code alone cannot tell the two apart.
				callback.onError(1001, errorMsg);
			}
		});
	}
}
