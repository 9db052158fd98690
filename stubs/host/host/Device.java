/*
 * Host stand-in for the device's location service and clock, for the start command's "call"
 * steps and the tests: a fix as the GPS provider delivers it, and time passing on the main
 * looper's clock, so that timeouts and alarms become due; and the push server's part, a message
 * delivered to this install.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

    /**
     * Delivers a push message to this install as the push vendor's service does: the broadcast that
     * the app's push receiver takes (handed on while the install is bound).
     */
    public static void push(String message, String customContent) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", message).putExtra("custom_content", customContent));
    }
}
