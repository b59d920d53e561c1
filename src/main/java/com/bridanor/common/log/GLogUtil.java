/*
 * Thin wrappers over android.util.Log. DEBUG is public and not final, so debug output can be
 * switched at runtime.
 */
package com.bridanor.common.log;

import android.util.Log;

/**
 * 日志工具类：debug 只在调试版本输出，info 与 error 始终输出。
 */
public class GLogUtil {

	public static boolean DEBUG = com.bridanor.hybrid.BuildConfig.DEBUG;

	public static void debug(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf makes a null message print as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
