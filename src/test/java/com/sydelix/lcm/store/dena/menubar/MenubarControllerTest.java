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
import android.widget.ImageView;

import com.sydelix.lcm.common.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import host.Launch;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class MenubarControllerTest {
    private BULL bull;
    private int icon;

    @Before
    public void start() throws Exception {
        reset();
        bull = Launch.bull();
        icon = bull.getResources().getDimensionPixelSize(
                bull.getResources().getIdentifier("dena_store_menubar_width", "dimen", bull.getPackageName()));
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The controller is static, one per process: each test starts from a fresh one. */
    @After
    public void reset() throws Exception {
        for (Field f : MenubarController.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null);
            }
        }
        set("menuBtnPosition", MenubarPosition.MENUBAR_POSITION_LEFT);
        set("isAnimator", true);
        set("hasMenubar", true);
        set("mIsFirst", true);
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
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager())).getViews();
    }

    private MenubarView bar() {
        for (View v : views()) {
            if (v instanceof MenubarView) {
                return (MenubarView) v;
            }
        }
        return null;
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int screenWidth() {
        return windowManager().getDefaultDisplay().getWidth();
    }

    private void login() {
        MenubarController.init(bull);
        MenubarController.addMenubar(bull);
        Launch.settle();
    }

    @Test
    public void addedAfterLoginAtTheDefaultPositionThenAtACornerAndHidden() {
        login();
        assertEquals(0, params(bar()).x);
        assertEquals(0, params(bar()).y);
        assertEquals(icon, params(bar()).width);
        assertNotNull(mask());

        MenubarController.showMenubar(bull, MenubarPosition.getMenubarPosition(3));
        Launch.settle();
        int height = windowManager().getDefaultDisplay().getHeight();
        assertEquals(screenWidth() - icon, params(bar()).x);
        assertEquals(height - icon, params(bar()).y);

        MenubarController.hideMenubar(bull);
        Launch.settle();
        assertNull(bar());
        assertNull(mask());
    }

    @Test
    public void withoutTheOverlayPermissionItAsksAndAddsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        login();
        Intent asked = shadowOf(bull).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertNull(bar());
    }
}
