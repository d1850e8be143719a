/*
 * Reads image rows from the MediaStore, groups them by parent folder name with the newest first,
 * and decodes small thumbnails. getHelper returns one shared instance, and init must run before
 * any query because it supplies the ContentResolver. getPathBucketList redoes the whole grouping
 * on every call.
 */
package com.valdeNex.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从MediaStore读取手机里的图片, 按所在文件夹的名字分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 每个文件夹一组, 最新的图片在前
	 */
	public List<ImageBucket> getImagesBucketList() {
		// LinkedHashMap keeps insertion order. Rows arrive newest first, so folders are ordered by
		// their newest image and each folder's list stays newest first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			// Only the folder's last name is the key, so images in two different folders both
			// named "Camera" land in one bucket.
			String folder = new File(item.imagePath).getParentFile().getName();
			ImageBucket bucket = buckets.get(folder);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = folder;
				buckets.put(folder, bucket);
			}
			bucket.imageList.add(item);
			bucket.count = bucket.imageList.size();
		}
		cursor.close();
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * 文件夹folderName里的图片, 没有时为null
	 */
	public List<ImageItem> getPathBucketList(String folderName) {
		for (ImageBucket bucket : getImagesBucketList()) {
			if (bucket.bucketName.equals(folderName)) {
				return bucket.imageList;
			}
		}
		return null;
	}

	/**
	 * 缩略图: 长边缩到200像素左右
	 */
	public static Bitmap getThumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The long side is divided by 200 in integer division and never goes below 1. For example,
		// 4000×3000 gives 20 and a 399-pixel side gives 1. The decoder rounds values that are not
		// powers of two down, so 20 acts as 16.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 200);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
