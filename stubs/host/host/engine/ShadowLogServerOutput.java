/*
 * Engine stand-in: the absent native engine's side of LogServerOutput's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.puree.LogServerOutput")
public class ShadowLogServerOutput {
    @Implementation
    protected static String getPureeUrl() {
        Engine.received("LogServerOutput.getPureeUrl");
        return (String) Engine.value("LogServerOutput.getPureeUrl", null);
    }
}
