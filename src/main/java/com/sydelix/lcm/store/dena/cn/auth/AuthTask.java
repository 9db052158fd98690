/*
 * Runs the store account network calls (login, device capability collection, phone and email
 * verification codes, init parameters and password reset) by posting JSON through VolleyManager
 * and reporting results through listener interfaces or toasts. Login callers use
 * loginAndCallbackToLSDK or loginAndCallback. These first gather device capabilities through an
 * AsyncJob chain, then call login. On success they save the access token, SSO token and real-name
 * flags, hand a credential JSON to OnGetCredential and add the floating menu. The
 * verification-code methods start the caller's timer before sending and close it on several
 * failure outcomes. Each instance is bound to the Activity given to getInstance.
 */
package com.sydelix.lcm.store.dena.cn.auth;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.DenaStoreNetUtils;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.forgotpassword.ForgotPasswordDialog;
import com.sydelix.lcm.store.dena.cn.realname.RealNameInfo;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnPreferencesUtil;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnTimerManager;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;
import com.sydelix.lcm.store.dena.menubar.MenubarController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every HTTP request built here takes its URL from AuthApiConst and is passed to
 * VolleyManager.getInstance(...).onRunHttp.
 */
public class AuthTask {

    private static final String TAG = AuthTask.class.getSimpleName();

    /**
     * Overwritten by every getInstance call.
     */
    private static AuthTask mInstance;

    /**
     * Activity used for URLs, string resources, toasts, and for finishing the app when capability
     * collection fails.
     */
    private Activity mActivity;

    /**
     * Application metadata read once in the constructor; it supplies the sandbox and stage flags.
     */
    Map<String, String> appInfo;

    /**
     * Named R, so R.getString in this class means this LCMResource lookup, not Android's generated
     * R class.
     */
    private LCMResource R;

    /**
     * Created on the constructing thread, so that thread needs a Looper. It is used only to delay
     * the shutdown after a capability failure.
     */
    private Handler handler;

    private boolean mSandbox;

    private boolean mStage;

    /**
     * Result of the raw login request; onSuccess receives the server JSON unchanged.
     */
    public interface OnLoginListener {

        void onSuccess(JSONObject bean);

        void onError(DStoreError dStoreError);

    }

    /**
     * Receives the login methods parsed by getInitParams. The list may be empty but is never null.
     */
    public interface OnGetInitParamsListener {

        void onSuccess(List<DLoginMethodBean> loginList);

        void onError(DStoreError dStoreError);
    }

    /**
     * appInfo must not be null, because get is called on it directly below.
     */
    private AuthTask(Activity activity) {
        this.mActivity = activity;
        this.handler = new Handler();
        this.R = LCMResource.getInstance(mActivity);
        this.appInfo = DenaStoreCnUtil.getAppInfoFromApplication(activity);
        DenaStoreCnLog.d(TAG, "appInfo=" + appInfo);
        // Boolean.valueOf gives true only for the text "true" in any letter case. A missing key
        // yields null and so false.
        this.mSandbox = Boolean.valueOf(appInfo.get("sandbox"));
        this.mStage = Boolean.valueOf(appInfo.get("stage"));
    }

    /**
     * Builds a new AuthTask on every call, rereading app info each time, and stores it in
     * mInstance. Callers never share an earlier instance.
     */
    public static AuthTask getInstance(Activity activity) {

        mInstance = new AuthTask(activity);
        return mInstance;
    }

    /**
     * 登录
     *
     * @param credential
     * @param capability
     * @param onLoginListener
     */
    public void login(String credential, JSONObject capability,
                      final OnLoginListener onLoginListener) {

        // The body is {"credential": <credential string>, "capability": <object from
        // getCapabilities>}, posted to the login URL.
        String api = AuthApiConst.getLoginApi(mActivity);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("credential", credential);
        params.put("capability", capability);
        JSONObject json = new JSONObject(params);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST,
                api,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "D-Store login success.");
                        // The raw response goes to the listener as is; token extraction happens in
                        // the loginAndCallback methods.
                        onLoginListener.onSuccess(response);
                    }

        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DenaStoreCnLog.e(TAG, "D-Store login error", error);
                        // The Volley failure is wrapped with the AUTH_LOGIN_ERROR type, so callers
                        // can tell it apart from other request errors.
                        onLoginListener.onError(new DStoreError(error,
                                DStoreError.DErrorType.AUTH_LOGIN_ERROR));
                    }
                });
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * 获取Capabilities
     *
     * @return
     */
    public AsyncJob<JSONObject> getCapabilities() {

        // Map shared by every async step below. The fixed entries go in first, each flatMap step
        // then adds its own result, and the last step copies the finished map into the returned
        // JSONObject.
        final Map<String, Object> map = new HashMap<>();

        // sdkVersion is a fixed literal, not read from the build.
        map.put("sdkVersion", "1.0.0");

        // uuid and advertisingId are always put into the map as null.
        map.put("uuid", null);

        // The idfa key carries Build.SERIAL.
        map.put("idfa", Build.SERIAL);

        map.put("androidId", DenaStoreCnUtil.getAndroidId(mActivity));

        map.put("advertisingId", null);

        map.put("bundleId", DenaStoreCnUtil.getPackageName(mActivity));  //当前包名

        map.put("deviceId", 16);

        // The versionCode key carries the value of getVersionName.
        map.put("versionCode", DenaStoreCnUtil.getVersionName(mActivity));

        AsyncJob<String> job;
        // In compatible mode, IMEI and then IMSI are fetched before the MAC address; otherwise
        // only the MAC job runs. Either way, job ends by yielding the MAC string.
        if (DenaStoreCnUtil.isCompatibleMode(mActivity)) {
            job = PermissionUtils.getIMEI(mActivity)
                    .flatMap(new Func<String, AsyncJob<String>>() {
                        @Override
                        public AsyncJob<String> call(String imei) {
                            // Each step records its input in the map before starting the next job,
                            // so keys arrive in the order imei, imsi, mac, ip.
                            map.put("imei", imei);
                            return PermissionUtils.getIMSI(mActivity);
                        }
                    }).flatMap(new Func<String, AsyncJob<String>>() {
                        @Override
                        public AsyncJob<String> call(String imsi) {
                            map.put("imsi", imsi);
                            return PermissionUtils.getMacAddress(mActivity);
                        }
                    });
        } else {
            job = PermissionUtils.getMacAddress(mActivity);
        }

        // Shared tail of the chain: record the MAC, fetch the IP, then wrap the completed map.
        // Outside compatible mode the result has the fixed keys plus mac and ip, but no imei or
        // imsi.
        return job.flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String mac) {
                    map.put("mac", mac);
                    return PermissionUtils.getIp(mActivity);
                }
            }).flatMap(new Func<String, AsyncJob<JSONObject>>() {
                @Override
                public AsyncJob<JSONObject> call(String ip) {
                    map.put("ip", ip);
                    return AsyncJob.wrapper(new JSONObject(map));
                }
            });
    }

    /**
     * 登录成功后回调LSDK
     *
     * @param extensionFrom
     * @param dSdkCredential
     * @param onGetCredential
     */
    public void loginAndCallbackToLSDK(final String extensionFrom,
                                       final String dSdkCredential,
                                       final OnGetCredential onGetCredential) {

        // Nothing is sent to the login endpoint until getCapabilities finishes. A capability
        // failure never reaches onGetCredential; it shuts the app down instead (see onError
        // below).
        DenaStoreCnLog.d(TAG, "Invoke loginAndCallbackToLSDK()." +
                "\nextensionFrom: " + extensionFrom);

        getCapabilities().start(new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {

                // A new AuthTask bound to the same activity performs the login request.
                AuthTask.getInstance(mActivity)
                        .login(dSdkCredential, result, new OnLoginListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        DenaStoreCnLog.d(TAG, "login success.");
                        try {
                            // optString returns "" for a missing key, so a missing token is saved
                            // as an empty string rather than raising an error.
                            String accessToken = response.optString("accessToken");
                            String ssoToken = response.optString("ssoToken");
                            JSONObject userInfo = response.optJSONObject("userInfo");

                            JSONObject extensionJson = new JSONObject();
                            // extensionJson becomes {"from": extensionFrom} and is passed as the
                            // first argument to onGetToken.
                            extensionJson.put("from", extensionFrom);

                            // 保存accessToken
                            VolleyManager.getInstance(mActivity).setAccessToken(accessToken);
                            // 悬浮菜单用 accessToken
                            MenubarController.setAccessToken(accessToken);
                            // 保存ssoToken
                            DenaStoreCnPreferencesUtil.getInstanse(mActivity).setCommonString(
                                    "sso_token_dena_store_cn", ssoToken);

                            // credential gets openId and mid only when the response has userInfo.
                            // Otherwise it stays an empty object, and the store user id saved
                            // below becomes "".
                            JSONObject credential = new JSONObject();
                            if (userInfo != null) {
                                credential.put("openId", userInfo
                                        .optString("openId"));
                                credential.put("mid", userInfo
                                        .optString("mid"));
                            }

                            JSONObject lSdkCredential = new JSONObject();
                            // Serialized form, e.g.
                            // {"loginMethod":"DENA_A_CN","credential":{"openId":"...","mid":"..."}};
                            // this is the second argument to onGetToken.
                            lSdkCredential.put("loginMethod", "DENA_A_CN");
                            lSdkCredential.put("credential", credential);

                            // realNameType defaults to -1 when absent. The two flags are true only
                            // when the field equals 1, so a missing field (optInt gives 0) counts
                            // as false.
                            int realNameType = response.optInt("realNameType", -1);
                            boolean hasRealName = response.optInt("hasRealName") == 1;
                            boolean canSkip = response.optInt("realNameCanSkip") == 1;
                            // 保存实名信息
                            RealNameInfo.getInstanse(mActivity).setHasRealName(hasRealName);
                            // 保存realId type
                            RealNameInfo.getInstanse(mActivity).setRealNameType(realNameType);
                            // 保存openId
                            RealNameInfo.getInstanse(mActivity).setStoreUserId(
                                    userInfo != null ? userInfo.optString("openId") : "");
                            // 保存realNameCanSkip
                            RealNameInfo.getInstanse(mActivity).setRealNameCanSkip(canSkip);
                            // 调用主SDK
                            onGetCredential.onGetToken(extensionJson.toString(), lSdkCredential.toString());

                            // 登录完成添加悬浮菜单
                            MenubarController.addMenubar(mActivity);

                        } catch (JSONException e) {
                            // A JSON build failure is reported as GET_CREDENTIAL_ERROR. Tokens
                            // already saved before the failing put stay saved.
                            DenaStoreCnLog.e(TAG, "Error generating json.", e);
                            String errMsg = e.getMessage();
                            // For an SSO attempt, the exception text is replaced by a fixed
                            // message telling the caller to fall back to normal login.
                            if ("sso".equals(extensionFrom)) {
                                errMsg = "SSO Login failed, do common login";
                                DenaStoreCnLog.w(TAG, errMsg);
                            }
                            onGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, errMsg);
                        }
                    }

                    @Override
                    public void onError(DStoreError dStoreError) {
                        // Every login request failure is reported as GET_CREDENTIAL_ERROR here.
                        // loginAndCallback instead forwards the DStoreError's own code.
                        DenaStoreCnLog.e(TAG, "login error. dStoreError=" + dStoreError);
                        String errMsg = dStoreError.getErrorMsg();
                        if ("sso".equals(extensionFrom)) {
                            errMsg = "SSO Login failed, do common login";
                            DenaStoreCnLog.w(TAG, errMsg);
                        }
                        onGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, errMsg);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Capability collection failure ends the app: the message is toasted, then after
                // 1000 ms the activity finishes and System.exit(0) stops the process.
                DenaStoreCnUtil.showShortToast(mActivity, e.getMessage());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                        System.exit(0);
                    }
                }, 1000);
            }

        });
    }

    /**
     * 登录
     *
     * @param extensionFrom
     * @param dSdkCredential
     * @param onGetCredential
     */
    public void loginAndCallback(final String extensionFrom,
                                 final String dSdkCredential,
                                 final OnGetCredential onGetCredential) {

        // Same flow as loginAndCallbackToLSDK; only the error reporting differs. JSON errors send
        // just the exception message, and request errors keep the DStoreError code and message,
        // with no SSO fallback text.
        DenaStoreCnLog.d(TAG, "Invoke loginAndCallbackToLSDK()." +
                "\nextensionFrom: " + extensionFrom);

        getCapabilities().start(new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {

                // The success branch repeats loginAndCallbackToLSDK step by step: save tokens,
                // build the credential, save the real-name info, call onGetToken, then add the
                // menu bar.
                AuthTask.getInstance(mActivity).login(dSdkCredential, result, new OnLoginListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        DenaStoreCnLog.d(TAG, "login success.");
                        try {
                            String accessToken = response.optString("accessToken");
                            String ssoToken = response.optString("ssoToken");
                            JSONObject userInfo = response.optJSONObject("userInfo");

                            JSONObject extensionJson = new JSONObject();
                            extensionJson.put("from", extensionFrom);

                            // 保存accessToken
                            VolleyManager.getInstance(mActivity).setAccessToken(accessToken);
                            // 悬浮菜单用 accessToken
                            MenubarController.setAccessToken(accessToken);
                            // 保存ssoToken
                            DenaStoreCnPreferencesUtil.getInstanse(mActivity).setCommonString(
                                    "sso_token_dena_store_cn", ssoToken);

                            JSONObject credential = new JSONObject();
                            if (userInfo != null) {
                                credential.put("openId", userInfo
                                        .optString("openId"));
                                credential.put("mid", userInfo
                                        .optString("mid"));
                            }

                            JSONObject lSdkCredential = new JSONObject();
                            lSdkCredential.put("loginMethod", "DENA_A_CN");
                            lSdkCredential.put("credential", credential);

                            int realNameType = response.optInt("realNameType", -1);
                            boolean hasRealName = response.optInt("hasRealName") == 1;
                            boolean canSkip = response.optInt("realNameCanSkip") == 1;
                            // 保存实名信息
                            RealNameInfo.getInstanse(mActivity).setHasRealName(hasRealName);
                            // 保存realId type
                            RealNameInfo.getInstanse(mActivity).setRealNameType(realNameType);
                            // 保存openId
                            RealNameInfo.getInstanse(mActivity).setStoreUserId(
                                    userInfo != null ? userInfo.optString("openId") : "");
                            // 保存realNameCanSkip
                            RealNameInfo.getInstanse(mActivity).setRealNameCanSkip(canSkip);
                            // 调用主SDK
                            onGetCredential.onGetToken(extensionJson.toString(), lSdkCredential.toString());

                            MenubarController.addMenubar(mActivity);

                        } catch (JSONException e) {
                            // Starts from an empty message. getMessage can still return null, and
                            // that value is passed on as is.
                            String errMsg = "";
                            if (null != e) {
                                errMsg = e.getMessage();
                            }
                            onGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, errMsg);
                        }
                    }

                    @Override
                    public void onError(DStoreError dStoreError) {
                        // Forwards the DStoreError code and message unchanged, so the caller sees
                        // the specific failure type.
                        onGetCredential.onError(dStoreError.getErrorCode(), dStoreError.getErrorMsg());
                    }

                });

            }

            @Override
            public void onError(Exception e) {
                // Same delayed activity finish and process exit as in loginAndCallbackToLSDK.
                DenaStoreCnUtil.showShortToast(mActivity, e.getMessage());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                        System.exit(0);
                    }
                }, 1000);

            }

        });
    }

    /**
     * 发送验证码
     *
     * @param timer
     * @param activity
     * @param phoneNum
     * @param areaId
     */
    public void sendVerificationCode(final DenaStoreCnTimerManager timer, final Activity activity,
                                     String phoneNum, int areaId, int type) {
        // The URL is built from mActivity, while bundleId and the Volley queue come from the
        // activity argument.
        String api = AuthApiConst.getSendVerifyApi(mActivity);

        Map<String, Object> param = new HashMap<String, Object>();
        // sig is the MD5 hex of the phone number followed by a fixed suffix, so it differs for
        // each number. areaId and type are sent exactly as given.
        String sig = phoneNum + "blackDeNA";
        param.put("bundleId", activity.getPackageName());
        param.put("phone", phoneNum);
        param.put("areaId", areaId);
        param.put("sig", MD5.encode2Hex(sig));
        param.put("type", type);
        JSONObject jo = new JSONObject(param);

        // The countdown starts before the request is sent. It is closed only for statuses "3" and
        // "404" and on request failure. It keeps running for "1", "2", unknown statuses and a null
        // response.
        timer.startTimer();

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "D-Store sendVerificationCode response success. " +
                                "response=" + response);
                        if (response != null) {
                            // status is compared as a string; a JSON number 1 also reads as "1"
                            // through optString.
                            String status = response.optString("status");
                            response.optString("message");

                            if ("1".equals(status)) {
                                DenaStoreCnLog.d(TAG, "Send verify code success");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_common_send_verify_msg_success"));
                            } else if ("2".equals(status)) {
                                DenaStoreCnLog.d(TAG, "Interval not reached");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_auth_mobile_error_interval_not_reached"));
                            } else if ("3".equals(status)) {
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Server response: Send failed");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_auth_mobile_error_send_verify_failed"));
                            } else if ("404".equals(status)) {
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Invalid phone number");
                                // This branch toasts on the activity argument, while the other
                                // branches use mActivity.
                                DenaStoreCnUtil.showShortToast(activity,
                                        R.getString("dena_store_cn_auth_forgot_password_no_account"));
                            } else {
                                DenaStoreCnLog.d(TAG, "Send verify unknown status. status=" + status);
                                // Unknown status shows a generic error text with the raw status
                                // appended. For example, status "7" shows the unknown-error line,
                                // a newline, then the status-code label followed by 7.
                                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_common_error_unknown_error")
                                        + "\n" + R.getString("settings_common_error_status_code") + status);
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DenaStoreCnLog.e(TAG, "D-Store sendVerificationCode error", error);

                // Connectivity is checked at failure time to choose between the send-error text
                // and the no-network text. In both cases the timer is closed afterwards.
                if (DenaStoreNetUtils.isOnline(mActivity)) {
                    DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_auth_mobile_error_send_verification_error"));
                } else {
                    DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_no_net"));
                }
                timer.closeTimer();
            }
        });
        VolleyManager.getInstance(activity).onRunHttp(request);
    }

    /**
     * 发送邮箱验证码
     *
     * @param timer
     * @param activity
     * @param email
     */
    public void sendVerifyEmail(final DenaStoreCnTimerManager timer, final Activity activity,
                                String email) {
        // The body is just {"email": email}, with no signature or bundleId, unlike the phone code
        // request.
        String api = AuthApiConst.getSendEmailVerifyApi(mActivity);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("email", email);
        JSONObject jo = new JSONObject(param);

        timer.startTimer();

        DenaStoreCnLog.i(TAG, "sendVerifyEmail request/url=" + api);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST,
                api,
                jo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "sendVerifyEmail response success. response=" + response);
                        if (response != null) {
                            // 缺少 status 时按 -1 处理
                            int status = response.optInt("status", -1);
                            response.optString("message");

                            // The timer is closed for 404 and 500 only. It keeps running for 200
                            // and for any other code, including -1 from a missing status.
                            switch (status) {
                                case 200: // OK
                                    DenaStoreCnLog.d(TAG, "Send verify email success");
                                    DenaStoreCnUtil.showShortToast(activity,
                                            R.getString("dena_store_cn_common_send_verify_msg_success"));
                                    break;
                                case 404: // invalid email
                                    DenaStoreCnLog.d(TAG, "Invalid email");
                                    DenaStoreCnUtil.showShortToast(activity,
                                            R.getString("dena_store_cn_auth_forgot_password_no_account"));
                                    timer.closeTimer();
                                    break;
                                case 500: // Internal Server Error
                                    DenaStoreCnLog.d(TAG, "Send verify email failed");
                                    DenaStoreCnUtil.showShortToast(activity,
                                            R.getString("dena_store_cn_common_error_server_error"));
                                    timer.closeTimer();
                                    break;
                                default:
                                    DenaStoreCnLog.d(TAG, "Send verify email unknown code. code=" + status);
                                    DenaStoreCnUtil.showShortToast(activity, R.getString("settings_common_error_unknown_error")
                                    + "\n" + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DenaStoreCnLog.e(TAG, "sendVerifyEmail error", error);

                // Connectivity at failure time decides between the server-error and no-network
                // texts. The timer stops in both cases.
                if (DenaStoreNetUtils.isOnline(mActivity)) {
                    DenaStoreCnUtil.showShortToast(activity, R.getString("dena_store_cn_common_error_server_error"));
                } else {
                    DenaStoreCnUtil.showShortToast(activity, R.getString("dena_store_cn_common_error_no_net"));
                }
                timer.closeTimer();
            }
        });
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    /**
     * 获取初始参数
     *
     * @param activity
     * @param onGetInitParamsListener
     */
    public void getInitParams(Activity activity, final OnGetInitParamsListener onGetInitParamsListener) {
        // GET with no body; bundleId is appended as a query string, e.g.
        // ".../cn/init?bundleId=<package name>".
        String api = AuthApiConst.getGetInitParamsApi(mActivity);

        String query = "?bundleId=" + activity.getPackageName();
        api = api + query;

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.GET,
                api,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "D-Store getInitParams success. response=" + response);
                        // Always reports success with a list. A null response, or a missing or
                        // empty loginList, yields an empty list.
                        final List<DLoginMethodBean> loginList = new ArrayList<DLoginMethodBean>();

                        if (response != null) {
                            JSONArray jsonArr = response.optJSONArray("loginList");
                            if (jsonArr != null && jsonArr.length() > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    // Each element becomes a DLoginMethodBean; a missing loginName
                                    // gives "" and a missing priority gives 0. The list keeps
                                    // server order and is not sorted here.
                                    JSONObject json = jsonArr.optJSONObject(i);
                                    DLoginMethodBean loginMethodBean = new DLoginMethodBean(
                                            json.optString("loginName"),
                                            json.optInt("priority")
                                    );
                                    DenaStoreCnLog.d(TAG, loginMethodBean.toString());
                                    loginList.add(loginMethodBean);
                                }
                            }
                        }
                        onGetInitParamsListener.onSuccess(loginList);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DenaStoreCnLog.e(TAG, "D-Store getInitParams error", error);
                // Volley failure is wrapped with AUTH_GET_INIT_PARAMS_ERROR and passed to the
                // listener.
                onGetInitParamsListener.onError(new DStoreError(error,
                        DStoreError.DErrorType.AUTH_GET_INIT_PARAMS_ERROR));
            }
        });

        VolleyManager.getInstance(activity).onRunHttp(request);
    }

    /**
     * 提交重置密码
     *
     * @param activity
     * @param submitJson
     * @param onSetPwdCallback
     */
    public void submit2GetPassword(Activity activity, JSONObject submitJson,
                                   final ForgotPasswordDialog.OnSetPwdCallback onSetPwdCallback) {
        // Posts the caller-built submitJson unchanged. The response body is not inspected, so any
        // response delivered to onResponse counts as success.
        String api = AuthApiConst.getSetNewPwdApi(mActivity);

        DenaStoreCnLog.i(TAG, "submit2GetPassword request/url=" + api);

        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST,
                api,
                submitJson,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DenaStoreCnLog.i(TAG, "D-Store submit2GetPassword success. response=" + response);
                        onSetPwdCallback.onSuccess();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DenaStoreCnLog.e(TAG, "D-Store submit2GetPassword error", error);
                onSetPwdCallback.onFailed(new DStoreError(error,
                        DStoreError.DErrorType.AUTH_GET_INIT_PARAMS_ERROR));
            }
        });
        VolleyManager.getInstance(activity).onRunHttp(request);
    }
}
