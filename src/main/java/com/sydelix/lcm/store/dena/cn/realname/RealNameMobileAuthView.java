/*
 * Builds the phone-number real-name verification form: a phone field, a code field and a send-code
 * control, all inflated from a named layout and looked up through LCMResource. Tapping the send
 * control checks the phone number, starts a countdown timer whose handler swaps the send label for
 * a resend countdown, and asks RealNameTask to send a code. doSubmit checks both fields and shows
 * a confirm dialog. On confirm, submitTask posts the phone number and code. The response code
 * picks a toast and which field is marked as an error, and code 200 stores the result and finishes
 * the host activity with it. The context passed in must be an Activity, since it is cast and used
 * for results, toasts and requests.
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

import org.json.JSONObject;

public class RealNameMobileAuthView extends LinearLayout implements IRealNameView {
    private static final String TAG = RealNameMobileAuthView.class.getSimpleName();

    /**
     * Length of the send-code countdown. It is passed as the timer's count and is the base for
     * turning a tick id into seconds left.
     */
    private static final int MAX_TIMES = 60;
    private LinearLayout phoneNumberLl;
    private EditText phoneNumEt;
    private EditText verifyCodeEt;
    private LinearLayout sendCodeLl;
    private TextView remainTv;

    private Context mContext;
    private Activity mActivity;
    private LayoutInflater inflater;
    /**
     * Resolves layouts, ids and strings by their string names, and shadows the usual generated R
     * class inside this file.
     */
    private LCMResource R;
    private DenaStoreCnTimerManager timer;
    private RealNameTask rnTask;
    /**
     * Created on the first submit whose fields pass all checks, then reused; its button listeners
     * are replaced on each later submit.
     */
    private RealNameConfirmDialog confirmDialog;

    public RealNameMobileAuthView(Context context) {
        super(context);
        mContext = context;
        // Throws ClassCastException unless the view is built with an Activity context; mActivity
        // is then used for toasts, requests and setResult.
        mActivity = (Activity) mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        R = LCMResource.getInstance(context);

        initView();
        initTimer();

        // A task is created here; submitTask and the send listener build a new one only if this
        // field is null.
        rnTask = new RealNameTask(mActivity);
    }

    private void initView() {
        DenaStoreCnLog.d(TAG, "initView()");

        // Inflates with this view as the root, so the layout's children attach directly and the
        // findViewById calls below search them.
        inflater.inflate(R.getLayoutForId("dena_store_cn_real_name_mobile_view"), this);

        phoneNumberLl = (LinearLayout) findViewById(R.getId("dena_store_cn_real_name_phone_number_ll"));
        phoneNumEt = (EditText) findViewById(R.getId("dena_store_cn_real_name_mobile_et"));
        verifyCodeEt = (EditText) findViewById(R.getId("dena_store_cn_real_name_mobile_verify_code_et"));
        sendCodeLl = (LinearLayout) findViewById(R.getId("dena_store_cn_real_name_mobile_send_code_ll"));
        remainTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_mobile_remain_tv"));

        phoneNumEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
        // Both fields share one focus listener class, which moves the phone field's highlight onto
        // its wrapping layout.
        phoneNumEt.setOnFocusChangeListener(new OnFocusChangeListener());

        verifyCodeEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
        verifyCodeEt.setOnFocusChangeListener(new OnFocusChangeListener());

        sendCodeLl.setOnClickListener(new SendClickListener());
    }

    /**
     * Init timer.
     */
    private void initTimer() {
        // A no-argument Handler binds to the constructing thread's Looper, so handleMessage runs
        // on that thread and touches the views there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DenaStoreCnTimerManager.LOAD_PROGRESS:
                        // arg1 carries the tick id. Tick 1 is the first tick, which hides the send
                        // label and shows the disabled resend countdown.
                        int timerId = msg.arg1;
                        DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
                        if (timerId == 1) {
                            sendVerifyBtnSwitcher();
                        }

                        // Seconds left for display: tick 1 gives 60 - 1 = 59, shown as "(59)".
                        int remain = MAX_TIMES - timerId;
                        String resendDisp = "("+remain+")";
                        if (remainTv != null) {
                            remainTv.setText(resendDisp);
                        }
                        break;
                    case DenaStoreCnTimerManager.CLOSE_PROGRESS:
                        DenaStoreCnLog.d(TAG, "Timer closed.");
                        // Closing the timer flips the control back, so the send label returns and
                        // the control is enabled again; this also runs when a send fails and
                        // closeTimer is called.
                        sendVerifyBtnSwitcher();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            };
        };
        // The same handler receives every tick and the close message for the life of this view.
        timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
    }

    /**
     * Switcher of send verify btn and the resend desc.
     * Invoked by the timer handler on the first tick and when the timer is closed.
     */
    private void sendVerifyBtnSwitcher() {
        if (sendCodeLl != null) {
            // Relies on the layout order: child 0 is the send label and child 1 is the resend
            // countdown layout.
            View sendTv = sendCodeLl.getChildAt(0);
            View resendLl = sendCodeLl.getChildAt(1);

            // The send label's current visibility decides the direction, so each call toggles:
            // visible means a countdown is starting, and gone means it has ended.
            if (sendTv != null && resendLl != null && sendTv.getVisibility() == View.VISIBLE) {
                sendTv.setVisibility(View.GONE);
                resendLl.setVisibility(View.VISIBLE);

                // disable it.
                DenaStoreCnUtil.componentsEnable(false, sendCodeLl);
            } else if (sendTv != null && resendLl != null && sendTv.getVisibility() == View.GONE) {
                sendTv.setVisibility(View.VISIBLE);
                resendLl.setVisibility(View.GONE);

                // enable it.
                DenaStoreCnUtil.componentsEnable(true, sendCodeLl);
            } else {
                // Reached when a child is missing or the send label is INVISIBLE rather than
                // VISIBLE or GONE; nothing changes then.
                DenaStoreCnLog.w(TAG, "sendTv or resendLl not found, check it!");
            }
        }
    }

    /**
     * Whether both the phone number and the verify code are filled in.
     */
    @Override
    public boolean checkNotEmpty() {
        // True only when neither field is empty; unlike doSubmit it does not check the phone or
        // code format.
        return !DenaStoreCnUtil.isEditTextEmpty(phoneNumEt)
                && !DenaStoreCnUtil.isEditTextEmpty(verifyCodeEt);
    }

    /**
     * Validates inputs and shows the confirm dialog.
     */
    @Override
    public void doSubmit() {
        DenaStoreCnLog.d(TAG, "doSubmit()");
        // Checks run in this order and stop at the first failure: empty phone, empty code, phone
        // format, code format. Each failure marks one field as an error and resets the other, so
        // an old highlight does not linger.
        if (DenaStoreCnUtil.isEditTextEmpty(phoneNumEt)) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_mobile"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
        } else if (DenaStoreCnUtil.isEditTextEmpty(verifyCodeEt)) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_verify_code"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
        } else if (!DenaStoreCnUtil.isPhoneNumber(phoneNumEt.getText().toString().trim())) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_invalid_mobile"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
        } else if (!DenaStoreCnUtil.isValidVerifyCode(verifyCodeEt.getText().toString().trim())) {
            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_invalid_verify_code"));
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
        } else {
            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);

            // show confirm dialog
            if (confirmDialog == null) {
                confirmDialog = new RealNameConfirmDialog(mContext);
            }
            // The trimmed phone number is what the dialog shows, and submitTask reads it again
            // from the field.
            confirmDialog.setContent(RealNameConfirmDialog.CONTENT_PHONE, phoneNumEt.getText().toString().trim());
            // setButton runs on every submit, so these listeners replace earlier ones on the
            // reused dialog; only the positive button starts the request.
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitTask();
                }
            });
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }
    private void submitTask() {
        // Both fields stay disabled while the request is in flight, so the sent values cannot be
        // edited; each callback below enables them again.
        DenaStoreCnUtil.componentsEnable(false, phoneNumEt, verifyCodeEt);
        DenaStoreCnLog.d(TAG, "All checks OK, send request!");

        String phoneNum = phoneNumEt.getText().toString().trim();
        String verifyCode = verifyCodeEt.getText().toString().trim();

        if (rnTask == null) {
            rnTask = new RealNameTask(mActivity);
        }

        // Empty strings fill the ID number and name, and the type constant marks a phone-based
        // submission.
        rnTask.realNameSubmit(phoneNum, verifyCode, "", "", Const.REAL_NAME_TYPE_PHONE, new RealNameTask.OnRealNameSubmit() {

            @Override
            public void onSuccess(JSONObject response) {
                DenaStoreCnUtil.componentsEnable(true, phoneNumEt, verifyCodeEt);
                // The dialog is dismissed on every success callback, including a null response,
                // which leaves the form unchanged and shows no toast.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                // 认证结果
                // 200 认证成功
                // 401 用户信息不足
                // 402 手机号错误
                // 403 验证码错误
                // 409 错误次数超限
                // 500 服务器异常
                if (response != null) {
                    DenaStoreCnLog.d(TAG, "real name submit success, response:" + response.toString());
                    // A missing or non-numeric code becomes -1 and falls into the default branch,
                    // which appends the raw value to the unknown-error toast, for example -1.
                    int code = response.optInt("code", -1);
                    switch (code) {
                        case 200:
                            DenaStoreCnUtil.showShortToast(mActivity,
                                    R.getString("dena_store_cn_real_name_auth_success"));

                            // Saves the verified state, the type (-1 when absent) and the user id
                            // (empty when absent) before finishing, so later readers of
                            // RealNameInfo see the new state.
                            RealNameInfo.getInstanse(mActivity).setHasRealName(true);
                            RealNameInfo.getInstanse(mActivity).setRealNameType(response.optInt("type", -1));
                            RealNameInfo.getInstanse(mActivity).setStoreUserId(response.optString("userId", ""));
                            if (mActivity != null) {
                                Intent i = new Intent();
                                // The whole response JSON goes back as the "result" extra with the
                                // success result code, and finish then closes the host screen.
                                i.putExtra("result", response.toString());
                                mActivity.setResult(Const.REAL_NAME_RESULT_SUCCESS, i);
                                mActivity.finish();
                            } else {
                                DenaStoreCnLog.d(TAG, "mActivity is null.");
                            }
                            break;
                        case 401:
                            DenaStoreCnUtil.showShortToast(mActivity,
                                    R.getString("dena_store_cn_real_name_auth_error_credential_null"));
                            // The codes pick which field to mark: both fields for 401 and 409, the
                            // phone wrapper for 402, the code field for 403, and neither for 500
                            // and unknown codes.
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
                            break;
                        case 402:
                            DenaStoreCnUtil.showShortToast(mActivity,
                                    R.getString("dena_store_cn_real_name_auth_error_invalid_phone"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                            break;
                        case 403:
                            DenaStoreCnUtil.showShortToast(mActivity,
                                    R.getString("dena_store_cn_real_name_auth_error_invalid_verify_code"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
                            break;
                        case 409:
                            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_auth_error_times_limits"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_ERROR);
                            break;
                        case 500:
                            DenaStoreCnUtil.showShortToast(mActivity,
                                    R.getString("dena_store_cn_real_name_auth_error_server_error"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                            break;
                        default:
                            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_auth_error_unknown_error") +
                                    "\n" + R.getString("dena_store_cn_real_name_auth_error_unknown_error_code") + code);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
                            break;
                    }
                }
            }

            @Override
            public void onError(DStoreError dStoreError) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                // Request failures show the error code from DStoreError, and the fields keep their
                // current highlight.
                DenaStoreCnUtil.componentsEnable(true, phoneNumEt, verifyCodeEt);
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_request_error") +
                        "\n" + R.getString("settings_common_error_status_code") + dStoreError.getErrorCode());
            }
        });
    }

    /**
     * Send verification code
     */
    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DenaStoreCnLog.d(TAG, "Start to check inputs!");
            // Only the phone number is checked here; the code field is just reset to normal.
            if (DenaStoreCnUtil.isEditTextEmpty(phoneNumEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_empty_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            } else if (!DenaStoreCnUtil.isPhoneNumber(phoneNumEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_real_name_error_invalid_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);
            } else {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyCodeEt, Const.STATUS_NORMAL);

                // disable phoneNumEt and start timer
                DenaStoreCnUtil.componentsEnable(false, phoneNumEt);
                // The timer starts before the request, so the countdown and disabled control
                // appear at once; the failure paths close it to bring back the send label.
                timer.startTimer();
                DenaStoreCnLog.d(TAG, "All checks OK, send request!");

                String phoneNum = phoneNumEt.getText().toString().trim();
                if (rnTask == null) {
                    rnTask = new RealNameTask(mActivity);
                }
                // The phone field stays disabled from here until either callback enables it again.
                rnTask.sendVerifyCode(phoneNum, "86", Const.SEND_VERIFY_API_TYPE_REAL_NAME, new RealNameTask.OnSendVerifyCode() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            String status = response.optString("status");
                            response.optString("verifyCode");
                            response.optString("message");

                            // Status "1" keeps the countdown running, while "2" and "3" close it
                            // so the user can retry at once. Any other value shows the raw status
                            // and leaves the countdown running.
                            if ("2".equals(status)) {
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Interval not reached");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_real_name_error_send_verify_interval_not_reached"));
                            } else if ("1".equals(status)) {
                                DenaStoreCnLog.d(TAG, "Send verify code success");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_common_send_verify_msg_success"));
                            } else if ("3".equals(status)) {
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Server response: Send failed");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_real_name_error_send_verify_failed"));
                            } else {
                                DenaStoreCnLog.d(TAG, "Send verify unknown status. status="+status);
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_common_error_unknown_error") + "\n" +
                                        R.getString("settings_common_error_status_code") + status);
                            }
                        }
                        // Runs on every success, including a null response, which leaves the
                        // countdown running with no toast.
                        DenaStoreCnUtil.componentsEnable(true, phoneNumEt);
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        DenaStoreCnUtil.showShortToast(mActivity,
                                R.getString("dena_store_cn_common_error_request_error") + "\n" +
                                R.getString("settings_common_error_status_code") + dError.getErrorCode());
                        timer.closeTimer();
                        DenaStoreCnUtil.componentsEnable(true, phoneNumEt);
                    }
                });
            }
        }
    }

    /**
     * When edittexts get or lost focus, switch background
     */
    private class OnFocusChangeListener
            implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The phone field's highlight is drawn on its wrapping layout, the same layout
            // doSubmit marks; the code field is highlighted itself.
            if (v == phoneNumEt) {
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
