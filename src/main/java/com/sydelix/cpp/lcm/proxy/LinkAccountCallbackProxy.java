/*
 * Native hook reporting a finished account link with its caller, social id and error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;

public class LinkAccountCallbackProxy {

    public static native void onComplete(String caller, String socialId, LCMError lcmError);

}
