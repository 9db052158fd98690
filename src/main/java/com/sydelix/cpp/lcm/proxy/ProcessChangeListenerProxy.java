/*
 * Two native hooks: one reports pending and success values as longs, the other an error.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;

public class ProcessChangeListenerProxy {

    public static native void onProcessChange(long pending, long success);

    public static native void onError(LCMError lcmError);

}
