/*
 * Native hook for a completed user reset, passing the new and origin users, extra text and error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;

public class OnResetUserCompleteProxy {

    public static native void onComplete(User newUser, User originUser, String extra, LCMError lcmError);

}
