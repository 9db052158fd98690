/*
 * Engine stand-in: the absent native engine's side of AppsFlyerHelper's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.util.AppsFlyerHelper")
public class ShadowAppsFlyerHelper {
    @Implementation
    protected static String getAppsFlyerAppKey() {
        Engine.received("AppsFlyerHelper.getAppsFlyerAppKey");
        return (String) Engine.value("AppsFlyerHelper.getAppsFlyerAppKey", null);
    }
}
