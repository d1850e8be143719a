// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice): there is no push service here.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
