/*
 * Exposes page-callable methods to JavaScript in a WebView. The constructor finds every public
 * static method of the given class that takes exactly one WebView parameter, and builds a script
 * that defines window.HostApp with one function per method name. onProgressChanged loads that
 * script once per page. Each HostApp call then raises a prompt that carries the marker and the
 * method name; onJsPrompt intercepts it and calls the method by reflection, passing the current
 * WebView.
 */
package com.valdeNex.bridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 把一个类的静态方法 static xxx(WebView) 注入页面：页面里 HostApp.xxx() 调用
 * prompt("hostjs:xxx")，onJsPrompt 再用反射调用该方法（传入当前WebView）
 */
public class InjectedChromeClient extends WebChromeClient {

	/**
	 * Prefix that tells bridge prompts apart from the page's ordinary prompt calls.
	 */
	private static final String MARKER = "hostjs:";
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final String injectJs;
	/**
	 * Cleared when a new page starts, so each page receives the script again.
	 */
	private boolean injected = false;

	public InjectedChromeClient(Class<?> scope) {
		StringBuilder names = new StringBuilder();
		for (Method method : scope.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && types.length == 1
					&& types[0] == WebView.class) {
				// A later method with the same name replaces the earlier one in the map, while the
				// name is still appended to the list a second time.
				methods.put(method.getName(), method);
				// Builds a comma-separated list of quoted names; methods a and b give 'a','b'.
				names.append(names.length() == 0 ? "'" : ",'").append(method.getName()).append("'");
			}
		}
		// The script returns early if HostApp already exists, so a second load on the same page
		// adds nothing. Each generated function ignores its arguments and sends only the marker
		// plus its name.
		injectJs = "javascript:(function(){if(window.HostApp)return;var h={},n=[" + names
				+ "];for(var i=0;i<n.length;i++){(function(m){h[m]=function(){prompt('" + MARKER
				+ "'+m);};})(n[i]);}window.HostApp=h;})()";
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 每个页面注入一次：新页面开始加载时重置
		if (newProgress <= 25) {
			// Progress of 25 or below is taken as a new page starting. For progress 10, 30, 100
			// the flag is reset at 10, the script loads at 30, and the load is skipped at 100.
			injected = false;
		} else if (!injected) {
			view.loadUrl(injectJs);
			injected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		if (message == null || !message.startsWith(MARKER)) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		// The text after the marker is the method name, so "hostjs:a" looks up a. An unknown name
		// calls nothing, but the prompt is still answered below.
		Method method = methods.get(message.substring(MARKER.length()));
		if (method != null) {
			try {
				// The receiver is null because only static methods were collected. An exception
				// from the call is printed, and the prompt still completes.
				method.invoke(null, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Confirming and returning true marks the prompt as handled, so the WebView shows no
		// dialog.
		result.confirm("");
		return true;
	}
}
