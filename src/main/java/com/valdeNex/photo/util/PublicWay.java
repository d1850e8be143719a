/*
 * A static, public list of Activity objects that any class can add to or empty.
 */
package com.valdeNex.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发稿时打开的界面, PublishNewsActivity.clear(2)时一起关闭
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
