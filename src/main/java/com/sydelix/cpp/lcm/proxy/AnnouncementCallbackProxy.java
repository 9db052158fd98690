/*
 * Static native hook that passes an announcement dismissal to native code.
 */
package com.sydelix.cpp.lcm.proxy;

public class AnnouncementCallbackProxy {

    public static native void onDismiss();

}
