/*
 * Shows the server's login page in a WebView and gives the page a JavaScript object named "ad" to
 * report results through. Page calls arrive off the UI thread and are posted to a Handler made in
 * onCreate, so login, identity checks, network settings and reloads all run on the UI thread. If
 * there is no network at start, or any load fails, a bundled error page is shown instead. A
 * successful login stores the user, asks two other screens to reload, and closes this one.
 */
package com.valdeNex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;

/**
 * 登录的webview界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends Activity {

	/**
	 * Set in onCreate and cleared in finish or onDestroy only while it still points at this
	 * activity, so an older instance closing never wipes a newer one's reference.
	 */
	public static LoginActivity instance;
	private WebView myWebView = null;
	/**
	 * Sent to the login page as the isAd query value. It stays "" without extras, but becomes
	 * null, sent as the text "null", when the extras lack the key, because Bundle.getString
	 * returns null then.
	 */
	private String isAd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.setContentView(R.layout.login);
		Bundle mbundle = this.getIntent().getExtras();
		if (null != mbundle) {
			isAd = mbundle.getString("isAd");
		}
		myWebView = (WebView) findViewById(R.id.loginwebview);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns false for pages under ConfigUtil.ipconfig, so the WebView loads them;
				// any other URL goes to an outside app and is not loaded here.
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
				// Any load error replaces the page with the bundled asset; the toast only adds a
				// hint when the cause is a missing network.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				if (isNetworkConnected() == false) {
					Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.intenet_exception,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient());

		if (isNetworkConnected() == false) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		} else {
			myWebView.loadUrl(ConfigUtil.ipconfig + "XW/login.html?isAd=" + isAd);
		}
		// Created on the UI thread, so posted work runs there. The interface methods below are
		// called on a WebView background thread and must not touch views directly.
		final Handler mHandler = new Handler();
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface    //登录成功, 保存用户
			public void clickLoginSuccess(final String uid, final String username, final String sculpture,
					final String name, final String role, final String idcard) {
				mHandler.post(new Runnable() {
					public void run() {
						loginSuccess(uid, username, sculpture, name, role, idcard);
					}
				});
			}

			@JavascriptInterface    //去实名认证
			public void clickGoToIdentify(final String uid, final String isAd, final String newstype) {
				mHandler.post(new Runnable() {
					public void run() {
						goToIdentify(uid, isAd, newstype);
					}
				});
			}

			@JavascriptInterface
			public void clickOpenInernetSet() {
				mHandler.post(new Runnable() {
					public void run() {
						InternetManager.setNetworkMethod(LoginActivity.this.getApplicationContext());
					}
				});
			}

			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					public void run() {
						// Uses the isAd field read in onCreate, so a reload asks for the same page
						// as the first load.
						myWebView.loadUrl(ConfigUtil.ipconfig + "XW/login.html?isAd=" + isAd);
					}
				});
			}
		}, "ad");
	}

	public void loginSuccess(String uid, String username, String sculpture, String name, String role, String idcard) {
		UserItem user = new UserItem();
		user.setUid(uid);
		user.setUsername(username);
		user.setSculpture(sculpture);
		user.setName(name);
		user.setRole(role);
		user.setIdcard(idcard);
		// Stores the user through UserManage; ConfigUtil.getUserItem reads it back from the same
		// store.
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).saveUserInfo(user);
		// These static calls refresh both screens for the new user before this one closes.
		MyPlaceActivity.reloadWebViewUrl();
		ShowNewsActivity.reloadWebViewUrl();
		this.finish();
	}

	public void goToIdentify(String uid, String isAd, String newstype) {
		Intent intent = new Intent();
		intent.setClass(this, RealNameIdentifyActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putString("uid", uid);
		// This isAd is the value sent by the page; the parameter hides the field of the same name.
		mbundle.putString("isAd", isAd);
		mbundle.putString("newstype", newstype);
		intent.putExtras(mbundle);
		startActivity(intent);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null active network means no connection. "Connecting" also counts, so a load can still
		// fail and end up in onReceivedError.
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public void finish() {
		if (instance == this) {
			instance = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
