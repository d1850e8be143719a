/*
 * Singleton that stores the guide-page state through IntroDao. It is created on the first
 * getManage call from the helper's context and reused afterwards. saveIntroInfo clears the table
 * and then adds one IntroItem, and getIntroInfoDefault returns the first stored row with its id
 * and loaded fields, or null when there are none.
 */
package com.valdeNex.channel.bean;

import android.database.SQLException;

import com.valdeNex.channel.dao.IntroDao;
import com.valdeNex.channel.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 第一次加载后引导页面加载基本设置类
 */
public class IntroManage {
	
	private IntroDao introDao;
	public static IntroManage introManage;
	public static IntroItem introInfo = new IntroItem();
	
	private boolean introExist = false;
	
	private IntroManage(SQLHelper helper) throws SQLException {
		if (introDao == null) {
			introDao = new IntroDao(helper.getContext());
		}
	}
	
	public static IntroManage getManage(SQLHelper helper) throws SQLException {
		if (introManage == null) {
			introManage = new IntroManage(helper);
		}
		return introManage;
	}
	
	public void deleteAllIntro() {
		// Any exception while clearing is printed and swallowed, so saveIntroInfo still goes on to
		// add the new row.
		try {
			introDao.clearFeedTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取第一条引导信息
	public IntroItem getIntroInfoDefault(){
		List<Map<String, String>> cacheList = introDao.listCache(null, null);
		if(cacheList !=  null && !cacheList.isEmpty()){
			introExist = true;
			int count = cacheList.size();
			List<IntroItem> list = new ArrayList<IntroItem>();
			for (int index = 0; index < count; ++ index) {
				IntroItem item = new IntroItem();
				item.setId(cacheList.get(index).get("id"));
				item.setLoaded(cacheList.get(index).get("loaded"));
				list.add(item);
			}
			// Only the first converted row is returned; a null or empty result returns null.
			return list.get(0);
		}else{
			return null;
		}
		
	}

	//保存信息
	public void saveIntroInfo(IntroItem introInfo) {
		deleteAllIntro();  //先删除，再保存
		introDao.addCache(introInfo);
	}
}
