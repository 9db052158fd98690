/*
 * Engine stand-in: the absent native engine's side of MyHelper's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.MyHelper")
public class ShadowMyHelper {
    @Implementation
    protected static int getPlayerId() {
        Engine.received("MyHelper.getPlayerId");
        return ((Number) Engine.value("MyHelper.getPlayerId", 0)).intValue();
    }
}
