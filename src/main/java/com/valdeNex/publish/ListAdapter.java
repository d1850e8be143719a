/*
 * Binds each paragraph of PublishNewsActivity.totalList to a row holding a text field and a grid
 * of thumbnails. Typing writes straight back into the row's ImageBucket. An extra last grid cell
 * opens ImgFileListActivity with the paragraph index, so images can be added. Rows are recycled
 * through ViewHolder, and each bind installs a new GridAdapter and sets the grid height by hand.
 */
package com.valdeNex.publish;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.valdeNex.main.ImgFileListActivity;
import com.valdeNex.main.R;
import com.valdeNex.photo.util.AlbumHelper;
import com.valdeNex.photo.util.ImageBucket;

/**
 * 发稿界面的段落列表: 每行是PublishNewsActivity.totalList里的一个段落,
 * 段落文字写回bucketName, 图片格子最后一格为添加图片
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	public ListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void update() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return PublishNewsActivity.totalList.size();
	}

	public Object getItem(int position) {
		return PublishNewsActivity.totalList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.edit_news_item, parent, false);
			holder = new ViewHolder();
			holder.text = (EditText) convertView.findViewById(R.id.partText);
			holder.grid = (GridView) convertView.findViewById(R.id.noScrollgridview);
			// The watcher is attached once per recycled view and writes to holder.bucket, which
			// changes on every bind, so edits always reach the row being shown.
			holder.text.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					holder.bucket.bucketName = s.toString();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This must come before setText below. setText fires the watcher, and if the old bucket
		// were still set it would copy this row's text into another paragraph.
		holder.bucket = PublishNewsActivity.totalList.get(position);
		holder.text.setText(holder.bucket.bucketName);
		final int paragraph = position;
		final ImageBucket bucket = holder.bucket;
		holder.grid.setAdapter(new GridAdapter(bucket));
		// 格子4列, 每格84dp高, 行数随图片增加
		int rows = (bucket.imageList.size() + 4) / 4;
		// Converts 84dp to pixels for each row; at density 2.0, two rows come to 336 pixels.
		holder.grid.getLayoutParams().height = rows * (int) (84 * context.getResources().getDisplayMetrics().density);
		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Only the add cell reacts; clicking a thumbnail does nothing.
				if (pos == bucket.imageList.size()) {
					Intent intent = new Intent(context, ImgFileListActivity.class);
					intent.putExtra("fromclass", "PublishNewsActivity");
					intent.putExtra("position", paragraph);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		EditText text;
		GridView grid;
		ImageBucket bucket;
	}

	/**
	 * Shows the bucket's images followed by one add cell; getItem returns null for that cell.
	 */
	class GridAdapter extends BaseAdapter {
		private ImageBucket bucket;

		GridAdapter(ImageBucket bucket) {
			this.bucket = bucket;
		}

		public int getCount() {
			return bucket.imageList.size() + 1;
		}

		public Object getItem(int position) {
			return position < bucket.imageList.size() ? bucket.imageList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position < bucket.imageList.size()) {
				// Decodes a thumbnail from the file each time a cell is drawn.
				image.setImageBitmap(AlbumHelper.getThumbnail(bucket.imageList.get(position).getImagePath()));
			} else {
				// The add cell shows the static PublishNewsActivity.bimap.
				image.setImageBitmap(PublishNewsActivity.bimap);
			}
			return convertView;
		}
	}
}
