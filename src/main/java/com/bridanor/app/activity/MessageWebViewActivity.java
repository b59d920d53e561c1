/*
 * Shows a push-message page in a full-screen WebView. The URL comes from the launching intent,
 * with the last stored message id appended as a query parameter, and that stored id is reset to
 * "0" once the page is loaded. The GStore key "massagenum" is removed on create and destroy and
 * set to "1" after loading. Back presses step through WebView history first; otherwise the
 * activity closes through GApplication, and if no MainActivity is tracked the app's launcher
 * activity is started again.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.AppShortCutUtil;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.hybrid.R;

/**
 * @descp 消息推送webview作系统
 *
 */
public class MessageWebViewActivity extends WebViewActivity {
	public String TAG = MessageWebViewActivity.class.getSimpleName();
	private String url;
	private String title;
	private String hflag,rflag;
	/**
	 * Opened lazily from the private "save_messageId" file; onCreate and initView both check for
	 * null, so either can open it first.
	 */
	private SharedPreferences sp = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLogUtil.info(TAG, "onCreate");
		this.setContentView(R.layout.common_webview_layout);
		Intent intent = getIntent();
		GStore.getInst().removeObject("massagenum");
		if(sp==null){
		 sp=getSharedPreferences("save_messageId", MODE_PRIVATE);
		}
		String id=sp.getString("messageId", "0");
		// The id must be read before initView writes "0" over it: a stored "42" gives
		// url?messageId=42, while the next open gets messageId=0.
		url = intent.getStringExtra("url")+"?messageId="+id;
		title = intent.getStringExtra("title");
		hflag=intent.getStringExtra("hflag");
		rflag=intent.getStringExtra("rflag");
		((RelativeLayout) findViewById(R.id.common_title_bar)).setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);
		btn_left = (LinearLayout)findViewById(R.id.common_title_btn_back);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A value of 1 means MainActivity is still tracked, so closing this screen is
				// enough; otherwise the launcher activity is also started.
				if(GApplication.getInstance().isExist("com.bridanor.app.activity.MainActivity")== 1)
				GApplication.getInstance().back();
				else
			    {
					GApplication.getInstance().back();
					restartApplication();
				}
			}
		});
		initView();
		// 推送
		AppShortCutUtil.addNumShortCut(this,
				MessageWebViewActivity.class, true, "", true);

		
	}

	private void initView() {
		GLogUtil.info(TAG, "initViews");
		setWebView(R.id.gd_webview);
		getWebView().clearCache(true);
		getWebView().clearHistory();
		loadUrl(url);
       getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWebView().requestFocus();
				// Returning false means the listener does not consume the touch, so the WebView
				// still handles it after taking focus.
				return false;
			}
		});
		if(sp==null){
		  sp=getSharedPreferences("save_messageId", MODE_PRIVATE);
		}
		SharedPreferences.Editor edi=sp.edit();
	    edi.putString("messageId", "0");
	    edi.commit();
	    GStore.getInst().putObject("massagenum", "1");
		getWebView().requestFocus();

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtnCode = true;
		GLogUtil.debug(TAG,"goBack"+url);
		// Web history is used only when the WebView and the base class both allow going back and
		// the URL is not a login page; for a URL containing login.html, the key closes the
		// activity instead.
		if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK
				&& mWebView.canGoBack()&&getWebViewCanGoBack()&&!url.contains("login.html")) {
			Log.d("goBack", "goBack");
			mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(GApplication.getInstance().isExist("com.bridanor.app.activity.MainActivity")== 1)
			{
				GApplication.getInstance().back();
				rtnCode = false;
			} else {
					GApplication.getInstance().back();
					restartApplication();
				rtnCode = false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			rtnCode = true;
		} else {
			rtnCode = super.onKeyDown(keyCode, event);
		}
		return rtnCode;
	}




	@Override
	protected void onResume() {
		// Reloads the page every time the activity returns to the foreground.
		mWebView.reload();
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		GStore.getInst().removeObject("massageId");
		GStore.getInst().removeObject("massagenum");	
		getWebView().clearCache(true);
		getWebView().clearHistory();
		super.onDestroy();
	}
	
	/**
	 * 重启应用
	 */
	private void restartApplication() {
		// FLAG_ACTIVITY_CLEAR_TOP brings up the package's launcher activity and clears any
		// activities above it if it is already in the task.
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
