/*
 * Wraps an activity's content and lets a rightward drag that starts at the left edge slide it;
 * releasing past a third of the width calls GApplication.removeActivity, otherwise the content
 * slides back. The down position and the dragging flag are shared between the intercept and touch
 * callbacks.
 */
package com.bridanor.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridanor.common.custom.GApplication;

/**
 * 右滑返回布局（swipeback 布局的根）：attachToActivity 把界面内容包进本布局，
 * 从左边缘向右拖过内容宽度的三分之一后松手即关闭界面（并移出GApplication的界面列表）。
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity mActivity;
	private View mContentView;
	private final int mTouchSlop;
	/** 可开始拖动的左边缘宽度 */
	private final int mEdgeSize;
	private float mDownX;
	private boolean mDragging;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 20 dp converted to pixels and rounded to the nearest pixel.
		mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Call once per activity; the decor's first child at call time is moved into this layout,
	 * which then becomes a child of the decor.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging starts only when the down was inside the edge strip and the finger has
			// moved right by more than the touch slop; returning true then routes the rest of the
			// gesture to onTouchEvent.
			if (mDownX <= mEdgeSize && ev.getX() - mDownX > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContentView == null) {
			return super.onTouchEvent(ev);
		}
		// Clamped at zero so the content never moves left of its place.
		float dx = Math.max(0, ev.getX() - mDownX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture only for downs inside the edge strip, so later moves reach this
			// view.
			return mDownX <= mEdgeSize;
		case MotionEvent.ACTION_MOVE:
			mContentView.setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Only a real release beyond one third of the width closes the screen; on a 900 px
			// wide layout that means more than 300 px. A cancel always snaps back.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
				GApplication.getInstance().removeActivity(mActivity);
			} else {
				mContentView.setTranslationX(0);
			}
			return true;
		default:
			return true;
		}
	}
}
