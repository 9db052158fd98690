/*
 * Carries an error code, message and category for store operations. A DStoreError can be built
 * from a DErrorType, from a Volley network failure, or from explicit values. Callers such as
 * SetPasswordActivity's onError read getErrorCode to show the user.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import com.android.volley.VolleyError;

public class DStoreError {
    private static final String TAG = DStoreError.class.getSimpleName();
    /**
     * May hold either a DErrorType code or an HTTP status, so the number alone does not say which;
     * getErrorType gives the category.
     */
    private int errorCode;
    private String errorMsg;
    private DErrorType dErrorType;


    /**
     * Leaves the code at 0 and the message and type null.
     */
    public DStoreError() {
    }

    public DStoreError(DErrorType dErrorType) {
        this.errorCode = dErrorType.getErrorCode();
        this.errorMsg = dErrorType.getErrorMsg();
        this.dErrorType = dErrorType;
    }

    public DStoreError(VolleyError error, DErrorType dErrorType) {
        // With no network response the code falls back to 903 from NETWORK_ERROR; otherwise the
        // HTTP status is used, for example 404.
        this.errorCode = error.networkResponse == null ?
                DErrorType.NETWORK_ERROR.getErrorCode() : error.networkResponse.statusCode;
        // The message comes from the VolleyError, not from dErrorType, so it can differ from the
        // type's own text.
        this.errorMsg = DenaStoreCnUtil.getErrorMsgFromVolleyError(error);
        this.dErrorType = dErrorType;
    }

    /**
     * Used when the code and message come from elsewhere, such as a server reply, while still
     * tagging a category.
     */
    public DStoreError(int code, String errorMsg, DErrorType dErrorType) {
        this.errorCode = code;
        this.errorMsg = errorMsg;
        this.dErrorType = dErrorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DErrorType getErrorType() {
        return dErrorType;
    }

    @Override
    public String toString() {
        // Example output: {errorCode:903, errorMsg:Network error, dErrorType:NETWORK_ERROR}.
        return "{errorCode:" + errorCode +
                ", errorMsg:" + errorMsg + ", dErrorType:" + dErrorType + "}";
    }

    /**
     * Codes are grouped by hundreds, with 1xx for auth, 2xx for payment and 3xx for settings; 903
     * and 406 to 408 fall outside those groups.
     */
    public enum DErrorType {

        AUTH_LOGIN_ERROR(101, "Login error"),
        AUTH_GET_INIT_PARAMS_ERROR(102, "Get init params error"),

        PAYMENT_GET_PAY_WAY_ERROR(201, "Get pay way error"),
        PAYMENT_GET_PURCHASE_INFO_ERROR(202, "Get purchase info error"),
        PAYMENT_NOTIFY_SERVER_ORDER_CREATED(203, "D-Store notify response: server order created"),
        PAYMENT_NOTIFY_SERVER_ORDER_CANCEL(204, "D-Store notify response: server order canceled"),
        PAYMENT_NOTIFY_SERVER_ORDER_FAILURE(205, "D-Store notify response: server order failed"),
        PAYMENT_NOTIFY_SERVER_ORDER_UNKNOWN(206, "D-Store notify response: server order query failed"),
        PAYMENT_NOTIFY_SERVER_ORDER_TIMEOUT(207, "D-Store notify response: server order timed out"),
        PAYMENT_NOTIFY_SERVER_ORDER_ERROR(208, "D-Store notify response: server order error"),
        PAYMENT_CREATE_ORDER_ERROR(209, "Create order error"),
        /**
         * Both 298 and 299 are described in their messages as failures.
         */
        PAYMENT_NOTIFY_UNKNOWN_STATUS(298, "D-Store notify response: unknown status code (Consider to be failed)"),
        PAYMENT_NOTIFY_ERROR(299, "D-Store notify onError response (Consider to be failed)"),

        SETTINGS_SET_PWD_ERROR(301, "Set password error"),
        SETTINGS_SEND_VERIFY_CODE_ERROR(302, "Send verify code error"),
        SETTINGS_BIND_MOBILE_ERROR(303, "Bind mobile error"),
        SETTINGS_SEND_VERIFY_EMAIL_ERROR(304, "Send verify email error"),
        SETTINGS_BIND_EMAIL_ERROR(305, "Bind email error"),


        NETWORK_ERROR(903, "Network error"),
        SENSITIVE_WORDS_ERROR(406, "Sensitive words error"),
        REAL_NAME_SUBMIT_ERROR(407, "Real name auth error"),
        CHECK_IS_REAL_NAME_ERROR(408, "check is real name error");

        private int code;
        private String errorMsg;

        DErrorType(int code, String errorMsg) {
            this.code = code;
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return this.code;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }


    }

}
