/*
 * Engine stand-in: the absent native engine's side of LcmSDKHelper's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.LcmSDKHelper")
public class ShadowLcmSDKHelper {
    @Implementation
    protected static void setJavaVM() {
        Engine.received("LcmSDKHelper.setJavaVM");
    }
}
