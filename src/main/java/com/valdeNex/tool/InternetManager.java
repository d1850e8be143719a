/*
 * Opens the system wireless settings screen through an implicit intent. It is a single static call
 * with no state.
 */
package com.valdeNex.tool;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class InternetManager {

	// 打开网络设置；调用处多用application context，所以要NEW_TASK
	public static void setNetworkMethod(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
