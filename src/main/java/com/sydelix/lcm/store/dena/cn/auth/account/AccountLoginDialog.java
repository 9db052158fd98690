/*
 * Shows a login dialog that collects an account and password, checks the account's format and
 * sends a password login through AuthTask. The static R resource lookup is set only in showDialog,
 * so showDialog must run before a dialog is built: the ErrorMapping constructor and onCreate both
 * read R. On a login click the account is checked (digits with an optional 86 or 086 prefix, +86
 * or +086, or an email), then turned into a nested JSON credential. A success forwards the token
 * to the caller's callback and closes the dialog; an error shows a mapped message and re-enables
 * the inputs.
 */
package com.sydelix.lcm.store.dena.cn.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.DenaStoreNetUtils;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.auth.forgotpassword.ForgotPasswordDialog;
import com.sydelix.lcm.store.dena.cn.utils.CommonProgressDialog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountLoginDialog extends Dialog {
    private static final String TAG = AccountLoginDialog.class.getSimpleName();
    /**
     * Shared by every instance and by the nested classes; it is assigned only in showDialog, so
     * any lookup made before that call runs on a null reference.
     */
    private static LCMResource R;
    /**
     * Turns the numeric error codes passed to onError into toast text; it is built in the
     * constructor, which needs R already set.
     */
    private ErrorMapping errorMapping;
    private LinearLayout backLayout;
    private EditText accountEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView forgetPasswordTextView;
    /**
     * The caller's callback, called only on success; login errors are shown here and never passed
     * on to it.
     */
    private OnGetCredential onGetCredential;
    /**
     * Created on the first login click that passes validation, then reused by later attempts.
     */
    private CommonProgressDialog progressDialog;
    /**
     * Also cast to Activity when the login is sent, so the context passed in must be an Activity.
     */
    private Context mContext;

    public AccountLoginDialog(Context context, OnGetCredential onGetCredential, int theme) {
        super(context, theme);

        this.onGetCredential = onGetCredential;
        this.mContext = context;

        errorMapping = new ErrorMapping();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Size comes from dimension resources rather than the layout, so the content gets fixed
        // pixel bounds.
        View rootView = R.getLayoutForView("dena_store_cn_auth_account_login");
        int width = getContext().getResources().getDimensionPixelSize(R.getDimenId("account_login_dialog_width"));
        int height = getContext().getResources().getDimensionPixelSize(R.getDimenId("account_login_dialog_height"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        setContentView(rootView, params);
        initView();

        //居中显示并去掉外层背景
        View view = (View) rootView.getParent();
        // Centers the container that holds rootView inside its own FrameLayout parent.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        // Walks up the tree: the parent gets the centered params, and the view two levels above
        // that parent gets a transparent background; each null check stops the walk if a level is
        // missing.
        if (view != null) {
            view.setLayoutParams(layoutParams);
            view = (View) view.getParent();
        }
        if (view != null) {
            view = (View) view.getParent();
            if (view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Runs after initView, because the listeners are attached to the fields that initView
        // fills.
        initListener();
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.getId("account_login_dialog_back"));
        accountEditText = (EditText) findViewById(R.getId("account_login_dialog_account_edit_text"));
        passwordEditText = (EditText) findViewById(R.getId("account_login_dialog_password_edit_text"));
        loginButton = (Button) findViewById(R.getId("account_login_dialog_login_button"));
        forgetPasswordTextView = (TextView) findViewById(R.getId("account_login_dialog_forget_password_text_view"));
    }

    private void initListener() {
        // setCancelable(false) in showDialog stops the back key from closing the dialog, so
        // tapping this area is the way to leave without logging in.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One watcher per field, but each reads both fields, so the login button follows the
        // combined state.
        accountEditText.addTextChangedListener(new TextWatcher());
        passwordEditText.addTextChangedListener(new TextWatcher());

        accountEditText.setOnFocusChangeListener(new OnFocusChangeListener());
        passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener());

        //点击登录按钮
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有账号和密码
                if (checkAccountEmpty()) {
                    DenaStoreCnUtil.showShortToast(getContext(), R.getString("dena_store_cn_auth_account_account_empty"));
                    ((View) accountEditText.getParent()).setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    return;
                } else if (checkPasswordEmpty()) {
                    DenaStoreCnUtil.showShortToast(getContext(), R.getString("dena_store_cn_auth_account_password_empty"));
                    ((View) passwordEditText.getParent()).setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    return;
                } else if (!isValidity()) {
                    DenaStoreCnUtil.showShortToast(getContext(), R.getString("dena_store_cn_auth_account_account_not_validity"));
                    ((View) accountEditText.getParent()).setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    return;
                }

                // Shows progress, clears any error backgrounds and disables the inputs, so a
                // second click cannot send another request while one is pending.
                if (progressDialog == null) {
                    progressDialog = new CommonProgressDialog(getContext());
                }
                progressDialog.show();
                ((View) accountEditText.getParent()).setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                ((View) passwordEditText.getParent()).setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                enableButton(false);

                // The inner credential is itself a JSON string, so the payload nests escaped JSON,
                // e.g.
                // {"loginMethod":"pwd","credential":"{\"account\":\"...\",\"password\":\"...\"}"}.
                Map<String, String> map = new HashMap<String, String>();
                map.put("loginMethod", "pwd");
                map.put("credential", genCredential());

                JSONObject json = new JSONObject(map);
                String credential = json.toString();

                OnGetCredential onGetCredential = new OnGetCredential() {
                    @Override
                    public void onGetToken(String extension, String token) {
                        // On success the caller is told first, then progress and this dialog
                        // close; the inputs stay disabled because the dialog is gone.
                        AccountLoginDialog.this.onGetCredential.onGetToken(extension, token);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        DenaStoreCnLog.e(TAG, "errorCode:" + errorCode);
                        DenaStoreCnLog.e(TAG, "errorMsg:" + errorMsg);
                        // When online, the code is looked up in errorMapping (unknown codes fall
                        // back to the unknown-error text). When offline, the no-network text is
                        // shown whatever the code.
                        if (DenaStoreNetUtils.isOnline(mContext)) {
                            DenaStoreCnUtil.showShortToast(mContext, errorMapping.get(errorCode));
                        } else {
                            DenaStoreCnUtil.showShortToast(mContext, R.getString("dena_store_cn_common_error_no_net"));
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        enableButton(true);
                    }
                };

                // The method string "pwd" matches the loginMethod put into the payload.
                AuthTask.getInstance((Activity) mContext).loginAndCallback("pwd", credential, onGetCredential);
            }
        });

        //点击忘记密码
        forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DenaStoreCnLog.d(TAG, "forgot password.");
                // Opens the forgot-password dialog on top; this dialog stays open underneath.
                ForgotPasswordDialog.showDialog(mContext);
            }
        });
    }

    /**
     * Locks or unlocks both text fields along with the button, so the input can't change while a
     * request is pending.
     */
    private void enableButton(boolean enable) {
        accountEditText.setEnabled(enable);
        passwordEditText.setEnabled(enable);
        loginButton.setEnabled(enable);
    }

    /**
     * The entry point: it sets the shared R before the constructor needs it, and it makes the
     * dialog non-cancelable.
     */
    public static void showDialog(Context context, OnGetCredential onGetCredential) {
        R = LCMResource.getInstance(context);
        int style = R.getStyle("Dena_Store_Cn_TransparentDialog");
        AccountLoginDialog dialog = new AccountLoginDialog(context, onGetCredential, style);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 判断是否有账号
     *
     * @return true 为空，false 不为空
     */
    public boolean checkAccountEmpty() {
        // Trims first, so input of only whitespace counts as empty.
        boolean ret = false;
        String account = accountEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ret = true;
        }
        return ret;
    }

    /**
     * 判断是否有密码
     *
     * @return true 为空，false 不为空
     */
    public boolean checkPasswordEmpty() {
        boolean ret = false;
        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ret = true;
        }
        return ret;
    }

    /**
     * 判断输入的帐号是否有效
     *
     * @return true 输入的帐号有效， false 输入的帐号无效
     */
    public boolean isValidity() {
        // Digits only: an 086 prefix needs 14 digits in all, and the last 11 must pass
        // isPhoneNumber. An 86 prefix with 11 or more digits needs exactly 13. Any other 11 digits
        // must pass isPhoneNumber, and more than 11 fail. Digit strings under 11, such as "12345",
        // meet none of the reject conditions and return true.
        boolean ret = false;

        String account = accountEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            return ret;
        }

        if (account.matches("\\d+")) {          //验证账号是否包含非数字
            int len = account.length();
            if ((account.startsWith("086") && len != 14)
                    || (account.startsWith("086") && !DenaStoreCnUtil.isPhoneNumber(account.substring(3)))
                    || (account.startsWith("86") && (len >= 11) && (len != 13))
                    || (account.startsWith("86") && (len == 13) && !DenaStoreCnUtil.isPhoneNumber(account.substring(2)))
                    || (len == 11 && !DenaStoreCnUtil.isPhoneNumber(account))
                    || (!account.startsWith("086") && !account.startsWith("86") && len > 11)) {
                return ret;
            }
        } else {
            // Non-digit input: +086 needs 15 characters and +86 needs 14, each with an
            // 11-character remainder that passes isPhoneNumber.
            if (((account.startsWith("+086") && account.length() != 15)
                    || (account.startsWith("+086") && !DenaStoreCnUtil.isPhoneNumber(account.substring(4)))
                    || (account.startsWith("+86") && account.length() != 14)
                    || (account.startsWith("+86") && !DenaStoreCnUtil.isPhoneNumber(account.substring(3))))) {
                return ret;
            }

            // Anything else that isn't all digits is accepted only as an email.
            if (!account.startsWith("+086") && !account.startsWith("+86")) {
                boolean isEmail = DenaStoreCnUtil.isEmail(account);
                if (isEmail) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The password is trimmed, hashed by MD5.encode2Base64, then Uri.encode'd, which turns Base64
     * characters such as '+', '/' and '=' into percent escapes.
     */
    private String genCredential() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("account", getAccount());
        String password = Uri.encode(MD5.encode2Base64(passwordEditText.getText().toString().trim()));
        map.put("password", password);
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * Strips the same prefixes isValidity checks, so the server gets the bare number. "+86" plus
     * 11 digits becomes those 11 digits, while "8612345" stays as is because it is under 11
     * digits.
     */
    private String getAccount() {
        String ret = accountEditText.getText().toString().trim();
        if (ret.matches("\\d+")) {
            if (ret.startsWith("086")) {
                ret = ret.substring(3);
            } else if (ret.length() >= 11 && ret.startsWith("86")) {
                ret = ret.substring(2);
            }
        } else {
            if (ret.startsWith("+086")) {
                ret = ret.substring(4);
            } else if (ret.startsWith("+86")) {
                ret = ret.substring(3);
            }
        }
        return ret;
    }

    /**
     * Codes that onError may receive and that ErrorMapping has text for.
     */
    static class ErrorCode {
        public static final int ERROR_CODE_CREDENTIAL_FAILED = 403; // 验证失败
        public static final int ERROR_CODE_PARAMS_ERROR = 404; // 参数错误
        public static final int ERROR_CODE_SERVER_ERROR = 500; // 服务器发生错误
        public static final int ERROR_CODE_TO_MANY = 429; // 请求太过于频繁
        public static final int ERROR_CODE_NETWORK_ERROR = 903; // 没有网络
        public static final int ERROR_CODE_UNKOWN_ERROR = -1;// 未知错误
    }

    /**
     * Message texts are resolved once, at construction, from R.
     */
    static class ErrorMapping extends HashMap<Integer, String> {
        public ErrorMapping() {
            super();
            put(ErrorCode.ERROR_CODE_CREDENTIAL_FAILED, R.getString("dena_store_cn_auth_account_err_msg_credential_failed_" + ErrorCode.ERROR_CODE_CREDENTIAL_FAILED));
            put(ErrorCode.ERROR_CODE_PARAMS_ERROR, R.getString("dena_store_cn_auth_account_err_msg_params_error_" + ErrorCode.ERROR_CODE_PARAMS_ERROR));
            put(ErrorCode.ERROR_CODE_SERVER_ERROR, R.getString("dena_store_cn_auth_account_err_msg_server_error_" + ErrorCode.ERROR_CODE_SERVER_ERROR));
            put(ErrorCode.ERROR_CODE_TO_MANY, R.getString("dena_store_cn_auth_account_err_msg_server_error_" + ErrorCode.ERROR_CODE_SERVER_ERROR));
            put(ErrorCode.ERROR_CODE_NETWORK_ERROR, R.getString("dena_store_cn_auth_account_err_msg_network_error"));
            put(ErrorCode.ERROR_CODE_UNKOWN_ERROR, R.getString("dena_store_cn_auth_account_err_msg_unknow_error"));
        }

        @Override
        public String get(Object key) {
            // Codes with no entry, or an empty text, fall back to the unknown-error message; for
            // example, 401 gets the unknown-error text.
            String ret = super.get(key);

            if (TextUtils.isEmpty(ret)) {
                ret = R.getString("dena_store_cn_auth_account_err_msg_unknow_error");
            }

            return ret;
        }
    }

    /**
     * Reuses the name of the Android interface it implements, so inside this dialog "TextWatcher"
     * means this inner class.
     */
    class TextWatcher implements android.text.TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads both fields rather than s, so one class can serve either field.
            String account = accountEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    class OnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The background is set on the field's parent, the same view that the login checks
            // mark with the error background.
            View view = (View) v.getParent();
            if (hasFocus) {
                view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_focus"));
            } else {
                view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
            }
        }
    }
}
