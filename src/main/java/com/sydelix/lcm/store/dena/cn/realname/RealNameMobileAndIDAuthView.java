/*
 * Shows a real-name verification form with name, ID number, mobile number and SMS verification
 * code, and submits it to the server. The send-code click checks only the mobile number, locks
 * that field and starts a countdown, then asks RealNameTask to send a code. The handler made in
 * initTimer swaps the send and resend controls when the countdown starts and ends. doSubmit checks
 * all four fields in a fixed order and opens a confirmation dialog, and its positive button calls
 * submitTask. submitTask disables the inputs until a callback re-enables them and stores the
 * result in RealNameInfo on success.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnTimerManager;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import org.json.JSONObject;

/**
 * Implements IRealNameView through doSubmit and checkNotEmpty, and is itself the layout root,
 * because initView inflates the form into this view.
 */
public class RealNameMobileAndIDAuthView extends LinearLayout implements IRealNameView {

    private static final String TAG = RealNameMobileAndIDAuthView.class.getSimpleName();
    /**
     * Sets the countdown length: it is passed as the count to the timer manager and used as the
     * base for the remaining-seconds label, so a value of 60 makes the first tick show "(59)".
     */
    private static final int MAX_TIMES = 60;
    private Context mContext;
    /**
     * Is the same object as mContext cast to Activity, so the constructor throws
     * ClassCastException unless the view is built with an Activity; it is used for toasts,
     * background changes, RealNameInfo and the activity result.
     */
    private Activity mActivity;
    private LayoutInflater inflater;
    private LCMResource R;
    private EditText nameEt;
    private EditText idNumEt;
    private EditText phoneNumEt;
    private EditText verifyCodeEt;
    /**
     * Must hold the send label as child 0 and the resend layout as child 1, because
     * sendVerifyBtnSwitcher reads the children by index.
     */
    private LinearLayout sendCodeLl;
    /**
     * Wraps the mobile field and carries its background state, so error and focus styles for the
     * mobile number are applied here rather than to phoneNumEt.
     */
    private LinearLayout phoneNumberLl;
    private TextView remainTv;
    private DenaStoreCnTimerManager timer;
    /**
     * Is created on the first successful doSubmit and reused afterwards; its contents and buttons
     * are set again on every show.
     */
    private RealNameConfirmDialog confirmDialog;
    /**
     * Is created lazily and shared by the send-code request and the form submit, whichever runs
     * first.
     */
    private RealNameTask rnTask;

    /**
     * Builds the views before the timer because the timer's handler updates remainTv and
     * sendCodeLl, which initView looks up.
     */
    public RealNameMobileAndIDAuthView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) mContext;
        R = LCMResource.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        initTimer();
    }

    private void initView() {
        DenaStoreCnLog.d(TAG, "initView()");
        // Inflates with this as parent, so the layout's views become children of this LinearLayout
        // and findViewById below can find them.
        inflater.inflate(R.getLayoutForId("dena_store_cn_real_name_mobile_and_id_view"), this);
        nameEt = (EditText) findViewById(R.getId("dena_store_cn_real_name_name_et"));
        idNumEt = (EditText) findViewById(R.getId("dena_store_cn_real_name_id_et"));
        phoneNumberLl = (LinearLayout) findViewById(R.getId("dena_store_cn_real_name_phone_number_ll"));
        phoneNumEt = (EditText) findViewById(R.getId("dena_store_cn_real_name_mobile_et"));
        verifyCodeEt = (EditText) findViewById(R.getId("dena_store_cn_real_name_mobile_verify_code_et"));
        sendCodeLl = (LinearLayout) findViewById(R.getId("dena_store_cn_real_name_mobile_send_code_ll"));
        remainTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_mobile_remain_tv"));
        //输入框改变监听，检测必填项
        nameEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
        //设置焦点改变监听
        nameEt.setOnFocusChangeListener(new OnFocusChangeListener());
        idNumEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
        idNumEt.setOnFocusChangeListener(new OnFocusChangeListener());
        phoneNumEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
        phoneNumEt.setOnFocusChangeListener(new OnFocusChangeListener());
        verifyCodeEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
        verifyCodeEt.setOnFocusChangeListener(new OnFocusChangeListener());

        // Each input gets its own watcher and focus listener instance, and only the send-code area
        // gets a click handler; the form's submit button is held by
        // RealNameAuthenticationActivity.
        sendCodeLl.setOnClickListener(new SendClickListener());
    }

    private void initTimer() {
        // The no-argument Handler binds to the Looper of the thread that runs the constructor, so
        // view updates in handleMessage run on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DenaStoreCnTimerManager.LOAD_PROGRESS:
                        int timerId = msg.arg1;
                        DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
                        // Swaps the controls only on the first progress message, so later ticks
                        // change just the label; a countdown that never sends arg1 equal to 1
                        // would leave the send label showing.
                        if (timerId == 1) {
                            //第一次进入切换“发送”和“重发”按钮的显示状态，同时禁用发送按钮，启用重发按钮
                            sendVerifyBtnSwitcher();
                        }
                        // Computes the label from the tick number: arg1 of 1 gives "(59)", arg1 of
                        // 45 gives "(15)" and arg1 of 60 gives "(0)".
                        int remain = MAX_TIMES - timerId;
                        String resendDisp = "(" + remain + ")";
                        if (remainTv != null) {
                            remainTv.setText(resendDisp);
                        }
                        break;
                    // Sends the controls back to their send state; this also happens when a
                    // send-code callback calls closeTimer early.
                    case DenaStoreCnTimerManager.CLOSE_PROGRESS:
                        DenaStoreCnLog.d(TAG, "Timer closed.");
                        //切换“发送”和“重发”按钮的显示状态，同时启用发送按钮，禁用重发按钮
                        sendVerifyBtnSwitcher();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Passes the handler together with 0, 1000 and MAX_TIMES; the messages it sends back are
        // the LOAD_PROGRESS and CLOSE_PROGRESS cases handled above.
        timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
    }

    /**
     * 切换发送和重发按钮的显示和禁用
     */
    private void sendVerifyBtnSwitcher() {
        // Toggles on the current visibility of child 0: a visible send label becomes hidden and
        // the area is disabled, a gone label returns and the area is enabled, and INVISIBLE or a
        // missing child only logs a warning.
        if (sendCodeLl != null) {
            View sendTv = sendCodeLl.getChildAt(0);
            View resendLl = sendCodeLl.getChildAt(1);
            if (sendTv != null && resendLl != null && sendTv.getVisibility() == VISIBLE) {
                sendTv.setVisibility(GONE);
                resendLl.setVisibility(VISIBLE);
                // Disables the whole send area while the resend countdown is shown, so the user
                // cannot ask for another code until CLOSE_PROGRESS switches it back.
                DenaStoreCnUtil.componentsEnable(false, sendCodeLl);
            } else if (sendTv != null && resendLl != null && sendTv.getVisibility() == GONE) {
                sendTv.setVisibility(VISIBLE);
                resendLl.setVisibility(GONE);
                DenaStoreCnUtil.componentsEnable(true, sendCodeLl);
            } else {
                DenaStoreCnLog.w(TAG, "sendTv or resendLl not found, check it!");
            }
        }
    }

    @Override
    public void doSubmit() {
        // Checks fields in this order and stops at the first failure: mobile empty, code empty,
        // mobile format, code format, name empty, ID empty. Each failing branch shows one toast,
        // marks only the failing field with STATUS_ERROR and resets the other three to
        // STATUS_NORMAL, so earlier red markers do not remain.
        DenaStoreCnLog.d(TAG, "doSubmit()");
        // 提交表单前进行参数验证
        if (DenaStoreCnUtil.isEditTextEmpty(phoneNumEt)) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_mobile"));
            // Marks the wrapper layout, matching the focus listener, which also styles the wrapper
            // instead of the mobile EditText.
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
        } else if (DenaStoreCnUtil.isEditTextEmpty(verifyCodeEt)) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_verify_code"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
        } else if (!DenaStoreCnUtil.isPhoneNumber(phoneNumEt.getText().toString().trim())) {
            // Runs the format checks on trimmed text after both emptiness checks pass, so a mobile
            // of "123" with a filled code reaches this branch and only the mobile wrapper turns
            // red.
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_invalid_mobile"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
        } else if (!DenaStoreCnUtil.isValidVerifyCode(verifyCodeEt.getText().toString().trim())) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_invalid_verify_code"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
        } else if (DenaStoreCnUtil.isEditTextEmpty(nameEt)) {
            // Name and ID are checked only for emptiness here; their values are not validated
            // before the server answers.
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_name"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
        } else if (DenaStoreCnUtil.isEditTextEmpty(idNumEt)) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_id_number"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
        } else {
            // 检查通过改变控件背景为OK
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            // Reached only when every check passed, so all four backgrounds are set back to normal
            // before the dialog opens.
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
            // 验证通过，显示确认框
            if (confirmDialog == null) {
                // Is built with mContext, which the constructor already requires to be an
                // Activity.
                confirmDialog = new RealNameConfirmDialog(mContext);
            }
            // Shows the trimmed values that submitTask will read again, so edits made while the
            // dialog is open would change what is sent.
            confirmDialog.setContent(RealNameConfirmDialog.CONTENT_IDCARD, idNumEt.getText().toString().trim());
            confirmDialog.setContent(RealNameConfirmDialog.CONTENT_NAME, nameEt.getText().toString().trim());
            confirmDialog.setContent(RealNameConfirmDialog.CONTENT_PHONE, phoneNumEt.getText().toString().trim());
            // Passes null as the label, so the button text comes from the dialog; confirming
            // starts the request but does not dismiss the dialog, which the request callbacks do.
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitTask();
                }
            });
            // Cancelling only dismisses the dialog; the inputs stay enabled and unchanged.
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Sends the confirmed form. Inputs and the activity's shared submitBtn are disabled before the
     * request and re-enabled in both callbacks, which prevents a second submit while one is in
     * flight.
     */
    private void submitTask() {
        //关闭输入框等
        DenaStoreCnUtil.componentsEnable(false, phoneNumEt, verifyCodeEt, nameEt, idNumEt,
                RealNameAuthenticationActivity.submitBtn);
        DenaStoreCnLog.d(TAG, "All checks OK, send request!");
        String phoneNum = phoneNumEt.getText().toString().trim();
        String verifyCode = verifyCodeEt.getText().toString().trim();
        // The mobile number and the code are sent as trimmed text, while name and ID are first
        // passed through MD5.encode2Base64.
        String nameStrBase64 = MD5.encode2Base64(nameEt.getText().toString().trim());
        String idNumBase64 = MD5.encode2Base64(idNumEt.getText().toString().trim());

        if (rnTask == null) {
            rnTask = new RealNameTask(mActivity);
        }
        // The ID value comes before the name in the argument list, and REAL_NAME_TYPE_PHONE_AND_ID
        // marks the request as the mobile-plus-ID kind.
        rnTask.realNameSubmit(phoneNum, verifyCode, idNumBase64, nameStrBase64,
                Const.REAL_NAME_TYPE_PHONE_AND_ID, new RealNameTask.OnRealNameSubmit() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Re-enables the inputs and closes the dialog before reading the response,
                        // so the form can be used again whatever the server code is.
                        DenaStoreCnUtil.componentsEnable(
                                true, phoneNumEt, verifyCodeEt, nameEt, idNumEt,
                                RealNameAuthenticationActivity.submitBtn);
                        //关闭确认框
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        // A null response gets no toast and no field marking, only the re-enabling
                        // and dismissal above.
                        if (response != null) {
                            DenaStoreCnLog.d(TAG, "real name submit success, response:" + response.toString());
                            // A missing or non-numeric "code" becomes -1 and falls to the default
                            // branch, so the toast ends with "-1".
                            int code = response.optInt("code", -1);
                            switch (code) {
                                // On success the RealNameInfo singleton is updated before the
                                // activity closes, so readers after finish see the new state.
                                case 200:
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_success"));
                                    //回调并关闭认证界面
                                    RealNameInfo.getInstanse(mActivity).setHasRealName(true);
                                    // Stores -1 for a missing "type" and an empty string for a
                                    // missing "userId".
                                    RealNameInfo.getInstanse(mActivity).setRealNameType(response.optInt("type", -1));
                                    RealNameInfo.getInstanse(mActivity).setStoreUserId(response.optString("userId", ""));
                                    if (mActivity != null) {
                                        Intent i = new Intent();
                                        // Returns the full response JSON under "result" with
                                        // REAL_NAME_RESULT_SUCCESS, then finishes the hosting
                                        // activity.
                                        i.putExtra("result", response.toString());
                                        mActivity.setResult(Const.REAL_NAME_RESULT_SUCCESS, i);
                                        mActivity.finish();
                                    } else {
                                        DenaStoreCnLog.d(TAG, "mActivity is null.");
                                    }
                                    break;
                                // Code 401 marks all four fields red because it does not name a
                                // single field.
                                case 401:
                                    //缺少参数
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_credential_null"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);

                                    break;
                                // Codes 402 to 405 each mark one field red and reset the rest, in
                                // the same way as the local checks in doSubmit.
                                case 402:
                                    //手机号错误
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_invalid_phone"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
                                    break;
                                case 403:
                                    //验证码错误
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_invalid_verify_code"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
                                    break;
                                case 404:
                                    //身份证号错误
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_invalid_id"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                                    break;
                                case 405:
                                    //姓名错误
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_invalid_name"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                                    break;
                                // Code 409 marks all four fields red, like 401, with its own
                                // message.
                                case 409:
                                    //超过限制
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_times_limits"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);

                                    break;
                                // Code 500 resets every field to normal, since no input is at
                                // fault.
                                case 500:
                                    //服务器内部错误
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_server_error"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                                    break;
                                // Any other code, including -1, shows a generic message followed
                                // by the numeric code and clears all markers.
                                default:
                                    //其他未知异常
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_real_name_auth_error_unknown_error")
                                                    + "\n"
                                                    + R.getString("dena_store_cn_real_name_auth_error_unknown_error_code")
                                                    + code);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(DStoreError dStoreError) {
                        // A failed request closes the dialog and re-enables the form without
                        // touching field backgrounds, and the toast adds the error code from
                        // DStoreError.
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        DenaStoreCnUtil.componentsEnable(
                                true, phoneNumEt, verifyCodeEt, nameEt, idNumEt,
                                RealNameAuthenticationActivity.submitBtn);
                        DenaStoreCnUtil.showShortToast(mActivity,
                                R.getString("dena_store_cn_common_error_request_error")
                                        + "\n"
                                        + R.getString("settings_common_error_status_code")
                                        + dStoreError.getErrorCode());
                    }
                });
    }

    @Override
    public boolean checkNotEmpty() {
        // Checks only emptiness, not the mobile or code format, so this can return true for input
        // that doSubmit still rejects.
        return !DenaStoreCnUtil.isEditTextEmpty(nameEt) &&
                !DenaStoreCnUtil.isEditTextEmpty(idNumEt) &&
                !DenaStoreCnUtil.isEditTextEmpty(phoneNumEt) &&
                !DenaStoreCnUtil.isEditTextEmpty(verifyCodeEt);
    }

    /**
     * Handles taps on the send-code area. It needs only a valid mobile number, locks the mobile
     * field and starts the countdown before the request, and unlocks the field in every callback
     * path.
     */
    private class SendClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // 发送验证码

            DenaStoreCnLog.d(TAG, "Start to check inputs!");
            // Checks only the mobile number; name, ID and code may still be empty when a code is
            // sent.
            if (DenaStoreCnUtil.isEditTextEmpty(phoneNumEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                // Resets the code field too, clearing any error left on it by an earlier doSubmit.
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            } else if (!DenaStoreCnUtil.isPhoneNumber(phoneNumEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_invalid_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            } else {
                // 检查通过改变控件背景为OK
                DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                // The mobile field is disabled and the countdown started before the request is
                // sent, so the number cannot change and the button cannot be pressed again while
                // waiting.
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                //关闭手机号码框
                DenaStoreCnUtil.componentsEnable(false, phoneNumEt);
                //开启计时器
                timer.startTimer();
                DenaStoreCnLog.d(TAG, "All checks OK, send request!");
                String phoneNum = phoneNumEt.getText().toString().trim();
                if (rnTask == null) {
                    rnTask = new RealNameTask(mActivity);
                }
                // Sends the trimmed number with the fixed value "86" and the real-name API type;
                // the result is judged by the "status" field of the response.
                rnTask.sendVerifyCode(phoneNum, "86", Const.SEND_VERIFY_API_TYPE_REAL_NAME, new RealNameTask.OnSendVerifyCode() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            // optString gives an empty string for a missing key, so a response
                            // without "status" reaches the last else branch and prints an empty
                            // status.
                            String status = response.optString("status");
                            String verifyCode = response.optString("verifyCode");
                            String message = response.optString("message");
                            // Status "2" stops the countdown at once, letting the user press send
                            // again, and shows the interval message.
                            if ("2".equals(status)) {
                                //间隔时间没到，不能重发
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Interval not reached");
                                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_send_verify_interval_not_reached"));
                            } else if ("1".equals(status)) {
                                // Status "1" keeps the countdown running, so resending stays
                                // blocked until the timer ends on its own.
                                DenaStoreCnLog.d(TAG, "Send verify code success");
                                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_send_verify_msg_success"));
                            } else if ("3".equals(status)) {
                                // Status "3" also stops the countdown, so a failed send can be
                                // retried at once.
                                timer.closeTimer();
                                //发送失败
                                DenaStoreCnLog.d(TAG, "Server response: Send failed");
                                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_send_verify_failed"));
                            } else {
                                // An unknown status shows the raw value but leaves the countdown
                                // running.
                                DenaStoreCnLog.d(TAG, "Send verify unknown status. status=" + status);
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_common_error_unknown_error")
                                                + "\n"
                                                + R.getString("settings_common_error_status_code")
                                                + status);
                            }
                        }
                        // Runs for every response, including null, so the mobile field is always
                        // editable again after a reply while the countdown goes on.
                        DenaStoreCnUtil.componentsEnable(true, phoneNumEt);
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        DenaStoreCnUtil.showShortToast(mActivity,
                                R.getString("dena_store_cn_common_error_request_error")
                                        + "\n"
                                        + R.getString("settings_common_error_status_code")
                                        + dError.getErrorCode());
                        // A request error shows the error code, stops the countdown so the send
                        // control returns, and unlocks the mobile field.
                        timer.closeTimer();
                        DenaStoreCnUtil.componentsEnable(true, phoneNumEt);
                    }
                });
            }
        }

    }

    /**
     * Styles a field by focus: gaining focus sets STATUS_ON_FOCUS and losing it sets
     * STATUS_NORMAL, so leaving a field also clears any error marker on it.
     */
    private class OnFocusChangeListener implements
            android.view.View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 手机号输入框的背景由其外层布局显示
            if (v == phoneNumEt) {
                // Redirects the mobile EditText to its wrapper so focus styling lands on the same
                // view that doSubmit and the response handlers mark.
                v = phoneNumberLl;
            }
            if (hasFocus) {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_ON_FOCUS);
            } else {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_NORMAL);
            }
        }
    }
}
