/*
 * Sets up the game's Activity in onCreate. It stores itself as a static instance, starts the
 * native-side and third-party helpers and Puree logging, and builds a propagator of helper
 * objects. Every later lifecycle, result, permission and key event is relayed to those helpers and
 * to LCMSDK. Launch intents, the first and every later one, are passed to LaunchHelper on the
 * engine's GL thread according to their URI. The propagator is created in onCreate, so every other
 * callback depends on onCreate having run.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cookpad.puree.Puree;
import com.cookpad.puree.PureeConfiguration;
import com.sydelix.cpp.lcm.proxy.LcmAdapter;
import com.sydelix.lcm.sdk.LCMSDK;

import jp.ixdaro.Yggdrasil.puree.LogServer;
import jp.ixdaro.Yggdrasil.puree.LogServerOutput;
import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.AppsFlyerHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's Activity: it hosts the engine and forwards its lifecycle to the helpers.
 */
public class BULL extends Cocos2dxActivity {

    /**
     * Set in onCreate after super.onCreate and never cleared in this class, so getInstance returns
     * null before the first onCreate.
     */
    private static BULL instance;

    private ActivityLifeCyclePropagator propagator;

    public static BULL getInstance() {
        return instance;
    }

    public void requestFocusGLSurface() {
        mGLSurfaceView.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LcmSDKHelper.setJavaVM();
        LcmAdapter.initialize(this);
        QQHelper.init();
        TalkingDataHelper.init();
        Puree.initialize(new PureeConfiguration.Builder(this)
                .register(LogServer.class, new LogServerOutput()).build());

        propagator = new ActivityLifeCyclePropagator()
                .register(TaskHelper.getInstance())
                .register(WebViewHelper.getInstance())
                .register(LocationManager.getInstance())
                .register(AppsFlyerHelper.getInstance());
        // The propagator is given the activity through init before the create event is forwarded
        // to it.
        propagator.init(this);
        propagator.onCreate(savedInstanceState);
        // The intent that started the activity goes through the same path that onNewIntent uses
        // for later ones.
        passLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // LCMSDK sees the new intent before the launch source is passed to the engine.
        LCMSDK.onNewIntent(this, intent);
        passLaunchIntent(intent);
    }

    /**
     * Tells the engine where a launch came from, by the host of the intent's URI: lobi, raid,
     * campaign or no URI (the user), any other URI being another app's (its scheme as the
     * source). Values are the URI's query parameters named as LaunchHelper's, "" when absent.
     */
    private void passLaunchIntent(Intent intent) {
        final Uri uri = intent.getData();
        // The Uri is read on the calling thread, and the LaunchHelper call is made on the engine's
        // GL thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String host = uri == null ? null : uri.getHost();
                if ("lobi".equals(host)) {
                    LaunchHelper.launchFromLobi(param(uri, "searchIDs"));
                } else if ("raid".equals(host)) {
                    LaunchHelper.launchFromRaid(param(uri, "lcoBtnId"), param(uri, "from"));
                } else if (uri == null || "campaign".equals(host)) {
                    LaunchHelper.launchFrom(param(uri, "campaign_id"));
                } else {
                    // Any other host, or a URI whose host is null, such as an opaque one, ends
                    // here with the full URI string and its scheme.
                    LaunchHelper.launchFromOtherApp(uri.toString(), uri.getScheme());
                }
            }
        });
    }

    /**
     * Maps a null uri or a missing parameter to the empty value, so LaunchHelper never receives
     * null.
     */
    private static String param(Uri uri, String name) {
        String value = uri == null ? null : uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    @Override
    protected void onStart() {
        super.onStart();
        propagator.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        propagator.onResume();
        LCMSDK.resume(this);
    }

    @Override
    protected void onPause() {
        // Helpers and LCMSDK pause before the Activity's own onPause, the reverse of onResume,
        // where super runs first.
        propagator.onPause();
        LCMSDK.pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        propagator.onStop();
        LCMSDK.onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LCMSDK.onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LCMSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onDestroy() {
        // Helpers and LCMSDK are torn down before super.onDestroy, while the activity is still
        // intact.
        propagator.onDestroy();
        LCMSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        propagator.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the propagator, then QQHelper, then LCMSDK, and each of them sees
        // every request code.
        propagator.onActivityResult(requestCode, resultCode, data);
        QQHelper.onActivityResult(requestCode, resultCode, data);
        LCMSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        propagator.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LCMSDK receives the permission result twice, first without and then with the activity.
        LCMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LCMSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // WebViewHelper gets the key event first. A true return consumes it, so the engine never
        // sees that key press.
        if (WebViewHelper.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
