/*
 * Prepares photos for upload and sharing. The public entry points read a file at reduced size and
 * turn it upright from its EXIF orientation, optionally stamp a watermark resource in the corner,
 * and save it as JPEG. They return the path that was written. Other helpers fetch a bitmap from a
 * URL and squeeze a bitmap into a small JPEG thumbnail. The class holds no state beyond the size
 * constant.
 */
package com.valdeNex.tool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.valdeNex.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具: 读取角度、缩小、旋转、压缩保存、水印
 */
public class ImageUtil {

	// 缩小后图片的最长边
	private static final int MAX_SIDE = 800;

	// 读取照片EXIF中的旋转角度, 读不到时为0
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// If the tag is missing, the default NORMAL is used. It and any value other than the
			// three plain rotations, mirrored ones included, fall through to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 按比例缩小读取图片, 最长边不超过 MAX_SIDE
	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The factor doubles until the longest side divided by it fits. For 3000x2000: 3000 > 800,
		// then 1500 > 800, then 750 stops the loop, so sample is 4 and the image decodes at about
		// 750x500. If the file can't be read, the sizes are -1, the loop never runs, and the
		// second decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 旋转图片
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The true filter smooths the rotated pixels. For 90 and 270 degrees, width and height
		// swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// 压缩成JPEG保存
	public static void saveBitmap2lessfile(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	// 写一份缩小的副本, 返回其路径; newFile 为 false 时覆盖原图
	public static String getSmallPicPath(String path, boolean newFile) {
		return saveSmall(path, newFile, smallBitmap(path));
	}

	// 同上, 并在右下角画上水印
	public static String getSmallPicPathWithWaterMaskImage(String path, boolean newFile, Resources res) {
		// Bitmaps from decodeFile are immutable, and Canvas needs a mutable one, so the bitmap is
		// copied before drawing.
		Bitmap bitmap = smallBitmap(path).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap mark = BitmapFactory.decodeResource(res, R.drawable.watermark);
		Canvas canvas = new Canvas(bitmap);
		// The offsets put the mark's bottom-right corner on the image's bottom-right corner. A
		// mark larger than the image gets negative offsets and is clipped.
		canvas.drawBitmap(mark, bitmap.getWidth() - mark.getWidth(), bitmap.getHeight() - mark.getHeight(), null);
		return saveSmall(path, newFile, bitmap);
	}

	// 缩小并按EXIF角度转正
	private static Bitmap smallBitmap(String path) {
		Bitmap bitmap = getimage(path);
		int degree = readPictureDegree(path);
		// At 0 degrees no new bitmap is made.
		return degree > 0 ? rotaingImageView(degree, bitmap) : bitmap;
	}

	private static String saveSmall(String path, boolean newFile, Bitmap bitmap) {
		File src = new File(path);
		// When newFile is true, the copy goes next to the source with a prefix, so /d/a.jpg
		// becomes /d/small_a.jpg.
		String target = newFile ? new File(src.getParentFile(), "small_" + src.getName()).getAbsolutePath() : path;
		try {
			saveBitmap2lessfile(bitmap, target);
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the source path is returned, so the caller still gets a path it
			// can use.
			return path;
		}
		return target;
	}

	// 读取网络图片, 失败时为null
	public static Bitmap returnUrlBitMap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 缩略图: JPEG 小于32K(微信缩略图的上限)
	public static Bitmap compressImageLess32(Bitmap bitmap) {
		// The longest side is scaled to 150 and never enlarged. An 800x600 bitmap gives a scale of
		// 0.1875 and a 150x112 thumbnail.
		float scale = Math.min(1f, 150f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max keeps a very thin image from truncating a side to 0, which createScaledBitmap
		// rejects.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down 90, 80, ... 10. At 10 the loop stops even if the JPEG is still above
		// 32 KB.
		while (out.size() > 32 * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		// The returned bitmap is decoded from the final JPEG bytes, so it carries that
		// compression. The size limit applies to the bytes, not to the bitmap's memory.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
