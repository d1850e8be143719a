/*
 * Builds one news tab: a FrameLayout holding a MineWebView that loads the remote index page for
 * the category matched by the tab name, or a bundled error page when the device is offline. Page
 * scripts call back through the object exposed as "ad", whose methods post their work to the UI
 * thread to open an article, open network settings or ask the pager to refresh. Each finished page
 * load appends a visit line to a log file, and each view loaded online is registered in
 * ShishiMainActivity.map under the tab position.
 */
package com.valdeNex.shishi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.valdeNex.bridge.InjectedChromeClient;
import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.FileUtil;
import com.valdeNex.tool.InternetManager;

public class NewsFragment extends Fragment {

	/**
	 * Shared by all instances. Each onCreateView overwrites it with the newest view.
	 */
	public static WebView webview;

	private static final String ARG_POSITION = "position";
	private static final String ARG_NAME = "pname";
	private int position;
	/**
	 * Index into both category and categoryName, resolved from pname in onCreateView; stays 0 when
	 * no name matches.
	 */
	private int sequnce = 0;
	private String pname;

	private String[] category = ConfigUtil.category;
	private String[] categoryName = ConfigUtil.categoryName;
	/**
	 * Default visitor label written into every log line; onCreate replaces it with the logged-in
	 * user's uid when ConfigUtil has a user.
	 */
	private String userId = "游客";

	/**
	 * Position and name go into the arguments Bundle so they survive fragment recreation; onCreate
	 * reads them back.
	 */
	public static NewsFragment newInstance(int position, String pname) {

		NewsFragment fragment = new NewsFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putString(ARG_NAME, pname);
		fragment.setArguments(args);
		return fragment;

	}

	public NewsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be built through newInstance; with the bare constructor getArguments
		// returns null and this line throws.
		position = getArguments().getInt(ARG_POSITION);
		pname = getArguments().getString(ARG_NAME);
		UserItem uItem = ConfigUtil.getUserItem();
		if (uItem != null) {
			userId = uItem.getUid();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		FrameLayout fl = new FrameLayout(getActivity());

		fl.setLayoutParams(mParams);

		int margin_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());

		// Reset before the linear search so a recreated view never keeps an old index. With
		// categoryName {"A","B","C"} and pname "B", the loop stops at index 1, so the URL uses
		// category[1]; an unmatched pname falls back to category[0]. category must be at least as
		// long as categoryName.
		sequnce = 0;
		for (int index = 0; index < categoryName.length; index++) {
			if (categoryName[index].equals(pname)) {
				sequnce = index;
				break;
			}
		}

		// Created as MineWebView so the cast when registering it in ShishiMainActivity.map
		// succeeds.
		webview = new MineWebView(getActivity());

		mParams.setMargins(0, 0, 0, 0);
		webview.setLayoutParams(mParams);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setBackgroundResource(R.drawable.webviewbackground_shishi);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Uses a cached copy whenever one exists, even if expired, and goes to the network only
		// when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, so 8 MB of application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getApplicationContext()
				.getCacheDir().getAbsolutePath();
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		webview.setWebViewClient(new WebViewClient() {

			ProgressDialog progressDialog = null;

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A true result stops the WebView from loading the URL itself; false lets it load
				// in place.
				return ConfigUtil.openOutsideLink(view.getContext(), url); // 站外链接交给浏览器
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 写入访问日志
				String nowTime = ConfigUtil.getNowDateTime();
				// Each entry starts with CRLF, giving lines like "游客|<category>|<time>". This also
				// runs when the bundled error page finishes loading, so failed loads are logged
				// too. Nothing is written when external storage is not mounted.
				String content = "\r\n" + userId + "|" + category[sequnce]
						+ "|" + nowTime;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					FileUtil.saveUserLog(ConfigUtil.logpath,
							ConfigUtil.logFile, content);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with the bundled error page, which can call back
				// through the "ad" interface.
				view.loadUrl("file:///android_asset/www/net_exception.html");
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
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

		// 注入 HostJsScope 中的方法供页面调用
		webview.setWebChromeClient(new InjectedChromeClient(HostJsScope.class));

		// 使JavaScript可以调用java
		final Handler mHandler = new Handler();
		webview.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void clickCheckMethod() {

			}

			@JavascriptInterface
			public void clickSetSearchBar(final String isDisplay) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}

			@JavascriptInterface
			public void clickShowNews(final String link) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showNews(link);
					}
				});
			}

			@JavascriptInterface
			public void clickOpenInernetSet() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 提请用户设置网络
						InternetManager.setNetworkMethod(getActivity());
					}
				});
			}

			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// pager is static and may not be set yet. The adapter decides which pages
						// are rebuilt after notifyDataSetChanged.
						if (ShishiMainActivity.pager != null) {
							ShishiMainActivity.pager.getAdapter().notifyDataSetChanged();
						}
					}
				});
			}

		}, "ad");

		// Offline, the view shows the error page and a toast and is not added to
		// ShishiMainActivity.map; only a view loading the remote page is registered. With sequnce
		// 1 the URL is ipconfig + "XW/index.html?type=" + category[1], and the value is not
		// URL-encoded.
		boolean isNetworkConnected = isNetworkConnected();
		if (!isNetworkConnected) {
			webview.loadUrl("file:///android_asset/www/net_exception.html");
			Toast.makeText(getActivity(), R.string.intenet_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			webview.loadUrl(ConfigUtil.ipconfig + "XW/index.html?type="
					+ category[sequnce]);
			ShishiMainActivity.map.put(position, (MineWebView) webview);
		}

		fl.addView(webview);

		return fl;
	}

	// 手机网络检测
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 调用详情页面
	public void showNews(String link) {
		// Opens the article only when ConfigUtil.isOK is exactly "true"; otherwise the link is
		// dropped without notice. The extras pass the link and the fixed type "event".
		if ("true".equals(ConfigUtil.isOK)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ShowNewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("newsUrl", link);
			bundle.putString("newsType", "event");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
