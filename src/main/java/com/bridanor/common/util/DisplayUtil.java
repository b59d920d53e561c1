/*
 * Delegates to CommonUtil.dip2px, so it rounds the same way.
 */
package com.bridanor.common.util;

import android.content.Context;

/**
 * 屏幕尺寸换算。
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		return CommonUtil.dip2px(context, dipValue);
	}
}
