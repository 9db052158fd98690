package com.sydelix.cpp.lcm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.LCMSDK;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Engine;
import host.Launch;
import host.LcmServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/**
 * The core jobs as the engine drives them: LcmAdapter's static methods, then the objects the
 * engine received through EventHandlerProxy and the other proxies.
 */
@RunWith(RobolectricTestRunner.class)
public class LcmAdapterTest {

    private BULL bull;

    /** A new process for each test: LCMSDK's statics as at class load, the servers emptied. */
    static void freshSdk() throws Exception {
        for (String name : new String[]{"isSDKInited", "isInitComplete", "isSplashComplete"}) {
            set(name, false);
        }
        set("mSplashIv", null);
        LcmServer.clear();
        Engine.reset();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = LCMSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts BULL and has the engine init the SDK; returns what onInitComplete handed over. */
    static LCMInitializer init() {
        LcmAdapter.init();
        Engine.Call call = Engine.await("EventHandlerProxy.onInitComplete", 8000);
        assertNotNull("onInitComplete", call);
        return (LCMInitializer) call.arg(0);
    }

    @Before
    public void setUp() throws Exception {
        freshSdk();
        bull = Launch.bull();
    }

    @Test
    public void initShowsTheSplashAsksTheServerAndCompletesAfterTwoSeconds() {
        long start = System.currentTimeMillis();
        LCMInitializer initializer = init();
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertNull(initializer.getError());
        assertEquals("com.sydelix.g13002003.denacn", StubServer.last("/auth/init").json().optString("bundleId"));
        ImageView splash = findSplash();
        assertNotNull("the splash is on screen", splash);
        initializer.continueProcessing();
        assertNull("continuing removes the splash", findSplash());
    }

    private ImageView findSplash() {
        ViewGroup content = bull.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }
}
