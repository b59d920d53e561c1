/*
 * A full-screen web activity that, on creation, clears the WebView cache and history and loads the
 * first HTML file listed in the GDRES asset project. The back key needs two presses within 2.5
 * seconds to exit the app. Each resume posts refresh() to the page, and destroy clears the cache
 * again.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.hybrid.R;

import java.util.List;

public class FirstTimeInHtmlActivity extends WebViewActivity {

	public String TAG = "FirstTimeInHtmlActivity";
	private String url;
	private AppAssets mAppAssets;
	private List<String> urlList;
	/**
	 * Time of the last back press that only showed the exit hint; it starts at 0, so the first
	 * press always shows the hint.
	 */
	private long priorTime = 0L;
	private Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_layout);
		url = Constant.ECSERVER + "/m/login.html";
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);
		titleBar.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);
		initView();
		GLogUtil.debug(TAG, String.valueOf(DeviceUtil.DISPLAY_WIDTH));
		GLogUtil.debug(TAG,
				String.valueOf(CommonUtil.dip2px(this, DeviceUtil.DISPLAY_WIDTH)));
	}

	private void initView() {
		setWebView(R.id.gd_webview);
		// Clearing before the load means the page never comes from a previous session's cache or
		// history.
		getWebView().clearCache(true);    
		getWebView().clearHistory(); 
		mAppAssets = AppAssets.getInstance(mContext);
		urlList = mAppAssets.getFileNameList(GConstant.GDRES_PROJECT, "html");
		// Needs at least one html file in the asset list, otherwise get(0) throws.
		loadUrl("file:///android_asset/gdres/" + urlList.get(0));
		getWebView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taking focus on each touch keeps keyboard input going to the page; returning
				// false lets the WebView still handle the touch.
				getWebView().requestFocus();
				return false;
			}
		});
		getWebView().requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rz=false;
		GLogUtil.debug(TAG, "goBack"+ url);
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			  // Example: a press at t=0 shows the hint, a press at t=1800 ms exits, and a press at
			  // t=3000 ms after a hint shows the hint again. Other keys and repeat events go to
			  // the superclass.
			  if((System.currentTimeMillis() - priorTime) >= 2500){
				  Toast.makeText(this, "再按一次返回键退出"+GResource.getInstance().getString("app_name"), Toast.LENGTH_SHORT).show();
		          priorTime = System.currentTimeMillis();
		          rz = true;
			  }else{
				  exitApplication();
				  finish();
			  }
		}else{
			rz = super.onKeyDown(keyCode, event);
		}
		return rz;
	}

	@Override
	protected void onResume() {
		// Lets the page refresh its content each time the activity comes back to the front.
		post("refresh()");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		getWebView().clearCache(true);    
		getWebView().clearHistory(); 
		super.onDestroy();
	}
	
}
