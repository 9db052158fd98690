package com.sydelix.lcm.store.dena;

/**
 * 登出监听
 */
public interface OnLogoutListener {
    /**
     * Called when the user logout.
     * 
     * @param extra
     */
    public void onLogout(String extra);
}
