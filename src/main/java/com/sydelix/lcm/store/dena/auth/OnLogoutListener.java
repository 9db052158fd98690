package com.sydelix.lcm.store.dena.auth;

/**
 * The AuthProvider callback; DenaAuth, the CN implementation, takes the cn one.
 */
public interface OnLogoutListener extends com.sydelix.lcm.store.dena.cn.OnLogoutListener {
}
