/*
 * A WebView that can swallow ACTION_CANCEL, which a parent sends when it takes over a gesture.
 * Only the Context constructor exists, so it must be created in code rather than inflated from
 * XML.
 */
package com.valdeNex.shishi;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 频道页面的WebView，ignoreTouchCancel(true)期间忽略ACTION_CANCEL
 */
public class MineWebView extends WebView {

	private boolean ignoreTouchCancel = false;

	public MineWebView(Context context) {
		super(context);
	}

	public void ignoreTouchCancel(boolean ignore) {
		ignoreTouchCancel = ignore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ignoreTouchCancel && event.getAction() == MotionEvent.ACTION_CANCEL) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
