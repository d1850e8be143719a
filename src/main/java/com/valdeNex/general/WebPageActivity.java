/*
 * Base for screens that show a single web page. A subclass calls showPage from onCreate with a
 * layout, a WebView id, a URL and a PageObject, and the page reaches that object as "ad". showPage
 * sets up caching, routes outside links elsewhere, and shows a bundled error page on load failure
 * or when there is no network. PageObject supplies the shared calls to close the screen, open
 * network settings or reload. mHandler carries bridge calls over to the main thread.
 */
package com.valdeNex.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdeNex.main.R;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;

/**
 * 只显示一个网站页面的界面(软件设置、意见反馈、其他用户的个人空间):
 * 断网时显示本地的网络异常页, 网页通过 "ad" 对象关闭界面、打开网络设置、重新加载
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebPageActivity extends Activity {

	private WebView myWebView = null;
	/**
	 * Set by showPage; clickReloadMyself reloads this URL.
	 */
	private String pageUrl = "";
	/**
	 * Created together with the activity on the main thread. Bridge methods post their UI work to
	 * it because they are not called on that thread.
	 */
	protected final Handler mHandler = new Handler();

	// 由各界面的 onCreate 调用: 布局、其中的WebView、页面地址, 以及网页调用的对象
	protected void showPage(int layout, int webViewId, String url, PageObject ad) {
		// Must be called before any WebView method here, since myWebView is only assigned in this
		// method.
		this.setContentView(layout);
		pageUrl = url;
		myWebView = (WebView) findViewById(webViewId);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A cached copy is used when one exists, even if it is stale; otherwise the page comes
		// from the network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes of app cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		// The web database and the app cache are both stored in the app's cache directory.
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return ConfigUtil.openOutsideLink(view.getContext(), url); // 站外链接交给浏览器
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the bundled error page; the toast is added
				// only when the device is offline.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				if (isNetworkConnected() == false) {
					Toast.makeText(getApplicationContext(), R.string.intenet_exception,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient());

		// Without a network, the error page is shown straight away instead of trying the URL.
		if (isNetworkConnected() == false) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		} else {
			myWebView.loadUrl(pageUrl);
		}
		// Every screen's page sees the same name, "ad", whichever PageObject subclass is passed.
		myWebView.addJavascriptInterface(ad, "ad");
	}

	/**
	 * 网页调用的 "ad" 对象; 各界面用匿名子类加上自己的方法
	 */
	public class PageObject {
		@JavascriptInterface
		public void clickCheckMethod() {
		}

		@JavascriptInterface
		public void clickCloseMe() {
			WebPageActivity.this.finish();
		}

		@JavascriptInterface
		public void clickOpenInernetSet() {
			// Opening settings needs the main thread, so it goes through the handler.
			mHandler.post(new Runnable() {
				public void run() {
					InternetManager.setNetworkMethod(getApplicationContext());
				}
			});
		}

		@JavascriptInterface
		public void clickReloadMyself() {
			// Reloading the stored URL also replaces the error page once the network returns.
			mHandler.post(new Runnable() {
				public void run() {
					myWebView.loadUrl(pageUrl);
				}
			});
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first and finishes the screen only when there is
		// nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
