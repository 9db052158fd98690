/*
 * Native hook for a finished purchase, passing the Wallet, a string-to-string data map, extra text
 * and error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.Wallet;

import java.util.Map;

public class PurchaseCallbackProxy {

    public static native void onComplete(Wallet wallet, Map<String, String> data, String extra, LCMError lcmError);

}
