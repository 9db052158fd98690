/*
 * Declares the native entry points that LCMEventHandler forwards each SDK event to, one static
 * method per event with the same parameters. Their bodies live in native code, so the matching
 * native library must be loaded before any event arrives, or the call throws UnsatisfiedLinkError.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.User;

public class EventHandlerProxy {

    public static native void onActivation(LCMActivation lcmActivation);

    public static native void onAnnouncement(LCMAnnouncement lcmAnnouncement);

    public static native void onInitComplete(LCMInitializer lcmInitializer);

    public static native void onLoginComplete(String accessToken, User user);

    public static native void onLogoutComplete(String reserve);

    public static native void onQuitComplete(String reserve);

    public static native void onRemoteMessage(String message, String extras);

    public static native void onSessionError(LCMError lcmError);

    public static native void onSessionUpdate(String accessToken, User user);

    public static native void onUpdate(LCMUpdater lcmUpdater);

}
