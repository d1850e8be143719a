/*
 * Robolectric tests for the news channel pages of ShishiMainActivity. Each test resets the static
 * fields the app shares, builds the activity with start() and then drives its per-channel
 * MineWebViews, either through their Robolectric web clients or through the page's "ad" JavaScript
 * object via NewsTestSupport.js. The tests then check what was loaded or started: URLs loaded into
 * pages, intents started, the MineViewPager.scrollable swipe flag and the visit log file.
 * ShishiMainActivity.map holds the page for each channel index, and pager holds the pager, so both
 * are read after start() has run.
 */
package com.valdeNex.shishi;

import static com.valdeNex.shishi.NewsTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeNex.bridge.InjectedChromeClient;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The news channels. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelsTest {
	/**
	 * Used only by the visit-log test, which puts ConfigUtil.logpath inside it; JUnit deletes the
	 * folder after each test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private ShishiMainActivity activity;

	/**
	 * Static fields keep their values from one test to the next, so they are reset before each
	 * test: no saved user, no registered pages, swiping on, and a fixed server base.
	 */
	@Before
	public void setUp() {
		UserManage.userManage = null;
		ShishiMainActivity.map.clear();
		MineViewPager.scrollable = true;
		ConfigUtil.ipconfig = "http://news.test/";
	}

	private void start() {
		// setup() runs the activity through create, start and resume, and idle() then runs
		// whatever was posted to the main looper, so the pages have already loaded their first URL
		// when start() returns.
		activity = Robolectric.buildActivity(ShishiMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String url(int page) {
		// Gives the last URL Robolectric recorded as loaded into the WebView registered for that
		// channel index.
		return shadowOf(ShishiMainActivity.map.get(page)).getLastLoadedUrl();
	}

	@Test
	public void onePagePerChannelAndTapShowsIt() throws Exception {
		start();
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.category_strip);
		assertEquals(ConfigUtil.categoryName.length, strip.getChildCount());
		assertEquals(ConfigUtil.categoryName.length, ShishiMainActivity.pager.getAdapter().getCount());
		assertEquals("http://news.test/XW/index.html?type=groom", url(0));
		MineWebView first = ShishiMainActivity.map.get(0); // not the newest page
		// A host-lookup failure reported to the page's client is expected to swap the page to the
		// bundled net_exception.html asset.
		shadowOf(first).getWebViewClient().onReceivedError(first, WebViewClient.ERROR_HOST_LOOKUP, "offline", url(0));
		assertEquals("file:///android_asset/www/net_exception.html", url(0));

		strip.getChildAt(3).performClick();
		// The page change that follows the click is posted, so the looper is drained before the
		// current item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ShishiMainActivity.pager.getCurrentItem());
		assertEquals(activity.getResources().getColor(R.color.search_text_color_done),
				((TextView) strip.getChildAt(3)).getCurrentTextColor());
		assertEquals("http://news.test/XW/index.html?type=nation", url(3));

		// clickReloadMyself rebuilds the pages: a new WebView loads the channel again
		MineWebView before = ShishiMainActivity.map.get(3);
		js(before, "clickReloadMyself");
		// assertNotSame checks that a new WebView object now sits in slot 3, not the old one
		// reloaded in place.
		assertNotSame(before, ShishiMainActivity.map.get(3));
		assertEquals("http://news.test/XW/index.html?type=nation", url(3));
	}

	@Test
	public void clickShowNewsOpensEventArticle() throws Exception {
		start();
		js(ShishiMainActivity.map.get(0), "clickShowNews", "http://news.test/XW/n.html?a=1&news_id=7");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowNewsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("event", next.getStringExtra("newsType"));

		// the article's comment count goes back to the channel page it came from
		Robolectric.buildActivity(ShowNewsActivity.class, next).setup().get();
		// ShowNewsActivity.myWebView is a static field, set by the activity built on the line
		// above from the captured intent.
		js(ShowNewsActivity.myWebView, "clickUpdatePlCount", "7");
		// Page 0 is expected to run the script call updatePlCount('7') as a javascript: URL.
		assertEquals("javascript:updatePlCount('7')", url(0));
	}

	@Test
	public void injectedHostCallsSwitchSwiping() {
		start();
		MineWebView page = ShishiMainActivity.map.get(0);
		InjectedChromeClient client = (InjectedChromeClient) shadowOf(page).getWebChromeClient();
		client.onProgressChanged(page, 100);
		assertTrue(url(0).startsWith("javascript:"));
		assertTrue(url(0).contains("'preventParentTouchEventEnd'"));

		// The anonymous receiver cannot assign to a local variable, so a one-element array carries
		// the confirmed flag out of it.
		final boolean[] confirmed = { false };
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				confirmed[0] = r.getResult();
			}
		});
		// true means the client handled the prompt itself, and the receiver must have seen a
		// confirmed result.
		assertTrue(client.onJsPrompt(page, null, "hostjs:preventParentTouchEvent", "", result));
		assertTrue(confirmed[0]);
		assertFalse(MineViewPager.scrollable);
		long t = SystemClock.uptimeMillis();
		// With scrollable false, the pager must refuse a plain ACTION_DOWN at (5,5) by returning
		// false from onTouchEvent.
		assertFalse(ShishiMainActivity.pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));

		client.onJsPrompt(page, null, "hostjs:preventParentTouchEventEnd", "", result);
		assertTrue(MineViewPager.scrollable);
	}

	@Test
	public void finishedPageAppendsVisitLine() throws Exception {
		// External storage is reported as mounted before start(), so the activity sees storage it
		// can write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConfigUtil.logpath = new File(folder.getRoot(), "log").getPath();
		start();
		MineWebView page = ShishiMainActivity.map.get(0);
		shadowOf(page).getWebViewClient().onPageFinished(page, url(0));
		shadowOf(page).getWebViewClient().onPageFinished(page, url(0));
		String log = new String(Files.readAllBytes(new File(ConfigUtil.logpath, ConfigUtil.logFile).toPath()), "UTF-8");
		// The pattern must match the whole file: exactly two lines, each starting with "\r\n",
		// then 游客 (no user is saved), "|groom|" and a yyyy-MM-dd HH:mm:ss time. A single line, or
		// an overwritten file, fails it.
		assertTrue(log, log.matches("(\r\n游客\\|groom\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d){2}"));
	}

	@Test
	public void offlinePageIsNotRegisteredAndOpensNetworkSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertTrue(ShishiMainActivity.map.isEmpty());
		js(NewsFragment.webview, "clickOpenInernetSet");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next.getAction());
		// Tests only the NEW_TASK bit, so any other flags on the intent do not matter.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
