package com.sydelix.lcm.store.dena.cn;

/**
 * Logout callback of DenaAuth and the account screen; the store layer's listener shape.
 */
public interface OnLogoutListener extends com.sydelix.lcm.store.dena.OnLogoutListener {
}
