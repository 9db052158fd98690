/*
 * Native hook reporting whether an account unlink succeeded, along with its error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;

public class UnlinkAccountCallbackProxy {

    public static native void onComplete(boolean isSuccess, LCMError lcmError);

}
