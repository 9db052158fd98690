/*
 * Shows a square dialog in which the user picks AliPay or WeChat to pay for a purchase described
 * by a JSON string in the launching intent's extras, then reports the outcome. onCreate parses
 * that JSON, initView turns its "payway" array into Payment beans keyed by type 1 (AliPay) or 2
 * (WeChat) and shows only those buttons, and onCreate then builds one payment provider per
 * supported type. A button click starts that provider's purchase; success or a non-cancel error
 * closes the picker and reports through PayTask.notify with mOnPurchase. Lifecycle events are
 * forwarded to every provider, while activity results go only to the last-chosen one via
 * mSelectedPayType.
 */
package com.sydelix.lcm.store.dena.cn.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.payment.DPurchaseResult;
import com.sydelix.lcm.store.dena.cn.payment.DenaCnPaymentProvider;
import com.sydelix.lcm.store.dena.cn.payment.PayTask;
import com.sydelix.lcm.store.dena.cn.payment.alipay.AliPayProvider;
import com.sydelix.lcm.store.dena.cn.payment.bean.AliPay;
import com.sydelix.lcm.store.dena.cn.payment.bean.Payment;
import com.sydelix.lcm.store.dena.cn.payment.bean.WeChat;
import com.sydelix.lcm.store.dena.cn.payment.wechat.WeChatProvider;
import com.sydelix.lcm.store.dena.cn.utils.CommonProgressDialog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.payment.OnPurchase;
import com.sydelix.lcm.store.dena.payment.PaymentProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide payment type options <br>
 */
public class PaymentPickerActivity extends Activity {

    private static final String TAG = PaymentPickerActivity.class.getSimpleName();
    private JSONObject mJson;
    private Activity mActivity;
    private String mDomain;
    private boolean mSandbox;
    /**
     * Filled from PaymentProvider's static getter at the very start of onCreate, before any
     * parsing, so even the earliest failure report can reach the caller; it is passed to every
     * PayTask.notify call in this class.
     */
    private OnPurchase mOnPurchase;
    /**
     * Calls such as R.getId and R.getLayoutForView in this class go to this LCMResource instance,
     * which resolves layouts and view ids from string names; it must be set before initView runs.
     */
    private LCMResource R;
    private TextView amount;
    private ImageView alipay;
    private ImageView wechat;
    private View dialogView;
    private ImageView close;
    private TextView alipayTv;
    private TextView wechatTv;
    /**
     * Created lazily on the first payment-button click and then reused; dismissed by onPause and
     * by each purchase callback.
     */
    private CommonProgressDialog progressDialog;
    /**
     * Keyed by the "type" value of each payway entry, 1 for AliPay and 2 for WeChat; a later entry
     * with the same type replaces an earlier one. Filled only by getSupportedPayment.
     */
    private Map<Integer, Payment> supportedPayType = new HashMap<Integer, Payment>();
    /**
     * Holds the providers built in onCreate, using the same keys as supportedPayType, so a visible
     * button always has a provider under its key unless provider creation failed.
     */
    private Map<Integer, DenaCnPaymentProvider> payInsMap = new HashMap<Integer, DenaCnPaymentProvider>();

    /**
     * Stays 0 until a payment button is clicked, and 0 matches no provider key, so
     * onActivityResult forwards nothing before a choice is made. The last click wins.
     */
    private int mSelectedPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DenaStoreCnLog.i(TAG, "onCreate()");
        mActivity = this;
        mOnPurchase = PaymentProvider.getOnPurchase();

        // anaylze purchase data
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing "sandbox" extra reads as false; the value is passed unchanged to every
        // provider.
        mSandbox = extras.getBoolean("sandbox"); // get sandbox value
        mDomain = extras.getString("domain");
        String jsonStr = extras.getString("purchaseJson");
        DenaStoreCnLog.d(TAG, "mSandbox: " + mSandbox);
        DenaStoreCnLog.d(TAG, "jsonStr: " + jsonStr);
        try {
            // On a parse failure nothing else can be read, so the activity finishes and reports
            // failure with an empty transaction id, empty payment name and type and subtype 0; the
            // return keeps initView from running with a null mJson.
            mJson = new JSONObject(jsonStr);
        } catch (JSONException e) {
            String errorMsg = "Parse JSONObject from String failure";
            DenaStoreCnLog.e(TAG, errorMsg, e);
            mActivity.finish();
            // mJson could not be parsed, so no transaction id is available
            PayTask.getInstance(mActivity).notify("", "", 0, 0, PayTask.getInstance(mActivity).buildErrorPayInfo(errorMsg),
                    DPurchaseResult.D_PURCHASE_FAILURE, mOnPurchase);
            return;
        }

        // initiate the view for payment picker
        this.R = LCMResource.getInstance(this);
        // initView fills supportedPayType as its first step, and the provider setup below depends
        // on that map being filled already.
        this.initView();
        int deviceWidth = DenaStoreCnUtil.getDeviceWidth(mActivity);
        int orientation = DenaStoreCnUtil.getDeviceOrientation(mActivity);

        // In landscape the height is used instead of the width, so the dialog is sized from the
        // other screen dimension than in portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceWidth = DenaStoreCnUtil.getDeviceHeight(mActivity);
        }

        // The dialog is square at 80% of the chosen dimension, truncated by the int cast: 1080
        // gives 864.0, so 864 by 864; 1081 gives 864.8, also 864.
        int width = (int) (deviceWidth * 0.8);
        int height = width;

        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(width, height);

        setContentView(dialogView, layoutParams);

        // Initiate payment provider instance according to supported payment
        try {
            // Only JSONException from toJSONObject is handled by this block; getPaymentInstance
            // can also throw IllegalArgumentException when the domain is empty or null.
            if (supportedPayType.containsKey(1)) {
                JSONObject paymentInfo = supportedPayType.get(1).toJSONObject();
                payInsMap.put(1, getPaymentInstance(this, "AliPay", paymentInfo, mSandbox, mDomain));
            }

            if (supportedPayType.containsKey(2)) {
                JSONObject paymentInfo = supportedPayType.get(2).toJSONObject();
                payInsMap.put(2, getPaymentInstance(this, "WeChat", paymentInfo, mSandbox, mDomain));
            }

        } catch (JSONException e) {
            String errorMsg = "Parse payment info which is used by initiation of payment instance error";
            DenaStoreCnLog.e(TAG, errorMsg, e);
            // There is no return after this, so the forwarding loop below still runs for any
            // provider that was added before the exception.
            mActivity.finish();
            PayTask.getInstance(mActivity).notify(mJson.optString("d_transactionId"), "", 0, 0, PayTask.getInstance(mActivity).buildErrorPayInfo(errorMsg),
                    DPurchaseResult.D_PURCHASE_FAILURE, mOnPurchase);
            mActivity.finish();
        }

        // onCreate() event to payment provider
        if (payInsMap != null && !payInsMap.isEmpty()) {
            for (Map.Entry<Integer, DenaCnPaymentProvider> entry : payInsMap.entrySet()) {
                entry.getValue().onCreate(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground, for example while the payment app is in front, hides the
        // progress spinner.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DenaStoreCnLog.i(TAG, "onDestroy()");
        // onDestroy() event to payment provider
        if (payInsMap != null && !payInsMap.isEmpty()) {
            for (Map.Entry<Integer, DenaCnPaymentProvider> entry : payInsMap.entrySet()) {
                // The providers' own lifecycle method is named onDestory; each provider built in
                // onCreate gets this call.
                entry.getValue().onDestory(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is reported as a cancel with no payment name and type 0, and the event
        // is then passed on to the default handling. This assumes mJson was parsed, which holds
        // whenever onCreate got past its parse step.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            String errorMsg = "User canceled";
            PayTask.getInstance(mActivity).notify(mJson.optString("d_transactionId"), "", 0, 0, PayTask.getInstance(mActivity).buildErrorPayInfo(errorMsg),
                    DPurchaseResult.D_PURCHASE_CANCEL, mOnPurchase);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * handle result from other Activity<br>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // find the payment instance which selected by user and onActivityResult event to
        // it.
        DenaStoreCnLog.i(TAG, "selectedPayType: " + mSelectedPayType + ". This onActivityResult event will be handled by " + mSelectedPayType);
        // Only the provider of the most recent button click sees the result, which lets it read
        // the reply of the payment screen it launched.
        if (payInsMap != null && payInsMap.get(mSelectedPayType) != null) {
            payInsMap.get(mSelectedPayType).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void initView() {
        // Must run before the views below, because button visibility depends on the map it fills.
        this.getSupportedPayment();

        dialogView = R.getLayoutForView("dena_store_cn_payment_picker");
        amount = (TextView) dialogView.findViewById(R.getId("dena_store_cn_payment_amount_tv"));
        amount.setText(mJson.optString("price"));
        alipayTv = (TextView) dialogView.findViewById(R.getId("dena_store_cn_payment_alipay_tv"));
        wechatTv = (TextView) dialogView.findViewById(R.getId("dena_store_cn_payment_wechat_tv"));
        close = (ImageView) dialogView.findViewById(R.getId("close"));
        wechat = (ImageView) dialogView.findViewById(R.getId("wechat"));
        // The WeChat and AliPay controls are only ever made visible here, never hidden, so a type
        // missing from payway keeps whatever visibility the layout gives it.
        if (supportedPayType.containsKey(2)) {
            wechat.setVisibility(View.VISIBLE);
            wechatTv.setVisibility(View.VISIBLE);
        }

        alipay = (ImageView) dialogView.findViewById(R.getId("alipay"));
        if (supportedPayType.containsKey(1)) {
            alipay.setVisibility(View.VISIBLE);
            alipayTv.setVisibility(View.VISIBLE);
        }

        // Closing finishes the picker and reports a cancel with the transaction id but no payment
        // name, type or subtype.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PaymentPickerActivity.this.mActivity.finish();
                String errorMsg = "User canceled";
                PayTask.getInstance(PaymentPickerActivity.this.mActivity).notify(PaymentPickerActivity.this.mJson.optString("d_transactionId"),
                        "", 0, 0, PayTask.getInstance(PaymentPickerActivity.this.mActivity).buildErrorPayInfo(errorMsg),
                        DPurchaseResult.D_PURCHASE_CANCEL, mOnPurchase);
            }
        });

        alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DenaStoreCnLog.i(TAG, "Selected payType: alipay");
                // One dialog instance is shared by both buttons, so repeated clicks reuse it
                // instead of stacking new dialogs.
                if (progressDialog == null) {
                    progressDialog = new CommonProgressDialog(PaymentPickerActivity.this.mActivity);
                }
                progressDialog.show();

                // The AliPay button is shown only when key 1 is in supportedPayType, and onCreate
                // then puts an AliPay provider under key 1.
                DenaCnPaymentProvider dpp = payInsMap.get(1);
                dpp.purchase(PaymentPickerActivity.this.mActivity, PaymentPickerActivity.this.mJson, new DenaCnPaymentProvider.OnPurchase() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        DenaStoreCnLog.e(TAG, "purchase error. \nerrorCode: " + errorCode + "\nerrorMsg: " + errorMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        JSONObject payInfo = null;
                        Map<String, Object> payInfoMap = new HashMap<String, Object>();
                        payInfoMap.put("errorCode", errorCode);
                        payInfoMap.put("errorMsg", errorMsg);
                        // The map becomes a JSON object with the fields "errorCode" and
                        // "errorMsg", for example {"errorCode":4000,"errorMsg":"..."}, which is
                        // sent as the pay info of the failure report.
                        payInfo = new JSONObject(payInfoMap);

                        DPurchaseResult result = DPurchaseResult.D_PURCHASE_FAILURE;
                        // 1002: canceled by user
                        if (errorCode == 1002) {
                            result = DPurchaseResult.D_PURCHASE_CANCEL;
                            DenaStoreCnLog.w(TAG, "AliPay result: canceled. Do not close picker and do not notify to D-Server");
                        } else {
                            result = DPurchaseResult.D_PURCHASE_FAILURE;
                            DenaStoreCnLog.w(TAG, "AliPay result: failed. Close picker and return result to LCMSDK");
                            // close picker
                            PaymentPickerActivity.this.mActivity.finish();

                            // notify to D-Server
                            PayTask.getInstance(PaymentPickerActivity.this.mActivity).notify(PaymentPickerActivity.this.mJson.optString("d_transactionId"),
                                    supportedPayType.get(1).getName(),
                                    supportedPayType.get(1).getType(),
                                    supportedPayType.get(1).getSubtype(),
                                    payInfo, result,
                                    mOnPurchase);
                        }


                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        DenaStoreCnLog.d(TAG, "purchase succeed. response=" + response);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        DenaStoreCnLog.w(TAG, "Purchase by AliPay succeeded, close picker and notify to D-Server");
                        // close picker
                        PaymentPickerActivity.this.mActivity.finish();

                        // notify to D-Server
                        PayTask.getInstance(PaymentPickerActivity.this.mActivity).notify(PaymentPickerActivity.this.mJson.optString("d_transactionId"),
                                supportedPayType.get(1).getName(),
                                supportedPayType.get(1).getType(),
                                supportedPayType.get(1).getSubtype(),
                                response,
                                DPurchaseResult.D_PURCHASE_SUCCESS,
                                mOnPurchase);
                    }

                });
                // Set after purchase() returns; any activity result from the launched payment
                // screen arrives later, by which time this field points to AliPay.
                mSelectedPayType = 1;
            }

        });

        wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DenaStoreCnLog.i(TAG, "Selected payType: wechat");
                if (progressDialog == null) {
                    progressDialog = new CommonProgressDialog(PaymentPickerActivity.this.mActivity);
                }
                progressDialog.show();

                // Key 2 holds the WeChat provider, which was built with the application context
                // instead of this activity.
                DenaCnPaymentProvider dpp = payInsMap.get(2);
                dpp.purchase(PaymentPickerActivity.this.mActivity, PaymentPickerActivity.this.mJson, new DenaCnPaymentProvider.OnPurchase() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        DenaStoreCnLog.e(TAG, "purchase error. \nerrorCode: " + errorCode + "\nerrorMsg: " + errorMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        JSONObject payInfo = null;
                        Map<String, Object> payInfoMap = new HashMap<String, Object>();
                        payInfoMap.put("errorCode", errorCode);
                        payInfoMap.put("errorMsg", errorMsg);
                        payInfo = new JSONObject(payInfoMap);

                        DPurchaseResult result = DPurchaseResult.D_PURCHASE_FAILURE;
                        // 1002: canceled by user
                        if (errorCode == 1002) {
                            result = DPurchaseResult.D_PURCHASE_CANCEL;
                            DenaStoreCnLog.w(TAG, "WeChat pay result: canceled. Do not close picker and do not notify to D-Server");
                        } else {
                            result = DPurchaseResult.D_PURCHASE_FAILURE;
                            DenaStoreCnLog.w(TAG, "WeChat pay result: failed. Close picker and notify to D-Server");
                            // close picker
                            PaymentPickerActivity.this.mActivity.finish();

                            // notify to D-Server
                            PayTask.getInstance(PaymentPickerActivity.this.mActivity).notify(PaymentPickerActivity.this.mJson.optString("d_transactionId"),
                                    supportedPayType.get(2).getName(),
                                    supportedPayType.get(2).getType(),
                                    supportedPayType.get(2).getSubtype(),
                                    payInfo, result,
                                    mOnPurchase);
                        }
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        DenaStoreCnLog.d(TAG, "purchase succeed. response=" + response);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        DenaStoreCnLog.w(TAG, "Purchase by WeChat succeeded, close picker and return result to LCMSDK");
                        // close picker
                        PaymentPickerActivity.this.mActivity.finish();

                        // notify to D-Server
                        PayTask.getInstance(PaymentPickerActivity.this.mActivity).notify(PaymentPickerActivity.this.mJson.optString("d_transactionId"),
                                supportedPayType.get(2).getName(),
                                supportedPayType.get(2).getType(),
                                supportedPayType.get(2).getSubtype(),
                                response,
                                DPurchaseResult.D_PURCHASE_SUCCESS,
                                mOnPurchase);
                    }

                });
                // Recorded after purchase() returns so that onActivityResult forwards the next
                // result to the WeChat provider.
                mSelectedPayType = 2;
            }

        });
    }


    /**
     * Get supported payment and convert them into Payment Object. <br>
     */
    private void getSupportedPayment() {
        // optJSONArray gives null when "payway" is missing or is not an array; then no type is
        // added, neither button becomes visible and no provider is created.
        JSONArray paymentArr = this.mJson.optJSONArray("payway");
        DenaStoreCnLog.d(TAG, "paymentArr:" + paymentArr);
        if (paymentArr != null) {
            for (int i = 0; i < paymentArr.length(); i++) {
                try {
                    JSONObject payJson = (JSONObject) paymentArr.get(i);
                    // optInt yields 0 for a missing or non-numeric "type", so such entries, like
                    // any type other than 1 or 2, are skipped. The priority is stored on the bean
                    // but this class does not use it to order anything.
                    if (payJson.optInt("type") == 1) {
                        AliPay payment = new AliPay();
                        payment.setName(payJson.optString("name"));
                        payment.setType(payJson.optInt("type"));
                        payment.setSubtype(payJson.optInt("subtype"));
                        payment.setPriority(payJson.optInt("priority"));
                        JSONObject params = payJson.optJSONObject("params");
                        payment.setParams(params);
                        supportedPayType.put(1, payment);
                    } else if (payJson.optInt("type") == 2) {
                        WeChat payment = new WeChat();
                        payment.setName(payJson.optString("name"));
                        payment.setType(payJson.optInt("type"));
                        payment.setSubtype(payJson.optInt("subtype"));
                        payment.setPriority(payJson.optInt("priority"));
                        JSONObject params = payJson.optJSONObject("params");
                        payment.setParams(params);
                        supportedPayType.put(2, payment);
                    }
                } catch (JSONException e) {
                    String errorMsg = "Parse supported payment array error";
                    DenaStoreCnLog.e(TAG, errorMsg, e);
                    // The loop continues after this catch, so several bad entries would each
                    // finish the activity and send another failure report.
                    mActivity.finish();
                    PayTask.getInstance(mActivity).notify(mJson.optString("d_transactionId"), "", 0, 0, PayTask.getInstance(mActivity).buildErrorPayInfo(errorMsg),
                            DPurchaseResult.D_PURCHASE_FAILURE, mOnPurchase);
                }
            }

        }
    }

    /**
     * Checks its arguments and then maps "AliPay" to an AliPayProvider and "WeChat" to a
     * WeChatProvider; any other payType returns null, though onCreate passes only those two. A
     * null or empty domain throws IllegalArgumentException instead of returning.
     */
    private DenaCnPaymentProvider getPaymentInstance(Activity activity, String payType,
                                                     JSONObject paymentInfo, boolean sandbox,
                                                     String domain)
            throws IllegalArgumentException {
        // validate whether parameters are available
        if (payType == null || "".equals(payType) || activity == null || paymentInfo == null ||
                "".equals(domain) || domain == null) {
            String msg = "activity & payType & paymentInfo & domain can not be null";
            DenaStoreCnLog.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
        DenaCnPaymentProvider provider = null;

        if ("AliPay".equals(payType)) {
            provider = new AliPayProvider(activity, paymentInfo, sandbox, domain);
        } else if ("WeChat".equals(payType)) {
            // WeChatProvider gets the application context, whereas AliPayProvider gets the
            // activity itself.
            provider = new WeChatProvider(activity.getApplicationContext(), paymentInfo, sandbox, domain);
        }

        return provider;
    }

}
