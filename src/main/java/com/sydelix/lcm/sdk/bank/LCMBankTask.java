/*
 * Wraps the bank endpoints. Each public method builds an optional JSON body and calls run, which
 * sends a GET when the body is null and a POST otherwise, logs the exchange, and forwards the
 * result to a private OnResponse. Each method then maps the raw JSON or VolleyError to its own
 * listener type. Most wrap errors in an LCMError with a method-specific type, while recovery
 * passes a message string and track drops both outcomes. One instance is kept for the process,
 * made with the first context passed in.
 */
package com.sydelix.lcm.sdk.bank;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls of the LCM bank server (bundles, orders, notify, recovery, balance, tracks). Each URL is
 * HostConfig's domain plus the path below; results arrive through the passed listener.
 */
public class LCMBankTask {
    /**
     * Paths appended to HostConfig's domain in run.
     */
    private static final String API_BUNDLES = "/bank/bundles";
    private static final String API_CREATE_ORDER = "/bank/order/create";
    private static final String API_NOTIFY = "/bank/order/notify";
    private static final String API_RECOVERY = "/bank/order/recovery";
    private static final String API_TRACK = "/bank/order/track";
    private static final String API_BALANCE = "/bank/balance";
    private static final String TAG = LCMBankTask.class.getSimpleName();

    private static LCMBankTask mInstance;
    private Context mContext;

    private LCMBankTask(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Later calls keep the first instance even when a different context is passed; either way only
     * the application context is held.
     */
    public static LCMBankTask getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LCMBankTask(context);
        }
        return mInstance;
    }

    private void run(String api, JSONObject body, final OnResponse onResponse) {
        // The domain is read from the HostConfig singleton on each call, so init must have set it
        // first.
        String url = HostConfig.getInstance().getDomain() + api;
        LCMLog.i(TAG, "request url=" + url + ", params=" + body);
        // The body decides the method: getVCBundles and getBalance pass null for a GET, and every
        // other call sends a body by POST.
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(body == null ? Request.Method.GET : Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LCMLog.d(TAG, "response=" + response);
                        onResponse.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message pulled from the error is logged before the error itself is
                        // handed on.
                        LCMLog.e(TAG, "request error: " + Utils.getErrorMsgFromVolleyError(error));
                        onResponse.onError(error);
                    }
                });
        VolleyManager.getInstance(mContext).onRunHttp(request);
    }

    /**
     * Bundles as the server lists them under "bundles".
     */
    public void getVCBundles(final OnGetVCBundles onGetVCBundles) {
        run(API_BUNDLES, null, new OnResponse() {
            public void onResponse(JSONObject response) {
                List<VCBundle> bundles = new ArrayList<VCBundle>();
                JSONArray array = response.optJSONArray("bundles");
                // A missing "bundles" array yields an empty list; for example, two entries give
                // two VCBundles in server order.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject bundle = array.optJSONObject(i);
                    // The opt getters fill absent fields with defaults: an empty string, 0 for
                    // value, and NaN for price.
                    bundles.add(new VCBundle(bundle.optString("sku"), bundle.optString("itemName"), bundle.optString("bundleDesc"),
                            bundle.optString("priceTier"), bundle.optInt("value"), bundle.optString("displayPrice"), bundle.optDouble("price"),
                            bundle.optString("currency")));
                }
                onGetVCBundles.onComplete(bundles);
            }

            public void onError(VolleyError error) {
                onGetVCBundles.onError(new LCMError(error, LCMError.ErrorType.LCM_NETWORK_ERROR));
            }
        });
    }

    public void createOrder(String sku, String quantity, String memo, final OnCreateOrder onCreateOrder) {
        JSONObject body = new JSONObject();
        try {
            body.put("sku", sku);
            // quantity is sent as a string, exactly as passed in.
            body.put("quantity", quantity);
            body.put("memo", memo);
        } catch (Exception e) {
            LCMLog.e(TAG, "Json error", e);
        }
        run(API_CREATE_ORDER, body, new OnResponse() {
            public void onResponse(JSONObject response) {
                onCreateOrder.onComplete(response);
            }

            public void onError(VolleyError error) {
                // Order creation failures carry their own error type, so callers can tell them
                // apart from plain network failures.
                onCreateOrder.onError(new LCMError(error, LCMError.ErrorType.BANK_CREATE_ORDER_ERROR));
            }
        });
    }

    /**
     * Sends the client's outcome (0 success, 1 failure, 2 cancel) of the order; the server answers
     * the order status and the balances.
     */
    public void notify(String transactionId, int clientStatus, JSONObject purchaseResult, final OnNotifyListener onNotifyListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("transactionId", transactionId);
            body.put("status", clientStatus);
            body.put("purchaseResult", purchaseResult);
        } catch (Exception e) {
            LCMLog.e(TAG, "Json error", e);
        }
        run(API_NOTIFY, body, new OnResponse() {
            public void onResponse(JSONObject response) {
                // Balances default to 0, and status and memo to null, when the answer lacks them.
                onNotifyListener.onComplete(response.optInt("paidBalance"), response.optInt("freeBalance"),
                        response.optString("status", null), response.optString("memo", null));
            }

            public void onError(VolleyError error) {
                onNotifyListener.onError(new LCMError(error, LCMError.ErrorType.LCM_NETWORK_ERROR));
            }
        });
    }

    public void recovery(JSONObject recoveryList, final OnRecovery onRecovery) {
        // The caller's object is sent as the body itself, without wrapping, so it goes out as a
        // POST.
        run(API_RECOVERY, recoveryList, new OnResponse() {
            public void onResponse(JSONObject response) {
                onRecovery.onComplete(response);
            }

            public void onError(VolleyError error) {
                // Only the extracted message text reaches the caller, not an LCMError.
                onRecovery.onError(Utils.getErrorMsgFromVolleyError(error));
            }
        });
    }

    public void getBalance(final OnGetBalance onGetBalance) {
        run(API_BALANCE, null, new OnResponse() {
            public void onResponse(JSONObject response) {
                onGetBalance.onComplete(response);
            }

            public void onError(VolleyError error) {
                onGetBalance.onError(new LCMError(error, LCMError.ErrorType.LCM_NETWORK_ERROR));
            }
        });
    }

    /**
     * Sends tracks (JSON object texts) as {"tracks":[...]}; the answer is only logged.
     */
    public void track(boolean local, Set<String> tracks) {
        JSONArray array = new JSONArray();
        try {
            for (String track : tracks) {
                // A track that is not valid JSON throws here and ends the whole batch, so no
                // request is sent for any of the tracks.
                array.put(new JSONObject(track));
            }
            // For example, the tracks {"a":1} and {"b":2} go out as {"tracks":[{"a":1},{"b":2}]};
            // an empty set sends an empty array.
            run(API_TRACK, new JSONObject().put("tracks", array), new OnResponse() {
                public void onResponse(JSONObject response) {
                }

                public void onError(VolleyError error) {
                }
            });
        } catch (Exception e) {
            // local appears only in this log message and does not change the request.
            LCMLog.e(TAG, "track error. local=" + local, e);
        }
    }

    /**
     * Internal bridge between run and the public listener types; each public method supplies its
     * own implementation.
     */
    private interface OnResponse {
        void onResponse(JSONObject response);
        void onError(VolleyError error);
    }

    public interface OnGetVCBundles {
        void onComplete(List<VCBundle> bundleList);
        void onError(LCMError error);
    }

    public interface OnCreateOrder {
        void onComplete(JSONObject result);
        void onError(LCMError error);
    }

    public interface OnNotifyListener {
        void onComplete(int paidBalance, int freeBalance, String status, String memo);
        void onError(LCMError error);
    }

    public interface OnRecovery {
        void onComplete(JSONObject response);
        void onError(String error);
    }

    public interface OnGetBalance {
        void onComplete(JSONObject response);
        void onError(LCMError error);
    }
}
