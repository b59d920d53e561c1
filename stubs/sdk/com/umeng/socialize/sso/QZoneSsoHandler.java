package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the umeng social SDK (no registry serves it): the QQ platform handler with the app's
 * QQ id and key.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	private final String appId;
	private final String appKey;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
