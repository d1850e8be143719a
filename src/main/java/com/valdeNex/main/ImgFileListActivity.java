/*
 * Runs two views in one activity: a list of image folders, then a grid of one folder's images,
 * switched with setContentView. A non-null folder means the grid is showing. Selections build up
 * in chosen across folders. On confirm they are either appended to PublishNewsActivity.totalList
 * at the given position, or sent as paths of reduced copies to an edit screen. Thumbnails load on
 * background threads and come back through the handler, matched to their cell by path tag.
 */
package com.valdeNex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeNex.photo.util.AlbumHelper;
import com.valdeNex.photo.util.ImageBucket;
import com.valdeNex.photo.util.ImageItem;
import com.valdeNex.publish.PublishNewsActivity;
import com.valdeNex.tool.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图: 先列出手机里的图片文件夹(缩略图和张数), 点开一个文件夹勾选图片, 确定后交给打开它的界面:
 * "fromclass"为PublishNewsActivity时放进第"position"段, 否则以"files"交给对应的编辑界面
 */
public class ImgFileListActivity extends Activity {
	/**
	 * Names the calling screen and decides where confirm sends the selection.
	 */
	private String fromclass;
	/**
	 * Index into PublishNewsActivity.totalList; defaults to 0 when the extra is missing.
	 */
	private int position;
	private List<ImageBucket> buckets;
	private ImageBucket folder;
	/**
	 * Kept while moving between folders, because showFolders does not clear it.
	 */
	private ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
	private Handler mHandler = new Handler();

	// 缩略图在后台线程读出, 回到界面线程时交给这里
	private ImgCallBack callBack = new ImgCallBack() {
		public void resultImgCall(ImageView ivImg, Bitmap bitmap) {
			ivImg.setImageBitmap(bitmap);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromclass = getIntent().getStringExtra("fromclass");
		position = getIntent().getIntExtra("position", 0);
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		buckets = helper.getImagesBucketList();
		showFolders();
	}

	private void showFolders() {
		// Null marks the folder list as the current view; onBackPressed relies on this.
		folder = null;
		setContentView(R.layout.imgfilelist);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return buckets.size();
			}

			public Object getItem(int i) {
				return buckets.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.imgfileadapter, parent, false);
				}
				ImageBucket bucket = buckets.get(i);
				((TextView) view.findViewById(R.id.filename_textview)).setText(bucket.bucketName);
				((TextView) view.findViewById(R.id.filecount_textview)).setText(bucket.count + "张");
				// The first image in each bucket is used as the folder's cover.
				loadImage((ImageView) view.findViewById(R.id.filephoto_imgview), bucket.imageList.get(0).getImagePath());
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				showPictures(buckets.get(i));
			}
		});
	}

	private void showPictures(ImageBucket bucket) {
		folder = bucket;
		setContentView(R.layout.photogrally);
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return folder.imageList.size();
			}

			public Object getItem(int i) {
				return folder.imageList.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.imgsitem, parent, false);
				}
				ImageItem item = folder.imageList.get(i);
				((CheckBox) view.findViewById(R.id.checkBox1)).setChecked(item.isSelected());
				loadImage((ImageView) view.findViewById(R.id.imageView1), item.getImagePath());
				return view;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				ImageItem item = folder.imageList.get(i);
				// Toggling adds or removes the same object, so chosen holds each selected item
				// once, in the order it was tapped.
				item.setSelected(!item.isSelected());
				if (item.isSelected()) {
					chosen.add(item);
				} else {
					chosen.remove(item);
				}
				// Rebinds the cells so the checkbox matches the new flag.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		Intent intent;
		if ("PublishNewsActivity".equals(fromclass)) {
			// Appends to the caller's bucket in the shared static list and sets count to the new
			// size; 3 images plus 2 chosen gives 5.
			ImageBucket bucket = PublishNewsActivity.totalList.get(position);
			bucket.imageList.addAll(chosen);
			bucket.count = bucket.imageList.size();
			intent = new Intent(this, PublishNewsActivity.class);
		} else {
			ArrayList<String> files = new ArrayList<String>();
			for (ImageItem item : chosen) {
				files.add(ImageUtil.getSmallPicPath(item.getImagePath(), true)); // 上传后会删除, 不交出原图
			}
			// Any fromclass other than "EditNewsActivity", including null, sends the files to
			// EditNewsSimpleActivity.
			intent = new Intent(this, "EditNewsActivity".equals(fromclass) ? EditNewsActivity.class
					: EditNewsSimpleActivity.class);
			intent.putStringArrayListExtra("files", files);
		}
		// 已打开的编辑界面被带到前面, 由它的onNewIntent接收
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	private void loadImage(final ImageView iv, final String path) {
		// The tag records which path the cell should show now. The check in the posted runnable
		// drops results for cells that were reused for another image.
		iv.setTag(path);
		// Clears the old picture while the new thumbnail loads.
		iv.setImageBitmap(null);
		new Thread(new Runnable() {
			public void run() {
				// Read on a new thread per request, with no limit on how many run at once.
				final Bitmap bitmap = AlbumHelper.getThumbnail(path);
				mHandler.post(new Runnable() {
					public void run() {
						// 这格已换成别的图片时不再设置
						if (path.equals(iv.getTag())) {
							callBack.resultImgCall(iv, bitmap);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// From the grid, back returns to the folder list and keeps the current selection.
		if (folder != null) {
			showFolders();
		} else {
			super.onBackPressed();
		}
	}
}
