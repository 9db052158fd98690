/*
 * Login-picker option for account login. A click first collapses the picker's extra options, then
 * opens the account login dialog with this button's activity and credential callback, so that
 * dialog reports the result.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.account.AccountLoginDialog;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginButton;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog;

public class AccountButton extends LoginButton {
    public AccountButton(Activity activity) {
        super(activity);
    }

    public AccountButton(Activity activity, OnGetCredential onGetCredential) {
        super(activity, onGetCredential);
    }

    @Override
    public Drawable getIconDrawable() {
        return R.getDrawable("dena_store_cn_login_account_icon");
    }

    @Override
    public String getText() {
        return R.getString("dena_store_cn_auth_picker_text_account_login");
    }

    /**
     * The button never calls the callback itself; a token or error reaches it only through the
     * account dialog.
     */
    @Override
    public void onClick(View v) {
        // Hide more options
        LoginMethodPickerDialog.hideMore();

        // Show account dialog
        AccountLoginDialog.showDialog(mActivity, onGetCredential);
    }
}
