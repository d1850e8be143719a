/*
 * Gathers every image from all album buckets into one grid. Tapping an image returns a MediaStore
 * content URI built from that image's id as the activity result, then closes the screen.
 */
package com.valdeNex.main;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valdeNex.photo.util.AlbumHelper;
import com.valdeNex.photo.util.ImageBucket;
import com.valdeNex.photo.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出手机里的图片, 点一张把它在MediaStore里的uri返回给打开它的界面
 */
public class ChooseImageActivity extends Activity {
	private List<ImageItem> images = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseimge);
		AlbumHelper helper = AlbumHelper.getHelper();
		// The helper is initialised with the application context before buckets are read.
		helper.init(getApplicationContext());
		for (ImageBucket bucket : helper.getImagesBucketList()) {
			// Buckets are concatenated in the order the helper returns them, so the grid follows
			// that order.
			images.addAll(bucket.imageList);
		}
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int i) {
				return images.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
				}
				((ImageView) view.findViewById(R.id.item_grida_image))
						.setImageBitmap(AlbumHelper.getThumbnail(images.get(i).getImagePath()));
				return view;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				Intent data = new Intent();
				data.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						Long.parseLong(images.get(i).imageId)));
				// The caller reads this URI through getData in onActivityResult.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
