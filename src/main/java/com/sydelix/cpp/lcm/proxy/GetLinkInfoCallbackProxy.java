/*
 * Native hook that receives the list of SocialInfo entries and an LCMError when a link-info lookup
 * completes.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.social.SocialInfo;

import java.util.List;

public class GetLinkInfoCallbackProxy {

    public static native void onComplete(List<SocialInfo> socialInfos, LCMError lcmError);

}
