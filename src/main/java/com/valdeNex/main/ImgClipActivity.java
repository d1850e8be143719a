/*
 * Shows a photo for cropping and hands the cropped result back to whichever screen opened it. On
 * creation it reads the photo path and the caller's name from the intent extras, reads the photo's
 * rotation, decodes the photo, rotates it if needed and puts it in the clip view. Tapping the use
 * button clips the image and saves it as a JPEG under a folder named XianYu. It then passes the
 * saved path to a static handler on the caller's screen and closes.
 */
package com.valdeNex.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.general.MySetUpActivity;
import com.valdeNex.imgclip.ClipImageLayout;
import com.valdeNex.tool.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImgClipActivity extends Activity
{
	private ClipImageLayout mClipImageLayout;

	private Button useButton;
	/**
	 * Caller's screen name from the extras; it decides which screen's handler receives the saved
	 * path.
	 */
	private String comefrom;
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgclip);

		
		useButton = (Button)findViewById(R.id.usebutton);
		useButton.setOnClickListener(new UseListener());
		
		
		
		Bundle mbundle = this.getIntent().getExtras();
		String headPhtoPath = "";
    	if(mbundle != null)
    	{
    		headPhtoPath = mbundle.getString("headPhtoPath");
    		comefrom = mbundle.getString("comefrom");
    	}
    	int degree = ImageUtil.readPictureDegree(headPhtoPath);
		Bitmap bmap = ImageUtil.getimage(headPhtoPath);
		// A degree of zero keeps the decoded bitmap as it is; only a positive rotation produces a
		// rotated copy.
		if(degree > 0)
		{
			bmap =ImageUtil.rotaingImageView(degree, bmap);
		}
		
		
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		mClipImageLayout.mZoomImageView.setImageBitmap(bmap);
	}

	public void goback(View view)
	{
		finish();
	}
	
	
	
	
	private class UseListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Bitmap bitmap = mClipImageLayout.clip();

			SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date d = new Date();
			String dateNowStrs = sdfs.format(d);

			int sj = (int) (1 + Math.random() * 9000);// 生成随机1-9000

			// A millisecond timestamp plus the random number keeps two saves made in the same
			// millisecond from usually sharing a name.
			String filename = "headphoto"+ dateNowStrs + sj + ".jpg";

			// When external storage is not mounted, the app's own files directory is used as the
			// base instead.
			boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			String sdDir = "";
			if (isSDcardExist)
				sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
			else
				sdDir = getFilesDir().getAbsolutePath();

			String targetDir = sdDir + "/" + "XianYu";
			File file = new File(targetDir);
			if (!file.exists())
				file.mkdirs();

			String fileFullName = targetDir + "/" + filename;

			try
			{
				// On a save failure nothing is handed on and the screen stays open.
				ImageUtil.saveBitmap2lessfile(bitmap,fileFullName);// 保存图片
			} catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			
			
			Bundle mbundle = new Bundle();
			mbundle.putString("comefrom", comefrom);
			mbundle.putString("isChangeHead", "YES");
			mbundle.putString("fileFullName", fileFullName);
			// The literal is compared first, so a null comefrom goes to MySetUpActivity.
			if ("MyPlaceActivity".equals(comefrom))
				MyPlaceActivity.doChangeHeadPhoto(mbundle);
			else
				MySetUpActivity.doChangeHeadPhoto(mbundle);
	        
			// The screen closes only after the handler has received the saved path.
			finish();
		}
	}
}
