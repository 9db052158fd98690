/*
 * Engine stand-in: the absent native engine's side of LaunchHelper's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.LaunchHelper")
public class ShadowLaunchHelper {
    @Implementation
    protected static void launchFrom(String campaign_id) {
        Engine.received("LaunchHelper.launchFrom", campaign_id);
    }

    @Implementation
    protected static void launchFromLobi(String searchIDs) {
        Engine.received("LaunchHelper.launchFromLobi", searchIDs);
    }

    @Implementation
    protected static void launchFromRaid(String lcoBtnId, String from) {
        Engine.received("LaunchHelper.launchFromRaid", lcoBtnId, from);
    }

    @Implementation
    protected static void launchFromOtherApp(String intent, String from) {
        Engine.received("LaunchHelper.launchFromOtherApp", intent, from);
    }
}
