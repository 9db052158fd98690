/*
 * Starts a purchase. It creates an order through PayTask, adds the returned transaction id and the
 * available pay ways to the caller's purchase JSON, and opens PaymentPickerActivity with that
 * JSON, the sandbox flag and the domain read at construction. Failures before an order exists go
 * to OnPurchase.onError with PURCHASE_FAILURE. Failures after it go through PayTask.notify with
 * D_PURCHASE_FAILURE. The callback of the latest doPurchase is also kept statically for
 * getOnPurchase; the lifecycle methods only log.
 */
package com.sydelix.lcm.store.dena.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.store.dena.cn.payment.DPurchaseResult;
import com.sydelix.lcm.store.dena.cn.payment.PayTask;
import com.sydelix.lcm.store.dena.cn.payment.ui.PaymentPickerActivity;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentProvider {
	private static final String TAG = PaymentProvider.class.getSimpleName();
	/**
	 * Static, so it spans instances; each doPurchase overwrites it, and it is null before the
	 * first call.
	 */
	private static OnPurchase mOnPurchase;
	
	/**
	 * PURCHASE_FAILURE is what doPurchase reports when the order cannot be created.
	 */
	public class ErrorCode {
		public static final int PURCHASE_FAILURE = 1001;
		public static final int PURCHASE_CANCEL = 1002;
		public static final int PURCHASE_CONSUME_FAILURE = 1003;
		public static final int STORE_AUTH_ERROR = 501;
		public static final int STORE_ACCOUNT_CREATION_ERROR = 502;
		public static final int GET_CREDENTIAL_ERROR = 503;
		public static final int GET_ADVERTISING_ID_ERROR = 504;
		public static final int GET_DEVICE_TOKEN_ERROR = 505;
		public static final int GET_STORE_USER_ID_ERROR = 506;
	}

	private String clientId = null;
	private String clientSecret = null;
	private String appid = null;
	private String privateKey = null;
	private String publicKey = null;
	private Activity mActivity = null;
	private boolean mSandbox = false;
	private String mDomain = null;

	
	/**
	 * Reads the sandbox flag from application info and the domain from extraJson; both are later
	 * forwarded to the picker activity.
	 */
	public PaymentProvider(Activity act, String extraJson) {
		Map<String, String> appInfo = DenaStoreCnUtil.getAppInfoFromApplication(act);
		DenaStoreCnLog.d(TAG, "appInfo=" + appInfo);

		// Boolean.valueOf is true only for "true" in any case; a missing entry gives false.
		mSandbox = Boolean.valueOf(appInfo.get("sandbox"));
		
		try {
			JSONObject json = new JSONObject(extraJson);
			// optString gives "" when "domain" is absent; if extraJson is not valid JSON, mDomain
			// stays null.
			mDomain = json.optString("domain");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void onCreate(Activity act) {
		DenaStoreCnLog.i(TAG, "onCreate()");
	}

	public void onResume(Activity act) {
		DenaStoreCnLog.i(TAG, "onResume()");

	}

	public void onDestroy(Activity act) {
		DenaStoreCnLog.i(TAG, "onDestroy()");
	}

	/**
	 * Steps run strictly in order: createOrder, then getPayWay inside its success callback, then
	 * the activity start. The caller's jo is modified in place along the way.
	 */
	public void doPurchase(final Activity activity, final JSONObject jo, final OnPurchase onPurchase) {
		DenaStoreCnLog.d(TAG, "doPurchase(). jo=" + jo.toString());
		mOnPurchase = onPurchase;
		
		PayTask.getInstance(activity).createOrder(jo, new PayTask.OnCreateOrder() {

			@Override
			public void onSuccess(JSONObject response) {
				DenaStoreCnLog.i(TAG, "createOrder success. response=" + response);

				final String dTransactionId;
				// optString yields "" if the response carries no transactionId, and that empty id
				// flows into the JSON and notify calls.
				dTransactionId = response.optString("transactionId");
				
				try {
					jo.put("d_transactionId", dTransactionId);
				} catch (JSONException e) {
					String errorMsg = "Error put D-Store transactionId into json";
					DenaStoreCnLog.e(TAG, errorMsg, e);
					onPurchase.onError(ErrorCode.PURCHASE_FAILURE, errorMsg);
					return;
				}

				// Nested here so dTransactionId from the created order is in scope for the failure
				// reports below.
				PayTask.getInstance(activity).getPayWay(new PayTask.OnGetPayWay() {

					@Override
					public void onSuccess(JSONObject response) {
						DenaStoreCnLog.i(TAG, "getPayWay success. response=" + response);
						
						// optJSONArray returns null when absent, and org.json's put with a null
						// value removes the key instead of storing it.
						JSONArray paywayArr = response.optJSONArray("payway");
						
						try {
							jo.put("payway", paywayArr);
						} catch (JSONException e) {
							String errorMsg = "Error put D-Store payway into json";
							DenaStoreCnLog.e(TAG, errorMsg, e);
							
							// An order now exists, so this failure is reported through notify with
							// the transaction id and D_PURCHASE_FAILURE, and notify receives
							// onPurchase.
							PayTask.getInstance(activity).notify(dTransactionId, "", 0, 0, 
									PayTask.getInstance(activity).buildErrorPayInfo(errorMsg), DPurchaseResult.D_PURCHASE_FAILURE, onPurchase);
							return;
						}
						
						Intent payIntent = new Intent(activity, PaymentPickerActivity.class);
						Bundle extras = new Bundle();
						// The JSON now carries the caller's fields plus d_transactionId and
						// payway.
						extras.putString("purchaseJson", jo.toString());
						extras.putBoolean("sandbox", mSandbox);
						extras.putString("domain", mDomain);
						payIntent.putExtras(extras);
						
						activity.startActivity(payIntent);
					}

					@Override
					public void onError(DStoreError dStoreError) {
						String errorMsg = "getPayWay error. dStoreError=" + dStoreError;
						DenaStoreCnLog.e(TAG, errorMsg);
						
						PayTask.getInstance(activity).notify(dTransactionId, "", 0, 0, 
								PayTask.getInstance(activity).buildErrorPayInfo(errorMsg), DPurchaseResult.D_PURCHASE_FAILURE, onPurchase);
					}
				});
				
			}

			@Override
			public void onError(DStoreError dStoreError) {
				String errorMsg = "Create D-Store order error. errorMsg=" + dStoreError.getErrorMsg();
				DenaStoreCnLog.e(TAG, errorMsg);
				
				// No order was created, so the caller is told directly and no notify is sent.
				onPurchase.onError(ErrorCode.PURCHASE_FAILURE, errorMsg);
			}
		});

	}
	
	public static OnPurchase getOnPurchase() {
		return mOnPurchase;
	}

}
