/*
 * Read-only holder for one push message, with title, content, page url and message id, and no
 * setters.
 */
package com.bridanor.app.push;

/**
 * 推送的一条消息。
 */
public class MessageModel {

	private String title;
	private String content;
	/** 消息页面，相对 gdres/app/ 的地址 */
	private String url;
	private String messageId;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getMessageId() {
		return messageId;
	}
}
