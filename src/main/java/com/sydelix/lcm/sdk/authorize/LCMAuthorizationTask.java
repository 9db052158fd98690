/*
 * Sends the app and user requests to the LCM server. Each public method builds a JSON body, hands
 * it to run with a short API key, and converts the JSON answer for its own listener. run maps the
 * key to an AuthApiConst URL and queues a POST through VolleyManager. A missing domain becomes a
 * VolleyError given to the same error listener. One instance is cached per application context,
 * and getStoreType needs that context to be an LCMApplication.
 */
package com.sydelix.lcm.sdk.authorize;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LCM server's app and user calls: init (the store type and settings of the app), the users
 * of the store account, switching between them and making a new one.
 */
public class LCMAuthorizationTask {

    private static final String TAG = LCMAuthorizationTask.class.getSimpleName();

    private static LCMAuthorizationTask mInstance;

    private Context mContext;

    public interface GetStoreTypeListener {
        void onError(VolleyError error);

        void onSuccess(String response);
    }

    public interface GetAllUserIdsListener {
        void onError(VolleyError error);

        void onSuccess(List<IdBean> idBeans);
    }

    public interface ResetUserListener {
        void onError(VolleyError error);

        void onSuccess(User oldUser, User newUser, String accessToken);
    }

    public interface SwitchUserListener {
        void onError(VolleyError error);

        void onSuccess(User oldUser, User newUser, String accessToken);
    }

    private LCMAuthorizationTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LCMAuthorizationTask getInstance(Context context) {
        // A different application context replaces the cached instance.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new LCMAuthorizationTask(context);
        }
        return mInstance;
    }

    /**
     * auth/init: sends the app's identity and app info; the answer is passed on as raw JSON text.
     */
    public void getStoreType(final GetStoreTypeListener listener) {
        // The cast needs the application context to be an LCMApplication; loadAppInfo supplies the
        // region, environment, store type and app version sent below.
        Map<String, String> appInfo = ((LCMApplication) mContext).loadAppInfo();
        JSONObject body = new JSONObject();
        try {
            body.put("bundleId", Utils.getPackageName(mContext));
            body.put("region", appInfo.get(LCMSDK.AppInfoKeyEnum.REGION));
            body.put("env", appInfo.get(LCMSDK.AppInfoKeyEnum.ENV));
            body.put("storeType", appInfo.get(LCMSDK.AppInfoKeyEnum.STORETYPE));
            body.put("appVersion", appInfo.get(LCMSDK.AppInfoKeyEnum.APPVERSION));
            body.put("sdkVersion", LCMSDK.getSDKVersion());
        } catch (JSONException e) {
            // The keys are literals, so this only handles the checked exception; the request is
            // still sent with whatever was put before the failure.
            LCMLog.e(TAG, "init params error.", e);
        }
        run(Request.Method.POST, "init", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole answer goes back as text, and parsing it is left to the listener.
                listener.onSuccess(response.toString());
            }
        }, listener::onError);
    }

    public void getAllUserIds(final GetAllUserIdsListener listener) {
        // An empty object still makes this a POST with a JSON body.
        run(Request.Method.POST, "ids", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<IdBean> idBeans = new ArrayList<>();
                JSONArray array = response.optJSONArray("users");
                // A missing "users" array gives an empty list rather than an error; for example,
                // an array of two objects yields two IdBeans, in order.
                for (int i = 0; array != null && i < array.length(); i++) {
                    idBeans.add(new IdBean(array.optJSONObject(i)));
                }
                listener.onSuccess(idBeans);
            }
        }, listener::onError);
    }

    /**
     * Makes a new user for the store account and moves the session to it.
     */
    public void resetUser(final ResetUserListener listener) {
        run(Request.Method.POST, "reset", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives an empty string for a missing key, and that is what
                // User.parseFromJson and the listener then receive.
                listener.onSuccess(User.parseFromJson(response.optString("oldUser")),
                        User.parseFromJson(response.optString("newUser")), response.optString("accessToken"));
            }
        }, listener::onError);
    }

    public void switchUser(String userId, final SwitchUserListener listener) {
        JSONObject body = new JSONObject();
        try {
            // The user id is the only field, and it is sent as passed in.
            body.put("userId", userId);
        } catch (JSONException e) {
            LCMLog.e(TAG, "switchUser params error.", e);
        }
        run(Request.Method.POST, "switch", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(User.parseFromJson(response.optString("oldUser")),
                        User.parseFromJson(response.optString("newUser")), response.optString("accessToken"));
            }
        }, listener::onError);
    }

    private void run(int method, String api, JSONObject body, Response.Listener<JSONObject> listener,
                     Response.ErrorListener errorListener) {
        String url;
        try {
            // Any key other than init, ids and reset maps to the switch URL, so a new endpoint
            // needs its own branch here.
            url = "init".equals(api) ? AuthApiConst.getInitApi() : "ids".equals(api) ? AuthApiConst.getUserIdsApi()
                    : "reset".equals(api) ? AuthApiConst.getUserResetApi() : AuthApiConst.getUserSwitchApi();
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
            // The LCMException is wrapped in a VolleyError so callers handle both failures through
            // one callback; this happens synchronously, before any request exists.
            errorListener.onErrorResponse(new VolleyError(e));
            return;
        }
        // The debug log includes the full body, for example the userId of a switch.
        LCMLog.d(TAG, api + " url: " + url + ", params: " + body);
        VolleyManager.getInstance(mContext).onRunHttp(new LCMJsonObjectRequest(method, url, body, listener, errorListener));
    }
}
