/*
 * Singleton over the "gd_preference" SharedPreferences file. Typed getters and setters wrap fixed
 * keys, and every write uses commit. Each write is therefore on disk when the call returns, and it
 * blocks the calling thread until then.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的本地设置：登录名、密码、tokenid、首次进入标志、欢迎图片名与推送标识。
 */
public class PreferenceUtil {

	private static final String FILE = "gd_preference";
	private static final String LOGIN_NAME = "loginName";
	private static final String PASSWORD = "password";
	private static final String IS_SAVE_INFO = "isSaveInfo";
	private static final String IS_FIRST_IN = "isFirstIn";
	private static final String BG_IMG_NAME = "bgImgName";
	private static final String PUSH_APPID = "appid";
	private static final String PUSH_USERID = "userid";
	private static final String PUSH_CHANNELID = "channelid";

	private static PreferenceUtil instance;

	private SharedPreferences sp;

	private PreferenceUtil(Context context) {
		// Only the application context is kept, so holding the singleton does not hold an
		// Activity.
		sp = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		// Missing keys read as "", so callers check for emptiness rather than null.
		return sp.getString(key, "");
	}

	public void removeByKey(String key) {
		// Removal is also committed synchronously.
		sp.edit().remove(key).commit();
	}

	public String getLoginName() {
		return getString(LOGIN_NAME);
	}

	public void setLoginName(String loginName) {
		saveString(LOGIN_NAME, loginName);
	}

	public String getPassword() {
		return getString(PASSWORD);
	}

	public void setPassword(String password) {
		saveString(PASSWORD, password);
	}

	public boolean isSaveInfo() {
		// Off until setIsSaveInfo(true) has been stored.
		return sp.getBoolean(IS_SAVE_INFO, false);
	}

	public void setIsSaveInfo(boolean isSaveInfo) {
		sp.edit().putBoolean(IS_SAVE_INFO, isSaveInfo).commit();
	}

	public boolean isFirstIn() {
		// Defaults to true, so a fresh install counts as the first entry until setisFirstIn(false)
		// is called.
		return sp.getBoolean(IS_FIRST_IN, true);
	}

	public void setisFirstIn(boolean isFirstIn) {
		sp.edit().putBoolean(IS_FIRST_IN, isFirstIn).commit();
	}

	public String getBgImgName() {
		return getString(BG_IMG_NAME);
	}

	public void setBgImgName(String name) {
		saveString(BG_IMG_NAME, name);
	}

	/** 保存推送绑定返回的标识 */
	public void setPushInfo(String appid, String userid, String channelid) {
		// The three values go into one edit and one commit, so they are saved together.
		sp.edit().putString(PUSH_APPID, appid).putString(PUSH_USERID, userid).putString(PUSH_CHANNELID, channelid)
				.commit();
	}

	/** 推送绑定返回的appid */
	public String getIsAppidInfo() {
		return getString(PUSH_APPID);
	}

	/** 推送绑定返回的userid */
	public String getIsUseridInfo() {
		return getString(PUSH_USERID);
	}

	/** 推送绑定返回的channelid */
	public String getIsChannelidInfo() {
		return getString(PUSH_CHANNELID);
	}
}
