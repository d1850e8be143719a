/*
 * Robolectric tests for the locally stored user, intro and ad data. Login goes through the login
 * page's JavaScript interface. The managers are then exercised directly on the application's SQL
 * helper. Each test resets the static singleton managers first so none reuses another test's
 * state.
 */
package com.valdeNex.channel.bean;

import static com.valdeNex.UserTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valdeNex.crash.CrashApplication;
import com.valdeNex.main.LoginActivity;
import com.valdeNex.main.R;
import com.valdeNex.tool.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login and the local data. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	/**
	 * Drops the cached managers and the static user item so each test builds them afresh.
	 */
	@Before
	public void reset() {
		UserManage.userManage = null;
		UserManage.userInfo = new UserItem();
		IntroManage.introManage = null;
		AdManage.adManage = null;
	}

	@Test
	public void loginStoresTheUser() throws Exception {
		Intent intent = new Intent().putExtra("isAd", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		WebView page = login.findViewById(R.id.loginwebview);
		// The isAd extra is passed through to the login page's query string.
		assertEquals(ConfigUtil.ipconfig + "XW/login.html?isAd=1", shadowOf(page).getLastLoadedUrl());
		// Before login, no user is stored.
		assertNull(ConfigUtil.getUserItem());

		// The six arguments are stored as uid, username, photo URL, name, role and id card, in
		// that order.
		js(page, "ad", "clickLoginSuccess", "u1", "zhang", "http://x/u1.png", "张三", "true", "1");
		UserItem user = ConfigUtil.getUserItem();
		assertEquals("u1 zhang http://x/u1.png 张三 true 1", user.getUid() + " " + user.getUsername() + " "
				+ user.getSculpture() + " " + user.getName() + " " + user.getRole() + " " + user.getIdcard());
		assertTrue(login.isFinishing());
		// Finishing the login screen also clears its static instance.
		assertNull(LoginActivity.instance);
	}

	@Test
	public void updateKeepsFieldsGivenEmpty() {
		UserManage manage = UserManage.getManage(CrashApplication.getApp().getSQLHelper());
		UserItem user = new UserItem();
		user.setUid("u1");
		user.setUsername("zhang");
		user.setName("张三");
		user.setRole("true");
		manage.saveUserInfo(user);

		// An empty or null argument leaves the stored field as it was, and a non-empty one
		// replaces it. Username and role stay, the name changes, and the id card becomes "1".
		manage.updateUserInfo("u1", "", null, "李四", "", "1");
		UserItem stored = ConfigUtil.getUserItem();
		assertEquals("zhang 李四 true 1", stored.getUsername() + " " + stored.getName() + " "
				+ stored.getRole() + " " + stored.getIdcard());

		// An update for a uid with no row changes nothing.
		manage.updateUserInfo("u2", "", "", "王五", "", ""); // no row for u2: the stored user stays
		assertEquals("u1 李四", ConfigUtil.getUserItem().getUid() + " " + ConfigUtil.getUserItem().getName());
	}

	@Test
	public void introAndAdStoreAndReadBack() {
		IntroManage intro = IntroManage.getManage(CrashApplication.getApp().getSQLHelper());
		// With nothing saved, the default read returns null.
		assertNull(intro.getIntroInfoDefault());
		IntroItem item = new IntroItem();
		item.setId("1");
		item.setLoaded("true");
		intro.saveIntroInfo(item);
		assertEquals("true", intro.getIntroInfoDefault().getLoaded());
		// After deleting all intro rows, the read is null again.
		intro.deleteAllIntro();
		assertNull(intro.getIntroInfoDefault());

		AdManage ads = AdManage.getManage(CrashApplication.getApp().getSQLHelper());
		AdItem first = new AdItem();
		first.setId("1");
		ads.saveAdInfo(first);
		AdItem ad = new AdItem();
		ad.setId("2");
		ad.setName("广告");
		ad.setLink("http://x/ad");
		ad.setText("text");
		ad.setSculpture("http://x/ad.png");
		ad.setDatetime("2024-01-01 10:00:00");
		ads.saveAdInfo(ad);
		// Two ads are saved, and the default read returns the later one, id 2, with every field
		// intact.
		AdItem read = ads.getAdInfoDefault();
		assertEquals("2 广告 http://x/ad text http://x/ad.png 2024-01-01 10:00:00", read.getId() + " " + read.getName()
				+ " " + read.getLink() + " " + read.getText() + " " + read.getSculpture() + " " + read.getDatetime());
	}
}
