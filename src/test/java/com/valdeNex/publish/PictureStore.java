/*
 * A test ContentProvider stands in for the device's media store, together with static helpers that
 * the editor tests share. add writes a real 64x48 JPEG and records its absolute path in the static
 * paths list. query turns that list into rows, each with _id i+1 and the path in every other
 * column. setUp must run before each test to empty the list and register the provider. start, next
 * and waitFor drive activities and the main looper.
 */
package com.valdeNex.publish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The device's MediaStore pictures for the tests (rows _id = 1, 2, ..., _data of real JPEGs), and test steps. */
public class PictureStore extends ContentProvider {
	/**
	 * Static, so the helpers and the provider instance Robolectric creates share one list. The
	 * first path added is _id 1.
	 */
	static final List<String> paths = new ArrayList<String>();

	public static void setUp() {
		paths.clear();
		// Registers a PictureStore under the "media" authority, the one
		// android.provider.MediaStore URIs use.
		Robolectric.setupContentProvider(PictureStore.class, "media");
	}

	/** A new picture dir/folder/name in the store. */
	public static String add(File dir, String folder, String name) throws Exception {
		// The folder name becomes a real subdirectory, so pictures added with the same folder
		// share a parent. The picker groups them by that parent, as in "Camera 2张".
		String path = jpeg(new File(dir, folder + "/" + name));
		paths.add(path);
		return path;
	}

	public static String jpeg(File file) throws Exception {
		// mkdirs' result is ignored, so an existing directory is fine.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The blank 64x48 bitmap is compressed at quality 90, which gives a decodable JPEG file.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** Runs the main looper until the condition holds (work done on other threads). */
	public static boolean waitFor(BooleanSupplier condition) throws Exception {
		// Up to 500 rounds, sleeping 20 ms after each failed check, about 10 s in all. The sleeps
		// give background threads time to post their results to the main looper.
		for (int i = 0; i < 500; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Intent next(Activity activity) {
		// Removes and returns the next started intent, or null when none is left, as the submit
		// test checks.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < paths.size(); i++) {
			// A URI with three path segments is taken as the whole collection, for example
			// /external/images/media. Otherwise the last segment picks one row, so .../media/2
			// returns only the second path. Selection, args and order are ignored.
			if (uri.getPathSegments().size() == 3 || uri.getLastPathSegment().equals("" + (i + 1))) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					// Every requested column other than _id gets the path, so _data holds the file
					// path.
					row[c] = columns[c].equals("_id") ? (Object) (i + 1) : paths.get(i);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	public boolean onCreate() { return true; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String s, String[] a) { return 0; }
	public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
