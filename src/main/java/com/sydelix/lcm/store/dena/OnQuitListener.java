/*
 * Called once the user confirms quitting; the provider passes a null extra.
 */
package com.sydelix.lcm.store.dena;

public interface OnQuitListener {
    void onQuitComplete(String extra);
}
