/*
 * Static settings shared across the app: the server address, channel codes and names, local paths
 * and version numbers. The helpers read the logged-in user and decide which URLs stay inside a
 * WebView, sending the rest to outside apps. Others run a task on a Handler's thread and wait for
 * it, or fetch the version numbers.
 */
package com.valdeNex.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;

/**
 * 全局配置
 */
public class ConfigUtil {

	// 新闻服务器地址; the setting "valdenex.server" points it elsewhere (tests, start command)
	public static String ipconfig = System.getProperty("valdenex.server", "http://127.0.0.1:8080/");

	// 头像在服务器上的目录
	public static String userHeadPhotoUrl = "UserMedia/userheadphoto/";

	// 新闻频道: 代码与名称一一对应
	public static String[] category = { "groom", "hot", "society", "nation", "world", "funs", "military",
			"finance", "sports", "tech", "car", "travel", "edu", "house", "health", "immigration", "digital" };
	/**
	 * Same order and length (17) as category; for example, index 1 is "hot" and "热点".
	 */
	public static String[] categoryName = { "推荐", "热点", "社会", "国内", "国际", "娱乐", "军事",
			"财经", "体育", "科技", "汽车", "旅游", "教育", "房产", "健康", "移民", "数码" };

	// "true" 时频道列表可以打开文章
	public static String isOK = "true";

	// 访问日志
	public static String logpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValdeNex/log";
	public static String logFile = "userlog.txt";

	// 升级
	public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValdeNex/download";
	/**
	 * Both stay 0 until readVersions runs, and serverVersion is set back to 0 whenever the server
	 * read fails.
	 */
	public static int localVersion = 0;
	public static int serverVersion = 0;

	// 当前登录的用户, 没有时为null
	public static UserItem getUserItem() {
		return UserManage.getManage(CrashApplication.getApp().getSQLHelper()).getUserInfoDefault();
	}

	public static String getNowDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// 拦截离开新闻网站的链接
	public static boolean interReptWebviewUrl(String url) {
		// A plain prefix test: ipconfig + "XW/login.html" gives false and stays in the WebView,
		// while the same address with https in place of http gives true.
		return url == null || !url.startsWith(ipconfig);
	}

	// 站外的链接交给浏览器: 带接口("ad"等)的WebView只打开新闻网站的页面; 返回true时WebView不加载它
	public static boolean openOutsideLink(Context context, String url) {
		if (!interReptWebviewUrl(url)) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when no app could open the link, so the WebView never loads an outside
		// page.
		return true;
	}

	// 网页接口的方法在别的线程里被调用: 交给界面线程(handler)做完再返回
	public static void postAndWait(Handler handler, Runnable task) {
		// Never call this on the handler's own thread: get would wait for a task that can only run
		// after the current one ends. Errors thrown by the task, and interrupts, come back as a
		// RuntimeException.
		FutureTask<Void> done = new FutureTask<Void>(task, null);
		handler.post(done);
		try {
			done.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 读取本地版本号与服务器版本号(服务器上的 version.txt), 服务器不可达时为0
	public static void readVersions(Context context) {
		try {
			localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The read runs on its own thread, which keeps network I/O off a UI-thread caller as
		// Android requires. The join below still makes the caller wait until the read ends.
		Thread thread = new Thread() {
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							new URL(ipconfig + "version.txt").openStream(), "UTF-8"));
					// Only the first line counts, after trimming: " 12 " gives 12, while an empty
					// file or text such as "v12" throws and leaves 0.
					serverVersion = Integer.parseInt(reader.readLine().trim());
					reader.close();
				} catch (Exception e) {
					serverVersion = 0;
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
