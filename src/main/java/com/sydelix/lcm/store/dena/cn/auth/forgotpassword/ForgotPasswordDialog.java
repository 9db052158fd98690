/*
 * Runs a password-reset dialog: the user enters an account (a phone number or an email), asks for
 * a verification code, then types the new password twice and submits. The verification-code click
 * picks the email or SMS request from the account format and hands the shared countdown timer to
 * AuthTask. The timer's handler then ticks the "resend" label. Submit runs local checks in a fixed
 * order, builds a signed JSON body and calls AuthTask, whose callback either closes the dialog or
 * marks the failing fields and shows a mapped error text. The static resource helper R must be set
 * by showDialog before construction, because the constructor and onCreate both read it.
 */
package com.sydelix.lcm.store.dena.cn.auth.forgotpassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.DenaStoreNetUtils;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.utils.CommonProgressDialog;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnTimerManager;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class ForgotPasswordDialog extends Dialog{
    private static final String TAG = ForgotPasswordDialog.class.getSimpleName();

    /**
     * Created and registered only when the read-SMS permission check reports true; stays null
     * otherwise, which is why dismiss tests it before unregistering.
     */
    private com.sydelix.lcm.store.dena.cn.auth.mobile.SmsContent smsContent;

    private Context  mContext ;
    private Activity mActivity;

    private LinearLayout backLayout; 			//返回控件
    private EditText accountEditText; 		    //账号控件
    private EditText newpasswordEditText; 		//新密码控件
    private EditText passwordagainEditText; 	//再次密码
    /**
     * Static so that setCode can reach it without a dialog reference; it holds the field of
     * whichever dialog most recently ran initView.
     */
    private static EditText verificodeEditText; 	//验证码
    private Button submitButton;      		    //提交控件
    private TextView verificodeTv;              //获取验证码控件

    /**
     * Built in initTimer and passed to both verification requests; dismiss closes it.
     */
    private DenaStoreCnTimerManager timer;
    /**
     * Length of the resend countdown; the handler shows MAX_TIMES minus the tick id as the
     * remaining seconds.
     */
    private static final int MAX_TIMES = 60;

    //用于存储错误信息
    private ErrorMapping errorMapping;

    /**
     * China's calling code, prefixed as digits to phone accounts in the request body and the
     * signature, and passed as the area to the SMS request.
     */
    private static final int AREA_CN = 86;

    /**
     * Created lazily on the first submit that passes every check, then reused on later submits.
     */
    private CommonProgressDialog progressDialog;

    /**
     * Static and assigned only in showDialog; building the dialog any other way leaves it null
     * when the constructor builds ErrorMapping.
     */
    private static LCMResource R;

    /**
     * Result callback that AuthTask.submit2GetPassword reports to; onFailed carries the server
     * error code used for field highlighting and message lookup.
     */
    public interface OnSetPwdCallback {
        void onSuccess();
        void onFailed(DStoreError dStoreError);
    }

    /**
     * The context is cast to Activity, so it must be one; the error table is built here, so R must
     * already be set.
     */
    public ForgotPasswordDialog(Context context, int theme) {
        super(context,theme);
        this.mContext = context;
        this.mActivity = (Activity)context;
        errorMapping = new ErrorMapping();
    }
    /**
     * Order matters: setContentView must run before the parent walk because the content view has
     * no parent until then, and initTimer and initView must run before initListener because the
     * listeners use the timer and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = R.getLayoutForView("dena_store_cn_auth_forgot_password");
        int width = getContext().getResources().getDimensionPixelSize(R.getDimenId("forgot_password_dialog_width"));
        int height = getContext().getResources().getDimensionPixelSize(R.getDimenId("forgot_password_dialog_height"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        setContentView(contentView, layoutParams);
        // The permission check reports back through a callback; an error leaves SMS reading off
        // and the dialog still works.
        PermissionUtils.hasReadSMSPermission(mActivity).start(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean hasPermission) {
                if(hasPermission){
                    smsContent = new com.sydelix.lcm.store.dena.cn.auth.mobile.SmsContent(new Handler(), mActivity);
                    smsContent.register();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        initTimer();
        initView();

        // Walks up from the content view: the direct parent is set to wrap-content and centered,
        // and the grandparent's parent gets a transparent background. Each step is skipped if a
        // parent is missing.
        View activityRoot = (View) contentView.getParent();
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.CENTER;
        View upperParent = null;
        View upperParent2 = null;
        if (activityRoot != null) {
            activityRoot.setLayoutParams(parentParams);
            upperParent = (View) activityRoot.getParent();
        }
        if (upperParent != null) {
            upperParent2 = (View) upperParent.getParent();
        }
        if (upperParent2 != null) {
            upperParent2.setBackgroundColor(Color.TRANSPARENT);
        }

        initListener();
    }



    /**
     * Looks up each view by resource name through R; initListener calls methods on these fields
     * and would fail if a lookup returned null.
     */
    private void initView() {
        backLayout = (LinearLayout) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_back_iv"));
        accountEditText = (EditText) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_account_et1"));
        verificodeEditText = (EditText) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_verification_et1"));
        newpasswordEditText = (EditText) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_new_password_et"));
        passwordagainEditText = (EditText) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_new_password_again_et"));
        submitButton = (Button) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_submit_tv"));
        verificodeTv = (TextView) this.findViewById(R.getId("dena_store_cn_auth_forgot_password_id_verification_obtain_tv"));
    }

    /**
     * Wires the back button, the code request, the per-field text and focus listeners, and the
     * submit flow.
     */
    private void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Uses getAccount, so the area prefix is already stripped. An email goes first, then a
        // phone number; anything else marks the field red and shows a toast without making a
        // request.
        verificodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountStr = getAccount();
                DenaStoreCnLog.d(TAG, "account: " + accountStr);
                // On a valid account the field background is reset to match its current focus
                // state, which clears any earlier red marking.
                if(DenaStoreCnUtil.isEmail(accountStr)){
                    DenaStoreCnLog.d(TAG, "isEmail true");
                    if(accountEditText.isFocused()){
                        accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_focus"));
                    } else {
                        accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    }
                    DenaStoreCnLog.d(TAG, "email account: " + accountStr);
                    AuthTask.getInstance(mActivity)
                            .sendVerifyEmail(timer, mActivity, accountStr);
                } else if(DenaStoreCnUtil.isPhoneNumber(accountStr)){
                    DenaStoreCnLog.d(TAG, "isPhoneNumber true");
                    if(accountEditText.isFocused()){
                        accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_focus"));
                    } else {
                        accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    }
                    DenaStoreCnLog.d(TAG, "phone account: " + accountStr);
                    // The request type constant tells the SMS request that this code is for a
                    // password reset; the timer is passed so the resend label can count down.
                    AuthTask.getInstance(mActivity).sendVerificationCode(
                            timer, mActivity, accountStr, AREA_CN, Const.SEND_VERIFY_API_TYPE_FORGET_PASSWORD);
                } else {
                    String msg = R.getString("dena_store_cn_auth_forgot_password_error_no_account");
                    accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    DenaStoreCnUtil.showLongToast(mActivity, msg);
                }
            }
        });

        accountEditText.addTextChangedListener(new TextWatcher());
        verificodeEditText.addTextChangedListener(new TextWatcher());
        newpasswordEditText.addTextChangedListener(new TextWatcher());
        passwordagainEditText.addTextChangedListener(new TextWatcher());

        accountEditText.setOnFocusChangeListener(new OnFocusChangeListener());
        verificodeEditText.setOnFocusChangeListener(new OnFocusChangeListener());
        newpasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener());
        passwordagainEditText.setOnFocusChangeListener(new OnFocusChangeListener());

        // Each click shows at most one problem: the first failing check in order decides the toast
        // and which field turns red.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (checkAccountEmpty()) {
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_forgot_password_account_empty"));
                    accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                } else if (checkNewPasswordEmpty()) {
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_account_password_empty"));
                    newpasswordEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                } else if (checkPasswordAgainEmpty()) {
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_forgot_password_password_again_empty"));
                    passwordagainEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                } else if (checkVerificationCodeEmpty()) {
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_forgot_password_verification_empty"));
                    verificodeEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                } else if (!isValidity()) {
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_forgot_password_account_invalid"));
                    accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                } else if (!DenaStoreCnUtil.isPwdValid(DenaAuth.isMigration, newpasswordEditText.getText().toString().trim())) {
                    newpasswordEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_forgot_password_invalid_pwd"));
                } else if (!checkPasswordSame()){
                    DenaStoreCnUtil.showShortToast(getContext(),
                            R.getString("dena_store_cn_auth_forgot_password_two_password_not_same"));
                    passwordagainEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    newpasswordEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                } else {
                    //修改密码
                    if(progressDialog == null){
                        progressDialog = new CommonProgressDialog(getContext());
                    }
                    // The spinner stays up until the callback; both callback branches dismiss it.
                    progressDialog.show();

                    accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    newpasswordEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    passwordagainEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    verificodeEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));

                    // Locks every input and the code button so the request cannot be sent twice;
                    // only the failure branch unlocks them, because success closes the dialog.
                    enableButton(false);

                    Map<String, String> map = new HashMap<String, String>();
                    // The value is the same one getSign uses, so the signature matches the body.
                    // For example, input "+8613800000000" becomes "13800000000" in getAccount and,
                    // if that passes isPhoneNumber, is sent as "8613800000000".
                    String account = DenaStoreCnUtil.isPhoneNumber(getAccount()) ? AREA_CN + getAccount() : getAccount();
                    map.put("account", account);
                    map.put("bundleId", mActivity.getPackageName());
                    map.put("verifyCode", verificodeEditText.getText().toString().trim());
                    // The password is sent as the URI-encoded Base64 of its MD5 hash, never as
                    // plain text.
                    map.put("password", getEncodedNewPwd());
                    // The signature covers account, bundleId, password and verifyCode; changing
                    // any body value without changing getSign breaks the match.
                    map.put("sign", getSign());
                    final JSONObject submitJSON = new JSONObject(map);
                    AuthTask.getInstance((Activity) mContext).submit2GetPassword(mActivity, submitJSON, new OnSetPwdCallback() {
                        @Override
                        public void onSuccess() {
                            DenaStoreCnUtil.showShortToast(mActivity, 
                                    R.getString("dena_store_cn_auth_forgot_password_reset_pwd_success"));
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }

                            dismiss();
                        }

                        @Override
                        public void onFailed(DStoreError dStoreError) {
                            DenaStoreCnLog.e(TAG, "errorCode:" + dStoreError.getErrorCode());
                            DenaStoreCnLog.e(TAG, "errorMsg:" + dStoreError.getErrorMsg());
                            switch (dStoreError.getErrorCode()) {
                                case ErrorCode.ERROR_CODE_ACCOUNT_NOT_EXIST: {
                                    accountEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                                    break;
                                }
                                case ErrorCode.ERROR_CODE_INVALID_PWD: {
                                    passwordagainEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                                    newpasswordEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                                    break;
                                }
                                case ErrorCode.ERROR_CODE_VERIFICATION_CODE_ERROR:{
                                    verificodeEditText.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                                    break;
                                }
                                default:
                                    break;
                            }

                            // When offline, a fixed no-network message replaces the mapped server
                            // text, because the error code then does not come from the server.
                            if(DenaStoreNetUtils.isOnline(mActivity)) {
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        errorMapping.get(dStoreError.getErrorCode()));
                            } else {
                                DenaStoreCnUtil.showShortToast(mActivity,
                                        R.getString("dena_store_cn_common_error_no_net"));
                            }

                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }

                            // Unlocks all inputs, including the code button, even while a
                            // countdown may be running; the next timer tick disables that button
                            // again.
                            enableButton(true);
                        }
                    });
                }
            }
        });

    }

    /**
     * Shared by all four inputs; on every change it rechecks all of them, so the order of typing
     * does not matter.
     */
    class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Submit is enabled only while all four trimmed fields are non-empty; whitespace alone
            // counts as empty.
            if(!TextUtils.isEmpty(accountEditText.getText().toString().trim()) &&
                    !TextUtils.isEmpty(newpasswordEditText.getText().toString().trim())&&
                    !TextUtils.isEmpty(passwordagainEditText.getText().toString().trim()) &&
                    !TextUtils.isEmpty(verificodeEditText.getText().toString().trim()) ){
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Swaps the field background between focus and normal; this also clears a red error marking as
     * soon as focus moves.
     */
    class OnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus){
                view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_focus"));
            } else {
                view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
            }
        }
    }

    /**
     * Toggles the four inputs, the submit button and the code button together.
     */
    private void enableButton(boolean enabled) {
        verificodeEditText.setEnabled(enabled);
        submitButton.setEnabled(enabled);
        accountEditText.setEnabled(enabled);
        newpasswordEditText.setEnabled(enabled);
        passwordagainEditText.setEnabled(enabled);
        verificodeTv.setEnabled(enabled);
    }

    /**
     * Must be the entry point: it initializes the static R that the constructor, onCreate and
     * ErrorMapping depend on. The dialog cannot be cancelled with the back key and closes only
     * through dismiss.
     */
    public static void showDialog(Context context) {
        R = LCMResource.getInstance(context);
        int style = R.getStyle("Dena_Store_Cn_TransparentDialog");
        ForgotPasswordDialog comDialog = new ForgotPasswordDialog(context, style);
        comDialog.setCancelable(false);
        comDialog.show();
    }
    /**
     * Releases the SMS observer and stops the countdown on every close, whether from success, the
     * back button or a direct call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DenaStoreCnLog.d(TAG, "Dismiss dialog");
        if(smsContent != null){
            smsContent.unRegister();
        }
        timer.closeTimer();
    }

    /**
     * 检查新密码是否为空
     * @return
     */
    public boolean checkNewPasswordEmpty() {
        // Trims before testing, so a field of spaces counts as empty.
        return TextUtils.isEmpty(newpasswordEditText.getText().toString().trim());
    }

    public boolean checkAccountEmpty() {
        return TextUtils.isEmpty(accountEditText.getText().toString().trim());
    }

    /**
     * 检查是否再次密码为空
     * @return
     */
    public boolean checkPasswordAgainEmpty() {
        return TextUtils.isEmpty(passwordagainEditText.getText().toString().trim());
    }

    /**
     * 校验验证码是否为空
     * @return
     */
    public boolean checkVerificationCodeEmpty(){
        return TextUtils.isEmpty(verificodeEditText.getText().toString().trim());
    }

    /**
     * 两次输入密码,校验密码是否相同
     * @return
     */
    public boolean checkPasswordSame(){
        // The two non-empty tests stop two empty fields from counting as the same password, since
        // each encoder returns "" for an empty field.
        return getEncodedPwdAgain().equals(getEncodedNewPwd()) && !TextUtils.isEmpty(getEncodedNewPwd())
                 && !TextUtils.isEmpty(getEncodedPwdAgain());
    }

    /**
     * 校验用户账号的合法性
     * @return
     */
    public boolean isValidity(){
        // Empty input always returns false. Digit-only input is checked as a phone number with an
        // optional 86 or 086 prefix; other input must be a "+86"/"+086" number or an email.
        String account = accountEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(account)) {
            if (account.matches("\\d+")) {
                int length = account.length();
                // For digits only, three forms are accepted: 14 digits starting "086", 13 digits
                // starting "86", or 11 digits with neither prefix. In each case the remaining 11
                // digits must pass isPhoneNumber. For example, "8613800000000" has 13 digits, so
                // "13800000000" is checked, while "12345" fails because it is shorter than 11
                // digits.
                boolean bAuth = ((account.startsWith("086") && length != 14)
                        || (account.startsWith("086") && !DenaStoreCnUtil.isPhoneNumber(account.substring(3)))
                        || (account.startsWith("86") && length >= 11 && length != 13)
                        || (account.startsWith("86") && length == 13 && !DenaStoreCnUtil.isPhoneNumber(account.substring(2)))
                        || (length == 11 && !DenaStoreCnUtil.isPhoneNumber(account))
                        || (!account.startsWith("086") && !account.startsWith("86") && length > 11)
                        || length < 11);
                return !bAuth;
            } else {
                // With a plus sign, "+086" needs a total length of 15 and "+86" a length of 14.
                // The digits after the prefix must pass isPhoneNumber.
                boolean bAuth = ((account.startsWith("+086") && account.length() != 15)
                        || (account.startsWith("+086") && !DenaStoreCnUtil.isPhoneNumber(account.substring(4)))
                        || (account.startsWith("+86") && account.length() != 14)
                        || (account.startsWith("+86") && !DenaStoreCnUtil.isPhoneNumber(account.substring(3))));
                if (!bAuth) {
                    // Input with no recognized plus prefix falls through to the email check, so
                    // "+1..." or mixed text is accepted only if it is an email.
                    return account.startsWith("+086") || account.startsWith("+86") ? true
                            : DenaStoreCnUtil.isEmail(account);
                }
            }
        }
        return false;
    }
    /**
     * 获取去掉区号前缀的账号
     * @return
     */
    private String getAccount(){
        // Strips the area prefix so that phone numbers reach isPhoneNumber and the requests as
        // bare local digits; email text is returned unchanged apart from trimming.
        String account = accountEditText.getText().toString().trim();
        if(account.matches("\\d+")){ //手机号码, 86 086开头
            if(account.startsWith("086")){
                account = account.substring(3);
            } else if(account.length() >= 11 && account.startsWith("86")){
                account = account.substring(2);
            }
        } else {
            if(account.startsWith("+086")){
                account = account.substring(4);
            } else if(account.startsWith("+86")){
                account = account.substring(3);
            }
        }

        return account;
    }

    private void initTimer() {
        // Runs on the thread that creates it, which is the UI thread during onCreate, so the label
        // updates here are made on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DenaStoreCnTimerManager.LOAD_PROGRESS:
                        final int timerId = msg.arg1;
                        DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
                        if(verificodeTv != null){
                            verificodeTv.setEnabled(false);
                            // Converts the tick id into seconds left; for example, tick 15 shows
                            // 45 in the resend text, and the button stays disabled while ticks
                            // arrive.
                            int sec = MAX_TIMES - timerId;
                            String text = R.getString(
                                    "dena_store_cn_auth_forgot_password_text_verification_resend",sec);
                            verificodeTv.setText(text);
                        }
                        break;

                    // When the countdown ends, the button is re-enabled and shows its original
                    // "obtain code" text again.
                    case DenaStoreCnTimerManager.CLOSE_PROGRESS:
                        DenaStoreCnLog.d(TAG, "Timer closed.");
                        if(verificodeTv != null){
                            verificodeTv.setEnabled(true);
                            String text = R.getString(
                                    "dena_store_cn_auth_forgot_password_text_verification_obtain");
                            verificodeTv.setText(text);
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };

        // MAX_TIMES is passed as the tick count, which matches the seconds subtraction in the
        // handler.
        this.timer = new DenaStoreCnTimerManager(handler
                , 0
                , 1000
                , MAX_TIMES);
    }

    /**
     * 获取进行BASE64加密的新密码
     * @return
     */
    private String getEncodedNewPwd() {
        // Hashes the trimmed password with MD5, Base64-encodes it and URI-encodes the result so it
        // can be sent and signed as plain text; an empty field gives "" instead of a hash of
        // nothing.
        return "".equals(newpasswordEditText.getText().toString().trim()) ? "" : Uri.encode(MD5.encode2Base64(newpasswordEditText
                .getText().toString().trim()));
    }

    /**
     * 再次获取密码进行BASE64加密
     */
    private String getEncodedPwdAgain() {
        // Uses the same encoding as getEncodedNewPwd, so the two passwords are compared hash to
        // hash.
        return "".equals(passwordagainEditText.getText().toString().trim()) ? "" : Uri.encode(MD5
                .encode2Base64(passwordagainEditText.getText().toString().trim()));
    }

    /**
     * 产生签名
     * @return
     */
    private String getSign() {
        // Builds "account=…&bundleId=…&password=…&verifyCode=…" with keys in alphabetical order
        // and a fixed suffix appended with no separator. The MD5 hex of that string is the sign.
        // The account is prefixed with 86 under the same test as the request body.
        StringBuilder sb = new StringBuilder();
        sb.append("account=").append(DenaStoreCnUtil.isPhoneNumber(getAccount()) ? AREA_CN + getAccount() : getAccount())
                .append("&bundleId=").append(mActivity.getPackageName())
                .append("&password=").append(getEncodedNewPwd())
                .append("&verifyCode=").append(verificodeEditText.getText().toString().trim())
                .append("YOUR_SIGN_SALT");

        return MD5.encode2Hex(sb.toString());
    }

    /**
     * Fills the code field when it exists; before any dialog has run initView it does nothing.
     */
    public static void setCode(String code){
        if(verificodeEditText != null){
            verificodeEditText.setText(code);
        }
    }

    /**
     * Maps server error codes to localized messages. Entries are read from R when the map is
     * built, so R must already be set.
     */
    static class ErrorMapping extends HashMap<Integer, String> {
        public ErrorMapping() {
            this.put(ErrorCode.ERROR_CODE_REQUEST_BODY_ERROR,
                    R.getString( "dena_store_cn_auth_forgot_password_err_msg_request_body_error"));
            this.put(ErrorCode.ERROR_CODE_INVALID_SIGN,
                    R.getString( "dena_store_cn_auth_forgot_password_err_msg_invalid_sign"));
            this.put(ErrorCode.ERROR_CODE_INVALID_PARAMETER,
                    R.getString("dena_store_cn_auth_forgot_password_err_msg_invalid_params"));
            this.put(ErrorCode.ERROR_CODE_VERIFICATION_CODE_ERROR,
                    R.getString( "dena_store_cn_auth_forgot_password_err_msg_verification_code_error"));
            this.put(ErrorCode.ERROR_CODE_ACCOUNT_NOT_EXIST,
                    R.getString( "dena_store_cn_auth_forgot_password_err_msg_account_not_exist"));
            this.put(ErrorCode.ERROR_CODE_INVALID_PWD,
                    R.getString( "dena_store_cn_auth_forgot_password_err_msg_invalid_pwd"));
            this.put(ErrorCode.ERROR_CODE_APP_NOT_FOUND,
                    R.getString("dena_store_cn_auth_forgot_password_err_msg_app_not_found"));
            this.put(ErrorCode.ERROR_CODE_INTERL_ERROR,
                    R.getString( "dena_store_cn_auth_forgot_password_err_msg_interl_error"));
        }

        /**
         * Any code without an entry, or with an empty string, falls back to the generic
         * unknown-error message, so callers never get null.
         */
        @Override
        public String get(Object key) {
            String result = super.get(key);
            if (TextUtils.isEmpty(result)) {
                result = R.getString("dena_store_cn_auth_forgot_password_err_msg_unknow_error");
            }

            return result;
        }
    }
    /**
     * Numeric error codes returned by the password-reset request; onFailed switches on three of
     * them and ErrorMapping keys its messages on all of them.
     */
    static class ErrorCode {
        public static final int ERROR_CODE_REQUEST_BODY_ERROR = 400;
        public static final int ERROR_CODE_INVALID_SIGN = 401;
        public static final int ERROR_CODE_INVALID_PARAMETER = 401;
        public static final int ERROR_CODE_VERIFICATION_CODE_ERROR = 403;
        public static final int ERROR_CODE_ACCOUNT_NOT_EXIST = 404;
        public static final int ERROR_CODE_INVALID_PWD = 406;
        public static final int ERROR_CODE_APP_NOT_FOUND = 412;
        public static final int ERROR_CODE_INTERL_ERROR = 500;
    }
}
