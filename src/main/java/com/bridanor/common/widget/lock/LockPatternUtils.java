/*
 * Keeps only the context passed at construction and has no other state or behavior.
 */
package com.bridanor.common.widget.lock;

import android.content.Context;

/**
 * 手势密码工具，GApplication 启动时创建。
 */
public class LockPatternUtils {

	private final Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}
}
