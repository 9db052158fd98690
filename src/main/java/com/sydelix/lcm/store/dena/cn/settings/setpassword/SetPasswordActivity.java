/*
 * Lets the user set a password by typing it twice. The confirm handler checks, in order, that both
 * fields are filled, that they match after trimming, and that the password passes
 * DenaStoreCnUtil.isPwdValid. Only then does it send one set-password request through
 * SettingsTask. The code in the JSON reply picks a toast and which field is marked as an error. On
 * 200, the parsed UserInfo goes back to the caller with RESULT_OK and the screen closes. The back
 * key and back icon close it with RESULT_CANCELED. Field backgrounds switch between normal, focus
 * and error states.
 */
package com.sydelix.lcm.store.dena.cn.settings.setpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.settings.SettingsTask;
import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import org.json.JSONObject;

/**
 * 设置密码界面。
 */
public class SetPasswordActivity extends Activity {
    private static final String TAG = SetPasswordActivity.class.getSimpleName();

    /**
     * Resources are looked up by name through this field, so it must be set in onCreate before
     * setContentView and initView use it.
     */
    private LCMResource R;

    private EditText inputEt;
    private EditText confirmEt;
    private Button confirmBtn;

    private ImageView backIv;

    /**
     * Holds the activity for the inner listener classes, where `this` refers to the listener
     * instead.
     */
    private SetPasswordActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        R = LCMResource.getInstance(mActivity);

        // The layout must be set before initView, because findViewById only finds views in the
        // content already set.
        setContentView(R.getLayoutForId("dena_store_cn_settings_set_password"));

        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key ends the same way as the back icon, with RESULT_CANCELED, so the caller can
        // tell a cancel from a success.
        goBack();
    }

    /**
     * 初始化资源。
     */
    private void initView() {
        inputEt = (EditText) findViewById(R.getId("id_settings_set_pwd_input_et"));
        confirmEt = (EditText) findViewById(R.getId("id_settings_set_pwd_confirm_et"));
        confirmBtn = (Button) findViewById(R.getId("id_settings_set_pwd_confirm_btn"));
        backIv = (ImageView) findViewById(R.getId("id_settings_set_pwd_back_iv"));

        // Both fields get their own watcher and focus listener of the same classes, so an edit in
        // either field updates the button.
        inputEt.addTextChangedListener(new TextWatcher());
        inputEt.setOnFocusChangeListener(new OnFocusChangeListener());
        confirmEt.addTextChangedListener(new TextWatcher());
        confirmEt.setOnFocusChangeListener(new OnFocusChangeListener());
        confirmBtn.setOnClickListener(new ConfirmClickListener());
        backIv.setOnClickListener(new BackClickListener());
    }

    private class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when both fields hold text; the confirm field is trimmed
            // first, so input "abc" with confirm "  " leaves it disabled.
            if (DenaStoreCnUtil.isEditTextEmpty(inputEt) || TextUtils.isEmpty(confirmEt.getText().toString().trim())) {
                confirmBtn.setEnabled(false);
            } else {
                confirmBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class OnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_ON_FOCUS);
            } else {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_NORMAL);
            }
        }
    }

    /**
     * Disables both fields and the button while a request is pending, so the button cannot send a
     * second request; both callbacks turn them back on.
     */
    private void componentsEnable(boolean enable) {
        inputEt.setEnabled(enable);
        confirmEt.setEnabled(enable);
        confirmBtn.setEnabled(enable);
    }

    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The checks run in order and stop at the first failure, marking the failing field as
            // error and resetting the other, so at most one field shows the error state.
            if (DenaStoreCnUtil.isEditTextEmpty(inputEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_empty_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else if (DenaStoreCnUtil.isEditTextEmpty(confirmEt)) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_empty_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_ERROR);
            } else if (!inputEt.getText().toString().trim().equals(confirmEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_not_equal"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_ERROR);
            } else if (!DenaStoreCnUtil.isPwdValid(DenaAuth.isMigration, inputEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_invalid_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else {
                DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);

                // Disabling happens before the request is built, so the form stays locked until
                // onSuccess or onError runs.
                componentsEnable(false);

                DenaStoreCnLog.d(TAG, "All checks OK, send request!");
                SettingsTask taskHelper = new SettingsTask(mActivity);
                taskHelper.setPwd(Const.TYPE_SET_PWD, null, inputEt.getText().toString().trim(),
                        new SettingsTask.OnSetPwd() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // Re-enables the form first, so it is usable again whatever code
                                // comes back.
                                componentsEnable(true);
                                // A reply with no "code" yields -1, which falls to the default
                                // branch and shows -1 as the status code.
                                int code = response.optInt("code", -1);
                                response.optString("message");

                                // UserInfo is parsed for every reply but used only in the 200
                                // branch.
                                UserInfo userInfo = UserInfo.fromJson(response.optJSONObject("userInfo"));
                                switch (code) {
                                    case 200:
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_msg_success"));
                                        Intent intent = new Intent(mActivity, AccountInfoActivity.class);
                                        // Returned to the caller through setResult; putExtra with
                                        // an object requires UserInfo to be Serializable or
                                        // Parcelable.
                                        intent.putExtra("userInfo", userInfo);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;
                                    // For every code other than 200, the screen stays open with
                                    // the typed values so the user can correct them and retry.
                                    case 409:
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_already_set"));
                                        DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_ERROR);
                                        DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                        break;
                                    case 402:
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_invalid_pwd"));
                                        DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_ERROR);
                                        break;
                                    case 403:
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_wrong_old_pwd"));
                                        DenaStoreCnUtil.changeBackgroundRes(mActivity, inputEt, Const.STATUS_ERROR);
                                        break;
                                    case 401:
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_set_pwd_error_duplicate_pwd"));
                                        DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_ERROR);
                                        break;
                                    case 500:
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_server_error"));
                                        break;
                                    default:
                                        // Example: code 418 shows the unknown-error text, a
                                        // newline, then the status-code label followed by 418.
                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_common_error_unknown_error") + "\n" +
                                                R.getString("settings_common_error_status_code") + code);
                                        break;
                                }
                            }

                            @Override
                            public void onError(DStoreError dError) {
                                componentsEnable(true);
                                // Shows the DStoreError code, which is 903 when the error was
                                // built from a VolleyError with no network response.
                                DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_request_error") + "\n" +
                                        R.getString("settings_common_error_status_code") + dError.getErrorCode());
                            }
                        });
            }
        }
    }

    /**
     * Sets RESULT_CANCELED before finish so the result is attached when the activity closes.
     */
    private void goBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goBack();
        }
    }
}
