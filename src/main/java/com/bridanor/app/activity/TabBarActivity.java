/*
 * Tab screen hosting a web view that loads the url extra, or the user's taburl for the tab titled
 * "管理", and registers a receiver for NEED_SET_LOCALSTORAGE. setLocalstorage runs after each
 * finished page, on each resume and on that broadcast; it pushes the logged-in user's fields into
 * the page through setUser2LocalStorage and loadParam, then posts refresh(). Whether the push
 * happens, and whether the page reloads after login, depends on the set2Page and set4Page flags
 * held in the UserInfoManager singleton. The back key goes to the page as a backbutton event,
 * except on a /home URL, where two presses within 2.5 seconds finish and exit the process.
 */
package com.bridanor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.hybrid.R;

public class TabBarActivity extends WebViewActivity {

	public String TAG = "TabBarActivity";

	public String url;

	public String title;

	// 记录第一次按下返回键的系统时间
	private long priorTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_layout);

		/**
		 * get intent
		 */
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		UserInfoModel userInfo = UserInfoManager.getInstance().getUser();
		// 按钮切换
		if (userInfo != null && userInfo.getTaburl() != null && !"".equals(userInfo.getTaburl())) {
			if ("管理".equals(title)) {
				if (!"".equals(userInfo.getTaburl())) {
					url = userInfo.getTaburl();
				}
			}
		}
		title = intent.getStringExtra("title");
		/**
		 * title bar
		 */
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);

		// hide title bar
		titleBar.setVisibility(View.GONE);

		/**
		 * title text
		 */
		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);

		/**
		 * others
		 */
		initView();
		/* 注册广播接收 */
		initReceiver();
	}

	private void initView() {
		setWebView(R.id.gd_webview);
		getWebView().clearCache(true);
		getWebView().clearHistory();
		loadUrl(url);
		getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				getWebView().requestFocus();
				return false;
			}
		});
		getWebView().requestFocus();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		UserInfoModel userInfo = UserInfoManager.getInstance().getUser();
		// For the "管理" tab with a taburl, clearing set2Page lets setLocalstorage below push the
		// user data again after each finished load.
		if (userInfo != null && userInfo.getTaburl() != null && !"".equals(userInfo.getTaburl())) {
			if ("管理".equals(title)) {
				UserInfoManager.getInstance().set2Page(false);
				UserInfoManager.getInstance().setSet3Page(false);
			}
		}
		// 登录成功加载localstorage
		setLocalstorage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GLogUtil.debug(TAG, "goBack" + url);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// priorTime starts at 0, so the first press lands here. It only changes when the toast
			// shows on a /home page, and a press within 2500 ms of that finishes and exits. For
			// example, with the toast at t, a press at t+1000 exits and a press at t+3000 shows
			// the toast again.
			if (System.currentTimeMillis() - priorTime >= 2500) {
				if (getWebView().getUrl() == null || !getWebView().getUrl().contains("/home")) {
					// 页面返回键监听
					post("gUtil.fireEventDoc('backbutton')");
				} else {
					GLogUtil.info(TAG, "goBack:" + getWebView().getUrl());
					Toast.makeText(this, "再按一次返回键退出" + GResource.getInstance().getString("app_name"), Toast.LENGTH_SHORT)
							.show();
					priorTime = System.currentTimeMillis();
				}
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {

			EditText textView = (EditText) v;

			String hint;

			if (hasFocus) {

				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String escapeJs(Object value) {
		// Backslashes are doubled first so the ones added for quotes and line breaks are not
		// doubled again, e.g. a'b\ becomes a\'b\\. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	/**
	 * 设置localstorage
	 * 
	 */
	private void setLocalstorage() {
		// set2Page true means the data is already in the page, so only refresh() is posted.
		if (!UserInfoManager.getInstance().isSet2Page()) {
			GLogUtil.debug(TAG, "setLocalstorage");
			if (UserInfoManager.getInstance().hasLogined()) {
				// 登录成功情况下，通知js向localstorage里设置登录信息
				UserInfoModel userInfo = UserInfoManager.getInstance().getUser();
				// Set before posting, so later calls skip the push until the flag is cleared, as
				// onPageFinished does for the "管理" tab and the logged-out branch does here.
				UserInfoManager.getInstance().set2Page(true);
				// Arguments are positional and must follow the parameter order of
				// setUser2LocalStorage and loadParam in the page. The password stays out of the
				// page: its place is left empty.
				post("setUser2LocalStorage('" + escapeJs(userInfo.getUserId()) + "','" + escapeJs(userInfo.getTokenId())
						+ "','" + escapeJs(userInfo.getHyName()) + "','" + escapeJs(userInfo.getBindName()) + "','"
						+ escapeJs(userInfo.getUserType()) + "','')");
				// loadParam gets twelve values; the member code fills both of the first two.
				post("loadParam('" + escapeJs(userInfo.getMemberCode()) + "','" + escapeJs(userInfo.getMemberCode())
						+ "','" + escapeJs(userInfo.getRoleCode()) + "','" + escapeJs(userInfo.getCompanyCode()) + "','"
						+ escapeJs(userInfo.getCompanyName()) + "','" + escapeJs(userInfo.getOrgCode()) + "','"
						+ escapeJs(userInfo.getMemberCompany()) + "','" + escapeJs(userInfo.getOperatorCode()) + "','"
						+ escapeJs(userInfo.getUserType()) + "','" + escapeJs(userInfo.getRoleName()) + "','"
						+ escapeJs(userInfo.getOperatorIdentity()) + "','" + escapeJs(userInfo.getOperatorUser()) + "')");
				// 登录成功，刷新当前页面
				if (UserInfoManager.getInstance().isSet4Page()) {
					// With set4Page set, the page reloads once after login, from taburl when
					// present and the current url otherwise; the flag is then cleared. This
					// replaces url for any tab, not only "管理".
					if (userInfo.getTaburl() != null && !"".equals(userInfo.getTaburl())) {
						url = userInfo.getTaburl();
					}
					loadUrl(url);
					UserInfoManager.getInstance().setSet4Page(false);
				}
			} else {
				// 未登录情况下设置2Page flag 为false
				UserInfoManager.getInstance().set2Page(false);
			}
		}
		post("refresh()");
	}

	@Override
	protected void onResume() {
		setLocalstorage();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		getWebView().clearCache(true);
		getWebView().clearHistory();
		// 销毁时反注册广播接收者
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	private MessageReceiver messageReceiver;

	/**
	 * 初始化广播
	 */
	private void initReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("NEED_SET_LOCALSTORAGE");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the activity.
		registerReceiver(messageReceiver, filter);
	}

	/**
	 * 广播接收
	 */
	public final class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When set2Page is already true the broadcast does nothing, not even the refresh()
			// post that setLocalstorage would add.
			if (!UserInfoManager.getInstance().isSet2Page()) {
				// 设置localstorage
				setLocalstorage();
			}
			GLogUtil.debug(TAG, "onReceive:" + url);
		}
	}
}
