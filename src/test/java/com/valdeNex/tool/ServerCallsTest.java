/*
 * Tests the app's upload, publish and draft calls against a NewsServer that listens on a free
 * local port and keeps its files in a temporary folder. ConfigUtil.ipconfig points at that server
 * before each test, and the server is stopped after each test. Results are checked by reading what
 * the server wrote under its folder and by the boolean or static values the app code leaves
 * behind. Static PublishNewsActivity state is cleared first so that one test's ids and links
 * cannot leak into the next.
 */
package com.valdeNex.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.photo.util.ImageItem;
import com.valdeNex.publish.PublishNewsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;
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

/** Uploads, publishing and drafts against the news server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private NewsServer server;
	private File root;

	@Before
	public void startServer() throws Exception {
		root = tmp.newFolder("server");
		server = NewsServer.start(0, root);
		ConfigUtil.ipconfig = server.url();
		UserManage.userManage = null;
		// pnewsId and link are static fields that the publish flow sets, so they must start out
		// null for the assertions below to mean anything.
		PublishNewsActivity.pnewsId = null;
		PublishNewsActivity.link = null;
		PublishNewsActivity.clear(1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void submitUploadsThePictureAndOpensThePublishedNews() throws Exception {
		UserItem user = new UserItem();
		user.setUid("7");
		user.setName("小王");
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).saveUserInfo(user);
		File gif = tmp.newFile("a.gif");
		// The NUL and control bytes check that binary data survives the upload; ISO-8859-1 maps
		// each char to exactly one byte.
		byte[] picture = "GIF89a\0\1\2 picture".getBytes("ISO-8859-1");
		Files.write(gif.toPath(), picture);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishNewsActivity.class);
		start.putExtra("editNewsType", "square");
		PublishNewsActivity activity = Robolectric.buildActivity(PublishNewsActivity.class, start).setup().get();
		((EditText) activity.findViewById(R.id.news_edit_title)).setText("标题");
		PublishNewsActivity.totalList.get(0).bucketName = "正文";
		ImageItem item = new ImageItem();
		item.imagePath = gif.getPath();
		PublishNewsActivity.totalList.get(0).imageList.add(item);

		activity.goSubmit(null);
		Intent shown = null;
		// Submission finishes on other threads, so the loop sleeps and then drains the main
		// looper, up to 100 rounds of 100 ms, about 10 seconds, until ShowNewsActivity is started.
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every started intent in each round and keeps only the one for
			// ShowNewsActivity, skipping the others.
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
				if (next.getComponent().getClassName().equals(ShowNewsActivity.class.getName())) {
					shown = next;
				}
			}
		}
		// The news folder starts empty and the server numbers records from 1, so the first publish
		// gets id "1".
		assertEquals("1", PublishNewsActivity.pnewsId);
		assertEquals(server.url() + "XW/news.html", PublishNewsActivity.link);
		assertEquals("1", shown.getStringExtra("pnewsid"));
		assertEquals(PublishNewsActivity.link, shown.getStringExtra("link"));

		JSONObject record = JSONObject.fromObject(new String(Files.readAllBytes(new File(root, "news/1.json").toPath()), "UTF-8"));
		assertEquals("7", record.getString("uid"));
		// The stored title arrives URL-encoded, so it is decoded before being compared.
		assertEquals("标题", URLDecoder.decode(record.getString("title"), "UTF-8"));
		String url = URLDecoder.decode(record.getString("picture"), "UTF-8");
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// For the newsimage type the server adds a yyyyMMdd folder for the upload day, so the URL
		// must start with today's folder.
		assertTrue(url, url.startsWith(server.url() + "UserMedia/newsimage/" + today + "/"));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}

	@Test
	public void draftIsStoredUnderANewId() throws Exception {
		JSONObject draft = new JSONObject();
		draft.put("uid", "7");
		draft.put("title", "draft");
		assertTrue(PostJsonDataToPhpService.postJson2PhpSaveDrafe(draft));
		assertTrue(PostJsonDataToPhpService.postJson2PhpSaveDrafe(draft));
		assertEquals(draft.toString(), new String(Files.readAllBytes(new File(root, "drafts/2.json").toPath()), "UTF-8"));
	}

	@Test
	public void refusalsMissingFilesAndNoServerGiveFalse() throws Exception {
		File photo = tmp.newFile("p.png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		assertFalse(UploadFileToPhp.uploadFile(new File(tmp.getRoot(), "missing.png"), "m.png", "userheadphoto"));
		assertFalse("no name: refused", UploadFileToPhp.uploadFile(photo, "", "userheadphoto"));
		JSONObject untitled = new JSONObject();
		untitled.put("uid", "7");
		assertFalse(PostJsonDataToPhpService.postJson2Php(untitled));
		assertNull(PublishNewsActivity.pnewsId);
		// The server checks uid and title before creating the news folder, so a refused publish
		// leaves no folder at all.
		assertFalse(new File(root, "news").exists());

		server.stop();
		// After stop() the connection itself fails, and the call must still return false and not
		// throw.
		assertFalse(UploadFileToPhp.uploadFile(photo, "p.png", "userheadphoto"));
		untitled.put("title", "t");
		assertFalse(PostJsonDataToPhpService.postJson2PhpSaveDrafe(untitled));
		// Neither the empty-name upload nor any call after the stop may have written a media
		// folder.
		assertFalse(new File(root, "UserMedia").exists());
	}
}
