/*
 * Engine stand-in: the absent native engine's side of EventHandlerProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.User;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

/**
 * Each method here only records its name and arguments through Engine.received and then returns,
 * so the native engine's handling of these events never runs, and no state changes beyond what
 * Engine keeps.
 */
@Implements(className = "com.sydelix.cpp.lcm.proxy.EventHandlerProxy")
public class ShadowEventHandlerProxy {
    @Implementation
    protected static void onActivation(LCMActivation lcmActivation) {
        Engine.received("EventHandlerProxy.onActivation", lcmActivation);
    }

    @Implementation
    protected static void onAnnouncement(LCMAnnouncement lcmAnnouncement) {
        Engine.received("EventHandlerProxy.onAnnouncement", lcmAnnouncement);
    }

    @Implementation
    protected static void onInitComplete(LCMInitializer lcmInitializer) {
        Engine.received("EventHandlerProxy.onInitComplete", lcmInitializer);
    }

    @Implementation
    protected static void onLoginComplete(String accessToken, User user) {
        Engine.received("EventHandlerProxy.onLoginComplete", accessToken, user);
    }

    @Implementation
    protected static void onLogoutComplete(String reserve) {
        Engine.received("EventHandlerProxy.onLogoutComplete", reserve);
    }

    @Implementation
    protected static void onQuitComplete(String reserve) {
        Engine.received("EventHandlerProxy.onQuitComplete", reserve);
    }

    @Implementation
    protected static void onRemoteMessage(String message, String extras) {
        Engine.received("EventHandlerProxy.onRemoteMessage", message, extras);
    }

    @Implementation
    protected static void onSessionError(LCMError lcmError) {
        Engine.received("EventHandlerProxy.onSessionError", lcmError);
    }

    @Implementation
    protected static void onSessionUpdate(String accessToken, User user) {
        Engine.received("EventHandlerProxy.onSessionUpdate", accessToken, user);
    }

    @Implementation
    protected static void onUpdate(LCMUpdater lcmUpdater) {
        Engine.received("EventHandlerProxy.onUpdate", lcmUpdater);
    }
}
