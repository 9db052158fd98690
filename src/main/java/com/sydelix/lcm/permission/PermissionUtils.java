/*
 * Wraps permission requests and device readings in AsyncJob so callers can chain them with
 * flatMap. A request stores its Callback in pendingRequests under a fresh request code and then
 * calls requestPermissions. onRequestPermissionsResult takes the Callback back by that code and
 * answers with the permissions that were denied, so the host activity must forward its result here
 * before anything completes. onDestroy forgets whatever is still waiting. The readers check their
 * permission, if any, run a Reader straight away and wrap the result, turning null or a thrown
 * exception into "".
 */
package com.sydelix.lcm.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.sdk.LCMLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions and the device readers. A reader gives "" where its permission is missing or
 * the platform refuses the value, never an error: an error in the capability chain ends the app.
 * Requests go through Activity.requestPermissions; the activity forwards the answer to
 * onRequestPermissionsResult.
 */
public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    private static final int REQUEST_CODE_BASE = 0x4C00;
    /**
     * Goes up by one for each system prompt, so each waiting callback has its own key.
     */
    private static int nextRequestCode = REQUEST_CODE_BASE;
    /**
     * Static and shared by all activities; an entry lives from the request until its result
     * arrives or onDestroy clears it.
     */
    private static final Map<Integer, Callback<String[]>> pendingRequests = new HashMap<Integer, Callback<String[]>>();

    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... deniedPermissions);
    }

    private interface Reader {
        String read() throws Exception;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted; the job answers with those still denied.
     */
    private static AsyncJob<String[]> request(final Activity activity, final String... permissions) {
        return new AsyncJob<String[]>() {
            @Override
            public void start(Callback<String[]> callback) {
                List<String> missing = new ArrayList<String>();
                for (String permission : permissions) {
                    if (!checkPermission(activity, permission)) {
                        missing.add(permission);
                    }
                }
                // Before Marshmallow, permissions are fixed at install and cannot be asked for, so
                // any missing ones come back as denied at once; when none are missing, the answer
                // is an empty array.
                if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    callback.onResult(missing.toArray(new String[0]));
                    return;
                }
                int requestCode = nextRequestCode++;
                // Stored before requestPermissions so the result, which comes back later through
                // the activity, finds its callback.
                pendingRequests.put(requestCode, callback);
                activity.requestPermissions(missing.toArray(new String[0]), requestCode);
            }
        };
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes each callback fire at most once; an unknown or repeated code is ignored.
        Callback<String[]> callback = pendingRequests.remove(requestCode);
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied; for example, 2
            // permissions with 1 result mark the second as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        LCMLog.d(TAG, "denied permissions: " + denied);
        callback.onResult(denied.toArray(new String[0]));
    }

    /**
     * Requests each permission mapped to true; the listener gets the ones denied.
     */
    public static void registerPermissions(Activity activity, Map<String, Boolean> permissions,
                                           final OnRegisterPermissionListener listener) {
        List<String> wanted = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            // Entries mapped to false or null are skipped; if none is true, the request answers at
            // once with no denials.
            if (Boolean.TRUE.equals(entry.getValue())) {
                wanted.add(entry.getKey());
            }
        }
        request(activity, wanted.toArray(new String[0])).start(new Callback<String[]>() {
            @Override
            public void onResult(String[] denied) {
                if (listener != null) {
                    listener.onRegisterPermissionsComplete(denied);
                }
            }

            // Only logs; the listener is not called on this path.
            @Override
            public void onError(Exception e) {
                LCMLog.e(TAG, "registerPermissions error", e);
            }
        });
    }

    public static AsyncJob<Boolean> hasReadSMSPermission(Activity activity) {
        return request(activity, Manifest.permission.READ_SMS).flatMap(new Func<String[], AsyncJob<Boolean>>() {
            @Override
            public AsyncJob<Boolean> call(String[] denied) {
                // True only when READ_SMS ends up granted; before Marshmallow, only if it was
                // granted at install.
                return AsyncJob.wrapper(denied.length == 0);
            }
        });
    }

    public static boolean checkPermissionSystemAlertWindow(Context context) {
        // Before Marshmallow, the manifest declaration alone grants the overlay, so it counts as
        // held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void requestPermissionSystemAlertWindow(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The grant arrives through onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; the grant is re-checked and logged.
        LCMLog.d(TAG, "onActivityResult requestCode=" + requestCode + ", overlay permission: "
                + checkPermissionSystemAlertWindow(activity));
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * Requests still unanswered are dropped with the activity.
     */
    public static void onDestroy(Activity activity) {
        // Because the map is static, this also drops callbacks that other activities are waiting
        // on, and their listeners are never called.
        pendingRequests.clear();
    }

    /**
     * Reads when the runtime permission is granted (null: none needed); a refusal gives "".
     */
    private static AsyncJob<String> read(Context context, String permission, Reader reader) {
        String value = null;
        // The check and the read happen when read is called, not when the job starts, so the job
        // replays a value that was fixed when it was created.
        if (permission == null || checkPermission(context, permission)) {
            try {
                value = reader.read();
            } catch (Exception e) {
                LCMLog.w(TAG, "device value refused: " + e);
            }
        }
        return AsyncJob.wrapper(value == null ? "" : value);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static AsyncJob<String> getIMEI(final Activity activity) {
        return read(activity, Manifest.permission.READ_PHONE_STATE, new Reader() {
            @Override
            public String read() {
                // Runs only once READ_PHONE_STATE is held; a null result becomes "".
                return telephony(activity).getDeviceId();
            }
        });
    }

    public static AsyncJob<String> getIMSI(final Activity activity) {
        return read(activity, Manifest.permission.READ_PHONE_STATE, new Reader() {
            @Override
            public String read() {
                return telephony(activity).getSubscriberId();
            }
        });
    }

    public static AsyncJob<String> getLine1Number(final Activity activity) {
        return read(activity, Manifest.permission.READ_PHONE_STATE, new Reader() {
            @Override
            public String read() {
                return telephony(activity).getLine1Number();
            }
        });
    }

    public static AsyncJob<String> getMacAddress(final Activity activity) {
        return read(activity, null, new Reader() {
            @Override
            public String read() {
                WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return wifi.getConnectionInfo().getMacAddress();
            }
        });
    }

    public static AsyncJob<String> getNetworkType(final Activity activity) {
        return read(activity, null, new Reader() {
            @Override
            public String read() {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // With no active network the reader gives null, which becomes "".
                return info == null ? null : info.getTypeName();
            }
        });
    }

    public static AsyncJob<String> getAndroidId(final Activity activity) {
        return read(activity, null, new Reader() {
            @Override
            public String read() {
                return Utils.getAndroidId(activity);
            }
        });
    }

    /**
     * The last non-loopback IPv4 address of the device's interfaces.
     */
    public static AsyncJob<String> getIp(final Activity activity) {
        return read(activity, null, new Reader() {
            @Override
            public String read() throws Exception {
                String ip = null;
                // Later matches overwrite earlier ones, so with two IPv4 interfaces up, the one
                // listed last wins.
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            ip = address.getHostAddress();
                        }
                    }
                }
                // Null when no interface has such an address, which read turns into "".
                return ip;
            }
        });
    }
}
