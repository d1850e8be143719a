/*
 * Static entry points that page scripts reach through the injected chrome client set up in
 * NewsFragment. Each method takes the calling WebView, casts its context to ShishiMainActivity,
 * fetches that activity's ParentViewOnViewPager and forwards the same call to it, where the
 * pager's touch handling is adjusted.
 */
package com.valdeNex.shishi;

import android.webkit.WebView;

public class HostJsScope {

	/**
	 * Requires the WebView to have been created with ShishiMainActivity as its context; any other
	 * context makes this cast throw ClassCastException.
	 */
	public static void preventParentTouchEvent(WebView view) {
		ShishiMainActivity mainView = (ShishiMainActivity) view.getContext();
		ParentViewOnViewPager parentViewOnViewPager = mainView.getParentViewOnViewPager();
		parentViewOnViewPager.preventParentTouchEvent(view);
	}
	public static void preventParentTouchEventMove(WebView view) {
		ShishiMainActivity mainView = (ShishiMainActivity) view.getContext();
		ParentViewOnViewPager parentViewOnViewPager = mainView.getParentViewOnViewPager();
		parentViewOnViewPager.preventParentTouchEventMove(view);
	}
	public static void preventParentTouchEventEnd(WebView view) {
		ShishiMainActivity mainView = (ShishiMainActivity) view.getContext();
		ParentViewOnViewPager parentViewOnViewPager = mainView.getParentViewOnViewPager();
		parentViewOnViewPager.preventParentTouchEventEnd(view);
	}
	public static void preventParentTouchEventListStart(WebView view) {
		ShishiMainActivity mainView = (ShishiMainActivity) view.getContext();
		ParentViewOnViewPager parentViewOnViewPager = mainView.getParentViewOnViewPager();
		parentViewOnViewPager.preventParentTouchEventListStart(view);
	}
}
