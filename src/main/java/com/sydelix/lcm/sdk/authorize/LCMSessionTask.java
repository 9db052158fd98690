/*
 * Creates and updates the server session. createSession and updateSession each build a small JSON
 * body and pass it to run. run picks the create or update URL by a flag and POSTs the body through
 * VolleyManager. Answers and errors reach OnSessionListener unchanged, including a domain failure
 * wrapped as a VolleyError. The task keeps no session data itself, only the application context.
 */
package com.sydelix.lcm.sdk.authorize;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LCM session: created from the store credential and the device's capability, then kept
 * alive with the access token the requests carry.
 */
public class LCMSessionTask {

    private static final String TAG = LCMSessionTask.class.getSimpleName();

    private static LCMSessionTask mInstance;

    private Context mContext;

    public interface OnSessionListener {
        void onError(VolleyError error);

        void onSuccess(JSONObject response);
    }

    private LCMSessionTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LCMSessionTask getInstance(Context context) {
        // Recreated when the application context differs from the cached one.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new LCMSessionTask(context);
        }
        return mInstance;
    }

    public void createSession(String credential, JSONObject capability, OnSessionListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("credential", credential);
            // capability is nested as a JSON object, not as text.
            body.put("capability", capability);
        } catch (JSONException e) {
            LCMLog.e(TAG, "createSession params error.", e);
        }
        // true selects the create URL; updateSession passes false.
        run(true, body, listener);
    }

    /**
     * @param operate "update", "resume" or "pause"
     */
    public void updateSession(String operate, OnSessionListener listener) {
        JSONObject body = new JSONObject();
        try {
            // operate is not checked, so any string is sent as given.
            body.put("operate", operate);
        } catch (JSONException e) {
            LCMLog.e(TAG, "updateSession params error.", e);
        }
        run(false, body, listener);
    }

    private void run(boolean create, JSONObject body, final OnSessionListener listener) {
        String url;
        try {
            url = create ? AuthApiConst.getSessionCreateApi() : AuthApiConst.getSessionUpdateApi();
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
            // Reported synchronously, on the caller's thread, before any request exists.
            listener.onError(new VolleyError(e));
            return;
        }
        // Only the URL is logged, not the body that holds the credential.
        LCMLog.d(TAG, "session url: " + url);
        VolleyManager.getInstance(mContext).onRunHttp(new LCMJsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }));
    }
}
