/*
 * Engine stand-in: the absent native engine's side of LocationManager's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.LocationManager")
public class ShadowLocationManager {
    @Implementation
    protected static void callbackSuccess(double latitude, double longitude, double altitude) {
        Engine.received("LocationManager.callbackSuccess", latitude, longitude, altitude);
    }

    @Implementation
    protected static void callbackFail(boolean disguise, boolean timeout, boolean canceled, String errorMessage) {
        Engine.received("LocationManager.callbackFail", disguise, timeout, canceled, errorMessage);
    }
}
