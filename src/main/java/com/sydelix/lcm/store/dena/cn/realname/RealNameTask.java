/*
 * Sends the two network requests of the phone real-name flow: one asks for a verification code,
 * and the other submits the phone number, the code and optional ID details. Each method builds a
 * JSON body from maps, wraps it in an LCMJsonObjectRequest POST to an address from
 * RealNameApiConst, and queues it through the VolleyManager singleton. Volley's success and error
 * listeners are forwarded to the caller's callback, with errors wrapped in a DStoreError whose
 * type names the request. The Activity given to the constructor supplies the package name and the
 * context for address lookup and the request queue.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.MD5;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameTask {
    private static final String TAG = RealNameTask.class.getSimpleName();

    private Activity mActivity;

    public RealNameTask(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Send verification code by phone number.
     * @param phoneNum Phone number.
     * @param areaId Area code.
     * @param type Type of verification.
     * @param callback Callback.
     */
    public void sendVerifyCode(String phoneNum, String areaId, int type, final OnSendVerifyCode callback) {
        String api = RealNameApiConst.getSendVerifyCodeApi(mActivity);
        Map<String, Object> param = new HashMap<>();
        // The signature is the MD5 hex of the phone number followed by a fixed suffix, so each
        // number gets its own sig value.
        String sig = phoneNum + "blackDeNA";
        param.put("bundleId", mActivity.getPackageName());
        param.put("phone", phoneNum);
        param.put("type", type);
        param.put("areaId", areaId);
        param.put("sig", MD5.encode2Hex(sig));
        // HashMap keeps no order, so the key order in the body is unspecified; type stays a number
        // and areaId a string.
        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "sendVerifyCode request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, api, jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DenaStoreCnLog.i(TAG, "sendVerifyCode response success. status="
                        + (response != null ? response.optString("status") : null));
                // A null response is passed on as is, and callers check for null themselves.
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DenaStoreCnLog.e(TAG, "sendVerificationCode error", error);
                callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_SEND_VERIFY_CODE_ERROR));
            }
        });

        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    public interface OnSendVerifyCode {
        public void onSuccess(JSONObject response);

        public void onError(DStoreError dError);
    }

    /**
     * Submit real name
     * @param phoneNum Phone number.
     * @param verifyCode Code which user input in EditText.
     * @param IDNum Certificate number.
     * @param name Certificate name.
     * @param type Real name type.
     * @param callback Callback.
     */
    public void realNameSubmit(String phoneNum, String verifyCode, String IDNum, String name, int type, final OnRealNameSubmit callback) {
        String api = RealNameApiConst.getRealNameSubmitApi(mActivity);
        Map<String, Object> realNameMap = new HashMap<>();
        Map<String, Object> credentialMap = new HashMap<>();
        credentialMap.put("phone", phoneNum);
        credentialMap.put("verifyCode", verifyCode);
        credentialMap.put("realNameCode", IDNum);
        credentialMap.put("realName", name);
        realNameMap.put("type", type);
        // Credential fields nest under "credential", for example
        // {"type":t,"credential":{"phone":p,"verifyCode":c,"realNameCode":"","realName":""}} for a
        // phone-only submit.
        realNameMap.put("credential", new JSONObject(credentialMap));
        JSONObject jo = new JSONObject(realNameMap);

        DenaStoreCnLog.i(TAG, "realNameSubmit request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, api, jo, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                DenaStoreCnLog.i(TAG, "real name submit response success. response=" + response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DenaStoreCnLog.e(TAG, "real name submit error", error);
                callback.onError(new DStoreError(error, DStoreError.DErrorType.REAL_NAME_SUBMIT_ERROR));
            }
        });

        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    public interface OnRealNameSubmit {
        public void onSuccess(JSONObject response);

        public void onError(DStoreError dError);
    }
}
