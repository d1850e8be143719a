/*
 * Robolectric tests for the my-settings screen with a saved user. Nickname change and log-out go
 * through the page's JavaScript interface and are checked in local storage. The head photo flow is
 * checked end to end against a local news server. A gallery answer with no cursor starts nothing.
 * A real photo goes through the crop screen, and the upload runs in the background. Afterwards the
 * page is told to refresh and the stored user's photo URL points at the server.
 */
package com.valdeNex.general;

import static com.valdeNex.UserTestSupport.answer;
import static com.valdeNex.UserTestSupport.js;
import static com.valdeNex.UserTestSupport.nextStarted;
import static com.valdeNex.UserTestSupport.photo;
import static com.valdeNex.UserTestSupport.pick;
import static com.valdeNex.publish.PictureStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.main.ImgClipActivity;
import com.valdeNex.main.R;
import com.valdeNex.tool.ConfigUtil;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My settings, and the head photo crop started from my settings. */
@RunWith(RobolectricTestRunner.class)
public class MySetUpActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private MySetUpActivity setup;
	private WebView page;

	/**
	 * Saves a user with a role before each test so the settings screen opens for a logged-in user.
	 */
	@Before
	public void logIn() {
		UserManage.userManage = null;
		UserItem user = new UserItem();
		user.setUid("u1");
		user.setName("张三");
		user.setRole("true");
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).saveUserInfo(user);
		setup = Robolectric.buildActivity(MySetUpActivity.class).setup().get();
		page = setup.findViewById(R.id.mysetupwebview);
	}

	@Test
	public void nicknameChangeAndLogOut() throws Exception {
		// Changing the nickname replaces only the name, and the role is kept.
		js(page, "ad", "clickUpdateName", "u1", "李四");
		assertEquals("李四 true", ConfigUtil.getUserItem().getName() + " " + ConfigUtil.getUserItem().getRole());

		// Log-out removes the stored user, shows a toast and closes the screen.
		js(page, "ad", "clickLoginOut");
		assertNull(ConfigUtil.getUserItem());
		assertEquals(setup.getString(R.string.loginout_success), ShadowToast.getTextOfLatestToast());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void headPhotoCropReachesMySettings() throws Exception {
		NewsServer server = NewsServer.start(0, folder.newFolder("server"));
		ConfigUtil.ipconfig = server.url();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			js(page, "ad", "clickGetSysPhoto", "u1");
			// The gallery answer uses a URI that no cursor serves, so no photo path is found and
			// no crop screen starts.
			answer(setup, Uri.parse("content://com.valdeNex.test.gallery/none")); // a gallery that gives no cursor
			assertNull(org.robolectric.Shadows.shadowOf(setup).getNextStartedActivity());

			js(page, "ad", "clickGetSysPhoto", "u1");
			// A 300x500 portrait photo tests the crop path with height larger than width.
			pick(setup, photo(folder.getRoot(), 300, 500));
			Intent clip = nextStarted(setup);
			assertEquals(ImgClipActivity.class.getName(), clip.getComponent().getClassName());
			Robolectric.buildActivity(ImgClipActivity.class, clip).setup().get()
					.findViewById(R.id.usebutton).performClick();
			String told = "javascript:changeHeadPhoto()";
			// Right after the click the page has not been told yet, so the upload is not on the
			// click's thread.
			assertNotEquals(told, org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()); // the click does not wait for the upload
			assertTrue(waitFor(() -> told.equals(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl())));
			// After the upload the stored user's photo becomes the server's URL for the uid's PNG.
			assertEquals(server.url() + "UserMedia/userheadphoto/u1.png", ConfigUtil.getUserItem().getSculpture());
		} finally {
			server.stop();
		}
	}
}
