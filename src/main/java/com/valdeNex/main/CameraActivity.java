/*
 * Hosts a local HTML page in a WebView and lets its JavaScript start the camera, the video
 * recorder or an image picker, then hands the resulting file path back to the page. Page calls
 * arrive through the bridge registered as demo and are posted to the UI thread. There they call
 * takePhoto, takeVideo or getPhoto, which store the target path in fileFullName or videoFullName
 * and set a from-flag before launching another activity. onActivityResult matches the request code
 * and flag, then calls wave2 or wave3 in the page with the path.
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
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valdeNex.tool.ConfigUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class CameraActivity extends Activity {
	private static final String TAG = "CameraWebviewActivity";

	private Button bt;
	private WebView wv;
	// Absolute path the camera is told to write to; takePhoto sets it, and both the bridge return
	// value and onActivityResult read it.
	public String fileFullName;
	public String videoFullName;

	// Set just before a capture is launched and cleared after every result, so a result counts as
	// a capture only while its own flag is still set.
	private boolean fromTakePhoto;
	private boolean fromTakeVideo;
	Calendar now = Calendar.getInstance();
	// Produces 17-digit stems for file names: 4 year digits, 2 each for month, day, hour, minute
	// and second, then 3 millisecond digits.
	SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);

		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		bt = (Button) findViewById(R.id.bt);
		// The native button takes the same photo path as the page call, but its file name has no
		// img prefix.
		bt.setOnClickListener(new View.OnClickListener() {// Button click
					@Override
					public void onClick(View v) {
						// start camara
						fromTakePhoto = true;
						// 设置文件保存路径
						Date d = new Date();
						String dateNowStrs = sdfs.format(d);
						takePhoto(dateNowStrs + ".jpg");
					}
				});
		wv = (WebView) findViewById(R.id.wv);
		WebSettings setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setSupportZoom(false);
		wv.setWebViewClient(new WebViewClient() {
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
		// Page alerts are only logged; confirming the result and returning true tells the WebView
		// the alert is handled, so no dialog appears.
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.d(TAG, message);
				result.confirm();
				return true;
			}
		});
		wv.loadUrl("file:///android_asset/camera.html");
		// Created on the UI thread here, so runnables posted to it run on the main looper; bridge
		// methods are called on a WebView background thread and use it to reach activity code.
		final Handler mHandler = new Handler();
		// Exposed to the page's JavaScript as window.demo
		wv.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String clickOnAndroid() {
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
				// posted takePhoto call rather than a previous one.
				return fileFullName;
			}

			@JavascriptInterface
			public String clickTakeVideo() {
				ConfigUtil.postAndWait(mHandler, new Runnable() {
					public void run() {
						fromTakeVideo = true;
						// 设置文件保存路径
						Date d = new Date();
						String dateNowStrs = sdfs.format(d);
						takeVideo("video" + dateNowStrs + ".mp4");
						Log.i(videoFullName, videoFullName);
					}
				});
				return videoFullName;
			}

			@JavascriptInterface
			public void clickGetPhoto() {
				// Nothing is returned to the page here, so a plain post without waiting is enough.
				mHandler.post(new Runnable() {
					public void run() {
						getPhoto();
					}
				});

			}
		}, "demo");
	}

	/**
	 * 照相获取图片
	 */
	public void takePhoto(String filename) {
		Log.i(filename, "filename=" + filename);
		// 执行拍照前，应该先判断SD卡是否存在
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(Intent.EXTRA_TITLE, "TakePhoto");
		String strDirPath = "";
		// Uses the external storage root when it is mounted, otherwise the system root directory;
		// the capture folder is created under whichever was chosen.
		boolean isSDcardExist = Environment.MEDIA_MOUNTED // 判断sd卡是否存在
		.equals(Environment.getExternalStorageState());
		if (isSDcardExist) {
			strDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();// 获取跟目录
		}
		else {
			strDirPath = Environment.getRootDirectory().getAbsolutePath();// 获取跟目录
		}
		strDirPath = strDirPath + "/" + "webviewCamera";
		File tempFile = new File(strDirPath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();// 新建文件

		}
		// Stored in the field before launching because the result callback receives only codes and
		// an intent, not this path.
		fileFullName = strDirPath + "/" + filename;

		intent.putExtra("mime_type", "image/jpeg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				fileFullName)));

		// Request code 1 is what onActivityResult matches for a photo.
		startActivityForResult(intent, 1);
	}

	public void takeVideo(String videoName) {
		Log.i(videoName, "videoName=" + videoName);
		// 执行录制视频
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(Intent.EXTRA_TITLE, "TakeVideo");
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
		strDirPath = strDirPath + "/" + "webviewCameraVideo";
		File tempFile = new File(strDirPath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();// 新建文件

		}
		videoFullName = strDirPath + "/" + videoName;

		intent.putExtra("mime_type", "mp4");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				videoFullName)));
		// Under the MediaStore extras, quality 0 means low quality, the duration limit is in
		// seconds and the size limit is in bytes, here 1024 * 1024 = 1,048,576.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// 最大持续时间
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
		// 最大视频大小
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);

		// Request code 11 pairs with the video branch of onActivityResult.
		startActivityForResult(intent, 11);
	}

	public void getPhoto() {
		Intent intent = new Intent();
		intent.setClass(this, ChooseImageActivity.class);
		// Code 2 routes the picked image's URI to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);

	}

	/***
	 * 使用照相机拍照获取图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("----requestCode: " + requestCode + "; resultCode "
				+ resultCode + "; fileFullName: " + fileFullName);
		System.out.println("===videoFullName:" + videoFullName);
		System.out.println("===fromTakePhoto:" + fromTakePhoto);
		System.out.println("===videoFullName:" + fromTakeVideo);
		System.out.println("===requestCode:" + requestCode);
		System.out.println("===resultCode:" + resultCode);
		if (fromTakePhoto && requestCode == 1 && resultCode == RESULT_OK) {
			wv.loadUrl("javascript:wave2('" + fileFullName + "')");

		}
		else if (fromTakeVideo && requestCode == 11 && resultCode == RESULT_OK) {
			wv.loadUrl("javascript:wave3('" + videoFullName + "')");
		}
		else if (requestCode == 2 && resultCode == RESULT_OK) // 这个是从图库中选择照片的情况
		{
			// The returned content URI is turned into a file path by reading the DATA column of
			// the first cursor row.
			Uri uri = data.getData(); // Uri
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumns,
					null, null, null);
			cursor.moveToFirst();
			System.out.println("===filePathColumns.longh="
					+ filePathColumns.length);
			int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
			String picturePath = cursor.getString(columnIndex); // path
			System.out.println("===picturePath=" + picturePath);
			cursor.close();
			wv.loadUrl("javascript:wave2('" + picturePath + "')");
		}
		else {
			// Every other outcome, including a cancelled capture whose resultCode is not
			// RESULT_OK, sends this message to the page instead of a path.
			wv.loadUrl("javascript:wave2('Please take your photo')");
		}
		// Both flags are cleared after any result, so a later result needs a fresh capture request
		// to be treated as a capture.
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

}
