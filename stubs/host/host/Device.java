/*
 * Host stand-in for the device's location service and clock, for the start command's "call"
 * steps and the tests: a fix as the GPS provider delivers it, and time passing on the main
 * looper's clock, so that timeouts and alarms become due.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class Device {

    /** Delivers a GPS fix whose error radius is accuracy metres. */
    public static void fix(double latitude, double longitude, double altitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        fix.setAccuracy(accuracy);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Lets seconds pass on the main looper's clock, running what falls due. */
    public static void pass(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }
}
