/*
 * Relays touch-control calls from page scripts to the MineViewPager.scrollable flag: the start
 * call clears it, the end and list-start calls set it, and the move call only logs. While
 * mDispatchWebView holds a view, MOVE events are intercepted and every following event is fed to
 * that view.
 */
package com.valdeNex.shishi;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class ParentViewOnViewPager extends RelativeLayout {

	public ParentViewOnViewPager(Context context) {
		super(context);
	}

	private MineWebView mDispatchWebView;

	public void preventParentTouchEventMove(WebView view) {

		System.out.println("====here===runsmove===");
	

	}
	public void preventParentTouchEvent(WebView view) {

		System.out.println("====here===runstart===");
		MineViewPager.scrollable = false;

	}
	public void preventParentTouchEventEnd(WebView view) {
		System.out.println("====here===run=end===");
		MineViewPager.scrollable = true;

	}
	public void preventParentTouchEventListStart(WebView view) {
		System.out.println("====here===run=list=start==");
		MineViewPager.scrollable = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& mDispatchWebView != null) {

			mDispatchWebView.ignoreTouchCancel(true);

			ret = true;
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = true;
		if (mDispatchWebView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mDispatchWebView.onTouchEvent(event);
				break;
			default:
				// A non-MOVE event ends the relay: the view stops ignoring cancels, receives the
				// event, and the field is cleared so later events take the normal path.
				mDispatchWebView.ignoreTouchCancel(false);
				mDispatchWebView.onTouchEvent(event);
				mDispatchWebView = null;
				break;
			}
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

}
