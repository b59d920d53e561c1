/*
 * Immutable holder of one share request: title, content, target link and image address, set once
 * in the constructor and only read through getters.
 */
package com.bridanor.common.webview;

/**
 * 页面发起的一次分享：标题、内容、链接与图片地址。
 */
public class ShareModel {

	private String title;
	private String content;
	private String targetUrl;
	private String imageUrl;

	public ShareModel(String title, String content, String targetUrl, String imageUrl) {
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
