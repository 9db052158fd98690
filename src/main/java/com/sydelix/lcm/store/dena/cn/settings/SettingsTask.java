/*
 * Sends the account-settings requests to the server as JSON POST bodies: setting or changing the
 * password, sending an SMS code, binding a phone, sending a verification email and binding an
 * email. Each public method takes its URL from SettingsApiConst, fills a parameter map and wraps
 * it in a JSONObject. It then hands an LCMJsonObjectRequest to the VolleyManager obtained from the
 * stored Activity. The methods return at once, and the outcome reaches the caller only through the
 * supplied callback. On success the callback gets the raw response JSON; on failure it gets a
 * DStoreError tagged with a method-specific DErrorType. The only per-object state the methods read
 * is the Activity.
 */
package com.sydelix.lcm.store.dena.cn.settings;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.MD5;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsTask {

    /**
     * The five callback interfaces have the same shape but are separate types, so each listener is
     * typed to one operation; onError receives the Volley failure wrapped in a DStoreError.
     */
    public interface OnSetPwd {
        void onSuccess(JSONObject response);
        void onError(DStoreError error);
    }

    public interface OnSendVerifyCode {
        void onSuccess(JSONObject response);
        void onError(DStoreError error);
    }

    public interface OnBindMobile {
        void onSuccess(JSONObject response);
        void onError(DStoreError error);
    }

    public interface OnSendVerifyEmail {
        void onSuccess(JSONObject response);
        void onError(DStoreError error);
    }

    public interface OnBindEmail {
        void onSuccess(JSONObject response);
        void onError(DStoreError error);
    }

    private final static String TAG = SettingsTask.class.getSimpleName();
    /**
     * Supplies the URL domain, the package name sent as bundleId, and the VolleyManager instance,
     * and is held for the object's lifetime.
     */
    private Activity mActivity;
    private static SettingsTask mInstance;

    /**
     * sendVerifyCode calls getPackageName on this Activity directly, so a null Activity fails
     * there with a NullPointerException.
     */
    public SettingsTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * 设置密码
     * @param type type=1 时需同时提交旧密码
     * @param oldPwd 旧密码，仅 type=1 时使用
     * @param pwd 用户设置的密码
     */
    public void setPwd(
            final int type,
            final String oldPwd,
            final String pwd,
            final OnSetPwd callback) {
        String api = SettingsApiConst.getSetPwdApi(mActivity);

        // The map is keyed by the server's field names; type goes in as an autoboxed int, so the
        // JSON carries it as a number, not a string.
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        // The new password is sent as the result of MD5.encode2Base64(pwd), not as entered.
        param.put("pwd", MD5.encode2Base64(pwd));
        // old_pwd is added only when type equals Const.TYPE_MODIFY_PWD and is encoded the same
        // way; for any other type oldPwd is never read and may be null.
        if (type == Const.TYPE_MODIFY_PWD) {
            param.put("old_pwd", MD5.encode2Base64(oldPwd));
        }

        // The map becomes the request body; key order in the JSON is not fixed because HashMap
        // keeps no order.
        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "set password request/url=" + api);
        // POST with the JSON body; the two anonymous listeners turn Volley's outcome into a call
        // on the supplied callback.
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "set password success. response=" + response);
                        // The response is passed on unparsed, so checking any status field inside
                        // it is left to the callback.
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "set password error", error);
                        // The VolleyError is kept inside the DStoreError together with
                        // SETTINGS_SET_PWD_ERROR, so the caller can tell which operation failed.
                        callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_SET_PWD_ERROR));
                    }
                }
        );
        // Queues the request and returns without waiting, so the password has not yet changed when
        // setPwd returns; only the callback reports the result.
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * 发送短信验证码请求
     * @param phoneNum 手机号码
     * @param type 短信类型
     */
    public void sendVerifyCode(final String phoneNum,
                               final String areaId,
                               final int type,
                               final OnSendVerifyCode callback) {
        String api = SettingsApiConst.getSendVerifyCodeApi(mActivity);

        Map<String, Object> param = new HashMap<>();
        // sig is MD5.encode2Hex of the phone number followed by a fixed suffix, so it depends only
        // on phoneNum; areaId and type are not part of it.
        String sig = phoneNum + "blackDeNA";

        // bundleId is this app's package name, read from the Activity at call time.
        param.put("bundleId", mActivity.getPackageName());
        param.put("phone", phoneNum);
        param.put("type", type);
        // areaId and phoneNum are passed through unchanged; no formatting or validation happens
        // here.
        param.put("areaId", areaId);
        param.put("sig", MD5.encode2Hex(sig));

        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "sendVerifyCode request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "sendVerifyCode response success. response=" + response);
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "sendVerificationCode error", error);
                        // Failures carry SETTINGS_SEND_VERIFY_CODE_ERROR, which keeps them apart
                        // from binding failures that use the same phone number.
                        callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_SEND_VERIFY_CODE_ERROR));
                    }
                }
        );
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * 绑定手机号
     * @param phoneNum 手机号
     * @param verifyCode 短信验证码
     */
    public void bindMobile(final String phoneNum,
                               final String areaId,
                               final String verifyCode,
                               final OnBindMobile callback) {
        String api = SettingsApiConst.getBindMobileApi(mActivity);

        Map<String, Object> param = new HashMap<>();
        // The phone number is sent under the key account, the same key bindEmail uses for the
        // email address; verifyCode carries the SMS code unchanged.
        param.put("account", phoneNum);
        param.put("verifyCode", verifyCode);
        param.put("areaId", areaId);

        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "bindMobile request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "bindMobile response success. response=" + response);
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "bindMobile error", error);
                        callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_BIND_MOBILE_ERROR));
                    }
                }
        );
        // Same asynchronous pattern as setPwd: the result arrives only through callback.
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * 绑定手机号，附带 type 参数
     * @param phoneNum 手机号
     * @param verifyCode 短信验证码
     * @param smsAction 作为 type 参数提交
     */
    public void bindMobile(final String phoneNum,
                           final String areaId,
                           final String verifyCode,
                           final int smsAction,
                           final OnBindMobile callback) {
        // Same endpoint and body as the four-argument bindMobile, plus one extra field: smsAction
        // is sent as type.
        String api = SettingsApiConst.getBindMobileApi(mActivity);

        Map<String, Object> param = new HashMap<>();
        param.put("account", phoneNum);
        param.put("verifyCode", verifyCode);
        param.put("areaId", areaId);
        // Only this overload sends type; the other overload leaves the key out entirely rather
        // than sending a default.
        param.put("type", smsAction);

        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "bindMobile request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "bindMobile response success. response=" + response);
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "bindMobile error", error);
                        // Both overloads report failure with SETTINGS_BIND_MOBILE_ERROR, so a
                        // caller cannot tell them apart from the error alone.
                        callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_BIND_MOBILE_ERROR));
                    }
                }
        );
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }


    /**
     * 发送验证邮件请求
     * @param email 邮箱账号
     */
    public void sendVerifyEmail(final String email,
                                final OnSendVerifyEmail callback) {
        String api = SettingsApiConst.getSendVerifyEmailApi(mActivity);

        Map<String, Object> param = new HashMap<>();

        // The body holds only the email address, with no bundleId or sig, unlike sendVerifyCode.
        param.put("email", email);

        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "sendVerifyEmail request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "sendVerifyEmail response success. response=" + response);
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "sendVerifyEmail error", error);
                        callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_SEND_VERIFY_EMAIL_ERROR));
                    }
                }
        );
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * 绑定邮件
     * @param emailNum 邮箱账号
     * @param verifyCode 邮件验证码
     */
    public void bindEmail(final String emailNum,
                          final String verifyCode,
                          final OnBindEmail callback) {
        String api = SettingsApiConst.getBindEmailApi(mActivity);

        Map<String, Object> param = new HashMap<>();
        // The email address goes under account and the code under verifyCode, the same keys as
        // bindMobile but without areaId.
        param.put("account", emailNum);
        param.put("verifyCode", verifyCode);

        JSONObject jo = new JSONObject(param);
        DenaStoreCnLog.i(TAG, "bindEmail request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "bindEmail response success. response=" + response);
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "bindEmail error", error);
                        callback.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_BIND_EMAIL_ERROR));
                    }
                }
        );
        // As in the other methods, a null callback throws NullPointerException inside whichever
        // listener fires, not here.
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }
}
