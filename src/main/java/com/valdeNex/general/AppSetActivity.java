/*
 * Settings screen that shows the remote appset page in a WebPageActivity. It adds one page call,
 * which clears the app cache and shows a confirmation toast.
 */
package com.valdeNex.general;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.valdeNex.main.R;
import com.valdeNex.tool.DataCleanManager;
import com.valdeNex.tool.ConfigUtil;

/**
 * 软件设置
 */
public class AppSetActivity extends WebPageActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.appset, R.id.appset_webview, ConfigUtil.ipconfig + "XW/appset.html", new PageObject() {
			@JavascriptInterface
			public void clickClearCache() {
				// JavaScript interface methods are not called on the main thread, so clearing the
				// cache and showing the toast are posted to the activity's handler.
				mHandler.post(new Runnable() {
					public void run() {
						DataCleanManager.clearAllCache(getApplicationContext());
						Toast.makeText(getApplicationContext(), R.string.clear_cache_success,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
