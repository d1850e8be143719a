/*
 * Robolectric tests of the web editors and the screens they open. setUp mounts external storage,
 * registers PictureStore as the media provider, and opens EditNewsSimpleActivity for user u1. A
 * test calls a method of the page's JavaScript object, then starts the launched activity with
 * PictureStore.start and next. Results go back through controller.newIntent or receiveResult, and
 * the test checks the javascript: URL the editor then loads. pagesMatchTheirActivities compares
 * each bundled page with its activity's annotated bridge methods and with the javascript: calls in
 * the activity's source.
 */
package com.valdeNex.main;

import static com.valdeNex.UserTestSupport.js;
import static com.valdeNex.UserTestSupport.jsOnBridge;
import static com.valdeNex.publish.PictureStore.next;
import static com.valdeNex.publish.PictureStore.start;
import static com.valdeNex.publish.PictureStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeNex.publish.PictureStore;
import com.valdeNex.tool.ConfigUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The web editors, sound recording, picture preview, the camera page and the picture picker. */
@RunWith(RobolectricTestRunner.class)
public class WebEditorTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The controller is kept so that intents returned by the picker and the preview can be
	 * delivered to the running editor with newIntent.
	 */
	private ActivityController<EditNewsSimpleActivity> controller;
	private EditNewsSimpleActivity editor;
	private WebView page;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // photos under the test's storage
		PictureStore.setUp();
		controller = Robolectric.buildActivity(EditNewsSimpleActivity.class,
				new Intent().putExtra("uid", "u1").putExtra("editNewsType", "square")).setup();
		editor = controller.get();
		page = editor.findViewById(R.id.editnewssimplewebview);
	}

	@Test
	public void pickerHandsTwoPicturesToTheEditor() throws Exception {
		// Two pictures in the same "Camera" folder make the picker show a single folder row with a
		// count of 2.
		String a = PictureStore.add(folder.getRoot(), "Camera", "a.jpg");
		String b = PictureStore.add(folder.getRoot(), "Camera", "b.jpg");
		js(page, "editNewsSimple", "clickGetPhoto");
		ImgFileListActivity picker = start(ImgFileListActivity.class, next(editor));
		ListView folders = picker.findViewById(R.id.listView1);
		View row = folders.getAdapter().getView(0, null, folders);
		assertEquals("Camera 2张", ((TextView) row.findViewById(R.id.filename_textview)).getText() + " "
				+ ((TextView) row.findViewById(R.id.filecount_textview)).getText());
		ImageView thumb = row.findViewById(R.id.filephoto_imgview);
		// waitFor idles the main looper up to 500 times, 20 ms apart, until the thumbnail drawable
		// appears.
		assertTrue(waitFor(() -> thumb.getDrawable() != null)); // loaded off the UI thread
		folders.performItemClick(null, 0, 0);
		GridView pictures = picker.findViewById(R.id.gridView1);
		// Grid items 0 and 1 select a and b, in that order.
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 0);
		picker.findViewById(R.id.ok_button).performClick();
		Intent back = next(picker);
		// REORDER_TO_FRONT brings back the existing editor. Here that is done by handing the
		// intent to the same editor through newIntent.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		controller.newIntent(back);
		// Each path comes back as a small_ copy in the same folder, in the order picked.
		assertEquals("javascript:loadGetFiles('[" + a.replace("/a.jpg", "/small_a.jpg") + ", " // copies: uploads delete them
				+ b.replace("/b.jpg", "/small_b.jpg") + "]')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void takenPhotoGivesTheSmallCopy() throws Exception {
		// jsOnBridge returns the bridge method's return value, which must be the full name of the
		// file the camera is asked to write.
		Object named = jsOnBridge(page, "editNewsSimple", "clickTakePhoto"); // the page gets this photo's name
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(editor.fileFullName, named);
		// The result below is RESULT_OK with null data, so the editor must find the photo by the
		// name it chose, and a JPEG is written there first.
		File photo = new File(PictureStore.jpeg(new File(editor.fileFullName))); // what the camera writes
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		File small = new File(photo.getParent(), "small_" + photo.getName());
		assertEquals("javascript:getTakePhoto('" + small + "')", shadowOf(page).getLastLoadedUrl());
		assertTrue(small.exists());
	}

	@Test
	public void uploadKeepsFilesOnlyForDrafts() throws Exception {
		NewsServer server = NewsServer.start(0, folder.newFolder("server"));
		ConfigUtil.ipconfig = server.url();
		// Calling onPageFinished by hand makes the editor pass the server base to the page with
		// setServerUrl.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/editNewsSimple.html");
		assertEquals("javascript:setServerUrl('" + server.url() + "')", shadowOf(page).getLastLoadedUrl());
		// The server stores uploads under UserMedia/newsimage/<yyyyMMdd>/, using today's date in
		// that form.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (String type : new String[] { "saveDraft", "savePublish" }) {
			File file = new File(PictureStore.jpeg(new File(folder.getRoot(), "1.jpg")));
			// Each upload sends one local path under a server-side name. The local file is kept
			// for saveDraft and deleted for savePublish, as the loop's last assertion shows.
			js(page, "editNewsSimple", "clickUploadImg", new String[] { file.getPath() }, new String[] { type + ".jpg" }, type);
			assertTrue(new File(folder.getRoot(), "server/UserMedia/newsimage/" + day + "/" + type + ".jpg").exists());
			assertEquals(type.equals("saveDraft"), file.exists());
		}
		server.stop();
	}

	@Test
	public void previewDeletesAPicture() throws Exception {
		js(page, "editNewsSimple", "clickImageView", new String[] { "/p/a.jpg", "/p/b.jpg", "/p/c.jpg" }, 1);
		ImageViewActivity preview = start(ImageViewActivity.class, next(editor));
		assertEquals("2/3", ((TextView) preview.findViewById(R.id.sizetext)).getText().toString());
		preview.findViewById(R.id.delbutton).performClick();
		preview.goback(null);
		controller.newIntent(next(preview));
		assertEquals("javascript:loadGetViews('[file://p/c.jpg, file://p/a.jpg]')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void exchangeSwitchesEditorsAndTheFullOneRecordsSound() throws Exception {
		// clickExchange opens the full editor, whose page uses the "editNewsTo" object. Its
		// clickExchangeTo starts the simple editor again.
		js(page, "editNewsSimple", "clickExchange");
		EditNewsActivity other = start(EditNewsActivity.class, next(editor));
		WebView otherPage = other.findViewById(R.id.editnewswebview);
		assertEquals("file:///android_asset/www/editNews.html", shadowOf(otherPage).getLastLoadedUrl());
		js(otherPage, "editNewsTo", "clickExchangeTo");
		assertEquals(EditNewsSimpleActivity.class.getName(), next(other).getComponent().getClassName());
		js(otherPage, "editNewsTo", "clickSoundRecord");

		SoundRecordActivity sound = start(SoundRecordActivity.class, next(other));
		View button = sound.findViewById(R.id.btnRecoder);
		// The first click starts a recording at soundPath and the second stops it, after which the
		// list's first row shows that file's name and formatted size.
		button.performClick();
		Files.write(Paths.get(sound.soundPath), new byte[2048]); // the recorder's shadow writes nothing
		button.performClick();
		ListView list = sound.findViewById(R.id.listView1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(new File(sound.soundPath).getName() + " " + Formatter.formatFileSize(sound, 2048),
				((TextView) row.findViewById(R.id.txtText)).getText() + " " + ((TextView) row.findViewById(R.id.txtSize)).getText());

		// clickGoToCgx on the simple editor finishes the full editor as well as itself.
		js(page, "editNewsSimple", "clickGoToCgx"); // to the drafts: both editors close
		assertTrue(other.isFinishing() && editor.isFinishing());
	}

	@Test
	public void cameraPageGetsThePhotoPathAndChoosesAPicture() throws Exception {
		String a = PictureStore.add(folder.getRoot(), "Camera", "a.jpg");
		CameraActivity camera = start(CameraActivity.class, null);
		WebView wv = camera.findViewById(R.id.wv);
		// clickOnAndroid starts a camera request. A RESULT_OK answer makes the page receive wave2
		// with the activity's fileFullName.
		jsOnBridge(wv, "demo", "clickOnAndroid");
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("javascript:wave2('" + camera.fileFullName + "')", shadowOf(wv).getLastLoadedUrl());

		js(wv, "demo", "clickGetPhoto");
		ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
		// The picture choice uses request code 2. The chooser's own result code and intent are
		// handed back to the camera page unchanged.
		assertEquals(2, request.requestCode);
		ChooseImageActivity chooser = start(ChooseImageActivity.class, request.intent);
		((GridView) chooser.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		shadowOf(camera).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("javascript:wave2('" + a + "')", shadowOf(wv).getLastLoadedUrl());
	}

	/** Each page uses every method of its activity's object and defines every function the activity calls. */
	@Test
	public void pagesMatchTheirActivities() throws Exception {
		// EditNewsActivity is started with the simple editor's intent, so it gets the same uid and
		// editNewsType extras.
		Activity full = start(EditNewsActivity.class, editor.getIntent());
		Activity camera = start(CameraActivity.class, null);
		check(editor, page, "editNewsSimple", "www/editNewsSimple.html");
		check(full, full.findViewById(R.id.editnewswebview), "editNewsTo", "www/editNews.html");
		check(camera, camera.findViewById(R.id.wv), "demo", "camera.html");
	}

	/**
	 * Reads the page asset. When the page uses editor.js, that script is appended with "editor."
	 * renamed to the page's object name, so calls made from the shared script are counted too.
	 */
	private static void check(Activity activity, WebView webView, String object, String asset) throws Exception {
		String html = new String(activity.getAssets().open(asset).readAllBytes(), "UTF-8");
		if (html.contains("editor.js")) { // the editors' shared script calls the page's object "editor"
			html = (html + new String(activity.getAssets().open("www/editor.js").readAllBytes(), "UTF-8"))
					.replace("editor.", object + ".");
		}
		// Every @JavascriptInterface method of the object registered under that name must appear
		// as object.method( somewhere in the page text.
		for (Method m : shadowOf(webView).getJavascriptInterface(object).getClass().getMethods()) {
			if (m.isAnnotationPresent(JavascriptInterface.class)) {
				assertTrue(asset + " " + m.getName(), html.contains(object + "." + m.getName() + "("));
			}
		}
		// The activity's source is read through a path relative to the working directory, so the
		// test must run from the module directory. Each javascript: name in the source must be
		// defined in the page as function name(.
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/valdeNex/main/"
				+ activity.getClass().getSimpleName() + ".java")), "UTF-8");
		Matcher called = Pattern.compile("javascript:(\\w+)").matcher(source);
		while (called.find()) {
			assertTrue(asset + " " + called.group(1), html.contains("function " + called.group(1) + "("));
		}
	}
}
