/*
 * Application subclass that keeps a static reference to the running instance and lazily creates
 * one SQLHelper, which it hands to every caller.
 */
package com.valdeNex.crash;

import android.app.Application;

import com.valdeNex.channel.db.SQLHelper;

/**
 * 应用程序: 保存自身实例和数据库帮助类
 */
public class CrashApplication extends Application {

	private static CrashApplication app;
	private SQLHelper sqlHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp returns null until this has run.
		app = this;
	}

	public static CrashApplication getApp() {
		return app;
	}

	public SQLHelper getSQLHelper() {
		// The helper is created on the first request; every later call returns the same instance.
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(this);
		}
		return sqlHelper;
	}
}
