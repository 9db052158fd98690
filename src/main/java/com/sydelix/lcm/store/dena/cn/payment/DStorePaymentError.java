/*
 * Holds one payment failure as a numeric code, a message and a DErrorType category. A caller
 * builds it in one of two ways. From a DErrorType alone, it copies that type's fixed code and
 * text. From a Volley failure, the code and message come from the HTTP exchange, and the type only
 * labels which step failed. The nested enum lists the categories with their fixed codes and
 * default texts.
 */
package com.sydelix.lcm.store.dena.cn.payment;

import com.android.volley.VolleyError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;

public class DStorePaymentError {
    private static final String TAG = DStorePaymentError.class.getSimpleName();
    private int errorCode;
    private String errorMsg;
    private DErrorType dErrorType;

    /**
     * Leaves errorCode at 0 and errorMsg and dErrorType null, so getErrorType returns null for an
     * instance built this way.
     */
    public DStorePaymentError() {

    }

    public DStorePaymentError(DErrorType dErrorType) {
        this.errorCode = dErrorType.getErrorCode();
        this.errorMsg = dErrorType.getErrorMsg();
        this.dErrorType = dErrorType;
    }

    public DStorePaymentError(VolleyError error, DErrorType dErrorType) {
        // When Volley got no HTTP reply, the code is NETWORK_ERROR's 903. Otherwise it is the raw
        // HTTP status, such as 500, not the code of dErrorType. So an HTTP 406 carries the same
        // number as SENSITIVE_WORDS_ERROR, and only getErrorType tells them apart. error must be
        // non-null since it is dereferenced here.
        this.errorCode = (error.networkResponse == null)
                         ? DStorePaymentError.DErrorType.NETWORK_ERROR.getErrorCode()
                         : error.networkResponse.statusCode;
        this.errorMsg = DenaStoreCnUtil.getErrorMsgFromVolleyError(error);
        this.dErrorType = dErrorType;
    }

    public DStorePaymentError(int errorCode, String errorMsg, DErrorType dErrorType) {
        this.errorCode = errorCode;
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
        // Renders, for example, {errorCode:101, errorMsg:Login error,
        // dErrorType:AUTH_LOGIN_ERROR}, with no quoting of the values.
        return "{errorCode:" + errorCode + ", errorMsg:" + errorMsg + ", dErrorType:"
                + dErrorType + "}";
    }


    /**
     * Each constant pairs a code with default text, and no two constants share a code, so a
     * constant's getErrorCode identifies it. The list is not in code order: NETWORK_ERROR 903
     * comes before SENSITIVE_WORDS_ERROR 406.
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
        PAYMENT_NOTIFY_UNKNOWN_STATUS(298, "D-Store notify response: unknown status code (Consider to be failed)"),
        PAYMENT_NOTIFY_ERROR(299, "D-Store notify onError response (Consider to be failed)"),
        SETTINGS_SET_PWD_ERROR(301, "Set password error"),
        SETTINGS_SEND_VERIFY_CODE_ERROR(302, "Send verify code error"),
        SETTINGS_BIND_MOBILE_ERROR(303, "Bind mobile error"),
        SETTINGS_SEND_VERIFY_EMAIL_ERROR(304, "Send verify email error"),
        SETTINGS_BIND_EMAIL_ERROR(305, "Bind email error"),
        NETWORK_ERROR(903, "Network error"),
        SENSITIVE_WORDS_ERROR(406, "Sensitive words error");

        private int code;
        private String errorMsg;
        @SuppressWarnings("unused")
        private DErrorType(int code, String errorMsg) {
            this.code = code;
            this.errorMsg = errorMsg;
        }
        public int getErrorCode() {
            return code;
        }
        public String getErrorMsg() {
            return errorMsg;
        }
    }

}
