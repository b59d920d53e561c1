package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the baidu push SDK, which no registry serves and whose push server can't be had.
 * startWork marks the app bound and delivers a bind result (appid, user id, channel id, kept per
 * install) to the app's push receiver as the broadcast {@link #ACTION_RECEIVE} with the extras
 * named below; isConnected, isPushEnabled and resumeWork keep that state. No message arrives by
 * itself: a message is the same broadcast with method {@link #METHOD_MESSAGE}.
 */
public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APPID = "appid";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_MESSAGE = "method_message";

	private static final String PREFS = "stub_push_manager";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * loginType is ignored, and the bind result (always error code 0) is made on the device and
	 * broadcast before this returns, while the Baidu SDK binds through its push server and reports
	 * the result later.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = prefs(context);
		String userId = sp.getString(EXTRA_USER_ID, null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			sp.edit().putString(EXTRA_USER_ID, userId)
					.putString(EXTRA_CHANNEL_ID, String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())))
					.commit();
		}
		sp.edit().putBoolean("bound", true).putBoolean("enabled", true).commit();
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_BIND);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APPID, apiKey == null ? "" : apiKey);
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, sp.getString(EXTRA_CHANNEL_ID, ""));
		context.sendBroadcast(intent);
	}

	public static boolean isConnected(Context context) {
		return prefs(context).getBoolean("bound", false);
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	public static void resumeWork(Context context) {
		prefs(context).edit().putBoolean("enabled", true).commit();
	}
}
