/*
 * Robolectric tests of the article screen, ShowNewsActivity, which loads its newsUrl extra into
 * the static web view myWebView. The page's share calls are driven through the js helper to check
 * what is shown when no share client is installed. A notification click is sent straight to
 * PushMessageReceiver, and the article intent it starts is checked, launched and then closed.
 * setUp resets static user and server state so each test starts the same.
 */
package com.valdeNex.main;

import static com.valdeNex.shishi.NewsTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.push.PushMessageReceiver;
import com.valdeNex.tool.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading an article, sharing it, and a push click. */
@RunWith(RobolectricTestRunner.class)
public class ArticleAndPushTest {
	private static final String LINK = "http://news.test/XW/n.html?a=1&news_id=9";

	@Before
	public void setUp() {
		// UserManage.userManage is a static singleton that other tests fill, so clearing it keeps
		// their saved user out of these tests.
		UserManage.userManage = null;
		ConfigUtil.ipconfig = "http://news.test/";
	}

	@Test
	public void shareWithoutWeChatQqOrWeiboSaysSo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNewsActivity.class).putExtra("newsUrl", LINK);
		Robolectric.buildActivity(ShowNewsActivity.class, intent).setup();
		assertEquals(LINK, shadowOf(ShowNewsActivity.myWebView).getLastLoadedUrl());

		// Each share call gets four placeholder arguments. On the Robolectric device no share
		// client is installed, so the first two calls end in a toast, while the third opens a
		// dialog.
		js(ShowNewsActivity.myWebView, "clickShare2WX", "t", "d", "p", "u");
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		js(ShowNewsActivity.myWebView, "clickShare2QQ", "t", "d", "p", "u");
		assertEquals("分享失败未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		js(ShowNewsActivity.myWebView, "clickShare2SinaWB", "t", "d", "p", "u");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The toast from the negative button is posted to the main looper, so the looper must be
		// idled before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\t取消下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushClickOpensArticleAndClosingReturnsToTabs() {
		Application app = RuntimeEnvironment.getApplication();
		new PushMessageReceiver().onReceive(app,
				new Intent("com.baidu.android.pushservice.action.notification.CLICK").putExtra("newsUrl", LINK));
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowNewsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("true", article.getStringExtra("isPush"));
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context such as a receiver's.
		assertTrue((article.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		ShowNewsActivity news = Robolectric.buildActivity(ShowNewsActivity.class, article).setup().get();
		assertEquals(LINK, shadowOf(ShowNewsActivity.myWebView).getLastLoadedUrl());
		// This article was opened with isPush "true", and going back starts the tab screen and
		// finishes the article.
		news.goBack(null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertTrue(news.isFinishing());
	}

	@Test
	public void pushReceiverIsInTheManifest() {
		// setPackage limits the query to this app's receivers, so entry 0 is the manifest receiver
		// for the click action. An empty list throws here instead of failing the assertion.
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(PushMessageReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(click, 0).get(0).activityInfo.name);
	}
}
