/*
 * Engine stand-in: the absent native engine's side of VCBundleCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.VCBundle;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.VCBundleCallbackProxy")
public class ShadowVCBundleCallbackProxy {
    @Implementation
    protected static void onComplete(List<VCBundle> vcBundles, LCMError error) {
        Engine.received("VCBundleCallbackProxy.onComplete", vcBundles, error);
    }
}
