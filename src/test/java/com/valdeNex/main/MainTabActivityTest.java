/*
 * Robolectric tests of the app's start screen and offline behaviour. Each test gets its own
 * NewsServer in a temporary folder, and ConfigUtil.ipconfig points at it. startScreen resolves the
 * launcher activity from the manifest and reads the four tab tags. It starts the news tab's
 * content by hand, checks the first news page URL, then clicks each bottom button. The offline
 * test removes the active network and checks that DepthActivity and an article both show the
 * bundled exception page, and that the page's reload call brings the article back.
 */
package com.valdeNex.main;

import static com.valdeNex.shishi.NewsTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabHost;


import com.valdeNex.bottom.DepthActivity;
import com.valdeNex.shishi.ShishiMainActivity;
import com.valdeNex.tool.ConfigUtil;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, tabs and the offline page. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private NewsServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take a free port. server.url() then gives the base that the app
		// builds its page URLs from.
		server = NewsServer.start(0, folder.getRoot());
		ConfigUtil.ipconfig = server.url();
	}

	@After
	public void stopServer() {
		// Stopping the server after every test keeps one server per test and releases its port.
		server.stop();
	}

	@Test
	public void startScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so the cast to
		// MainTabActivity below fails if another activity is the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		MainTabActivity main = (MainTabActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = main.getTabHost();
		StringBuilder tags = new StringBuilder();
		// Tags are read by switching to each index 0 to 3, joined with ", ".
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			tags.append(i == 0 ? "" : ", ").append(tabs.getCurrentTabTag());
		}
		// Returning to tab 0 makes the news tab current, so its spec is the one read below.
		tabs.setCurrentTab(0);
		assertEquals("NEWS_TAB, DEPTH_TAB, SQUARE_TAB, MYPLACE_TAB", tags.toString());
		// Robolectric's TabHost keeps the tabs without starting their content: start it as the host would.
		Intent news = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(ShishiMainActivity.class.getName(), news.getComponent().getClassName());
		Robolectric.buildActivity(ShishiMainActivity.class, news).setup();
		// ShishiMainActivity keeps its web views in a static map. Key 0 is the first category's
		// page, expected at base + "XW/index.html?type=" + category[0].
		String url = shadowOf((WebView) ShishiMainActivity.map.get(0)).getLastLoadedUrl();
		assertEquals(server.url() + "XW/index.html?type=" + ConfigUtil.category[0], url);
		System.out.println("start screen: tabs [" + tags + "], showing " + tabs.getCurrentTabTag() + ", news page " + url);

		// The first click moves off the news tab, so every click changes the current tab, and no
		// assertion can pass by the tag staying the same.
		int[] buttons = { R.id.depth_button, R.id.square_button, R.id.myplace_button, R.id.news_button };
		String[] shown = { "DEPTH_TAB", "SQUARE_TAB", "MYPLACE_TAB", "NEWS_TAB" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(shown[i], tabs.getCurrentTabTag());
		}
	}

	@Test
	public void offlineScreenShowsTheExceptionPage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what these activities treat as being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		DepthActivity depth = Robolectric.buildActivity(DepthActivity.class).setup().get();
		assertEquals("file:///android_asset/www/net_exception.html", shadowOf(DepthActivity.myWebView).getLastLoadedUrl());
		assertEquals(depth.getString(R.string.intenet_exception), ShadowToast.getTextOfLatestToast());

		String link = "http://news.test/XW/n.html?a=1&news_id=9"; // an article opened offline reloads it
		Robolectric.buildActivity(ShowNewsActivity.class, new Intent(depth, ShowNewsActivity.class).putExtra("newsUrl", link)).setup();
		assertEquals("file:///android_asset/www/net_exception.html", shadowOf(ShowNewsActivity.myWebView).getLastLoadedUrl());
		// clickReloadMyself takes no arguments, and the article loads its stored newsUrl again
		// while the network is still absent.
		js(ShowNewsActivity.myWebView, "clickReloadMyself");
		assertEquals(link, shadowOf(ShowNewsActivity.myWebView).getLastLoadedUrl());
	}
}
