/*
 * Plain holder for one cached user row, with all six fields as strings and no validation. UserDao
 * copies each getter into the column of the same name.
 */
package com.valdeNex.channel.bean;

/**
 * 用户信息
 */
public class UserItem {

	private String uid;
	private String username;
	private String sculpture;
	private String name;
	private String role;
	/**
	 * A null value here is stored as SQL NULL when UserDao puts it into ContentValues.
	 */
	private String idcard;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSculpture() {
		return sculpture;
	}

	public void setSculpture(String sculpture) {
		this.sculpture = sculpture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
}
