/*
 * Empties the app's internal cache directory, and the external one when external storage is
 * mounted, but keeps both directories.
 */
package com.valdeNex.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	// 清空内部与外部缓存目录的内容
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Works depth first, so a folder's contents are removed before the folder itself.
			// listFiles returns null for a plain file, which ends the recursion.
			deleteContents(child);
			child.delete();
		}
	}
}
