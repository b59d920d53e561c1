/*
 * Holds one update record from the server: download URL, latest version, minimum supported version
 * and update notes, all read through getters only.
 */
package com.bridanor.common.download;

/**
 * 更新服务器返回的版本记录。
 */
public class DownloadModel {

	/** 安装包下载地址 */
	private String url;
	/** 最新版本 */
	private String newversion;
	/** 低于此版本须强制更新 */
	private String supportversion;
	/** 更新说明 */
	private String updatemsg;

	public String getUrl() {
		return url;
	}

	public String getNewversion() {
		return newversion;
	}

	public String getSupportversion() {
		return supportversion;
	}

	public String getUpdatemsg() {
		return updatemsg;
	}
}
