// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk): no Weibo app is installed here.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
