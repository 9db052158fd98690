package com.sydelix.lcm.sdk;

import com.android.volley.VolleyError;
import com.sydelix.lcm.common.Utils;

/**
 * Holds a numeric code, a message and a category. The code may be an HTTP status, a server status
 * or an ErrorType code, so use getErrorType to tell them apart.
 */
public class LCMError {
    private int errorCode;
    private String errorMsg;
    private ErrorType errorType;

    public LCMError(ErrorType errorType) {
        this(errorType.getErrorCode(), errorType.getErrorMsg(), errorType);
    }

    /**
     * With no networkResponse (no connection or a timeout) the code is LCM_NETWORK_ERROR's;
     * otherwise it is the HTTP status, and the message the body's "message".
     */
    public LCMError(VolleyError error, ErrorType errorType) {
        this(error.networkResponse == null ?
                        ErrorType.LCM_NETWORK_ERROR.getErrorCode() : error.networkResponse.statusCode,
                Utils.getErrorMsgFromVolleyError(error), errorType);
    }

    public LCMError(int code, String errorMsg, ErrorType errorType) {
        this.errorCode = code;
        this.errorMsg = errorMsg;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "{errorCode:" + errorCode + ", errorMsg:" + errorMsg + ", errorType:" + errorType + "}";
    }

    /**
     * Codes are grouped by hundreds: 1xx auth, 2xx bank, 3xx announcement, 6xx real name,
     * 7xx parameters, 903 network. None is an HTTP status, so they never clash with 403, 409, 410.
     */
    public enum ErrorType {
        AUTH_STORE_TYPE_ERROR(101, "Get store type error"),
        AUTH_STORE_PROVIDER_ERROR(102, "Store provider error"),
        AUTH_STORE_CREDENTIAL_ERROR(103, "Get store credential error"),
        AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT(104, "No account for store credential"),
        AUTH_SESSION_ERROR(105, "Session error"),
        AUTH_SESSION_OCCUPIED(106, "Session occupied by another device"),
        AUTH_USER_FREEZE_TEMPORARY(107, "User frozen temporarily"),
        AUTH_USER_FREEZE_PERMANENT(108, "User frozen permanently"),
        AUTH_GET_ALL_USER_IDS_ERROR(109, "Get all user ids error"),
        AUTH_RESET_USER_ERROR(110, "Reset user error"),
        AUTH_SWITCH_USER_ERROR(111, "Switch user error"),

        BANK_CREATE_ORDER_ERROR(201, "Create order error"),
        BANK_PURCHASE_FAILURE(202, "Purchase failed"),
        BANK_PURCHASE_CANCEL(203, "Purchase canceled"),
        BANK_PURCHASE_NO_GOOGLE_ACCOUNT(204, "No account for store purchase"),
        BANK_PURCHASE_RESULT_UNKNOWN(205, "Purchase result unknown"),
        BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR(206, "Purchase succeeded, notify failed"),
        BANK_PURCHASE_CANCEL_WITH_NOTIFY_ERROR(207, "Purchase canceled, notify failed"),
        BANK_PURCHASE_FAILURE_WITH_NOTIFY_ERROR(208, "Purchase failed, notify failed"),
        BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN(209, "Purchase succeeded, server order unknown"),
        BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_CANCEL(210, "Purchase succeeded, server order canceled"),
        BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_FAILURE(211, "Purchase succeeded, server order failed"),

        ANNOUNCEMENT_ERROR(301, "Announcement error"),
        ANNOUNCEMENT_NONE_ERROR(302, "No announcement"),

        REAL_NAME_CANCEL_AND_CAN_SKIP(601, "Real name canceled, can skip"),
        REAL_NAME_CANCEL_AND_NOT_SKIP(602, "Real name canceled, can not skip"),

        PARAMETER_ERROR(701, "Parameter error"),

        LCM_NETWORK_ERROR(903, "Network error");

        private int code;
        private String errorMsg;

        ErrorType(int code, String errorMsg) {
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
