/*
 * Reads and writes the user table through the application's shared SQLHelper. listCache returns
 * rows as column-name maps, addCache stores one UserItem, and clearFeedTable deletes every row.
 */
package com.valdeNex.channel.dao;

import android.content.ContentValues;
import android.content.Context;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.channel.db.SQLHelper;
import com.valdeNex.crash.CrashApplication;

import java.util.List;
import java.util.Map;

/**
 * 用户表的读写
 */
public class UserDao {

	/**
	 * Must match the user table columns created in SQLHelper; each returned map uses these names
	 * as keys.
	 */
	private static final String[] COLUMNS = { "uid", "username", "sculpture", "name", "role", "idcard" };
	private SQLHelper helper;

	public UserDao(Context context) {
		// The cast requires the application class to be CrashApplication.
		helper = ((CrashApplication) context.getApplicationContext()).getSQLHelper(); // 整个应用共用一个
	}

	// 按条件查询, 每行为 列名→值
	public List<Map<String, String>> listCache(String selection, String[] selectionArgs) {
		return helper.listCache(SQLHelper.TABLE_USER, COLUMNS, selection, selectionArgs);
	}

	public void addCache(UserItem item) {
		ContentValues values = new ContentValues();
		// Fields go in under the same column names. A user saved twice produces two rows, since
		// uid is not unique.
		values.put("uid", item.getUid());
		values.put("username", item.getUsername());
		values.put("sculpture", item.getSculpture());
		values.put("name", item.getName());
		values.put("role", item.getRole());
		values.put("idcard", item.getIdcard());
		helper.getWritableDatabase().insert(SQLHelper.TABLE_USER, null, values);
	}

	public void clearFeedTable() {
		// Removes every row in the user table; no condition is applied.
		helper.getWritableDatabase().delete(SQLHelper.TABLE_USER, null, null);
	}
}
