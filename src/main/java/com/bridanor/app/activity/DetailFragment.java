/*
 * A detail screen that shows one web page inside the shared web view fragment. setArguments takes
 * the title, the page address and two flags, and records an analytics event. onAttach requires the
 * host activity to act as the operate listener. onCreateView wires the header, the loading prompt,
 * the tab menu and the refresh button, and onActivityCreated then loads the page. The page address
 * is saved to preferences in onSaveInstanceState and read back when no address arrives, so a
 * recreated fragment can reload the same page. Picking a tab in the menu hands control back to
 * MainActivity.
 */
package com.bridanor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailFragment extends WebViewFragment {

	private static final String TAG = DetailFragment.class.getSimpleName();
	private SpinerPopWindow mSpinerPopWindow;
	private List<String> nameList = new ArrayList<String>();
	/**
	 * hflag decides whether the title bar is shown; the inherited rflag decides how refresh works.
	 */
	private String url, hflag;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			title = args.getString("title");
			url = args.getString("detailUrl");
			hflag = args.getString("hflag");
			rflag = args.getString("rflag");
			// An empty title becomes "unknown" before it is used as the analytics event id, which
			// CharacterParser.getSelling derives from the title.
			if (TextUtils.isEmpty(title)) {
				title = "unknown";
			}
			MobclickAgent.onEvent(GApplication.getInstance().getContext(),
					CharacterParser.getInstance().getSelling(title));
		} else {
			GLogUtil.error(TAG, "args is nul");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The cast runs before super.onAttach, so a host that lacks the listener fails with a
			// ClassCastException as soon as it attaches.
			mCallback = (OnOperateFragemntListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNewFragemntListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_webview_layout, null);
		findView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When no detailUrl came in the arguments, the address that onSaveInstanceState last
		// stored under "dtlurl" is used.
		if (url==null) {
			url = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getString("dtlurl");
		}
		loadUrl(url);
	}

	private void findView(View view) {
		titleTv = (TextView) view.findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);
		errPrompt = (TextView) view.findViewById(R.id.errPrompt);
		rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);
		tv_transparent = (Button) view.findViewById(R.id.tv_transparent);
		imgPrompt = (ImageView) view.findViewById(R.id.img_Prompt);
		friendlyPrompt = (TextView) view.findViewById(R.id.friendlyPrompt);
		HashMap<Integer, String> map = (HashMap<Integer, String>) GStore
				.getInst().getObject("prompt");
		if (map != null) {
			// The keys are assumed to run from 1 to size. Math.random() is below 1, so with 3
			// entries x is 1, 2 or 3.
			int x = (int) (Math.random() * map.size()) + 1;
			String prompt = map.get(x);
			friendlyPrompt.setText(prompt);
		}
		imgPrompt = (ImageView) view.findViewById(R.id.img_Prompt);
		// The image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imgPrompt
				.getBackground();
		animationDrawable.start();

		titleBar = (RelativeLayout) view.findViewById(R.id.common_title_bar);
		// Only applies when headers are off globally: hflag "0" shows the bar, and any other value
		// keeps it hidden. When headers are on, the layout's own visibility stays.
		if (!Constant.IS_DISPLAY_HEADER) {
			titleBar.setVisibility(View.GONE);
			if ("0".equals(hflag)) {
				titleBar.setVisibility(View.VISIBLE);
			}
			if ("1".equals(hflag)) {
				titleBar.setVisibility(View.GONE);
			}
		}
		LinearLayout backButton = (LinearLayout) view
				.findViewById(R.id.common_title_btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				// Closing is left to the host through the listener that onAttach set.
				mCallback.onCloseFragemnt();
			}
		});

		String[] names = getResources().getStringArray(
				R.array.tab_name);
		nameList.clear();
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		// The menu lists the tab_name array, with entry 0 marked as selected.
		mSpinerPopWindow.refreshData(nameList, 0);

		// 菜单按钮
		btn_menu = (LinearLayout) view.findViewById(R.id.btn_menu);
		if (btn_menu != null) {
			btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The width is set on each click because the title bar is only measured after
					// layout. A 1080 px bar gives 1080 * 2 / 5 = 432 px.
					mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 / 5);
					mSpinerPopWindow.showAsDropDown(btn_menu);
				}
			});
		}

		// 刷新按钮
		btn_refresh = (LinearLayout) view.findViewById(R.id.btn_refresh);
		if (btn_refresh != null) {
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With rflag "1" the page is asked to run its own loadPage() script; otherwise
					// the WebView reloads the whole page.
					if (rflag != null && "1".equals(rflag)) {
						GLogUtil.debug(TAG, "rflag" + rflag);
						helper.post("loadPage()");
					} else {
						mWebView.reload();
					}
				}
			});
		}

		mSpinerPopWindow
				.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

					@Override
					public void onItemClick(int pos) {
						if (pos >= 0 && pos <= nameList.size()) {
							// 存数
							GStore.getInst().putObject("MainTaborder", pos);
							Intent intent = new Intent(getActivity(),
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							getActivity().finish();
						}
					}

				});

		WebView webview = (WebView) view.findViewById(R.id.gd_webview);
		// Set last, after all views and listeners are in place.
		setWebView(webview);
	}

	@Override
	public void post(String method) {
		GLogUtil.debug(TAG, "post");
		// helper can still be null before the web view is ready; the call is then dropped.
		if (helper != null) {
			helper.post(method);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the address for the fallback in onActivityCreated.
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).saveString("dtlurl", url);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page timing pairs onPageStart here with onPageEnd in onPause, using the same title.
		MobclickAgent.onPageStart(title);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
	}
}
