package com.sydelix.lcm.store.dena.cn.payment;

/**
 * The client's payment outcome sent as "status" to the D-Server notify. The codes follow the
 * notify reply's scale: 1 canceled, 2 success, 10 failed.
 */
public enum DPurchaseResult {
    D_PURCHASE_SUCCESS(2),
    D_PURCHASE_CANCEL(1),
    D_PURCHASE_FAILURE(10);

    private int code;

    private DPurchaseResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
