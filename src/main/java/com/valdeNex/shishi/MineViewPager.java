/*
 * One static flag turns off finger paging for every pager. When scrollable is false, both touch
 * methods return false, so gestures pass to the pages, while setCurrentItem, which the channel
 * tabs use, still switches pages.
 */
package com.valdeNex.shishi;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 新闻频道的ViewPager，scrollable为false时不能左右滑动（页面里的横向滑动由页面自己处理）
 */
public class MineViewPager extends ViewPager {

	public static boolean scrollable = true;

	public MineViewPager(Context context) {
		super(context);
	}

	public MineViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
