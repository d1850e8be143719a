/*
 * Robolectric tests of PublishNewsActivity, the native editor whose paragraphs live in its static
 * totalList, together with LoadingActivity and DraftActivity. Each test runs against a NewsServer
 * that stores into a temporary "server" folder. setUp starts the server, saves user u1, clears the
 * editor's static state and resets PictureStore. Tests fill in the title and first paragraph, pick
 * pictures through the picker, then submit or save a draft. Uploads end off the UI thread, so each
 * test waits with waitFor for a toast or a started activity before checking the files the server
 * stored.
 */
package com.valdeNex.publish;

import static com.valdeNex.UserTestSupport.js;
import static com.valdeNex.publish.PictureStore.next;
import static com.valdeNex.publish.PictureStore.start;
import static com.valdeNex.publish.PictureStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.general.DraftActivity;
import com.valdeNex.main.ImgFileListActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.tool.ConfigUtil;

import java.io.File;
import java.net.URLEncoder;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The native editor, the loading screen and the drafts screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishNewsActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private NewsServer server;
	private File stored;

	@Before
	public void setUp() throws Exception {
		// The folder is kept so that failedPublish can start a new server over it and still see
		// what was stored before.
		stored = folder.newFolder("server");
		server = NewsServer.start(0, stored);
		ConfigUtil.ipconfig = server.url();
		UserManage.userManage = null;
		UserItem user = new UserItem();
		user.setUid("u1");
		user.setName("张三");
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).saveUserInfo(user);
		// PublishNewsActivity keeps static state such as totalList, so clearing it here keeps one
		// test's paragraphs out of the next.
		PublishNewsActivity.clear(1);
		PictureStore.setUp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<PublishNewsActivity> editor() {
		return Robolectric.buildActivity(PublishNewsActivity.class,
				new Intent().putExtra("editNewsType", "square")).setup();
	}

	/** The editor opened as a draft is: a title, one paragraph and its picture. */
	private static PublishNewsActivity withPicture(String path) {
		// Each resoureList entry is "path,index", and the index is the paragraph that gets the
		// picture, so ",0" attaches it to paragraph 0.
		return start(PublishNewsActivity.class, new Intent().putExtra("editNewsType", "square").putExtra("title", "标题")
				.putExtra("content", new String[] { "正文" }).putExtra("resoureList", new String[] { path + ",0" }));
	}

	/** A publish while the server is down; then the server is back. */
	private PublishNewsActivity failedPublish() throws Exception {
		PublishNewsActivity editor = withPicture(PictureStore.add(folder.getRoot(), "Camera", "a.jpg"));
		// Stopping the server makes the first submit fail. A new server then starts over the same
		// folder on a fresh port, and the editor keeps its content for the next call.
		server.stop();
		editor.goSubmit(null);
		assertTrue(waitFor(() -> "发稿失败".equals(ShadowToast.getTextOfLatestToast())));
		server = NewsServer.start(0, stored);
		ConfigUtil.ipconfig = server.url();
		return editor;
	}

	/** The server holds one picture, the one that the stored record names. */
	private void onlyPictureNamedIn(String record) throws Exception {
		// listFiles()[0] is the single dated upload folder. It must hold exactly one picture, and
		// the stored record must contain that picture's name, so an extra upload from a retry
		// would fail the check.
		String[] pictures = new File(stored, "UserMedia/newsimage").listFiles()[0].list();
		assertEquals(1, pictures.length);
		assertTrue(new String(Files.readAllBytes(new File(stored, record).toPath()), "UTF-8").contains(pictures[0]));
	}

	private static void type(PublishNewsActivity editor, String title, String text) {
		((EditText) editor.findViewById(R.id.news_edit_title)).setText(title);
		// getChildAt(0) is the first paragraph's row, where the paragraph text is typed.
		ListView list = editor.findViewById(R.id.editlistView);
		((EditText) list.getChildAt(0).findViewById(R.id.partText)).setText(text);
	}

	@Test
	public void submitNeedsTitleTextAndPicture() {
		PublishNewsActivity editor = editor().get();
		// The checks run in order: empty title, then text that is only a space, then no picture.
		// Each step fixes one gap, so the next message is the one shown.
		int[] expected = { R.string.no_news_title, R.string.no_news_content, R.string.no_news_picture };
		String[][] typed = { { "", " " }, { "标题", " " }, { "标题", "正文" } };
		for (int i = 0; i < 3; i++) {
			type(editor, typed[i][0], typed[i][1]);
			editor.goSubmit(null);
			assertEquals(editor.getString(expected[i]), ShadowToast.getTextOfLatestToast());
		}
		// None of the three rejected submits started an activity.
		assertEquals(null, next(editor));
	}

	@Test
	public void publishesWithAPictureFromThePicker() throws Exception {
		String picture = PictureStore.add(folder.getRoot(), "Camera", "a.jpg");
		ActivityController<PublishNewsActivity> controller = editor();
		PublishNewsActivity editor = controller.get();
		type(editor, "标题", "正文");
		GridView cells = ((ListView) editor.findViewById(R.id.editlistView)).getChildAt(0).findViewById(R.id.noScrollgridview);
		// Cell 0 of the first paragraph's picture grid opens the picker.
		cells.performItemClick(null, 0, 0);
		ImgFileListActivity picker = start(ImgFileListActivity.class, next(editor));
		((ListView) picker.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		((GridView) picker.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.ok_button).performClick();
		controller.newIntent(next(picker));
		// The picked path becomes the first image of paragraph 0 in totalList.
		assertEquals(picture, PublishNewsActivity.totalList.get(0).imageList.get(0).getImagePath());

		editor.goSubmit(null);
		LoadingActivity loading = start(LoadingActivity.class, next(editor));
		assertEquals("正在发稿", ((TextView) loading.findViewById(R.id.show_message)).getText().toString());
		Intent[] opened = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. waitFor polls until the
		// editor starts the article.
		assertTrue(waitFor(() -> (opened[0] = next(editor)) != null));
		assertEquals(ShowNewsActivity.class.getName() + " " + server.url() + "XW/news.html 1", opened[0].getComponent()
				.getClassName() + " " + opened[0].getStringExtra("link") + " " + opened[0].getStringExtra("pnewsid"));
		assertTrue(loading.isFinishing() && editor.isFinishing());
		// The publish stored exactly one picture on the server.
		assertEquals(1, new File(stored, "UserMedia/newsimage").listFiles()[0].list().length);
	}

	@Test
	public void retryAfterAFailedPublishSendsOnlyItsOwnPicture() throws Exception {
		PublishNewsActivity editor = failedPublish();
		editor.goSubmit(null);
		assertTrue(waitFor(() -> "发稿成功".equals(ShadowToast.getTextOfLatestToast())));
		onlyPictureNamedIn("news/1.json");
	}

	@Test
	public void draftAfterAFailedPublishUploadsItsPictureUnderItsOwnName() throws Exception {
		PublishNewsActivity editor = failedPublish();
		// Going back with content opens a dialog, and its positive button saves a draft.
		editor.goBack(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "存稿成功".equals(ShadowToast.getTextOfLatestToast())));
		onlyPictureNamedIn("drafts/1.json");
	}

	@Test
	public void aPictureThatDoesNotUploadStopsThePublish() throws Exception {
		// The picture is deleted before the submit, so its upload fails. The publish must stop
		// before any record is written, so the server's news folder is never created.
		String gif = PictureStore.add(folder.getRoot(), "Camera", "a.gif");
		PublishNewsActivity editor = withPicture(gif);
		new File(gif).delete(); // gone from the device after it was picked
		editor.goSubmit(null);
		assertTrue(waitFor(() -> "发稿失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new File(stored, "news").exists());
	}

	@Test
	public void backWithContentSavesADraft() throws Exception {
		PublishNewsActivity editor = editor().get();
		// With a blank title, the draft save shows the no-title message, and paragraph 0's
		// bucketName still holds the typed text.
		type(editor, "", "正文");
		editor.goBack(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> editor.getString(R.string.no_news_title).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!editor.isFinishing() && "正文".equals(PublishNewsActivity.totalList.get(0).bucketName)); // nothing lost

		type(editor, "草稿", "正文");
		editor.goBack(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button of the save dialog reads "是".
		assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "存稿成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(new File(stored, "drafts/1.json").exists() && editor.isFinishing());
	}

	@Test
	public void draftReopensInTheEditor() throws Exception {
		String b = PictureStore.add(folder.getRoot(), "Camera", "b.jpg");
		String c = PictureStore.add(folder.getRoot(), "Camera", "c.jpg");
		DraftActivity drafts = start(DraftActivity.class, null);
		WebView page = drafts.findViewById(R.id.draftwebview);
		assertEquals(server.url() + "XW/draft.html?uid=u1", shadowOf(page).getLastLoadedUrl());
		// The arguments are id "9", the type, the title, URL-encoded paragraphs and "path,index"
		// resources. Resource index 2 adds a third paragraph to the two that have text.
		js(page, "ad", "clickOpenDraft", "9", "square", "旧标题",
				new String[] { URLEncoder.encode("第一段", "UTF-8"), URLEncoder.encode("第二段", "UTF-8") },
				new String[] { b + ",1", c + ",2" }); // the first paragraph has no picture, the third no text
		PublishNewsActivity editor = start(PublishNewsActivity.class, next(drafts));
		assertEquals("旧标题", ((EditText) editor.findViewById(R.id.news_edit_title)).getText().toString());
		ListView list = editor.findViewById(R.id.editlistView);
		String rows = "";
		// Only the two text paragraphs are read from the list. The third exists only in totalList
		// and is checked below.
		for (int i = 0; i < 2; i++) {
			rows += ((EditText) list.getChildAt(i).findViewById(R.id.partText)).getText() + " "
					+ PublishNewsActivity.totalList.get(i).imageList.size() + ";";
		}
		assertEquals("第一段 0;第二段 1;", rows);
		assertEquals(b + " " + c, PublishNewsActivity.totalList.get(1).imageList.get(0).getImagePath() + " "
				+ PublishNewsActivity.totalList.get(2).imageList.get(0).getImagePath());
	}
}
