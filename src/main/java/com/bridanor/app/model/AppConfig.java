/*
 * Config model whose only value is the welcome colour, kept as a string with no setter.
 */
package com.bridanor.app.model;

import com.bridanor.common.util.IBaseModel;

/**
 * gdres/app/appconfig.xml 中 system 节点的配置。
 */
public class AppConfig implements IBaseModel {

	/** 欢迎页背景色 */
	private String welecomecolor;

	public String getWelecomecolor() {
		return welecomecolor;
	}
}
