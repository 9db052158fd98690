/*
 * Engine stand-in: the absent native engine's side of OnResetUserCompleteProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.OnResetUserCompleteProxy")
public class ShadowOnResetUserCompleteProxy {
    @Implementation
    protected static void onComplete(User newUser, User originUser, String extra, LCMError lcmError) {
        Engine.received("OnResetUserCompleteProxy.onComplete", newUser, originUser, extra, lcmError);
    }
}
