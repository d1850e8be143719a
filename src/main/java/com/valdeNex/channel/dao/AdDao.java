/*
 * Reads and writes the ad table through the single SQLHelper owned by the application. listCache
 * returns the matching rows as column-name maps, addCache inserts one AdItem, and clearFeedTable
 * deletes every row.
 */
package com.valdeNex.channel.dao;

import android.content.ContentValues;
import android.content.Context;

import com.valdeNex.channel.bean.AdItem;
import com.valdeNex.channel.db.SQLHelper;
import com.valdeNex.crash.CrashApplication;

import java.util.List;
import java.util.Map;

/**
 * 广告表的读写
 */
public class AdDao {

	/**
	 * Names must match the ad table columns created in SQLHelper. This array is also the key order
	 * used when each row is copied into a map.
	 */
	private static final String[] COLUMNS = { "id", "name", "link", "text", "sculpture", "datetime" };
	private SQLHelper helper;

	public AdDao(Context context) {
		// The application object must be a CrashApplication, or this cast throws.
		helper = ((CrashApplication) context.getApplicationContext()).getSQLHelper(); // 整个应用共用一个
	}

	// 按条件查询, 每行为 列名→值
	public List<Map<String, String>> listCache(String selection, String[] selectionArgs) {
		// A null selection returns every row, in _id order.
		return helper.listCache(SQLHelper.TABLE_AD, COLUMNS, selection, selectionArgs);
	}

	public void addCache(AdItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("name", item.getName());
		values.put("link", item.getLink());
		values.put("text", item.getText());
		values.put("sculpture", item.getSculpture());
		values.put("datetime", item.getDatetime());
		// Every call adds a new row. An id that is already present is not merged, because the
		// table has no unique constraint on id.
		helper.getWritableDatabase().insert(SQLHelper.TABLE_AD, null, values);
	}

	public void clearFeedTable() {
		helper.getWritableDatabase().delete(SQLHelper.TABLE_AD, null, null);
	}
}
