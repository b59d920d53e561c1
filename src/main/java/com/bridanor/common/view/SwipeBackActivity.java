/*
 * Base activity that wraps its screen in a SwipeBackLayout and drives a shared title bar, finding
 * each title view by resource name through GResource. onCreate inflates the layout and attaches it
 * to this activity. Each title setter looks its view up again and wires clicks to back() or
 * onRightButtonClick(). back() goes through onBackPressed, which calls GApplication.back() before
 * the normal back handling. The visibility flags only record what was last requested.
 */
package com.bridanor.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.fragment.BaseFragmentActivity;

public class SwipeBackActivity extends BaseFragmentActivity{

	protected SwipeBackLayout layout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with no parent and attached only after super.onCreate, so the
		// base class has already set up the activity.
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				GResource.getInstance().getLayoutId("swipeback"), null);
				layout.attachToActivity(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// GApplication is told first; super.onBackPressed then finishes or pops as usual, so any
		// override must keep both calls.
		GApplication.getInstance().back();
		super.onBackPressed();
	};

	/**初始化控件动作*/
	@Override
	protected void initActions() {
	}
	/**加载数据*/
	@Override
	protected void loadData() {
	}
	/**初始化视图*/
	@Override
	protected void initViews() {
	}
	
	
	/**界面标题文字*/
	protected TextView mTitleText;
	/**标题是否显示*/
	private boolean mTitleVisible = true;
	/**界面右侧按钮*/
	private Button mTitleRightButton;
	/**右侧按钮是否显示*/
	private boolean mTitleRightButtonVisible = false;
	/**界面左侧按钮*/
	private LinearLayout mTitleBackButton;
	/**左侧按钮是否显示*/
	private boolean mTitleBackButtonVisible = false;
	
	@Override
	protected void setBarTitle(String name) {
		// Setting a title always marks the title as visible. A layout without the title view just
		// leaves the text unset.
		mTitleVisible = true;
		mTitleText = (TextView)findViewById(GResource.getInstance().getViewId("common_title_tv_text"));
		if(mTitleText != null){
			mTitleText.setText(name);
		}
	}
	/**设置返回是否显示*/
	@Override
	public void setTitleBackButtonVisible(boolean visible) {
		mTitleBackButtonVisible = visible;
		mTitleBackButton = (LinearLayout) findViewById(GResource.getInstance(this).getViewId("common_title_btn_back"));
		// Only a true value changes the view: it shows the button and makes a tap call back(). A
		// false value stores the flag and leaves the button as it was.
		if(mTitleBackButtonVisible){
			mTitleBackButton.setVisibility(View.VISIBLE);
			mTitleBackButton.setOnClickListener( new OnSingleClickListener(){
				@Override
				public void doOnClick(View v) {
					back();
				}
			});
		}
	}
	
	/**设置右侧按钮是否显示*/
	@Override
	public void setTitleRightButtonVisible(boolean visible) {
		mTitleRightButtonVisible = visible;
		mTitleRightButton = (Button) findViewById(GResource.getInstance(this).getViewId("common_title_btn_right"));
		// Unlike the back button, a missing right button is tolerated. True shows it and routes
		// taps to onRightButtonClick; false hides it with GONE.
		if(mTitleRightButtonVisible && mTitleRightButton != null){
			mTitleRightButton.setVisibility(View.VISIBLE);
			mTitleRightButton.setOnClickListener( new OnSingleClickListener(){
				@Override
				public void doOnClick(View v) {
					onRightButtonClick();
				}
			});
		}
		if((mTitleRightButtonVisible == false) && mTitleRightButton != null){
			mTitleRightButton.setVisibility(View.GONE);
		}
	}
	/**
	 * 界面右侧按钮被点击
	 * 子类重写
	 */
	@Override
	protected void onRightButtonClick(){}
	/**返回动作*/
	@Override
	protected void back(){
		onBackPressed();
	}

	@Override
	public boolean isTitleVisible() {
		return mTitleVisible;
	}
	
	@Override
	public void setTitleVisible(boolean visible) {
		// Only the flag changes; no view is shown or hidden here.
		mTitleVisible = visible;
	}

}
