/*
 * Exercises the SDK services after a full login under Robolectric. setUp resets state through
 * LcmAdapterTest.freshSdk, seeds two ad entries, launches BULL and logs in, so every test starts
 * from a live session. The UI is driven through view and tap, which search the top dialog's or
 * activity's view tree by resource id name or exact text and settle after each click. Results are
 * checked in three places: Engine calls recorded through the proxies, requests recorded by the
 * stub servers, and Android state read through shadows such as notifications, started activities,
 * permission requests and logs.
 */
package com.sydelix.cpp.lcm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.lcm.advertisementprovider.AdvertisementProvider;
import com.sydelix.lcm.advertisementprovider.appsflyer.AFProviderUtil;
import com.sydelix.lcm.common.LCMDBHelper;
import com.sydelix.lcm.customerserviceprovider.beans.MessageBean;
import com.sydelix.lcm.customerserviceprovider.views.LcmCustomMainActivity;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Device;
import host.Engine;
import host.Launch;
import host.LcmServer;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/**
 * The SDK services as the engine drives them after login: push, announcements, events,
 * permissions, ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * The activity launched for the current test, replaced in every setUp.
     */
    private BULL bull;

    /** A view of the window on top (a dialog, else the activity) by id name or text. */
    static View view(BULL bull, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is still showing; once dismissed, lookups fall back to the
        // activity's own window.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : bull.getWindow().getDecorView();
        return find(root, name);
    }

    private static View find(View view, String name) {
        // getIdentifier returns 0 when no such id exists, so the name then matches only a TextView
        // with exactly that text; for example "Close" finds a button labelled Close even though it
        // has no id.
        int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        // Depth-first in child order, and the first match wins, so a name that appears twice
        // resolves to the earlier view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tap(BULL bull, String name) {
        View view = view(bull, name);
        // Climbs to the nearest clickable ancestor, since the match may be a label inside a
        // clickable row; the name must resolve to a view that is clickable or sits under a
        // clickable one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Settling lets the work the click posted run before the caller checks the results.
        Launch.settle();
    }

    /** Init, then login: with a store account from the picker, unless the store's SSO logs in. */
    static void login(BULL bull) throws Exception {
        LcmAdapterTest.init().continueProcessing();
        Launch.settle();
        // If the store's SSO already logged in during init, there is no picker to fill in.
        if (Engine.last("EventHandlerProxy.onLoginComplete") != null) {
            return;
        }
        // The store stub gets the account before the form is submitted so the credentials match.
        StoreServer.account("13800138000", "abc12345");
        // Selects account login in the store's picker by the visible text of the option.
        tap(bull, "Account");
        ((TextView) view(bull, "account_login_dialog_account_edit_text")).setText("13800138000");
        ((TextView) view(bull, "account_login_dialog_password_edit_text")).setText("abc12345");
        tap(bull, "account_login_dialog_login_button");
        // awaitAny waits for onLoginComplete, and the test fails if it does not come within 8000
        // ms.
        assertNotNull("onLoginComplete", Engine.awaitAny("EventHandlerProxy.onLoginComplete", 8000));
        Launch.settle();
    }

    @Before
    public void setUp() throws Exception {
        LcmAdapterTest.freshSdk();
        // Two ad entries are seeded before launch, one with advParams and one without; the ad test
        // expects only the first in advTypeList.
        LcmServer.advs = new JSONArray().put(new JSONObject().put("advType", "appsflyer").put("advParams", new JSONObject().put("devKey", "stubDevKey42")))
                .put(new JSONObject().put("advType", "adjust"));
        bull = Launch.bull();
        // Every test in this class begins logged in.
        login(bull);
    }

    private void push(String message, String custom) {
        Device.push(message, custom);
        Launch.settle();
    }

    @Test
    public void pushBindsUploadsTheTokenAndDeliversMessages() throws Exception {
        // Login started the push work: the bind result's channel id went up as the device token.
        String token = StubServer.last("/push/token").param("deviceToken");
        assertTrue(token, token.matches("\\d+"));

        // In the foreground a message goes straight to the engine.
        push("Event starts", "{\"event\":1}");
        Engine.Call call = Engine.last("EventHandlerProxy.onRemoteMessage");
        assertEquals("Event starts", call.arg(0));
        assertEquals("{\"event\":1}", call.arg(1));

        // In the background: a notification and a stored row; its tap opens the game, which
        // reads the row on resume.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(bull.getPackageName(), 1, new String[]{bull.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) bull.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        push("Your ship is back", null);
        // One message in the background leaves exactly one stored row.
        assertEquals(1, new LCMDBHelper(bull).selectAll().size());
        Notification notification = shadowOf((NotificationManager) bull.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent carries the Intent that a tap would deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The call log is cleared so the onRemoteMessage below can only come from reading the row
        // on resume.
        Engine.reset();
        // pause, newIntent and resume mirror the game being brought back by the tap.
        Launch.controller.pause().newIntent(tap).resume();
        Launch.settle();
        call = Engine.last("EventHandlerProxy.onRemoteMessage");
        assertEquals("Your ship is back", call.arg(0));
        // A null custom payload reaches the engine as "{}".
        assertEquals("{}", call.arg(1));
        // Reading the row on resume also deletes it.
        assertTrue(new LCMDBHelper(bull).selectAll().isEmpty());
    }

    @Test
    public void logoutStopsThePushWork() {
        LcmAdapter.logout();
        Launch.settle();
        assertNotNull(Engine.last("EventHandlerProxy.onLogoutComplete"));
        // After logout a push neither reaches the engine nor leaves a stored row.
        push("After logout", null);
        assertNull(Engine.last("EventHandlerProxy.onRemoteMessage"));
        assertTrue(new LCMDBHelper(bull).selectAll().isEmpty());
    }

    @Test
    public void announcementsComeFromTheServerAndTheDefaultUiReportsItsClose() throws Exception {
        LcmAdapter.checkAnnouncement();
        Launch.settle();
        LCMAnnouncement none = (LCMAnnouncement) Engine.last("EventHandlerProxy.onAnnouncement").arg(0);
        // Even with no announcement on the server the engine gets onAnnouncement, carrying an
        // ANNOUNCEMENT_NONE_ERROR.
        assertEquals(LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR, none.getError().getErrorType());

        // Times are in seconds, so the window runs from now to an hour later and the announcement
        // is current.
        long now = System.currentTimeMillis() / 1000;
        LcmServer.announcement = new JSONObject().put("announcementId", 5).put("layoutJson", "{\"title\":\"Maintenance\",\"content\":\"Tonight 2-4\"}")
                .put("startTime", now).put("endTime", now + 3600).put("canSkip", 1).put("targetStoreType", "dena").put("targetCountry", "CN");
        LcmAdapter.checkAnnouncement();
        Launch.settle();
        LCMAnnouncement announcement = (LCMAnnouncement) Engine.last("EventHandlerProxy.onAnnouncement").arg(0);
        assertEquals(5, announcement.getAnnouncementId());
        // toString must list the targeting fields in this order.
        assertTrue(announcement.toString(), announcement.toString().contains("targetStoreType=dena, targetCountry=CN"));

        LcmAdapter.showDefaultUIAnnouncement();
        Launch.settle();
        assertNotNull(view(bull, "Tonight 2-4"));
        // This default UI closes through a view labelled Close, and tapping it reports onDismiss.
        tap(bull, "Close");
        assertNotNull(Engine.last("AnnouncementCallbackProxy.onDismiss"));
        LcmAdapter.announcementContinueProcessing();
        Launch.settle();
    }

    @Test
    public void eventsReachTheServerSigned() throws Exception {
        LcmAdapter.setExtra("levelUp", "{\"level\":5}");
        Launch.settle();
        JSONObject extra = StubServer.last("/track/extra").json();
        assertEquals("levelUp", extra.getString("event_name"));
        assertEquals("{\"level\":5}", extra.getString("value"));
        // The lid must be present and non-empty.
        assertTrue(extra.getString("lid").length() > 0);

        // setTrackData is called on LCMSDK directly, not through the adapter.
        LCMSDK.setTrackData("tutorial", new JSONObject().put("step", 3));
        Launch.settle();
        StubServer.Request data = null;
        for (StubServer.Request r : StubServer.requests()) {
            // Keeps the last request under /track/data/, so data ends up as the most recent one.
            data = r.path.startsWith("/track/data/") ? r : data;
        }
        assertNotNull("track data sent", data);
        String[] path = data.path.split("/");
        // The path ends with the event name; the segment before it also goes into the sign.
        assertEquals("tutorial", path[path.length - 1]);
        // Expected sign: MD5 hex of lid, deviceInfo, the event name, the second-to-last path
        // segment and the salt, joined in that order.
        String sign = data.param("lid") + data.param("deviceInfo") + "tutorial" + path[path.length - 2] + "YOUR_TRACK_SIGN_SALT";
        assertEquals(MD5.encode2Hex(sign), data.param("sign"));
        assertEquals(3, data.json().getInt("step"));
    }

    @Test
    public void permissionsTheUserRefusesAreReported() {
        // A one-slot array lets the anonymous listener hand the denied list back to the test.
        final String[][] denied = new String[1][];
        // LinkedHashMap keeps insertion order; only the entries marked true are expected in the
        // request, so READ_CONTACTS is left out.
        Map<String, Boolean> wanted = new LinkedHashMap<>();
        wanted.put(Manifest.permission.CAMERA, true);
        wanted.put(Manifest.permission.RECORD_AUDIO, true);
        wanted.put(Manifest.permission.READ_CONTACTS, false);
        LCMSDK.registerPermissions(bull, wanted, new LCMSDK.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... deniedPermissions) {
                denied[0] = deniedPermissions;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(bull).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        bull.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO), Arrays.asList(denied[0]));
    }

    @Test
    public void theInitsAdProviderIsBuiltAndTracksPurchases() throws Exception {
        // Of the two seeded entries, only appsflyer appears in advTypeList.
        assertEquals(Collections.singletonList("appsflyer"), LCMSDK.advTypeList);
        // As VCBundle reports a delivered purchase.
        AdvertisementProvider.getInstance(bull, "appsflyer").trackEvent(bull, "trackPurchase",
                new JSONObject().put("revenue", "6.00").put("sku", "gem_60").put("orderId", "T1").put("quantity", 1).put("currency", "CNY"));
        // AppsFlyer logs the send from a thread of its own, so the log is waited for.
        boolean sent = false;
        // Polls up to 200 rounds of 50 ms idle, about 10 seconds, rescanning every log line each
        // round; once set, sent stays true through the |=.
        for (int i = 0; i < 200 && !sent; i++) {
            Engine.idle(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                sent |= item.tag.startsWith("AppsFlyer_") && item.msg.contains("sendTrackingWithEvent: af_purchase");
            }
        }
        assertTrue("AppsFlyer sent the purchase", sent);

        // A manifest with no meta-data at all reads as "" (debug log off), as a missing key does.
        shadowOf(bull.getPackageManager()).getInternalMutablePackageInfo(bull.getPackageName()).applicationInfo.metaData = null;
        // Null metaData is read as an empty string rather than throwing.
        assertEquals("", AFProviderUtil.readMetaDataFromApplication(bull, "debugLog"));
    }

    @Test
    public void customerServiceShowsTheFaqAndChatsAndPausesTheSdk() {
        LcmAdapter.showCS();
        Launch.settle();
        Intent started = shadowOf(bull).getNextStartedActivity();
        // The started activity carries the configured customer service domain as its domain extra.
        assertEquals("https://lcm-sand-cn-dev.example", started.getStringExtra("domain"));
        // Robolectric only records the start, so the recorded Intent is replayed into a built
        // LcmCustomMainActivity.
        ActivityController<LcmCustomMainActivity> cs = Robolectric.buildActivity(LcmCustomMainActivity.class, started).setup();
        Launch.settle();
        ListView faq = (ListView) find(cs.get(), "faq_lv_content");
        // Unfiltered there are two FAQ entries; tapping the Payment tag filters the list to one
        // and selects that tag alone.
        assertEquals(2, faq.getAdapter().getCount());
        find(cs.get(), "Payment").performClick();
        assertEquals(1, faq.getAdapter().getCount());
        assertTrue(find(cs.get(), "Payment").isSelected());
        assertFalse(find(cs.get(), "Account").isSelected());

        ((TextView) find(cs.get(), "manual_et_content")).setText("Where is my gem pack?");
        find(cs.get(), "manual_tv_send").performClick();
        Launch.settle();
        ListView chat = (ListView) find(cs.get(), "manual_lv_content");
        // Sending adds three items: a time marker first, then the message, then the stub's reply
        // last.
        assertEquals(3, chat.getAdapter().getCount());
        assertTrue(((MessageBean) chat.getAdapter().getItem(0)).isTime());
        assertEquals("Received: Where is my gem pack?", ((MessageBean) chat.getAdapter().getItem(2)).getContent());

        // The screen's pause reaches the SDK, which tells the server.
        cs.pause();
        Launch.settle();
        // The customer service screen's pause reaches the SDK, which sends a session update with
        // operate=pause.
        assertEquals("pause", StubServer.last("/auth/session/update").param("operate"));
    }

    @Test
    public void customerServiceFaqKeepsItsTagsOnReturnAndSurvivesARestore() {
        LcmAdapter.showCS();
        Launch.settle();
        Intent started = shadowOf(bull).getNextStartedActivity();
        ActivityController<LcmCustomMainActivity> cs = Robolectric.buildActivity(LcmCustomMainActivity.class, started).setup();
        Launch.settle();
        // The FAQ tab's view is taken down and made again, as on a return from the back stack.
        FragmentManager fm = cs.get().getSupportFragmentManager();
        // The tag is the one the pager gives page 0, built from the pager's view id; detaching and
        // attaching rebuilds the fragment's view.
        Fragment faq = fm.findFragmentByTag("android:switcher:" + find(cs.get(), "easy_vp").getId() + ":0");
        fm.beginTransaction().detach(faq).commitNow();
        fm.beginTransaction().attach(faq).commitNow();
        Launch.settle();
        // The rebuilt view must show both tags again.
        assertEquals(2, ((ViewGroup) find(cs.get(), "lcm_faq_tagGroup")).getChildCount());

        // The system restores the screen, making its tabs again.
        cs.recreate();
        Launch.settle();
        // After recreate, the new FAQ tab must still list both entries.
        assertEquals(2, ((ListView) find(cs.get(), "faq_lv_content")).getAdapter().getCount());
    }

    /**
     * Searches the activity's whole window by id name or exact text, like view, but without
     * looking at dialogs.
     */
    private static View find(Activity activity, String name) {
        return find(activity.getWindow().getDecorView(), name);
    }
}
