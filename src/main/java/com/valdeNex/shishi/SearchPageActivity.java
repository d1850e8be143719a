/*
 * Search screen that loads a remote search page in a WebView under a keyword bar. The URL to load
 * lives in the static _firstUrl: onCreate sets it from the "searchString" extra, doSearch resets
 * it from the text box, and page-triggered reloads reuse it. The page talks back through the
 * object exposed as "ad", whose methods post to the UI thread to show or hide the bar, open an
 * article, open network settings or reload.
 */
package com.valdeNex.shishi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;

@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
public class SearchPageActivity extends Activity {

	// 进入浏览器
	public static WebView myWebView = null;
	private View search;
	private TextView doSearch;
	private EditText searchText;
	private ImageView imageView;

	// Static, so it outlives this activity and a later launch without extras reloads the last URL
	// used.
	private static String _firstUrl = "XW/search_page.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_page);

		Bundle mbundle = getIntent().getExtras();
		String searchString = "";
		// No extras keeps the previous URL. An empty string loads search.html. Any other text is
		// appended to the query URL-encoded. If the key is missing, getString gives null, and the
		// URL ends "keywords=null".
		if (mbundle == null) {

		} else {
			searchString = mbundle.getString("searchString");
			if ("".equals(searchString)) {
				set_firstUrl("XW/search.html");
			} else {
				// Uri.encode escapes the keyword: "a b" becomes
				// "XW/search_page.html?keywords=a%20b".
				set_firstUrl("XW/search_page.html?keywords=" + Uri.encode(searchString));
			}
		}

		myWebView = (WebView) findViewById(R.id.mainwebview_page);
		LinearLayout layout = (LinearLayout) findViewById(R.id.seach_line);
		search = findViewById(R.id.search_layout_page);
		imageView = (ImageView) findViewById(R.id.clean_text);
		// search must already be looked up; this hides the bar while the page is set up, and the
		// last line of onCreate shows it again.
		searchSwitch("false");
		doSearch = (TextView) search.findViewById(R.id.do_search_text);
		searchText = (EditText) search.findViewById(R.id.search_page);
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		searchText.setSingleLine(true);
		// The text watcher is attached below, so this initial text does not run it and the clear
		// icon and button color keep the state the layout gave them.
		searchText.setText(searchString);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on IME_ACTION_SEARCH or on an Enter key event. Other action ids return false
				// and get the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					doSearch(v);
					return true;
				}
				return false;
			}
		});
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Reads focus from the field itself, which matches hasFocus since this listener is
				// only on searchText.
				if (!searchText.hasFocus()) {// 失去焦点时隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		TextWatcher mTextWatcher = new TextWatcher() {
			// 输入前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 改变中
			// s 输入的内容
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Saved here for afterTextChanged, which always runs after onTextChanged, so temp
				// is set when it is read.
				temp = s;

			}

			// 改变之后
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text switches the button to the done color and shows the clear icon;
				// empty text restores the title color and makes the icon INVISIBLE, keeping its
				// space.
				if (temp.length() > 0) {
					ColorStateList colors = getApplicationContext()
							.getResources().getColorStateList(
									R.color.search_text_color_done);
					doSearch.setTextColor(colors);
					imageView.setVisibility(View.VISIBLE);
				} else {
					ColorStateList colors = getApplicationContext()
							.getResources().getColorStateList(
									R.color.title_text_color);
					doSearch.setTextColor(colors);
					imageView.setVisibility(View.INVISIBLE);
				}
			}

			private CharSequence temp;
			private int editStart;
			private int editEnd;

		};
		// 为searchText绑定监听器
		searchText.addTextChangedListener(mTextWatcher);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);

		webSettings.setAppCacheEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {

			ProgressDialog progressDialog = null;

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
				// Shows the bundled error page on any load error; the toast is added only when the
				// device is also offline.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				boolean isNetworkConnected = isNetworkConnected();
				if (!isNetworkConnected) {
					Toast.makeText(getApplicationContext(),
							R.string.intenet_exception, Toast.LENGTH_SHORT)
							.show();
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
		});

		// Unlike the offline check in the news tabs, the remote URL is still loaded here; a
		// failure then reaches onReceivedError, which shows the error page.
		boolean isNetworkConnected = isNetworkConnected();
		if (!isNetworkConnected) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT)
					.show();
		}
		myWebView.loadUrl(ConfigUtil.ipconfig + get_firstUrl());

		// Created on the UI thread; the JavascriptInterface methods run on a WebView background
		// thread and post view work through it.
		final Handler mHandler = new Handler();
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickCheckMethod() {
			}

			@JavascriptInterface
			public void clickSetSearchBar(final String isDisplay) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// "false" hides the bar and other values show it, following the rule in
						// searchSwitch.
						searchSwitch(isDisplay);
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
						InternetManager.setNetworkMethod(SearchPageActivity.this.getApplication());
					}
				});
			}

			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reloads whatever URL was stored last, such as the latest keyword search.
						myWebView.loadUrl(ConfigUtil.ipconfig + get_firstUrl());
					}
				});
			}

		}, "ad");

		searchSwitch("true");
	}

	// Unlike the news tab, this opens the article without the ConfigUtil.isOK check and without a
	// newsType extra.
	public void showNews(String link) {
		Intent intent = new Intent();
		intent.setClass(SearchPageActivity.this, ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsUrl", link);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void clearSearch(View view) {
		EditText searchText = (EditText) search.findViewById(R.id.search_page);
		// Clearing the text runs the watcher, which hides the clear icon and restores the title
		// color.
		searchText.setText("");
	}

	// Hides the keyboard using the given view's window, then builds the URL by the same rule as
	// onCreate and stores it, so later reloads repeat this search.
	public void doSearch(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		EditText searchText = (EditText) search.findViewById(R.id.search_page);
		String searchStr = searchText.getText().toString();
		if ("".equals(searchStr)) {
			set_firstUrl("XW/search.html");
		} else {
			set_firstUrl("XW/search_page.html?keywords=" + Uri.encode(searchStr));
		}
		myWebView.loadUrl(ConfigUtil.ipconfig + get_firstUrl());
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	public void searchSwitch(String off) {
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) search.getLayoutParams();
		// Hides when off is a suffix of "false": "false", "e" and "" all hide the bar, while
		// "true" or "no" show it.
		if ("false".endsWith(off)) {
			// Layout margins are in pixels, so the bar moves 150 px up out of view rather than
			// being removed.
			mLayoutParams.topMargin = -150;
		} else {
			mLayoutParams.topMargin = 0;
		}
		// Reassigning the params makes the layout apply the new margin.
		search.setLayoutParams(mLayoutParams);
		search.invalidate();
	}

	// 回到之前页面
	public void goBack(View view) {
		finish();
	}

	public static String get_firstUrl() {
		return _firstUrl;
	}

	public static void set_firstUrl(String _firstUrl) {
		SearchPageActivity._firstUrl = _firstUrl;
	}

}
