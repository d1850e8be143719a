/*
 * Holds one row of the intro table: an id and a loaded value, both strings.
 */
package com.valdeNex.channel.bean;

/**
 * 引导信息
 */
public class IntroItem {

	private String id;
	private String loaded;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoaded() {
		return loaded;
	}

	public void setLoaded(String loaded) {
		this.loaded = loaded;
	}
}
