/*
 * Opens the app's SQLite database and creates three tables: user, intro and ad. Each table has an
 * autoincrement _id plus text columns. listCache runs a query on any of these tables and returns
 * the rows as a list of column-name to value maps; the three DAOs are built on it.
 */
package com.valdeNex.channel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库: 用户、引导、广告三张表
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "valdenex.db";
	public static final int VERSION = 1;
	public static final String TABLE_USER = "user";
	public static final String TABLE_INTRO = "intro";
	public static final String TABLE_AD = "ad";

	private Context context;

	public SQLHelper(Context context) {
		// The null cursor factory uses SQLite's default cursors.
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps the create statements harmless if a table is already there. The _id
		// column is never exposed through the DAOs' column lists.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, username TEXT, sculpture TEXT, name TEXT, role TEXT, idcard TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INTRO
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, loaded TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AD
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, link TEXT, text TEXT, sculpture TEXT, datetime TEXT)");
	}

	// 按条件查询一张表, 每行为 列名→值
	public List<Map<String, String>> listCache(String table, String[] columns, String selection, String[] selectionArgs) {
		// Stays empty when no row matches.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Ordering by _id returns rows in insertion order. Both selection and selectionArgs may be
		// null, which selects all rows.
		Cursor cursor = getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, "_id");
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < columns.length; i++) {
				// Index i lines up with columns[i] because the query returns exactly the requested
				// columns, in that order. NULL cells become null map values.
				map.put(columns[i], cursor.getString(i));
			}
			list.add(map);
		}
		// Closed only after every row has been copied, because the maps hold plain strings and not
		// the cursor.
		cursor.close();
		return list;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
