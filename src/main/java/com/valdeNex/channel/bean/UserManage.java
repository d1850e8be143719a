/*
 * Caches user profile data through UserDao behind a lazily created singleton; the first getManage
 * call fixes the helper's context and later arguments are ignored. getUserInfo looks a user up by
 * uid, and getUserInfoDefault returns the first stored user. updateUserInfo reads the stored row,
 * overwrites selected fields and writes it back through saveUserInfo, which clears the table
 * before adding. As a result, the table holds at most the one user added last by this class.
 */
package com.valdeNex.channel.bean;

import android.database.SQLException;

import com.valdeNex.channel.dao.UserDao;
import com.valdeNex.channel.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 用户个人信息管理
 */
public class UserManage {
	
	private UserDao userDao;
	public static UserManage userManage;
	/**
	 * Shared placeholder that getUserInfo returns when a uid has no stored row; updateUserInfo
	 * tells that case apart by comparing references.
	 */
	public static UserItem userInfo = new UserItem();
	private boolean userExist = false;
	
	private UserManage(SQLHelper helper) throws SQLException {
		if (userDao == null) {
			userDao = new UserDao(helper.getContext());
		}
	}
	
	public static UserManage getManage(SQLHelper helper) throws SQLException {
		if (userManage == null) {
			userManage = new UserManage(helper);
		}
		return userManage;
	}
	
	public void deleteAllUser() {
		userDao.clearFeedTable();
	}
	

	public UserItem getUserInfo(String userId) {
		
		// A null or empty id returns null without querying.
		if(userId != null && !"".equals(userId)){
			// The uid is bound as a query argument for the "uid= ?" placeholder rather than pasted
			// into the selection text.
			List<Map<String, String>> cacheList = userDao.listCache("uid= ?", new String[]{userId});
			if(cacheList !=  null && !cacheList.isEmpty()){
				userExist = true;
				int count = cacheList.size();
				List<UserItem> list = new ArrayList<>();
				for (int index = 0; index < count; ++ index) {
					UserItem item = new UserItem();
					item.setUid(cacheList.get(index).get("uid"));
					item.setUsername(cacheList.get(index).get("username"));
					item.setSculpture(cacheList.get(index).get("sculpture"));
					item.setName(cacheList.get(index).get("name"));
					item.setRole(cacheList.get(index).get("role"));
					item.setIdcard(cacheList.get(index).get("idcard"));
					list.add(item);
				}
				// When several rows match, only the first is returned.
				return list.get(0);
			}else{
				// An unmatched uid returns the shared placeholder, not null, so callers that only
				// test for null treat it as found.
				return userInfo;
			}
		}else{
			return null;
		}
	}
	
	//获取第一个
	public UserItem getUserInfoDefault(){
		// With no filter, this returns whichever row comes first, or null when the table is empty.
		List<Map<String, String>> cacheList = userDao.listCache(null, null);
		if(cacheList !=  null && !cacheList.isEmpty()){
			userExist = true;
			int count = cacheList.size();
			List<UserItem> list = new ArrayList<>();
			for (int index = 0; index < count; ++ index) {
				UserItem item = new UserItem();
				item.setUid(cacheList.get(index).get("uid"));
				item.setUsername(cacheList.get(index).get("username"));
				item.setSculpture(cacheList.get(index).get("sculpture"));
				item.setName(cacheList.get(index).get("name"));
				item.setRole(cacheList.get(index).get("role"));
				item.setIdcard(cacheList.get(index).get("idcard"));
				list.add(item);
			}
			return list.get(0);
		}else{
			return null;
		}
	}

	/**
	 * 保存和更新
	 * @param uid
	 * @param username
	 * @param sculpture
	 * @param name
	 * @param role
	 * @param idcard
	 */
	public void updateUserInfo(String uid,String username,String sculpture,
				String name,String role,String idcard) {
		
		// Only non-null, non-empty arguments overwrite fields, so an empty string never clears a
		// value. A null or empty uid, or one with no stored row (getUserInfo then gives the shared
		// userInfo), does nothing.
		if(uid != null && !"".equals(uid)){
			UserItem uitem = getUserInfo(uid);
			if(uitem!=null && uitem!=userInfo){
				if(username!=null && !"".equals(username)){
					uitem.setUsername(username);
				}
				if(sculpture!=null && !"".equals(sculpture)){
					uitem.setSculpture(sculpture);
				}
				if(name!=null && !"".equals(name)){
					uitem.setName(name);
				}
				if(role!=null && !"".equals(role)){
					uitem.setRole(role);
				}
				if(idcard!=null && !"".equals(idcard)){
					uitem.setIdcard(idcard);
				}
				// All six fields of the loaded item are written back, including those that were
				// left unchanged.
				saveUserInfo(uitem);
			}
		}
		
	}
	
	//保存
	public void saveUserInfo(UserItem userInfo) {
		// Every stored user is deleted before the single item is added; the parameter hides the
		// static userInfo field inside this method.
		deleteAllUser();
		userDao.addCache(userInfo);
	}

	
}
