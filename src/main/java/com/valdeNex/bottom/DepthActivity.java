/*
 * Shows a web list page in a WebView, falls back to a bundled error page when the network is down
 * or a load fails, and opens native screens when the page's script asks. onCreate configures the
 * WebView and loads either ConfigUtil.ipconfig plus firstUrl or the local error page. It also
 * registers a script bridge named "ad" whose calls are posted to a main-thread Handler. The
 * WebView is kept in a static field so reloadDraftUrl can reload the list from outside an
 * instance. Each finished page load appends a line to the user log, and two back presses within
 * 2000 ms close the screen.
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
import com.valdeNex.main.LoginActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.publish.PublishNewsActivity;
import com.valdeNex.shishi.SearchPageActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.FileUtil;
import com.valdeNex.tool.InternetManager;

@SuppressLint("SetJavaScriptEnabled") public class DepthActivity extends Activity{
	
	/**
	 * Static so reloadDraftUrl works without an instance; it holds the WebView of the most
	 * recently created DepthActivity and is null until onCreate runs.
	 */
	public static  WebView myWebView = null ;
	private static String firstUrl = "XW/unscramble_list.html";
	/**
	 * Written into each log line by onPageFinished. It keeps this literal unless
	 * ConfigUtil.getUserItem returns a user in onCreate, and it is set only there, so a later
	 * login does not change it for this instance.
	 */
	private String userId="游客";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depth_main);
		myWebView = (WebView) findViewById(R.id.mainwebview_depth);
		myWebView.setBackgroundColor(Color.TRANSPARENT); 
        myWebView.setBackgroundResource(R.drawable.webviewbackground_depth_squrare);
        UserItem uItem  =  ConfigUtil.getUserItem();
        if (uItem!=null){
      	  userId=uItem.getUid();
        }
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓冲的模式
		webSettings.setDomStorageEnabled(true); //开启 DOM storage API 功能
    	webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
    	webSettings.setAppCacheMaxSize(1024*1024*8);  //设置缓冲大小，我设的是8M
    	// Database and app-cache storage both go to the app's private cache directory.
    	String cacheDirPath = this.getApplicationContext().getCacheDir().getAbsolutePath(); 
        webSettings.setDatabasePath(cacheDirPath);   //设置数据库目录
        webSettings.setAppCachePath(cacheDirPath);   //设置  Application Caches 缓存目录
    	webSettings.setAllowFileAccess(true); //设置可以访问文件 
        webSettings.setAppCacheEnabled(true);
		
		// This client handles every page the WebView loads, including the error page and pages
		// reached by links.
		myWebView.setWebViewClient(new WebViewClient(){
			
			ProgressDialog progressDialog = null;
			
			@Override
			//新闻网站的url在WebView里展示，站外的在浏览器里展示出来
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading url itself, so the WebView follows
				// the link only when openOutsideLink returns false.
				return ConfigUtil.openOutsideLink(view.getContext(), url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String nowTime =  ConfigUtil.getNowDateTime();
				// Each record starts with CRLF and has three pipe-separated fields: for a guest it
				// is the default userId, then depth, then the current time from
				// ConfigUtil.getNowDateTime.
				String content = "\r\n"+userId+"|"+"depth"+"|"+nowTime;
				// The log is only written when external storage is mounted; otherwise the page
				// load leaves no record.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					FileUtil.saveUserLog(ConfigUtil.logpath ,ConfigUtil.logFile ,content);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the bundled error page. The toast is added
				// only when there is no active or connecting network, so errors on a working
				// connection show just the page.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html"); 
				if (!isNetworkConnected()){
					Toast.makeText(getApplicationContext(), R.string.intenet_exception, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		myWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);				
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
		});
		
		// The first load chooses between the remote list page and the bundled error page before
		// any request is made, so an offline start goes straight to the error page.
		boolean isNetworkConnected = isNetworkConnected();
		if (!isNetworkConnected){
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html"); 
		}else {
			myWebView.loadUrl(ConfigUtil.ipconfig+firstUrl);
		}
		
		// Created on the main thread in onCreate. Bridge methods run on a WebView background
		// thread, so each posts its work here before touching views or starting activities.
		final Handler mHandler = new Handler();
		
		// Exposed to page script under the name ad; only methods marked @JavascriptInterface are
		// callable from the page.
		myWebView.addJavascriptInterface(new Object() 
		{ @JavascriptInterface 
		public void clickCheckMethod() { 
			
		} 
		
		@JavascriptInterface 
		public void clickShowNews(final String link) { 
			// Opens the native article screen for the link the page passes.
			mHandler.post(new Runnable() { 
				public void run() { 
					showNews(link);
					
				} 
			});
		}
		
		@JavascriptInterface 
		public void clickSetSearchBar(final String isDisplay) { 
			mHandler.post(new Runnable() { 
				public void run() {
					
				} 
			});
		}
		
		@JavascriptInterface 
		public void clickOpenInernetSet() { 
			mHandler.post(new Runnable() { 
				public void run() { 
					InternetManager.setNetworkMethod(DepthActivity.this.getApplication());
				} 
			});
		}

		
		@JavascriptInterface 
		public void clickReloadMyself() { 
			// Lets the error page retry by loading the remote list page again, the same URL as the
			// first online load.
			mHandler.post(new Runnable() { 
				public void run() { 
					myWebView.loadUrl(ConfigUtil.ipconfig+firstUrl);
					
				} 
			});
		}
		}
		, "ad"); 
		
	}//OnCreate
	
	//重新加载列表页
	public static void reloadDraftUrl(){
		// Does nothing if no DepthActivity has been created yet, since the static WebView is still
		// null.
		if (myWebView!=null){
			myWebView.loadUrl(ConfigUtil.ipconfig+firstUrl);
		}
	}
	
	//显示文章
	public void showNews(String link){
		// Opens ShowNewsActivity with the page link under newsUrl and the fixed type unscramble
		// under newsType.
		Intent intent = new  Intent(); 
		intent.setClass( this , ShowNewsActivity.class); 
		Bundle bundle  =  new  Bundle(); 
		bundle.putString( "newsUrl" ,link); 
		bundle.putString( "newsType" ,"unscramble"); 
		intent.putExtras(bundle); 
		startActivity(intent); 
	}
	
	//点击编辑按钮
	public void openEditePage(View view){
	
		// The outer test passes only when a user item exists with a non-empty uid, because
		// "".endsWith(uid) is true only for an empty uid. Without such a uid, the else branch
		// sends the user to login with isAd set to 2.
		if (ConfigUtil.getUserItem()!=null&&ConfigUtil.getUserItem().getUid()!=null&&!"".endsWith(ConfigUtil.getUserItem().getUid())){
			// A logged-in user whose role is not the string "true" gets a toast and stays here;
			// role "true" goes on to the publish screen.
			if (ConfigUtil.getUserItem()!=null&&!"true".equals(ConfigUtil.getUserItem().getRole())){
				Toast.makeText(this, R.string.level_notenough, Toast.LENGTH_SHORT).show();
			}else if (ConfigUtil.getUserItem()!=null&&ConfigUtil.getUserItem().getUid()!=null&&!"".endsWith(ConfigUtil.getUserItem().getUid())){
				Intent intent = new  Intent(); 
				intent.setClass( this , PublishNewsActivity.class); 
				Bundle mbundle  =  new  Bundle(); 
				// PublishNewsActivity receives the uid and editNewsType unscramble.
				mbundle.putString( "uid" ,ConfigUtil.getUserItem().getUid());
				mbundle.putString( "editNewsType" ,"unscramble"); 
				intent.putExtras(mbundle); 
				startActivity(intent); 
			}else {
				Intent intent = new Intent(DepthActivity.this, LoginActivity.class);
				Bundle bundle  =  new  Bundle(); 
				bundle.putString( "isAd" ,"2");
				intent.putExtras(bundle); 
				startActivity(intent);
			}
		}else{
			Intent intent = new Intent(DepthActivity.this, LoginActivity.class);
			Bundle bundle  =  new  Bundle(); 
			bundle.putString( "isAd" ,"2");
			intent.putExtras(bundle); 
			startActivity(intent);
		}
	}
	//判断网络状态
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network; a network that is
		// still connecting counts as connected here.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	
	//点击搜索框
	public void  doSearch(View view){
		Intent intent = new  Intent(); 
		intent.setClass( this , SearchPageActivity.class); 
		Bundle bundle  =  new  Bundle(); 
		// The search screen opens with an empty query.
		String searchString = "";
		bundle.putString( "searchString" ,searchString); 
		intent.putExtras(bundle); 
		startActivity(intent); 
	}	
	
	
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;  
	  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean flag = false;  
          
        // Example: a back press at t=10000 ms shows the toast and records 10000. Another at 11500
        // is 1500 ms later, not over 2000, so finish runs. One at 12500 would only show the toast
        // again.
        if(keyCode == KeyEvent.KEYCODE_BACK)  
        {  
              
            //如果两次按键时间间隔大于2000毫秒，则不退出  
            if (System.currentTimeMillis() - mExitTime > 2000) {  
                 Toast.makeText(this, R.string.exit_title, Toast.LENGTH_SHORT).show();  
                // 更新mExitTime  
                mExitTime = System.currentTimeMillis();  
            } else {  
                //否则退出程序  
                finish();  
                          
            }  
            // The back key is always consumed here, so the default back handling never runs on
            // this screen.
            flag = true;  
        }else{  
            // Other keys keep their default handling.
            flag =  super.onKeyDown(keyCode, event);  
        }  
              
        return flag;  
    }
}
