/*
 * Shows toasts from callbacks on any thread by posting them to the activity's UI thread. The
 * three-argument form also logs error messages first.
 */
package com.valdeNex.tool;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * QQ分享回调里的提示（回调可能不在UI线程）
 */
public class TencentUtil {

	public static void toastMessage(final Activity activity, final String message) {
		// runOnUiThread runs the toast at once when already on the UI thread, and otherwise queues
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// type "e"：错误，同时记日志
	public static void toastMessage(Activity activity, String message, String type) {
		if ("e".equals(type)) {
			Log.e("TencentUtil", message);
		}
		toastMessage(activity, message);
	}
}
