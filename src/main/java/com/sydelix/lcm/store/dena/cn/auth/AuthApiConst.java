/*
 * Builds the full URL for each account endpoint by joining the domain from the inherited
 * getDomain(activity) with a fixed path for that operation: login, phone verification code, email
 * verification code, init parameters and password reset. The getters keep no state and look up the
 * domain again on every call.
 */
package com.sydelix.lcm.store.dena.cn.auth;

import android.app.Activity;

import com.sydelix.lcm.store.dena.cn.utils.BaseApiConst;

public class AuthApiConst extends BaseApiConst {

    /**
     * Every path starts with "/", so the URL is the domain immediately followed by the path, e.g.
     * domain + "/cn/account/login".
     */
    private static final String API_LOGIN = "/cn/account/login";

    private static final String API_SEND_VERIFY = "/cn/account/verifycode";

    private static final String API_SEND_EMAIL_VERIFY = "/cn/account/verifyemail";

    private static final String API_GET_INIT_PARAMS = "/cn/init";

    private static final String API_SET_NEW_PWD = "/cn/user/password/reset";

    /**
     * 获取本地登录api
     *
     * @param activity
     * @return
     */
    public static String getLoginApi(Activity activity) {
        // Plain string joining with no separator added or checked, so the domain's trailing
        // characters pass straight into the URL.
        return getDomain(activity) + API_LOGIN;
    }

    /**
     * 获取发送验证码api
     *
     * @param activity
     * @return
     */
    public static String getSendVerifyApi(Activity activity) {
        return getDomain(activity) + API_SEND_VERIFY;
    }

    /**
     * 获取发送邮箱验证码api
     *
     * @param activity
     * @return
     */
    public static String getSendEmailVerifyApi(Activity activity) {
        return getDomain(activity) + API_SEND_EMAIL_VERIFY;
    }

    /**
     * 获取初始参数api
     *
     * @param activity
     * @return
     */
    public static String getGetInitParamsApi(Activity activity) {
        return getDomain(activity) + API_GET_INIT_PARAMS;
    }

    /**
     * 提交重置密码api
     *
     * @param activity
     * @return
     */
    public static String getSetNewPwdApi(Activity activity) {
        return getDomain(activity) + API_SET_NEW_PWD;
    }

}
