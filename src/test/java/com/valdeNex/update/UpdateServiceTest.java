/*
 * Tests the version check that MainTabActivity runs at start, against a NewsServer that serves
 * version.txt and ValdeNex.apk from a temporary folder. When the server version is newer,
 * confirming the dialog must delete cached pages and the saved intro, then start UpdateService,
 * which downloads the apk and opens an install screen. When it is not newer, no dialog may appear
 * and a left-over apk is deleted. The download folder is also temporary, so each test starts with
 * its own apk path.
 */
package com.valdeNex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valdeNex.channel.bean.IntroItem;
import com.valdeNex.channel.bean.IntroManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.main.MainTabActivity;
import com.valdeNex.tool.ConfigUtil;

import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check at start, "更新" and the apk download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private NewsServer server;
	private File root;
	private File apk;

	@Before
	public void startServer() throws Exception {
		root = tmp.newFolder("server");
		server = NewsServer.start(0, root);
		ConfigUtil.ipconfig = server.url();
		ConfigUtil.downloadDir = tmp.newFolder("download").getPath();
		apk = new File(ConfigUtil.downloadDir, "ValdeNex.apk");
		// The manager is static and is cleared so it gets built again against this test's
		// database.
		IntroManage.introManage = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newerVersionOffersTheUpdateWhichDownloadsTheApk() throws Exception {
		// The version text "2" with a trailing newline must count as newer; "1" in the other test
		// must not.
		Files.write(new File(root, "version.txt").toPath(), "2\n".getBytes());
		byte[] served = "PK new apk".getBytes();
		Files.write(new File(root, "ValdeNex.apk").toPath(), served);
		Application app = RuntimeEnvironment.getApplication();
		// A cached page under the app cache's pages folder; the whole folder must be gone after
		// the update is confirmed.
		File cached = new File(app.getCacheDir(), "pages/index.html");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), "cached".getBytes());
		IntroItem intro = new IntroItem();
		intro.setId("1");
		intro.setLoaded("1");
		// A stored intro marked as loaded, which must no longer be found once the update is
		// confirmed.
		IntroManage.getManage(CrashApplication.getApp().getSQLHelper()).saveIntroInfo(intro);

		Robolectric.buildActivity(MainTabActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The confirm button's work is posted, so the looper is drained before its effects are
		// checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cached.getParentFile().exists());
		assertNull(IntroManage.getManage(CrashApplication.getApp().getSQLHelper()).getIntroInfoDefault());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

		// startCommand(0, 1) passes flags 0 and start id 1. The download runs in the background,
		// so the install intent is polled for up to about 10 seconds.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = null;
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(100);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The install intent must open the downloaded file by its file Uri with the Android
		// package MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noNewerVersionDeletesTheLeftOverApk() throws Exception {
		Files.write(new File(root, "version.txt").toPath(), "1".getBytes());
		Files.write(apk.toPath(), "old".getBytes());
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// No dialog may be shown at all, and the apk written before start() must have been
		// deleted.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(apk.exists());
	}
}
