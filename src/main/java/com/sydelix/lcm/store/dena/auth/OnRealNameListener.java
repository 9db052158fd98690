package com.sydelix.lcm.store.dena.auth;

/**
 * The AuthProvider callback; DenaAuth, the CN implementation, takes the cn one.
 */
public interface OnRealNameListener extends com.sydelix.lcm.store.dena.cn.OnRealNameListener {
}
