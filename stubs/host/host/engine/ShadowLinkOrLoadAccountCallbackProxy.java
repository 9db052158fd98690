/*
 * Engine stand-in: the absent native engine's side of LinkOrLoadAccountCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.LinkOrLoadAccountCallbackProxy")
public class ShadowLinkOrLoadAccountCallbackProxy {
    @Implementation
    protected static void onComplete(String caller, String socialId, User newUser, User originUser, String extra, LCMError lcmError) {
        Engine.received("LinkOrLoadAccountCallbackProxy.onComplete", caller, socialId, newUser, originUser, extra, lcmError);
    }
}
