package jp.ixdaro.Yggdrasil;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.AppsFlyerHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's Activity: it hosts the engine and forwards its lifecycle to the helpers.
 */
public class BULL extends Cocos2dxActivity {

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

        propagator = new ActivityLifeCyclePropagator()
                .register(TaskHelper.getInstance())
                .register(WebViewHelper.getInstance())
                .register(LocationManager.getInstance())
                .register(AppsFlyerHelper.getInstance());
        propagator.init(this);
        propagator.onCreate(savedInstanceState);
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
    }

    @Override
    protected void onPause() {
        propagator.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        propagator.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        propagator.onDestroy();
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
        propagator.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        propagator.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (WebViewHelper.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
