/*
 * Builds a one-click login credential from device identifiers and sends it to AuthTask for login.
 * authorization runs the AsyncJob chain from getCredential, where each flatMap step appends one
 * identifier to a shared StringBuilder and the last step passes the dot-joined string through
 * encode. Which identifiers are read depends on isCompatibleMode, whose answer is cached in a
 * static field for the life of the process. The encoded string is wrapped in JSON with loginMethod
 * "oneClick" for loginAndCallbackToLSDK. An empty result or any failure is reported to the caller
 * as GET_CREDENTIAL_ERROR.
 */
package com.sydelix.lcm.store.dena.cn.auth.oneclick;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickUtil {
    private static final String TAG = OneClickUtil.class.getSimpleName();
    private Activity mActivity;
    private static final String MODE_COMPATIBLE_KEY = "mode";
    private static final String MODE_COMPATIBLE = "compatible";
    private static final int NUM = 5;
    /**
     * Cached answer of isCompatibleMode: null means not yet read. Once set it is never reset, so a
     * later call with a different context gets the same answer.
     */
    private static Boolean isCompatibleMode = null;

    private OneClickUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns a new instance on each call; only the static mode cache is shared between instances.
     */
    public static OneClickUtil getInstance(Activity activity) {
        DenaStoreCnLog.d(TAG, "Instantiate " + TAG);
        return new OneClickUtil(activity);
    }

    /**
     * Starts the async chain and returns at once; the result reaches onGetCredential later, either
     * from AuthTask or from one of the error branches below.
     */
    public void authorization(final OnGetCredential onGetCredential) {
        DenaStoreCnLog.d(TAG, "authorization");
        getCredential().start(new Callback<String>() {
            @Override
            public void onResult(String credential) {

                // encode returns an empty string for empty input, so this catches a chain that
                // produced nothing. "".equals(null) is false, so a null credential still falls to
                // the else branch through the null check.
                if (!"".equals(credential) && credential != null) {
                    try {
                        String loginMethod = "oneClick";
                        JSONObject dSdkCredential = new JSONObject();
                        dSdkCredential.put("loginMethod", loginMethod);
                        dSdkCredential.put("credential", credential);
                        // The payload is {"loginMethod":"oneClick","credential":<encoded>}, and
                        // the login outcome goes straight to the caller's callback.
                        AuthTask.getInstance(mActivity).loginAndCallbackToLSDK(loginMethod, dSdkCredential.toString(), onGetCredential);

                    } catch (JSONException e) {
                        String errorMsg = "Error generating credential for login API.";
                        DenaStoreCnLog.e(TAG, errorMsg, e);
                        // A JSON failure also ends in GET_CREDENTIAL_ERROR, carrying the
                        // exception's message.
                        onGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, e.getMessage());
                    }
                } else {
                    String errorMsg = "Generate store credential error";
                    DenaStoreCnLog.e(TAG, errorMsg);
                    onGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, errorMsg);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure in any step of the chain lands here; its message is shown as a toast
                // and also passed to the caller.
                DenaStoreCnUtil.showShortToast(mActivity, e.getMessage());
                onGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, e.getMessage());
            }
        });
    }

    /**
     * Builds the credential as a chain of async steps. The StringBuilder is created per call and
     * captured by every step, so the parts land in the order the steps run.
     */
    private AsyncJob<String> getCredential() {
        DenaStoreCnLog.d(TAG, "=========== credential info START ============");
        final StringBuilder builder = new StringBuilder();
        AsyncJob<String> job;
        // Compatible mode gives IMSI.IMEI.MAC.androidId. In the other branch the builder is still
        // empty at the first append, so the result starts with a dot: .serial.MAC.androidId.
        if (isCompatibleMode(mActivity)) {
            job = PermissionUtils.getIMSI(mActivity).flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String imsi) {
                    DenaStoreCnLog.d(TAG, "imsi:" + imsi);
                    builder.append(imsi);
                    return PermissionUtils.getIMEI(mActivity);
                }
            }).flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String imei) {
                    DenaStoreCnLog.d(TAG, "imei:" + imei);
                    builder.append(".").append(imei);
                    return PermissionUtils.getMacAddress(mActivity);
                }
            }).flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String mac) {
                    DenaStoreCnLog.d(TAG, "mac:" + mac);
                    builder.append(".").append(mac);
                    return PermissionUtils.getAndroidId(mActivity);
                }
            });
        } else {
            job = PermissionUtils.getMacAddress(mActivity).flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String mac) {
                    DenaStoreCnLog.d(TAG, "mac:" + mac);
                    // Build.SERIAL is read directly, not through PermissionUtils like the other
                    // identifiers.
                    String serialNumber = Build.SERIAL;
                    DenaStoreCnLog.d(TAG, "serialNumber:" + serialNumber);
                    builder.append(".").append(serialNumber).append(".").append(mac);
                    return PermissionUtils.getAndroidId(mActivity);
                }
            });
        }
        // Both branches end with the Android ID, which completes the string before encoding; the
        // encoded value is wrapped in an AsyncJob so the chain's type stays AsyncJob<String>.
        return job.flatMap(new Func<String, AsyncJob<String>>() {
            @Override
            public AsyncJob<String> call(String androidId) {
                DenaStoreCnLog.d(TAG, "androidId:" + androidId);
                builder.append(".").append(androidId);
                String credential = builder.toString();
                DenaStoreCnLog.d(TAG, "final credential:" + credential);
                DenaStoreCnLog.d(TAG, "=========== credential info END ============");
                return AsyncJob.wrapper(OneClickUtil.encode(credential));
            }
        });
    }

    /**
     * 将凭证用4位一组的方式分组, 对满4位的组取第3位字符, 对10取余后再拼接到组的末尾
     *
     * @param keyChain 拼接后的凭证串
     * @return encode 后的凭证串
     */
    private static String encode(String keyChain) {
        // Worked example: "abcd12" splits into "abcd" and "12". The third char of "abcd" is 'c'
        // (code 99), and 99 % 10 = 9, giving "abcd9". The short tail is kept as is, so the result
        // is "abcd912".
        StringBuffer result = new StringBuffer();
        if (keyChain == null || "".equals(keyChain)) {
            DenaStoreCnLog.e(TAG, "keyChain format error.");
            return result.toString();
        }

        DenaStoreCnLog.d(TAG, "origin: " + keyChain);
        int size = keyChain.length();
        DenaStoreCnLog.d(TAG, "size: " + size);
        if (size <= 0) {
            DenaStoreCnLog.e(TAG, "keyChain format error.");
            return result.toString();
        }
        //取整余
        int n = size / 4;
        int nRest = size % 4;
        DenaStoreCnLog.d(TAG, "n: " + n);

        // One extra part holds the tail when the length is not a multiple of 4. For length 6: n =
        // 1 and nRest = 2, so partCount = 2.
        int partCount = (nRest == 0) ? n : n + 1;
        String[] part = new String[partCount];

        // 拆分字符串
        int eachLength = 4;
        for (int i = 0; i < partCount; i++) {
            int eachIndex = eachLength * i;
            int toIndex = eachIndex + eachLength;
            // Only the last part can be shorter than 4; clamping keeps substring inside the
            // string.
            if (toIndex > size) {
                toIndex = size;
            }
            part[i] = keyChain.substring(eachIndex, toIndex);
            if (part[i].length() == eachLength) {
                char c = part[i].charAt(2);
                // c % 10 uses the char's numeric code, not its digit value, so '1' (code 49)
                // appends 9.
                int r = c % 10;
                DenaStoreCnLog.d(TAG, part[i] + "(" + c + "=>" + r + ") ");
                part[i] += r;
            } else {
                DenaStoreCnLog.d(TAG, part[i] + " ");
            }
            result.append(part[i]);
        }
        return result.toString();
    }


    /**
     * 判断应用信息中 mode 是否设置为兼容模式
     *
     * @return true：兼容模式 false: 非兼容模式
     */
    private static boolean isCompatibleMode(Context context) {

        // Reads the application info only on the first call. The result is cached in the static
        // field, including false when the map is null or has no mode key.
        if (isCompatibleMode != null) {
            return isCompatibleMode;
        } else {
            Map<String, String> appInfo = DenaStoreCnUtil.getAppInfoFromApplication(context);
            if (appInfo != null && appInfo.containsKey(MODE_COMPATIBLE_KEY)) {
                // The comparison ignores case, so "Compatible" also counts; any other value gives
                // false.
                isCompatibleMode = (MODE_COMPATIBLE.equalsIgnoreCase(appInfo.get(MODE_COMPATIBLE_KEY))) ? true : false;
            } else {
                isCompatibleMode = false;
            }
            return isCompatibleMode;
        }
    }

}
