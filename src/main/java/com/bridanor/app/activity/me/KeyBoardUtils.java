/*
 * Decides whether a touch falls outside the focused text field, so that the caller can hide the
 * keyboard.
 */
package com.bridanor.app.activity.me;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 软键盘相关。
 */
public class KeyBoardUtils {

	/** 获得焦点的是输入框，而点击落在它之外时为true（此时应收起键盘） */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (!(v instanceof EditText)) {
			return false;
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		float x = event.getX(), y = event.getY();
		// Compares the touch point against the view's window position plus its size. A point
		// exactly on an edge counts as inside.
		return x < location[0] || x > location[0] + v.getWidth() || y < location[1] || y > location[1] + v.getHeight();
	}
}
