/*
 * Login-picker option for WeChat login. A click sets the picker flag and starts WeChat
 * authorization; the result later reaches the callback through WeChatAuthActivity.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginButton;
import com.sydelix.lcm.store.dena.cn.auth.wechat.WeChatUtil;

public class WechatButton extends LoginButton {
    public WechatButton(Activity activity) {
        super(activity);
    }

    public WechatButton(Activity activity, OnGetCredential onGetCredential) {
        super(activity, onGetCredential);
    }

    @Override
    public Drawable getIconDrawable() {
        return R.getDrawable("dena_store_cn_login_wechat_icon");
    }

    @Override
    public String getText() {
        return R.getString("dena_store_cn_auth_picker_text_wechat_login");
    }

    @Override
    public void onClick(View v) {
        // Set to true here. WeChatAuthActivity resets it to false on success, state mismatch or
        // unknown error, and leaves it true on user cancel or denial.
        DenaAuth.launchLoginPicker = true;
        // Authorization with Wechat
        WeChatUtil.getInstance(mActivity).authorization(onGetCredential);
    }
}
