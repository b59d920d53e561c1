package com.umeng.socialize.media;

/**
 * Stand-in for the umeng social SDK's share content (no registry serves the SDK): what one platform
 * would share.
 */
public class BaseShareContent {

	private String title;
	private String content;
	private String targetUrl;
	private UMImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}
}
