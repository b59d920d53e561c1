/*
 * Secondary web page screen opened with url, title, hflag and rflag extras. onCreate logs an
 * analytics event named by CharacterParser.getSelling of the title and wires the title bar and its
 * buttons, and initView loads the URL. Back, from the button or the key, steps through web history
 * before calling GApplication back. A menu pick switches to MainActivity with the chosen tab
 * stored in GStore.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpareActivity extends WebViewActivity {

	public String TAG = "SpareActivity";
	public String url;

	private String hflag = null;
	private String rflag = null;

	private LinearLayout btn_menu;
	private SpinerPopWindow mSpinerPopWindow;
	private List<String> nameList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_layout);

		// 输入框弹出时，将底部顶上去
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		/**
		 * get intent
		 */
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		// An empty or missing title becomes "unknown", so the analytics event, page tracking and
		// title text get a non-empty name.
		if (TextUtils.isEmpty(title)) {
			title = "unknown";
		}

		hflag = intent.getStringExtra("hflag");
		rflag = intent.getStringExtra("rflag");

		MobclickAgent.onEvent(this, CharacterParser.getInstance().getSelling(title));

		/**
		 * title bar
		 */
		final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);

		// hide title bar
		titleBar.setVisibility(View.GONE);
		// Only hflag "0" shows the bar; "1", null or any other value leaves it hidden.
		if ("0".equals(hflag)) {
			titleBar.setVisibility(View.VISIBLE);
		}
		if ("1".equals(hflag)) {
			titleBar.setVisibility(View.GONE);
		}

		LinearLayout backButton = (LinearLayout) findViewById(R.id.common_title_btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				/**
				 * user click back
				 */
				GConstant.TITLE = "";
				// Web history is used first; leaving the screen through GApplication happens only
				// when the web view cannot go back.
				if (getWebView().canGoBack()) {
					GLogUtil.info(TAG, "goBack:" + getWebView().getUrl());
					getWebView().goBack();
				} else {
					GApplication.getInstance().back();
				}
			}
		});

		/**
		 * slider list
		 */
		// Adding items to nameList from array resource
		String[] arrayName = getResources().getStringArray(R.array.tab_name);
		// nameList keeps tab_name's order, so a position picked in the popup is the index of that
		// tab name.
		for (int index = 0; index < arrayName.length; index++) {
			nameList.add(arrayName[index]);
		}
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		btn_menu = (LinearLayout) findViewById(R.id.btn_menu);
		// 弹出菜单所需的按钮
		if (btn_menu != null) {
			// The width is computed on each click, after layout, as two fifths of the title bar in
			// integer pixels, e.g. 1080 gives 1080*2/5 = 432.
			btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置弹窗的宽度
					mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 / 5);
					// 使得在AsDropDown()中设置的view生效
					mSpinerPopWindow.showAsDropDown(btn_menu);
				}
			});
		}

		btn_refresh = (LinearLayout) findViewById(R.id.btn_refresh);
		if (btn_refresh != null) {
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With rflag "1" the page reloads itself through its loadPage() function; any
					// other value, null included, reloads the whole web view.
					if (null != rflag && "1".equals(rflag)) {
						GLogUtil.debug(TAG, "rflag" + rflag);
						post("loadPage()");
					} else {
						mWebView.reload();
					}
				}
			});
		}
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			public void onItemClick(int pos) {
				// The position is handed to MainActivity through GStore; REORDER_TO_FRONT brings
				// an existing MainActivity forward instead of stacking a new one, and this screen
				// finishes.
				if (pos >= 0 && pos <= nameList.size()) {
					GStore.getInst().putObject("MainTaborder", pos);

					Intent intent = new Intent(SpareActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();

				}
			}
		});

		/**
		 * title text
		 */
		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);

		/**
		 * others
		 */
		initView();
		GLogUtil.debug(TAG, String.valueOf(DeviceUtil.DISPLAY_WIDTH));
		GLogUtil.debug(TAG, String.valueOf(CommonUtil.dip2px(this, DeviceUtil.DISPLAY_WIDTH)));
	}

	private void initView() {
		// Cache is cleared before the first load so the page is fetched fresh; onDestroy clears
		// cache and history again.
		setWebView(R.id.gd_webview);
		getWebView().clearCache(true);
		getWebView().clearHistory();
		loadUrl(url);

		// Each touch gives the web view focus so its input fields can take the keyboard; returning
		// false leaves the touch to the web view's own handling.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * user click back
		 */
		GConstant.TITLE = "";
		GLogUtil.debug(TAG, "goBack" + url);
		// GConstant.TITLE is cleared for every key, not only back. A back press with repeat count
		// 0 navigates and returns false, MENU is consumed with true, and other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getWebView().canGoBack()) {
				GLogUtil.info(TAG, "goBack:" + getWebView().getUrl());
				getWebView().goBack();
			} else {
				GApplication.getInstance().back();
			}
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Meant for EditText views: on focus the hint moves into the view's tag, on blur it is
	 * restored from there, so focus must be gained before it is lost, and any earlier tag is
	 * overwritten.
	 */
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

	@Override
	protected void onResume() {
		post("refresh()");
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		getWebView().clearCache(true);
		getWebView().clearHistory();
		super.onDestroy();
	}
}
