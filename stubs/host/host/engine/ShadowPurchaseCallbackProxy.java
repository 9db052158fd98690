/*
 * Engine stand-in: the absent native engine's side of PurchaseCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.Wallet;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.PurchaseCallbackProxy")
public class ShadowPurchaseCallbackProxy {
    @Implementation
    protected static void onComplete(Wallet wallet, Map<String, String> data, String extra, LCMError lcmError) {
        Engine.received("PurchaseCallbackProxy.onComplete", wallet, data, extra, lcmError);
    }
}
