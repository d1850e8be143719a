/*
 * Plain holder for one cached ad row, with every field kept as a string. AdDao writes each
 * getter's value into the table column of the same name.
 */
package com.valdeNex.channel.bean;

/**
 * 广告信息
 */
public class AdItem {

	private String id;
	private String name;
	private String link;
	private String text;
	private String sculpture;
	/**
	 * Kept as text; nothing in this class parses or checks the date format.
	 */
	private String datetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSculpture() {
		return sculpture;
	}

	public void setSculpture(String sculpture) {
		this.sculpture = sculpture;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
