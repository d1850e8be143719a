/*
 * Robolectric tests of RealNameIdentifyActivity, which loads realnameIdentify.html and exposes a
 * "RealNameIdentify" object to it. open saves user u1 and starts the activity with the uid, isAd
 * and newstype extras. The tests then call bridge methods through UserTestSupport.js. They check
 * what the activity returns to the page, which activity it starts next, what reaches the page for
 * picked photos, and the answer for an oversized file.
 */
package com.valdeNex.main;

import static com.valdeNex.UserTestSupport.answer;
import static com.valdeNex.UserTestSupport.js;
import static com.valdeNex.UserTestSupport.photo;
import static com.valdeNex.UserTestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.tool.ConfigUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/** Identification. */
@RunWith(RobolectricTestRunner.class)
public class RealNameIdentifyActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private RealNameIdentifyActivity identify;
	private WebView page;

	@Before
	public void open() {
		// With the singleton cleared, getManage builds a new one over the app's SQL helper before
		// u1 is saved.
		UserManage.userManage = null;
		UserItem user = new UserItem();
		user.setUid("u1");
		user.setName("张三");
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).saveUserInfo(user);
		Intent intent = new Intent().putExtra("uid", "u1").putExtra("isAd", "2").putExtra("newstype", "square");
		identify = Robolectric.buildActivity(RealNameIdentifyActivity.class, intent).setup().get();
		page = identify.findViewById(R.id.editnewswebview);
	}

	@Test
	public void goBackFromAnEditorStoresTheStateAndOpensTheEditor() throws Exception {
		assertEquals("file:///android_asset/www/realnameIdentify.html", shadowOf(page).getLastLoadedUrl());
		// The page reads back the three extras through separate getters. Joined with spaces, they
		// must equal the values passed in open.
		assertEquals("u1 2 square", js(page, "RealNameIdentify", "clickForGetUid") + " "
				+ js(page, "RealNameIdentify", "clickForGetIsAd") + " " + js(page, "RealNameIdentify", "clickForGetNewstype"));
		// A LoginActivity with isAd "2" is opened first, because clickGoBack must finish it too,
		// as the isFinishing check below shows.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isAd", "2")).setup().get();

		// The last argument, "1", becomes the stored user's idcard, and the name saved in open is
		// kept.
		js(page, "RealNameIdentify", "clickGoBack", "u1", "2", "square", "1");
		assertEquals("1 张三", ConfigUtil.getUserItem().getIdcard() + " " + ConfigUtil.getUserItem().getName());
		Intent editor = shadowOf(identify).getNextStartedActivity();
		assertEquals(EditNewsSimpleActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("u1 square", editor.getStringExtra("uid") + " " + editor.getStringExtra("editNewsType"));
		assertTrue(login.isFinishing());
		assertTrue(identify.isFinishing());
	}

	@Test
	public void pickedPhotoReachesThePageOnlyWithAPath() throws Exception {
		String shown = shadowOf(page).getLastLoadedUrl();
		js(page, "RealNameIdentify", "clickGetPhoto");
		// The answer is a Uri from a provider authority that yields no cursor, so nothing should
		// be loaded into the page.
		answer(identify, Uri.parse("content://com.valdeNex.test.gallery/none")); // a gallery that gives no cursor
		js(page, "RealNameIdentify", "clickGetPhoto");
		// A picked row without a path must also leave the page alone. The assertion below covers
		// this case and the one above.
		pick(identify, null); // a row without a path
		assertEquals(shown, shadowOf(page).getLastLoadedUrl());

		File photo = photo(folder.getRoot(), 40, 30);
		js(page, "RealNameIdentify", "clickGetPhoto");
		pick(identify, photo);
		// Only a row with an existing file path makes the activity call loadGetPhoto with that
		// path.
		assertEquals("javascript:loadGetPhoto('" + photo + "')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void photoOver2048KbIsTooLarge() throws Exception {
		File big = folder.newFile("idcard.jpg");
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		// 2049 KB is one kilobyte over the 2048 KB limit named in the test. setLength sizes the
		// file without writing any data.
		raf.setLength(2049 * 1024);
		raf.close();
		assertEquals("toolarge", js(page, "RealNameIdentify", "clickUploadImg", big.getPath(), "u1"));
	}
}
