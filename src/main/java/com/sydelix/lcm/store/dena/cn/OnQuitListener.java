package com.sydelix.lcm.store.dena.cn;

/**
 * Quit callback of DenaAuth; the store layer's listener shape.
 */
public interface OnQuitListener extends com.sydelix.lcm.store.dena.OnQuitListener {
}
