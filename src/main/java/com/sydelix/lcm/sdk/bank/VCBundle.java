/*
 * Represents one purchasable bundle from the bank service and runs its purchase. purchase()
 * creates an order through LCMBankTask, then either runs the store purchase via StoreProvider or,
 * for sandbox or whitelisted sessions, shows a dialog that simulates the outcome. Every path ends
 * in doNotify, which reports the client outcome to the bank service and turns the returned
 * four-character order status into exactly one PurchaseCallback result. When the server reports
 * the order as not yet settled, or notify fails after a successful payment,
 * recallIfNecessary_DoNotify repeats doNotify up to pollTimes calls, then saves the result locally
 * for a later retry. The fields polledTimes, isFakePurchase and storeInfoMap are shared by this
 * asynchronous chain, so purchase() must run first, and a second purchase on the same instance
 * would share the same counter.
 */
package com.sydelix.lcm.sdk.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.advertisementprovider.AdvertisementProvider;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.common.TimerManager;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.StoreProviderException;
import com.sydelix.lcm.track.TrackManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红钻计费点对象。
 * 
 */
public class VCBundle {
    /**
     * Log tag used by every log call here, including the static getAsList.
     */
    public static final String TAG = VCBundle.class.getSimpleName();

    /**
     * The bundle data fields are set once by the constructor and only read afterwards; no method
     * here changes them.
     */
    private String bundleDesc;
    private String itemName;
    private String sku;
    private String priceTier;
    private int value;
    private String displayPrice;
    private double price;
    private String currency;
    
    /**
     * Captured from the activity in purchase(); its sandbox flag decides whether the real store
     * flow runs.
     */
    private LCMApplication mApplication;
    /**
     * Set in purchase(). Every tracking block reads its "apiProvider" entry, so those blocks
     * depend on purchase() having run first on this instance.
     */
    private Map<String, String> storeInfoMap;
	/**
	 * Set in purchase() to sandbox OR whitelisted. doNotify's "0200" branch reads this field
	 * rather than its own flag parameter to decide whether to skip ad tracking.
	 */
	private boolean isFakePurchase;
	
	/**
	 * Counts doNotify calls in the current polling round. It is incremented at the start of each
	 * call and reset to 0 whenever a final result is delivered, so it only exceeds 0 while a round
	 * is in progress.
	 */
	private int polledTimes = 0;
	
	/**
	 * These three values are sent to the server as the client purchase status, and
	 * genFinalNotifyErrorCode also uses them as the leading digit of a combined error code.
	 */
	private static final int PURCHASE_STATE_SUCCESS = 0;
	private static final int PURCHASE_STATE_FAILURE = 1;
	private static final int PURCHASE_STATE_CANCEL = 2;

	/**
     * 创建一个新{@code VCBundle}对象。
     * 
     * @param sku 平台产品标识
     * @param itemName 计费点名
     * @param bundleDesc 计费点描述
     * @param priceTier 价格Tier
     * @param value 计费点的价值
     * @param displayPrice 显示价格
     * @param price 价格
     * @param currency 货币类型
     */
    public VCBundle(String sku, String itemName, String bundleDesc,
            String priceTier, int value, String displayPrice, double price,
            String currency) {
        // Stores the arguments as given, with no validation; null strings are kept and only show
        // up later as "null" in toString or as absent JSON values.
        this.sku = sku;
        this.itemName = itemName;
        this.bundleDesc = bundleDesc;
        this.priceTier = priceTier;
        this.value = value;
        this.displayPrice = displayPrice;
        this.price = price;
        this.currency = currency;
    }

    /**
     * 沙箱环境或白名单用户不走真实购买流程，显示一个对话框，用于模拟购买成功、失败或取消的结果。
     * 
     * @param activity Activity对象
     * @param callback callback
     * @param transactionId transactionId
     * @param pollTimes 调用notify最大次数
     * @param pollIntervalSeconds 调用notify的时间间隔，单位为毫秒
     * @param quantity quantity
     * @param sandbox 是否是沙箱环境
     */
	private void showIgnoreRealPurchaseDialog(final Activity activity, final PurchaseCallback callback, 
    		final String transactionId, final int pollTimes, final int pollIntervalSeconds, final int quantity,
    		final boolean sandbox) {
        
        // Resources are looked up by name. The sandbox flag only chooses the dialog title; the
        // fake flow is the same for sandbox and whitelisted users.
        LCMResource lcmResource = LCMResource.getInstance(activity);
        String title = sandbox ? lcmResource.getString("lcm_sandbox_purchase_dialog_message") : 
        	lcmResource.getString("lcm_white_purchase_dialog_message");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        
    	// Item index 0, 1 and 2 map to success, failure and cancel. Each choice starts a fresh
    	// doNotify with no store result and the fake flag set, so the server decides the final
    	// order status exactly as for a real purchase.
    	builder.setItems(lcmResource.getArrayId("lcm_sandbox_purchase_dialog_button_items"), 
    			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_SUCCESS, null, pollTimes, pollIntervalSeconds, null, quantity, true);
								break;
							case 1:
								doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_FAILURE, null, pollTimes, pollIntervalSeconds, null, quantity, true);
								break;
							case 2:
								doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_CANCEL, null, pollTimes, pollIntervalSeconds, null, quantity, true);
								break;
							default:
								break;
						}
					}
    	});
    	// The dialog can't be dismissed without a choice, so the purchase flow always continues to
    	// doNotify and the callback is always eventually called.
    	builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 调用微商务{@code notify}方法。
     * 
     * @param activity Activity对象
     * @param callback callback
     * @param errorCode 支付失败的错误代码
     * @param transactionId transactionId
     * @param clientPurchaseStatus 表明支付成功、失败或取消
     * @param errorTypeOfStorePurchase 表明支付成功、失败或取消的具体错误类型
     * @param pollTimes 调用notify最大次数
     * @param pollIntervalSeconds 调用两次notify的时间间隔，单位为毫秒
     * @param purchaseResult 发码结果的相关
     * @param quantity 数量
     * @param mIsFakePurchase 是否是伪购买
     */
    private void doNotify(final Activity activity, final PurchaseCallback callback, final int errorCode, final String transactionId,
    		final int clientPurchaseStatus, final String errorTypeOfStorePurchase, final int pollTimes, final int pollIntervalSeconds, 
    		final JSONObject purchaseResult, final int quantity, final boolean mIsFakePurchase) {
    	// The counter is incremented before the request. With pollTimes = 3, the third call sees
    	// polledTimes = 3, which stops any further retry in recallIfNecessary_DoNotify.
    	polledTimes ++;
    	LCMLog.d(TAG, "Start to call doNotify() for the " + polledTimes + " times!");
    	
    	// Start time of this request. The retry logic subtracts it from the response time so that
    	// the poll interval is measured from the request, not from the response.
    	final long requestTime = System.currentTimeMillis();
    	
    	LCMLog.d(TAG, "transactionId: " + transactionId);
		LCMLog.d(TAG, "clientPurchaseStatus: " + clientPurchaseStatus);
		LCMLog.d(TAG, "purchaseResult: " + purchaseResult);
		// The listener below delivers the outcome. Each branch either calls the purchase callback
		// once and resets polledTimes, or hands off to recallIfNecessary_DoNotify, which either
		// polls again or delivers the final result.
		LCMBankTask.getInstance(activity).notify(transactionId, clientPurchaseStatus, purchaseResult, new LCMBankTask.OnNotifyListener() {

			public void onComplete(int paidBalance, int freeBalance, String status, String memo) {
				LCMLog.d(TAG, "notify retrieve 'onComplete' callback. paidBalance:" + paidBalance + "; freeBalance: " + freeBalance
						+ "; orderStatus: " + status + "; memo: " + memo);
				 
				// Appended to error messages so that the store result can be seen in the callback.
				// Statuses are classified by length 4 and leading digit; null, any other length or
				// any other leading digit falls into the final "unknown" branch.
				final String purchaseResultText = "\npurchaseResult: " + String.valueOf(purchaseResult);
				
				// 0200: 客户端成功 服务器端订单成功
				// 0201: 客户端成功 服务器端订单未到账
				// 0202: 客户端成功 服务器端订单取消
				// 0203: 客户端成功 服务器端订单失败
				// 1xxx: 客户端失败 服务器端订单不关心
				// 2xxx: 客户端取消 服务器端订单不关心
				
				if (status != null && status.length() == 4 && status.startsWith("0")) {
					// Only "0200" produces a wallet. Every other status produces an LCMError and
					// no wallet.
					if ("0200".equals(status)) {
						LCMLog.d(TAG, status + "\t客户端成功 服务器端订单成功");

						// Ad tracking runs only for real purchases, so sandbox and whitelisted
						// test purchases never report revenue.
						if (!isFakePurchase) {
							LCMLog.w(TAG, "Not ignoreRealPurchase, purchase success and notify success, so track this purchase event!");
							LCMLog.d(TAG, "LCMSDK.advTypeList.size()=" + LCMSDK.advTypeList.size());
							// One trackEvent per configured advertising type. Each one gets the
							// same payload, which is rebuilt on every pass; an empty list means no
							// tracking at all.
							for (String advType : LCMSDK.advTypeList) {
								// Get additional info
								LCMApplication mApp = (LCMApplication) activity.getApplication();
								String storeType = mApp.getStoreInfoMap().get("storeType");
								String productId = mApp.getProductId();

								String affCode = mApp.loadAppInfo().get(LCMSDK.AppInfoKeyEnum.AFFCODE);

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject();
									// Revenue is sent as a string, e.g. a price of 0.99 becomes
									// "0.99". The order id is the server transaction id.
									jsonObject.put("revenue", String.valueOf(getPrice()));
									jsonObject.put("sku", getSku());
									jsonObject.put("orderId", transactionId);
									jsonObject.put("quantity", quantity);
									jsonObject.put("currency", getCurrency());
									jsonObject.put("storeType", storeType);
									jsonObject.put("productId", productId);
									jsonObject.put("affcode", affCode);

									AdvertisementProvider.getInstance(activity, advType).trackEvent(activity, "trackPurchase", jsonObject);
								} catch (JSONException e) {
									LCMLog.e(TAG, "Generate JSONObject error, can not track this purchase by AppsFlyer", e);
								}
							}
						}

						// Balances come from the server response. The currency is this bundle's
						// currency, not a value from the server.
						Wallet wallet = new Wallet(paidBalance, freeBalance, currency);
						JSONObject order = new JSONObject();
						try {
							order.put("orderId", transactionId);
							// With no store result, payType is put as null, which org.json treats
							// as removing the key, so the order then carries only orderId.
							order.put("payType", purchaseResult == null ? null : purchaseResult.optString("payType"));
						} catch (JSONException e) {
							LCMLog.e(TAG, "Json error", e);
						}
						LCMLog.d(TAG, "polledTimes=" + polledTimes + ", pollTimes=" + pollTimes);
						// This is the only place in this file where the callback receives a wallet
						// and an order. Every other call passes nulls with an error.
						callback.onComplete(wallet, order, memo, null);
						LCMLog.d(TAG, "Notify result " + status + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
						polledTimes = 0;
					} else if ("0201".equals(status)) {
						LCMLog.d(TAG, status + "\t客户端成功 服务器端订单未到账");
						LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN;
						// The status string becomes the error code, with its leading zero dropped:
						// "0201" parses to 201.
						LCMError lcmError = new LCMError(Integer.parseInt(status), serverError.getErrorMsg() + purchaseResultText, serverError);
						// Settlement is still pending, so polling continues. If pollTimes is
						// reached, the caller gets this lcmError and the store result is saved
						// locally.
						recallIfNecessary_DoNotify(activity, callback, transactionId, clientPurchaseStatus, errorTypeOfStorePurchase,
								pollTimes, pollIntervalSeconds, purchaseResult, quantity, mIsFakePurchase, requestTime, lcmError);
					} else if("0202".endsWith(status)){
						LCMLog.d(TAG, status + "\t客户端成功 服务器端订单取消");
						LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_CANCEL;
						LCMError lcmError = new LCMError(Integer.parseInt(status), serverError.getErrorMsg() + purchaseResultText, serverError);
						callback.onComplete(null, null, null, lcmError);
						LCMLog.d(TAG, "Notify result " + status + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
						polledTimes = 0;
					} else{
						// Any remaining "0" status, such as "0203" or "0209", is reported as a
						// server-side order failure. The store result is neither retried nor
						// saved.
						LCMLog.d(TAG, "0203-9\t客户端成功 服务器端订单失败");
						LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_FAILURE;
						LCMError lcmError = new LCMError(Integer.parseInt(status), serverError.getErrorMsg() + purchaseResultText, serverError);
						callback.onComplete(null, null, null, lcmError);
						LCMLog.d(TAG, "Notify result " + status + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
						polledTimes = 0;
					}
				} else if (status != null && status.length() == 4 && status.startsWith("1")) {
					// 所有以1开头的
					LCMLog.d(TAG, status + "\t客户端失败 服务器端订单不关心");
					LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_FAILURE;
					// Store error code 5555, as passed in from doPurchase, changes the error type
					// but keeps the status as the numeric code.
					if (errorCode == 5555) {
						serverError = LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT;
					}
					
					LCMError lcmError = new LCMError(Integer.parseInt(status), serverError.getErrorMsg() + purchaseResultText, serverError);
					callback.onComplete(null, null, null, lcmError);
					LCMLog.d(TAG, "Notify result " + status + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
					polledTimes = 0;
				} else if (status != null && status.length() == 4 && status.startsWith("2")) {
					// 所有以2开头的
					LCMLog.d(TAG, status + "\t客户端取消 服务器端订单不关心");
					LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_CANCEL;
					LCMError lcmError = new LCMError(Integer.parseInt(status), serverError.getErrorMsg() + purchaseResultText, serverError);
					callback.onComplete(null, null, null, lcmError);
					LCMLog.d(TAG, "Notify result " + status + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
					polledTimes = 0;
				} else {
					// This branch handles null, malformed and unexpected statuses. The error code
					// comes from the error type itself, because the status may not be numeric.
					LCMLog.e(TAG, "Client purchase result unknown , impossible case");
					
					LCMError lcmError;
					if (errorCode == 5555) {
						LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT;
						// Unlike the other branches, this error message does not include the store
						// result.
						lcmError = new LCMError(serverError.getErrorCode(), serverError.getErrorMsg(), serverError);
					} else{
						LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_RESULT_UNKNOWN;
						lcmError = new LCMError(serverError.getErrorCode(), serverError.getErrorMsg() + purchaseResultText, serverError);
					}
					
					callback.onComplete(null, null, null, lcmError);
					LCMLog.d(TAG, "Notify result " + status + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
					polledTimes = 0;
				}

				// Track result
				try {
					// This runs after the branch above, so polledTimes records 0 for a delivered
					// result and the current count when another poll is pending. One "L-notify"
					// event is tracked per doNotify response.
					JSONObject otherJSON = new JSONObject();
					otherJSON.put("storeType", storeInfoMap.get("apiProvider"));
					otherJSON.put("pollTimes", pollTimes);
					otherJSON.put("polledTimes", polledTimes);
					otherJSON.put("pollInterval", pollIntervalSeconds);
					otherJSON.put("memo", memo);
					otherJSON.put("isFakePurchase", mIsFakePurchase);
					otherJSON.put("clientPurchaseStatus", clientPurchaseStatus);
					otherJSON.put("orderStatus", status);
					if(!TextUtils.isEmpty(errorTypeOfStorePurchase)){
						otherJSON.put("errorTypeOfStorePurchase", errorTypeOfStorePurchase);
					}
					otherJSON.put("purchaseResult", purchaseResult);
					TrackManager.track(activity, "L-notify", null, transactionId, otherJSON);
				} catch (JSONException e) {
					LCMLog.e(TAG, "Track order status failed", e);
				}
			}

			public void onError(LCMError error) {
				LCMLog.e(TAG, "notify error. LCMError: " + error);
				
				final String errorMsg = error.getErrorMsg() + "\npurchaseResult: " + String.valueOf(purchaseResult);
				LCMError lcmError;
				
				// When payment succeeded but the notify request failed, the call is retried like a
				// pending order, because the money may already have been taken.
				if(clientPurchaseStatus == PURCHASE_STATE_SUCCESS){
					LCMLog.d(TAG, "notify.onError(). status:" + PURCHASE_STATE_SUCCESS + "\t支付成功");
					LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR;
					// The combined code puts the client status in front of the server code; e.g.
					// status 0 with server code 500 gives "0500", which parses to 500.
					lcmError = new LCMError(genFinalNotifyErrorCode(clientPurchaseStatus, error.getErrorCode()), 
							errorMsg, serverError);
					// 支付成功但notify失败,继续轮询
					recallIfNecessary_DoNotify(activity, callback, transactionId, clientPurchaseStatus, errorTypeOfStorePurchase,
							pollTimes, pollIntervalSeconds, purchaseResult, quantity, mIsFakePurchase, requestTime, lcmError);
				} else{
					// 不是支付成功的，直接返回平台错误码
					if (errorCode == 5555) {
						// Error code 5555 takes precedence over the cancel and failure types, but
						// the numeric code is still built from the client status and the server
						// code.
						LCMError.ErrorType serverError = LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT;
						lcmError = new LCMError(genFinalNotifyErrorCode(clientPurchaseStatus, error.getErrorCode()), 
								errorMsg, serverError);
					} else{
						LCMError.ErrorType serverError;
						// Combined code example: cancel status 2 with server code 404 gives 2404.
						if(clientPurchaseStatus == PURCHASE_STATE_CANCEL){
							serverError = LCMError.ErrorType.BANK_PURCHASE_CANCEL_WITH_NOTIFY_ERROR;
						} else{
							serverError = LCMError.ErrorType.BANK_PURCHASE_FAILURE_WITH_NOTIFY_ERROR;
						}
						
						// Encode errorCode according clientPurchaseStatus and serverErrorCode
						lcmError = new LCMError(genFinalNotifyErrorCode(clientPurchaseStatus, error.getErrorCode()), 
								errorMsg, serverError);
					}
					
					// Failed and canceled purchases are never retried or saved locally. The caller
					// gets one error at once.
					callback.onComplete(null, null, null, lcmError);
					LCMLog.d(TAG, "Notify failed and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
					polledTimes = 0;
				}
				
				try {
					// Records both the error given to the caller and the raw server error for this
					// failed notify request.
					JSONObject otherJSON = new JSONObject();
					otherJSON.put("storeType", storeInfoMap.get("apiProvider"));
					otherJSON.put("pollTimes", pollTimes);
					otherJSON.put("polledTimes", polledTimes);
					otherJSON.put("pollInterval", pollIntervalSeconds);
					otherJSON.put("isFakePurchase", mIsFakePurchase);
					otherJSON.put("clientPurchaseStatus", clientPurchaseStatus);
					otherJSON.put("lcmError", lcmError.toString());
					otherJSON.put("serverError", error.toString());
					if(!TextUtils.isEmpty(errorTypeOfStorePurchase)){
						otherJSON.put("errorTypeOfStorePurchase", errorTypeOfStorePurchase);
					}
					otherJSON.put("purchaseResult", purchaseResult);
					TrackManager.track(activity, "L-notify", null, transactionId, otherJSON);
				} catch (JSONException e) {
					LCMLog.e(TAG, "Track order status failed", e);
				}
			}
		});
    }
    
    /**
     * 如果触发notify的异步回调时,轮询次数未达到pollTimes，则需要继续轮询notify。
     * 
     * @param activity Activity对象
     * @param callback callback
     * @param transactionId transactionId
     * @param status 表明支付成功、失败或取消
     * @param errorTypeOfStorePurchase 表明支付成功、失败或取消的具体错误类型
     * @param pollTimes 调用notify最大次数
     * @param pollIntervalSeconds 调用两次notify的时间间隔，单位为毫秒
     * @param purchaseResult 发码结果的相关
     * @param quantity 数量
     * @param sandbox 是否是伪购买
     * @param requestTime 发起当前请求的时间
     * @param lcmError 轮询结束时返回给客户端的错误
     */
    private void recallIfNecessary_DoNotify(final Activity activity, final PurchaseCallback callback, 
    		final String transactionId, final int status, final String errorTypeOfStorePurchase, 
    		final int pollTimes, final int pollIntervalSeconds, final JSONObject purchaseResult,
    		final int quantity, final boolean sandbox, final long requestTime,
    		final LCMError lcmError) {
    	// Example: with pollTimes = 3 and polledTimes = 1, another call is made. With pollTimes =
    	// 0, the first call already makes polledTimes 1, so nothing is retried.
    	if (polledTimes < pollTimes) {
    		LCMLog.d(TAG, "polledTimes=" + polledTimes + ", pollTimes=" + pollTimes + ", pollInterval=" + pollIntervalSeconds);
			LCMLog.d(TAG, "PollTimes not reached, recall doNotifyAfterPurchaseSuccess()");
			
			// Get response interval
			long currentTime = System.currentTimeMillis();
			// Milliseconds since the request started. The cast to int is fine for any response
			// time up to about 24 days.
			int responseInterval = (int)(currentTime - requestTime);
			LCMLog.d(TAG, "responseInterval=" + responseInterval + ", pollInterval=" + pollIntervalSeconds);
			
			// Example with pollInterval 3000 ms: a response after 3500 ms triggers doNotify at
			// once, while a response after 1200 ms waits another 1800 ms.
			if(responseInterval >= pollIntervalSeconds){
				LCMLog.d(TAG, "Response interval already over, call doNotifyAfterPurchaseSuccess() right now!");
				doNotify(activity, callback, 0, transactionId, status, errorTypeOfStorePurchase,
						pollTimes, pollIntervalSeconds, purchaseResult, quantity, sandbox);
			} else{
				LCMLog.d(TAG, "Response interval has not reached pollInterval, wait (" + pollIntervalSeconds + " - " + responseInterval + ")= " 
						+ (pollIntervalSeconds - responseInterval) + " ms to recall doNotifyAfterPurchaseSuccess()!");
				
				// The TimerManager gets the remaining wait in milliseconds. Its handler starts the
				// next doNotify when it receives a LOAD_PROGRESS message; any other message does
				// nothing.
				new TimerManager(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case TimerManager.LOAD_PROGRESS:
							LCMLog.d(TAG, "Response interval reaches pollInterval, call doNotifyAfterPurchaseSuccess() right now!");
							doNotify(activity, callback, 0, transactionId, status, errorTypeOfStorePurchase,
									pollTimes, pollIntervalSeconds, purchaseResult, quantity, sandbox);
							
							break;

						default:
							break;
						}
						super.handleMessage(msg);
					}
					
				}, pollIntervalSeconds - responseInterval, 1, 1).startTimer();	
			}
		} else {
			// 若最终还是notify失败，则将purchaseResult保存到本地，下次登录时，将从本地取出notify失败对象，重新执行notify操作
			storeNotifyErrorPurchase(activity, transactionId, purchaseResult);
			
			LCMLog.d(TAG, "polledTimes=" + polledTimes + ", pollTimes=" + pollTimes);
			LCMLog.d(TAG, "PollTimes already reached, return the final result to client");
			// The error passed in describes the last outcome, which is either a pending "0201"
			// order or a notify failure after payment.
			callback.onComplete(null, null, null, lcmError);
			LCMLog.d(TAG, "Notify limit reached and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
			polledTimes = 0;
		}
    }
    
    /**
     * 通过读写SharedPreferences，存储notify调用失败后的发码结果。
     * @param activity Activity对象
     * @param transactionId transactionId
     * @param purchaseResult 发码结果相关
     */
    private void storeNotifyErrorPurchase(Activity activity,
			final String transactionId, final JSONObject purchaseResult) {
    	LCMLog.d(TAG, "=======>" + "Store notify-error purchase into SharedPreferences.");
    	
    	// Each saved entry is one JSON string holding the transaction id and the store result, or
    	// only the id when there is no store result.
    	JSONObject storeNotifyErrorPurchase = new JSONObject();
    	try {
    		storeNotifyErrorPurchase.put("transactionId", transactionId);
    		storeNotifyErrorPurchase.put("purchaseResult", purchaseResult);
    		
    		PreferencesUtils preferencesUtils = new PreferencesUtils(activity);
    		Set<String> storeNotifyErrorPurchases = preferencesUtils.getCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES);
    		// A missing or empty stored set is replaced with a new set. Otherwise the new entry is
    		// added to the set that was read back.
    		if(storeNotifyErrorPurchases == null || storeNotifyErrorPurchases.isEmpty()){
    			storeNotifyErrorPurchases = new HashSet<String>();
    		}
			// Because this is a set of strings, saving an identical transaction-and-result pair
			// twice keeps only one entry.
			storeNotifyErrorPurchases.add(storeNotifyErrorPurchase.toString());
			LCMLog.d(TAG, "Store the following purchases into SharedPreferences: ");
			outputStringSet(storeNotifyErrorPurchases);
			
			// Store notify-error purchase
			preferencesUtils.setCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES, storeNotifyErrorPurchases);
		} catch (JSONException e) {
			LCMLog.e(TAG, "Store notify-error purchase locally error.", e);
		}
		
	}
    
    /**
     * 将客户端支付状态与服务器错误码拼接为最终错误码。
     * @param status 客户端支付状态
     * @param errorCode 服务器错误码
     * @return 最终错误码
     */
    private int genFinalNotifyErrorCode(int status, int errorCode){
    	// The two numbers are joined as text and parsed back: status 1 with code 403 gives "1403",
    	// which becomes 1403.
    	String finalNotifyErrorCode = "" + status + errorCode;
    	LCMLog.i(TAG, "final notify errorCode = " + finalNotifyErrorCode);
    	int finalErrorCode = Integer.parseInt(finalNotifyErrorCode);

    	// A leading 0 is lost when parsing, so for success the result equals the server code
    	// alone. This log line keeps a record of that.
    	if(status == 0){
    		LCMLog.i(TAG, "The first code is 0, so purchase succeeded, but final notify errorCode returned to client will be " + finalErrorCode);
    	}
    	
    	return finalErrorCode;
    }
    
    /**
     * 将传入的Set中的元素逐条打印出来，用于调试。
     * 
     * @param purchases Set
     */
    private void outputStringSet(Set<String> purchases) {
		LCMLog.d(TAG, "====================== SP_NOTIFY_ERROR_PURCHASES START ======================");
		
		// Null and empty sets print only the start and end markers.
		if(purchases != null && !purchases.isEmpty()){
			for(String purchase : purchases){
				LCMLog.d(TAG, purchase);
			}
		}
		
		LCMLog.d(TAG, "====================== SP_NOTIFY_ERROR_PURCHASES END ======================");
	}

	/**
     * VCBundle对象的Callback接口。
     */
    public interface VCBundleCallback {
        /**
         * Receives either the bundle list with a null error, or null with the error.
         */
        void onComplete(List<VCBundle> bundles, LCMError error);
    }

    /**
     * 预购买回调。
     */
    public static interface PurchaseCallback {
        /**
         * In this class, a call carries a wallet, an order and a memo with a null error only for
         * status "0200". Every other call has null for the first three and a non-null error.
         */
        void onComplete(Wallet wallet, JSONObject order, String memo,
                LCMError error);
    }

    /**
     * 获取计费点描述。
     * 
     * @return bundleDesc
     */
    public String getBundleDesc() {
        return bundleDesc;
    }

    /**
     * 获取货币类型。
     * 
     * @return currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * 获取显示价格。
     * 
     * @return displayPrice
     */
    public String getDisplayPrice() {
        return displayPrice;
    }

    /**
     * 获取产品名称。
     * 
     * @return itemName
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * 获取价格。
     * 
     * @return price
     */
    public double getPrice() {
        // Used as the revenue string in ad tracking and as the price in the store request.
        return price;
    }

    /**
     * 获取价格Tier。
     * 
     * @return priceTier
     */
    public String getPriceTier() {
        return priceTier;
    }

    /**
     * 获取平台产品标识。
     * 
     * @return sku
     */
    public String getSku() {
        return sku;
    }

    /**
     * 获取计费点的价值。
     * 
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * 通过内购来购买产品。
     * 
     * @param activity Activity对象
     * @param memo Memo
     * @param callback callback
     */
    public void purchase(final Activity activity, final String memo, 
    		final PurchaseCallback callback) {
    	LCMLog.d(TAG, "Invoke purchase()");
    	
        // A null callback throws, because there would be no way to report the failure. A null
        // activity is instead reported through the callback.
        if (null == callback) {
        	throw new IllegalArgumentException("PurchaseCallback could not be null.");
        }        
        
        if (null == activity) {
        	LCMLog.e(TAG, "activity & callback could not be null");
            callback.onComplete(null, null, null, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            return;
        }
        
        // These fields must be set before any callback below runs, because doNotify and the
        // tracking blocks read them.
        mApplication = (LCMApplication) activity.getApplication();
        storeInfoMap = mApplication.getStoreInfoMap();
        // The quantity is always "1" here. The same fixed quantity is passed to doPurchase, the
        // dialog and tracking.
        LCMBankTask.getInstance(activity).createOrder(getSku(), String.valueOf(1), memo,
                new LCMBankTask.OnCreateOrder() {

                    public void onComplete(JSONObject result) {
                        // Missing keys fall back to defaults: an empty transaction id, zero
                        // pollTimes and interval, and a non-whitelisted user.
                        final String transactionId = result.optString("transactionId");

                        // 调用notify的最大次数
                        int pollTimes = result.optInt("pollTimes", 0);
                        // 每次调用notify的时间间隔，单位为秒S
                        int pollIntervalSeconds = result.optInt("pollInterval", 0);
                        // Only the value 1 marks a whitelisted user. Any other value, or an absent
                        // key, leads to the real store purchase.
                        int lidWhite = result.optInt("lidWhite", 0);
                        boolean isWhite;
						if (lidWhite == 1) {
							isWhite = true;
						} else {
							isWhite = false;
						}
                        // May be null when the key is absent. It is then put into deviceInfo as
                        // null, which leaves the key out.
                        JSONObject purchaseInfo = result.optJSONObject("purchaseInfo");
                                                
                        // 单位为毫秒ms
                        int pollInterval = pollIntervalSeconds * 1000;
                        // Example: a pollInterval of 3 seconds becomes 3000 ms. Every later method
                        // receives milliseconds, whatever its parameter name says.
                        LCMLog.d(TAG, "Convert seconds-measured pollInterval into milliseconds-measured pollInterval. pollInterval=" + pollInterval);
                        
                        try {
                        	boolean sandbox = mApplication.getSandbox();
                        	// 是否伪购买 = 是白名单 或 是沙箱环境
                        	isFakePurchase = sandbox || isWhite;
                        	LCMLog.d(TAG, "isSandbox: " + sandbox);
                        	LCMLog.d(TAG, "isWhite: " + isWhite);
                        	LCMLog.d(TAG, "isFakePurchase: " + isFakePurchase);

                            // Fake purchases never reach the store. Their outcome is chosen in the
                            // dialog and then sent to notify.
                            if (isFakePurchase) {
                            	LCMLog.e(TAG, "Current environment is sandbox or lid is in white list, do not run real purchasing flow!");
                            	showIgnoreRealPurchaseDialog(activity, callback, transactionId, pollTimes, pollInterval, 1, sandbox);
                            } else {
                            	doPurchase(activity, callback, storeInfoMap, transactionId, purchaseInfo, pollTimes, pollInterval, 1);
                            }
                            
                        } catch (Exception e) {
                        	// Catches JSON, store-provider and argument errors thrown by
                        	// doPurchase before the store flow starts, and reports them to the
                        	// caller as a create-order error.
                        	LCMLog.e(TAG, e.getMessage(), e);
                        	callback.onComplete(null, null, null, new LCMError(LCMError.ErrorType.BANK_CREATE_ORDER_ERROR));
                        } finally {
                        	// "L-createOrder" is tracked whether the purchase started or threw.
                        	// isFakePurchase is already set here unless reading the sandbox flag
                        	// failed.
                        	try {
								JSONObject otherJSON = new JSONObject();
								otherJSON.put("storeType", storeInfoMap.get("apiProvider"));
								otherJSON.put("pollTimes", pollTimes);
								otherJSON.put("pollInterval", pollInterval);
								otherJSON.put("isFakePurchase", isFakePurchase);
								otherJSON.put("sku", getSku());
								otherJSON.put("quantity", 1);
	                        	otherJSON.put("memo", memo);
	                        	otherJSON.put("purchaseInfo", purchaseInfo);
	                        	TrackManager.track(activity, "L-createOrder", null, transactionId, otherJSON);
							} catch (JSONException e) {
								LCMLog.e(TAG, "Track order status failed", e);
							}
                        	
                        }
                    }

                    // A failed order creation means no transaction exists, so nothing is purchased
                    // or notified. The error goes straight to the caller.
                    public void onError(LCMError error) {
                    	String errorMsg = error.getErrorMsg();
                        LCMLog.e(TAG, "createOrder error. " + "errorMsg=" + errorMsg);
                        
                        // Track createOrder-error message
                        try {
							JSONObject otherJSON = new JSONObject();
							otherJSON.put("storeType", storeInfoMap.get("apiProvider"));
							otherJSON.put("sku", getSku());
							otherJSON.put("quantity", 1);
                        	otherJSON.put("memo", memo);
                        	// There is no transaction id to record, so the error message goes in
                        	// the tracked event instead.
                        	TrackManager.track(activity, "L-createOrder", errorMsg, "", otherJSON);
						} catch (JSONException e) {
							LCMLog.e(TAG, "Track order status failed", e);
						}
                        
                        callback.onComplete(null, null, null, error);
                    }
                });
    }
    
    /**
     * 发起内购，实际是调用各个商店的预购渠道。
     * @param activity Activity对象
     * @param callback callback
     * @param storeInfoMap 包含store相关信息的Map
     * @param transactionId 交易号
     * @param purchaseInfo Json形式的购买信息
     * @param pollTimes 调用notify最大次数
     * @param pollIntervalSeconds 调用两次notify的时间间隔，单位为毫秒
     * @param quantity 数量
     * @throws JSONException 出现I/O或格式异常
     * @throws StoreProviderException
     * @throws IllegalArgumentException 传入的argument不合法
     */
    private void doPurchase(final Activity activity, final PurchaseCallback callback, Map<String, String> storeInfoMap, 
    		final String transactionId, JSONObject purchaseInfo, final int pollTimes, final int pollIntervalSeconds, final int quantity) 
    		throws JSONException, IllegalArgumentException, StoreProviderException {
    	// Resume blocking starts here, before deviceInfo is built.
    	LCMLog.d(TAG, "Begin to invoke real purchase, set mBlockResume to 'TRUE'");
        // Resume blocking is switched on before the store flow starts and switched off in both
        // store callbacks before notify, or when the store cannot be reached.
        LCMSDK.shouldBlockResume(true);

        // The transaction id is sent both as the transaction id and as the developer payload, so
        // that the store result can be matched to the order.
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("transactionId", transactionId);
        deviceInfo.put("sku", getSku());
        deviceInfo.put("price", getPrice());
        deviceInfo.put("description", getBundleDesc());
        deviceInfo.put("itemName", getItemName());
        deviceInfo.put("currency", getCurrency());
        deviceInfo.put("developerPayLoad", transactionId);
        deviceInfo.put("purchaseInfo", purchaseInfo);

        try {
        	// The provider is chosen from the store info map and the configured host domain. A
        	// provider that can't be obtained or started throws LCMException, which is handled
        	// below.
        	StoreProvider.getInstance(activity, storeInfoMap, HostConfig.getInstance().getDomain()).purchase(
            		activity, deviceInfo, new StoreProvider.OnPurchase() {

						public void onComplete(JSONObject responseJSON) {
							LCMLog.d(TAG, "Purchase success. response:" + responseJSON.toString());
							LCMLog.d(TAG, "Retrieve purchase success response, set mBlockResume to 'FALSE'");
							LCMSDK.shouldBlockResume(false);
							
							// The store response is sent to the server as the purchase result.
							// Error code 0 means no store error.
							doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_SUCCESS, null, pollTimes, pollIntervalSeconds, responseJSON, quantity, isFakePurchase);
						}

						public void onError(int errorCode, String msg) {
							LCMLog.e(TAG, "Purchase failed/canceled. " + "errorCode: " + errorCode 
									+ "; errorMsg: " + msg);
							
							// 1002 is the only store code handled as a cancellation. Every other
							// code is treated as a failure.
							if (errorCode == 1002) {
								LCMLog.d(TAG, "Retrieve purchase CANCELED response, set mBlockResume to 'FALSE'");
							} else{
								LCMLog.d(TAG, "Retrieve purchase FAILED response, set mBlockResume to 'FALSE'");
							}
							LCMSDK.shouldBlockResume(false);
							
							// When the store message is JSON, it is sent to the server as is.
							// Otherwise a non-empty message is wrapped as {"errorMsg": msg}, and a
							// null or empty message leaves an empty object.
							JSONObject errorJSON = new JSONObject();
							try{
								errorJSON = new JSONObject(msg);
							} catch(Exception e){
								if(!(msg == null || msg.length() <= 0)){
									try {
										errorJSON.put("errorMsg", msg);
									} catch (JSONException e1) {
										LCMLog.w(TAG, "put errorMsg error.", e1);
									}
								}
								LCMLog.w(TAG, "Parse errorMsg to JSONObject error(purchase maybe canceled by user)," +
										"invoke 'notify()' without passing 'type' and 'subtype'.");
							}
							
							// Example: code 1002 gives status 2 (cancel), while code 1003 or 5555
							// gives status 1 (failure).
							int clientPurchaseStatus = (errorCode == 1002 ? PURCHASE_STATE_CANCEL : PURCHASE_STATE_FAILURE);
							
							// This label is only used for tracking. Codes other than 1002, 1003,
							// 1004 and 5555 all map to "PURCHASE_FAILURE".
							String errorTypeOfPurchase = null;
							if(errorCode == 1002){
								errorTypeOfPurchase = "PURCHASE_CANCEL";
							} else if(errorCode == 1003){
								errorTypeOfPurchase = "PURCHASE_CONSUME_FAILURE";
							} else if(errorCode == 1004){
								errorTypeOfPurchase = "PURCHASE_QUERY_INVENTORY_FAILURE";
							} else if(errorCode == 5555) {
								errorTypeOfPurchase = "PURCHASE_NO_GOOGLE_ACCOUNT";
							} else{
								errorTypeOfPurchase = "PURCHASE_FAILURE";
							}

							// Track message
							try {
								JSONObject otherJSON = new JSONObject();
								otherJSON.put("storeType", storeInfoMap.get("apiProvider"));
								otherJSON.put("isFakePurchase", isFakePurchase);
								otherJSON.put("sku", getSku());
								otherJSON.put("quantity", quantity);
								otherJSON.put("errorTypeOfStorePurchase", errorTypeOfPurchase);
								TrackManager.track(activity, "Store-purchase", msg, transactionId, otherJSON);
							} catch (JSONException e) {
								LCMLog.e(TAG, "Track order status failed", e);
							}
							
							// The store error code is passed through, so doNotify can choose the
							// no-account error type for code 5555.
							doNotify(activity, callback, errorCode, transactionId, clientPurchaseStatus, errorTypeOfPurchase, pollTimes, pollIntervalSeconds, 
									errorJSON, quantity, isFakePurchase);
						}

            });
        } catch (LCMException e) {
        	// The store could not be reached, so this counts as a failed purchase with an empty
        	// result. doNotify still runs, so the server learns the order's outcome.
        	LCMLog.e(TAG, e.getMessage(), e);
        	LCMSDK.shouldBlockResume(false);
        	
        	doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_FAILURE, null, pollTimes, pollIntervalSeconds, 
        			new JSONObject(), quantity, isFakePurchase);// 内购失败，向服务器发送的msg为空
        }
    }

    /**
     * Lists every bundle field in declaration-like order. Null fields print as "null".
     */
    public String toString() {
        return "{" 
        		+ "sku:" + sku + ", " 
        		+ "itemName:" + itemName + ", "
                + "bundleDesc:" + bundleDesc + ", " 
        		+ "priceTier:" + priceTier + ", "
                + "value:" + value + ", " 
        		+ "displayPrice:" + displayPrice + ", "
                + "price:" + price + ", " 
        		+ "currency:" + currency
                + "}";
    }
    
    /**
	 * 获取微商务上的所有红钻计费点
	 * @param activity activity对象
	 * @param callback callback对象
	 * @throws IllegalArgumentException 传入的argument不合法
	 */
	public static void getAsList(final Activity activity, final VCBundleCallback callback) {
		LCMLog.d(TAG, "Invoke getAsList()");
		
		// Unlike purchase(), a null activity or callback here throws instead of being reported
		// through the callback.
		if (null == activity || null == callback) {
			LCMLog.e(TAG, "activity & callback could not be null");
			throw new IllegalArgumentException("activity & callback could not be null");
		}
		
		// The bundle list comes from LCMBankTask, and this method only logs and forwards it. The
		// callback gets exactly one call, with either the list or the error.
		LCMBankTask.getInstance(activity).getVCBundles(new LCMBankTask.OnGetVCBundles() {
			public void onComplete(List<VCBundle> bundleList) {
				LCMLog.d(TAG, "getAsList success. " + "Bundle list size :" + bundleList.size());
				LCMLog.d(TAG, "====================== bundles START ======================");
				// Each bundle is logged using toString.
				for(VCBundle vcb : bundleList){
					LCMLog.d(TAG, "bundle: " + vcb);
				}
				LCMLog.d(TAG, "====================== bundles END ======================");
				
	            callback.onComplete(bundleList, null);
			}

			public void onError(LCMError error) {
				LCMLog.e(TAG, "getAsList error. errorMsg=" + error.getErrorMsg());
	            callback.onComplete(null, error);
			}

		});
	}

}
