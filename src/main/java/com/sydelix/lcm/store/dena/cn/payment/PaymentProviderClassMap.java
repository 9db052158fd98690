/*
 * Maps each pay type name to the fully qualified class name of its provider. Under suffixed keys
 * it also maps to the class name of that provider's purchase callback and to the names of the
 * callback's success and error methods, all stored as plain strings.
 */
package com.sydelix.lcm.store.dena.cn.payment;

import java.util.HashMap;

public class PaymentProviderClassMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the method name getInstance as a string next to the key suffixes; it is not itself a
     * key in this map.
     */
    public static final String METHOD_GETINSTANCE = "getInstance";
    public static final String PURCHASE_CALLBACK = "PurchaseCallback";
    public static final String PURCHASE_CALLBACK_SUCCESS = "PurchaseCallbackSuccess";
    public static final String PURCHASE_CALLBACK_ERROR= "PurchaseCallbackError";

    /**
     * Keys are the pay type name followed by a suffix; for example, "AliPay" +
     * PURCHASE_CALLBACK_ERROR is "AliPayPurchaseCallbackError", which maps to "onError". The bare
     * names match DenaCnPaymentProvider.PayType.
     */
    public PaymentProviderClassMap() {
        // AliPay
        put("AliPay", "com.sydelix.lcm.store.dena.cn.payment.alipay.AliPay");
        put("AliPay" + PURCHASE_CALLBACK,
                "com.sydelix.lcm.store.dena.cn.payment.alipay.OnPurchase");
        put("AliPay" + PURCHASE_CALLBACK_SUCCESS, "onSuccess");
        put("AliPay" + PURCHASE_CALLBACK_ERROR, "onError");

        // WeChat
        put("WeChat", "com.sydelix.lcm.store.dena.cn.payment.wechat.WeChat");
        put("WeChat" + PURCHASE_CALLBACK,
                "com.sydelix.lcm.store.dena.cn.payment.wechat.OnPurchase");
        put("WeChat" + PURCHASE_CALLBACK_SUCCESS, "onSuccess");
        put("WeChat" + PURCHASE_CALLBACK_ERROR, "onError");
    }

}
