package com.valdeNex.shishi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.bean.UserManage;
import com.valdeNex.crash.CrashApplication;

import java.lang.reflect.Method;

/** Steps shared by the news-side tests. */
public class NewsTestSupport {

	/** Calls the page's "ad" object as the page would, then runs what it posted. */
	public static void js(WebView webView, String method, Object... args) throws Exception {
		Object ad = shadowOf(webView).getJavascriptInterface("ad");
		for (Method m : ad.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(ad, args);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Stores the logged-in user as login does. */
	public static void saveUser(String uid, String role) {
		UserItem user = new UserItem();
		user.setUid(uid);
		user.setRole(role);
		UserManage.getManage(CrashApplication.getApp().getSQLHelper()).saveUserInfo(user);
	}
}
