/*
 * Record of a user who signed in on this device, plus two static helpers for the avatar that use
 * Universal Image Loader's disk cache. cacheImg starts a load so the file lands in the cache, and
 * getCacheImg later decodes it from there.
 */
package com.bridanor.app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * 在本机登录过的用户：手机号、密码与头像地址（登录界面的用户列表）。
 */
public class LoginUserInfo {

	private String phone;
	private String pwd;
	private String imgUrl;

	public LoginUserInfo() {
	}

	public LoginUserInfo(String phone, String pwd, String imgUrl) {
		this.phone = phone;
		this.pwd = pwd;
		this.imgUrl = imgUrl;
	}

	/** 通过图片加载器把头像存入磁盘缓存 */
	public static void cacheImg(String imgUrl, Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
		// The load runs without a listener, so the caller is not told when caching finishes.
		// getCacheImg returns null until the file is in the cache. The context parameter is not
		// used.
		ImageLoader.getInstance().loadImage(imgUrl, options, null);
	}

	/** 磁盘缓存中的头像，没有时返回null */
	public static Bitmap getCacheImg(String imgUrl, Context context) {
		File file = DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache());
		return file == null ? null : BitmapFactory.decodeFile(file.getPath());
	}

	public String getPhone() {
		return phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
