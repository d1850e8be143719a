package com.valdeNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** Shared steps of the user-side tests: page calls and a gallery pick. */
public class UserTestSupport {

	/** Calls the page object's method as the page would, then runs what it posted. */
	public static Object js(WebView webView, String object, String method, Object... args) throws Exception {
		Object target = shadowOf(webView).getJavascriptInterface(object);
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(target, args);
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** A real JPEG photo of the given size. */
	public static File photo(File dir, int width, int height) throws Exception {
		File file = new File(dir, "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Answers the activity's gallery request with the photo (MediaStore row holding its path). */
	public static void pick(Activity activity, File photo) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		Uri uri = Uri.parse("content://com.valdeNex.test.gallery/photo/1");
		final String path = photo.getAbsolutePath();
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
			public String getString(int column) { return path; }
			public void close() { }
		});
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The next activity the screen starts, waiting for one started from a thread. */
	public static Intent nextStarted(Activity activity) throws Exception {
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
