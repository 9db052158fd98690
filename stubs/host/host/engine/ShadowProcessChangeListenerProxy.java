/*
 * Engine stand-in: the absent native engine's side of ProcessChangeListenerProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.ProcessChangeListenerProxy")
public class ShadowProcessChangeListenerProxy {
    @Implementation
    protected static void onProcessChange(long pending, long success) {
        Engine.received("ProcessChangeListenerProxy.onProcessChange", pending, success);
    }

    @Implementation
    protected static void onError(LCMError lcmError) {
        Engine.received("ProcessChangeListenerProxy.onError", lcmError);
    }
}
