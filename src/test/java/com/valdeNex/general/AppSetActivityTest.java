/*
 * Robolectric tests for the app settings and feedback screens. Each checks the page URL built from
 * the base address, then calls page methods through the JavaScript interface to clear the cache
 * and to close the screen.
 */
package com.valdeNex.general;

import static com.valdeNex.shishi.NewsTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valdeNex.main.R;
import com.valdeNex.tool.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** App settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AppSetActivityTest {

	@Test
	public void clearCacheEmptiesTheCache() throws Exception {
		// There is no @Before here, so each test sets the base address its expected URL uses.
		ConfigUtil.ipconfig = "http://news.test/";
		AppSetActivity set = Robolectric.setupActivity(AppSetActivity.class);
		WebView page = set.findViewById(R.id.appset_webview);
		assertEquals("http://news.test/XW/appset.html", shadowOf(page).getLastLoadedUrl());
		// A subdirectory holding a file shows that clearing removes nested content too.
		File dir = new File(set.getCacheDir(), "web");
		dir.mkdirs();
		assertTrue(new File(dir, "page.html").createNewFile());

		js(page, "clickClearCache");
		// The cache directory itself remains, but even the subdirectory is gone.
		assertEquals(0, set.getCacheDir().list().length);
		assertEquals(set.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		js(page, "clickCloseMe");
		assertTrue(set.isFinishing());
	}

	@Test
	public void feedbackPageClosesItself() throws Exception {
		ConfigUtil.ipconfig = "http://news.test/";
		MyPalaceFeedBackActivity feedback = Robolectric.setupActivity(MyPalaceFeedBackActivity.class);
		WebView page = feedback.findViewById(R.id.feedbackwebview);
		assertEquals("http://news.test/XW/feedback.html", shadowOf(page).getLastLoadedUrl());
		js(page, "clickCloseMe");
		assertTrue(feedback.isFinishing());
	}
}
