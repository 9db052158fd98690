/*
 * Engine stand-in: the absent native engine's side of AnnouncementCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.AnnouncementCallbackProxy")
public class ShadowAnnouncementCallbackProxy {
    @Implementation
    protected static void onDismiss() {
        Engine.received("AnnouncementCallbackProxy.onDismiss");
    }
}
