/*
 * Drives LcmAdapter's static entry points under Robolectric and checks what the engine side
 * receives. Each test first resets LCMSDK's static flags and the stub servers through freshSdk,
 * starts a new BULL activity, and then runs init and, where the job needs it, login. Results
 * arrive asynchronously, so tests wait up to 8000 ms for Engine calls named by proxy and method,
 * read their arguments and compare them with the requests the stub servers recorded. The other job
 * tests reuse freshSdk, init and login in the same order: freshSdk before Launch.bull, and init
 * before login.
 */
package com.sydelix.cpp.lcm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Engine;
import host.Launch;
import host.LcmServer;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/**
 * The core jobs as the engine drives them: LcmAdapter's static methods, then the objects the
 * engine received through EventHandlerProxy and the other proxies.
 */
@RunWith(RobolectricTestRunner.class)
public class LcmAdapterTest {

    /**
     * The activity launched for the current test, replaced in every setUp; login needs it to
     * resolve the store picker's view id from its resources.
     */
    private BULL bull;

    /** A new process for each test: LCMSDK's statics as at class load, the servers emptied. */
    public static void freshSdk() throws Exception {
        // Clearing these three flags lets the next init take its full path again instead of
        // starting from the state a previous test left behind.
        for (String name : new String[]{"isSDKInited", "isInitComplete", "isSplashComplete"}) {
            set(name, false);
        }
        set("mSplashIv", null);
        set("spUtil", null);
        // The stubs and the engine's call log are emptied as well, so a request or callback from
        // an earlier test cannot satisfy a later Engine.await or StubServer.last.
        LcmServer.clear();
        Engine.reset();
    }

    /**
     * Writes a static field of LCMSDK by reflection; the null target works only because every
     * field named here is static, and a renamed field makes freshSdk throw NoSuchFieldException.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = LCMSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts BULL and has the engine init the SDK; returns what onInitComplete handed over. */
    public static LCMInitializer init() {
        LcmAdapter.init();
        // The init result reaches the engine only through EventHandlerProxy, so the test blocks
        // for that call and fails if it does not arrive in time.
        Engine.Call call = Engine.await("EventHandlerProxy.onInitComplete", 8000);
        assertNotNull("onInitComplete", call);
        // The caller must still call continueProcessing on this initializer to get past the
        // splash.
        return (LCMInitializer) call.arg(0);
    }

    /** Logs in from init through the store's one-click login; returns the User the engine got. */
    public static User login(BULL bull) {
        // The store stub is set to offer one-click login before LcmAdapter.login runs, because the
        // picker is built during login.
        StoreServer.methods("oneClick", 1);
        LcmAdapter.login();
        Launch.settle();
        // If onLoginComplete is already recorded after settling, login finished with no input, for
        // example from a kept SSO token, and the picker step is skipped.
        if (Engine.last("EventHandlerProxy.onLoginComplete") == null) {
            // No SSO token kept from an earlier login: the store's picker, one-click login.
            ViewGroup row = ShadowDialog.getLatestDialog().findViewById(bull.getResources()
                    .getIdentifier("dena_store_cn_login_layout", "id", bull.getPackageName()));
            // Clicks the first child of the picker's login row, which the one-click setting above
            // is expected to fill.
            row.getChildAt(0).performClick();
        }
        // The silent path and the picker path both end with this same wait for onLoginComplete.
        Engine.Call call = Engine.awaitAny("EventHandlerProxy.onLoginComplete", 8000);
        assertNotNull("onLoginComplete", call);
        // The second argument is the User; the first is the access token, which
        // loginGivesTheEngineTheSessionTokenAndUser compares with getAccessToken.
        return (User) call.arg(1);
    }

    static Object await(String name) {
        Engine.Call call = Engine.await(name, 8000);
        assertNotNull(name, call);
        // Returns a lone argument unwrapped and otherwise the whole argument array, so callers
        // cast multi-argument callbacks to Object[].
        return call.args.length == 1 ? call.arg(0) : call.args;
    }

    @Before
    public void setUp() throws Exception {
        // freshSdk runs before the activity launches, so BULL starts against reset SDK statics.
        freshSdk();
        bull = Launch.bull();
    }

    /** Dialogs left open (the store keeps its picker across Activities) are closed. */
    @After
    public void tearDown() {
        // Dismissing every dialog that was shown keeps a stale picker from being found by later
        // dialog lookups.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @Test
    public void initShowsTheSplashAsksTheServerAndCompletesAfterTwoSeconds() {
        // The clock is read before init because onInitComplete must come no earlier than 2000 ms
        // after the call.
        long start = System.currentTimeMillis();
        LCMInitializer initializer = init();
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertNull(initializer.getError());
        // The stub records the JSON body of /auth/init, and its bundleId must match the app's
        // configured id.
        assertEquals("com.sydelix.g13002003.denacn", StubServer.last("/auth/init").json().optString("bundleId"));
        ImageView splash = findSplash();
        assertNotNull("the splash is on screen", splash);
        initializer.continueProcessing();
        // The splash must already be gone when continueProcessing returns, because this check runs
        // with no settle in between.
        assertNull("continuing removes the splash", findSplash());
        // Settling here lets the work that continuing started finish inside this test.
        Launch.settle();
    }

    /**
     * Scans only the direct children of the content view and returns the first ImageView, or null
     * when there is none.
     */
    private ImageView findSplash() {
        ViewGroup content = bull.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void afterInitTheAnnouncementThenTheAgreementGateLeadToLogin() throws Exception {
        // layoutJson is a JSON string nested inside the announcement object; the default dialog
        // shows its content field.
        LcmServer.beforeLoginAnnouncement = new JSONObject().put("announcementId", 7)
                .put("layoutJson", new JSONObject().put("title", "News").put("content", "Maintenance at 5").toString());
        // Version 2 and its text are seeded so the agreement request's version and the dialog
        // message can both be checked.
        LcmServer.agreementVersion = 2;
        LcmServer.agreements.put(2, "The terms, version 2");
        // Because a before-login announcement is set, continuing from init stops at onAnnouncement
        // instead of going on to login.
        init().continueProcessing();
        LCMAnnouncement announcement = (LCMAnnouncement) Engine.last("EventHandlerProxy.onAnnouncement").arg(0);
        assertEquals(7, announcement.getAnnouncementId());
        assertTrue(announcement.isBeforeLogin());
        LcmAdapter.showDefaultUIAnnouncement();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Maintenance at 5", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the default announcement dialog, which reports onDismiss; the
        // engine must then call announcementContinueProcessing to reach the agreement.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(await("AnnouncementCallbackProxy.onDismiss"));
        LcmAdapter.announcementContinueProcessing();
        Launch.settle();
        assertEquals("2", StubServer.last("/auth/agreement").param("agreementVersion"));
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The terms, version 2", ((TextView) agreement.findViewById(android.R.id.message)).getText().toString());
        // The absence of any /cn/init request shows that store login waits for the user to agree.
        assertNull("no login before agreeing", StubServer.last("/cn/init"));
        // Set before agreeing, because agreeing is what starts the store login.
        StoreServer.methods("oneClick", 1);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertNotNull("agreeing logs in: the store's login starts", StubServer.last("/cn/init"));
    }

    @Test
    public void loginGivesTheEngineTheSessionTokenAndUser() throws Exception {
        init();
        User user = login(bull);
        Engine.Call call = Engine.last("EventHandlerProxy.onLoginComplete");
        StubServer.Request create = StubServer.last("/auth/session/create");
        // The openId is nested twice: the body's credential field is a JSON string that itself
        // holds a credential object.
        String openId = new JSONObject(create.json().getString("credential")).getJSONObject("credential").getString("openId");
        assertEquals(openId, user.getStoreAccount().getStoreUserId());
        // The user id must be one that the LCM stub created during session create.
        assertTrue(LcmServer.users.containsKey(user.getUserId()));
        assertEquals("com.sydelix.g13002003.denacn", create.json().getJSONObject("capability").optString("bundleId"));
        assertEquals(call.arg(0), LcmAdapter.getAccessToken());
        // The adapter must hand back the very User instance the engine was given, not a copy.
        assertSame(user, LcmAdapter.getCurrentUser());
    }

    @Test
    public void pauseAndResumeUpdateTheSession() {
        init();
        login(bull);
        // The token is read before pausing so it can be compared with the one the update carries.
        String token = LcmAdapter.getAccessToken();
        Launch.controller.pause();
        Object[] update = (Object[]) await("EventHandlerProxy.onSessionUpdate");
        assertEquals("pause", StubServer.last("/auth/session/update").param("operate"));
        // The pause update is authenticated with the current token in the X-Access-Token header,
        // and the engine's onSessionUpdate receives that same token first.
        assertEquals(token, StubServer.last("/auth/session/update").header("X-Access-Token"));
        assertEquals(token, update[0]);
        Launch.controller.resume();
        await("EventHandlerProxy.onSessionUpdate");
        assertEquals("resume", StubServer.last("/auth/session/update").param("operate"));
    }

    @Test
    public void logoutQuitAndDestroy() {
        init();
        login(bull);
        LcmAdapter.logout();
        Launch.settle();
        assertNotNull(Engine.last("EventHandlerProxy.onLogoutComplete"));
        // Logout clears both the adapter's token and its current user.
        assertNull(LcmAdapter.getAccessToken());
        assertNull(LcmAdapter.getCurrentUser());
        LcmAdapter.quit();
        Launch.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertNotNull(Engine.last("EventHandlerProxy.onQuitComplete"));
        Launch.controller.pause().stop().destroy();
        // After destroy, the application still loads its app info, but its store info map is null.
        assertTrue(((LCMApplication) bull.getApplication()).loadAppInfo().containsKey("region"));
        assertNull(((LCMApplication) bull.getApplication()).getStoreInfoMap());
    }

    @Test
    public void gettersAnswerTheEngineAtOnce() throws Exception {
        init();
        // Checked right after init and before login: the version, affcode and sandbox flag come
        // from configuration, and the token and user are still null.
        assertEquals("RC9.4.4", LcmAdapter.getSDKVersion());
        assertEquals("LCM_A_CN", LcmAdapter.getAffcode());
        assertTrue(LcmAdapter.isSandbox());
        assertTrue(LcmAdapter.isFirstToLinkOrLoad());
        assertEquals("CN", new JSONObject(LcmAdapter.getAppInfo()).getString("region"));
        assertNull(LcmAdapter.getAccessToken());
        assertNull(LcmAdapter.getCurrentUser());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void usersOfTheAccountCanBeListedSwitchedAndReset() {
        init();
        User first = login(bull);
        Object[] reset;
        LcmAdapter.resetUser();
        // The reset callback's second argument is the newly made user and its third is the new
        // token, which the adapter now holds.
        reset = (Object[]) await("OnResetUserCompleteProxy.onComplete");
        User made = (User) reset[1];
        assertNotEquals(first.getUserId(), made.getUserId());
        assertEquals(reset[2], LcmAdapter.getAccessToken());
        LcmAdapter.getAllUserIds();
        List<IdBean> ids = (List<IdBean>) ((Object[]) await("OnGetAllUserIdsCompleteProxy.onComplete"))[0];
        // Two ids, one for the login user and one for the user that reset made.
        assertEquals(2, ids.size());
        LcmAdapter.switchUser(first.getUserId());
        Object[] switched = (Object[]) await("OnSwitchUserCompleteProxy.onComplete");
        // The switch callback reports the user being left first and the target user second.
        assertEquals(made.getUserId(), ((User) switched[0]).getUserId());
        assertEquals(first.getUserId(), ((User) switched[1]).getUserId());
        assertEquals(first.getUserId(), LcmAdapter.getCurrentUser().getUserId());
    }

    @Test
    public void socialAccountsAreLinkedListedLoadedAndUnlinked() {
        init();
        User user = login(bull);
        // One SocialInfo is reused for all five calls, so each server call refers to the social id
        // wx-42.
        SocialInfo wechat = new SocialInfo("wechat", "wx-42", "wx-token");
        LcmAdapter.linkAccount(wechat);
        Object[] linked = (Object[]) await("LinkAccountCallbackProxy.onComplete");
        assertEquals("wx-42", linked[1]);
        // On this successful link the third callback argument is null.
        assertNull(linked[2]);
        LcmAdapter.getLinkInfo();
        List<SocialInfo> infos = (List<SocialInfo>) ((Object[]) await("GetLinkInfoCallbackProxy.onComplete"))[0];
        assertEquals("wx-42", infos.get(0).getSocialId());
        LcmAdapter.resetUser();
        await("OnResetUserCompleteProxy.onComplete");
        // After resetUser the current user is a new one, so linkOrLoadAccount finds wx-42 already
        // linked and loads its owner, the first user, as the third argument.
        LcmAdapter.linkOrLoadAccount(wechat);
        Object[] loaded = (Object[]) await("LinkOrLoadAccountCallbackProxy.onComplete");
        assertEquals(user.getUserId(), ((User) loaded[2]).getUserId());
        LcmAdapter.loadAccount(wechat);
        assertEquals(user.getUserId(), ((User) ((Object[]) await("LoadAccountCallbackProxy.onComplete"))[0]).getUserId());
        LcmAdapter.unLinkAccount(wechat);
        // Unlinking reports true as the first callback argument.
        assertEquals(true, ((Object[]) await("UnlinkAccountCallbackProxy.onComplete"))[0]);
    }
}
