/*
 * Singleton that keeps the logged-in user in GStore under "userinfo" and keeps three page flags in
 * its own fields. setUser, setToken and clearUser change the stored user and reset set2Page, so
 * the page side pushes login data again. hasLogined checks the stored user for a non-empty token.
 */
package com.bridanor.common.manager;

import android.text.TextUtils;

import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.custom.GStore;

/**
 * 当前登录用户（存于GStore的"userinfo"，随GApplication.clearAll清除）及页面同步标志。
 * set2Page：登录信息已推送到页面；set3Page、set4Page：登录后需刷新的页面标志。
 */
public class UserInfoManager {

	private static final String USERINFO = "userinfo";

	private static UserInfoManager instance;

	private boolean set2Page = false;
	private boolean set3Page = false;
	private boolean set4Page = false;

	public static synchronized UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	/**
	 * 保存用户；登录信息需重新推送到页面。
	 *
	 * @param needRefresh 为true时页面加载后重新打开当前地址（页面内登录）
	 */
	public void setUser(UserInfoModel user, boolean needRefresh) {
		// A null user removes the entry, since GStore.putObject turns null into a removal.
		GStore.getInst().putObject(USERINFO, user);
		set2Page = false;
		set4Page = needRefresh;
	}

	public UserInfoModel getUser() {
		Object obj = GStore.getInst().getObject(USERINFO);
		// Anything else stored under the key reads as no user.
		return obj instanceof UserInfoModel ? (UserInfoModel) obj : null;
	}

	/** 记录登录token，没有用户时建一个只带token的用户 */
	public void setToken(String tokenId, String bindId) {
		UserInfoModel user = getUser();
		if (user == null) {
			user = new UserInfoModel();
			// GStore holds the reference, so the token set below on this object shows through
			// getUser without another put.
			GStore.getInst().putObject(USERINFO, user);
		}
		user.setTokenId(tokenId);
		user.setBindId(bindId);
		set2Page = false;
	}

	public void clearUser() {
		GStore.getInst().removeObject(USERINFO);
		set2Page = false;
		set3Page = false;
		set4Page = false;
	}

	/** 有用户且带有token时为已登录 */
	public static boolean hasLogined() {
		// Static, and reads through the singleton.
		UserInfoModel user = getInstance().getUser();
		return user != null && !TextUtils.isEmpty(user.getTokenId());
	}

	public boolean isSet2Page() {
		return set2Page;
	}

	public void set2Page(boolean set2Page) {
		this.set2Page = set2Page;
	}

	public void setSet3Page(boolean set3Page) {
		this.set3Page = set3Page;
	}

	public boolean isSet4Page() {
		return set4Page;
	}

	public void setSet4Page(boolean set4Page) {
		this.set4Page = set4Page;
	}
}
