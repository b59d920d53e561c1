/*
 * Adds a short toast helper on top of SwipeBackActivity.
 */
package com.bridanor.common.base;

import android.widget.Toast;

import com.bridanor.common.view.SwipeBackActivity;

/**
 * 大部分界面的基类：可右滑返回，带标题栏、进度框与退出操作，另加 showToast。
 */
public class BaseActivity extends SwipeBackActivity {

	public void showToast(String msg) {
		// Uses this activity as the context and the short duration.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
