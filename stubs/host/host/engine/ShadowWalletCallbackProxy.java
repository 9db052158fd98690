/*
 * Engine stand-in: the absent native engine's side of WalletCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.Wallet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.WalletCallbackProxy")
public class ShadowWalletCallbackProxy {
    @Implementation
    protected static void onComplete(Wallet wallet, LCMError lcmError) {
        Engine.received("WalletCallbackProxy.onComplete", wallet, lcmError);
    }
}
