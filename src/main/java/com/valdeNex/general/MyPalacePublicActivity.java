/*
 * Shows one server page in a WebView and lets that page drive native screens through a JavaScript
 * bridge. onCreate reads the "linkurl" extra and turns on JavaScript, DOM storage, database
 * storage and an 8 MB app cache, all stored in the app cache directory. It then loads
 * ConfigUtil.ipconfig + "XW/" + linkurl, or a bundled error page when there is no network. The
 * page calls methods on an object registered as "ad", and most of those methods hand their work to
 * a Handler on the UI thread. The back key steps back through WebView history; once none is left,
 * it asks MyPlaceActivity to reload and closes this screen.
 */
package com.valdeNex.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;

@SuppressLint("SetJavaScriptEnabled")
public class MyPalacePublicActivity extends Activity {

	private WebView myWebView = null;
	/**
	 * Path under "XW/" on the server. It stays "" when the intent has no extras. If extras exist
	 * but lack the key, Bundle.getString returns null and the built URL ends in the text "null".
	 */
	private String linkurl = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mypalacepublic);
		Bundle mbundle = this.getIntent().getExtras();
		if (null != mbundle) {
			linkurl = mbundle.getString("linkurl");
		}
		myWebView = (WebView) findViewById(R.id.myplace_public_webview);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A cached copy is used even when it is stale; the network is only used when nothing is
		// cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 启用Storage设置
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// 1024 * 1024 * 8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = this.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading the URL itself; ConfigUtil decides
				// which links leave the page.
				return ConfigUtil.openOutsideLink(view.getContext(), url); // 站外链接交给浏览器

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error swaps in the bundled error page. The toast appears only when the
				// device is offline, so a server error while online shows the page without a
				// toast.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				if (isNetworkConnected() == false) {
					Toast.makeText(MyPalacePublicActivity.this.getApplicationContext(), R.string.intenet_exception,
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		myWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		boolean isNetWorkConnect = isNetworkConnected();
		if (isNetWorkConnect==false) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT)
					.show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		} else {
			myWebView.loadUrl(ConfigUtil.ipconfig + "XW/" + linkurl);
		}
		// The Handler is created in onCreate, so it is bound to the main looper. Bridge methods
		// run on a WebView background thread, and posting here moves their work onto the UI
		// thread.
		final Handler mHandler = new Handler();
		// The page reaches this object as window.ad, and can call only the methods marked
		// @JavascriptInterface.
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickCheckMethod() {
			}

			@JavascriptInterface
			public void clickCloseMe() {
				mHandler.post(new Runnable() {
					public void run() {
						MyPlaceActivity.reloadWebViewUrl();
					}
				});
				// finish is called at once on the bridge thread, while the MyPlaceActivity reload
				// runs later on the UI thread.
				MyPalacePublicActivity.this.finish();
			}
			
			@JavascriptInterface
			public void clickShowNews(final String link) {
				mHandler.post(new Runnable() {
					public void run() {
						showNews(link);
					}
				});
			}
			
			@JavascriptInterface
			public void clickOpenOtherPalace(final String uid,final String isfans){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						openOtherPalace(uid, isfans);					
					}
				});
			}
			@JavascriptInterface
			public void clickOpenInernetSet() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						InternetManager.setNetworkMethod(MyPalacePublicActivity.this.getApplicationContext());
					}
				});
			}
			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					public void run() {
						// Reloads the same URL that onCreate built, so the page can retry after
						// the error page is shown.
						myWebView.loadUrl(ConfigUtil.ipconfig + "XW/"
								+ linkurl);
					}
				});
			}
		}, "ad");
	}
	
	/**
	 * Opens ShowNewsActivity and passes the link as the "newsUrl" extra.
	 */
	public void showNews(String link){
		Intent intent = new Intent();
		intent.setClass(MyPalacePublicActivity.this, ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsUrl",link);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The bridge passes the fans flag as isfans; here it is stored under the extra key "isFans".
	 */
	public void openOtherPalace(String uid, String isFans) {
		Intent intent = new Intent();
		intent.setClass(MyPalacePublicActivity.this, OtherPlaceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid",uid);
		bundle.putString("isFans",isFans);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. A network that is still
		// connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed (true). It either pops WebView history or reloads
		// MyPlaceActivity and finishes. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				MyPlaceActivity.reloadWebViewUrl();
				this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
