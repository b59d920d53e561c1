package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the umeng analytics SDK, which no registry serves: each call is only written to the
 * log; nothing is recorded and nothing leaves the app.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * The error argument is dropped and not even logged, where umeng's SDK reports it to its
	 * server.
	 */
	public static void reportError(Context context, String error) {
		Log.d(TAG, "error report kept local");
	}

	public static void flush(Context context) {
	}
}
