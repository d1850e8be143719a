/*
 * Hosts the settings page (ipconfig + "XW/mysetup.html") in a WebView, set up the same way as the
 * other web screens, with a JavaScript bridge named "ad". The WebView, the user id and the Tencent
 * client are static, so the static methods reloadWebViewUrl, reloadWebViewJs and doChangeHeadPhoto
 * can reach the page most recently created. Changing the head photo takes several steps in order.
 * clickGetSysPhoto stores userId and opens the gallery, then onActivityResult finds the file path
 * and starts ImgClipActivity. doChangeHeadPhoto then uploads a file named userId + ".png", so
 * userId must be set before it runs. Logging out signs out of Tencent, clears the local user table
 * and refreshes both pages.
 */
package com.valdeNex.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.main.ImgClipActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.RealNameIdentifyActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.InternetManager;
import com.valdeNex.tool.UploadFileToPhp;
import com.tencent.tauth.Tencent;

import java.io.File;

/**
 * 设置activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class MySetUpActivity extends Activity{

	/**
	 * A new instance replaces this on every onCreate; loginOut uses it to sign out.
	 */
	private static Tencent mTencent;
	/**
	 * Static so the static reload methods can reach the page. It keeps pointing at the last
	 * created WebView after this screen finishes, and is null until the first onCreate.
	 */
	private static WebView myWebView = null;
	/**
	 * Set only by clickGetSysPhoto and read by the upload in doChangeHeadPhoto. While it is null,
	 * the uploaded name would be "null.png".
	 */
	private static String userId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mysetup);
		myWebView = (WebView) findViewById(R.id.mysetupwebview);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 启用Storage设置
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = this.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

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
				// On any load error the bundled page is shown. The toast appears only when the
				// device is offline.
				myWebView.loadUrl("file:///android_asset/www/net_exception.html");
				if (isNetworkConnected() == false) {
					Toast.makeText(MySetUpActivity.this.getApplicationContext(),
							"\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e",
							Toast.LENGTH_SHORT).show();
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

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		boolean isNetWorkConnect = isNetworkConnected();
		if (isNetWorkConnect==false) {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT)
					.show();
			myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		} else {
			myWebView.loadUrl(ConfigUtil.ipconfig + "XW/mysetup.html");
		}
		// Bound to the main looper because onCreate runs on the UI thread. Bridge calls arrive on
		// another thread, so their work is posted through this Handler.
		final Handler mHandler = new Handler();
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickCheckMethod() {
			}

			@JavascriptInterface
			public void clickCloseMe() {
				mHandler.post(new Runnable() {
					public void run() {
						MyPlaceActivity.reloadWebViewUrl();
					}
				});
				// Finishes right away on the bridge thread; the MyPlaceActivity reload runs later
				// on the UI thread.
				MySetUpActivity.this.finish();
			}

			@JavascriptInterface
			public void clickGetSysPhoto(final String uid) {
				mHandler.post(new Runnable() {
					public void run() {
						// userId is stored before the gallery opens, so the later upload names the
						// file after this uid.
						userId = uid;
						getSysPhoto();
					}
				});
			}
			@JavascriptInterface
			public void clickUpdateName(final String uid,final String nickname) {
				mHandler.post(new Runnable() {
					public void run() {
						try {
							// Passes the nickname in the fourth argument and empty strings in the
							// rest. Any exception is printed and swallowed, so a failed database
							// write does not crash the UI thread.
							UserManage.getManage(CrashApplication.getApp().getSQLHelper()).updateUserInfo(uid, "", "", nickname, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			@JavascriptInterface
			public void clickGoToIdentify(final String uid,final String isad,final String newstype){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						goToIdentify(uid,isad,newstype);						
					}
				});
			}
			@JavascriptInterface
			public void clickLoginOut(){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loginOut();
					}
				});
			}
			@JavascriptInterface
			public void clickOpenInernetSet() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						InternetManager.setNetworkMethod(MySetUpActivity.this.getApplicationContext());
					}
				});
			}
			@JavascriptInterface
			public void clickReloadMyself() {
				mHandler.post(new Runnable() {
					public void run() {
						myWebView.loadUrl(ConfigUtil.ipconfig + "XW/"+"mysetup.html");
					}
				});
			}
		}, "ad");
	}
	/**
	 * Signs out of Tencent, then deletes every local user row. It then reloads the MyPlaceActivity
	 * page and this page so both reflect the signed-out state, shows a toast and finishes.
	 */
	public void loginOut(){
		mTencent.logout(this);
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).deleteAllUser();
		MyPlaceActivity.reloadWebViewUrl();
		reloadWebViewUrl();
		Toast.makeText(MySetUpActivity.this, R.string.loginout_success, Toast.LENGTH_SHORT).show();
		this.finish();
	}
	/**
	 * Opens RealNameIdentifyActivity with the extras "uid", "isAd" and "newstype".
	 */
	public void goToIdentify(String uid,String isAd,String newstype){
		Intent intent = new Intent();
		intent.setClass(MySetUpActivity.this, RealNameIdentifyActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putString("uid", uid);
		mbundle.putString("isAd", isAd);
		mbundle.putString("newstype", newstype);
		intent.putExtras(mbundle);
		startActivity(intent);
	}
	
	public void getSysPhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		// Request code 2 is what onActivityResult checks for to recognise this pick.
		startActivityForResult(intent, 2); 
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, an empty result or any other request code skips straight to super.
		if (requestCode==2 && resultCode==RESULT_OK && data!=null && data.getData()!=null){
			Uri selectedImage = data.getData();
            // Asking for the DATA column gives the picked image's file-system path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            //查询我们需要的数据
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // 图库可能不给游标、没有路径一列或路径为空: 这时不去裁剪
            int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
            final String picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
              
            if (cursor != null) {
            	cursor.close();
            }
          
			// The thread only builds the intent and starts ImgClipActivity with the path in
			// "headPhtoPath"; it does no file work.
			Thread thread = new Thread(){
				@Override
				public void run() {
					System.out.println("getApplicationContext()="+MySetUpActivity.this.getApplicationContext());
					Intent myintent = new Intent(MySetUpActivity.this.getApplicationContext(),
							ImgClipActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("headPhtoPath", picturePath);
					System.out.println("picturePath="+picturePath);
					myintent.putExtras(mbundle);
					MySetUpActivity.this.startActivity(myintent);
				}
			};
			// The thread starts only when a path was found, so ImgClipActivity never receives a
			// null path.
			if (picturePath != null) {
				thread.start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Does nothing before the first onCreate. Otherwise it reloads the settings page in the stored
	 * WebView.
	 */
	public static void reloadWebViewUrl(){
		if(myWebView!=null){
			myWebView.loadUrl(ConfigUtil.ipconfig+"XW/mysetup.html");
		}
	}
	public static void reloadWebViewJs(String identified_status){
		if(myWebView!=null){
			// Builds a javascript: URL that calls the page's initIdentify. For example, the status
			// "1" becomes javascript:initIdentify('1').
			myWebView.loadUrl("javascript:initIdentify('"+identified_status+"')");
		}
	}
	
	/**
	 * Reads "isChangeHead" and "fileFullName". A null bundle leaves "NO", and only the exact value
	 * "YES" starts an upload. The Handler is made on the calling thread, so that thread needs a
	 * Looper, and the refresh after upload runs back on it.
	 */
	public static void doChangeHeadPhoto(Bundle mbundle){
		String isChangeHead = "NO";
		String fileFullName = null;
		if(mbundle!=null){
			isChangeHead = mbundle.getString("isChangeHead");					
			fileFullName = mbundle.getString("fileFullName");
		}
		if("YES".equals(isChangeHead)){
			final File file = new File(fileFullName);
			final Handler handler = new Handler();
			// 上传时不让界面线程等; 传成功后回到界面线程刷新两个页面
			Thread thread = new Thread(){
				public void run() {
					boolean res = UploadFileToPhp.uploadFile(file,
							userId+".png","userheadphoto");
					if (res) {
						// On success the new photo URL is ipconfig + userHeadPhotoUrl + userId +
						// ".png"; a userId of "42" ends in "42.png". The local user row is then
						// updated with it.
						String sculpture = ConfigUtil.ipconfig+ConfigUtil.userHeadPhotoUrl+
								userId + ".png";
						UserManage.getManage(CrashApplication.getApp().getSQLHelper()).updateUserInfo(userId, "", sculpture, "", "", "");
						handler.post(new Runnable() {
							public void run() {
								myWebView.loadUrl("javascript:changeHeadPhoto()");
								MyPlaceActivity.reloadWebViewUrl();
							}
						});
					}	
					// Printed whether or not the upload succeeded. On failure nothing is
					// refreshed.
					System.out.println("res="+res);
				};
			};
			thread.start();
		}
	}
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				Handler mHandler = new Handler();
				// The reload is posted, so it runs after finish has been called in this same
				// UI-thread turn.
				mHandler.post(new Runnable() {
					public void run() {
						MyPlaceActivity.reloadWebViewUrl();
					}
				});
				this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
