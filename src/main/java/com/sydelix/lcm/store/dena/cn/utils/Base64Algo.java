package com.sydelix.lcm.store.dena.cn.utils;

import android.util.Base64;

/**
 * Standard Base64 on one line (no line breaks).
 */
public class Base64Algo {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
