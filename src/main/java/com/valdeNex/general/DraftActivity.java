/*
 * Shows the current user's draft list from the server in a WebView. The page can open a draft
 * through the "ad" JavaScript object, either in PublishNewsActivity or in EditNewsSimpleActivity.
 * The WebView and the list URL are kept in static fields, so reloadDraftUrl can refresh the list
 * from other screens. A load error or a missing network replaces the page with a bundled error
 * page, and that page can reload the list or open network settings.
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

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.main.EditNewsSimpleActivity;
import com.valdeNex.main.R;
import com.valdeNex.publish.PublishNewsActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;

/**
 * 草稿箱: 网页列出当前用户的草稿, 点开一篇在发稿界面或简易编辑界面里继续编辑
 */
@SuppressLint("SetJavaScriptEnabled")
public class DraftActivity extends Activity {

	/**
	 * Static so reloadDraftUrl can reach it. It keeps pointing at the WebView of the most recently
	 * created draft screen.
	 */
	private static WebView myWebView = null;
	private static String draftUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.draft);
		UserItem uItem = ConfigUtil.getUserItem();
		// Without a logged-in user the uid parameter is empty, giving a URL that ends in
		// "draft.html?uid=".
		draftUrl = ConfigUtil.ipconfig + "XW/draft.html?uid=" + (uItem == null ? "" : uItem.getUid());
		myWebView = (WebView) findViewById(R.id.draftwebview);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes every load fetch from the network, so a reload after saving shows
		// the current drafts.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The helper's result is returned as the override decision: true stops the WebView
				// from loading the URL itself.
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
				// Any load error swaps in the bundled error page. The toast appears only when no
				// network is active at that moment.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				if (isNetworkConnected() == false) {
					Toast.makeText(DraftActivity.this.getApplicationContext(), R.string.intenet_exception,
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		// Setting a WebChromeClient lets the page's alert and confirm dialogs be shown; both
		// overrides only defer to the defaults.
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
		});
		// The network is checked before the first load, so the error page appears at once instead
		// of after a failed request.
		if (isNetworkConnected() == false) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT)
					.show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		} else {
			myWebView.loadUrl(draftUrl);
		}
		// Created on the main thread during onCreate. The bridge methods below run on another
		// thread and post their UI work here.
		final Handler mHandler = new Handler();
		myWebView.addJavascriptInterface(new Object() {
			// 草稿在发稿界面里打开: content为URL编码的各段文字, resoureList为"路径,段号"
			@JavascriptInterface
			public void clickOpenDraft(final String newsid, final String editNewsType, final String title,
					final String[] content, final String[] resoureList) {
				// The arrays from the page go into the extras unchanged, under the keys
				// PublishNewsActivity reads.
				mHandler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent(DraftActivity.this, PublishNewsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("newsid", newsid);
						bundle.putString("editNewsType", editNewsType);
						bundle.putString("title", title);
						bundle.putStringArray("content", content);
						bundle.putStringArray("resoureList", resoureList);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			// 草稿在简易编辑界面里打开
			@JavascriptInterface
			public void clickOpenDraftSimple(final String uid, final String editNewsType, final String newsid,
					final String title, final String content, final String[] resoureList, final String[] keywordList) {
				// The simple editor receives the content as one string, plus separate resource and
				// keyword arrays.
				mHandler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent(DraftActivity.this, EditNewsSimpleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putString("editNewsType", editNewsType);
						bundle.putString("newsid", newsid);
						bundle.putString("title", title);
						bundle.putString("content", content);
						bundle.putStringArray("resoureList", resoureList);
						bundle.putStringArray("keywordList", keywordList);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			@JavascriptInterface
			public void clickCloseMe() {
				DraftActivity.this.finish();
			}

			@JavascriptInterface
			public void clickOpenInernetSet() {
				mHandler.post(new Runnable() {
					public void run() {
						// Opening the settings screen needs a context, so it is done on the main
						// thread through the handler.
						InternetManager.setNetworkMethod(DraftActivity.this.getApplicationContext());
					}
				});
			}

			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					public void run() {
						// Loads the draft URL again; this also replaces the error page once the
						// network is back.
						myWebView.loadUrl(draftUrl);
					}
				});
			}
		}, "ad");
	}

	/**
	 * 存稿、发稿后刷新草稿列表; 草稿箱没打开过时什么也不做
	 */
	public static void reloadDraftUrl() {
		// Does nothing until a draft screen has created its WebView.
		if (myWebView != null) {
			myWebView.loadUrl(draftUrl);
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through the WebView's history first and closes the screen only at its start;
		// the key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
