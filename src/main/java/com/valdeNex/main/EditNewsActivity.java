/*
 * Runs a news editor page from local assets in a WebView and serves it through the bridge named
 * editNewsTo. onCreate copies the user id, edit type, news id, title, content, resource list and
 * keyword list from the launching intent's extras, and the page reads them back through getter
 * methods. Page actions that touch activity state are posted to the UI thread. They start the
 * camera, the image list, sound recording, the draft list, the news view or the simple editor.
 * Image uploads run on the calling thread and a thread pool, and results reach the page as
 * JavaScript calls from onActivityResult and onNewIntent.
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

@SuppressLint("SetJavaScriptEnabled")
public class EditNewsActivity extends Activity {

	/**
	 * Static reference that exchange sets just before the simple editor is brought forward.
	 */
	static EditNewsActivity instance = null;
	private WebView myWebView = null;
	public String fileFullName;

	public String uid;
	public String editNewsType;
	public String newsid;
	public String title;
	public String content;
	/**
	 * Raw arrays from the extras; either may be absent, in which case the matching list stays
	 * empty.
	 */
	public String[] resoureList;
	public String[] keywordList;
	public ArrayList<String> resoures = new ArrayList<String>();
	public ArrayList<String> keywords = new ArrayList<String>();
	private boolean fromTakePhoto;
	private boolean fromTakeVideo;
	private long mExitTime;

	public String videoFullName;

	Calendar now = Calendar.getInstance();
	SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 装载窗口布局
		setContentView(R.layout.editnews);

		// getExtras is used without a null check, so this activity must be started with an extras
		// bundle.
		Bundle bundle = this.getIntent().getExtras();
		uid = bundle.getString("uid");
		editNewsType = bundle.getString("editNewsType");
		newsid = bundle.getString("newsid");
		title = bundle.getString("title");
		content = bundle.getString("content");
		resoureList = bundle.getStringArray("resoureList");
		keywordList = bundle.getStringArray("keywordList");
		if (resoureList != null)
		{
			for (int i = 0; i < resoureList.length; i++)
			{
				resoures.add(resoureList[i]);
			}
		}
		if (keywordList != null)
		{
			for (int i = 0; i < keywordList.length; i++)
			{
				keywords.add(keywordList[i]);
			}
		}

		myWebView = (WebView) findViewById(R.id.editnewswebview);

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许javascript访问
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
				// Runs after every finished page load, so the page receives ConfigUtil.ipconfig
				// each time, inserted as a quoted JavaScript string literal.
				view.loadUrl("javascript:setServerUrl('" + ConfigUtil.ipconfig + "')"); // 页面的服务器地址
			}

		});
		myWebView.loadUrl("file:///android_asset/www/editNews.html");
		// Bound to the UI thread because it is created in onCreate; bridge calls arrive on a
		// background thread and post through it.
		final Handler mHandler = new Handler();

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
					public void run() {
						fromTakePhoto = true;
						// 设置文件保存路径
						Date d = new Date();
						String dateNowStrs = sdfs.format(d);
						takePhoto("img" + dateNowStrs + ".jpg");
						Log.i(fileFullName, fileFullName);
					}
				});
				// Read after postAndWait returns, so the page receives the path chosen by the
				// posted takePhoto call.
				return fileFullName;
			}

			@JavascriptInterface
			public String clickForGetUid() {
				return uid;
			}

			@JavascriptInterface
			public String clickForGetUname() {
				// The page receives null when ConfigUtil has no current user item.
				if (ConfigUtil.getUserItem() != null)
				{
					return ConfigUtil.getUserItem().getName();
				}
				return null;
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
				System.out.println("==content==" + content);
				return content;
			}

			@JavascriptInterface
			public String clickForGetresoureList() {
				System.out.println("======resoures.toString()="
						+ resoures.toString());
				// Sent in ArrayList.toString form: entries a.jpg and b.jpg become [a.jpg, b.jpg],
				// so the page has to parse that text.
				return resoures.toString();
			}

			@JavascriptInterface
			public String clickForGetkeywordList() {
				System.out.println("======keywords.toString()="
						+ keywords.toString());
				return keywords.toString();
			}

			@JavascriptInterface
			public String gotoMypalace(final String pnewsId, final String link) {
				// Navigation is posted to the UI thread, while uid goes back to the page at once.
				mHandler.post(new Runnable() {
					public void run() {
						goToSeeNews(pnewsId, link);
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
			public void clickExchangeTo() {
				mHandler.post(new Runnable() {
					public void run() {
						exchange();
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
			public void clickSoundRecord() {
				mHandler.post(new Runnable() {
					public void run() {
						soundRecord();
					}
				});
			}

			@JavascriptInterface
			public void clickUploadImg(final String[] content,
					final String[] newnamelist, final String saveType) {
				// content holds local file paths and newnamelist holds the server-side name at the
				// same index, so newnamelist needs at least as many entries as content.
				final List<File> flist = new ArrayList<File>();
				for (int i = 0; i < content.length; i++) {
					File file = new File(content[i]);
					flist.add(file);
				}
				ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

				// The first three images upload on this thread, the rest in the pool
				for (int i = 0; i < flist.size(); i++) {
					final int index = i;

					// With five paths, indices 0, 1 and 2 upload one after another on the bridge
					// thread before this method can return. Indices 3 and 4 go to the pool and may
					// still be running after it returns. The sleep is 0 * index milliseconds,
					// which is zero for every index.
					if (index != 0 && index != 1 && index != 2) {
						try {
							Thread.sleep(0 * index);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						cachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								boolean res = UploadFileToPhp.uploadFile(
										flist.get(index), newnamelist[index],
										"newsimage");
								System.out.println("index=" + index + "res="
										+ res);
								// A local file is deleted only after a successful upload and only
								// when saveType is not saveDraft, so drafts keep their images.
								if (res) {
									if (flist.get(index).exists()
											&& !"saveDraft".equals(saveType))// 如果不是保存草稿，则删除缓存图片
									{
										flist.get(index).delete();
									}
								}
							}
						});

					}
					else {
						boolean res = UploadFileToPhp.uploadFile(
								flist.get(index), newnamelist[index],
								"newsimage");
						System.out.println("res=" + res);
						if (res) {
							if (flist.get(index).exists()
									&& !"saveDraft".equals(saveType))// 如果不是保存草稿，则删除缓存图片
							{
								flist.get(index).delete();
							}
						}
					}
				}
			}

		}, "editNewsTo");
	}

	/**
	 * 注意，当该activity已启动，在打开新activity时会调用
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only a bundle carrying a files list is acted on; the list is kept in listfile and passed
		// to loadGetFiles in its toString form, such as [p1, p2].
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getStringArrayList("files") != null) {
				listfile = bundle.getStringArrayList("files");
				myWebView.loadUrl("javascript:loadGetFiles('" + listfile + "')");
			}
		}
	}

	public void goToCgx() {

		// Opens the draft list, then closes this editor and the simple editor if one was recorded.
		Intent intent = new Intent(this, DraftActivity.class);
		startActivity(intent);
		if (EditNewsSimpleActivity.instance != null) {
			EditNewsSimpleActivity.instance.finish();
		}
		this.finish();
	}

	public void goToSeeNews(String pnewsId, String link) {
		Intent intent = new Intent(this, ShowNewsActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putString("pnewsid", pnewsId);
		mbundle.putString("link", link);
		// Tells ShowNewsActivity it was reached from publishing and passes the current edit type
		// along.
		mbundle.putString("gotoPublish", "YES");
		mbundle.putString("editNewsType", editNewsType);
		intent.putExtras(mbundle);
		startActivity(intent);
		if (EditNewsSimpleActivity.instance != null) {
			EditNewsSimpleActivity.instance.finish();
		}
		this.finish();
	}

	public void goBack() {
		// Posted rather than called directly, so the draft reload runs on a later pass of the main
		// looper after this method has finished.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				DraftActivity.reloadDraftUrl();
			}
		});
		if (EditNewsSimpleActivity.instance != null) {
			EditNewsSimpleActivity.instance.finish();
		}
		this.finish();
	}

	ArrayList<String> listfile = new ArrayList<String>();

	public void getPhoto() {
		Intent intent = new Intent();
		intent.setClass(this, ImgFileListActivity.class);

		//界面的信息传参
		Bundle mbundle = new Bundle();
		// Started without a request code, so no onActivityResult call follows; the list screen
		// learns its caller through fromclass.
		mbundle.putString("fromclass", "EditNewsActivity");
		intent.putExtras(mbundle);

		startActivity(intent);

	}

	public void exchange() {
		Intent intent = new Intent();
		intent.setClass(this, EditNewsSimpleActivity.class);
		// The original extras are forwarded so the simple editor opens with the same news data.
		Bundle mbundle = this.getIntent().getExtras();
		intent.putExtras(mbundle);

		// REORDER_TO_FRONT brings an existing EditNewsSimpleActivity to the front instead of
		// creating another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		instance = this;
		startActivity(intent);
	}

	public void soundRecord() {
		Intent intent = new Intent();
		intent.setClass(this, SoundRecordActivity.class);
		startActivity(intent);
	}

	public void takePhoto(String filename) {
		Log.i(filename, "filename=" + filename);
		// 执行拍照前，应该先判断SD卡是否存在
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(Intent.EXTRA_TITLE, "TakePhoto");
		String strDirPath = "";
		boolean isSDcardExist = Environment.MEDIA_MOUNTED // 判断sd卡是否存在
		.equals(Environment.getExternalStorageState());
		if (isSDcardExist) {
			strDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();// 获取跟目录
		}
		else {
			strDirPath = Environment.getRootDirectory().getAbsolutePath();// 获取跟目录
		}
		// Files go under a ValdeNex folder on external storage when it is mounted, otherwise under
		// the system root directory.
		strDirPath = strDirPath + "/" + "ValdeNex";
		File tempFile = new File(strDirPath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();// 新建文件

		}
		// Stored before launch because the result callback carries only codes, not this path.
		fileFullName = strDirPath + "/" + filename;

		intent.putExtra("mime_type", "image/jpeg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				fileFullName)));

		// Request code 1 pairs with the photo branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	/***
	 * 使用照相机拍照获取图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (fromTakePhoto && requestCode == 1 && resultCode == RESULT_OK) {
			// The page gets the path returned by ImageUtil.getSmallPicPath for the captured file,
			// not the capture path itself.
			String newPath = ImageUtil.getSmallPicPath(fileFullName, true);
			myWebView.loadUrl("javascript:getTakePhoto('" + newPath + "')");

		}
		else if (fromTakeVideo && requestCode == 11 && resultCode == RESULT_OK) {
			myWebView.loadUrl("javascript:wave3('" + videoFullName + "')");
		}
		else if (requestCode == 2 && resultCode == RESULT_OK) // 这个是从图库中选择照片的情况
		{
			Uri uri = data.getData(); // Uri
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumns,
					null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
			String picturePath = cursor.getString(columnIndex); // path
			cursor.close();
		}
		else {
			// Any result that matches no branch, including a cancelled capture, sends a
			// placeholder message to wave2.
			myWebView.loadUrl("javascript:wave2('Please take your photo')");
		}
		// Flags are cleared after every result, so each capture must set its flag again.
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
	/**
	 * 把所有的监听键盘事件全放在这个方法下面，由此方法统一处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On Back, the page is first asked to save a draft and the draft list reload is
			// queued; the key then goes on to the default handling.
			myWebView.loadUrl("javascript:saveDraftTo()");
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
