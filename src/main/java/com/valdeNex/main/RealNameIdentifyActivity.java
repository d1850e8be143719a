/*
 * Shows a local HTML page for real-name identification in a WebView and connects it to Java
 * through a bridge named "RealNameIdentify". The page reads uid, isAd and newstype, which come
 * from the launching intent's extras. It asks for a gallery photo, which returns through
 * onActivityResult as a loadGetPhoto call, and it uploads images. It ends the flow through
 * clickGoBack or clickFinish. Bridge methods run off the main thread, so any that touch views or
 * activities post their work to a Handler made on the main thread in onCreate. On each exit path,
 * other screens are refreshed and any LoginActivity instance is finished.
 */
package com.valdeNex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.general.MySetUpActivity;
import com.valdeNex.tool.UploadFileToPhp;

import java.io.File;

/*
 * 实名认证的webview界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class RealNameIdentifyActivity extends Activity{
	private WebView myWebView = null ;
	private String uid,isAd,newstype;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editnews);
		
		// All three extras are read by the page through the bridge getters below, so they must be
		// put on the launching intent.
		uid=this.getIntent().getExtras().getString("uid");
		isAd=this.getIntent().getExtras().getString("isAd");
		newstype=this.getIntent().getExtras().getString("newstype");
		
		myWebView = (WebView)findViewById(R.id.editnewswebview);
		
		WebSettings webSettings = myWebView.getSettings();
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 允许js自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置支持DomStorage
		webSettings.setDomStorageEnabled(true);

		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// The bridge is added after loadUrl. The page's calls reach it once it is registered.
		myWebView.loadUrl("file:///android_asset/www/realnameIdentify.html");
		
		// Created in onCreate on the main thread, so posted Runnables run there rather than on the
		// WebView's bridge thread.
		final Handler mHandler=new Handler();
		// 将Java本地对象映射到JS对象,若JS执行本地对象,快去找mHandler处理
		myWebView.addJavascriptInterface(new Object() {
			
			@JavascriptInterface    //从相册选取照片
			public void clickGetPhoto() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						RealNameIdentifyActivity.this.getSysPhoto();
					}
				});
			}
			
			@JavascriptInterface
			public String clickForGetUid() {
				return uid;
			}
			@JavascriptInterface
			public String clickForGetIsAd() {
				return isAd;
			}
			@JavascriptInterface
			public String clickForGetNewstype() {
				return newstype;
			}
			
			@JavascriptInterface    //点击返回，并刷新js
			public void clickGoBack(final String uid,final String isAd,final String newstype,final String identified) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						RealNameIdentifyActivity.this.goBack(uid,isAd,newstype,identified);
					}
				});
			}
			
			@JavascriptInterface    //关闭页面
			public void clickFinish() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MyPlaceActivity.reloadWebViewUrl();
						MySetUpActivity.reloadWebViewUrl();
						if(LoginActivity.instance!=null){
							LoginActivity.instance.finish();
						}
						RealNameIdentifyActivity.this.finish();
					}
				});
			}

			@JavascriptInterface    //上传照片
			public String clickUploadImg(String photoPath,String newname) {
				File file = new File(photoPath);
				Long fileSize=file.length();
				String res;
				if(fileSize/1024>2048){//文件的大小大于2m
					res="toolarge";
				}else{
					boolean bl=UploadFileToPhp.uploadFile(file,newname+".png","identifyimage");
					System.out.println("res="+bl);
					if(bl==true){
						res="success";
					}else{
						res="fail";
					}
				}
				return res;
			}
			
		}, "RealNameIdentify");
	}
	
	public void goBack(String uid,String isAd,String newstype,String identified) {
		// The identified flag is stored locally before any branch runs, so every path records it.
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).updateUserInfo(uid, null, null, null, null, identified);
		// The check tests whether the literal "1" ends with isAd; "2" selects the edit screen. The
		// first and last branches do the same work: they push the flag into three pages'
		// JavaScript and close.
		if("1".endsWith(isAd))
		{
			MyPlaceActivity.reloadWebViewJs(identified);
			ShowNewsActivity.reloadWebViewJs(identified);
			MySetUpActivity.reloadWebViewJs(identified);
			if(LoginActivity.instance!=null){
				LoginActivity.instance.finish();
			}
			this.finish();
		}else if("2".endsWith(isAd )){
			Intent intent = new Intent();
			intent.setClass(this, EditNewsSimpleActivity.class);
			Bundle mbundle = new Bundle();  
			mbundle.putString("uid", uid);
			mbundle.putString("editNewsType", newstype);
			intent.putExtras(mbundle);  
			this.startActivity(intent);
			if(LoginActivity.instance!=null){
				LoginActivity.instance.finish();
			}
			this.finish();
		}else{
			MyPlaceActivity.reloadWebViewJs(identified);
			ShowNewsActivity.reloadWebViewJs(identified);
			MySetUpActivity.reloadWebViewJs(identified);
			if(LoginActivity.instance!=null){
				LoginActivity.instance.finish();
			}
			this.finish();
		}
	}
	
	 //从系统相册选择图片
	public void getSysPhoto(){
		Intent intent = new Intent( Intent.ACTION_PICK,  
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        // Request code 2 is the code onActivityResult matches to recognise this pick.
        startActivityForResult(intent, 2);
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			bundle.getStringArrayList("files");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a returned URI is handled. The super call below runs in
		// every case.
		if (requestCode == 2 && resultCode == RESULT_OK && null != data && data.getData() != null) {
			//获取到本地相册里的图片的uri
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
 
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
 
			// A provider may give no cursor or no DATA column, and the column may hold no path; then
			// there is no photo for the page.
			int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			if (cursor != null) {
				cursor.close();
			}
			
			// 转义路径,避免破坏js字符串
			String safePath = picturePath == null ? null : picturePath.replace("\\", "\\\\").replace("'", "\\'");
			if (safePath != null) {
				myWebView.loadUrl("javascript:loadGetPhoto('"+safePath+"')");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	 //点击返回直接退出
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// The back key refreshes two other pages by reloading their URLs, then finishes. Returning
		// true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			MyPlaceActivity.reloadWebViewUrl();
			MySetUpActivity.reloadWebViewUrl();
 			this.finish();
 			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
