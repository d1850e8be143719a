/*
 * Builds the news channel screen: a horizontal strip of tabs and a pager with one NewsFragment per
 * entry in ConfigUtil.categoryName. Tab clicks move the pager, and page changes recolor and scroll
 * the tabs, so both share one index. The pager is moved into a ParentViewOnViewPager that takes
 * its old place in the layout. The pager and the position-to-WebView map are static, so other
 * classes reach them without a reference to this activity.
 */
package com.valdeNex.shishi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeNex.main.R;
import com.valdeNex.tool.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻频道：上面一排频道，下面每个频道一页（NewsFragment）
 */
public class ShishiMainActivity extends FragmentActivity {

	public static MineViewPager pager = null;
	// 页面位置 → 该页的WebView（NewsFragment加载页面时登记）
	public static Map<Integer, MineWebView> map = new HashMap<Integer, MineWebView>();
	private ParentViewOnViewPager parentViewOnViewPager;
	private LinearLayout strip;
	private HorizontalScrollView stripScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shishi_main);
		stripScroll = (HorizontalScrollView) findViewById(R.id.category_layout);
		strip = (LinearLayout) findViewById(R.id.category_strip);
		pager = (MineViewPager) findViewById(R.id.view_pager);

		// 用ParentViewOnViewPager把pager包起来，放回pager原来的位置
		ViewGroup parent = (ViewGroup) pager.getParent();
		// Keeping the index and LayoutParams lets the wrapper take exactly the pager's slot. The
		// pager must be removed first because a view that already has a parent cannot be added
		// elsewhere.
		int index = parent.indexOfChild(pager);
		ViewGroup.LayoutParams params = pager.getLayoutParams();
		parent.removeView(pager);
		parentViewOnViewPager = new ParentViewOnViewPager(this);
		parentViewOnViewPager.addView(pager, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(parentViewOnViewPager, index, params);

		LayoutInflater inflater = LayoutInflater.from(this);
		// One tab per channel name, so tab i and page i always refer to the same channel.
		for (int i = 0; i < ConfigUtil.categoryName.length; i++) {
			View tab = inflater.inflate(R.layout.category_tab, strip, false);
			((TextView) tab.findViewById(R.id.category_text)).setText(ConfigUtil.categoryName[i]);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			strip.addView(tab);
		}

		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return NewsFragment.newInstance(position, ConfigUtil.categoryName[position]);
			}

			@Override
			public int getCount() {
				return ConfigUtil.categoryName.length;
			}

			// notifyDataSetChanged（页面的clickReloadMyself）时重建所有页面
			@Override
			public int getItemPosition(Object object) {
				return PagerAdapter.POSITION_NONE;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Highlights the first tab at start, since onPageSelected does not fire for the page shown
		// first.
		selectTab(0);
	}

	// 高亮当前频道，并把它滚到可见处
	private void selectTab(int position) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView text = (TextView) strip.getChildAt(i).findViewById(R.id.category_text);
			text.setTextColor(getResources().getColor(i == position ? R.color.search_text_color_done
					: R.color.title_text_color));
		}
		// Scrolls so the tab's left edge lines up with the strip's left edge, as far as the strip
		// can scroll.
		stripScroll.smoothScrollTo(strip.getChildAt(position).getLeft(), 0);
	}

	public ParentViewOnViewPager getParentViewOnViewPager() {
		return parentViewOnViewPager;
	}
}
