// Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk): no WeChat app is installed here.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
