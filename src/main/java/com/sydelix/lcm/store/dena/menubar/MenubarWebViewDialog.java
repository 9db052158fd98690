package com.sydelix.lcm.store.dena.menubar;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen dialog showing one menubar web page; one per process.
 */
public class MenubarWebViewDialog extends Dialog {

    private static MenubarWebViewDialog instance;

    private WebView webView;
    private String url;
    private String extra;

    private MenubarWebViewDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    public static MenubarWebViewDialog getInstance(Activity activity) {
        if (instance == null || instance.getOwnerActivity() != activity) {
            instance = new MenubarWebViewDialog(activity);
            instance.setOwnerActivity(activity);
        }
        return instance;
    }

    public static boolean isShow() {
        return instance != null && instance.isShowing();
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (isShow()) {
            instance.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    @Override
    public void show() {
        super.show();
        MLog.i("MenubarWebViewDialog", "url:" + url + " extra:" + extra);
        webView.loadUrl(url);
    }
}
