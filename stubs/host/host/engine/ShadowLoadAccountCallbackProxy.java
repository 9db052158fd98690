/*
 * Engine stand-in: the absent native engine's side of LoadAccountCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.LoadAccountCallbackProxy")
public class ShadowLoadAccountCallbackProxy {
    @Implementation
    protected static void onComplete(User newUser, User originUser, String caller, LCMError lcmError) {
        Engine.received("LoadAccountCallbackProxy.onComplete", newUser, originUser, caller, lcmError);
    }
}
