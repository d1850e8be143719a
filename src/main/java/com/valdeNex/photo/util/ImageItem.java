/*
 * One image: its MediaStore id, its file path and a selection flag, exposed both as public fields
 * and through accessors.
 */
package com.valdeNex.photo.util;

/**
 * 一张图片: 相册里的id与本地路径, isSelected为选图界面的勾选状态
 */
public class ImageItem {
	public String imageId;
	public String imagePath;
	public boolean isSelected = false;

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
