/*
 * Engine stand-in: the absent native engine's side of NetworkHelper's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.NetworkHelper")
public class ShadowNetworkHelper {
    @Implementation
    protected static void callbackSuccessConnection(String responseData) {
        Engine.received("NetworkHelper.callbackSuccessConnection", responseData);
    }

    @Implementation
    protected static void callbackFailedConnection(String errorMesage) {
        Engine.received("NetworkHelper.callbackFailedConnection", errorMesage);
    }

    @Implementation
    protected static void callbackDownloadImage(boolean successed) {
        Engine.received("NetworkHelper.callbackDownloadImage", successed);
    }
}
