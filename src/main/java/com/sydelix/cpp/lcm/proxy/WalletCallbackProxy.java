/*
 * Native hook delivering a Wallet and an error once a wallet request completes.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.Wallet;

public class WalletCallbackProxy {

    public static native void onComplete(Wallet wallet, LCMError lcmError);

}
