/*
 * A named list of ImageItem plus a count that callers must keep in step with the list themselves.
 */
package com.valdeNex.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组图片: 相册里是一个文件夹(bucketName为文件夹名), 发稿界面里是一个段落(bucketName为段落文字)
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName = "";
	public List<ImageItem> imageList = new ArrayList<ImageItem>();

	/**
	 * Swaps in a new list, so code still holding the old list keeps its images; clear empties the
	 * shared list instead.
	 */
	public void init() {
		count = 0;
		bucketName = "";
		imageList = new ArrayList<ImageItem>();
	}

	public void clear() {
		count = 0;
		bucketName = "";
		imageList.clear();
	}
}
