/*
 * Engine stand-in: the absent native engine's side of OnDoRealNameAuthCompleteProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.OnDoRealNameAuthCompleteProxy")
public class ShadowOnDoRealNameAuthCompleteProxy {
    @Implementation
    protected static void onComplete(String extra, LCMError lcmError) {
        Engine.received("OnDoRealNameAuthCompleteProxy.onComplete", extra, lcmError);
    }
}
