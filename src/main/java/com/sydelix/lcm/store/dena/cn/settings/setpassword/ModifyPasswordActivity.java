/*
 * Runs a change-password screen with three fields for the old password, the new password and its
 * confirmation. It checks them locally, then sends them through SettingsTask.setPwd with
 * Const.TYPE_MODIFY_PWD. Text watchers keep the confirm button in step with the fields, and focus
 * listeners and validation results swap each field's background state. A server reply with code
 * 200 hands the parsed UserInfo back to the calling activity through setResult(RESULT_OK) and
 * closes the screen. The back key and back icon close it with RESULT_CANCELED instead. onCreate
 * must assign R and inflate the layout before initView looks up the views that the listeners
 * share.
 */
package com.sydelix.lcm.store.dena.cn.settings.setpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

public class ModifyPasswordActivity extends Activity {
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();
    /**
     * Named R so resource lookups read like the generated class, but layouts, view IDs and strings
     * are all found by name through LCMResource at runtime.
     */
    private LCMResource R;
    /**
     * Keeps a reference to this activity so inner listeners and the request callback can pass it
     * as the Context for toasts and background changes.
     */
    private ModifyPasswordActivity mActivity;

    private EditText oldEt;
    private EditText newEt;
    private EditText confirmEt;
    private Button confirmBtn;
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // R has to exist before setContentView, because the layout ID itself comes from R.
        R = LCMResource.getInstance(mActivity);
        setContentView(R.getLayoutForId(
                "dena_store_cn_settings_modify_password"));
        // Runs after setContentView so findViewById can find the inflated views. Before that it
        // would return null, and adding listeners would throw.
        initView();
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon lead to the same goBack exit.
        super.onBackPressed();
        goBack();
    }

    private void initView() {
        oldEt = (EditText) findViewById(
                R.getId("id_settings_modify_pwd_old_et"));
        newEt = (EditText) findViewById(
                R.getId("id_settings_modify_pwd_new_et"));
        confirmEt = (EditText) findViewById(
                R.getId("id_settings_modify_pwd_confirm_et"));
        confirmBtn = (Button) findViewById(
                R.getId("id_settings_modify_pwd_confirm_btn"));
        backIv = (ImageView) findViewById(
                R.getId("id_settings_modify_pwd_back_iv"));

        // Each field gets its own watcher instance, but every instance checks all three fields, so
        // typing in any one field re-evaluates the button.
        oldEt.addTextChangedListener(new TextWatcher());
        oldEt.setOnFocusChangeListener(new OnFocusChangeListener());
        newEt.addTextChangedListener(new TextWatcher());
        newEt.setOnFocusChangeListener(new OnFocusChangeListener());
        confirmEt.addTextChangedListener(new TextWatcher());
        confirmEt.setOnFocusChangeListener(new OnFocusChangeListener());
        confirmBtn.setOnClickListener(new ConfirmClickListener());
        backIv.setOnClickListener(new BackClickListener());
    }

    /**
     * Back icon handler. It leaves through goBack, so the caller receives no user info.
     */
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goBack();
        }
    }

    /**
     * This inner class hides android.text.TextWatcher inside the activity, so the interface must
     * be written fully qualified. Only onTextChanged does any work.
     */
    private class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The button turns on only when none of the three fields is empty. For example, old
            // "a", new "" and confirm "b" leaves it disabled until the new field gets text.
            if (!DenaStoreCnUtil.isEditTextEmpty(oldEt)
                    && !DenaStoreCnUtil.isEditTextEmpty(newEt)
                    && !DenaStoreCnUtil.isEditTextEmpty(confirmEt)) {
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails. Each failing branch
     * shows a toast, marks the offending field or fields as an error and resets the rest to
     * normal, so no earlier highlight is left behind.
     */
    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The empty checks go field by field in the order old, new, confirm, so only the first
            // empty field is flagged.
            if (DenaStoreCnUtil.isEditTextEmpty(oldEt)) {
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_modify_pwd_error_empty_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else if (DenaStoreCnUtil.isEditTextEmpty(newEt)) {
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_modify_pwd_error_empty_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else if (DenaStoreCnUtil.isEditTextEmpty(confirmEt)) {
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_modify_pwd_error_empty_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_ERROR);
            } else if (oldEt.getText().toString().trim().equals(
                    newEt.getText().toString().trim())) {
                // Both values are trimmed before comparing. Old " abc" and new "abc " both become
                // "abc" and are rejected as a duplicate, with only the new field flagged.
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString(
                                "settings_modify_pwd_error_duplicate_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else if (!newEt.getText().toString().trim().equals(
                    confirmEt.getText().toString().trim())) {
                // The new password and its confirmation differ after trimming, so both of those
                // fields are flagged.
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_modify_pwd_error_not_equal"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_ERROR);
            } else if (!DenaStoreCnUtil.isPwdValid(DenaAuth.isMigration,
                    oldEt.getText().toString().trim())) {
                // Password validity depends on the DenaAuth.isMigration flag passed to isPwdValid.
                // The old password is checked before the new one, so if both fail, only the old
                // field is flagged.
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_modify_pwd_error_invalid_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else if (!DenaStoreCnUtil.isPwdValid(DenaAuth.isMigration,
                    newEt.getText().toString().trim())) {
                DenaStoreCnUtil.showShortToast(mActivity,
                        R.getString("settings_modify_pwd_error_invalid_pwd"));
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
            } else {
                // Every local check passed, so all highlights return to normal before sending.
                DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);

                // Locks the fields and button while the request is in flight so a second tap
                // cannot send it again. Both callbacks unlock them.
                componentsEnable(false);
                DenaStoreCnLog.d(TAG, "All checks OK, send request!");
                SettingsTask taskHelper = new SettingsTask(mActivity);
                // Sends the trimmed values, the same strings that passed validation.
                taskHelper.setPwd(Const.TYPE_MODIFY_PWD, oldEt.getText().toString().trim(),
                        newEt.getText().toString().trim(),
                        new SettingsTask.OnSetPwd() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                // Unlocks the form before looking at the code, so every outcome,
                                // error codes included, leaves it editable.
                                componentsEnable(true);
                                // A reply without a code reads as -1, which falls to the default
                                // branch.
                                int code = response.optInt("code", -1);
                                response.optString("message");
                                // userInfo is parsed for every reply but used only in the 200
                                // branch.
                                UserInfo userInfo = UserInfo.fromJson(
                                        response.optJSONObject("userInfo"));
                                switch (code) {
                                case 200:
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "settings_modify_pwd_msg_success"));
                                    // This Intent is never started. It only carries the "userInfo"
                                    // extra back to whichever activity started this one for a
                                    // result.
                                    Intent intent = new Intent(mActivity,
                                            AccountInfoActivity.class);
                                    intent.putExtra("userInfo", userInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    break;
                                // Server-side rejections reuse the local messages and highlights.
                                // A duplicate password flags the new field, as the local duplicate
                                // check does.
                                case 401: // duplicate password, error
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "settings_modify_pwd_error_duplicate_pwd"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                    break;
                                // An invalid password reported by the server flags the new field,
                                // not the old one.
                                case 402: // invalid password, error
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "settings_modify_pwd_error_invalid_pwd"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                    break;
                                // A wrong old password flags only the old field.
                                case 403: // wrong old password, error
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "settings_modify_pwd_error_wrong_old_pwd"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                    break;
                                // "Already set" also flags the old field.
                                case 409: // password already set, error
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "settings_modify_pwd_error_already_set"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_ERROR);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                    break;
                                // A server error clears all highlights, since no single field is
                                // at fault.
                                case 500:
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "dena_store_cn_common_error_server_error"));
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                    break;
                                default:
                                    // Shows the unknown-error text with the status-code label and
                                    // code on a second line. A code of 418 shows as the
                                    // unknown-error text, a newline, the label, then "418".
                                    DenaStoreCnUtil.showShortToast(mActivity,
                                            R.getString(
                                            "settings_common_error_unknown_error")
                                            + "\n"
                                            + R.getString(
                                                    "settings_common_error_status_code")
                                            + code);
                                    // All fields are reset to normal because the code does not
                                    // point at a particular field.
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, oldEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
                                    DenaStoreCnUtil.changeBackgroundRes(mActivity, confirmEt, Const.STATUS_NORMAL);
                                    break;
                                }
                            }

                            @Override
                            public void onError(DStoreError dError) {
                                // The request itself failed. The form is unlocked and the error
                                // code is shown, while highlights stay as they were set before
                                // sending (all normal).
                                componentsEnable(true);
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString(
                                        "dena_store_cn_common_error_request_error")
                                        + "\n"
                                        + R.getString(
                                                "settings_common_error_status_code")
                                        + dError.getErrorCode());
                            }
                        });
            }
        }

    }

    /**
     * Swaps a field's background between the focused and normal states. Losing focus sets normal
     * even on a field flagged as an error, so an error highlight lasts only until focus moves
     * away.
     */
    private class OnFocusChangeListener
            implements android.view.View.OnFocusChangeListener {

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
     * Switches the three fields and the button together. When it re-enables them after a request,
     * the fields still hold the non-empty text that passed validation, so the button being on
     * matches the watcher rule.
     */
    private void componentsEnable(boolean enable) {
        oldEt.setEnabled(enable);
        newEt.setEnabled(enable);
        confirmEt.setEnabled(enable);
        confirmBtn.setEnabled(enable);
    }

    /**
     * Ends the screen with a cancelled result and no data for the caller.
     */
    private void goBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
