/*
 * Lets the user replace the bound phone number: it shows the current number passed in as the
 * "phoneNumber" extra, requests a verification code, then submits a new number typed twice plus
 * the code. onCreate inflates the layout through LCMResource, wires the listeners in initView,
 * builds the countdown timer in initTimer, and registers an SmsContent only if the READ_SMS check
 * reports true. Tapping send starts the timer and calls SettingsTask.sendVerifyCode; timer
 * messages drive the send/resend toggle and the countdown label. Tapping confirm validates the
 * inputs locally, then calls SettingsTask.bindMobile and returns RESULT_OK with the parsed
 * UserInfo on code 200; the back paths return RESULT_CANCELED. The static verifyEt and setCode let
 * outside code fill the code field of the last created screen.
 */
package com.sydelix.lcm.store.dena.cn.settings.bindmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.store.dena.cn.auth.mobile.SmsContent;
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

/**
 * Implements the permission result callback so that results reaching onRequestPermissionsResult
 * are handed on to PermissionUtils.
 */
public class ModifyMobileActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = ModifyMobileActivity.class.getSimpleName();
    /**
     * Used both as the timer's count and as the start of the countdown label: tick n shows
     * MAX_TIMES - n, so tick 1 shows "(59)" and tick 45 shows "(15)".
     */
    private static final int MAX_TIMES = 60;

    /**
     * Within this class every R.x refers to this field, not to a generated resource class;
     * layouts, ids and strings are resolved by name at run time through it.
     */
    private LCMResource R;
    /**
     * Its messages are handled by the Handler built in initTimer; it is closed on send failures
     * and in onDestroy.
     */
    private DenaStoreCnTimerManager timer;
    /**
     * The currently bound number read from the intent extras; it stays null if the intent has no
     * extras, and it is the number sent with the verification-code request.
     */
    private String phoneNumber;
    /**
     * Set only when the READ_SMS check reports true, hence the null check in onDestroy.
     */
    private SmsContent smsContent;
    /**
     * Same object as this, used as the Context inside the listener and callback classes.
     */
    private ModifyMobileActivity mActivity;

    /**
     * Created on first use by either the send or the confirm click, then reused for both kinds of
     * request.
     */
    private SettingsTask taskHelper;

    /**
     * Wrapping layouts whose backgrounds show focus and error state for newEt and newAgainEt; for
     * verifyEt its own background is changed instead.
     */
    private LinearLayout newLl;
    private LinearLayout newAgainLl;
    private LinearLayout sendLl;
    private TextView oldTv;
    private TextView remainTv;
    private EditText newEt;
    private EditText newAgainEt;
    /**
     * Static so that setCode can reach it without an instance. It holds the field of the most
     * recently created screen until onDestroy clears it.
     */
    private static EditText verifyEt;
    private Button confirmBtn;
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Must be set before the layout id is looked up by name just below.
        R = LCMResource.getInstance(mActivity);

        int resourceId = R.getLayoutForId("dena_store_cn_settings_modify_mobile");
        setContentView(resourceId);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle!=null){
            this.phoneNumber = bundle.getString("phoneNumber");
        }
        initView();
        initTimer();

        // The check is asynchronous; only a true result creates and registers SmsContent with a
        // Handler on this thread, and a failure is just logged.
        PermissionUtils.hasReadSMSPermission(this).start(new com.sydelix.lcm.permission.async.Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                DenaStoreCnLog.d(TAG, "has READ_SMS permission:" + result);
                if (result) {
                    smsContent = new SmsContent(new Handler(), mActivity);
                    smsContent.register();
                }
            }

            @Override
            public void onError(Exception e) {
                DenaStoreCnLog.e(TAG, e.getMessage(), e);
            }
        });
    }



    /**
     * Like the back icon, this ends in goBack, so the caller is given RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    /**
     * Unregisters SmsContent if one was created, stops the countdown and clears the static
     * verifyEt so that setCode no longer writes into this screen's field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsContent != null) {
            smsContent.unRegister();
        }
        timer.closeTimer();
        verifyEt = null;
    }

    /**
     * Looks up every view by name through R, shows the old number and attaches the listeners; it
     * also stores the code field in the static verifyEt that setCode uses.
     */
    private void initView() {
        newLl = (LinearLayout) findViewById(R.getId("id_settings_modify_mobile_new_ll"));
        newAgainLl = (LinearLayout) findViewById(R.getId("id_settings_modify_mobile_new_again_ll"));
        sendLl = (LinearLayout) findViewById(R.getId("id_settings_modify_mobile_send_ll"));
        oldTv = (TextView) findViewById(R.getId("id_settings_modify_mobile_old_tv"));
        remainTv = (TextView) findViewById(R.getId("id_settings_modify_mobile_remain_tv"));
        newEt = (EditText) findViewById(R.getId("id_settings_modify_mobile_new_et"));
        newAgainEt = (EditText) findViewById(R.getId("id_settings_modify_mobile_new_again_et"));
        verifyEt = (EditText) findViewById(R.getId("id_settings_modify_mobile_verify_code_et"));
        confirmBtn = (Button) findViewById(R.getId("id_settings_modify_mobile_confirm_btn"));
        backIv = (ImageView) findViewById(R.getId("id_settings_modify_mobile_back_iv"));

        DenaStoreCnLog.d(TAG, "currently bind phoneNumber: " + phoneNumber);
        oldTv.setText(phoneNumber);



        // Each field gets its own TextWatcher, but every one checks all three fields, so an edit
        // in any of them re-evaluates whether confirmBtn is enabled.
        newEt.addTextChangedListener(new TextWatcher());
        newEt.setOnFocusChangeListener(new OnFocusChangeListener());
        newAgainEt.addTextChangedListener(new TextWatcher());
        newAgainEt.setOnFocusChangeListener(new OnFocusChangeListener());
        verifyEt.addTextChangedListener(new TextWatcher());
        verifyEt.setOnFocusChangeListener(new OnFocusChangeListener());
        sendLl.setOnClickListener(new SendClickListener());
        confirmBtn.setOnClickListener(new ConfirmClickListener());
        backIv.setOnClickListener(new BackClickListener());
    }

    /**
     * Builds the Handler that turns timer messages into UI changes on the send area and the
     * countdown label.
     */
    private void initTimer() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DenaStoreCnTimerManager.LOAD_PROGRESS:
                        // arg1 carries the tick number; only tick 1 flips the send area, so later
                        // ticks just update the label.
                        int timerId = msg.arg1;
                        DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
                        if(timerId == 1){  //always sendVerifyBtnSwitcher after once click sending button.
                            sendVerifyBtnSwitcher();
                        }
                        // Example: tick 12 gives a remain of 48, and the label reads "(48)".
                        int remain = MAX_TIMES - timerId;
                        String resendDisp = "(" + remain + ")";
                        if (remainTv != null) {
                            remainTv.setText(resendDisp);
                        }
                        break;
                    // Closing flips the send area back, which re-enables sendLl so that another
                    // code can be requested.
                    case DenaStoreCnTimerManager.CLOSE_PROGRESS:
                        DenaStoreCnLog.d(TAG, "Timer closed.");
                        sendVerifyBtnSwitcher();
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            }
        };

        // Uses MAX_TIMES as its count, matching the range of the countdown label.
        timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
    }

    /**
     * Toggles based on the current state: child 0 is the send text and child 1 the resend layout.
     * If the send text is visible, it is hidden, the resend layout is shown and sendLl is
     * disabled; otherwise the reverse happens. Each call flips the state, so the tick-1 call and
     * the close call have to pair up.
     */
    private void sendVerifyBtnSwitcher(){
        if(sendLl != null){
            View sendTv = sendLl.getChildAt(0);
            View resendLl = sendLl.getChildAt(1);

            if(sendTv != null && resendLl != null && sendTv.getVisibility() == View.VISIBLE){
                sendTv.setVisibility(View.GONE);
                resendLl.setVisibility(View.VISIBLE);
                componentsEnable(false, sendLl);
            }else if(sendTv != null && resendLl != null && sendTv.getVisibility() == View.GONE){
                sendTv.setVisibility(View.VISIBLE);
                resendLl.setVisibility(View.GONE);
                componentsEnable(true, sendLl);
            }else{
                // Reached when either child is missing, or when the send text is INVISIBLE rather
                // than VISIBLE or GONE.
                DenaStoreCnLog.w(TAG, "sendTv or resendLl not found, check it!");
            }
        }
    }
    /**
     * Applies the same enabled state to each given view; a null array is ignored.
     */
    private void componentsEnable(boolean enable, View... views){
        if(views != null){
            for(View v : views){
                v.setEnabled(enable);
            }
        }
    }


    /**
     * Watcher type attached to newEt, newAgainEt and verifyEt; only onTextChanged does any work.
     */
    private class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //只有当三个输入框内容都不为空时才能够点击
            if (DenaStoreCnUtil.isEditTextEmpty(newEt)
                    || DenaStoreCnUtil.isEditTextEmpty(verifyEt)
                    || DenaStoreCnUtil.isEditTextEmpty(newAgainEt)) {
                componentsEnable(false, confirmBtn);
            } else {
                componentsEnable(true, confirmBtn);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Shows focus on the field's wrapper: newEt and newAgainEt are swapped for newLl and
     * newAgainLl before the background is set, while verifyEt, which has no wrapper here, gets the
     * background itself.
     */
    private class OnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (view == newEt) {
                view = newLl;
            }
            if (view == newAgainEt) {
                view = newAgainLl;
            }
            if (hasFocus) {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, view, Const.STATUS_ON_FOCUS);
            } else {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, view, Const.STATUS_NORMAL);
            }
        }
    }

    /**
     * Requests a code for the currently bound number. The timer starts before the request, so the
     * countdown runs while the request is pending; statuses 2 and 3 and a request error close it
     * again, which switches the send area back.
     */
    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            DenaStoreCnLog.d(TAG, "Start to check inputs!");

            // Clears any error background left on the code field by an earlier confirm.
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);

            timer.startTimer();

            {
                DenaStoreCnLog.d(TAG, "All checks OK, send request!");
                if (taskHelper == null) {
                    taskHelper = new SettingsTask(mActivity);
                }

                // The second argument is an empty string; the type constant is the same one that
                // bindMobile gets below.
                taskHelper.sendVerifyCode(phoneNumber, ""
                        , Const.SEND_VERIFY_API_TYPE_MODIFY_MOBILE_NEW, new SettingsTask.OnSendVerifyCode() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response shows nothing and leaves the countdown running.
                        if (response != null) {
                            // The status is compared as a string: "1" means success, "2" that the
                            // interval was not reached and "3" that sending failed; any other
                            // value is shown appended to the unknown-error text. The countdown
                            // keeps running for "1" and for unknown values.
                            String status = response.optString("status");
                            response.optString("message");

                            if ("1".equals(status)) {
                                DenaStoreCnLog.d(TAG, "Send verify code success");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_common_send_verify_msg_success"));
                            } else if ("2".equals(status)) {
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Interval not reached");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_modify_mobile_error_send_verify_interval_not_reached"));
                            } else if ("3".equals(status)) {
                                timer.closeTimer();
                                DenaStoreCnLog.d(TAG, "Server response: Send failed");
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_modify_mobile_error_send_verify_failed"));
                            } else {
                                DenaStoreCnLog.d(TAG, "Send verify unknown status. status=" + status);
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("settings_common_error_unknown_error") + "\n"
                                                + R.getString("settings_common_error_status_code") + status);

                            }
                        }
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        DenaStoreCnUtil.showShortToast(mActivity,
                                R.getString("dena_store_cn_common_error_request_error") + "\n"
                                        + R.getString("settings_common_error_status_code") + dError.getErrorCode());
                        timer.closeTimer();
                    }
                });
            }
        }
    }

    /**
     * Validates locally in a fixed order and stops at the first failure, marking that field's
     * background as error and the others as normal; bindMobile is called only when every check
     * passes.
     */
    private class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (DenaStoreCnUtil.isEditTextEmpty(newEt)) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_empty_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                return;
            }
            if (DenaStoreCnUtil.isEditTextEmpty(newAgainEt)) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_empty_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                return;
            }
            if (DenaStoreCnUtil.isEditTextEmpty(verifyEt)) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_empty_code"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);

                return;
            }

            // The comparison is on trimmed text: "13800000000 " and "13800000000" count as equal,
            // while "13800000000" against "13800000001" marks both number wrappers as error.
            if (!newEt.getText().toString().trim().equals(newAgainEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_different_two_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);

                return;
            }
            // The match test runs first, so a mismatch is reported even when one of the numbers
            // also has a bad format.
            if (!DenaStoreCnUtil.isPhoneNumber(newEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_invalid_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                return;
            }
            if (!DenaStoreCnUtil.isPhoneNumber(newAgainEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_invalid_mobile"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                return;
            }
            if (!DenaStoreCnUtil.isValidVerifyCode(verifyEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity
                        , R.getString("settings_modify_mobile_error_invalid_code"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
                return;
            }

            // All checks passed: reset the backgrounds and lock the three inputs until the request
            // answers; both callbacks unlock them.
            DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainLl, Const.STATUS_NORMAL);
            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
            componentsEnable(false, newEt, newAgainEt, verifyEt);
            DenaStoreCnLog.d(TAG, "All checks OK, send request!");
            if (taskHelper == null) {
                taskHelper = new SettingsTask(mActivity);
            }

            String phoneNum = newEt.getText().toString().trim();

            // The calling code is fixed and is sent as a separate argument from the entered
            // number.
            String countryCallingCode = "86";

            String verifyCode = verifyEt.getText().toString().trim();

            // Sends the number from newEt; newAgainEt served only for the match check.
            taskHelper.bindMobile(phoneNum, countryCallingCode, verifyCode
                    , Const.SEND_VERIFY_API_TYPE_MODIFY_MOBILE_NEW, new SettingsTask.OnBindMobile() {
                @Override
                public void onSuccess(JSONObject response) {
                    componentsEnable(true, newEt, newAgainEt, verifyEt);
                    // A missing code yields -1, which falls to the default branch and shows -1 as
                    // the status code.
                    final int code = response.optInt("code", -1);
                    response.optString("message");
                    // Parsed before the switch for every code, but used only on 200.
                    UserInfo userInfo = UserInfo.fromJson(response.optJSONObject("userInfo"));
                    switch (code) {
                        case 200:
                            DenaStoreCnUtil.showShortToast(mActivity
                                    , R.getString("settings_modify_mobile_msg_success"));
                            // The caller receives RESULT_OK and this Intent, which carries the
                            // parsed UserInfo under "userInfo".
                            Intent intent = new Intent(mActivity, AccountInfoActivity.class);
                            intent.putExtra("userInfo",userInfo);
                            setResult(RESULT_OK,intent);
                            finish();
                            break;
                        case 404:        //user not found
                            DenaStoreCnUtil.showShortToast(mActivity
                                    , R.getString("dena_store_cn_common_error_account_not_exist"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                            break;
                        case 409:       //phone bound another account
                            DenaStoreCnUtil.showShortToast(mActivity
                                    , R.getString("settings_bind_mobile_error_bind_to_another_account"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_ERROR);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                            break;
                        case 403:     //invalid verify code
                            DenaStoreCnUtil.showShortToast(mActivity
                                    , R.getString("dena_store_cn_common_error_invalid_verify_code"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
                            break;
                        case 500:     //server error
                            DenaStoreCnUtil.showShortToast(mActivity
                                    , R.getString("dena_store_cn_common_error_server_error"));
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                            break;
                        default:                        //unknown error
                            DenaStoreCnUtil.showShortToast(mActivity
                                    , R.getString("settings_common_error_unknown_error") + "\n" +
                                            R.getString("settings_common_error_status_code") + code);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, newLl, Const.STATUS_NORMAL);
                            DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
                            break;
                    }

                }

                // Unlocks the inputs again and appends the DStoreError code to the message; the
                // countdown is left as it is.
                @Override
                public void onError(DStoreError dError) {
                    componentsEnable(true, newEt, newAgainEt, verifyEt);
                    DenaStoreCnUtil.showShortToast(mActivity
                            , R.getString("dena_store_cn_common_error_request_error") + "\n" +
                                    R.getString("settings_common_error_status_code") + dError.getErrorCode());
                }

            });

        }

    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            goBack();
        }
    }

    /**
     * Shared by the back icon and the system back key: reports RESULT_CANCELED with no data, then
     * finishes.
     */
    private void goBack(){
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Fills the code field of the last created screen from outside. It does nothing if no open
     * screen has run initView.
     */
    public static void setCode(String code) {
        if (verifyEt != null) {
            verifyEt.setText(code);
        }
    }

    /**
     * Passes every permission result to PermissionUtils after the framework call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
