/*
 * Shared constants for login methods, payment providers, password request types, field background
 * states, SMS verification types and real-name results. It also has one method that builds the
 * menubar API address from BaseApiConst's cached domain.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.content.Context;

/**
 * 全局常量类。
 */
public class Const {

    public static final String BLANK = "";
    public static final String HYPHEN = "-";
    public static final String COLON = ":";
    public static final String COMMA = ",";
    public static final String LOGIN_METHOD_DENA_A_CN = "DENA_A_CN";
    public static final String TRADE_TYPE_APP = "APP";

    /*
     *  login methods
     */
    public static final String D_LOGIN_METHOD_ONE_CLICK = "oneClick";
    public static final String D_LOGIN_METHOD_MOBILE = "mobile";
    public static final String D_LOGIN_METHOD_MOBAGE = "mobage";
    public static final String D_LOGIN_METHOD_WECHAT = "wechat";

    /*
     * payment providers
     */
    public static final String PAYMENT_PROVIDER_WECHAT = "WeChat";
    public static final String PAYMENT_PROVIDER_ALIPAY = "AliPay";


    /**
     * 进行Error修改status操作的type，设置密码。
     */
    public static final int TYPE_SET_PWD = 0;
    /**
     * 进行Error修改status操作的type，修改密码。
     */
    public static final int TYPE_MODIFY_PWD = 1;

    /**
     * 进行Error修改status操作的status，默认状态。
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 进行Error修改status操作的status，获得焦点状态。
     */
    public static final int STATUS_ON_FOCUS = 1;
    /**
     * 进行Error修改status操作的status，Error状态。
     */
    public static final int STATUS_ERROR = 2;

    /**
     * 短信验证码发送接口类型：手机号绑定，于绑定手机号时使用。
     */
    public static final int SEND_VERIFY_API_TYPE_BIND_MOBILE = 1;
    /**
     * 短信验证码发送接口类型：手机快登登陆，在手机快登登陆时使用。
     */
    public static final int SEND_VERIFY_API_TYPE_MOBILE_QUICK_LOGIN = 3;
    /**
     * 短信验证码发送接口类型：密码找回，在找回密码页面使用。
     */
    public static final int SEND_VERIFY_API_TYPE_FORGET_PASSWORD = 4;
    /**
     * 短信验证码发送接口类型：实名认证。
     */
    public static final int SEND_VERIFY_API_TYPE_REAL_NAME = 6;
    /**
     * 短信验证码发送接口类型：修改手机号（新号码）。
     */
    public static final int SEND_VERIFY_API_TYPE_MODIFY_MOBILE_NEW = 10;

    public static final String SSO_TOKEN_DENA_STORE_CN = "sso_token_dena_store_cn";

    /**
     * A path that starts with a slash, so it joins directly onto a domain that has no trailing
     * slash.
     */
    public static final String MENUBAR_LIST_API = "/cn/menubar/info";

    /**
     * DenaStore查询menubar的api地址。
     */
    public static String getMenubarListApi(Context context) {
        // Example: in live non-sandbox mode this returns DOMAIN_LIVE_PRODUCT followed by
        // "/cn/menubar/info"; the first call also fixes the cached domain for all later API
        // addresses.
        return BaseApiConst.getDomain(context) + MENUBAR_LIST_API;
    }

    /**
     * 实名认证弹窗结果：成功
     */
    public static final int REAL_NAME_RESULT_SUCCESS = 6001;
    /**
     * 实名认证弹窗结果：取消并跳过
     */
    public static final int REAL_NAME_RESULT_CANCEL_AND_CAN_SKIP = 6002;
    /**
     * 实名认证弹窗结果：取消，不可跳过
     */
    public static final int REAL_NAME_RESULT_CANCEL_AND_NOT_SKIP = 6003;

    public static final String EXTENSION_FROM_PWD = "pwd";
    /**
     * This has the same text, "oneClick", as D_LOGIN_METHOD_ONE_CLICK, so comparing by value
     * cannot tell the two apart.
     */
    public static final String EXTENSION_FROM_ONECLICK = "oneClick";
    public static final String EXTENSION_FROM_WECHAT = "weChat";
    public static final String EXTENSION_FROM_MOBILE = "mobile";
    public static final String EXTENSION_FROM_SSO = "sso";

    /**
     * 实名认证类型：手机
     */
    public static final int REAL_NAME_TYPE_PHONE = 1;
    /**
     * 实名认证类型：证件
     */
    public static final int REAL_NAME_TYPE_ID = 2;
    /**
     * 实名认证类型：手机 + 证件
     */
    public static final int REAL_NAME_TYPE_PHONE_AND_ID = 3;

    public static final String SERVER_KEY_FORGOT_PWD = "YOUR_SERVER_KEY";

    public static final String SIG_KEY = "YOUR_SIG_KEY";

    /**
     * WeChat AppId
     */
    public static final String WECHAT_APP_ID = "wechatAppId";

    /**
     * Both timeout constants hold the same value, 15000.
     */
    public static final int CONNECTION_TIMEOUT_SEC = 15000;

    public static final int SO_TIMEOUT_SEC = 15000;

    public static final int STORE_ACCOUNT_MANAGER = 0x00000000;
}
