/*
 * Shared lookup of resource ids by name and type within the app package. Every getter goes through
 * getId, which returns 0 when no resource matches.
 */
package com.bridanor.common.custom;

import android.content.Context;

/**
 * 按资源名称查找资源（布局、控件、图片、字符串）。
 */
public class GResource {

	private static GResource instance;

	private Context mContext;

	private GResource(Context context) {
		// Falls back to the given context when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GResource getInstance(Context context) {
		if (instance == null) {
			instance = new GResource(context);
		}
		return instance;
	}

	/** 需先以getInstance(Context)初始化 */
	public static GResource getInstance() {
		// Returns null until getInstance(Context) has run once.
		return instance;
	}

	private int getId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getViewId(String name) {
		return getId(name, "id");
	}

	public int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	/** 资源不存在时返回null */
	public String getString(String name) {
		int id = getId(name, "string");
		// A missing string gives null here, whereas AppRString gives "" in the same case.
		return id == 0 ? null : mContext.getString(id);
	}
}
