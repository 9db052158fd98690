/*
 * Native hook called with an extra string and an error when real-name authentication completes.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;

public class OnDoRealNameAuthCompleteProxy {

    public static native void onComplete(String extra, LCMError lcmError);

}
