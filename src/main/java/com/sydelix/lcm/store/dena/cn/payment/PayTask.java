/*
 * Sends the China store's payment requests to its server and hands each reply to a callback
 * supplied by the caller. A single shared instance, bound to the context of the first getInstance
 * call, builds each request as an LCMJsonObjectRequest on a URL from PayApiConst and passes it to
 * VolleyManager. The answer therefore reaches the caller later, through the listener, rather than
 * as a return value. getPayWay, createOrder and getPurchaseInfo pass the server JSON through
 * unchanged, or wrap a Volley failure in a DStoreError whose type names the step. notify instead
 * turns the server's status into the final purchase outcome.
 */
package com.sydelix.lcm.store.dena.cn.payment;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;
import com.sydelix.lcm.store.dena.payment.OnPurchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayTask {

    private static final String TAG = PayTask.class.getSimpleName();
    private static PayTask mInstance;
    private Context mContext;
    Map<String,String> appInfo;

    private boolean mSandbox;
    private boolean mStage;

    private PayTask(Context mContext) {
        this.mContext = mContext;
        // appInfo is read once here, so application settings that change after the first
        // getInstance are not seen by this instance.
        appInfo = DenaStoreCnUtil.getAppInfoFromApplication(mContext);
        DenaStoreCnLog.d(TAG, "appInfo=" + appInfo);
        // Boolean.valueOf is true only for the text "true" in any letter case; a missing entry
        // (null) or other text such as "1" gives false. appInfo must be non-null here.
        mSandbox = Boolean.valueOf(appInfo.get("sandbox"));
        mStage = Boolean.valueOf(appInfo.get("stage"));
    }

    /**
     * Creates the single instance lazily and without locking. Later calls ignore their argument
     * and return the instance bound to the first context.
     */
    public static PayTask getInstance(Context mContext) {
        if (mInstance == null) {
            PayTask.mInstance = new PayTask(mContext);
        }
        return PayTask.mInstance;
    }


    /**
     * Requests the available payment ways with a null body and no method argument. The server JSON
     * goes unchanged to onSuccess; a failure goes to onError as a DStoreError of type
     * PAYMENT_GET_PAY_WAY_ERROR.
     */
    public void getPayWay(final OnGetPayWay onGetPayWay) {
        String api = PayApiConst.getPayWayApi(mContext);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                api, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG,
                                "D-Store getPayWay success. response=" + response);
                        onGetPayWay.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "D-Store getPayWay error", error);
                        onGetPayWay.onError(new DStoreError(
                                error, DStoreError.DErrorType.PAYMENT_GET_PAY_WAY_ERROR));
                    }
                });
        VolleyManager.getInstance(mContext).onRunHttp(request);
    }

    public void createOrder(final JSONObject purchase, final OnCreateOrder onCreateOrder) {
        String api = PayApiConst.getCreateOrderApi(mContext);

        // Copies three fields of the caller's purchase into the server's cp_ names: price to
        // cp_amount, currency to cp_currency, and transactionId to cp_orderid. optString returns
        // "" for a missing key, so a purchase without price still sends cp_amount as an empty
        // string rather than failing. cp_extra is always empty.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cp_amount", purchase.optString("price"));
        param.put("cp_currency", purchase.optString("currency"));
        param.put("cp_orderid", purchase.optString("transactionId"));
        param.put("cp_extra", "");
        JSONObject jo = new JSONObject(param);

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Method.POST, api, jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG,
                                "D-Store createOrder success. response=" + response);
                        onCreateOrder.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "D-Store createOrder error", error);
                        onCreateOrder.onError(new DStoreError(
                                error, DStoreError.DErrorType.PAYMENT_CREATE_ORDER_ERROR));
                    }
                });
        VolleyManager.getInstance(mContext).onRunHttp(request);
    }

    public void getPurchaseInfo(String type, String subType, final JSONObject purchase,
            JSONObject payInfo, final OnGetPurchaseInfo onGetPurchaseInfo) {
        String api = PayApiConst.getPurchaseInfoApi(mContext);

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("type", type);
        param.put("subtype", subType);
        // Reads d_transactionId, not the transactionId that createOrder sends as cp_orderid, so a
        // purchase lacking that key sends an empty string.
        param.put("transactionId", purchase.optString("d_transactionId"));
        // payInfo is nested as a JSON object under the lowercase key payinfo, while notify sends
        // it as payInfo. type and subtype are strings here but ints in notify.
        param.put("payinfo", payInfo);
        JSONObject jo = new JSONObject(param);

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Method.POST, api, jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG,
                                "D-Store getPurchaseInfo success. response=" + response);
                        onGetPurchaseInfo.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "D-Store getPurchaseInfo error", error);
                        onGetPurchaseInfo.onError(new DStoreError(
                                error, DStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR));
                    }
                });
        VolleyManager.getInstance(mContext).onRunHttp(request);
    }


    /**
     * Reports the payment outcome to the server and maps the server's reply onto onPurchase. Every
     * branch wraps the raw reply together with the order id and pay type. Status 2 succeeds,
     * status 1 returns error 1002, and everything else (0, order only created) returns 1001.
     */
    public void notify(final String transactionId,
                       final String payTypeName,
                       int type, int subType,
                       JSONObject payInfo,
                       DPurchaseResult dPurchaseResult,
                       final OnPurchase onPurchase) {
        String api = PayApiConst.getNotifyApi(mContext);

        // The client-side outcome is sent as status from dPurchaseResult.getCode(), but what the
        // caller is told depends only on the status in the server's reply, not on this value.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("transactionId", transactionId);
        param.put("status", dPurchaseResult.getCode());
        param.put("type", type);
        param.put("subtype", subType);
        param.put("payInfo", payInfo);
        JSONObject jo = new JSONObject(param);

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Method.POST, api, jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jo;
                        DenaStoreCnLog.i(TAG, "D-Store notify 'onResponse' called back. response="
                                                 + response);
                        // optInt gives 0 when status is missing or not a number, so such a reply
                        // falls into case 0, which confirms no payment.
                        int status = response.optInt("status");
                        // Cases 0, 10, 20 and default all report 1001, so callers can tell them
                        // apart only by the raw reply kept in dNotifyResponse. For example,
                        // {"status":20} gives onError(1001, ...) with that text inside.
                        switch (status) {
                            case 0:
                                DenaStoreCnLog.d(TAG, "D-Store notify response: 0 (Order created)");
                                jo = genFinalPurchaseResponseReturnedToLSDK(transactionId,
                                        payTypeName, response.toString());
                                onPurchase.onError(
                                        1001, jo.toString());
                                break;
                            case 1:
                                DenaStoreCnLog.d(TAG, "D-Store notify response: 1 (User canceled)");
                                jo = genFinalPurchaseResponseReturnedToLSDK(transactionId,
                                        payTypeName, response.toString());
                                onPurchase.onError(
                                        1002, jo.toString());
                                break;
                            // Only this case calls onSuccess. With transactionId "T1", payTypeName
                            // "AliPay" and reply {"status":2}, the caller gets an object with
                            // orderId "T1", payType "AliPay", and dNotifyResponse holding the text
                            // {"status":2}.
                            case 2:
                                DenaStoreCnLog.d(TAG, "D-Store notify response: 2 (Success)");
                                jo = genFinalPurchaseResponseReturnedToLSDK(transactionId,
                                        payTypeName, response.toString());
                                onPurchase.onSuccess(jo);
                                break;
                            case 10:
                                DenaStoreCnLog.d(TAG, "D-Store notify response: 10 (Failed)");
                                jo = genFinalPurchaseResponseReturnedToLSDK(transactionId,
                                        payTypeName, response.toString());
                                onPurchase.onError(
                                        1001, jo.toString());
                                break;
                            case 20:
                                DenaStoreCnLog.d(TAG, "D-Store notify response: 20 (D-Server "
                                        + "query order from third-party server failed)");
                                jo = genFinalPurchaseResponseReturnedToLSDK(transactionId,
                                        payTypeName, response.toString());
                                onPurchase.onError(
                                        1001, jo.toString());
                                break;
                            default:
                                DenaStoreCnLog.d(TAG, "D-Store notify response: unknown status "
                                                      + "code (Consider to be failed)");
                                jo = genFinalPurchaseResponseReturnedToLSDK(transactionId,
                                        payTypeName, response.toString());
                                onPurchase.onError(
                                        1001, jo.toString());
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        JSONObject jo;
                        // A Volley failure is also reported as 1001. dNotifyResponse then holds
                        // the text from getErrorMsgFromVolleyError instead of the server's JSON
                        // reply.
                        DenaStoreCnLog.e(TAG, "D-Store notify error", error);
                        jo = genFinalPurchaseResponseReturnedToLSDK(transactionId, payTypeName,
                                DenaStoreCnUtil.getErrorMsgFromVolleyError(error));
                        onPurchase.onError(
                                1001, jo.toString());
                    }
                });
        VolleyManager.getInstance(mContext).onRunHttp(request);
    }

    /**
     * Builds the object handed to the caller, with keys orderId, payType and dNotifyResponse.
     * dNotifyResponse is stored as a string, not a nested object, so a receiver must parse it
     * again to read the server's fields.
     */
    private JSONObject genFinalPurchaseResponseReturnedToLSDK(String transactionId, String payTypeName,
            String notifyResponse) {
        DenaStoreCnLog.d(TAG,
                "Generate final purchase result of D-Store.");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", transactionId);
        map.put("payType", payTypeName);
        map.put("dNotifyResponse", notifyResponse);
        JSONObject result = new JSONObject(map);
        DenaStoreCnLog.d(TAG, " reult:" + result);

        return result;
    }


    /**
     * Generate & return a standard error payInfo object.
     */
    public JSONObject buildErrorPayInfo(String errorMsg) {
        // For example, buildErrorPayInfo("timeout") returns {"errorMsg":"timeout"}, a payInfo with
        // that single key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("errorMsg", errorMsg);
        JSONObject payInfo = new JSONObject(map);
        return payInfo;
    }

    /**
     * The three callback interfaces share one shape: onSuccess receives the server JSON as it
     * arrived, and onError receives a DStoreError whose type names the failed step.
     */
    public interface OnGetPayWay {
        public void onSuccess(JSONObject result);
        public void onError(DStoreError dStoreError);
    }

    public interface OnCreateOrder {
        public void onSuccess(JSONObject result);
        public void onError(DStoreError dStoreError);
    }

    public interface OnGetPurchaseInfo {
        public void onSuccess(JSONObject result);
        public void onError(DStoreError dStoreError);
    }

}
