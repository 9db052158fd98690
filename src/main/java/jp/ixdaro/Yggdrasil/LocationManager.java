package jp.ixdaro.Yggdrasil;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * A single instance is created eagerly and hooked into the activity lifecycle. Its state lives in
 * static fields that the static methods and the instance share.
 */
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
    private static Runnable realproc = null;


    private static Location prevloc = null;

    /**
     * Accuracy levels are ordered from FINE_LOCATION = 0, the finest, through WORST_LOCATION = 4.
     */
    private static final int MIDDLE_LOCATION = 2;
    private static final int LOW_LOCATION = 3;
    private static int accuracy = -1;

    // 位置情報取得に成功した
    public static native void callbackSuccess(double latitude, double longitude,
                                              double altitude);

    // 位置情報取得に失敗した
    public static native void callbackFail(boolean disguise, boolean timeout, boolean canceled, String errorMessage);

    private void cancelCore(){
    }

    public static void cancel(){
    }

    private void startCore(float timeout, int type) {
    }

    public static void start(final float timeout, final int type) {
    }

    private void createTimeoutProc() {
    }

    private void createLocationListener() {
    }

    private boolean isLocationDisguised() {
        return false;
    }

    private boolean isAccuracyRange(final Location location) {
        return false;
    }

    public static boolean isLocationEnabled() {
        return false;
    }

    @Override
    public void init(final Cocos2dxActivity activity) {
    }

    /**
     * Drops the activity, handler, listener and runnable so that none outlive the destroyed
     * activity. prevloc, accuracy and the status flags are not reset.
     */
    @Override
    public void onDestroy() {
        mActivity = null;
        locman = null;
        handler = null;
        criteria = null;
        listener = null;
        realproc = null;
    }

    private static final int HIGH_LOCATION = 1;
    private static final int WORST_LOCATION = 4;
    private static final int FINE_LOCATION = 0;

    /**
     * These flags are static, so they are shared by every request in the process.
     */
    private static boolean _isTimeout = false;
    private static boolean _isCanceled = false;
    private static boolean _isLocationUpdated = false;


}
