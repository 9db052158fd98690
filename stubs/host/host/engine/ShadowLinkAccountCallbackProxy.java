/*
 * Engine stand-in: the absent native engine's side of LinkAccountCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.LinkAccountCallbackProxy")
public class ShadowLinkAccountCallbackProxy {
    @Implementation
    protected static void onComplete(String caller, String socialId, LCMError lcmError) {
        Engine.received("LinkAccountCallbackProxy.onComplete", caller, socialId, lcmError);
    }
}
