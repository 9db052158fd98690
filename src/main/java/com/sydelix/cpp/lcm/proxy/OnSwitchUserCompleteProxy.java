/*
 * Native hook for a completed user switch, passing the new and origin users, extra text and error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;

public class OnSwitchUserCompleteProxy {

    public static native void onComplete(User newUser, User originUser, String extra, LCMError lcmError);

}
