/*
 * Builds the absolute endpoint URLs for the account-settings requests. Each getter appends a fixed
 * path to the domain that the inherited getDomain returns for the given Activity. SettingsTask
 * calls these getters once per request, so each URL is worked out from the Activity at call time.
 */
package com.sydelix.lcm.store.dena.cn.settings;

import android.app.Activity;

import com.sydelix.lcm.store.dena.cn.utils.BaseApiConst;

public class SettingsApiConst extends BaseApiConst {

    /**
     * Each path begins with a slash because it is joined to getDomain's result by plain
     * concatenation, with no separator added.
     */
    private static final String API_SET_PWD = "/cn/user/password";
    private static final String API_GET_ACCOUNT_INFO = "/cn/user/info";
    private static final String API_MODIFY_NICKNAME = "/cn/user/nickname";
    private static final String API_SEND_VERIFY_CODE = "/cn/account/verifycode";
    private static final String API_BIND_MOBILE = "/cn/user/bind/phone";
    private static final String API_SEND_VERIFY_EMAIL = "/cn/account/verifyemail";
    private static final String API_BIND_EMAIL = "/cn/user/bind/email";

    /**
     * For a domain D, getSetPwdApi yields D + /cn/user/password, and the other six getters follow
     * the same pattern.
     */
    public static String getSetPwdApi(Activity activity) { return getDomain(activity) + API_SET_PWD; }
    public static String getAccountInfoApi(Activity activity) { return getDomain(activity) + API_GET_ACCOUNT_INFO; }
    public static String modifyNickNameApi(Activity activity) { return getDomain(activity) + API_MODIFY_NICKNAME; }
    public static String getSendVerifyCodeApi(Activity activity) { return getDomain(activity) + API_SEND_VERIFY_CODE; }
    public static String getBindMobileApi(Activity activity) { return getDomain(activity) + API_BIND_MOBILE; }
    public static String getSendVerifyEmailApi(Activity activity) { return getDomain(activity) + API_SEND_VERIFY_EMAIL; }
    public static String getBindEmailApi(Activity activity) { return getDomain(activity) + API_BIND_EMAIL; }

}
