/*
 * Login-picker option for one-click login. A click disables the picker, shows a progress dialog
 * and asks OneClickUtil for authorization through a wrapping callback. On success the wrapper
 * dismisses the progress dialog and forwards the token to this button's callback. On error it
 * re-enables the picker and reshows it if hidden, dismisses the progress dialog and shows a toast
 * instead of forwarding the error.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.DenaStoreNetUtils;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.oneclick.OneClickUtil;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginButton;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog;
import com.sydelix.lcm.store.dena.cn.utils.CommonProgressDialog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;

public class OneClickButton extends LoginButton {
    /**
     * Created on the first click and reused by later clicks.
     */
    private CommonProgressDialog progressDialog;
    public OneClickButton(Activity activity) {
        super(activity);
    }

    public OneClickButton(Activity activity, OnGetCredential onGetCredential) {
        super(activity, onGetCredential);
    }

    @Override
    public Drawable getIconDrawable() {
        return R.getDrawable("dena_store_cn_login_quick_icon");
    }

    @Override
    public String getText() {
        return R.getString("dena_store_cn_auth_picker_text_quick_login");
    }

    @Override
    public void onClick(View v) {
        DenaAuth.launchLoginPicker = false;

        // The picker stays disabled until an error arrives, because the success path never
        // re-enables it.
        LoginMethodPickerDialog.setEnable(false);

        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(mActivity);
        }
        progressDialog.show();

        OneClickUtil.getInstance(mActivity).authorization(new OnGetCredential() {
            @Override
            public void onGetToken(String extension, String token) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                onGetCredential.onGetToken(extension, token);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The error is not passed to onGetCredential; the user is sent back to the picker
                // to choose another method.
                LoginMethodPickerDialog.setEnable(true);
                if (!LoginMethodPickerDialog.isShown()) {
                    LoginMethodPickerDialog.showDialog(mActivity, onGetCredential, false);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Being offline takes precedence: offline shows the fixed no-network text, online
                // shows errorMsg, and an online error with an empty or null message shows no
                // toast.
                if (!DenaStoreNetUtils.isOnline(mActivity)) {
                    DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_no_net"));
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    DenaStoreCnUtil.showShortToast(mActivity, errorMsg);
                }
            }
        });
    }
}
