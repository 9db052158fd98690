/*
 * Keeps one static dialog holding a WebView, rebuilt whenever it is asked for with a different
 * activity. Callers set the URL and title before show. show loads the page, keeps a progress bar
 * visible until the page finishes, and sizes the window to the screen. The static
 * onConfigurationChanged resizes it again while it is showing.
 */
package com.sydelix.lcm.store.dena.menubar;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

/**
 * Shows a menubar item's page in a WebView over the game. One dialog per activity; extra is its
 * title.
 */
public class MenubarWebViewDialog extends Dialog {
    private static final String TAG = MenubarWebViewDialog.class.getSimpleName();
    /**
     * The current dialog, and through it its activity. getInstance replaces it only when given
     * another activity.
     */
    private static MenubarWebViewDialog mInstance;

    private Activity mActivity;
    private WebView mWebView;
    private ProgressBar mProgress;
    private String mUrl;
    private String mExtra;

    private MenubarWebViewDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        LCMResource R = LCMResource.getInstance(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        // Views are found through LCMResource by name, so the inflated layout must use these exact
        // names.
        LayoutInflater.from(activity).inflate(R.getLayoutForId("web_view_layout_contents"), layout, true);
        mWebView = (WebView) layout.findViewById(R.getId("webviewlayout_webview"));
        mProgress = (ProgressBar) layout.findViewById(R.getId("webviewlayout_progress"));
        layout.findViewById(R.getId("webviewlayout_closebutton")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar after each finished load; show turns it back on before
                // every load.
                mProgress.setVisibility(View.GONE);
            }
        });
        setContentView(layout);
    }

    public static MenubarWebViewDialog getInstance(Activity activity) {
        // The activity is compared by identity, so a new activity instance, even of the same
        // class, gets a fresh dialog.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new MenubarWebViewDialog(activity);
        }
        return mInstance;
    }

    public static boolean isShow() {
        return mInstance != null && mInstance.isShowing();
    }

    /**
     * Resizes from the current display metrics instead of newConfig, and does nothing while no
     * dialog is showing.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (isShow()) {
            mInstance.fitScreen();
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    @Override
    public void show() {
        MLog.i(TAG, "url:" + mUrl);
        setTitle(mExtra);
        mProgress.setVisibility(View.VISIBLE);
        // The URL is loaded before super.show, so setUrl must be called before show for the page
        // to change.
        mWebView.loadUrl(mUrl);
        super.show();
        // The window is sized after super.show has displayed it.
        fitScreen();
    }

    /**
     * Nine tenths of the screen each way, read again after a rotation.
     */
    private void fitScreen() {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Integer math multiplies before dividing. Example: a 1080-pixel height gives 1080 * 9 /
        // 10 = 972.
        getWindow().setLayout(dm.widthPixels * 9 / 10, dm.heightPixels * 9 / 10);
    }
}
