/*
 * Tests the floating menu bar that the SDK adds as a system window. Because MenubarController
 * keeps its state in static fields, reset clears them around every test and sets fixed starting
 * values. The bar and its mask are found among the windows recorded by Robolectric's window
 * manager shadow. Their layout params give each window's position and width. init restarts the SDK
 * through LcmAdapter and waits for its init event. show adds the bar. The tests check the
 * following: the login flow, positioning, the server-provided list order, item actions, dragging
 * with the saved position, going silent, and pause, resume and rotation.
 */
package com.sydelix.lcm.store.dena.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.cpp.lcm.proxy.LcmAdapter;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.customerserviceprovider.views.LcmCustomMainActivity;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Timer;

import host.Engine;
import host.Launch;
import host.MenubarServer;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class MenubarControllerTest {
    private BULL bull;
    /**
     * The bar's icon width in pixels, which is also the window width of the closed bar.
     */
    private int icon;

    @Before
    public void start() throws Exception {
        // Also run first, so nothing from an earlier test in the same process carries over.
        reset();
        bull = Launch.bull();
        icon = bull.getResources().getDimensionPixelSize(
                bull.getResources().getIdentifier("dena_store_menubar_width", "dimen", bull.getPackageName()));
        // Grants the overlay permission; the permission test takes it back.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The controller is static, one per process: each test starts from a fresh one. */
    @After
    public void reset() throws Exception {
        for (Field f : MenubarController.class.getDeclaredFields()) {
            // Only static, non-final fields are reset, since final fields cannot be set this way.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                // A running Timer is cancelled before it is dropped, so its tasks stop firing into
                // the next test.
                if (t == Timer.class && f.get(null) != null) {
                    ((Timer) f.get(null)).cancel();
                }
                // The element of a new one-slot array of the field's type is that type's zero
                // value, for example 0 for int or false for boolean. Reference types get null.
                f.set(null, t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null);
            }
        }
        set("menuBtnPosition", MenubarPosition.MENUBAR_POSITION_LEFT);
        set("isAnimator", true);
        set("hasMenubar", true);
        set("mIsFirst", true);
        // The web dialog keeps its own singleton, which is cleared so isShow reflects only this
        // test.
        Field dialog = MenubarWebViewDialog.class.getDeclaredField("mInstance");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = MenubarController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private WindowManager windowManager() {
        return (WindowManager) bull.getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    private java.util.List<View> views() {
        // Lists the windows added through the shadowed window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager())).getViews();
    }

    /**
     * The bar window, or null when it is not showing.
     */
    private MenubarView bar() {
        for (View v : views()) {
            if (v instanceof MenubarView) {
                return (MenubarView) v;
            }
        }
        return null;
    }

    /**
     * The first ImageView window that is not the bar; null if there is none.
     */
    private ImageView mask() {
        for (View v : views()) {
            if (!(v instanceof MenubarView) && v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private static void run(long ms) {
        // Advances the main looper's clock by ms and runs whatever becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Settles, then lets the frames lay the windows out. */
    private static void settle() {
        Launch.settle();
        // The extra 50 ms lets frames run so window positions are final.
        run(50);
    }

    private int screenWidth() {
        return windowManager().getDefaultDisplay().getWidth();
    }

    /** The game inits the SDK (the store provider inits the controller). */
    private static void init() throws Exception {
        // Clearing these three flags makes LcmAdapter.init run a full init again in each test.
        for (String name : new String[]{"isSDKInited", "isInitComplete", "isSplashComplete"}) {
            Field field = LCMSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        LcmAdapter.init();
        // Waits up to 8000 ms for the init-complete event and fails if it never arrives.
        assertNotNull(Engine.await("EventHandlerProxy.onInitComplete", 8000));
    }

    /** The game inits the SDK and shows the bar. */
    private static void show() throws Exception {
        init();
        LcmAdapter.showMenubar();
        settle();
    }

    @Test
    public void theGameLogsInThenMovesHidesAndShowsTheBar() throws Exception {
        init();
        // Sets the login methods the stub store returns before login starts.
        StoreServer.methods("oneClick", 1);
        // No SSO token kept from an earlier login (the store's preferences outlive a test).
        DenaStoreCnPreferencesUtil.getInstanse(bull).removeCommon("sso_token_dena_store_cn");
        LcmAdapter.login();
        settle();
        ViewGroup methods = ShadowDialog.getLatestDialog().findViewById(bull.getResources().getIdentifier(
                "dena_store_cn_login_layout", "id", bull.getPackageName()));
        // Picks the first login method listed.
        methods.getChildAt(0).performClick();
        settle();
        // After login the bar starts at the left, at (0, 0).
        assertEquals(0, params(bar()).x);
        assertEquals(0, params(bar()).y);

        LcmAdapter.showMenubarWithPosition(1);
        settle();
        // Position 1 puts the bar at the right edge: x = screen width − icon width.
        assertEquals(screenWidth() - icon, params(bar()).x);
        assertEquals(0, params(bar()).y);

        LcmAdapter.hideMenubar();
        settle();
        // Hiding removes the bar window entirely.
        assertNull(bar());
        LcmAdapter.showMenubar();
        settle();
        // Showing again keeps the right-hand position.
        assertEquals(screenWidth() - icon, params(bar()).x);
    }

    @Test
    public void withoutTheOverlayPermissionItAsksAndAddsNothing() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        show();
        Intent asked = shadowOf(bull).getNextStartedActivityForResult().intent;
        // Without the permission, the bar asks for it through the overlay settings screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertNull(bar());
    }
    private static String text(View item) {
        // Each list item is a group whose second child is its label.
        return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
    }

    private static JSONObject item(int priority, String type, String content, String description) {
        return MenubarServer.button(priority, type, content, description, "dena_store_menubar_icon");
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, since one event is dispatched at a time.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void pause(long ms) {
        try {
            // Blocks the thread in real time, unlike run, which advances the looper.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theListComesFromTheServerByPriorityAndATapOpensItTowardTheOpenSide() throws Exception {
        init();
        Field view = MenubarController.class.getDeclaredField("menubarView");
        view.setAccessible(true);
        // Before the server list arrives, the bar shows the built-in Account and Service items.
        ViewGroup list = ((MenubarView) view.get(null)).menubarListContainer;
        assertEquals("Account", text(list.getChildAt(0)));
        assertEquals("Service", text(list.getChildAt(1)));

        // Priorities 3, 1, 2 are shown as A, B, C, so the list is sorted by ascending priority.
        MenubarServer.set(bull.getPackageName(), new JSONArray().put(item(3, "web", "https://c.example", "C"))
                .put(item(1, "web", "https://a.example", "A")).put(item(2, "web", "https://b.example", "B")));
        LcmAdapter.showMenubar();
        settle();
        StubServer.Request asked = StubServer.last("/cn/menubar/info");
        assertEquals("POST", asked.method);
        // The list request is a POST carrying the package name as bundleId.
        assertEquals(bull.getPackageName(), asked.param("bundleId"));
        assertEquals(3, list.getChildCount());
        assertEquals("A", text(list.getChildAt(0)));
        assertEquals("B", text(list.getChildAt(1)));
        assertEquals("C", text(list.getChildAt(2)));

        // A down and up on the icon opens the list: the window widens, and on the left it stays at
        // x = 0.
        touch(bar().menubarIconInner, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bar().menubarIconInner, MotionEvent.ACTION_UP, 10, 10);
        run(1000);
        assertEquals(View.VISIBLE, bar().menubarScrollLayout.getVisibility());
        assertTrue(params(bar()).width > icon);
        assertEquals(0, params(bar()).x);

        // A second tap closes the list back to the icon's width.
        touch(bar().menubarIconInner, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bar().menubarIconInner, MotionEvent.ACTION_UP, 10, 10);
        run(1000);
        assertEquals(View.GONE, bar().menubarScrollLayout.getVisibility());
        assertEquals(icon, params(bar()).width);

        // On the right the list opens to the left: the window's right edge stays at the screen's.
        LcmAdapter.showMenubarWithPosition(1);
        settle();
        touch(bar().menubarIconInner, MotionEvent.ACTION_DOWN, 300, 10);
        touch(bar().menubarIconInner, MotionEvent.ACTION_UP, 300, 10);
        run(1000);
        assertTrue(params(bar()).width > icon);
        // On the right, x + width equals the screen width, so the list opens leftward.
        assertEquals(screenWidth(), params(bar()).x + params(bar()).width);
    }

    @Test
    public void anItemOpensItsScreenByActionOrItsPage() throws Exception {
        MenubarServer.set(bull.getPackageName(), new JSONArray()
                .put(item(1, "web", "https://store-sand-cn-dev.example/cn/menubar/notice?lang=cn", "Notice"))
                .put(item(2, "native", MenubarController.ACTION_ACCOUNT_INFO, "Account"))
                .put(item(3, "native", "com.dena.lcm.nothing", "Nothing")));
        show();
        ViewGroup list = bar().menubarListContainer;
        // A native item starts an activity with its content as the intent action.
        list.getChildAt(1).performClick();
        settle();
        assertEquals(MenubarController.ACTION_ACCOUNT_INFO, shadowOf(bull).getNextStartedActivity().getAction());

        // A native action that nothing handles shows the not-found toast instead.
        list.getChildAt(2).performClick();
        settle();
        assertEquals(bull.getString(bull.getResources().getIdentifier(
                "dena_store_menubar_not_find_native_module", "string", bull.getPackageName())),
                ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performClick();
        settle();
        assertTrue(MenubarWebViewDialog.isShow());
        WebView page = ShadowDialog.getLatestDialog().findViewById(bull.getResources().getIdentifier(
                "webviewlayout_webview", "id", bull.getPackageName()));
        // bundleId is appended with "&" because the page URL already has a query.
        assertEquals("https://store-sand-cn-dev.example/cn/menubar/notice?lang=cn&bundleId=" + bull.getPackageName(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theServiceItemOpensTheCustomerServiceScreenWithTheSdksDomain() throws Exception {
        MenubarServer.set(bull.getPackageName(), new JSONArray()
                .put(item(1, "native", MenubarController.ACTION_CUSTOMER_SERVICE, "Service")));
        show();
        bar().menubarListContainer.getChildAt(0).performClick();
        settle();
        Intent started = shadowOf(bull).getNextStartedActivity();
        // The service action resolves to the customer-service activity.
        assertEquals(LcmCustomMainActivity.class.getName(),
                bull.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        LcmCustomMainActivity cs = Robolectric.buildActivity(LcmCustomMainActivity.class, started).setup().get();
        settle();
        // The customer-service screen uses the SDK's own domain.
        assertEquals("https://lcm-sand-cn-dev.example", CustomerServiceProvider.getInstance(cs).getDomain());
        ListView faq = cs.findViewById(bull.getResources().getIdentifier("faq_lv_content", "id", bull.getPackageName()));
        // The FAQ list shows the two entries the stub returns.
        assertEquals(2, faq.getAdapter().getCount());
    }

    @Test
    public void aDragSnapsToTheNearerEdgeAndThePositionIsRestored() throws Exception {
        show();
        View inner = bar().menubarIconInner;
        touch(inner, MotionEvent.ACTION_DOWN, 10, 10);
        // The pause separates the press from the move before the drag begins.
        pause(150);
        // Moving by (+190, +100) from (10, 10) leaves y = 100 and snaps the bar to the right edge.
        touch(inner, MotionEvent.ACTION_MOVE, 200, 110);
        touch(inner, MotionEvent.ACTION_UP, 200, 110);
        settle();
        assertEquals(screenWidth() - bar().getWidth(), params(bar()).x);
        assertEquals(100, params(bar()).y);
        PreferencesUtils prefs = new PreferencesUtils(bull);
        // The snapped x is saved under "menubarX"; −2 is only the default if nothing was saved.
        assertEquals(params(bar()).x, prefs.getCommonInt("menubarX", -2));

        touch(inner, MotionEvent.ACTION_DOWN, 200, 110);
        pause(150);
        // The second drag moves by (−50, +100), giving y = 200, and the bar ends at the left edge.
        touch(inner, MotionEvent.ACTION_MOVE, 150, 210);
        touch(inner, MotionEvent.ACTION_UP, 150, 210);
        settle();
        assertEquals(0, params(bar()).x);
        assertEquals(200, params(bar()).y);

        // After a hide the next show puts the bar where it was left, whatever position it asks.
        LcmAdapter.hideMenubar();
        settle();
        // Position 3 is asked for, yet the saved (0, 200) is used.
        LcmAdapter.showMenubarWithPosition(3);
        settle();
        assertEquals(0, params(bar()).x);
        assertEquals(200, params(bar()).y);
    }

    @Test
    public void itGoesSilentAfterFiveSecondsAndATapBringsItBack() throws Exception {
        show();
        long end = System.currentTimeMillis() + 6000;
        // Polls in real time for up to 6000 ms, idling the engine 100 ms per round, until the
        // silent icon shows.
        while (System.currentTimeMillis() < end && !bar().menubarIconSilent.isShown()) {
            Engine.idle(100);
        }
        assertTrue(bar().menubarIconSilent.isShown());
        // While silent, the window is half the icon's width.
        assertEquals(icon / 2, params(bar()).width);

        bar().menubarIconSilent.performClick();
        settle();
        assertEquals(View.VISIBLE, bar().menubarIconInner.getVisibility());
        // Tapping the silent icon restores the full icon and width.
        assertEquals(icon, params(bar()).width);
    }

    @Test
    public void pauseShrinksItResumeBringsItBackAndOnTheRightTheMaskFollowsARotation() throws Exception {
        show();
        LcmAdapter.showMenubarWithPosition(1);
        settle();
        Launch.controller.pause();
        settle();
        // Pausing the activity shrinks the bar window to zero width, and resuming restores the
        // icon's width.
        assertEquals(0, params(bar()).width);
        Launch.controller.resume();
        settle();
        assertEquals(icon, params(bar()).width);

        run(1000);
        // After switching to landscape, the mask on the right follows the new screen width: x =
        // width − icon.
        RuntimeEnvironment.setQualifiers("+land");
        Launch.controller.configurationChange();
        assertEquals(screenWidth() - icon, params(mask()).x);
    }
}
