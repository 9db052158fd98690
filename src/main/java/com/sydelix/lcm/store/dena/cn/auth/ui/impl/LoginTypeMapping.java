/*
 * Maps each DenaAuth.LoginMethod name to the LoginButton subclass that stands for it, filled once
 * in the constructor. get returns null for a name with no entry.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui.impl;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginButton;

import java.util.HashMap;

/**
 * The picker's button class for each login name that /cn/init lists.
 */
public class LoginTypeMapping extends HashMap<String, Class<? extends LoginButton>> {

    public LoginTypeMapping() {
        put(DenaAuth.LoginMethod.ONE_CLICK, OneClickButton.class);
        put(DenaAuth.LoginMethod.MOBILE, MobileButton.class);
        put(DenaAuth.LoginMethod.PWD, AccountButton.class);
        put(DenaAuth.LoginMethod.WECHET, WechatButton.class);
    }
}
