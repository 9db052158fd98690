/*
 * Shows an in-app web view over the Cocos2d-x game, or passes URLs to the system browser, for
 * static callers. The singleton keeps the activity from init, which inflates the "main" layout as
 * a WebViewLayout and adds it over the content. init must run before any static call, because
 * those calls use the stored activity and layout. The static calls post their work to the UI
 * thread. WebViewLayout builds its WebView, progress bar and close button on first show, routes
 * link clicks and tears everything down on close. Its close listener then notifies native code
 * through callBackBrowserClose on the GL thread.
 */
package jp.ixdaro.Yggdrasil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.WebProtocolUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
	
	private static final WebViewHelper instance = new WebViewHelper();
	/**
	 * Static and assigned once in init; every show and close call acts on this one layout.
	 */
	private static WebViewLayout webviewLayout;
	
	public static WebViewHelper getInstance() {
		return instance;
	}
	
	public static void showDefaultBrowser(String url){
		getInstance().showDefaultBrowserCore(url);
	}

	public static void showWebView(String url){
		getInstance().showWebViewCore(url);
	}
	
	public static void closeWebView(){
		getInstance().closeWebViewCore();
	}
	
	public static native void callBackBrowserClose();
	public static native void callBackBrowserLinkAction(String linkAction);
	
	private Cocos2dxActivity activity;
	
	private void showDefaultBrowserCore(final String url){
		// Callers may come from the GL thread, but views and activity starts belong on the UI
		// thread, so the work is posted there.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				WebViewHelper.this.activity.startActivity(intent);
			}
		});
	}
	
	private void showWebViewCore(final String url){
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webviewLayout.showWebView(url);
			}
		});
	}
	
	private void closeWebViewCore(){
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// closeWebView fires the listener set in init, which queues callBackBrowserClose.
				// The activity, cast to BULL, is then asked to refocus its GL surface.
				webviewLayout.closeWebView();
				((BULL)activity).requestFocusGLSurface();
			}
		});
	}
	
	@Override
	public void init(final Cocos2dxActivity activity) {
		this.activity = activity;
		
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			// The layout is found by name at run time, so the resource named "main" must have a
			// WebViewLayout root for the cast to hold.
			int layoutId = activity.getResources().getIdentifier("main", "layout", activity.getPackageName());
			webviewLayout = (WebViewLayout)inflater.inflate(layoutId, null);
		}
		
		webviewLayout.setOnCloseListener(new WebViewLayout.OnCloseListener() {
			@Override
			public void onClose(View target) {
				// The listener runs on the UI thread, but the native callback is queued onto the
				// GL thread.
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						callBackBrowserClose();
					}
				});
			}
		});
		// The layout fills the screen over existing content but holds no children until the first
		// showWebView.
		activity.addContentView(webviewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Returns true only for BACK while a web view exists: it goes back in history if it can,
	 * otherwise it closes. Any other key, or no web view, returns false and leaves the key for
	 * other handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		WebView webview = webviewLayout.getWebView();
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(webview != null){
				if(webview.canGoBack()){
					webview.goBack();
				}else{
					closeWebViewCore();
				}
				ret = true;
			}
			break;
		}
		
		return ret;
	}
	
	/**
	 * Child count marks state: zero means nothing is shown, so inner views are built on demand and
	 * removed on close.
	 */
	public static class WebViewLayout extends RelativeLayout{
		
		private static final String TAG = "WebViewLayout";
		private static final String CHROME_TAG = "WebViewLayout.WebChromeClient";
		
		public interface OnCloseListener{
			public void onClose(View target);
		}
		
		private LayoutInflater inflater;
		private WebView webView;
		private ProgressBar progress;
		private ImageButton closeButton;
		
		private Map<String,String> additionalHttpHeaders;
		private OnCloseListener listener;
		
		public WebViewLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
		public WebViewLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		public WebViewLayout(Context context) {
			super(context);
			init();
		}
		
		/**
		 * Inflates the contents layout into this view and finds the three views by resource name.
		 * It then wires the clients, enables JavaScript and wide viewport, loads url with the
		 * extra headers and hooks the close button.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		private void createInnerViews(final String url){
			int contentsId = getResources().getIdentifier("web_view_layout_contents", "layout", getContext().getPackageName());
			this.inflater.inflate(contentsId, this);
			
			int webviewId = getResources().getIdentifier("webviewlayout_webview", "id", getContext().getPackageName());
			this.webView = (WebView)this.findViewById(webviewId);
			
			int progressId = getResources().getIdentifier("webviewlayout_progress", "id", getContext().getPackageName());
			this.progress = (ProgressBar)this.findViewById(progressId);
			
			int buttonId = getResources().getIdentifier("webviewlayout_closebutton", "id", getContext().getPackageName());
			this.closeButton = (ImageButton)this.findViewById(buttonId);
			
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onConsoleMessage(ConsoleMessage cm) {
					Log.v(CHROME_TAG, cm.message() + " -- From line "
			                + cm.lineNumber() + " of "
			                + cm.sourceId());
			        return super.onConsoleMessage(cm);
				}
			});
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					WebViewLayout.this.progress.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					WebViewLayout.this.progress.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The cache is cleared after each finished page, so later loads fetch fresh
					// content.
					view.clearCache(true);
					WebViewLayout.this.progress.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links are tried in order. First, http(s) links to one fixed host, or with
					// openExternalBrowser=1, go to the external browser; the host must match
					// exactly, so a subdomain does not qualify. Next WebProtocolUtil gets a
					// chance, and anything else loads in this view.
					boolean ret = false;
					Context context = view.getContext();
					Uri uri = Uri.parse(url);
					// Some http(s) links are opened in the external browser instead of the in-app view
					if("http".equals(uri.getScheme()) ||
							"https".equals(uri.getScheme())){
						if("snowmiku.com".equals(uri.getHost())){
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
							ret = true;
						}else{
							String value = uri.getQueryParameter("openExternalBrowser");
							if(value!=null && value.equals("1")){
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
								ret = true;
							}
						}
					}

					if(!ret){
						// startActivity is tried only when startSpecialAction returns false.
						if(WebProtocolUtil.startSpecialAction(context, url) ||
								WebProtocolUtil.startActivity(context, url)){
							ret = true;
						}
					}
					
					if(!ret){
						// This reload passes no extra headers, unlike the loads from showWebView.
						view.loadUrl(url);
						ret = true;
					}
					// Always true here, so the WebView never falls back to its own default
					// handling.
					return ret;
				}
			});
			WebSettings settings = this.webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			this.webView.loadUrl(url, this.additionalHttpHeaders);
			
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeWebView();
					
					// The button's context is cast to Activity, so the layout must be inflated
					// with an Activity context.
					Activity activity = (Activity)v.getContext();
					if(activity!=null){
						activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				}
			});
		}
		
		private void init(){
			this.inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.additionalHttpHeaders = new HashMap<String, String>();
			// The map is built once and sent with each header-carrying loadUrl call.
			this.additionalHttpHeaders.put("Accept-Encoding", "gzip, deflate");
		}
		
		public void setOnCloseListener(OnCloseListener listener){
			this.listener = listener;
		}
		
		public void showWebView(String url){
			// Zero children means never shown or already closed, so the views are rebuilt.
			// Otherwise the existing webView loads the new url.
			if(this.getChildCount()==0){
				createInnerViews(url);
			}else{
				this.webView.loadUrl(url, this.additionalHttpHeaders);
			}
			this.requestFocus();
		}
		
		public void closeWebView(){
			
			// Teardown runs only if inner views exist. The fields are nulled in either case, so
			// getWebView returns null and onKeyDown stops taking BACK. The listener fires even
			// when nothing was shown.
			if(this.getChildCount() > 0){
				this.removeAllViews();
				
				this.webView.stopLoading();
				this.webView.setWebChromeClient(null);
				this.webView.setWebViewClient(null);
				this.webView.destroy();
			}
			this.webView = null;
			this.progress = null;
			this.closeButton = null;
			
			if(this.listener != null){
				this.listener.onClose(this);
			}
		}
		
		/**
		 * null whenever no inner views exist, including before the first show and after close.
		 */
		public WebView getWebView(){
			return webView;
		}
	}
	
}
