/*
 * Stateless helpers for manifest meta-data lookup, mapping relative page paths into the asset
 * folder, dp-to-pixel conversion and a blank check for EditText.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.bridanor.common.constant.GConstant;

/**
 * 通用工具：meta-data 读取、本地页面地址、尺寸换算。
 */
public class CommonUtil {

	/** 读取application的meta-data，不存在时返回null */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				// toString lets non-string meta-data such as integers come back as text.
				return info.metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 相对地址转为本地页面 file:///android_asset/gdres/app/ + url，绝对地址原样返回。
	 */
	public static String getLocalPage(String url) {
		// Anything containing "://" passes through as absolute, while "index.html" becomes the
		// asset path ending in "/app/index.html".
		if (url == null || url.contains("://")) {
			return url;
		}
		return "file:///android_asset/" + GConstant.GDRES + "/app/" + url;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 输入框内容去掉首尾空白后为空 */
	public static boolean isEmpty(EditText editText) {
		return editText.getText() == null || editText.getText().toString().trim().length() == 0;
	}
}
