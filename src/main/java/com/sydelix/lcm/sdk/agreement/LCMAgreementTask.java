/*
 * Builds the agreement URL from AuthApiConst with the version as a query parameter and queues a
 * GET through VolleyManager. The JSON answer, or a network LCMError, goes to the caller's
 * FetchAgreementListener. The listener hears either right away, when the domain cannot be read, or
 * later from the request callbacks. One instance is cached per application context.
 */
package com.sydelix.lcm.sdk.agreement;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.authorize.AuthApiConst;

import org.json.JSONObject;

/**
 * Fetches the user agreement of a version from the LCM server.
 */
public class LCMAgreementTask {

    private static final String TAG = LCMAgreementTask.class.getSimpleName();

    private static LCMAgreementTask mInstance;

    /**
     * Always the application context, so the cached task does not hold on to an activity.
     */
    private Context mContext;

    public interface FetchAgreementListener {
        void onError(LCMError error);

        void onSuccess(JSONObject response);
    }

    private LCMAgreementTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LCMAgreementTask getInstance(Context context) {
        // A different application context replaces the cached instance, so the held context
        // matches the latest caller.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new LCMAgreementTask(context);
        }
        return mInstance;
    }

    public void fetchAgreement(int agreementVersion, final FetchAgreementListener listener) {
        String url;
        try {
            // For example, version 3 gives the domain followed by
            // /auth/agreement?agreementVersion=3.
            url = AuthApiConst.getAgreementApi() + "?agreementVersion=" + agreementVersion;
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
            listener.onError(new LCMError(LCMError.ErrorType.LCM_NETWORK_ERROR));
            return;
        }
        VolleyManager.getInstance(mContext).onRunHttp(new LCMJsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error is wrapped with the same error type as the
                        // missing-domain case, so the caller handles both alike.
                        listener.onError(new LCMError(error, LCMError.ErrorType.LCM_NETWORK_ERROR));
                    }
                }));
    }
}
