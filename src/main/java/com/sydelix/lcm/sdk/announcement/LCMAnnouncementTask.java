/*
 * Builds the announcement URL from AuthApiConst, queues a GET through VolleyManager, and passes
 * the JSON answer or an ANNOUNCEMENT_ERROR to CheckAnnouncementListener. One instance is cached
 * per application context, and it keeps no other state between calls.
 */
package com.sydelix.lcm.sdk.announcement;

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
 * Asks the LCM server for the announcement currently shown to the logged-in user.
 */
public class LCMAnnouncementTask {

    private static final String TAG = LCMAnnouncementTask.class.getSimpleName();

    private static LCMAnnouncementTask mInstance;

    private Context mContext;

    public interface CheckAnnouncementListener {
        void onError(LCMError error);

        void onSuccess(JSONObject response);
    }

    private LCMAnnouncementTask(Context context) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not retained.
        mContext = context.getApplicationContext();
    }

    public static synchronized LCMAnnouncementTask getInstance(Context context) {
        // Recreated whenever the application context differs from the cached one, so requests run
        // on the current one.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new LCMAnnouncementTask(context);
        }
        return mInstance;
    }

    public void checkAnnouncement(final CheckAnnouncementListener listener) {
        String url;
        try {
            // The URL carries no parameters, and the GET below carries no body.
            url = AuthApiConst.getAnnouncementApi();
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
            listener.onError(new LCMError(LCMError.ErrorType.ANNOUNCEMENT_ERROR));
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
                        // missing-domain case, so the caller sees one type for both failures.
                        listener.onError(new LCMError(error, LCMError.ErrorType.ANNOUNCEMENT_ERROR));
                    }
                }));
    }
}
