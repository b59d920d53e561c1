package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the umeng social service (no registry serves the SDK, and share and WeChat/QQ
 * sign-in services can't be had): openShare keeps the content set for each platform and shows
 * nothing; a sign-in (doOauthVerify) answers onError, as there is no sign-in service here, and
 * getPlatformInfo answers without user information.
 */
public class UMSocialService {

	/** Status getPlatformInfo answers with: no platform could be reached. */
	public static final int STATUS_UNAVAILABLE = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private final List<BaseShareContent> shareMedias = new ArrayList<BaseShareContent>();
	private boolean shareOpened;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedias.add(media);
	}

	public void openShare(Activity activity, boolean forceToShareBoard) {
		shareOpened = true;
	}

	/**
	 * Both callbacks run on the caller's thread before this returns, whereas umeng's sign-in calls
	 * back later, after the platform's own sign-in screen.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException("没有可用的" + platform + "登录服务"), platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		listener.onComplete(STATUS_UNAVAILABLE, null);
	}
}
