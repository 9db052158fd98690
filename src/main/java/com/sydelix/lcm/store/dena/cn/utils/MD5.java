package com.sydelix.lcm.store.dena.cn.utils;

import java.nio.charset.StandardCharsets;

import jp.ixdaro.Yggdrasil.NetworkHelper;

/**
 * encode2Hex signs requests: the MD5 of the UTF-8 text as 32 lowercase hex characters.
 * encode2Base64 and decodeFromBase64 are plain, reversible Base64 of the UTF-8 text: the real-name
 * display decodes what the submit encoded.
 */
public class MD5 {

    public static String encode2Hex(String text) {
        return NetworkHelper.md5hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode2Base64(String text) {
        return Base64Algo.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeFromBase64(String text) {
        return new String(Base64Algo.decode(text), StandardCharsets.UTF_8);
    }
}
