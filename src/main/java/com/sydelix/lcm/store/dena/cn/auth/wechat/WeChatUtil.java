/*
 * Holds the process-wide WeChat login state: the API object built with the app id read from
 * application meta-data, the callback of the latest authorization, and a one-time random state
 * value. authorization stores the callback and, if WeChat is installed, sends an auth request
 * carrying a new state; otherwise it reopens the login picker. WeChatAuthActivity later reads the
 * callback, API and app id through the getters and checks the returned state with matchesState.
 */
package com.sydelix.lcm.store.dena.cn.auth.wechat;

import android.app.Activity;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatUtil {
    private static WeChatUtil instance;
    private static final String TAG = WeChatUtil.class.getSimpleName();
    private Activity mActivity;
    private LCMResource R;

    private IWXAPI api;
    private OnGetCredential mOnGetCredential;
    private String APP_ID;
    private String mState;
    private final SecureRandom mRandom = new SecureRandom();

    private WeChatUtil(Activity activity) {
        DenaStoreCnLog.d(TAG, "Instantiate " + TAG);
        mActivity = activity;
        R = LCMResource.getInstance(mActivity);

        // Read wechat app id from meta data
        APP_ID = DenaStoreCnUtil.readMetaDataFromApplication(mActivity, "wechatAppId");
        DenaStoreCnLog.d(TAG, "wechatAppId:" + APP_ID);

        initWx();
    }

    /**
     * Lazily creates one shared instance. The activity passed on later calls is ignored, so toasts
     * and the fallback picker use the first caller's activity.
     */
    public static WeChatUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeChatUtil(activity);
        }
        return instance;
    }

    // Authorization with Wechat
    public void authorization(OnGetCredential onGetCredential) {
        DenaStoreCnLog.d(TAG, "authorization");
        DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_auth_picker_message_wechat_login"));
        mOnGetCredential = onGetCredential;
        // Check if the Wechat app is installed
        if (api.isWXAppInstalled()) {
            this.sendOAuthReq();
        } else {
            String errorMsg = "Can't do Wechat Auth since Wechat is not installed";
            DenaStoreCnLog.e(TAG, errorMsg);
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_auth_picker_error_message_no_wechat"));
            LoginMethodPickerDialog.showDialog(mActivity, mOnGetCredential, false);
        }
    }

    public OnGetCredential getOnGetCredential() {
        return mOnGetCredential;
    }

    private void initWx() {
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
    }

    private void sendOAuthReq() {
        DenaStoreCnLog.d(TAG, "sendOAuthReq");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 random bits in base 32 give at most 26 characters (130 / 5 bits per digit). Each
        // request replaces any earlier pending state.
        mState = new BigInteger(130, mRandom).toString(32);
        req.state = mState;

        api.sendReq(req);
    }

    /**
     * Reads and clears the pending state in one step. A second call, a call with no request sent,
     * or a null incoming state returns false.
     */
    boolean matchesState(String state) {
        String expected = mState;
        mState = null;
        return expected != null && expected.equals(state);
    }

    public IWXAPI getWxApi() {
        return api;
    }

    public String getWxAppId() {
        return APP_ID;
    }
}
