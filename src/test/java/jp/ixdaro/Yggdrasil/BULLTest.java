/*
 * Launches BULL through the test launcher and checks that the one instance is BULL's own instance
 * and the engine's context, that its application is App's instance, and that setJavaVM reached the
 * engine.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Engine;
import host.Launch;

@RunWith(RobolectricTestRunner.class)
public class BULLTest {

    @Test
    public void startsFromTheLauncherAndHandsTheEngineItsContext() {
        BULL bull = Launch.bull();
        assertSame(bull, BULL.getInstance());
        assertSame(bull, Cocos2dxActivity.getContext());
        assertSame(App.getInstance(), bull.getApplication());
        assertNotNull(Engine.last("LcmSDKHelper.setJavaVM"));
    }
}
