package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng social SDK (no registry serves it): the share and sign-in platforms the
 * app names.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, SMS, EMAIL
}
