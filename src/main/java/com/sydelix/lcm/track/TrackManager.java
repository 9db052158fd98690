package com.sydelix.lcm.track;

import android.app.Activity;

import com.sydelix.lcm.common.PreferencesUtils;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends tracking records through TrackTask to domain + "/bank/order/track". A record that fails is
 * kept in preferences under getPreferencesKey(); storeTrack sends the kept ones again.
 */
public class TrackManager {
    private static final String TAG = TrackManager.class.getSimpleName();

    private static String sDomain;
    private static String sLid;

    /**
     * Called after login with the LCM host and the user's lid.
     */
    public static void init(Activity activity, String domain, String lid) {
        TrackLog.init(activity);
        sDomain = domain;
        sLid = lid;
    }

    /**
     * The store of failed tracks, one per user: "lcm_track" + lid.
     */
    public static String getPreferencesKey() {
        return PreferencesUtils.SP_ERROR_TRACK_PREF + sLid;
    }

    public static void track(Activity activity, String event, String errorMsg, String transactionId,
                             JSONObject other) {
        if (sDomain == null) {
            TrackLog.w(TAG, "track(" + event + ") before init, dropped.");
            return;
        }
        try {
            JSONObject track = new JSONObject();
            track.put("lid", sLid);
            track.put("event", event);
            track.put("errorMsg", errorMsg);
            track.put("transactionId", transactionId);
            track.put("time", System.currentTimeMillis());
            track.put("other", other);
            TrackTask.getInstance(activity, sDomain).track(false, Collections.singleton(track.toString()));
        } catch (JSONException e) {
            TrackLog.e(TAG, "track(" + event + ") error.", e);
        }
    }

    public static void storeTrack(Activity activity) {
        if (sDomain == null) {
            return;
        }
        Set<String> tracks = PreferencesUtils.getStringSet(activity, getPreferencesKey());
        if (tracks != null && !tracks.isEmpty()) {
            TrackTask.getInstance(activity, sDomain).track(true, tracks);
        }
    }
}
