/*
 * Shows another user's space page: the uid and isFans extras go into the otherpalace.html query
 * under ConfigUtil.ipconfig, and the page's clickShowNews call opens ShowNewsActivity with the
 * given link as newsUrl.
 */
package com.valdeNex.general;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;

/**
 * 其他用户的个人空间
 */
public class OtherPlaceActivity extends WebPageActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras both stay empty, giving uid=&isFans=; if the extras lack a key, getString
		// gives null, which the concatenation writes as the text null.
		String uid = "";
		String isFans = "";
		Bundle mbundle = this.getIntent().getExtras();
		if (null != mbundle) {
			uid = mbundle.getString("uid");
			isFans = mbundle.getString("isFans");
		}
		showPage(R.layout.otherpalace, R.id.otherplacewebview,
				ConfigUtil.ipconfig + "XW/otherpalace.html?uid=" + uid + "&isFans=" + isFans, new PageObject() {
			@JavascriptInterface
			public void clickShowNews(final String link) {
				// Page calls arrive on the WebView's bridge thread rather than the UI thread, so
				// the launch is posted through mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						showNews(link);
					}
				});
			}
		});
	}

	public void showNews(String link) {
		Intent intent = new Intent();
		intent.setClass(OtherPlaceActivity.this, ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsUrl", link);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
