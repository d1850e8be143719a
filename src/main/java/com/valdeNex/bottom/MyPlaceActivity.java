/*
 * Hosts the user's personal page in a WebView and turns calls from its script into native actions:
 * login, drafts, feedback, settings, publishing, real-name identification and changing the head
 * photo. onCreate configures the WebView, loads the remote page or a bundled error page, and
 * registers the "ad" bridge, whose methods mostly post to a main-thread Handler. Changing the head
 * photo spans several steps. clickGetSysPhoto stores the uid in the static userId and opens the
 * gallery, then onActivityResult passes the chosen file path to ImgClipActivity. Finally
 * doChangeHeadPhoto uploads the resulting file named after that uid and calls the page's
 * changeHeadPhoto. The static WebView and userId let the static reload and upload methods reach
 * the current screen.
 */
package com.valdeNex.bottom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdeNex.general.AppSetActivity;
import com.valdeNex.general.DraftActivity;
import com.valdeNex.general.MyPalaceFeedBackActivity;
import com.valdeNex.general.MyPalacePublicActivity;
import com.valdeNex.general.MySetUpActivity;
import com.valdeNex.main.ImgClipActivity;
import com.valdeNex.main.LoginActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.RealNameIdentifyActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;
import com.valdeNex.tool.UploadFileToPhp;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class MyPlaceActivity extends Activity{
	/**
	 * Static so reloadWebViewUrl, reloadWebViewJs and doChangeHeadPhoto can reach the page without
	 * an instance; it refers to the WebView of the most recently created MyPlaceActivity.
	 */
	private static  WebView  myWebView = null ;
	/**
	 * Time of the last back press that showed the exit toast; it is 0 at start, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	/**
	 * Set by clickGetSysPhoto from the page and read by doChangeHeadPhoto to name the uploaded
	 * file, so the photo pick must happen before the upload.
	 */
	private static String userId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypalace);
		myWebView = (WebView) findViewById(R.id.myplacewebview) ;
		myWebView.setBackgroundColor(Color.TRANSPARENT); 
		myWebView.setBackgroundResource(R.drawable.webviewbackground_depth_squrare);
		WebSettings webSettings = myWebView.getSettings();	
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//设置缓冲的模式
    	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		//开启 database storage API 功能
		webSettings.setDatabaseEnabled(true);
		//设置缓冲大小，我设的是8M
		webSettings.setAppCacheMaxSize(1024*1024*8);  //设置缓冲大小，我设的是8M
		//设置  Application Caches 缓存目录
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath(); 
        // Database and app-cache data share the app's private cache directory.
        webSettings.setDatabasePath(appCachePath);   //设置数据库目录
        webSettings.setAppCachePath(appCachePath);   //设置  Application Caches 缓存目录
    	webSettings.setAllowFileAccess(true); //设置可以访问文件 
        webSettings.setAppCacheEnabled(true);
    
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is claimed by returning true, so the WebView never follows a
				// link itself. A URL that interReptWebviewUrl flags is replaced by the bundled
				// error page, and any other URL is not loaded.
				if (ConfigUtil.interReptWebviewUrl(url)){
					myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				}
   		     	return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load swaps in the local error page; the toast is shown only when no
				// network is active or connecting.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html"); 
				if (!isNetworkConnected()){
				Toast.makeText(getApplicationContext(), "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();}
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

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// Chooses the first page before any request: the remote page when online, the bundled
		// error page otherwise.
		boolean isNetworkConnected = isNetworkConnected();
		if (!isNetworkConnected){
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html"); 
		}else {
			myWebView.loadUrl(ConfigUtil.ipconfig+"XW/mypalace.html");
		}
		
		// Bridge methods run on a WebView background thread, so most of them post their work to
		// this handler, which is created on the main thread.
		final Handler mHandler = new Handler();
		
		myWebView.addJavascriptInterface(new Object() 
		{ @JavascriptInterface 
		public void clickCheckMethod() { } 
		
		@JavascriptInterface
		public void clickCloseMe(){
			 MyPlaceActivity.this.finish();
		}
		@JavascriptInterface
		public void clickOpenLogin() { 
			mHandler.post(new Runnable() { 
				public void run() { 
					openLogin();
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGoToCgx() { 
			mHandler.post(new Runnable() { 
				public void run() { 
					goToCgx();
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGoToPublic(final String linkurl) { 
			mHandler.post(new Runnable() { 
				public void run() { 
					goToPublic(linkurl);
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGoToFeedBack() { 
			mHandler.post(new Runnable() { 
				public void run() { 
					goToFeedBack();
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGoToSet() { 
			mHandler.post(new Runnable() { 
				public void run() { 
					goToSet();
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGoToMySet() { 
			mHandler.post(new Runnable() { 
				public void run() { 
					goToMySet();
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGetSysPhoto(final String uid) { 
			mHandler.post(new Runnable() { 
				public void run() { 
					// The uid must be stored before the gallery opens, since doChangeHeadPhoto
					// reads it after the crop step to name the upload.
					MyPlaceActivity.userId = uid;
					getSysPhoto();
				} 
			});
		} 
		
		@JavascriptInterface
		public void clickGoToIdentify(final String uid,final String isAd,final String newstype) { 
			mHandler.post(new Runnable() { 
				public void run() { 
					// All three values are passed unchanged to RealNameIdentifyActivity.
					goToIdentify(uid, isAd, newstype);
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
					// Lets the error page retry by loading the remote page again.
					myWebView.loadUrl(ConfigUtil.ipconfig+"XW/mypalace.html");
				} 
			});
		}
		
		}
		, "ad"); 
		
	}//OnCreate
	
	//打开登陆
	public void openLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		Bundle bundle  =  new  Bundle();
		// Login here is opened with isAd 1, while DepthActivity's edit button uses 2.
		bundle.putString( "isAd" ,"1");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//意见反馈
	public void goToFeedBack(){
		Intent intent = new Intent(this, MyPalaceFeedBackActivity.class);
		startActivity(intent);
	}
	//草稿箱
	public void goToCgx(){
		Intent intent = new Intent(this, DraftActivity.class);
		startActivity(intent);
	}
	//软件设置
	public void goToSet(){
		Intent intent = new Intent(this, AppSetActivity.class);
		startActivity(intent);
	}
	//我的设置
	public void goToMySet(){
		Intent intent = new Intent(this, MySetUpActivity.class);
		startActivity(intent);
	}
	
	//发布
	public void goToPublic(String linkurl){
		Intent intent = new Intent(this, MyPalacePublicActivity.class);
		Bundle bundle  =  new  Bundle();
		// The link from the page reaches MyPalacePublicActivity under linkurl.
		bundle.putString( "linkurl" ,linkurl);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//去实名认证界面
	public void goToIdentify(String uid,String isAd,String newstype){
		Intent intent = new  Intent(); 
		intent.setClass( this , RealNameIdentifyActivity.class); 
		Bundle mbundle  =  new  Bundle(); 
		mbundle.putString( "uid" ,uid); 
		mbundle.putString( "isAd" ,isAd); 
		mbundle.putString( "newstype" ,newstype); 
		intent.putExtras(mbundle); 
		startActivity(intent); 
	}
	
	
	//获取系统图集的图片
	public void getSysPhoto(){
		// Request code 2 ties the gallery result to the matching branch in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only a successful pick for request 2 that carries a content URI is handled; other
		 // results go straight to super.
		 if (requestCode == 2 && resultCode == RESULT_OK && null != data && data.getData() != null) {
	            Uri selectedImage = data.getData();  
	            // The media store's DATA column holds the image's file path.
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };  
	            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);  
	            // 图库可能不给游标、没有路径一列或路径为空: 这时不去裁剪
	            int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);  
	            final String picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
	            if (cursor != null) {
	            	cursor.close();
	            }
	          Thread thread =  new Thread() {
	        	  public void run() {
	        		  System.out.println("getApplicationContext()="+MyPlaceActivity.this.getApplicationContext());
	        		  // The crop screen gets the chosen path under headPhtoPath and the caller
	        		  // name under comefrom; it is started with the application context from a new
	        		  // thread.
	        		  Intent myintent = new Intent(MyPlaceActivity.this.getApplicationContext(),ImgClipActivity.class);

	  				  Bundle mbundle = new Bundle();
	  				  mbundle.putString("headPhtoPath",picturePath);
	  				  mbundle.putString("comefrom","MyPlaceActivity");
	  				  System.out.println("picturePath="+picturePath);
	  				  myintent.putExtras(mbundle);
	  				  MyPlaceActivity.this.startActivity(myintent);
	  				 
	        	  }
	          };
	          // With no path the crop step is skipped and the thread is never started.
	          if (picturePath != null) {
	        	  thread.start();
	          }
	        
	        }
	        // Called for every result, whether handled above or not.
	        super.onActivityResult(requestCode, resultCode, data);
	}
	
	//重新加载webView界面
	public static void reloadWebViewUrl(){
		// Does nothing until some MyPlaceActivity has set the static WebView.
		if (myWebView!=null){
			myWebView.loadUrl(ConfigUtil.ipconfig+"XW/mypalace.html");
		}
	}
	//重新加载webView界面传到js
	public static void reloadWebViewJs(String identified){
		if (myWebView!=null){
			// The value is placed between single quotes in a call to the page's initIdentify, e.g.
			// identified 1 gives javascript:initIdentify('1').
			myWebView.loadUrl("javascript:initIdentify('"+identified+"')");
		}
	}
	
	
	//修改头像
	public static void doChangeHeadPhoto(Bundle mbundle){
		// With these defaults, a null bundle, or one whose isChangeHead is not YES, uploads
		// nothing.
		String isChangeHead = "NO";
		String fileFullName = null;
		if (mbundle!=null){
			isChangeHead = mbundle.getString("isChangeHead");
			fileFullName = mbundle.getString("fileFullName");
		}
		  if("YES".equals(isChangeHead)){
			  final File file = new File(fileFullName);
			  // The handler binds to the calling thread's looper, so this method must be called on
			  // a thread with a looper, and the page update after the upload runs there.
			  final Handler handler = new Handler();
		    //把头像传到服务器, 不让界面线程等; 传成功后回到界面线程告诉页面
			  Thread thread = new Thread(){
					public void run() {
						// The file is uploaded under the name userId plus .png to the
						// userheadphoto target; if userId was never set, the name becomes
						// null.png.
						boolean res = UploadFileToPhp.uploadFile(file, userId+".png", "userheadphoto");
						System.out.println("res="+res);
						// A failed upload leaves the page unchanged; only the printed result shows
						// it.
						if (res) {
							handler.post(new Runnable() {
								public void run() {
									myWebView.loadUrl("javascript:changeHeadPhoto()");
								}
							});
						}
					}
				};
				thread.start();
		  }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Null network info means there is no default network; a network that is still connecting
		// counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        boolean flag = false;  
	          
	        // Example: presses at 5000 ms and 6800 ms are 1800 ms apart, not over 2000, so the
	        // second one finishes the screen; presses 2500 ms apart only repeat the toast.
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
	            // The back key is always consumed, so the default back handling never runs here.
	            flag = true;  
	        }else{  
	            flag =  super.onKeyDown(keyCode, event);  
	        }  
	              
	        return flag;  
	    } 
	
}
