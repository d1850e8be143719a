/*
 * Hosts an HTML news editor in a WebView and connects it to native screens. onCreate copies the
 * launching intent's extras into fields, loads the bundled page, and registers a bridge object
 * named editNewsSimple. The bridge's getters hand those fields to the page, and its actions are
 * posted to the UI thread through one Handler. Results go back into the page as javascript: calls:
 * camera results through onActivityResult and image lists returned by other screens through
 * onNewIntent, each value escaped by jsStringContent first. Each way out finishes this screen and
 * also the full editor held in EditNewsActivity.instance when that is set.
 */
package com.valdeNex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdeNex.general.DraftActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.ImageUtil;
import com.valdeNex.tool.UploadFileToPhp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 编辑新闻
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class EditNewsSimpleActivity extends Activity {
	private WebView myWebView = null;
	/**
	 * Set by exchange() to this screen when it switches to the full editor, which finishes it
	 * when it leaves.
	 */
	static EditNewsSimpleActivity instance;
	/**
	 * fileFullName is the camera target path: takePhoto sets it, and clickTakePhoto and
	 * onActivityResult read it.
	 */
	public String uid,editNewsType,newsid,title,content,fileFullName,videoFullName;
	public String[] resoureList,keywordList;
	public ArrayList<String> resoures = new ArrayList<String>();//上一张页面传过来的资源
	public ArrayList<String> keywords = new ArrayList<String>();//上一张页面传过来的关键字
	/**
	 * Mark which capture is pending so onActivityResult can tell its results apart; both are
	 * cleared after every result.
	 */
	private boolean fromTakePhoto,fromTakeVideo;//从拍照界面传过来的
	Calendar now = Calendar.getInstance();
	/**
	 * Millisecond stamp for photo names, giving "img" plus 17 digits plus ".jpg", so two shots in
	 * the same second still get different files.
	 */
	SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * Latest path list handed back through onNewIntent.
	 */
	ArrayList<String> listfile = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editnewssimple);
		Bundle bundle = this.getIntent().getExtras();
		//=========取上一张页面传过来的参数================
		uid = bundle.getString("uid");
		editNewsType = bundle.getString("editNewsType");
		newsid = bundle.getString("newsid");
		title = bundle.getString("title");
		content = bundle.getString("content");
		resoureList = bundle.getStringArray("resoureList");
		keywordList = bundle.getStringArray("keywordList");
		// Both arrays are optional; a missing one leaves its list empty, and the page then gets
		// "[]".
		if(resoureList != null){
			for (int i = 0; i < resoureList.length; i++) {
				resoures.add(resoureList[i]);
			}
		}
		if(keywordList != null){
			for (int i = 0; i < keywordList.length; i++) {
				keywords.add(keywordList[i]);
			}
		}
		myWebView = (WebView)findViewById(R.id.editnewssimplewebview);
		WebSettings webSettings = myWebView.getSettings();
		// JavaScript must be on both for the page itself and for the javascript: URLs this class
		// loads to push data into it.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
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
	            // The page's functions exist only once it has loaded, so the server address is
	            // pushed after every finished load.
	            view.loadUrl("javascript:setServerUrl('" + ConfigUtil.ipconfig + "')"); // 页面的服务器地址
	        }    
	    });
	    myWebView.loadUrl("file:///android_asset/www/editNewsSimple.html");
	    // Created on the UI thread in onCreate, so every Runnable posted to it runs there; WebView
	    // calls the bridge methods on a background thread, where views must not be touched.
	    Handler mHandler = new Handler();
	    // Each @JavascriptInterface method is callable from the page as editNewsSimple.name();
	    // getters return at once, and actions are posted to mHandler and return before they run.
	    myWebView.addJavascriptInterface(new Object() {
	    	
	        @JavascriptInterface
	        public void clickGetPhoto() {   
	        	mHandler.post(new Runnable() {
	                public void run() {
	                	getPhoto();
	                }
	            });
	        }
	        
    	    @JavascriptInterface
    	    public String clickTakePhoto() {
    	        // 文件名在界面线程里定下, 等它定好再交给页面
    	        ConfigUtil.postAndWait(mHandler, new Runnable() {
    	            @Override
    	            public void run() {
    	            	fromTakePhoto = true;
    	            	Date d = new Date();
    	    			final String dateNowStrs = sdfs.format(d);
    	            	takePhoto("img" + dateNowStrs + ".jpg");
    	            	Log.i(fileFullName, fileFullName);
    	            }
    	        });
    	        // Meaningful only once the posted Runnable has run, because takePhoto is what sets
    	        // fileFullName to the new shot's path.
    	        return fileFullName;
    	    }
        
        @JavascriptInterface
        public String clickForGetUid() {
        	return uid;
        }
        @JavascriptInterface
        public String clickForGetUname() {
        	// Stays null when no user item is stored, and the page receives that null.
        	String uname = null;
        	if(ConfigUtil.getUserItem() != null){
        		uname = ConfigUtil.getUserItem().getName();
        	}
        	return uname;
        }
        @JavascriptInterface
        public String clickForGetEditNewsType() {
        	return editNewsType;
        }
        @JavascriptInterface
        public String clickForGetnewsid() {
        	return newsid;
        }
        @JavascriptInterface
        public String clickForGettitle() {
        	return title;
        }
        @JavascriptInterface
        public String clickForGetcontent() {
        	System.out.println("======content="+content);
        	return content;
        }
        @JavascriptInterface
        public String clickForGetresoureList() {
        	System.out.println("======resoures.toString()="+resoures.toString());
        	// ArrayList.toString gives a bracketed, comma-space list such as "[a, b]", which the
        	// page must parse itself.
        	return resoures.toString();
        }
        @JavascriptInterface
        public String clickForGetkeywordList() {
        	System.out.println("======keywords.toString()="+keywords.toString());
        	return keywords.toString();
        }
        @JavascriptInterface
        public String gotoMypalace(final String pnewsId,final String link) {
        	mHandler.post(new Runnable() {
                public void run() {
                	goToSeeNews(pnewsId,link);
                }
            });
        	return uid;
        }
        @JavascriptInterface
        public void clickGoBack() {   
        	mHandler.post(new Runnable() {
                public void run() {
                	goBack();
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
        public void clickImageView(final String[] ilist,final int pindex) {   
        	mHandler.post(new Runnable() {
                public void run() {
                	imageView(ilist,pindex);
                }
            });
        }
        @JavascriptInterface
        public void clickExchange() {
        	mHandler.post(new Runnable() {
                public void run() {
                	exchange();
                }
            });
        }
        
        @JavascriptInterface
        public void clickUploadImg(String[] content,String[] newnamelist,String saveType) {
        	final List<File> flist = new ArrayList<File>();
        	for (int i = 0; i < content.length; i++) {
				File file = new File(content[i]);
				flist.add(file);
			}
        	// A new pool is made on every call.
        	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();//大小无限制
    		for (int i = 0; i < flist.size(); i++) {
    			final int index = i;
    			// the first three files are uploaded synchronously, the rest on the thread pool
    			if(i == 0 || i == 1 || i == 2){
    				boolean res = UploadFileToPhp.uploadFile(flist.get(index),newnamelist[index],"newsimage");
    				System.out.println("res="+res);
    				if(res){
    					if(flist.get(index).exists()){
    						// The local file is deleted only after a successful upload, and it is
    						// kept when saveType is "saveDraft" so the draft can still refer to
    						// it.
    						if(!"saveDraft".equals(saveType)){
    							flist.get(index).delete();
    						}
        				}
    				}
    				continue;
    			}
    			try {
    				Thread.sleep(index*0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			cachedThreadPool.execute(new Runnable() {
                    public void run() {
                    	boolean res = UploadFileToPhp.uploadFile(flist.get(index),newnamelist[index],"newsimage");
        				System.out.println("index="+index+"res="+res);
        				if(res){
        					if(flist.get(index).exists()){
        						if(!"saveDraft".equals(saveType)){
        							flist.get(index).delete();
        						}
            				}
        				}
                    }
                });
            }
        }
	    }, "editNewsSimple");
	}
	@Override
	protected void onNewIntent(Intent intent) { 
		// With isview set to "YES", the list comes from the image viewer after deletions and goes
		// to loadGetViews. Any other files list goes to loadGetFiles, and extras with neither are
		// ignored.
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			if(bundle.getString("isview")!=null && "YES".equals(bundle.getString("isview"))){
				listfile = bundle.getStringArrayList("files");
				// String.valueOf turns the list into "[p1, p2]" text before escaping.
				myWebView.loadUrl("javascript:loadGetViews('"+jsStringContent(String.valueOf(listfile))+"')");
			}else if(bundle.getStringArrayList("files")!=null){
				listfile = bundle.getStringArrayList("files");
				myWebView.loadUrl("javascript:loadGetFiles('"+jsStringContent(String.valueOf(listfile))+"')");
			}
		}
	}

	private static String jsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c == '\u2028' || c == '\u2029') {
				sb.append('\\').append('u').append(String.format("%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Opens the draft list and closes this screen plus the full editor if it is still alive.
	 */
	public void goToCgx() {
		Intent intent = new Intent(this,DraftActivity.class);
		startActivity(intent);
		if(EditNewsActivity.instance != null){
			EditNewsActivity.instance.finish();
		}
		finish();
	}
	/**
	 * Opens the news view with gotoPublish set to "YES" and the current edit type, then closes
	 * both editors as goToCgx does.
	 */
	public void goToSeeNews(String pnewsId,String link) {
		Intent intent = new Intent(this,ShowNewsActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putString("pnewsid",pnewsId);
		mbundle.putString("link",link);
		mbundle.putString("gotoPublish","YES");
		mbundle.putString("editNewsType",editNewsType);
		intent.putExtras(mbundle);
		startActivity(intent);
		if(EditNewsActivity.instance != null){
			EditNewsActivity.instance.finish();
		}
		finish();
	}
	public void goBack() {
		// Posting defers the draft list reload until after both finish calls here have returned.
		Handler mHandler = new Handler();
	    mHandler.post(new Runnable() {
            public void run() {
            	DraftActivity.reloadDraftUrl();
            }
        });
		if(EditNewsActivity.instance != null){
			EditNewsActivity.instance.finish();
		}
		finish();
	}
	
	public void imageView(String[] ilist,int pindex) {
		Intent intent = new Intent(this,ImageViewActivity.class);
		// Reuses this screen's launch extras, so the viewer receives them along with the image
		// list and the start index.
		Bundle mbundle = this.getIntent().getExtras();
	    mbundle.putStringArray("ilist",ilist);	
	    mbundle.putInt("pindex",pindex);
	    intent.putExtras(mbundle);
		startActivity(intent);
	}
	
	public void exchange() {
		Intent intent =new Intent();
		intent.setClass(this, EditNewsActivity.class);
		Bundle mbundle = this.getIntent().getExtras();
		mbundle.putString("uid",uid);
	    mbundle.putString("editNewsType",editNewsType);
		intent.putExtras(mbundle);
		// Brings an existing full editor forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
		// Set before the switch so the full editor can later finish this screen.
		instance = this;
		startActivity(intent); 
	}
	
	public void getPhoto() {
		Intent intent =new Intent();
		intent.setClass(this, ImgFileListActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putString("fromclass","EditNewsSimpleActivity");
		intent.putExtras(mbundle);
		startActivity(intent); 
	}

	public void takePhoto(String filename) {
		Log.i(filename, "filename="+filename);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		intent.putExtra(Intent.EXTRA_TITLE, "TakePhoto");  
		String sdDir;  
		  
		// Uses external storage when it is mounted, otherwise the system root directory; photos go
		// into a ValdeNex folder under it.
		boolean isSDcardExist =    
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
		if(isSDcardExist){//if exists sdcard
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();  
		}else{//use internal memory  
			sdDir = Environment.getRootDirectory().getAbsolutePath();  
		}
		final String targetDir = sdDir + "/" + "ValdeNex";
		File file = new File(targetDir);
		if(!file.exists()){
			file.mkdirs();
		}
		fileFullName = targetDir + "/" + filename;
		intent.putExtra("mime_type", "image/jpeg");
		// The camera writes the full image to this path; request code 1 is matched in
		// onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFullName)));   
		startActivityForResult(intent, 1);  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (fromTakePhoto && requestCode == 1 && resultCode == RESULT_OK) {
	    	// The page receives the path returned by ImageUtil.getSmallPicPath, not the raw
	    	// capture.
	    	String newPath = ImageUtil.getSmallPicPath(fileFullName, true);
	    	myWebView.loadUrl("javascript:getTakePhoto('"+jsStringContent(String.valueOf(newPath))+"')");
	    } else if (fromTakeVideo && requestCode == 11 && resultCode == RESULT_OK) {
	    	myWebView.loadUrl("javascript:wave3('"+jsStringContent(String.valueOf(videoFullName))+"')");
	    } else if (requestCode == 2 && resultCode == RESULT_OK) {
	    	Uri uri = data.getData();
            String[] filePathColumns={MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null,null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            c.getString(columnIndex);
            c.close();
	    } else {
	    	// Cancelled or unmatched results prompt the page to ask for a photo again.
	    	myWebView.loadUrl("javascript:wave2('Please take your photo')");
	    }
	    // Cleared after every result so that a stale flag cannot match a later code-1 result.
	    fromTakePhoto = false;
	    fromTakeVideo = false;
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks the page to save a draft and queues a reload of the draft list; super then
			// handles back as usual.
			myWebView.loadUrl("javascript:saveDraft()");//调js方法
			Handler mHandler = new Handler();
		    mHandler.post(new Runnable() {
	            public void run() {
	            	DraftActivity.reloadDraftUrl();
	            }
	        });
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
