/*
 * Native hook for a finished link-or-load account step, carrying the caller, social id, new and
 * origin users, extra text and error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;

public class LinkOrLoadAccountCallbackProxy {

    public static native void onComplete(String caller, String socialId, User newUser, User originUser, String extra, LCMError lcmError);

}
