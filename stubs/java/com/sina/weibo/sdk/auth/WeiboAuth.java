// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk): no Weibo app is installed here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
