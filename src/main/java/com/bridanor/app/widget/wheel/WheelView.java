/*
 * Bare View subclass with a two-argument constructor and no drawing or state of its own.
 */
package com.bridanor.app.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮选择控件；目前只有滚轮监听接口用到此类型。
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
