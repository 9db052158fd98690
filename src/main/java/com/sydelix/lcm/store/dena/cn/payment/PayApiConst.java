/*
 * Builds the full URLs of the four payment endpoints by appending a fixed path to the domain that
 * BaseApiConst.getDomain returns for the given context, so the host is chosen there and only the
 * path here.
 */
package com.sydelix.lcm.store.dena.cn.payment;

import android.content.Context;

import com.sydelix.lcm.store.dena.cn.utils.BaseApiConst;

public class PayApiConst extends BaseApiConst {

    /**
     * Each path starts with a slash and is joined with no separator, so a domain D yields D +
     * "/cn/payment/payway".
     */
    private static final String API_PAYWAY          = "/cn/payment/payway";
    private static final String API_CREATE_ORDER    = "/cn/payment/order/create";
    private static final String API_PURCHASE_INFO   = "/cn/payment/purchaseinfo";
    private static final String API_NOTIFY          = "/cn/payment/order/notify";

    public static String getPayWayApi(Context context) {
        return getDomain(context) + API_PAYWAY;
    }

    public static String getCreateOrderApi(Context context) {
        return getDomain(context) + API_CREATE_ORDER;
    }

    public static String getPurchaseInfoApi(Context context) {
        return getDomain(context) + API_PURCHASE_INFO;
    }

    public static String getNotifyApi(Context context) {
        return getDomain(context) + API_NOTIFY;
    }

}
