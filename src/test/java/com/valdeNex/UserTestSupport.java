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
import java.util.concurrent.FutureTask;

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

	/** Calls a method that waits for the UI thread from another thread, as the WebView's bridge does. */
	public static Object jsOnBridge(WebView webView, String object, String method) throws Exception {
		Object target = shadowOf(webView).getJavascriptInterface(object);
		Method m = target.getClass().getMethod(method);
		m.setAccessible(true);
		FutureTask<Object> call = new FutureTask<Object>(() -> m.invoke(target));
		new Thread(call).start();
		for (int i = 0; i < 500 && !call.isDone(); i++, Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return call.get();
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

	/** Answers the activity's gallery request with the photo (MediaStore row holding its path, none for null). */
	public static void pick(Activity activity, File photo) {
		Uri uri = Uri.parse("content://com.valdeNex.test.gallery/photo/1");
		final String path = photo == null ? null : photo.getAbsolutePath();
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
			public String getString(int column) { return path; }
			public void close() { }
		});
		answer(activity, uri);
	}

	/** Answers the activity's gallery request with the uri (no cursor for one that nothing serves). */
	public static void answer(Activity activity, Uri uri) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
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
