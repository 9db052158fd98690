/*
 * Abstract base for one payment channel, which a subclass implements as four hooks tied to the
 * host Activity: set up on create, start a purchase with the pay info and report through
 * OnPurchase, handle the result of an activity it launched, and release on destroy.
 */
package com.sydelix.lcm.store.dena.cn.payment;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class DenaCnPaymentProvider {

    private static final String TAG = DenaCnPaymentProvider.class.getSimpleName();
    private static Map<String, DenaCnPaymentProvider> insMap
            = new HashMap<String, DenaCnPaymentProvider>();
    private static Map<String, String> paymentProviderClassMap = null;

    public abstract void onCreate(Activity actv);

    public abstract void purchase(Activity actv, JSONObject payInfo, OnPurchase callback);

    public abstract void onActivityResult(Activity actv, int requestCode, int resultCode, Intent data);

    public abstract void onDestory(Activity actv);

    private Class<?> clazz;
    private Object instance;
    private String payType;

    /**
     * These names match the keys of PaymentProviderClassMap; for example, ALIPAY's "AliPay" is the
     * key under which the AliPay provider class name is stored.
     */
    public class PayType {
        public static final String ALIPAY = "AliPay";
        public static final String WECHAT = "WeChat";
    }

    public interface OnPurchase {
        public void onComplete(JSONObject result);
        public void onError(int errorCode, String errorMsg);
    }

}
