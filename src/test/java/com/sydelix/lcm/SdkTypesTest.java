/*
 * Robolectric tests for several SDK helper types: the MD5 and Base64 helpers, the AsyncJob chain,
 * permission lookups, resource lookup by name, LCMError codes, and TrackManager's resending of
 * failed tracks. The run helper starts a job and collects whatever reaches its callback. The
 * append helper builds flatMap steps that log each value they receive, so the order of a chain can
 * be checked. The track test relies on state shared across calls: App's access token, the
 * preference set under TrackManager.getPreferencesKey(), and the StubServer's record of the last
 * request to a path.
 */
package com.sydelix.lcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.sdk.CNHostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;
import com.sydelix.lcm.track.TrackManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Engine;
import host.Launch;
import host.StubServer;
import jp.ixdaro.Yggdrasil.App;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class SdkTypesTest {

    /** Runs a job and records what reached its callback: the value, or "error: " and the message. */
    private static <T> List<String> run(AsyncJob<T> job) {
        // The list is returned as soon as start returns. A job whose callback fires later, such as
        // a pending permission request, leaves it empty at first, and the caller's reference then
        // fills afterwards.
        final List<String> seen = new ArrayList<>();
        job.start(new Callback<T>() {
            @Override
            public void onResult(T result) {
                seen.add(String.valueOf(result));
            }

            @Override
            public void onError(Exception e) {
                seen.add("error: " + e.getMessage());
            }
        });
        return seen;
    }

    /**
     * Each step records the value it received into order. It then yields next as a wrapped job or,
     * when next is null, throws, so the test can see how an exception inside a flatMap step
     * reaches onError.
     */
    private static Func<String, AsyncJob<String>> append(final List<String> order, final String next) {
        return new Func<String, AsyncJob<String>>() {
            @Override
            public AsyncJob<String> call(String value) {
                order.add(value);
                if (next == null) {
                    throw new IllegalStateException("after " + value);
                }
                return AsyncJob.wrapper(next);
            }
        };
    }

    @Test
    public void md5SignsAsLowerHexAndBase64RoundTrips() {
        // The digest must come out as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode2Hex("abc"));
        String encoded = MD5.encode2Base64("张三,110101199001011234");
        // The encoding must equal Android's NO_WRAP Base64 of the UTF-8 bytes, so non-ASCII text
        // is encoded as UTF-8 with no line breaks, and decoding must give the input back.
        assertEquals(encoded, android.util.Base64.encodeToString(
                "张三,110101199001011234".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
        assertEquals("张三,110101199001011234", MD5.decodeFromBase64(encoded));
    }

    @Test
    public void asyncJobChainsInOrderAndPassesAnErrorOn() {
        List<String> order = new ArrayList<>();
        // Trace: wrapper yields a. The first step records a and yields b, and the second records b
        // and yields c. The callback therefore sees only the last value c, while order holds a
        // then b.
        assertEquals(Collections.singletonList("c"),
                run(AsyncJob.wrapper("a").flatMap(append(order, "b")).flatMap(append(order, "c"))));
        assertEquals(List.of("a", "b"), order);

        order.clear();
        // Here the first step throws after recording a, so the second step never runs and order
        // stays [a]. The exception message arrives at onError, and run prefixes it with "error: ".
        List<String> seen = run(AsyncJob.wrapper("a").flatMap(append(order, null)).flatMap(append(order, "c")));
        assertEquals(Collections.singletonList("error: after a"), seen);
        assertEquals(Collections.singletonList("a"), order);
    }

    @Test
    public void aMissingPermissionGivesAnEmptyValueAndARequestIsAnsweredByTheResult() {
        // Without granted phone permissions, getIMEI and getLine1Number answer with an empty
        // string rather than an error.
        BULL bull = Launch.bull();
        assertEquals(Collections.singletonList(""), run(PermissionUtils.getIMEI(bull)));
        assertEquals(Collections.singletonList(""), run(PermissionUtils.getLine1Number(bull)));

        // The read-SMS check requests the permission and stays pending, so nothing reaches the
        // callback yet. Feeding a denial back through onRequestPermissionsResult, with the request
        // code the shadow recorded, then delivers false.
        List<String> seen = run(PermissionUtils.hasReadSMSPermission(bull));
        assertTrue(seen.isEmpty());
        assertEquals(Manifest.permission.READ_SMS, shadowOf(bull).getLastRequestedPermission().requestedPermissions[0]);
        PermissionUtils.onRequestPermissionsResult(shadowOf(bull).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_SMS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("false"), seen);
    }

    @Test
    public void resourcesAreLookedUpByName() {
        // Lookups go by resource name: a known string returns its text, an unknown string returns
        // null, and an unknown array gives id 0.
        LCMResource r = LCMResource.getInstance(App.getInstance());
        assertEquals("Yggdrasil", r.getString("app_name"));
        assertNull(r.getString("no_such_string"));
        assertEquals(0, r.getArrayId("no_such_array"));
    }

    @Test
    public void anErrorTakesTheHttpStatusOrTheNetworkCode() throws Exception {
        // The body is JSON whose message field becomes getErrorMsg. The HTTP status 409 becomes
        // getErrorCode, and the given type is kept unchanged.
        byte[] body = new JSONObject().put("message", "0").toString().getBytes(StandardCharsets.UTF_8);
        LCMError frozen = new LCMError(new ServerError(new NetworkResponse(409, body, Collections.emptyMap(), false)),
                LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY);
        assertEquals(409, frozen.getErrorCode());
        assertEquals("0", frozen.getErrorMsg());
        assertEquals(LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY, frozen.getErrorType());

        // With no HTTP response, the code falls back to the LCM_NETWORK_ERROR type's code, which
        // is checked not to equal the statuses 403, 409 or 410.
        LCMError offline = new LCMError(new NoConnectionError(), LCMError.ErrorType.AUTH_SESSION_ERROR);
        int network = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
        assertEquals(network, offline.getErrorCode());
        assertFalse(network == 403 || network == 409 || network == 410);
    }

    @Test
    public void aFailedTrackIsKeptAndSentAgain() throws Exception {
        BULL bull = Launch.bull();
        // With no access token, the first send goes out without the token header, and the track is
        // expected to stay kept in preferences.
        App.getInstance().setAccessToken(null);
        TrackManager.init(bull, new CNHostConfig(true, "dev").getDomain(), "7");
        TrackManager.track(bull, "L-notify", null, "tx1", new JSONObject().put("sku", "gem"));
        // Polls up to 200 times, 50 ms apart (about 10 s), until the kept-track set appears,
        // because the send completes asynchronously.
        for (int i = 0; i < 200 && PreferencesUtils.getStringSet(bull, TrackManager.getPreferencesKey()) == null; i++) {
            Engine.idle(50);
        }
        assertNull(StubServer.last("/bank/order/track").header(LCMJsonObjectRequest.ACCESS_TOKEN_HEADER));
        assertEquals(1, PreferencesUtils.getStringSet(bull, TrackManager.getPreferencesKey()).size());

        // With a token set, storeTrack resends the kept set. The loop waits until the set is
        // removed, which the final assert checks.
        App.getInstance().setAccessToken("token-7");
        TrackManager.storeTrack(bull);
        for (int i = 0; i < 200 && PreferencesUtils.getStringSet(bull, TrackManager.getPreferencesKey()) != null; i++) {
            Engine.idle(50);
        }
        StubServer.Request sent = StubServer.last("/bank/order/track");
        // The host comes from the dev CNHostConfig domain that was passed to init.
        assertEquals("lcm-sand-cn-dev.example", sent.host);
        assertEquals("token-7", sent.header(LCMJsonObjectRequest.ACCESS_TOKEN_HEADER));
        JSONObject track = sent.json().getJSONArray("tracks").getJSONObject(0);
        assertEquals("tx1", track.getString("transactionId"));
        assertEquals("gem", track.getJSONObject("other").getString("sku"));
        assertNull(PreferencesUtils.getStringSet(bull, TrackManager.getPreferencesKey()));
    }
}
