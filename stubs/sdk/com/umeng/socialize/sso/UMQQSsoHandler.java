package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the umeng social SDK (no registry serves it): the QQ platform handler with the app's
 * QQ id and key.
 */
public class UMQQSsoHandler extends UMSsoHandler {

	private final String appId;
	private final String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * Empty, unlike umeng, which keeps the URL.
	 */
	public void setTargetUrl(String targetUrl) {
	}
}
