/*
 * Uploads a push device token to the LCM server and hands the outcome to an OnUploadToken
 * listener. getInstance keeps one instance tied to the application context. uploadDeviceToken
 * builds the token API url and a {"deviceToken": ...} body, then posts them through VolleyManager
 * as an LCMJsonObjectRequest. A failure while building the request reaches onError at once, before
 * any network call; otherwise the listener gets the server's response or Volley's error message.
 */
package com.sydelix.lcm.sdk.push;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.authorize.AuthApiConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push service's device token of the logged-in user to the LCM server.
 */
public class UploadTokenTask {

    private static final String TAG = UploadTokenTask.class.getSimpleName();

    private static UploadTokenTask mInstance;

    private Context mContext;

    public interface OnUploadToken {
        void onError(String error);

        void onSuccess(JSONObject response);
    }

    private UploadTokenTask(Context context) {
        // The application context is held rather than the caller, so this static instance does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized UploadTokenTask getInstance(Context context) {
        // A new instance replaces the stored one whenever the caller's application context is not
        // the stored one. Activities of the same application share one instance.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new UploadTokenTask(context);
        }
        return mInstance;
    }

    public void uploadDeviceToken(String deviceToken, final OnUploadToken listener) {
        String url;
        JSONObject body = new JSONObject();
        // getPushTokenApi may throw LCMException. That failure and a JSON failure both end the
        // call here through onError, so no request is sent. The listener must not be null on
        // either path.
        try {
            url = AuthApiConst.getPushTokenApi();
            body.put("deviceToken", deviceToken);
        } catch (LCMException | JSONException e) {
            LCMLog.e(TAG, "uploadDeviceToken params error.", e);
            listener.onError(e.getMessage());
            return;
        }
        // The POST carries only the token. The success listener passes the raw response on, and
        // the error listener turns the VolleyError into a message through
        // Utils.getErrorMsgFromVolleyError.
        VolleyManager.getInstance(mContext).onRunHttp(new LCMJsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(Utils.getErrorMsgFromVolleyError(error));
                    }
                }));
    }
}
