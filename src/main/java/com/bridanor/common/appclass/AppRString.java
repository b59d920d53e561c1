/*
 * Shared lookup of string resources by name through the application context, with dots in the name
 * mapped to underscores.
 */
package com.bridanor.common.appclass;

import android.content.Context;

/**
 * 按名称读取字符串资源。
 */
public class AppRString {

	private static AppRString instance;

	private Context mContext;

	private AppRString(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AppRString getInstance(Context context) {
		if (instance == null) {
			instance = new AppRString(context);
		}
		return instance;
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	/** 名称为name的字符串资源（名称中的"."对应资源名中的"_"），不存在时返回"" */
	public String getRString(String name) {
		// For example, "login.title" looks up login_title. getIdentifier returns 0 for an unknown
		// name, which gives the empty string.
		int id = mContext.getResources().getIdentifier(name.replace('.', '_'), "string", mContext.getPackageName());
		return id == 0 ? "" : mContext.getString(id);
	}
}
