/*
 * Lazily created singleton around AdDao that keeps a single ad record. getManage builds the
 * instance from the SQLHelper's context on its first call; later calls ignore their argument and
 * return the same instance. saveAdInfo empties the table before adding, and getAdInfoDefault maps
 * the stored rows to AdItem objects and returns the first one.
 */
package com.valdeNex.channel.bean;

import android.database.SQLException;

import com.valdeNex.channel.dao.AdDao;
import com.valdeNex.channel.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 广告信息管理类
 * 存储广告，删除广告，查找广告
 */
public class AdManage {
	
	private AdDao adDao;
	public static AdManage adManage;
	public static AdItem adInfo = new AdItem();
	private boolean adExist = false;
	
	private AdManage(SQLHelper helper) throws SQLException {
		if (adDao == null) {
			adDao = new AdDao(helper.getContext());
		}
	}
	
	public static AdManage getManage(SQLHelper helper) throws SQLException {
		if (adManage == null) {
			adManage = new AdManage(helper);
		}
		return adManage;
	}
	
	public void deleteAllAd() {
		adDao.clearFeedTable();
	}
	
	//获取第一个广告
	public AdItem getAdInfoDefault(){
		// Both filter arguments are null, so every cached row is read.
		List<Map<String, String>> cacheList = adDao.listCache(null, null);
		if(cacheList !=  null && !cacheList.isEmpty()){
			adExist = true;
			int count = cacheList.size();
			List<AdItem> list = new ArrayList<>();
			for (int index = 0; index < count; ++ index) {
				AdItem item = new AdItem();
				item.setId(cacheList.get(index).get("id"));
				item.setName(cacheList.get(index).get("name"));
				item.setLink(cacheList.get(index).get("link"));
				item.setText(cacheList.get(index).get("text"));
				item.setSculpture(cacheList.get(index).get("sculpture"));
				item.setDatetime(cacheList.get(index).get("datetime"));
				list.add(item);
			}
			// Every row is converted, but only index 0 is returned; a null or empty result returns
			// null instead.
			return list.get(0);
		}else{
			return null;
		}
	}

	//保存信息
	public void saveAdInfo(AdItem adInfo) {
		// Clearing first leaves only the new record in the table.
		deleteAllAd();  //先删除，再保存
		adDao.addCache(adInfo);
	}

	
}
