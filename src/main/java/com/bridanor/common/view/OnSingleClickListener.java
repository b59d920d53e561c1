/*
 * Runs doOnClick only when at least MIN_CLICK_DELAY ms have passed since the last accepted click;
 * e.g. accepted at 1000, ignored at 1500, accepted at 1800.
 */
package com.bridanor.common.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_DELAY 毫秒的点击被忽略。
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	public static final long MIN_CLICK_DELAY = 800;

	/**
	 * Starting one delay in the past lets the very first click through.
	 */
	private long lastClickTime = -MIN_CLICK_DELAY;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime >= MIN_CLICK_DELAY) {
			lastClickTime = now;
			doOnClick(v);
		}
	}

	public abstract void doOnClick(View v);
}
