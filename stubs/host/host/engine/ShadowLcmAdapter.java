/*
 * Engine stand-in: the absent native engine's side of LcmAdapter's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.LcmAdapter")
public class ShadowLcmAdapter {
    @Implementation
    protected static void nativeSetContext(Context c, boolean isDebug) {
        Engine.received("LcmAdapter.nativeSetContext", c, isDebug);
    }
}
