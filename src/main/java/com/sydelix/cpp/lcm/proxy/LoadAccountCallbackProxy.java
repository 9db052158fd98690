/*
 * Native hook for a finished account load, passing the new and origin users, caller and error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.User;

public class LoadAccountCallbackProxy {

    public static native void onComplete(User newUser, User originUser, String caller, LCMError lcmError);

}
