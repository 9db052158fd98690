/*
 * Models an LCM user and runs its social-account operations against the server. Each public
 * operation (info, link, linkorload, load, unlink) calls the private request(). request() builds a
 * JSON body from this user's id and the SocialInfo and posts it through VolleyManager. The
 * response goes to a listener for that operation, and a failure goes to a Failure that reshapes it
 * for the callback. Each callback gets either parsed results with a null error, or nulls (false
 * for unlink) with the LCMError.
 */
package com.sydelix.lcm.sdk.user;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.authorize.AuthApiConst;
import com.sydelix.lcm.sdk.social.SocialInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in LCM user, and the social accounts linked to it through the LCM server.
 */
public class User {

    private static final String TAG = User.class.getSimpleName();

    /**
     * This id is parsed from JSON or left at 0. request() sends it in every body, so a user that
     * was never parsed sends userId 0.
     */
    private long userId;
    private String nickName;
    private StoreAccount storeAccount;

    public interface GetLinkInfoCallback {
        void onComplete(List<SocialInfo> socialInfos, LCMError lcmError);
    }

    public interface LinkAccountCallback {
        void onComplete(String type, String social, LCMError lcmError);
    }

    public interface LinkOrLoadAccountCallback {
        void onComplete(String type, String social, User user, User congruentUser, String serialNo, LCMError lcmError);
    }

    public interface LoadAccountCallback {
        void onComplete(User user, User congruentUser, String serialNo, LCMError lcmError);
    }

    public interface UnlinkAccountCallback {
        void onComplete(boolean success, LCMError lcmError);
    }

    /**
     * Reads the server's userInfo: userId, nickName and storeAccount {storeUserId, storeType}.
     */
    public static User parseFromJson(String json) {
        // A User is always returned. Malformed JSON leaves userId 0 and nickName and storeAccount
        // null, and is only logged. Missing keys in valid JSON give 0 or empty strings instead.
        User user = new User();
        try {
            JSONObject object = new JSONObject(json);
            user.userId = object.optLong("userId");
            user.nickName = object.optString("nickName");
            // The account is created even when the JSON has no storeAccount object, so a user
            // parsed from valid JSON never has a null account, though its ids may be null.
            user.storeAccount = new StoreAccount();
            JSONObject account = object.optJSONObject("storeAccount");
            if (account != null) {
                user.storeAccount.setStoreUserId(account.optString("storeUserId"));
                user.storeAccount.setStoreType(account.optString("storeType"));
            }
        } catch (JSONException e) {
            LCMLog.e(TAG, "parseFromJson error. json=" + json, e);
        }
        return user;
    }

    /**
     * Returns null when the key is missing or not an object; otherwise the object is serialized
     * again and parsed as a user.
     */
    private static User optUser(JSONObject response, String key) {
        JSONObject object = response.optJSONObject(key);
        return object == null ? null : parseFromJson(object.toString());
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public StoreAccount getStoreAccount() {
        return storeAccount;
    }

    public void setStoreAccount(StoreAccount storeAccount) {
        this.storeAccount = storeAccount;
    }

    public void getLinkInfo(Activity activity, final GetLinkInfoCallback callback) {
        request(activity, "info", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<SocialInfo> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("socialInfos");
                // A missing socialInfos array gives an empty list, not an error.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // socialToken is not read from the answer, so every listed entry has a null
                    // token.
                    list.add(new SocialInfo(item.optString("type"), item.optString("socialId"), null));
                }
                callback.onComplete(list, null);
            }
        }, new Failure() {
            @Override
            public void onError(LCMError lcmError) {
                callback.onComplete(null, lcmError);
            }
        });
    }

    public void linkAccount(Activity activity, SocialInfo socialInfo, final LinkAccountCallback callback) {
        request(activity, "link", socialInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // type and socialId are read from the response, so a missing key gives an empty
                // string rather than null.
                callback.onComplete(response.optString("type"), response.optString("socialId"), null);
            }
        }, new Failure() {
            @Override
            public void onError(LCMError lcmError) {
                callback.onComplete(null, null, lcmError);
            }
        });
    }

    /**
     * Links the social account to this user, or, when it already belongs to another user, loads
     * that user; user is then the loaded one and congruentUser this one.
     */
    public void linkOrLoadAccount(Activity activity, SocialInfo socialInfo, final LinkOrLoadAccountCallback callback) {
        request(activity, "linkorload", socialInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // user and congruentUser are each null when the response lacks that object.
                // serialNo is an empty string when absent.
                callback.onComplete(response.optString("type"), response.optString("socialId"), optUser(response, "user"),
                        optUser(response, "congruentUser"), response.optString("serialNo"), null);
            }
        }, new Failure() {
            @Override
            public void onError(LCMError lcmError) {
                callback.onComplete(null, null, null, null, null, lcmError);
            }
        });
    }

    public void loadAccount(Activity activity, SocialInfo socialInfo, final LoadAccountCallback callback) {
        request(activity, "load", socialInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Either user may be null when absent from the response, and serialNo is an empty
                // string when absent.
                callback.onComplete(optUser(response, "user"), optUser(response, "congruentUser"),
                        response.optString("serialNo"), null);
            }
        }, new Failure() {
            @Override
            public void onError(LCMError lcmError) {
                callback.onComplete(null, null, null, lcmError);
            }
        });
    }

    public void unlinkAccount(Activity activity, SocialInfo socialInfo, final UnlinkAccountCallback callback) {
        request(activity, "unlink", socialInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing success key counts as false, the same as a failure, but the error is
                // null.
                callback.onComplete(response.optBoolean("success"), null);
            }
        }, new Failure() {
            @Override
            public void onError(LCMError lcmError) {
                callback.onComplete(false, lcmError);
            }
        });
    }

    /**
     * This lets each operation reshape an error into its own callback's null-filled form.
     */
    private interface Failure {
        void onError(LCMError lcmError);
    }

    /**
     * Sends {userId, type, socialId, socialToken} to the social API of the operation; "info"
     * sends only the user id.
     */
    private void request(Activity activity, String operate, SocialInfo socialInfo,
                         Response.Listener<JSONObject> listener, final Failure failure) {
        JSONObject body = new JSONObject();
        String url;
        try {
            // Only info may run without a SocialInfo. Every other operation fails with
            // PARAMETER_ERROR before any request when the SocialInfo is null.
            if (!"info".equals(operate)) {
                if (socialInfo == null) {
                    failure.onError(new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
                    return;
                }
                body.put("type", socialInfo.getType());
                body.put("socialId", socialInfo.getSocialId());
                // org.json's put removes the key when the value is null, so a null token is simply
                // absent from the body.
                body.put("socialToken", socialInfo.getSocialToken());
            }
            body.put("userId", userId);
            // The URL is built last. An LCMException here and a JSON failure above both end in
            // PARAMETER_ERROR, and no request is sent.
            url = AuthApiConst.getSocialApi(operate);
        } catch (JSONException | LCMException e) {
            LCMLog.e(TAG, operate + " error.", e);
            failure.onError(new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            return;
        }
        LCMLog.d(TAG, operate + " url: " + url);
        // The per-operation listener receives the raw response and does its own parsing.
        VolleyManager.getInstance(activity).onRunHttp(new LCMJsonObjectRequest(Request.Method.POST, url, body, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LCMLog.e(TAG, "social request error.", error);
                        // Network and HTTP failures alike become LCM_NETWORK_ERROR, carrying the
                        // VolleyError.
                        failure.onError(new LCMError(error, LCMError.ErrorType.LCM_NETWORK_ERROR));
                    }
                }));
    }

    @Override
    public String toString() {
        // This includes StoreAccount's own toString, which omits the credential.
        return "User{userId=" + userId + ", nickName=" + nickName + ", storeAccount=" + storeAccount + "}";
    }
}
