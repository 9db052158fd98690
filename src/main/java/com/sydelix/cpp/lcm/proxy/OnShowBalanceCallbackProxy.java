/*
 * Native hook for a balance query, carrying the Wallet, a success flag and an error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.Wallet;

public class OnShowBalanceCallbackProxy {

    public static native void onComplete(Wallet wallet, boolean isSuccess, LCMError lcmError);

}
