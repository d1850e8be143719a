/*
 * Robolectric tests for the my-place screen. The first test walks a table of page calls and checks
 * each started screen and its string extras. The second runs the head photo flow end to end
 * against a local news server. The flow is a gallery pick, the crop screen, the crop's use button,
 * and an asynchronous upload. At the end the page is told to refresh the photo, a square JPEG is
 * kept on external storage, and the server holds the PNG.
 */
package com.valdeNex.bottom;

import static com.valdeNex.UserTestSupport.js;
import static com.valdeNex.UserTestSupport.nextStarted;
import static com.valdeNex.UserTestSupport.photo;
import static com.valdeNex.UserTestSupport.pick;
import static com.valdeNex.publish.PictureStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.valdeNex.general.AppSetActivity;
import com.valdeNex.general.DraftActivity;
import com.valdeNex.general.MyPalaceFeedBackActivity;
import com.valdeNex.general.MyPalacePublicActivity;
import com.valdeNex.general.MySetUpActivity;
import com.valdeNex.main.ImgClipActivity;
import com.valdeNex.main.LoginActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.RealNameIdentifyActivity;
import com.valdeNex.tool.ConfigUtil;

import newsserver.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** My place, and the head photo crop started from my place. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaceActivityTest {
	/**
	 * The temporary folder holds the generated photo and the server's storage, and is deleted
	 * after each test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachPageCallOpensItsScreen() throws Exception {
		MyPlaceActivity place = Robolectric.buildActivity(MyPlaceActivity.class).setup().get();
		WebView page = place.findViewById(R.id.myplacewebview);
		// No base address is set here, so the expectation is built from whatever
		// ConfigUtil.ipconfig holds.
		assertEquals(ConfigUtil.ipconfig + "XW/mypalace.html", shadowOf(page).getLastLoadedUrl());
		// Each row gives the page method, the expected screen, the extras as sorted key=value
		// pairs joined by spaces, and then any arguments for the call.
		Object[][] calls = {
				{ "clickOpenLogin", LoginActivity.class, "isAd=1" },
				{ "clickGoToCgx", DraftActivity.class, "" },
				{ "clickGoToPublic", MyPalacePublicActivity.class, "linkurl=mypublic.html?uid=u1", "mypublic.html?uid=u1" },
				{ "clickGoToFeedBack", MyPalaceFeedBackActivity.class, "" },
				{ "clickGoToSet", AppSetActivity.class, "" },
				{ "clickGoToMySet", MySetUpActivity.class, "" },
				{ "clickGoToIdentify", RealNameIdentifyActivity.class, "isAd=1 newstype=square uid=u1", "u1", "1", "square" },
		};
		for (Object[] call : calls) {
			// Arguments start at index 3. A three-element row gives an empty array, so js looks
			// for a no-argument method.
			Object[] args = new Object[call.length - 3];
			System.arraycopy(call, 3, args, 0, args.length);
			js(page, "ad", (String) call[0], args);
			Intent started = shadowOf(place).getNextStartedActivity();
			assertEquals(((Class<?>) call[1]).getName(), started.getComponent().getClassName());
			// The method name is the assertion message, so a failure says which row broke.
			assertEquals((String) call[0], call[2], extras(started));
		}
	}

	/**
	 * Keys go through a TreeSet so the string is in sorted order, each value is read as a string,
	 * and an intent with no extras gives "".
	 */
	private static String extras(Intent intent) {
		if (intent.getExtras() == null) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (String key : new java.util.TreeSet<String>(intent.getExtras().keySet())) {
			s.append(s.length() == 0 ? "" : " ").append(key).append('=').append(intent.getStringExtra(key));
		}
		return s.toString();
	}

	@Test
	public void headPhotoIsCroppedAndUploaded() throws Exception {
		// Starts the local test server with storage in a fresh folder, and points the app's base
		// address at it.
		NewsServer server = NewsServer.start(0, folder.newFolder("server"));
		ConfigUtil.ipconfig = server.url();
		// Marks external storage as mounted so the app writes the cropped photo there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			MyPlaceActivity place = Robolectric.buildActivity(MyPlaceActivity.class).setup().get();
			WebView page = place.findViewById(R.id.myplacewebview);
			js(page, "ad", "clickGetSysPhoto", "u7");
			// A 640x480 landscape photo is answered to the gallery request through a content row
			// that holds its path.
			pick(place, photo(folder.getRoot(), 640, 480));
			// The crop screen is started from a worker thread, so nextStarted polls for it.
			Intent clip = nextStarted(place);
			assertEquals(ImgClipActivity.class.getName(), clip.getComponent().getClassName());

			ImgClipActivity crop = Robolectric.buildActivity(ImgClipActivity.class, clip).setup().get();
			crop.findViewById(R.id.usebutton).performClick();
			assertTrue(crop.isFinishing());
			String told = "javascript:changeHeadPhoto()";
			// Right after the click the page has not been told yet, which shows the upload runs
			// off the click's thread.
			assertNotEquals(told, shadowOf(page).getLastLoadedUrl()); // the click does not wait for the upload
			assertTrue(waitFor(() -> told.equals(shadowOf(page).getLastLoadedUrl())));
			File[] saved = new File(Environment.getExternalStorageDirectory(), "XianYu").listFiles();
			assertEquals(1, saved.length);
			BufferedImage jpeg = ImageIO.read(saved[0]);
			// The saved crop is square, whatever the 640x480 source.
			assertTrue(jpeg.getWidth() > 0 && jpeg.getWidth() == jpeg.getHeight());
			// The server stores the head photo as a PNG named after the uid passed to
			// clickGetSysPhoto.
			assertTrue(new File(folder.getRoot(), "server/UserMedia/userheadphoto/u7.png").isFile());
		} finally {
			server.stop();
		}
	}
}
