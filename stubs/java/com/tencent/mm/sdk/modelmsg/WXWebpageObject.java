// Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk): no WeChat app is installed here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
