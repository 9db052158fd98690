/*
 * Runs one-shot location requests for native code. start posts to a Handler, picks an enabled
 * provider for the requested accuracy level, listens for fixes and arms a timeout. An accepted
 * fix, a mock fix, a disabled provider, the timeout or a cancel ends the request through
 * stopUpdates, and the outcome goes to callbackSuccess or callbackFail. All request state is
 * static and shared through the single instance. init must run first, because it creates the
 * Handler that start and cancel post to, so requests run one at a time on the thread init ran on;
 * onDestroy clears that state.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocationManager extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    private Cocos2dxActivity mActivity;
    private final static LocationManager instance;
    static {
        instance = new LocationManager();
    }

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return instance;
    }

    private static android.location.LocationManager locman;
    private static Handler handler = null;
    private static LocationListener listener = null;
    private static Criteria criteria;
    private static Runnable timeoutProc = null;


    /**
     * The last fix the listener saw, kept for the mock-provider check. It is not cleared between
     * requests.
     */
    private static Location prevloc = null;

    private static final int MIDDLE_LOCATION = 2;
    private static final int LOW_LOCATION = 3;
    /**
     * The clamped level of the current request. It is -1 before any start, which isAccuracyRange
     * treats like WORST_LOCATION by accepting any fix.
     */
    private static int accuracy = -1;

    // 位置情報取得に成功した
    public static native void callbackSuccess(double latitude, double longitude,
                                              double altitude);

    // 位置情報取得に失敗した
    public static native void callbackFail(boolean disguise, boolean timeout, boolean canceled, String errorMessage);

    /**
     * Stops a running request and reports it as canceled; with none running it does nothing.
     */
    private void cancelCore(){
        if (listener == null) {
            return;
        }
        _isCanceled = true;
        stopUpdates();
        callbackFail(false, false, true, "canceled");
    }

    public static void cancel(){
        // Needs init to have run first, since handler is null until then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                instance.cancelCore();
            }
        });
    }

    /**
     * A request still running is canceled first. The result comes through callbackSuccess or
     * callbackFail.
     */
    private void startCore(float timeout, int type) {
        cancelCore();
        _isTimeout = false;
        _isCanceled = false;
        _isLocationUpdated = false;
        // Clamps type into 0..4: 7 becomes WORST_LOCATION and -2 becomes FINE_LOCATION.
        accuracy = Math.max(FINE_LOCATION, Math.min(type, WORST_LOCATION));

        // Levels 0 and 1 ask for a fine provider and 2 to 4 for a coarse one. Passing true limits
        // getBestProvider to enabled providers.
        criteria.setAccuracy(accuracy <= HIGH_LOCATION ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = locman.getBestProvider(criteria, true);
        if (provider == null) {
            callbackFail(false, false, false, "location provider is disabled");
            return;
        }
        // The listener must exist before requestLocationUpdates. If that call throws, stopUpdates
        // clears both again.
        createLocationListener();
        createTimeoutProc();
        try {
            locman.requestLocationUpdates(provider, 0, 0, listener);
        } catch (SecurityException e) {
            stopUpdates();
            callbackFail(false, false, false, e.getMessage());
            return;
        }
        // The timeout is armed only once registration succeeds, and is converted from seconds, so
        // 1.5 becomes 1500 ms.
        handler.postDelayed(timeoutProc, (long) (timeout * 1000));
    }

    /**
     * timeout is in seconds; type is an accuracy level, FINE_LOCATION to WORST_LOCATION. Runs on
     * the thread init ran on.
     */
    public static void start(final float timeout, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                instance.startCore(timeout, type);
            }
        });
    }

    /**
     * Nulling listener marks that no request is running, which cancelCore checks. Removing the
     * timeout keeps a finished request from also reporting a timeout.
     */
    private static void stopUpdates() {
        if (listener != null) {
            locman.removeUpdates(listener);
            listener = null;
        }
        handler.removeCallbacks(timeoutProc);
        timeoutProc = null;
    }

    private void createTimeoutProc() {
        timeoutProc = new Runnable() {
            @Override
            public void run() {
                _isTimeout = true;
                stopUpdates();
                callbackFail(false, true, false, "timeout");
            }
        };
    }

    /**
     * The first fix within the accuracy level ends the request; coarser fixes are passed over
     * until the timeout.
     */
    private void createLocationListener() {
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Fixes can still arrive after the request has ended, and these flags drop them so
                // that only one callback is made.
                if (_isTimeout || _isCanceled || _isLocationUpdated) {
                    return;
                }
                prevloc = location;
                // A mock fix ends the request at once, even if its accuracy would qualify.
                if (isLocationDisguised()) {
                    stopUpdates();
                    callbackFail(true, false, false, "location is disguised");
                    return;
                }
                if (!isAccuracyRange(location)) {
                    return;
                }
                _isLocationUpdated = true;
                stopUpdates();
                callbackSuccess(location.getLatitude(), location.getLongitude(), location.getAltitude());
            }

            @Override
            public void onProviderDisabled(String provider) {
                // The chosen provider being switched off ends the request with a failure.
                stopUpdates();
                callbackFail(false, false, false, provider + " is disabled");
            }
        };
    }

    /**
     * True when the last fix came from a mock location provider.
     */
    private boolean isLocationDisguised() {
        return prevloc != null && prevloc.isFromMockProvider();
    }

    /**
     * The error radius each level accepts: 10 m, 100 m, 1 km, 3 km, and any fix for the worst.
     */
    private boolean isAccuracyRange(final Location location) {
        float limit;
        switch (accuracy) {
        case FINE_LOCATION:
            limit = 10;
            break;
        case HIGH_LOCATION:
            limit = 100;
            break;
        case MIDDLE_LOCATION:
            limit = 1000;
            break;
        case LOW_LOCATION:
            limit = 3000;
            break;
        default:
            return true;
        }
        // A fix without an accuracy estimate fails every limited level.
        return location.hasAccuracy() && location.getAccuracy() <= limit;
    }

    public static boolean isLocationEnabled() {
        // True when GPS or the network provider is on. It is false before init and after
        // onDestroy, when locman is null.
        return locman != null
                && (locman.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || locman.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void init(final Cocos2dxActivity activity) {
        mActivity = activity;
        locman = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one.
        handler = new Handler();
        criteria = new Criteria();
    }

    @Override
    public void onDestroy() {
        // After this, start and cancel must not be called until init runs again, because handler
        // is null.
        mActivity = null;
        locman = null;
        handler = null;
        criteria = null;
        listener = null;
        timeoutProc = null;
    }

    /**
     * Levels run from the strictest, FINE_LOCATION at 0, to WORST_LOCATION at 4, with
     * MIDDLE_LOCATION and LOW_LOCATION declared above.
     */
    private static final int HIGH_LOCATION = 1;
    private static final int WORST_LOCATION = 4;
    private static final int FINE_LOCATION = 0;

    /**
     * Per-request flags that startCore resets. They stop the listener from acting after its
     * request has ended.
     */
    private static boolean _isTimeout = false;
    private static boolean _isCanceled = false;
    private static boolean _isLocationUpdated = false;


}
