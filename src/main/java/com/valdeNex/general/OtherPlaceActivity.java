package com.valdeNex.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;

/**
 * 其他用户的个人空间
 */
@SuppressLint("SetJavaScriptEnabled")
public class OtherPlaceActivity extends Activity {

	private WebView myWebView = null;
	private String pageUrl = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.otherpalace);
		String uid = "";
		String isFans = "";
		Bundle mbundle = this.getIntent().getExtras();
		if (null != mbundle) {
			uid = mbundle.getString("uid");
			isFans = mbundle.getString("isFans");
		}
		pageUrl = ConfigUtil.ipconfig + "XW/otherpalace.html?uid=" + uid + "&isFans=" + isFans;
		myWebView = (WebView) findViewById(R.id.otherplacewebview);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				if (isNetworkConnected() == false) {
					Toast.makeText(getApplicationContext(), R.string.intenet_exception,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient());

		if (isNetworkConnected() == false) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		} else {
			myWebView.loadUrl(pageUrl);
		}
		final Handler mHandler = new Handler();
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickCheckMethod() {
			}

			@JavascriptInterface
			public void clickCloseMe() {
				OtherPlaceActivity.this.finish();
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
			public void clickOpenInernetSet() {
				mHandler.post(new Runnable() {
					public void run() {
						InternetManager.setNetworkMethod(getApplicationContext());
					}
				});
			}

			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					public void run() {
						myWebView.loadUrl(pageUrl);
					}
				});
			}
		}, "ad");
	}

	public void showNews(String link) {
		Intent intent = new Intent();
		intent.setClass(OtherPlaceActivity.this, ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsUrl", link);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
