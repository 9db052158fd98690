/*
 * Login-picker option for mobile login. A click collapses the picker's extra options, then opens
 * the mobile login dialog with this button's activity and credential callback, so that dialog
 * reports the result.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.mobile.MobileLoginDialog;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginButton;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog;

public class MobileButton extends LoginButton {
    public MobileButton(Activity activity) {
        super(activity);
    }

    public MobileButton(Activity activity, OnGetCredential onGetCredential) {
        super(activity, onGetCredential);
    }

    @Override
    public Drawable getIconDrawable() {
        return R.getDrawable("dena_store_cn_login_mobile_icon");
    }

    @Override
    public String getText() {
        return R.getString("dena_store_cn_auth_picker_text_mobile_login");
    }

    /**
     * The button never calls the callback itself; the mobile dialog, opened here with false as its
     * third argument, is the only path to a token or error.
     */
    @Override
    public void onClick(View v) {
        // Hide more options
        LoginMethodPickerDialog.hideMore();

        // Show mobile dialog
        MobileLoginDialog.showDialog(mActivity, onGetCredential, false);
    }
}
