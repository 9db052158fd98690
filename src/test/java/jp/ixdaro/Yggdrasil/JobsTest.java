/*
 * Exercises each helper the game calls, one test per job, after starting BULL through Launch so
 * the helpers run beside a live activity. What a helper hands back to the engine is read from
 * Engine's records, either waited for with await or awaitAny, or taken at once with last. HTTP
 * traffic goes to the stub server behind GAME and is checked through StubServer by request path.
 * Engine.reset runs before each test. Where a helper asks the engine for a value, the test sets it
 * with Engine.give before the launch or call that reads it.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.ClipboardManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerProperties;
import com.cookpad.puree.Puree;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import host.Device;
import host.Engine;
import host.Launch;
import host.StubServer;
import jp.ixdaro.Yggdrasil.puree.LogServer;
import jp.ixdaro.Yggdrasil.util.AppsFlyerHelper;

/** One test per job of the game's helpers, each through BULL as the program starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    /**
     * Base URL of the stub game server. StubServer records requests by the path after the host,
     * for example /game/api/score. As the assertions show, file/<name> is answered with the text
     * "contents of <name>".
     */
    static final String GAME = "https://game-cn-dev.example/game/";

    @Before
    public void reset() {
        Engine.reset();
    }

    /**
     * Reads a whole file as UTF-8 text; the other test classes reuse it to check what a helper
     * wrote.
     */
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Finds a view id by its resource name at run time; getIdentifier gives 0 when the name is
     * unknown.
     */
    static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void network() throws Exception {
        // Each job writes under its own subfolder of BULL's files dir; the nested img/ and c/
        // targets check that missing parent folders are made.
        String dir = Launch.bull().getFilesDir() + "/net";
        NetworkHelper.postJson(GAME + "api/score", "{\"score\":7}");
        // postJson answers on a callback, with the reply body as its first argument; the stub
        // returns the posted JSON under "received", so score 7 comes back.
        String answer = (String) Engine.await("NetworkHelper.callbackSuccessConnection", 10000).arg(0);
        assertEquals(7, new JSONObject(answer).getJSONObject("received").getInt("score"));
        // The post must carry the JSON content type together with its charset.
        assertEquals("application/json; charset=utf-8", StubServer.last("/game/api/score").header("Content-Type"));

        NetworkHelper.downloadImage(GAME + "image/a.png", dir + "/img/a.png");
        // downloadImage also reports through a callback, true on success; the saved file must
        // decode to a bitmap 4 pixels wide, which needs the NATIVE graphics mode.
        assertEquals(true, Engine.await("NetworkHelper.callbackDownloadImage", 10000).arg(0));
        byte[] png = Files.readAllBytes(new File(dir + "/img/a.png").toPath());
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // downloadImageSync has written the body by the time it returns, so the file can be read
        // at once, even for a URL that is not an image.
        NetworkHelper.downloadImageSync(GAME + "file/b.txt", dir + "/b.txt");
        assertEquals("contents of b.txt", read(dir + "/b.txt"));
        // getContentsFromURL returns the raw body bytes, which saveContentAs writes to a path
        // whose c/ folder is made on the way.
        NetworkHelper.saveContentAs(NetworkHelper.getContentsFromURL(GAME + "file/c"), dir + "/c/c.txt");
        assertEquals("contents of c", read(dir + "/c/c.txt"));
        // md5hash returns the digest as lowercase hex text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetworkHelper.md5hash("abc".getBytes()));
        // Robolectric's default active network gives status 1; NetworkRulesTest checks 2 for Wi-Fi
        // and 0 for no network.
        assertEquals(1, NetworkHelper.getNetworkStatus());
    }

    @Test
    public void files() throws Exception {
        String dir = Launch.bull().getFilesDir() + "/io";
        IOHelper.createDirectory(dir + "/sub");
        assertTrue(IOHelper.existsDirectory(dir + "/sub"));
        // A source path starting with assets/ is read from the app's assets, so the first copy
        // pulls the sample asset and the second copies a plain file.
        IOHelper.copyFile("assets/data/sample.txt", dir + "/sample.txt");
        IOHelper.copyFile(dir + "/sample.txt", dir + "/sub/copy.txt");
        assertEquals("Yggdrasil sample asset\n", read(dir + "/sub/copy.txt"));
        // getFilesIn returns full paths, while getFilesInAssets returns paths relative to the
        // assets root, such as data/sample.txt.
        assertArrayEquals(new String[] {dir + "/sub/copy.txt"}, IOHelper.getFilesIn(dir + "/sub"));
        assertArrayEquals(new String[] {"data/sample.txt"}, IOHelper.getFilesInAssets("data"));
        // sub/ and its copy are still inside, so removeDirectory must delete the folder together
        // with its contents.
        IOHelper.removeDirectory(dir);
        assertFalse(IOHelper.existsDirectory(dir));
    }

    @Test
    public void webViewAndLinks() {
        BULL bull = Launch.bull();
        // Engine.idle(0) runs before the view is looked up by its layout id, so the layout must
        // have been added by then.
        WebViewHelper.showWebView(GAME + "file/news");
        Engine.idle(0);
        WebView web = bull.findViewById(id(bull, "webviewlayout_webview"));
        assertEquals(GAME + "file/news", shadowOf(web).getLastLoadedUrl());
        // The page load carries an extra Accept-Encoding header asking for gzip or deflate.
        assertEquals("gzip, deflate", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Encoding"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "native://scene/shop"));
        assertEquals("shop", Engine.last("WebViewHelper.callBackBrowserLinkAction").arg(0));
        client.shouldOverrideUrlLoading(web, "native://copy/?A1B2");
        assertEquals("A1B2", ((ClipboardManager) bull.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("Invitation code copied", ShadowToast.getTextOfLatestToast());
        // A mailto link starts a send-to intent instead of loading in the view.
        client.shouldOverrideUrlLoading(web, "mailto:help@example.com");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(bull).getNextStartedActivity().getAction());

        // Closing reports callBackBrowserClose and takes the view out of the layout, so its id no
        // longer finds it.
        WebViewHelper.closeWebView();
        assertNotNull(Engine.awaitAny("WebViewHelper.callBackBrowserClose", 5000));
        assertEquals(null, bull.findViewById(id(bull, "webviewlayout_webview")));
        // showDefaultBrowser hands the URL to an outside activity; runTaskWithUrl does the same
        // for another scheme and returns true here.
        WebViewHelper.showDefaultBrowser("https://example.com/");
        Engine.idle(0);
        assertEquals("https://example.com/", shadowOf(bull).getNextStartedActivity().getDataString());
        assertTrue(TaskHelper.runTaskWithUrl("line://msg/text/hi"));
        assertEquals("line://msg/text/hi", shadowOf(bull).getNextStartedActivity().getDataString());
    }

    @Test
    public void editBoxCloses() {
        // The dialog is made and shown here, not by the helper, so closeEditTextDialog must reach
        // an already open Cocos2dxEditBoxDialog; the idle lets the main looper run before the
        // check.
        Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(Launch.bull());
        dialog.show();
        EditBoxHelper.closeEditTextDialog();
        Engine.idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void localNotification() {
        BULL bull = Launch.bull();
        // send(text, delay, id) schedules an alarm instead of posting at once; firing that alarm
        // by hand and idling posts a notification under id 7, titled Yggdrasil.
        LocalNotificationHelper.send("Stamina is full", 60, 7);
        AlarmManager alarms = (AlarmManager) bull.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Engine.idle(0);
        NotificationManager notifications = (NotificationManager) bull.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Stamina is full", shadowOf(shadowOf(notifications).getNotification(7)).getContentText());
        assertEquals("Yggdrasil", shadowOf(shadowOf(notifications).getNotification(7)).getContentTitle());

        // cancel with the same id removes the pending alarm, leaving none scheduled.
        LocalNotificationHelper.send("Later", 60, 8);
        LocalNotificationHelper.cancel(8);
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void location() {
        BULL bull = Launch.bull();
        assertTrue(LocationManager.isLocationEnabled());
        // start(10, 1) begins a request, and the idle lets it register before Device.fix delivers
        // a position.
        LocationManager.start(10, 1);
        Engine.idle(0);
        Device.fix(35.5, 139.25, 40, 30);
        Engine.idle(0);
        // The first three values of the fix reach callbackSuccess, the third as the double 40.0.
        assertArrayEquals(new Object[] {35.5, 139.25, 40.0}, Engine.last("LocationManager.callbackSuccess").args);
    }

    @Test
    public void shares() {
        BULL bull = Launch.bull();
        // Registers a fake activity for the mqqapi scheme so QQHelper finds an app to share to.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("mqqapi");
        shadowOf(bull.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(bull.getPackageManager()).addIntentFilterForActivity(qq, filter);
        // shareQuest returns 0 when the share starts; it starts the activity for a result, with
        // the summary and image URL as query parameters.
        assertEquals(0, QQHelper.shareQuest("Quest", "Join me", "https://img.example/q.png", "https://game.example/q/1"));
        Engine.idle(0);
        Uri share = shadowOf(bull).getNextStartedActivityForResult().intent.getData();
        assertEquals("Join me", share.getQueryParameter("summary"));
        assertEquals("https://img.example/q.png", share.getQueryParameter("imageUrl"));

        // Nothing is registered for WeChatHelper here, and shareLink returns 2.
        assertEquals(2, WeChatHelper.shareLink("Quest", "Join me", "https://game.example/q/1"));
    }

    @Test
    public void tracking() {
        // The key is given before the launch, which then sets it as AppsFlyer's AF_KEY.
        Engine.give("AppsFlyerHelper.getAppsFlyerAppKey", "AF-KEY");
        Launch.bull();
        TalkingDataHelper.login("u1");
        TalkingDataHelper.pay("tx1", "gem", 3);
        TalkingDataHelper.castEvent(2);
        // TalkingData reports are read back from the log under the TalkingDataAppCpa tag; endsWith
        // lets earlier entries from the launch stand.
        StringBuilder reports = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataAppCpa")) {
            reports.append(item.msg).append('\n');
        }
        assertTrue(reports.toString(), reports.toString().endsWith(
                "onLogin u1\nonPay tx1 gem 3 CNY LCM\nonCustEvent2\n"));
        assertEquals("AF-KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        // These two calls only have to finish without throwing; nothing they send is checked.
        AppsFlyerHelper.addTrackValueStr("item", "gem");
        AppsFlyerHelper.sendTrackingWithName("purchase");
    }

    @Test
    public void logUpload() throws Exception {
        // The log URL is answered by the engine when BULL starts, so it is given before the
        // launch.
        Engine.give("LogServerOutput.getPureeUrl", GAME + "log");
        Launch.bull();
        Puree.send(new LogServer("42", "android", "1.0", "1", "1.0", "Pixel", "15", "2026-12-17 13:00:00", "dev", "boss", "{}"));
        // Puree uploads in the background, so the loop idles up to 400 times 50 ms, about 20
        // seconds, until the stub has a post to /game/log.
        for (int i = 0; i < 400 && StubServer.last("/game/log") == null; i++) {
            Engine.idle(50);
        }
        // The body is a JSON array of records; the constructor's first value is player_id and its
        // tenth is msg.
        JSONArray logs = new JSONArray(StubServer.last("/game/log").body);
        assertEquals("42", logs.getJSONObject(0).getString("player_id"));
        assertEquals("boss", logs.getJSONObject(0).getString("msg"));
    }

    @Test
    public void launchSourceAndChecks() {
        Launch.bull();
        // A plain launch reports an empty source to launchFrom.
        assertEquals("", Engine.awaitAny("LaunchHelper.launchFrom", 5000).arg(0));
        assertNotNull(Engine.last("LcmSDKHelper.setJavaVM"));
        // A new intent with a lobi link passes its searchIDs value, 3,5, to launchFromLobi.
        Launch.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ygg://lobi?searchIDs=3,5")));
        assertEquals("3,5", Engine.awaitAny("LaunchHelper.launchFromLobi", 5000).arg(0));
        // getPlayerId returns what the engine is given for it, 42 here.
        Engine.give("MyHelper.getPlayerId", 42);
        assertEquals(42, MyHelper.getPlayerId());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Simplified Chinese also gives zh-Hant, as StartRulesTest checks for plain zh.
        assertEquals("zh-Hant", StringCheckerHelper.getLanguageCode());
    }
}
