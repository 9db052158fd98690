/*
 * Logs in with an SSO token and falls back to the login method picker if that fails. The token is
 * wrapped in JSON with loginMethod "sso" and sent through AuthTask. Success is forwarded to the
 * caller. A login error or a JSON failure opens LoginMethodPickerDialog as non-cancelable, with
 * the caller's original callback, so the user can choose another method.
 */
package com.sydelix.lcm.store.dena.cn.auth.sso;

import android.app.Activity;

import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoUtil {
    private static final String TAG = SsoUtil.class.getSimpleName();
    private Activity mActivity;

    private SsoUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns a new instance on every call.
     */
    public static SsoUtil getInstance(Activity activity) {

        DenaStoreCnLog.d(TAG, "Instantiate " + TAG);
        return new SsoUtil(activity);
    }


    public void authorization(String ssoToken, final OnGetCredential onGetCredential) {
        DenaStoreCnLog.d(TAG, "authorization");
        try {
            String loginMethod = "sso";
            JSONObject dSdkCredential = new JSONObject();
            dSdkCredential.put("loginMethod", loginMethod);
            dSdkCredential.put("credential", ssoToken);

            // The caller's callback is wrapped so that login errors are not passed on; only a
            // token reaches the caller from this call.
            AuthTask.getInstance(mActivity).loginAndCallbackToLSDK(loginMethod, dSdkCredential.toString(), new OnGetCredential() {
                @Override
                public void onGetToken(String extension, String token) {
                    onGetCredential.onGetToken(extension, token);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                    DenaStoreCnLog.e(TAG, "errorCode:" + errorCode);
                    DenaStoreCnLog.e(TAG, "errorMsg:" + errorMsg);

                    // The picker gets the caller's callback, not this wrapper, so a login made
                    // from the picker reports straight to the caller; false makes the dialog
                    // non-cancelable.
                    LoginMethodPickerDialog.showDialog(mActivity, onGetCredential, false);
                }
            });

        } catch (JSONException e) {
            String errorMsg = "Error generating credential for login API.";
            DenaStoreCnLog.e(TAG, errorMsg, e);
            String msg = "SSO Login failed, do common login";
            DenaStoreCnLog.w(TAG, msg);
            // Same fallback as a login error, so the caller's callback is not called directly from
            // here.
            LoginMethodPickerDialog.showDialog(mActivity, onGetCredential, false);
        }

    }

}
