/*
 * Native hook delivering the list of VCBundle entries and an error when the bundle request
 * completes.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.bank.VCBundle;

import java.util.List;

public class VCBundleCallbackProxy {

    public static native void onComplete(List<VCBundle> vcBundles, LCMError error);
}
