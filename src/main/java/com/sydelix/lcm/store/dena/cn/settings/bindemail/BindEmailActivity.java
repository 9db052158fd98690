/*
 * Lets the user bind an e-mail address by first requesting a verification code for it and then
 * submitting the address together with that code. A send click validates the address, locks it,
 * starts the timer and calls SettingsTask.sendVerifyEmail; the timer's Handler swaps the send
 * control for a countdown on the first tick and back again when the timer closes. A confirm click
 * validates both fields and calls SettingsTask.bindEmail. On code 200 the activity finishes with
 * RESULT_OK and the parsed UserInfo under the extra userInfo, while the back key and the back
 * arrow finish with RESULT_CANCELED. The static verifyEt lets setCode fill the code field from
 * outside.
 */
package com.sydelix.lcm.store.dena.cn.settings.bindemail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.settings.SettingsTask;
import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnTimerManager;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import org.json.JSONObject;

public class BindEmailActivity extends Activity {
    private static final String TAG = BindEmailActivity.class.getSimpleName();

    /**
     * Passed to the timer and used to work out the number shown beside the resend control: tick id
     * 1 shows (59) and tick id 30 shows (30).
     */
    private static final int MAX_TIMES = 60;

    private LCMResource R;

    /**
     * This activity, kept as the Context handed to toasts, SettingsTask and background changes
     * inside the inner listener classes.
     */
    private BindEmailActivity mActivity;

    private LinearLayout sendLl;
    private TextView remainTv;
    private EditText emailEt;
    /**
     * Static so setCode can fill the code without an activity reference. It points at the field of
     * the most recently created instance until onDestroy clears it.
     */
    private static EditText verifyEt;
    private Button confirmBtn;
    private ImageView backIv;

    /**
     * Created in onCreate and closed in onDestroy; the send listener starts it, and the send
     * callbacks close it early when no e-mail went out.
     */
    private DenaStoreCnTimerManager timer;
    /**
     * Created lazily on the first send or confirm click and then shared by both kinds of request.
     */
    private SettingsTask taskHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        this.R = LCMResource.getInstance(mActivity);
        // The layout must be set before initView, because every findViewById there resolves
        // against it.
        setContentView(R.getLayoutForId("dena_store_cn_settings_bind_email"));
        initView();
        // Runs after initView, and both run before any click can arrive, so the send listener
        // always finds a timer to start.
        initTimer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // goBack records RESULT_CANCELED, the same result the back arrow gives.
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the timer stops further ticks from reaching this activity's views, and clearing
        // verifyEt makes setCode a no-op once the activity is gone.
        timer.closeTimer();
        verifyEt = null;
    }

    private void initView() {
        sendLl = (LinearLayout) findViewById(R.getId("id_settings_bind_email_send_ll"));
        remainTv = (TextView) findViewById(R.getId("id_settings_bind_email_remain_tv"));
        emailEt = (EditText) findViewById(R.getId("id_settings_bind_email_email_et"));
        // Assigns the static field, so from here on setCode writes into this instance's code
        // field.
        verifyEt = (EditText) findViewById(R.getId("id_settings_bind_email_verify_code_et"));
        confirmBtn = (Button) findViewById(R.getId("id_settings_bind_email_confirm_btn"));
        backIv = (ImageView) findViewById(R.getId("id_settings_bind_email_back_iv"));
        emailEt.addTextChangedListener(new TextWatcher());
        emailEt.setOnFocusChangeListener(new OnFocusChangeListener());
        // The same watcher is attached to both fields, so every edit in either field rechecks
        // whether confirm may be enabled.
        verifyEt.addTextChangedListener(new TextWatcher());
        verifyEt.setOnFocusChangeListener(new OnFocusChangeListener());
        sendLl.setOnClickListener(new SendClickListener());
        confirmBtn.setOnClickListener(new ConfirmClickListener());
        backIv.setOnClickListener(new BackClickListener());
    }

    private void initTimer() {
        // Created with no Looper during onCreate, so it is bound to the main thread's Looper and
        // handleMessage may touch views directly.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DenaStoreCnTimerManager.LOAD_PROGRESS: {
                        // timer tick
                        int timerId = msg.arg1;
                        DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
                        // Only the first tick flips the control, so the send label is hidden and
                        // sendLl disabled once per countdown; later ticks just update the number.
                        if (timerId == 1) {
                            sendVerifyBtnSwitcher();
                        }
                        int remain = MAX_TIMES - timerId;
                        String resendDisp = "(" + remain + ")";
                        if (remainTv != null) {
                            remainTv.setText(resendDisp);
                        }
                        break;
                    }
                    case DenaStoreCnTimerManager.CLOSE_PROGRESS:
                        // timer finished
                        DenaStoreCnLog.d(TAG, "Timer closed.");
                        // Flips the control back, making the send label visible and sendLl
                        // clickable again; this relies on the earlier flip at tick 1 having hidden
                        // it.
                        sendVerifyBtnSwitcher();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
        timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
    }

    /**
     * Toggles on the visibility of child 0, so sendLl must hold the send label at index 0 and the
     * resend layout at index 1. A label that is INVISIBLE rather than VISIBLE or GONE matches
     * neither branch and only logs a warning.
     */
    private void sendVerifyBtnSwitcher() {

        if (sendLl != null) {
            View sendTv = sendLl.getChildAt(0);
            View resendLl = sendLl.getChildAt(1);
            if (sendTv != null && resendLl != null && sendTv.getVisibility() == View.VISIBLE) {
                sendTv.setVisibility(View.GONE);
                resendLl.setVisibility(View.VISIBLE);
                // A disabled view does not deliver clicks, so this blocks repeat send requests
                // while the countdown runs.
                componentsEnable(false, sendLl);
            } else if (sendTv != null && resendLl != null && sendTv.getVisibility() == View.GONE) {
                sendTv.setVisibility(View.VISIBLE);
                resendLl.setVisibility(View.GONE);
                componentsEnable(true, sendLl);
            } else {
                DenaStoreCnLog.w(TAG, "sendTv or resendLl not found, check it!");
            }
        }
    }

    /**
     * Applies one enabled state to any number of views; the array itself may be null, but each
     * element must be a real view.
     */
    private void componentsEnable(boolean isEnable, View... views) {
        if (views != null) {
            for (View v : views) {
                v.setEnabled(isEnable);
            }
        }
    }

    private class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Confirm stays disabled until both the address and the code are non-empty, and it is
            // disabled again as soon as either field is cleared.
            if (!DenaStoreCnUtil.isEditTextEmpty(emailEt) && !DenaStoreCnUtil.isEditTextEmpty(verifyEt)) {
                componentsEnable(true, confirmBtn);
            } else {
                componentsEnable(false, confirmBtn);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private class OnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Switches the field's background between the focus and normal states as focus moves
            // between the two fields.
            if (hasFocus) {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_ON_FOCUS);
            } else {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_NORMAL);
            }
        }

    }

    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DenaStoreCnLog.d(TAG, "Start to check inputs!");
            // The address is checked first for emptiness and then for format; each failure marks
            // the address field as an error and resets the code field to normal.
            if (DenaStoreCnUtil.isEditTextEmpty(emailEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_email_error_empty_email"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
            } else if (!DenaStoreCnUtil.isEmail(emailEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_email_error_invalid_email"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
            } else { // All checks OK

                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                // Locks the address while the request is in flight; both callbacks unlock it
                // again.
                componentsEnable(false, emailEt);
                // The countdown starts before the request is even sent, so the send control is
                // disabled at once; a non-200 status or a request error closes the timer early.
                timer.startTimer();
                DenaStoreCnLog.d(TAG, "All checks OK, send request!");
                if (taskHelper == null) {
                    taskHelper = new SettingsTask(mActivity);
                }
                String email = emailEt.getText().toString().trim();
                taskHelper.sendVerifyEmail(email, new SettingsTask.OnSendVerifyEmail() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        if (response != null) {
                            // A missing status becomes -1, which reaches the default branch and is
                            // shown to the user as an unknown code -1.
                            int status = response.optInt("status", -1);
                            response.optString("message");
                            switch (status) {
                                case 200:
                                    DenaStoreCnLog.d(TAG, "Send verify email success");
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_common_send_verify_msg_success"));
                                    break;
                                case 404:
                                    DenaStoreCnLog.d(TAG, "Invalid email");
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("settings_bind_email_error_invalid_email"));
                                    break;
                                case 409:
                                    DenaStoreCnLog.d(TAG, "email has been bound.");
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("settings_bind_email_error_bind_to_another_account"));
                                    break;
                                case 500:
                                    DenaStoreCnLog.d(TAG, "Send verify email failed");
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("dena_store_cn_common_error_server_error"));
                                    break;
                                default:
                                    DenaStoreCnLog.d(TAG, "Send verify email unknown code. code=" + status);
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString("settings_common_error_unknown_error") + "\n"
                                                    + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                            // No e-mail was sent, so the send button is freed at once.
                            if (status != 200) {
                                timer.closeTimer();
                            }
                        }
                        // Runs for every status and also for a null response, so the address
                        // becomes editable again.
                        componentsEnable(true, emailEt);
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_request_error")
                                + "\n" + R.getString("settings_common_error_status_code") + dError.getErrorCode());
                        // A request error, like a non-200 status, stops the countdown early.
                        timer.closeTimer();
                        componentsEnable(true, emailEt);
                    }

                });
            }
        }
    }

    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Checks run in this order, address empty, code empty, address format, then code
            // format, and only the first failure is reported, with its field marked as an error.
            if (DenaStoreCnUtil.isEditTextEmpty(emailEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_email_error_empty_email"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
            } else if (DenaStoreCnUtil.isEditTextEmpty(verifyEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_email_error_empty_code"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
            } else if (!DenaStoreCnUtil.isEmail(emailEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_email_error_invalid_email"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
            } else if (!DenaStoreCnUtil.isValidVerifyCode(verifyEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_bind_email_error_invalid_code"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
            } else { // All checks OK

                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                // Both fields stay locked until one of the bindEmail callbacks unlocks them.
                componentsEnable(false, emailEt, verifyEt);
                DenaStoreCnLog.d(TAG, "All checks OK, send request!");
                if (taskHelper == null) {
                    taskHelper = new SettingsTask(mActivity);
                }
                String email = emailEt.getText().toString().trim();
                String verifyCode = verifyEt.getText().toString().trim();
                taskHelper.bindEmail(email, verifyCode, new SettingsTask.OnBindEmail() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        // Unlocks both fields before the result code is inspected, so the user can
                        // edit again whatever the server answered.
                        componentsEnable(true, emailEt, verifyEt);
                        // The bind response carries its result under code rather than status; a
                        // missing code gives -1 and takes the default branch.
                        int code = response.optInt("code", -1);
                        response.optString("message");
                        JSONObject json = response.optJSONObject("userInfo");
                        // Parsed for every response, but passed on only in the 200 branch.
                        UserInfo userInfo = UserInfo.fromJson(json);
                        switch (code) {
                            case 200:
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_bind_email_msg_success"));
                                // The caller receives RESULT_OK with the updated user under the
                                // extra userInfo; finish then closes this screen.
                                Intent intent = new Intent(mActivity, AccountInfoActivity.class);
                                intent.putExtra("userInfo", userInfo);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 404:
                                // 404 here means a wrong verification code, so the code field is
                                // the one marked as an error.
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_common_error_invalid_verify_code"));
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
                                break;
                            case 409:
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_bind_email_error_bind_to_another_account"));
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_ERROR);
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                                break;
                            case 500:
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_common_error_server_error"));
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                                break;
                            default:
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_common_error_unknown_error") + "\n"
                                                + R.getString("settings_common_error_status_code") + code);
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, emailEt, Const.STATUS_NORMAL);
                                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                                break;
                        }
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        // A failed request shows its error code and unlocks the fields, but leaves
                        // both field backgrounds as they were.
                        componentsEnable(true, emailEt, verifyEt);
                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_request_error")
                                + "\n" + R.getString("settings_common_error_status_code") + dError.getErrorCode());
                    }

                });
            }
        }
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goBack();
        }

    }

    private void goBack() {
        // Gives the caller RESULT_CANCELED, which it can tell apart from the RESULT_OK of a
        // successful bind.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Fills the code field from outside the activity. It does nothing while no live instance has set
     * verifyEt.
     */
    public static void setCode(String text) {
        if (verifyEt != null) {
            verifyEt.setText(text);
        }
    }
}
