/*
 * Shows the image paths passed as "ilist" in a swipeable full-screen pager, starting at "pindex",
 * with a "position/total" counter. Each path gets one black LinearLayout page holding its decoded
 * bitmap, and mlist keeps the same path prefixed with "file:/" at the same index, so pageview and
 * mlist must always change together. The delete button removes the current page. On leaving, if
 * the count has changed since start, the remaining paths go back reversed to
 * EditNewsSimpleActivity with isview set to "YES", reaching it through onNewIntent.
 */
package com.valdeNex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeNex.tool.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("NewApi")
public class ImageViewActivity extends Activity{
	public String TAG = "tag";
	private ViewPager viewPager;
	private Button delButton;
	private Intent intent;
	private PagerAdapter mPagerAdapter;
	private ArrayList<View> pageview;
	/**
	 * Current page count used in the counter text.
	 */
	private int isize;
	/**
	 * Page count at start; leaving compares it with mlist to detect deletions.
	 */
	private int getsize;
	private TextView tv;
	private ArrayList<String> mlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.imageview);
		// Built once and reused by every return path.
		intent = new Intent(this,EditNewsSimpleActivity.class);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		tv = (TextView) findViewById(R.id.sizetext);
		delButton = (Button) findViewById(R.id.delbutton);
		delButton.setOnClickListener(new DelListener());
		pageview = new ArrayList<View>();
		String[] ilist = null;
		int pindex = 0;
		Bundle mbundle = this.getIntent().getExtras();
		if(mbundle!=null){
			ilist = mbundle.getStringArray("ilist");
			pindex = mbundle.getInt("pindex");
		}
		isize = ilist.length;
		getsize = isize;
		mlist = new ArrayList<String>();
		for (int i = 0; i < ilist.length; i++) {
			mlist.add("file:/"+ilist[i]);
			LinearLayout lout = new LinearLayout(this);
			lout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			lout.setBackgroundColor(Color.BLACK);
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			Bitmap bm = ImageUtil.getimage(ilist[i]);
			iv.setImageBitmap(bm);
			lout.addView(iv);
			pageview.add(lout);
		}
		
		// All pages are built up front in onCreate; the adapter only attaches and detaches them.
		mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				if (pageview.size() == position || !(pageview.size() >= position)) {
					return;
				}
				((ViewPager) container).removeView(pageview.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				Log.d(TAG, "------selected:" + position);
				// position is 0-based, so the first page shows "1/total".
				tv.setText(position+1+"/"+isize);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(pindex);
		tv.setText(pindex+1+"/"+isize);
	}

	public void goback(View view){
		if(getsize != mlist.size()){
			// Reverses mlist in place before it is sent back.
			Collections.reverse(mlist);
			Bundle bundle = new Bundle();
			bundle.putString("isview","YES");
			bundle.putStringArrayList("files",mlist);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent); 
		}
		finish();
	}
	
	private class DelListener implements View.OnClickListener{
		public void onClick(View v) {
			// Deleting the only page sends the now-empty list at once, without reversing and
			// without the getsize check, and then closes the viewer.
			if (pageview.size() == 1) {
				mPagerAdapter.destroyItem(viewPager, 0, pageview.get(0));
				pageview.remove(0);
				mPagerAdapter.notifyDataSetChanged();
				viewPager.refreshDrawableState();
				mlist.remove(0);
				Bundle bundle = new Bundle();
				bundle.putString("isview","YES");
				bundle.putStringArrayList("files",mlist);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent); 
				finish();
			}else{
				int c = viewPager.getCurrentItem();
				int vsize = pageview.size();
				// Example: with three pages and the third shown (c=2), the page is removed, index
				// 1 is selected and the counter reads "2/2".
				if (c + 1 == vsize) {
					mPagerAdapter.destroyItem(viewPager, c, pageview.get(c));
					pageview.remove(c);
					mlist.remove(c);
					mPagerAdapter.notifyDataSetChanged();
					viewPager.refreshDrawableState();
					viewPager.setCurrentItem(c - 1);
					tv.setText("" + c+ "/" + pageview.size());
					isize = pageview.size();
				} else {
					mlist.remove(c);
					pageview.remove(c);
					viewPager.setAdapter(mPagerAdapter);
					viewPager.setCurrentItem(c);
					tv.setText("" + (c+1)+ "/" + pageview.size());
					isize = pageview.size();
				}
			}
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// Same return as goback; returning true keeps super from handling the key after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(getsize != mlist.size()){
				Collections.reverse(mlist);
				Bundle bundle = new Bundle();
				bundle.putString("isview","YES");
				bundle.putStringArrayList("files",mlist);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent); 
			}
			finish();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
}
