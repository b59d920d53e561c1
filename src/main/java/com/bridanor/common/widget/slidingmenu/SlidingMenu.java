/*
 * Stacks a full-size center view under an optional right-aligned view that starts hidden;
 * showRightView toggles the right view's visibility.
 */
package com.bridanor.common.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 中间内容与右侧菜单：showRightView 在右侧显示或收起菜单。
 */
public class SlidingMenu extends FrameLayout {

	private View mRightView;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenterView(View view) {
		// Index 0 puts it below any right view, since FrameLayout draws later children on top.
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRightView(View view) {
		// A second call replaces the previous right view.
		if (mRightView != null) {
			removeView(mRightView);
		}
		mRightView = view;
		view.setVisibility(View.GONE);
		// Wrap width and full height, pinned to the right edge.
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/** 显示右侧菜单，已显示时收起 */
	public void showRightView() {
		if (mRightView != null) {
			mRightView.setVisibility(mRightView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
