/*
 * Robolectric tests of the web view overlay that WebViewHelper opens over the activity Launch.bull
 * gives, and of the link routing in TaskHelper. Each test starts from an empty engine record and a
 * fresh activity, opens a page with show, then acts through the back key, the close button or the
 * web view client. Results are checked through Robolectric shadows and through the calls Engine
 * records.
 */
package jp.ixdaro.Yggdrasil;

import static jp.ixdaro.Yggdrasil.JobsTest.GAME;
import static jp.ixdaro.Yggdrasil.JobsTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Engine;
import host.Launch;

/** The rules of the web view overlay and of link routing. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    private BULL bull;

    @Before
    public void launch() {
        // Clears recorded calls so that awaitAny, which also accepts calls recorded earlier,
        // cannot find a close callback left by another test.
        Engine.reset();
        bull = Launch.bull();
    }

    private WebView show(String url) {
        WebViewHelper.showWebView(url);
        // Runs the main looper so the overlay that showWebView adds is in the view tree before the
        // lookup below.
        Engine.idle(0);
        return bull.findViewById(id(bull, "webviewlayout_webview"));
    }

    private boolean back() {
        return bull.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackThenClosesAndIsLeftToTheGameWithoutAPage() {
        WebView web = show(GAME + "file/a");
        shadowOf(web).setCanGoBack(true);
        // With history, back is consumed and calls goBack once; without it, the same key closes
        // the overlay.
        assertTrue(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        assertTrue(back());
        // awaitAny, because the close callback may already be recorded; otherwise it runs the
        // looper for up to 5 seconds.
        assertNotNull(Engine.awaitAny("WebViewHelper.callBackBrowserClose", 5000));
        assertNull(bull.findViewById(id(bull, "webviewlayout_webview")));
        // Once closed, the helper no longer consumes back, so the key is left to the game.
        assertFalse(WebViewHelper.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void theCloseButtonClosesThePage() {
        show(GAME + "file/a");
        bull.findViewById(id(bull, "webviewlayout_closebutton")).performClick();
        assertNotNull(Engine.awaitAny("WebViewHelper.callBackBrowserClose", 5000));
        assertNull(bull.findViewById(id(bull, "webviewlayout_webview")));
    }

    @Test
    public void webLinksStayInTheViewUnlessMarkedExternal() {
        WebView web = show(GAME + "file/a");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, GAME + "file/b");
        assertEquals(GAME + "file/b", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, GAME + "file/c?openExternalBrowser=1");
        // A link marked external starts an activity with that URL, and the view keeps file/b as
        // its last load.
        assertEquals(GAME + "file/c?openExternalBrowser=1", shadowOf(bull).getNextStartedActivity().getDataString());
        assertEquals(GAME + "file/b", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aMissingAppFallsBackToItsStorePageAndUnknownLinksAreRefused() {
        // Makes starting an activity fail when nothing resolves the intent, so only the registered
        // market store handler can succeed.
        shadowOf(bull.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(bull.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(bull.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(TaskHelper.runTaskWithUrl("mailto:help@example.com"));
        // With no mail handler, mailto falls back to the store page for the package named here.
        // The other two links start nothing and return false.
        assertEquals("market://details?id=com.google.android.gm", shadowOf(bull).getNextStartedActivity().getDataString());
        assertFalse(TaskHelper.runTaskWithUrl("twitter://home"));
        assertFalse(TaskHelper.runTaskWithUrl("https://example.com/"));
    }
}
