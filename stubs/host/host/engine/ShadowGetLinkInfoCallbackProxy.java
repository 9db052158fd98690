/*
 * Engine stand-in: the absent native engine's side of GetLinkInfoCallbackProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.social.SocialInfo;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.GetLinkInfoCallbackProxy")
public class ShadowGetLinkInfoCallbackProxy {
    @Implementation
    protected static void onComplete(List<SocialInfo> socialInfos, LCMError lcmError) {
        Engine.received("GetLinkInfoCallbackProxy.onComplete", socialInfos, lcmError);
    }
}
