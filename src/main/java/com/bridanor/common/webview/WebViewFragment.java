/*
 * Fragment host for a web page inside a screen that implements OnOperateFragemntListener.
 * Subclasses call setWebView, and mCallback must be set before openDetail, closePage or a module
 * message, which WebPageSupport sends straight to mCallback.onOpenFragemnt. Messages, results and
 * loading state are handled as in WebViewActivity, through this fragment's own WebPageSupport.
 */
package com.bridanor.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;

/**
 * 承载网页的Fragment（ModuleActivity 中的主页面、详情页、右侧菜单）。
 */
public class WebViewFragment extends Fragment implements WebviewHandler.OnOperatePageListener,
		WebviewHandler.OnOperateOtherMessage, WebPageSupport.Host {

	private static final String TAG = "WebViewFragment";

	/** 宿主界面：打开、关闭详情页与右侧菜单 */
	public interface OnOperateFragemntListener {
		void onOpenFragemnt();

		void onOpenFragemnt(String title, String detailUrl, String hflag, String rflag);

		void onCloseFragemnt();

		void onOpenRightFragemnt();

		void onLoadUrl(String mainUrl, String detailUrl);
	}

	protected String title;
	protected String rflag;
	protected TextView titleTv;
	protected RelativeLayout titleBar;
	protected LinearLayout btn_menu, btn_refresh;
	protected TextView errPrompt, friendlyPrompt;
	protected RelativeLayout rl_refresh;
	protected Button tv_transparent;
	protected ImageView imgPrompt;
	protected WebView mWebView;
	protected WebViewHelper helper;
	/**
	 * Used without null checks, so it must be assigned before a page can send open or close
	 * messages.
	 */
	protected OnOperateFragemntListener mCallback;

	private final WebPageSupport support = new WebPageSupport(this);

	protected void setWebView(WebView webView) {
		mWebView = webView;
		// Must run before post or onRefresh, which use helper and mWebView directly.
		support.attach(webView, this);
		helper = support.helper;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs with the fields as the subclass left them, so errPrompt gets a click action only if
		// it was assigned before this call.
		initWidgetActions(view);
	}

	/** 提示控件的动作：点击错误提示重新加载 */
	protected void initWidgetActions(View view) {
		if (errPrompt != null) {
			errPrompt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt is hidden before the refresh so it disappears at once.
					errPrompt.setVisibility(View.GONE);
					onRefresh();
				}
			});
		}
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void loadUrl(String url) {
		GLogUtil.debug(TAG, "loadUrl:" + url);
		mWebView.loadUrl(url);
	}

	/** 刷新：rflag 为 "1" 时由页面的 loadPage() 重绘，否则重新加载 */
	public void onRefresh() {
		// With "1" the page's own loadPage() redraws it without a reload.
		if ("1".equals(rflag)) {
			post("loadPage()");
		} else {
			mWebView.reload();
		}
	}

	/** 清除重复打开检查所记的地址，使同一页面可再次打开 */
	public void clearReOpenurl() {
		// Removes the "reopen" entry from GStore.
		GStore.getInst().removeObject("reopen");
	}

	@Override
	public void post(String postmessage) {
		helper.post(postmessage);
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
	public void pageFinished(WebView view, String url) {
		// Unlike WebViewActivity, there is no overridable hook: a finished page only hides the
		// loading view.
		closeLoadPage();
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
		// getActivity returns null while the fragment is detached, so support calls need an
		// attached fragment.
		return getActivity();
	}

	@Override
	public void startForResult(Intent intent, int requestCode) {
		// Uses the fragment's own startActivityForResult, so results arrive in this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void openDetail() {
		mCallback.onOpenFragemnt();
	}

	@Override
	public void closePage() {
		mCallback.onCloseFragemnt();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		support.onActivityResult(requestCode, resultCode, data);
	}
}
