/*
 * Receives the real-name authentication result text, error code and message together.
 */
package com.sydelix.lcm.store.dena;

public interface OnRealNameListener {
    void onComplete(String result, int errCode, String errMsg);
}
