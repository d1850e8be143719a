/*
 * Appends UTF-8 text to a file, creating its directory first. Any IOException is printed and
 * swallowed, so callers get no sign of failure.
 */
package com.valdeNex.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	// 把content追加到 path/file，目录不存在时先建
	public static void saveUserLog(String path, String file, String content) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// The second argument true opens the file in append mode, so each call adds to the end
			// instead of replacing the file.
			FileOutputStream out = new FileOutputStream(new File(dir, file), true);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
