// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk): no Weibo app is installed here.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
