/*
 * Shows one news or draft page in a WebView whose page drives the activity through a JavaScript
 * bridge named "ad", and offers sharing to WeChat, QQ and Weibo. onCreate reads the launch extras,
 * picks the URL to load (an offline error page, a draft edit page, or the plain news URL), and
 * records it in myurl so the page can be reloaded later. The bridge methods run off the UI thread,
 * so UI work is posted to a Handler made in onCreate. Back key, close button and the page's close
 * call share one exit path that logs, refreshes MyPlaceActivity and finishes. Static methods let
 * other screens reload or signal the current WebView.
 */
package com.valdeNex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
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

import com.valdeNex.bottom.DepthActivity;
import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.bottom.SquareActivity;
import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.shishi.MineWebView;
import com.valdeNex.shishi.ShishiMainActivity;
import com.valdeNex.tool.AccessTokenKeeper;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.FileUtil;
import com.valdeNex.tool.ImageUtil;
import com.valdeNex.tool.InternetManager;
import com.valdeNex.tool.TencentUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * JavaScript is turned on for the WebView below, so the lint warning about it is suppressed for
 * the class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShowNewsActivity extends Activity implements IWeiboHandler.Response {
	
	/**
	 * Static so that other classes can reach the current page through reloadWebViewUrl and
	 * reloadWebViewJs; it points at the WebView of the last instance whose onCreate ran.
	 */
	public static WebView myWebView = null;
	private WeiboAuth mWeiboAuth;//分享到sina weibo
	private SsoHandler mSsoHandler;//分享到sina weibo
	private String newsId;//记录新闻的id
	/**
	 * Picks which list screen gets its comment count refreshed in clickUpdatePlCount: "event",
	 * "unscramble" or "square"; null or any other value updates none.
	 */
	private String newsType = null;//记录当前新闻列表的标识

	private  IWXAPI api;
	private View titleView;//标题隐藏和显示

	private String myurl;//当前加载的url
	/**
	 * Stays 0 here, so the "cflag" sent with a QQ share is 0 and the bit test in share2QQ is never
	 * true.
	 */
	private int mExtarFlag = 0;
	private static Tencent mTencent;
	private IWeiboShareAPI mWeiboShareAPI = null;//分享到sina weibo
	private Oauth2AccessToken mAccessToken;//分享到sina weibo
	/**
	 * Written into each page-view log record; it keeps this default unless ConfigUtil returns a
	 * logged-in user.
	 */
	private String userId = "游客";//记录当前登录的用户id
	/**
	 * Set only when the launch extra "isPush" is exactly the string "true"; any other value or a
	 * missing extra leaves it false.
	 */
	private boolean isPush = false;//是否是推送打开
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_news);
		
		// Must run before any WeChat share, because share2weixin uses the api field that this call
		// creates.
		regToWx();//注册分享到微信
	    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this.getApplicationContext());//分享到QQ
	    // 初始化微博 WeiboAuth 对象
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");


		// The static field is assigned here, so the static reload methods do nothing until the
		// first onCreate has run.
		myWebView = (WebView) findViewById(R.id.show_news_webview);
		titleView = findViewById(R.id.show_news_title);
		myWebView.setBackgroundColor(Color.TRANSPARENT); 
		myWebView.setBackgroundResource(R.drawable.webviewbackground_common);
		// 启用javascript  
		 WebSettings webSettings = myWebView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		 // Cached resources are used even when stale, and the network is used only when nothing is
		 // cached.
		 webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		 webSettings.setDomStorageEnabled(true);
		 webSettings.setDatabaseEnabled(true); 
		 // 1024*1024*8 is 8,388,608 bytes, an 8 MB application cache stored in the app's cache
		 // directory with the database files.
		 webSettings.setAppCacheMaxSize(1024*1024*8);
		 String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		 webSettings.setDatabasePath(appCachePath);
		 webSettings.setAppCachePath(appCachePath);
		 webSettings.setAllowFileAccess(true);
		 webSettings.setAppCacheEnabled(true);
		 // Handles page navigation: it shows or hides the title bar per URL, writes a view-log
		 // record when a page finishes, and swaps in a local error page when a load fails.
		 myWebView.setWebViewClient(new WebViewClient(){
			 ProgressDialog progressDialog = null;
			public void onPageStarted(WebView view, String url, Bitmap favicon) {	
		            super.onPageStarted(view, url, favicon);
		      }
			// 点击站内的超链接时继续在本WebView中显示, 站外的交给浏览器
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Hiding the title here covers links the user taps; onPageFinished repeats the
				// test because loadUrl calls do not pass through this method.
				if(url != null && url.contains("report.html"))
				{//举报页面，隐藏标题
					titleView.setVisibility(View.GONE);	
				}
				else
				{
					titleView.setVisibility(View.VISIBLE);
				}
				
				// A true result stops the WebView from loading the URL itself, so ConfigUtil
				// decides which links leave this view.
				return ConfigUtil.openOutsideLink(view.getContext(), url);
			}

			public void onPageFinished(WebView view, String url) {	
				super.onPageFinished(view, url);
				
				
				if(url != null && url.contains("report.html"))
				{//举报页面，隐藏标题
					titleView.setVisibility(View.GONE);				
				}
				else
				{
				
					titleView.setVisibility(View.VISIBLE);			
				}
				
				//增加日志记录
				String nowTime = ConfigUtil.getNowDateTime();	
				// The leading line break starts a new record such as "游客|42|time"; the close
				// handlers write "|time" without a break, so it continues the last record.
				String content = "\r\n"+userId+"|"+newsId+"|"+nowTime;
				System.out.println(content);
				// Writes the log only when external storage is mounted; otherwise the record goes
				// only to standard output.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{							
					System.out.println(ConfigUtil.logFile);						
					FileUtil.saveUserLog(ConfigUtil.logpath, ConfigUtil.logFile, content);
				}
				
			}
			@Override  
	        public void onReceivedError(WebView view, int errorCode,  
	                String description, String failingUrl) {  
	            super.onReceivedError(view, errorCode, description, failingUrl);  
	            // myurl is left unchanged here, so the error page's reload button
	            // (clickReloadMyself) retries the page that failed.
	            myWebView.loadUrl("file:///android_asset/www/net_exception.html");
	            if(!isNetworkConnected())
	            	Toast.makeText(getApplicationContext(), R.string.intenet_exception, Toast.LENGTH_SHORT).show();
	        } 
		});
	 	 // 设置setWebChromeClient对象
		 myWebView.setWebChromeClient(new WebChromeClient() {  
	 
	     public boolean onJsAlert(WebView view, String url, String message,  
	         final JsResult result) {
	    	 return super.onJsAlert(view, url, message, result);
	     }
	     public boolean onJsConfirm(WebView view, String url, String message,  
	             final JsResult result) {
	    	 return super.onJsConfirm(view, url, message, result);
	    }
		 });
		 // With no extras, newsUrl stays "" and gotoPublish stays "NO", which selects the
		 // plain-URL branch below.
		 Bundle mbundle=getIntent().getExtras();
		 String newsUrl = "";
		 String gotoPublish = "NO";
		 String editNewsType = "";
		 String pnewsid = "";
		 String link = "";
		 if (mbundle != null)
		 {
			newsUrl=mbundle.getString("newsUrl");
			gotoPublish = mbundle.getString("gotoPublish");
			editNewsType = mbundle.getString("editNewsType");
			pnewsid = mbundle.getString("pnewsid");
			link = mbundle.getString("link");
			newsType=mbundle.getString("newsType");
			if("true".equals(mbundle.getString("isPush")))
			{
				isPush=true;
			}else{
				isPush=false;
			}
		 }
		 boolean isNetworkConnected = isNetworkConnected();
		 // The offline check runs first, so with no network neither the draft branch nor the
		 // plain-URL branch runs.
		 if (isNetworkConnected == false)
		 {
			Toast.makeText(this, R.string.intenet_exception, Toast.LENGTH_SHORT).show();
			// The intended URL is kept in myurl although the error page is shown, so a later
			// reload from that page opens the news.
			myurl = newsUrl;
		    myWebView.loadUrl("file:///android_asset/www/net_exception.html");
		 }
		 else if ("YES".equals(gotoPublish))
		 {
			 // True when editNewsType is "unscramble" or any ending of that word, because the
			 // receiver and the argument are swapped compared with equals.
			 if("unscramble".endsWith(editNewsType))
			 {
				 myurl = link+"?news_type=2&news_id="+pnewsid;
				 myWebView.loadUrl(link+"?news_type=2&news_id="+pnewsid);
				 // The Handler belongs to the UI thread, so the draft list reload runs after
				 // onCreate returns, not inside it.
				 Handler mHandler = new Handler();
				 mHandler.post(new Runnable(){
					@Override
					public void run() {
						DepthActivity.reloadDraftUrl();
					}
					 
				 });
			 }
			 else
			 {
				 myurl = link+"?news_type=3&news_id="+pnewsid;
				 myWebView.loadUrl(link+"?news_type=3&news_id="+pnewsid);
				 Handler mHandler = new Handler();
				 mHandler.post(new Runnable(){
					@Override
					public void run() {
						SquareActivity.reloadDraftUrl();
					}
					 
				 });
			 }
		 }
		 else
		 {
			 myurl = newsUrl;
			 myWebView.loadUrl(newsUrl);
			 // Takes everything after the first "&news_id="; "a.html?x=1&news_id=42" gives "42",
			 // and "…&news_id=42&p=1" would give "42&p=1".
			 newsId = newsUrl.substring(newsUrl.indexOf("&news_id=")+"&news_id=".length());
             //获得当前登录的用户id
 			UserItem uItem = ConfigUtil.getUserItem();
			if (uItem != null){
				userId = uItem.getUid();
			}
		 }
		
		 // Made on the UI thread in onCreate; the bridge methods below run on the WebView's own
		 // thread and post UI work here.
		 final Handler mHandler = new Handler();
		 // Each public @JavascriptInterface method can be called from the page as
		 // window.ad.methodName(...).
		 myWebView.addJavascriptInterface(new Object(){
			//网络连接异常，打开网络设置
			@JavascriptInterface
			public void clickOpenInernetSet()
			{
				 mHandler.post(new Runnable(){

					@Override
					public void run() {
						InternetManager.setNetworkMethod(getApplicationContext());
					}
					 
				 });
			}
			@JavascriptInterface
			public void clickReloadMyself()
			{
				 mHandler.post(new Runnable(){

					@Override
					public void run() {
						// Reloads myurl, not the current URL, because after a load error the
						// WebView is on the local error page.
						myWebView.loadUrl(myurl);
					}
					 
				 });
			}
			@JavascriptInterface
			public void clickCheckMethod()
			{
			}

	  		/**
	  		 * 分享到微信
	  		 * @param title
	  		 * @param description
	  		 * @param purl
	  		 * @param pageUrl
	  		 */
	  		@JavascriptInterface
	  		public void clickShare2WX(String title,String description,String purl,String pageUrl)
	  		{
	  			// Scene 0 is always passed, so shares from the page go to a WeChat chat and never
	  			// to the timeline.
	  			share2weixin(0,title,description,purl,pageUrl);
	  		}
	  		
	  		@JavascriptInterface
	  		public void clickShare2QQ(String title,String description,String purl,String pageUrl)
	  		{
	  			share2QQ(title, description, purl,pageUrl);
	  		}

	  		@JavascriptInterface
	  		public void clickShare2SinaWB(String title,String description,String purl,String pageUrl)
	  		{
	  			share2SinaWB(title, description, purl,pageUrl);
	  		}

	  		@JavascriptInterface
	  		public void clickGoToLogin()
	  		{

	  			mHandler.post(new Runnable(){

					@Override
					public void run() {
						goToLogin();
					}
					 
				});
	  		}

	  		@JavascriptInterface
	  		public void clickCloseMe()
	  		{
	  			String nowTime = ConfigUtil.getNowDateTime();
				// Same close record as goBack and onKeyDown: a "|time" stamp that continues the
				// record begun in onPageFinished.
				String content = "|"+nowTime;
				System.out.println(content);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{							
					System.out.println(ConfigUtil.logFile);						
				    FileUtil.saveUserLog(ConfigUtil.logpath, ConfigUtil.logFile, content);
				}

	  			mHandler.post(new Runnable(){

					@Override
					public void run() {
						MyPlaceActivity.reloadWebViewUrl();
					}
				});	  			

	  			// When the screen was opened from a push, the main tab screen is started before
	  			// this one finishes.
	  			if(isPush)
	  			{
	  				startActivity(new Intent(getApplicationContext(),MainTabActivity.class));
	  			}
	  			finish();
	  			
	  		}

	  		/**
	  		 * 更新评论数，
	  		 * 先判断是从哪个栏目进入的，然后分别更新相应的界面，
	  		 * newsType:记录的是列表操作的类型
	  		 * @param newsId
	  		 */
			@JavascriptInterface
			public void clickUpdatePlCount(final String newsId)
			{
				// Posted to the UI thread because loadUrl on the list WebViews must not run on the
				// bridge thread.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						if (newsType != null && "event".equals(newsType))
						{
							if (ShishiMainActivity.pager != null)
							{
								int index = ShishiMainActivity.pager.getCurrentItem(); 
								// The map is looked up with the pager's current index, so only the
								// page now shown in ShishiMainActivity gets the new count.
								MineWebView mwebview = ShishiMainActivity.map.get(index);
								mwebview.loadUrl("javascript:updatePlCount("+jsStringLiteral(newsId)+")");
							}
						}
						else if (newsType != null && "unscramble".equals(newsType))
						{
							if (DepthActivity.myWebView != null)
							{
								DepthActivity.myWebView.loadUrl("javascript:updatePlCount("+jsStringLiteral(newsId)+")");
							}
						}
						else if (newsType != null && "square".equals(newsType))
						{
							if (SquareActivity.myWebView != null)
							{
								SquareActivity.myWebView.loadUrl("javascript:updatePlCount("+jsStringLiteral(newsId)+")");
							}
						}
					}
					 
				});
			}
		 },"ad");
	}
	
	/**
	 * 刷新webview
	 */
	public static void reloadWebViewUrl()
	{
		// Reloads whatever URL the WebView shows now, which can be the error page rather than
		// myurl.
		if ( myWebView != null)
			myWebView.loadUrl(myWebView.getUrl());
	}
	
	/**
	 * 更新js的数据
	 * @param identified：传给网页initIdentify的标识
	 */
	public static void reloadWebViewJs(String identified)
	{
		// The identifier is escaped first, so quotes or other characters in it cannot break the
		// javascript: call.
		if ( myWebView != null)
			myWebView.loadUrl("javascript:initIdentify("+jsStringLiteral(identified)+")");
	}
	
	/**
	 * 将字符串转为单引号包围的js字符串字面量，非字母数字字符以\\uXXXX形式表示
	 */
	private static String jsStringLiteral(String value)
	{
		// String.valueOf turns a null argument into the text "null", so null yields 'null' rather
		// than an exception.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		sb.append('\'');
		return sb.toString();
	}
	
	//单击关闭触发该函数
	public void goBack(View view)
	{
		// Walks back through the WebView's history first; the activity closes only when no earlier
		// page is left.
		if (myWebView.canGoBack()) {
			// goBack()表示返回WebView的上一页面
			myWebView.goBack();
		} 
		else {
			//增加日志记录
			String nowTime = ConfigUtil.getNowDateTime();
			String content = "|"+nowTime;
			System.out.println(content);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{							
				System.out.println(ConfigUtil.logFile);						
			    FileUtil.saveUserLog(ConfigUtil.logpath, ConfigUtil.logFile, content);
			}
			Handler mHandler = new Handler();
			 mHandler.post(new Runnable(){
				@Override
				public void run() {
					MyPlaceActivity.reloadWebViewUrl();
				}
				 
			});
			if(isPush)
			 {
				 startActivity(new Intent(getApplicationContext(),MainTabActivity.class));
			 }
			finish();	
		}
	}
	
	public void goToLogin()
	{
		// The extra isAd "1" is passed to LoginActivity with the intent.
		Intent intent = new Intent(this,LoginActivity.class);
		Bundle mbundle=new Bundle();
		mbundle.putString("isAd", "1");
		
		intent.putExtras(mbundle);		
		startActivity(intent);	
	}
	
	/**
	 * 注册到微信
	 */
	private void regToWx() {
	
        // The same id is passed to createWXAPI and to registerApp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	
        api.registerApp("YOUR_WX_APP_ID");
	}
	
	/**
	 * 网络连通状态，true为连通
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Also counts a network that is still connecting as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 分享到微信的方法
	 * flag 0 分享好友，1 分享朋友圈
	 * */
	private void share2weixin(int flag,String title,String description,String purl,String pageUrl)
	{
		try 
		{	
			// The page sends URL-encoded arguments; decoding turns "%20" and "+" into spaces, so
			// "a%20b+c" becomes "a b c".
			title = URLDecoder.decode(title, "UTF-8");
			description = URLDecoder.decode(description, "UTF-8");
			purl = URLDecoder.decode(purl, "UTF-8");
			pageUrl = URLDecoder.decode(pageUrl, "UTF-8");
		
			
		} catch (UnsupportedEncodingException e) 
		{e.printStackTrace();}
	
		
		// Without the WeChat client only a toast is shown, and no message is built.
		if(!api.isWXAppInstalled())
		{
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
		else
		{
			
		   	WXWebpageObject webpage = new WXWebpageObject();
		   	webpage.webpageUrl = pageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
		    
            System.out.println("purl="+purl);
            msg.title = title;
            msg.description = description;
            
    		// Falls back to the launcher icon when no bitmap comes back from purl, then compresses
    		// whichever image is used.
    		Bitmap thumb = ImageUtil.returnUrlBitMap(purl);
    		if(thumb==null)
    			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);	
    		thumb = ImageUtil.compressImageLess32(thumb);
    		msg.setThumbImage(thumb);
    		
		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    // The current time in milliseconds serves as the transaction id for this request.
		    req.transaction = String.valueOf(System.currentTimeMillis());
		    req.message = msg;
		    // The flag is used directly as the WeChat scene value: 0 for a chat and 1 for the
		    // timeline.
		    req.scene = flag;
		    boolean fla = api.sendReq(req);
		    
		    System.out.println("fla="+fla);
		}
	}
	
	/**
	 * Sent to QQ as "req_type"; it stays 1 here, so the cancel toast below always shows.
	 */
	private int shareType = 1;
	IUiListener qqShareListener = new IUiListener() {
	    @Override
	    public void onCancel() {
	    	// A cancel toast is shown for every share type except 5.
	    	if(shareType!=5)
	    		TencentUtil.toastMessage(ShowNewsActivity.this, "取消分享" );
	    }
	    @Override
	    public void onComplete(Object response) {
	    	TencentUtil.toastMessage(ShowNewsActivity.this, "分享成功");
	    }
	    @Override
	    public void onError(UiError e) {
	    	TencentUtil.toastMessage(ShowNewsActivity.this, "分享失败" + e.errorMessage, "e");
	    }
	};
	
	/**
	 * 分享到QQ
	 * @param title
	 * @param description
	 * @param purl
	 * @param pageUrl
	 */
	private void share2QQ(String title,String description,String purl,String pageUrl)
	{
		try 
		{	
			title = URLDecoder.decode(title, "UTF-8");
			description = URLDecoder.decode(description, "UTF-8");
			purl = URLDecoder.decode(purl, "UTF-8");
			pageUrl = URLDecoder.decode(pageUrl, "UTF-8");
		
			
		} catch (UnsupportedEncodingException e) 
		{e.printStackTrace();}
        Bundle bundle = new Bundle();
        // Keys are the QQ share bundle fields: targetUrl is the link, imageUrl the picture and
        // summary the description.
        bundle.putString("targetUrl", pageUrl);
        bundle.putString("title", title);
        bundle.putString("imageUrl", purl);
        bundle.putString("summary", description);
        bundle.putString("appName", "咸与新闻");
        bundle.putInt("req_type", shareType);
        bundle.putInt("cflag" , mExtarFlag);
        if((mExtarFlag & 1) != 0)
        {
        }
        // The result comes back through qqShareListener once onActivityResult hands the result to
        // mTencent.
        mTencent.shareToQQ(this, bundle , qqShareListener);
	}
	
	
	/**
	 * 分享到新浪微博
	 * @param title
	 * @param description
	 * @param purl
	 * @param pageUrl
	 */
	private void share2SinaWB(String title,String description,String purl,String pageUrl)
	{
		// A new Weibo API object is made on every share and kept in the field so onNewIntent can
		// pass the reply to it.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShowNewsActivity.this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		
        // With no Weibo client a download listener is registered, so a toast shows if the user
        // cancels the download.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(ShowNewsActivity.this, 
                            "\t取消下载", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        try 
		{	
			title = URLDecoder.decode(title, "UTF-8");
			description = URLDecoder.decode(description, "UTF-8");
			purl = URLDecoder.decode(purl, "UTF-8");
			pageUrl = URLDecoder.decode(pageUrl, "UTF-8");
		
			
		} catch (UnsupportedEncodingException e) 
		{e.printStackTrace();}
		
		 // The token is read here but not used in the rest of this method.
		 mAccessToken = AccessTokenKeeper.readAccessToken(ShowNewsActivity.this);
		 // checkEnvironment(true) must pass before anything is sent; if it fails, no message and
		 // no toast follow.
		 if (mWeiboShareAPI.checkEnvironment(true )){
         // 初始化微博的分享消息
         if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
             int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
             
             WebpageObject mediaObject = new WebpageObject(); 
             mediaObject.identify = Utility.generateGUID();
             mediaObject.title = title;
             mediaObject.description = description;
            
     		Bitmap thumb = ImageUtil.returnUrlBitMap(purl);
     		if(thumb==null)
     			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);	
     		thumb = ImageUtil.compressImageLess32(thumb);
     		mediaObject.setThumbImage(thumb);
             mediaObject.actionUrl = pageUrl;
             mediaObject.defaultText = "";
             // Clients reporting API level 10351 or higher get a multi-message request; lower
             // levels get a single-message request with the same web page object.
             if (supportApi >= 10351) {
                 WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                 
                 weiboMessage.mediaObject = mediaObject;
                 SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                 request.transaction = String.valueOf(System.currentTimeMillis());
                 request.multiMessage = weiboMessage;
                 mWeiboShareAPI.sendRequest(request);
                
             } else {
                 WeiboMessage weiboMessage = new WeiboMessage();
                
                 weiboMessage.mediaObject = mediaObject;
                 SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                 request.transaction = String.valueOf(System.currentTimeMillis());
                 request.message = weiboMessage;
                 mWeiboShareAPI.sendRequest(request);
             }

         } else {    	
             Toast.makeText(ShowNewsActivity.this, 
                     "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
        }
		 }
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Passes the result to the QQ SDK so that qqShareListener receives the share outcome.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
		
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		//分享到sina weibo回调函数
		if (mWeiboShareAPI != null)
		{
			// The Weibo client returns here with a new intent; handleWeiboResponse then calls
			// onResponse on this activity.
			mWeiboShareAPI.handleWeiboResponse(intent, ShowNewsActivity.this);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same back-or-close steps as goBack(View), so the back key first walks back
		// through the WebView's history.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (myWebView.canGoBack()) {
				// goBack()表示返回WebView的上一页面
				myWebView.goBack();
			} 
			else {
				//增加日志记录
				String nowTime = ConfigUtil.getNowDateTime();
				String content = "|"+nowTime;
				System.out.println(content);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{							
					System.out.println(ConfigUtil.logFile);						
				    FileUtil.saveUserLog(ConfigUtil.logpath, ConfigUtil.logFile, content);
				}
				Handler mHandler = new Handler();
				 mHandler.post(new Runnable(){
					@Override
					public void run() {
						MyPlaceActivity.reloadWebViewUrl();
					}
					 
				});
				if(isPush)
				 {
					 startActivity(new Intent(getApplicationContext(),MainTabActivity.class));
				 }
				finish();
			}
			// Returning true consumes the back key, so the default action of finishing the
			// activity never runs; finish is called above only when the history is empty.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {

		// 0 成功，1 取消，2 失败
		switch (baseResp.errCode) {
        // Codes other than 0, 1 and 2 show no toast.
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    "分享失败" + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
	}
}
