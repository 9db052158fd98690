/*
 * Engine stand-in: the absent native engine's side of OnShowBalanceCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.Wallet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.OnShowBalanceCallbackProxy")
public class ShadowOnShowBalanceCallbackProxy {
    @Implementation
    protected static void onComplete(Wallet wallet, boolean isSuccess, LCMError lcmError) {
        Engine.received("OnShowBalanceCallbackProxy.onComplete", wallet, isSuccess, lcmError);
    }
}
