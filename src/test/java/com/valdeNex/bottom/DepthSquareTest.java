/*
 * Robolectric tests for the depth and square list screens. A test drives each screen by calling
 * its page's JavaScript interface methods or clicking its views, then checks the next started
 * activity, its extras or the web view's last loaded URL. Screens hand off to each other through
 * static web view fields, so a call on one page can show up in another screen's view. Users are
 * saved through a shared helper to test the edit button's role check. The search test also covers
 * the offline error page and its reload and settings buttons.
 */
package com.valdeNex.bottom;

import static com.valdeNex.shishi.NewsTestSupport.js;
import static com.valdeNex.shishi.NewsTestSupport.saveUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.general.OtherPlaceActivity;
import com.valdeNex.main.LoginActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.publish.PublishNewsActivity;
import com.valdeNex.shishi.SearchPageActivity;
import com.valdeNex.tool.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The depth and square lists, search and another user's place. */
@RunWith(RobolectricTestRunner.class)
public class DepthSquareTest {

	/**
	 * Runs before each test: clears the cached user manager so each test starts with no logged-in
	 * user, and fixes the base address that the expected URLs depend on.
	 */
	@Before
	public void setUp() {
		UserManage.userManage = null;
		ConfigUtil.ipconfig = "http://news.test/";
	}

	/**
	 * Takes the next started activity, fails unless it is the expected class, and returns its
	 * intent for checking extras.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void depthEditButtonByUserAndRole() {
		DepthActivity depth = Robolectric.setupActivity(DepthActivity.class);
		depth.findViewById(R.id.top_more_depth).performClick();
		// With no user, the button opens login with isAd "2".
		assertEquals("2", next(depth, LoginActivity.class).getStringExtra("isAd"));

		// A user whose role is "false" gets the not-enough-level toast, and nothing is started.
		saveUser("u1", "false");
		depth.findViewById(R.id.top_more_depth).performClick();
		assertEquals(depth.getString(R.string.level_notenough), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(depth).getNextStartedActivity());

		// With role "true", the same button opens the publisher with type "unscramble" and the
		// user's id.
		saveUser("u1", "true");
		depth.findViewById(R.id.top_more_depth).performClick();
		Intent publish = next(depth, PublishNewsActivity.class);
		assertEquals("unscramble", publish.getStringExtra("editNewsType"));
		assertEquals("u1", publish.getStringExtra("uid"));
	}

	@Test
	public void articleUpdatesCommentCountOfDepthList() throws Exception {
		DepthActivity depth = Robolectric.setupActivity(DepthActivity.class);
		js(DepthActivity.myWebView, "clickShowNews", "http://news.test/XW/n.html?a=1&news_id=12");
		Intent article = next(depth, ShowNewsActivity.class);
		Robolectric.buildActivity(ShowNewsActivity.class, article).setup();
		// The article screen's call reaches DepthActivity's static web view and runs the list
		// page's updater with the news id.
		js(ShowNewsActivity.myWebView, "clickUpdatePlCount", "12");
		assertEquals("javascript:updatePlCount('12')", shadowOf(DepthActivity.myWebView).getLastLoadedUrl());
	}

	@Test
	public void squareOpensAnotherUsersPlace() throws Exception {
		SquareActivity square = Robolectric.setupActivity(SquareActivity.class);
		js(SquareActivity.myWebView, "clickOpenOtherPalace", "42");
		Intent other = next(square, OtherPlaceActivity.class);
		OtherPlaceActivity place = Robolectric.buildActivity(OtherPlaceActivity.class, other).setup().get();
		WebView page = place.findViewById(R.id.otherplacewebview);
		// isFans is empty because the start intent from the square carries no value for it.
		assertEquals("http://news.test/XW/otherpalace.html?uid=42&isFans=", shadowOf(page).getLastLoadedUrl());

		js(page, "clickShowNews", "http://news.test/XW/n.html?news_id=3");
		assertEquals("http://news.test/XW/n.html?news_id=3", next(place, ShowNewsActivity.class).getStringExtra("newsUrl"));
		js(page, "clickCloseMe");
		assertTrue(place.isFinishing());
	}

	@Test
	public void squareHandsOutsideLinksToTheBrowser() {
		SquareActivity square = Robolectric.setupActivity(SquareActivity.class);
		WebView page = SquareActivity.myWebView;
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Links on the news host stay in the web view (false). Any other host returns true and is
		// sent to the browser below.
		assertFalse(client.shouldOverrideUrlLoading(page, "http://news.test/XW/n.html?news_id=3"));
		assertTrue(client.shouldOverrideUrlLoading(page, "http://outside.test/x.html")); // not with the "ad" object
		Intent browser = shadowOf(square).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://outside.test/x.html", browser.getAction() + " " + browser.getData());
	}

	@Test
	public void searchFromDepth() throws Exception {
		DepthActivity depth = Robolectric.setupActivity(DepthActivity.class);
		// doSearch is called directly with the depth web view as the clicked view.
		depth.doSearch(depth.findViewById(R.id.mainwebview_depth));
		Intent intent = next(depth, SearchPageActivity.class);
		SearchPageActivity search = Robolectric.buildActivity(SearchPageActivity.class, intent).setup().get();
		assertEquals("http://news.test/XW/search.html", shadowOf(SearchPageActivity.myWebView).getLastLoadedUrl());

		((EditText) search.findViewById(R.id.search_page)).setText("a&b c");
		search.findViewById(R.id.do_search_text).performClick();
		// The keyword is percent-encoded, with & as %26 and a space as %20 rather than +.
		assertEquals("http://news.test/XW/search_page.html?keywords=a%26b%20c",
				shadowOf(SearchPageActivity.myWebView).getLastLoadedUrl());

		EditText field = search.findViewById(R.id.search_page);
		field.setText("xyz");
		// The keyboard's search action loads the same result URL as the button does.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
		WebView page = SearchPageActivity.myWebView;
		String found = "http://news.test/XW/search_page.html?keywords=xyz";
		assertEquals(found, shadowOf(page).getLastLoadedUrl());

		// the offline page's two buttons
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", found);
		// A host lookup error replaces the page with the bundled offline page.
		assertEquals("file:///android_asset/www/net_exception.html", shadowOf(page).getLastLoadedUrl());
		js(page, "clickReloadMyself");
		// Reload loads the URL that failed, not the offline page.
		assertEquals(found, shadowOf(page).getLastLoadedUrl());
		js(page, "clickOpenInernetSet");
		// The settings button opens the system wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());
	}
}
