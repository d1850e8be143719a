/*
 * Shows the square page in a WebView, loaded from ConfigUtil.ipconfig plus a relative path, or a
 * bundled error page when there is no network. Each finished page load appends a line to a user
 * log file. Page scripts call methods on an object registered under the name "ad". Those methods
 * post work to the main thread, where they open news, open a profile, open network settings or
 * reload pages. The static myWebView lets other classes reload the page through reloadDraftUrl
 * once onCreate has run. Native click handlers open the editor (or login) and search, and the back
 * key needs two presses within 2 seconds to leave.
 */
package com.valdeNex.bottom;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.general.OtherPlaceActivity;
import com.valdeNex.main.LoginActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.publish.PublishNewsActivity;
import com.valdeNex.shishi.SearchPageActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.FileUtil;
import com.valdeNex.tool.InternetManager;

/**
 * 广场
 */
@SuppressLint("SetJavaScriptEnabled")
public class SquareActivity extends Activity {
	
	/**
	 * Static so reloadDraftUrl and the script callbacks can reach it; it stays null until onCreate
	 * runs and then refers to the view of the most recently created instance.
	 */
	public static WebView myWebView = null;
	
	/**
	 * Relative path appended to ConfigUtil.ipconfig for the first load and for every reload of
	 * this page.
	 */
	private static String firstUrl = "XW/square.html";
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	
	/**
	 * Id written into the page-open log; the literal stays in place when ConfigUtil.getUserItem()
	 * returns null.
	 */
	private String userId = "游客";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_square_main);
		
		myWebView = (WebView) findViewById(R.id.mainwebview_square);
		
		// The transparent colour lets the drawable set on the next line show behind the page.
		myWebView.setBackgroundColor(Color.TRANSPARENT);//设置背景色
		myWebView.setBackgroundResource(R.drawable.webviewbackground_depth_squrare);
		
		UserItem uItem = ConfigUtil.getUserItem();
		if(uItem!=null){
			userId = uItem.getUid();
		}
		
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    //缓存和离线存储
	    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存，无缓存时从网络加载
	    
	    webSettings.setDomStorageEnabled(true);//开启dom key-value 缓存
	    
	    webSettings.setDatabaseEnabled(true);//开启数据库存储
	    
	    webSettings.setAppCacheMaxSize(1024*1024*8);//缓存设置最大使用8Mb
	    
	    // The database and the app cache both go under the app's private cache directory.
	    String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
	    webSettings.setDatabasePath(appCachePath);
	    webSettings.setAppCachePath(appCachePath);
		
	    webSettings.setAllowFileAccess(true);
	    
	    webSettings.setAppCacheEnabled(true);//开启应用缓存
		
		myWebView.setWebViewClient(new WebViewClient(){
			
			ProgressDialog progressDialog = null;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			 
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the url itself; returning false
				// lets it load in place.
				return ConfigUtil.openOutsideLink(view.getContext(), url); // 站外链接交给浏览器
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//记录用户打开页面的事件
				String nowTime = ConfigUtil.getNowDateTime();
				// Worked example: uid "42" appends "\r\n42|depth|" followed by the time, so each
				// event starts on its own line in the file.
				String content = "\r\n"+userId+"|depth|"+nowTime;
				//判断储存内存是否存在
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					FileUtil.saveUserLog(ConfigUtil.logpath, ConfigUtil.logFile, content);
				} 
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error swaps in the bundled error page, but the toast appears only when
				// no network is active, so errors while online show the page without a message.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				boolean isNetworkConnected = isNetworkConnected();
				if(!isNetworkConnected){
					Toast.makeText(getApplicationContext(),R.string.intenet_exception,Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		/**
		 * 处理js弹出框
		 */
		myWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			
		});
		
		// Checking connectivity first avoids a remote load that would only end in the error
		// handler.
		boolean isNetworkConnected = isNetworkConnected();
		if(!isNetworkConnected){
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		}else{
			myWebView.loadUrl(ConfigUtil.ipconfig+firstUrl);//url设置初始
		}

		// Created on the main thread during onCreate, so the runnables posted to it run on the UI
		// thread; JavaScript interface methods are called on a WebView background thread, while
		// WebView calls must be made on the UI thread.
		final Handler mHandler = new Handler();
		// Page scripts reach this object as window.ad, and only methods marked
		// @JavascriptInterface can be called from them.
		myWebView.addJavascriptInterface(new Object(){	
			
			//供js调用的接口，无操作
			@JavascriptInterface
			public void clickCheckMethod(){
			}
			
			/**
			 * 供js调用的接口，无操作
			 */
			@JavascriptInterface
			public void clickSetSearchBar(final String isDisplay){
				mHandler.post(new Runnable(){
					public void run(){
					}
				});
			}
			
			//用户点击查看某个咸鱼版新闻
			@JavascriptInterface
			public void clickShowNews(final String link){
				mHandler.post(new Runnable(){
					public void run(){
						//查看新闻--传递新闻地址
						showNews(link);
					}
				});
			}
	
			//用户点击查看另外一个人的个人空间
			@JavascriptInterface
			public void clickOpenOtherPalace(final String uid){
				mHandler.post(new Runnable(){
					public void run(){
						// The uid comes straight from the page script and is handed unchanged to
						// the profile screen.
						openOtherPalace(uid);
					}
				});
			}
			
			//点击设置网络设置
			@JavascriptInterface
			public void clickOpenInernetSet(){
				mHandler.post(new Runnable(){
					public void run(){
						InternetManager.setNetworkMethod(getApplicationContext());
					}
				});
			}
			
			//重新加载自己的界面
			@JavascriptInterface
			public void clickReloadMyself(){
				mHandler.post(new Runnable(){
					public void run(){
						//重新加载
						myWebView.loadUrl(ConfigUtil.ipconfig+firstUrl);//url设置初始
					}
				});
			}
			
			//重新加载自己的空间界面
			@JavascriptInterface
			public void clickReloadMyPalace(){
				mHandler.post(new Runnable(){
					public void run(){
						// Reloads the personal-space page through MyPlaceActivity's static method.
						MyPlaceActivity.reloadWebViewUrl();
					}
				});
			}
			
		}, "ad");
	}
	
	/**
	 * 重新加载 广场界面
	 */
	public static void reloadDraftUrl(){
		// The guard covers calls made before any SquareActivity has run onCreate.
		if(myWebView!=null){
			myWebView.loadUrl(ConfigUtil.ipconfig+firstUrl);
		}
	}
	
	/**
	 * 查看用户个人
	 * @param uid
	 */
	public void openOtherPalace(String uid){
		Intent intent = new Intent();
		intent.setClass(SquareActivity.this,OtherPlaceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		// The profile screen receives an empty isFans value from this entry point.
		bundle.putString("isFans", "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 进入查看页面
	 */
	public void showNews(String link){
		
		Intent intent = new Intent();
		intent.setClass(SquareActivity.this,ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsUrl", link);
		// "square" tells the news screen which page the link came from.
		bundle.putString("newsType", "square");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 打开编辑页面
	 * 添加新闻
	 */
	public void openEditePage(View view){
		// "".endsWith(uid) is true only when uid is the empty string, so login opens when there is
		// no stored user, no uid or an empty uid; isAd "2" is passed to LoginActivity.
		if(ConfigUtil.getUserItem()==null||ConfigUtil.getUserItem().getUid()==null||"".endsWith(ConfigUtil.getUserItem().getUid())){

			Intent intent = new Intent(SquareActivity.this,LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("isAd", "2");
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			if(ConfigUtil.getUserItem()==null||ConfigUtil.getUserItem().getUid()==null||"".endsWith(ConfigUtil.getUserItem().getUid())){

				Intent intent = new Intent(SquareActivity.this,LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("isAd", "2");
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(SquareActivity.this,PublishNewsActivity.class);
				Bundle mbundle = new Bundle();
				// The publish screen receives the stored uid and the "square" editing type.
				mbundle.putString("uid", ConfigUtil.getUserItem().getUid());
				mbundle.putString("editNewsType", "square");
				intent.putExtras(mbundle);
				startActivity(intent);
			}
		}
	}
	public boolean isNetworkConnected() { 
		   ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE); 
		   NetworkInfo ni = cm.getActiveNetworkInfo(); 
		   // Returns true only when an active network exists and is connected or connecting; a
		   // null active network counts as offline.
		   return ni != null && ni.isConnectedOrConnecting(); 
	}
	
	/**
	 * 跳转 --- 到搜索页面
	 * @param view
	 */
	public void doSearch(View view){
		Intent intent = new Intent();
		intent.setClass(SquareActivity.this,SearchPageActivity.class);
		
		Bundle bundle = new Bundle();
		// The search screen opens with an empty query.
		String searchString = "";
		bundle.putString("searchString", searchString);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	//点击的时间差大于2秒钟 再次点击退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Worked example: a press at t=10000 shows the toast and stores 10000; a press at
			// 11500 (1500 ms later) finishes the activity, while a press at 12500 would instead
			// show the toast again and restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.exit_title, Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is consumed in both branches, so the default back handling never runs; other
			// keys go to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
}
