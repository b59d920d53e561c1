/*
 * Plain holder pairing an image's download address with the file name it is saved under. Both
 * fields start out null.
 */
package com.bridanor.app.model;

/**
 * 需下载保存的图片：地址与保存的文件名。
 */
public class GdappPicture {

	private String pictureUrl;
	private String pictureName;

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
}
