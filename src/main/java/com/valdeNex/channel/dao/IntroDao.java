/*
 * Reads and writes the intro table through the application's shared SQLHelper. listCache returns
 * rows as column-name maps, addCache inserts one IntroItem, and clearFeedTable empties the table.
 */
package com.valdeNex.channel.dao;

import android.content.ContentValues;
import android.content.Context;

import com.valdeNex.channel.bean.IntroItem;
import com.valdeNex.channel.db.SQLHelper;
import com.valdeNex.crash.CrashApplication;

import java.util.List;
import java.util.Map;

/**
 * 引导表的读写
 */
public class IntroDao {

	private static final String[] COLUMNS = { "id", "loaded" };
	private SQLHelper helper;

	public IntroDao(Context context) {
		// Requires a CrashApplication, so every DAO works on the same database helper.
		helper = ((CrashApplication) context.getApplicationContext()).getSQLHelper(); // 整个应用共用一个
	}

	// 按条件查询, 每行为 列名→值
	public List<Map<String, String>> listCache(String selection, String[] selectionArgs) {
		// A null selection returns all rows, ordered by insertion through _id.
		return helper.listCache(SQLHelper.TABLE_INTRO, COLUMNS, selection, selectionArgs);
	}

	public void addCache(IntroItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("loaded", item.getLoaded());
		// Each call inserts a new row, even when a row with the same id already exists.
		helper.getWritableDatabase().insert(SQLHelper.TABLE_INTRO, null, values);
	}

	public void clearFeedTable() {
		helper.getWritableDatabase().delete(SQLHelper.TABLE_INTRO, null, null);
	}
}
