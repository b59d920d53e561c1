/*
 * Fragment that shows the local page rightmenu.html in a narrow web view column. onAttach keeps
 * the host activity as the listener callback, then onCreateView inflates the shared web view
 * layout. findView then fixes the column's width, hides its title bar, registers the web view and
 * loads the page.
 */
package com.bridanor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.hybrid.R;

public class RightFragment extends WebViewFragment {
	private static final String TAG = RightFragment.class.getSimpleName();

	private String url = "rightmenu.html";

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// A host that does not implement OnOperateFragemntListener fails here with a
			// ClassCastException carrying the activity's toString, before super.onAttach runs.
			mCallback = (WebViewFragment.OnOperateFragemntListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnNewFragemntListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_webview_layout, null);
		findView(view);
		return view;
	}

	/**
	 * Narrows the layout, hides the title bar and loads the local right menu page.
	 *
	 * @param view
	 */
	private void findView(View view) {
		LinearLayout ll_common_webview = (LinearLayout) view.findViewById(R.id.ll_common_webview);
		// LayoutParams takes raw pixels, so the column is 450 px wide on every screen density and
		// fills the parent's height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(450, LinearLayout.LayoutParams.MATCH_PARENT);
		ll_common_webview.setLayoutParams(lp);
		RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.common_title_bar);
		titleBar.setVisibility(View.GONE);

		WebView webview = (WebView) view.findViewById(R.id.gd_webview);
		// The view goes to the base class before loadUrl, which loads through it.
		setWebView(webview);
		loadUrl(CommonUtil.getLocalPage(url));
	}

}
