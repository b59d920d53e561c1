/*
 * Activity host for a web page. Subclasses call setWebView after setting their layout; it finds
 * the loading views and lets WebPageSupport wire the WebView. Page messages, activity results and
 * host callbacks are then forwarded to that support object. The loading overlay rl_refresh is
 * shown by openLoadPage and hidden when a page finishes.
 */
package com.bridanor.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.hybrid.R;

/**
 * 承载网页的界面：WebView 与 js 接口（WebViewHelper）、WebviewHandler 消息及加载提示。
 */
public class WebViewActivity extends BaseActivity implements WebviewHandler.OnOperatePageListener,
		WebviewHandler.OnOperateOtherMessage, WebPageSupport.Host {

	private static final String TAG = "WebViewActivity";

	protected String title;
	protected String rflag;
	protected TextView titleTv;
	protected RelativeLayout titleBar;
	protected LinearLayout btn_menu, btn_refresh, btn_left;
	protected TextView errPrompt, friendlyPrompt;
	protected RelativeLayout rl_refresh;
	protected Button tv_transparent;
	protected ImageView imgPrompt;
	protected WebView mWebView;
	protected WebViewHelper helper;

	/**
	 * Created with this activity as host, so its getHostActivity and startForResult calls come
	 * back here.
	 */
	private final WebPageSupport support = new WebPageSupport(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 设置内容中 id 为 webViewId 的 WebView，并找到加载提示 */
	protected void setWebView(int webViewId) {
		// findViewById needs the content to be set already; an id that is missing leaves its field
		// null, which showLoading tolerates for rl_refresh.
		mWebView = (WebView) findViewById(webViewId);
		titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);
		rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);
		errPrompt = (TextView) findViewById(R.id.errPrompt);
		friendlyPrompt = (TextView) findViewById(R.id.friendlyPrompt);
		imgPrompt = (ImageView) findViewById(R.id.img_Prompt);
		tv_transparent = (Button) findViewById(R.id.tv_transparent);
		support.attach(mWebView, this);
		// helper exists only after attach; until then post does nothing.
		helper = support.helper;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void loadUrl(String url) {
		GLogUtil.debug(TAG, "loadUrl:" + url);
		mWebView.loadUrl(url);
	}

	/** 页面可以后退（当前不是错误页） */
	protected boolean getWebViewCanGoBack() {
		// Also false before setWebView, and while the error page from a failed load is current.
		return mWebView != null && !GConstant.URL_ERROR.equals(mWebView.getUrl());
	}

	/**
	 * Reached through pageFinished; an override replaces the closing of the loading view unless it
	 * calls super.
	 */
	public void onPageFinished(WebView view, String url) {
		closeLoadPage();
	}

	@Override
	public void pageFinished(WebView view, String url) {
		onPageFinished(view, url);
	}

	@Override
	public void post(String postmessage) {
		if (helper != null) {
			helper.post(postmessage);
		}
	}

	@Override
	public void handleOtherMessage(int pid, Bundle bundle) {
		support.handleOtherMessage(pid, bundle);
	}

	@Override
	public void openLoadPage() {
		WebPageSupport.showLoading(rl_refresh, true);
	}

	@Override
	public void closeLoadPage() {
		WebPageSupport.showLoading(rl_refresh, false);
	}

	@Override
	public void retValue(String value) {
		GLogUtil.debug(TAG, "retValue:" + value);
	}

	@Override
	public void logout() {
		support.logout();
	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	@Override
	public void startForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/** 界面没有详情页 */
	@Override
	public void openDetail() {
		GLogUtil.info(TAG, "no detail page in " + getClass().getSimpleName());
	}

	@Override
	public void closePage() {
		// Closing is delegated to GApplication.back.
		GApplication.getInstance().back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to the support object, which ignores request codes it does not
		// know.
		support.onActivityResult(requestCode, resultCode, data);
	}
}
