package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the umeng social SDK's WeChat handler (no registry serves the SDK): the WeChat
 * friend or moments platform with the app's WeChat id and secret.
 */
public class UMWXHandler extends UMSsoHandler {

	private final String appId;
	private final String appSecret;
	private boolean toCircle;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setRefreshTokenAvailable(boolean refreshTokenAvailable) {
		this.refreshTokenAvailable = refreshTokenAvailable;
	}
}
