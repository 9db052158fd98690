/*
 * Sends a batch of tracking records, each a JSON object string, as one POST to the server domain
 * plus /bank/order/track. Failed batches are kept in a shared string set in preferences for a
 * later resend. A fresh batch that fails is merged into the stored set, and a resend of stored
 * tracks that succeeds removes the sent entries from it. The single instance keeps the context and
 * domain from its first getInstance call.
 */
package com.sydelix.lcm.track;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.common.PreferencesUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackTask {
    private static final String API_TRACK = "/bank/order/track";
    private static final String TAG = TrackTask.class.getSimpleName();
    private static final String LOG_MARK = "=======>";

    private Context mContext;
    private String mDomain;

    private static TrackTask mInstance;

    private TrackTask() {
    }

    private TrackTask(Context context, String serverDomain) {
        this.mContext = context;
        this.mDomain = serverDomain;
    }

    /**
     * Later calls return the first instance and ignore their arguments, so the domain cannot be
     * changed after creation.
     */
    protected static TrackTask getInstance(Context context, String serverDomain) {
        if (mInstance == null) {
            mInstance = new TrackTask(context, serverDomain);
        }
        return mInstance;
    }

    /**
     * local is true when tracks come from the stored set. It decides whether success clears them
     * from the store and whether failure stores them. Each element must be JSON object text.
     */
    protected void track(final boolean local, final Set<String> tracks) {
        try {
            final String url = mDomain + API_TRACK;
            JSONObject jsonObject = new JSONObject();
            // A null or empty set still sends a request, with an empty object as body; otherwise
            // the body is {"tracks":[...]}, with one parsed object per element.
            if (tracks != null && tracks.size() > 0) {
                TrackLog.d(TAG, "track(). local: " + local + ", size of tracks: " + tracks.size());
                JSONArray jsonArray = new JSONArray();
                Iterator<String> it = tracks.iterator();
                while (it.hasNext()){
                    // An element that is not JSON object text throws JSONException here, which
                    // lands in the catch below before any request is made.
                    jsonArray.put(new JSONObject(it.next()));
                }
                jsonObject.put("tracks", jsonArray);
            }
            TrackLog.i(TAG, "track request/url=" + url);
            TrackLog.i(TAG, "track params:" + jsonObject);

            LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            TrackLog.d(TAG, "track success. response=" + response);
                            // The listeners run after the response arrives; only a resend of
                            // stored tracks clears anything, since fresh tracks were never stored.
                            if (local)
                                delLocalErrorTracks(tracks);
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            TrackLog.e(TAG, "track error.", error);
                            // Stored tracks that fail again are not re-added, because they are
                            // still in the store.
                            if (!local) {
                                storeErrorTracksLocally(tracks);
                            }
                        }
                    });

            //提交请求到 VolleyManager 中
            VolleyManager.getInstance(mContext).onRunHttp(request);
        } catch (Exception e) {
            TrackLog.e(TAG, e.getMessage(), e);
            // Same rule as the error listener: a failed resend leaves the store as it was.
            if (!local) {
                storeErrorTracksLocally(tracks);
            }
        }
    }

    private void storeErrorTracksLocally(Set<String> tracks) {
        // Merging into a set drops exact duplicate strings, so the same track stored twice is kept
        // once.
        if (tracks != null && !tracks.isEmpty()) {
            String key = TrackManager.getPreferencesKey();
            Set<String> local = PreferencesUtils.getStringSet(mContext, key);
            if (local == null) {
                local = new HashSet<String>();
            } else {
                // A copy, so the stored set (maybe a resend's tracks) is not changed in place.
                local = new HashSet<String>(local);
            }
            TrackLog.d(TAG, LOG_MARK + "Store error tracks locally.");
            TrackLog.d(TAG, "============================ Stored tracks START ============================");
            for (String s : tracks) {
                TrackLog.d(TAG, "tracks: " + s);
                local.add(s);
            }
            TrackLog.d(TAG, "============================ Stored tracks END ============================");
            PreferencesUtils.putStringSet(mContext, key, local);
        }
    }

    private void delLocalErrorTracks(Set<String> tracks) {
        TrackLog.d(TAG, LOG_MARK + "Delete error tracks stored in SharedPreferences.");
        String key = TrackManager.getPreferencesKey();
        // Removes only the stored tracks that were sent; a track stored meanwhile stays. When none
        // is left, the key itself goes (a null set removes it).
        Set<String> local = PreferencesUtils.getStringSet(mContext, key);
        // Nothing stored means nothing to delete; working on a copy leaves the set returned by
        // PreferencesUtils unchanged, as in storeErrorTracksLocally.
        if (local != null) {
            local = new HashSet<String>(local);
            local.removeAll(tracks);
            PreferencesUtils.putStringSet(mContext, key, local.isEmpty() ? null : local);
        }
    }
}
