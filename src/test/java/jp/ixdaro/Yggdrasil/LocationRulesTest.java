/*
 * Checks LocationManager's failure paths by feeding GPS fixes through the shadow of the system
 * location service and reading the four arguments of callbackFail. Each test resets the engine,
 * relaunches BULL and keeps the location service, so fix() can simulate a location with a given
 * accuracy and mock flag and then idle so the listener runs.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.Engine;
import host.Launch;

/** The accuracy levels, the timeout, cancel, disabled location and the disguise check. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
    private android.location.LocationManager locations;

    @Before
    public void launch() {
        Engine.reset();
        BULL bull = Launch.bull();
        locations = (android.location.LocationManager) bull.getSystemService(Context.LOCATION_SERVICE);
    }

    private void fix(float accuracy, boolean mock) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setAccuracy(accuracy);
        fix.setIsFromMockProvider(mock);
        shadowOf(locations).simulateLocation(fix);
        Engine.idle(0);
    }

    private Object[] failure() {
        // In the order the tests check them: disguised, timed out, canceled, then a message.
        return Engine.last("LocationManager.callbackFail").args;
    }

    @Test
    public void aFixCoarserThanTheLevelWaitsUntilTheTimeout() {
        // Level 2 rejects a fix with accuracy 50, so nothing fails until Device.pass(3) ends the
        // request with a timeout; a good fix after that is not reported.
        LocationManager.start(2, 0);
        Engine.idle(0);
        fix(50, false);
        assertNull(Engine.last("LocationManager.callbackFail"));
        Device.pass(3);
        assertArrayEquals(new Object[] {false, true, false, "timeout"}, failure());
        fix(5, false);
        assertNull(Engine.last("LocationManager.callbackSuccess"));
    }

    @Test
    public void cancelStopsTheRequest() {
        LocationManager.start(10, 4);
        // Cancelling before the idle still fails with canceled, and later fixes are ignored.
        LocationManager.cancel();
        Engine.idle(0);
        assertArrayEquals(new Object[] {false, false, true, "canceled"}, failure());
        fix(5, false);
        assertNull(Engine.last("LocationManager.callbackSuccess"));
    }

    @Test
    public void aMockFixIsReportedAsDisguised() {
        LocationManager.start(10, 4);
        Engine.idle(0);
        // A fix from a mock provider fails with the first flag set, even though its accuracy is
        // good.
        fix(5, true);
        assertEquals(true, failure()[0]);
    }

    @Test
    public void disabledLocationFails() {
        // With location off, isLocationEnabled is false and start fails with a message.
        shadowOf(locations).setLocationEnabled(false);
        assertFalse(LocationManager.isLocationEnabled());
        LocationManager.start(10, 1);
        Engine.idle(0);
        assertEquals("location provider is disabled", failure()[3]);
    }
}
