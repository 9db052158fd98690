/*
 * Receives WeChat's authorization result and turns it into a login with the store's auth backend.
 * On creation it takes the callback, API object and app id from the WeChatUtil singleton,
 * registers the app id and passes the launching intent to the API, which calls back onReq or
 * onResp. onNewIntent does the same for an intent delivered to an existing instance. onResp checks
 * the returned state, wraps the code into a credential JSON for AuthTask, and sets
 * DenaAuth.launchLoginPicker according to the outcome.
 */
package com.sydelix.lcm.store.dena.cn.auth.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAuthActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WeChatAuthActivity.class.getSimpleName();

    private IWXAPI api;
    /**
     * Copied once in onCreate, so it is the callback stored by the latest authorization call
     * before creation; onNewIntent does not refresh it.
     */
    private OnGetCredential mOnGetCredential;
    private String APP_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DenaStoreCnLog.d(TAG, "onCreate");
        // regToWx uses api and APP_ID, and the onResp it may trigger uses the callback, so all
        // three are loaded first.
        mOnGetCredential = WeChatUtil.getInstance(this).getOnGetCredential();
        api = WeChatUtil.getInstance(this).getWxApi();
        APP_ID = WeChatUtil.getInstance(this).getWxAppId();
        regToWx();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DenaStoreCnLog.d(TAG, "onNewIntent");
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DenaStoreCnLog.d(TAG, "onDestroy");
    }

    @Override
    public void onReq(BaseReq req) {
        DenaStoreCnLog.d(TAG, "req:" + req);
    }

    // Handles the result of the Wechat auth request
    @Override
    public void onResp(BaseResp resp) {
        DenaStoreCnLog.d(TAG, "resp.errCode:" + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String msg = "Success";
                DenaStoreCnLog.d(TAG, msg);
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // matchesState clears the stored state, so each issued state is accepted once. A
                // mismatch reports GET_CREDENTIAL_ERROR and skips the code exchange.
                if (!WeChatUtil.getInstance(this).matchesState(authResp.state)) {
                    msg = "State mismatch";
                    DenaStoreCnLog.e(TAG, msg);
                    mOnGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, msg);
                    DenaAuth.launchLoginPicker = false;
                    break;
                }
                String code = authResp.code;
                DenaStoreCnLog.d(TAG, "code received");
                // Use code to get token & user info
                try {
                    // Builds {"loginMethod":"wechat","credential":{"appid":APP_ID,"code":code}},
                    // whose string form goes to AuthTask together with the label "weChat" and the
                    // callback.
                    JSONObject credentialJson = new JSONObject();
                    credentialJson.put("appid", APP_ID);
                    credentialJson.put("code", code);

                    JSONObject dSdkCredential = new JSONObject();
                    dSdkCredential.put("loginMethod", "wechat");
                    dSdkCredential.put("credential", credentialJson);

                    // Use Wechat credential to login D SDK
                    AuthTask.getInstance(WeChatAuthActivity.this).loginAndCallbackToLSDK("weChat", dSdkCredential.toString(), mOnGetCredential);
                } catch (JSONException e) {
                    String errorMsg = "Generate final store credential error";
                    DenaStoreCnLog.e(TAG, errorMsg, e);
                    mOnGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, e.getMessage());
                }
                DenaStoreCnLog.d(TAG, "ERR_OK: Set launchLoginPicker to false");
                // Reached after a JSON failure too, whose error was already reported to the
                // callback.
                DenaAuth.launchLoginPicker = false;
                break;
            // Cancel and denial call no callback method; they only set the flag to true.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "User canceled";
                DenaStoreCnLog.d(TAG, msg);
                DenaStoreCnLog.d(TAG, "ERR_USER_CANCEL: Set launchLoginPicker to true");
                DenaAuth.launchLoginPicker = true;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "Auth denied";
                DenaStoreCnLog.d(TAG, msg);
                DenaStoreCnLog.d(TAG, "ERR_AUTH_DENIED: Set launchLoginPicker to true");
                DenaAuth.launchLoginPicker = true;
                break;
            // Any other code reports GET_CREDENTIAL_ERROR with a fixed message rather than the
            // SDK's own error text.
            default:
                msg = "Unknow error";
                DenaStoreCnLog.d(TAG, msg);
                mOnGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, msg);
                DenaStoreCnLog.d(TAG, "default: Set launchLoginPicker to false");
                DenaAuth.launchLoginPicker = false;
                break;
        }
    }

    // register APP id to Wechat's API
    private void regToWx() {
        api.registerApp(APP_ID);
        api.handleIntent(getIntent(), this);
    }
}
