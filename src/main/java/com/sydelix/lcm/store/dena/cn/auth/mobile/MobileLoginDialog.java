/*
 * Shows a fixed-size login dialog where the user signs in with a phone number and an SMS
 * verification code. The constructor loads the shared resource helper, the error texts and the
 * sizes, registers an SMS observer once READ_SMS permission is confirmed, then builds the
 * countdown timer and the views. Tapping the get-code button checks the number and hands it, with
 * the area code and the timer, to AuthTask; timer messages then drive the button's countdown text.
 * Tapping login checks both fields, hashes "phone,code" into a credential and sends it through
 * AuthTask; success passes the token to the caller and closes the dialog, and failure shows a
 * mapped error toast. The static R and codeEt are shared by all instances.
 */
package com.sydelix.lcm.store.dena.cn.auth.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.store.dena.cn.DenaStoreNetUtils;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.utils.CommonProgressDialog;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnTimerManager;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileLoginDialog extends Dialog {

    private static final String TAG = MobileLoginDialog.class.getSimpleName();

    private View dialogView;
    private EditText mobileEt;
    /**
     * Static so that the static setCode can reach it without an instance; each new dialog's
     * initView overwrites it, so it always points at the most recently built dialog's code field.
     */
    private static EditText codeEt;
    private TextView loginTv;
    private TextView getCodeTv, areaSp;
    private LinearLayout backIv;
    private OnGetCredential mOnGetCredential;
    /**
     * Kept false, so a touch outside the dialog does not close it.
     */
    private boolean caceledOnTouchOutside = false;
    /**
     * Shared resource lookup for every instance and for the nested ErrorMapping. showDialog
     * reassigns it, and the constructor fills it when it is still null.
     */
    private static LCMResource R;
    private Activity mActivity;
    /**
     * Set from the area text each time a code is requested; it is -1 when that text is not a plain
     * number.
     */
    private int areaCode;

    private CommonProgressDialog progressDialog;
    /**
     * Pixel size read from dimension resources in the constructor; the six-argument constructor
     * overrides both values before onCreate applies them.
     */
    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;
    private RelativeLayout.LayoutParams params;
    /**
     * Created asynchronously, and only if READ_SMS permission is granted, so it may still be null
     * when dismiss runs.
     */
    private SmsContent smsContent;
    private DenaStoreCnTimerManager timer;
    private ErrorMapping errorMapping;

    /**
     * Number of countdown steps before a new code can be requested; it also sets the
     * remaining-seconds text in initTimer.
     */
    private static final int MAX_TIMES = 60;

    /**
     * The order of steps matters here. R must be set before new ErrorMapping(), because that map
     * reads the static R in its constructor. initTimer must run before any click can pass the
     * timer on, and initView must run before onCreate, which needs dialogView.
     */
    public MobileLoginDialog(final Activity activity, OnGetCredential onGetCredential, int theme) {
        super(activity, theme);
        this.mActivity = activity;
        mOnGetCredential = onGetCredential;
        if (R == null) {
            R = LCMResource.getInstance(activity);
        }
        errorMapping = new ErrorMapping();
        DIALOG_WIDTH = getContext().getResources().getDimensionPixelSize(R.getDimenId(
            "account_login_dialog_width"));
        DIALOG_HEIGHT = getContext().getResources().getDimensionPixelSize(R.getDimenId(
            "account_login_dialog_height"));
        setCanceledOnTouchOutside(caceledOnTouchOutside);
        // The permission result arrives through a callback, so the SMS observer is registered
        // after the constructor returns, or never if permission is denied.
        PermissionUtils.hasReadSMSPermission(activity)
            .start(new com.sydelix.lcm.permission.async.Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    DenaStoreCnLog.d(TAG, "has READ_SMS permission:" + result);
                    if (result) {
                        smsContent = new SmsContent(new Handler(), activity);
                        smsContent.register();
                    }
                }

                @Override
                public void onError(Exception e) {
                    DenaStoreCnLog.e(TAG, e.getMessage(), e);
                }
            });
        initTimer();
        initView();
    }

    /**
     * Calls the main constructor first, so the views are built with the resource sizes; the given
     * width and height replace them before onCreate uses them. The domain argument is not read.
     */
    public MobileLoginDialog(final Activity activity, String domain,
        OnGetCredential onGetCredential, int width, int height, int theme) {
        this(activity, onGetCredential, theme);
        DIALOG_WIDTH = width;
        DIALOG_HEIGHT = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the fixed pixel size to the inflated view.
        params = new RelativeLayout.LayoutParams(DIALOG_WIDTH,
            DIALOG_HEIGHT);
        setContentView(dialogView, params);

        // Walks up the window's view tree. The direct parent is centred with wrap-content size,
        // and the view three levels above dialogView gets a transparent background; each step is
        // null-checked because the depth of the tree is not fixed.
        View p = (View) dialogView.getParent();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        if (p != null) {
            p.setLayoutParams(params);
            p = (View) p.getParent();
        }

        if (p != null) {
            p = (View) p.getParent();
            if (p != null) {
                p.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Inflates the layout by resource name through R and looks up every widget the listeners below
     * use; setClickListener must come last because it dereferences all of them.
     */
    private void initView() {
        dialogView = R.getLayoutForView("dena_store_cn_auth_mobile_login");
        backIv = (LinearLayout) dialogView
            .findViewById(R.getId("dena_store_cn_auth_mobile_id_back_iv"));
        getCodeTv = (TextView) dialogView
            .findViewById(R.getId("dena_store_cn_auth_mobile_id_verification_obtain_tv"));
        loginTv = (TextView) dialogView
            .findViewById(R.getId("dena_store_cn_auth_mobile_id_login_tv"));
        mobileEt = (EditText) dialogView
            .findViewById(R.getId("dena_store_cn_auth_mobile_id_mobile_et"));
        codeEt = (EditText) dialogView
            .findViewById(R.getId("dena_store_cn_auth_mobile_id_verification_et"));
        areaSp = (TextView) dialogView
            .findViewById(R.getId("dena_store_cn_auth_mobile_id_area_sp"));
        setClickListener();

    }

    /**
     * Unregisters the SMS observer and stops the countdown, so neither keeps posting to the closed
     * dialog. The back button and a successful login both end here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DenaStoreCnLog.d(TAG, "Dismiss dialog");
        if (smsContent != null) {
            smsContent.unRegister();
        }
        timer.closeTimer();
    }

    private void setClickListener() {

        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                DenaStoreCnLog.d(TAG, "Back to LoginMethodPickerDialog");
            }

        });

        // Each field gets its own listener instances. The focus listener swaps the background of
        // the field's parent, and the text watcher recomputes whether login is enabled.
        codeEt.setOnFocusChangeListener(new OnFocusChangeListener());
        mobileEt.setOnFocusChangeListener(new OnFocusChangeListener());
        codeEt.addTextChangedListener(new TextWatcher());
        mobileEt.addTextChangedListener(new TextWatcher());

        getCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNum = mobileEt.getText().toString().trim();
                DenaStoreCnLog.d(TAG, "phoneNum: " + phoneNum);
                // Clearing an earlier error look: with a valid number the parent background goes
                // back to the focus or normal state, depending on whether the field has focus.
                if (DenaStoreCnUtil.isPhoneNumber(phoneNum)) {
                    areaCode = getAreaCode();
                    if (mobileEt.isFocused()) {
                        ((View) mobileEt.getParent())
                            .setBackgroundResource(R.getDrawableForId(
                                "dena_store_cn_common_et_bg_focus"));
                    } else {
                        ((View) mobileEt.getParent())
                            .setBackgroundResource(R.getDrawableForId(
                                "dena_store_cn_common_et_bg_normal"));
                    }
                    // The dialog's timer is passed along with the request, so the countdown
                    // belongs to this dialog and is stopped in dismiss.
                    AuthTask.getInstance(mActivity)
                        .sendVerificationCode(timer, mActivity, phoneNum, areaCode,
                            Const.SEND_VERIFY_API_TYPE_MOBILE_QUICK_LOGIN);
                } else {
                    // An invalid number sends no request; the field is marked with the error
                    // background and a long toast is shown.
                    String msg = R.getString(
                        "dena_store_cn_auth_mobile_error_no_phone_number");
                    ((View) mobileEt.getParent())
                        .setBackgroundResource(R.getDrawableForId(
                            "dena_store_cn_common_et_bg_error"));
                    DenaStoreCnUtil.showLongToast(mActivity, msg);
                }
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAndReturnCredential();
            }
        });
    }

    /**
     * 预填验证码输入框（输入框已创建时）
     */
    public static void setCode(String code) {
        if (codeEt != null) {
            codeEt.setText(code);
        }
    }

    public static void showDialog(Activity activity, OnGetCredential onGetCredential,
        boolean cancelable) {
        // 获取从Activity中传过来的资源
        R = LCMResource.getInstance(activity);
        // Looks up the transparent dialog theme by name through the R just refreshed from this
        // activity.
        int style = R.getStyle("Dena_Store_Cn_TransparentDialog");

        MobileLoginDialog comDialog = new MobileLoginDialog(activity, onGetCredential, style);
        comDialog.setCancelable(cancelable);
        comDialog.show();
    }

    private void initTimer() {
        // Runs on the thread that creates the dialog. It turns timer messages into button states:
        // during the countdown the get-code button is disabled and shows the seconds left, and on
        // close it is enabled again with the original text.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DenaStoreCnTimerManager.LOAD_PROGRESS:
                        int timerId = msg.arg1;
                        DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
                        if (getCodeTv != null) {
                            getCodeTv.setEnabled(false);
                            // arg1 counts the steps already made; for example, timerId 15 gives 60
                            // - 15 = 45 in the resend text.
                            int remain = MAX_TIMES - timerId;
                            String text =
                                R.getString(
                                    "dena_store_cn_auth_mobile_text_verification_resend", remain);
                            getCodeTv.setText(text);
                        }
                        break;
                    case DenaStoreCnTimerManager.CLOSE_PROGRESS:
                        DenaStoreCnLog.d(TAG, "Timer closed.");
                        if (getCodeTv != null) {
                            getCodeTv.setEnabled(true);
                            String text = R.getString(
                                "dena_store_cn_auth_mobile_text_verification_obtain");
                            getCodeTv.setText(text);
                        }

                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // The timer gets the handler above and MAX_TIMES as its step count, with 1000 as its
        // interval argument, which matches one-second steps.
        timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
    }

    /**
     * Checks the fields in order (phone present, code present, code exactly six characters) and
     * stops at the first failure with a toast and an error background. The return value only says
     * whether the request was sent; the login result arrives later in the callback.
     */
    private boolean loginAndReturnCredential() {

        String phoneNum = mobileEt.getText().toString().trim();
        if (DenaStoreCnUtil.isEmpty(phoneNum)) {
            String msg = R
                .getString("dena_store_cn_auth_mobile_error_no_phone_number");
            DenaStoreCnUtil.showLongToast(mActivity, msg);
            ((View) mobileEt.getParent()).setBackgroundDrawable(R
                .getDrawable("dena_store_cn_common_et_bg_error"));
            return false;
        }

        // Unlike the phone number, the code is not trimmed, so surrounding spaces count toward the
        // length of six.
        String code = codeEt.getText().toString();

        if (DenaStoreCnUtil.isEmpty(code)) {
            String msg = R
                .getString("dena_store_cn_auth_mobile_error_no_verification_code");
            DenaStoreCnUtil.showLongToast(mActivity, msg);
            ((View) codeEt.getParent()).setBackgroundDrawable(R
                .getDrawable("dena_store_cn_common_et_bg_error"));
            return false;
        }
        if (code.length() != 6) {
            String msg = R
                .getString("dena_store_cn_auth_mobile_error_invalid_verification_code");
            DenaStoreCnUtil.showLongToast(mActivity, msg);
            ((View) codeEt.getParent()).setBackgroundDrawable(R
                .getDrawable("dena_store_cn_common_et_bg_error"));
            return false;
        }

        // Built lazily on the first attempt and reused for later retries on the same dialog.
        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(getContext());
        }
        progressDialog.show();
        String credential = genCredential(phoneNum, code);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginMethod", "mobile");
        map.put("credential", credential);
        // The payload sent to AuthTask is a JSON object with loginMethod "mobile" and the hashed
        // credential.
        JSONObject dSdkCredential = new JSONObject(map);
        AuthTask.getInstance(mActivity)
            .loginAndCallback("mobile", dSdkCredential.toString(), new OnGetCredential() {
                @Override
                public void onGetToken(String extension, String token) {
                    // The token goes to the caller's listener before both the progress dialog and
                    // this dialog are closed.
                    mOnGetCredential.onGetToken(extension, token);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dismiss();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    DenaStoreCnLog.e(TAG, "errorCode:" + errorCode);
                    DenaStoreCnLog.e(TAG, "errorMsg:" + msg);
                    // A raw error code is shown only while the device is online; offline, a
                    // generic no-network message takes its place, whatever the code.
                    if (DenaStoreNetUtils.isOnline(mActivity)) {
                        DenaStoreCnUtil.showShortToast(mActivity, errorMapping.get(errorCode));
                    } else {
                        DenaStoreCnUtil.showShortToast(mActivity, R.getString(
                            "dena_store_cn_common_error_no_net"));
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    enableButton(true);
                }
            });

        return true;
    }

    /**
     * Builds the credential from the number and code joined by a comma. For example, number
     * 13800000000 and code 123456 give "13800000000,123456", which MD5.encode2Base64 then encodes;
     * only the number is logged, not the code.
     */
    private String genCredential(String phoneNum, String code) {
        /** credential由“手机号,验证码”生成 **/
        String origin = phoneNum + ',' + code;
        DenaStoreCnLog.d(TAG, "############### Mobile Login credential START ###############");
        DenaStoreCnLog.d(TAG, "phoneNum: " + phoneNum);
        String credential = MD5.encode2Base64(origin);
        DenaStoreCnLog.d(TAG, "############### Mobile Login credential END ###############");
        return credential;
    }

    /**
     * Error codes that onError can receive from AuthTask and that ErrorMapping turns into
     * user-facing texts.
     */
    static class ErrorCode {
         /**
         * 签名错误
         */
         public static final int ERROR_CODE_CREDENTIAL_FAILED = 403;

         /**
         * 提交参数有错误
         */
         public static final int ERROR_CODE_PARAMS_ERROR = 404;

         /**
         * 服务器错误
         */
         public static final int ERROR_CODE_SERVER_ERROR = 500;

         /**
         * 请求次数过多
         */
         public static final int ERROR_CODE_TO_MANY = 429;

         /**
         * 网络错误
         */
         public static final int ERROR_CODE_NETWORK_ERROR = 903;

         /**
         * 未知错误
         */
         public static final int ERROR_CODE_UNKOWN_ERROR = -1;
    }

    /**
     * Built once per dialog from the static R, so R must be set before any instance is created.
     */
    static class ErrorMapping extends HashMap<Integer, String> {
        public ErrorMapping() {
            put(ErrorCode.ERROR_CODE_CREDENTIAL_FAILED, R.getString(
                "dena_store_cn_auth_mobile_err_msg_credential_failed_403"));
            put(ErrorCode.ERROR_CODE_PARAMS_ERROR, R.getString(
                "dena_store_cn_auth_mobile_err_msg_params_error_404"));
            put(ErrorCode.ERROR_CODE_SERVER_ERROR, R.getString(
                "dena_store_cn_auth_mobile_err_msg_server_error_500"));
            put(ErrorCode.ERROR_CODE_TO_MANY, R.getString(
                "dena_store_cn_auth_mobile_err_msg_server_error_500"));
            put(ErrorCode.ERROR_CODE_NETWORK_ERROR, R.getString(
                "dena_store_cn_auth_mobile_err_msg_network_error"));
            put(ErrorCode.ERROR_CODE_UNKOWN_ERROR, R.getString(
                "dena_store_cn_auth_mobile_err_msg_unknow_error"));
        }

        /**
         * Falls back to the unknown-error text for any code that has no entry or an empty text;
         * for example, errorCode 401 shows the unknown-error message.
         */
        @Override
        public String get(Object key) {
            String value = super.get(key);
            if (TextUtils.isEmpty(value)) {
                value = R.getString("dena_store_cn_auth_mobile_err_msg_unknow_error");
            }
            return value;
        }
    }

    /**
     * Returns the digits after an optional leading plus sign as a number; for example, "+86" gives
     * 86, while text that is empty or has non-digits, such as "+8a", gives -1.
     */
    private int getAreaCode() {
        int areaCode = -1;// default
        String areaCodeStr = areaSp.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCodeStr) && areaCodeStr.startsWith("+")) {
            areaCodeStr = areaCodeStr.substring(1);
        }
        if (areaCodeStr.matches("\\d+")) {
            areaCode = Integer.parseInt(areaCodeStr);
        }
        return areaCode;
    }

    /**
     * Called with true after a failed login, so the fields and the login button can be used for
     * another attempt.
     */
    private void enableButton(boolean enabled) {
        codeEt.setEnabled(enabled);
        mobileEt.setEnabled(enabled);
        loginTv.setEnabled(enabled);
    }

    /**
     * Shadows the Android interface name; it gives the field's parent the focus background on
     * focus gain and the normal background on focus loss.
     */
    class OnFocusChangeListener implements android.view.View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View parentView = (View) v.getParent();
            if (hasFocus) {
                parentView.setBackgroundResource(R.getDrawableForId(
                    "dena_store_cn_common_et_bg_focus"));
            } else {
                parentView.setBackgroundResource(R.getDrawableForId(
                    "dena_store_cn_common_et_bg_normal"));
            }
        }
    }

    /**
     * Shadows the Android TextWatcher name, and the same class serves both fields.
     */
    class TextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
            int count) {
            // Both fields are checked on every change to either one, so login is enabled only
            // while both hold text that is not blank after trimming.
            if (TextUtils.isEmpty(mobileEt.getText().toString().trim()) ||
                TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                loginTv.setEnabled(false);
            } else {
                loginTv.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
