/*
 * Hosts a main WebView fragment inside a sliding menu with a right-hand panel, plus at most one
 * detail fragment stacked over it in the same container. The main page's URL, title and flags come
 * from the launching intent. An optional detailUrl extra prepares a detail fragment that the
 * no-argument onOpenFragemnt adds later. Fragments call back through the WebViewFragment listener
 * to open or close the detail layer or load URLs. A second detail request while one is shown
 * starts SpareActivity instead. The logintype and detailtype flags track a login main page under a
 * detail, and the back handling depends on them.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.common.widget.slidingmenu.SlidingMenu;
import com.bridanor.hybrid.R;

/**
 * 模块Activity，控制整个应用模块中加载哪些WebView
 */
public class ModuleActivity extends FragmentActivity implements
		WebViewFragment.OnOperateFragemntListener {
	private static final String TAG = ModuleActivity.class.getSimpleName();

	private MainFragment mainFragment = null;
	private DetailFragment detailFragment = null; // 二级界面的Fragment
    /**
     * logintype is true while the main URL contains "login.html". When a detail opens over it, the
     * value moves into detailtype, and it is restored when the detail closes.
     */
    private boolean logintype=false,detailtype=false;
	private String preTitle;
	private SlidingMenu slidingMenu;
	private RightFragment rightFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.module_activity);
		GApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		slidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.module_right_frame, null));
		slidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.module_center_frame, null));
		Bundle bundle = new Bundle();
		bundle.putString("url", intent.getStringExtra("url"));
		if(intent.getStringExtra("url").indexOf("login.html")!=-1)
		logintype=true;
		else
		logintype=false;
		bundle.putString("title", intent.getStringExtra("title"));
		bundle.putString("hflag", intent.getStringExtra("hflag"));
		bundle.putString("rflag", intent.getStringExtra("rflag"));
		setTitle(intent.getStringExtra("title"));
		GLogUtil.info(TAG, intent.getStringExtra("title"));

		findView(bundle); // 加载主页面Fragment
		String detailUrl = intent.getStringExtra("detailUrl");
		if (detailUrl != null && !"".equals(detailUrl.trim())
				&& !"file:///android_asset/m/".equals(detailUrl.trim())) {
			Bundle detailBundle = new Bundle();
			detailBundle.putString("detailUrl", detailUrl);
			detailBundle.putString("detailTitle", "详情");
			initDetailFragment(detailBundle);
		}
	}

	private void findView(Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		// After recreation, the fragment restored under the "main" tag is reused, keeping its
		// original arguments and avoiding a second add.
		mainFragment = (MainFragment) fm.findFragmentByTag("main");
		if (mainFragment == null) {
			// 第一次进入，实例化并添加到ViewGroup中
			mainFragment = new MainFragment();
			mainFragment.setArguments(bundle);
			GLogUtil.info(TAG, "new MainFragment");
		}
		if (!mainFragment.isAdded()) {
			tran.add(R.id.page_container,  mainFragment, "main");
			tran.commit();
		}

	}

	/**
	 * Only creates or finds the fragment; it is not added until onOpenFragemnt() runs.
	 */
	private void initDetailFragment(Bundle bundle) {
		detailFragment = (DetailFragment) getSupportFragmentManager()
				.findFragmentByTag("detail");
		if (detailFragment == null) {
			detailFragment = new DetailFragment();
			detailFragment.setArguments(bundle);
		}

	}

	private void initRightFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		rightFragment = new RightFragment();
		tran.replace(R.id.right_frame, rightFragment);
		tran.commit();
	}

	/**
	 * 使用Fragment方式打开二级页面
	 */
	@Override
	public void onOpenFragemnt() {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		// 设置进入动画
		tran.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
				R.anim.back_left_in, R.anim.back_right_out);
		// Expects detailFragment to have been set up already by initDetailFragment or by the other
		// overload.
		if (!detailFragment.isAdded()) {
			tran.add(R.id.page_container,  detailFragment,
					"detail");
			tran.addToBackStack(null);
			tran.commit();
		}
	}

	@Override
	public void onOpenFragemnt(String title, String detailUrl, String hflag,
			String rflag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		// If no detail is shown, a new detail fragment is pushed onto the back stack, unless its
		// title equals the activity title. If one is shown, the page opens in SpareActivity,
		// unless the title matches the one that opened the current detail. Example: "Orders" from
		// the main page pushes a detail, "Items" from that detail starts SpareActivity, and
		// "Orders" again does nothing.
		detailFragment = (DetailFragment) fm.findFragmentByTag("detail");
		if (detailFragment == null) {
			GLogUtil.info(TAG, "open: "+ getTitle().toString()+ "-"+title);
			if(title.equals(getTitle().toString()))
				return;
			preTitle=title;
			GLogUtil.info(TAG, "open detailFragment");
				Bundle bundle = new Bundle();
				bundle.putString("detailUrl", detailUrl);
				bundle.putString("title", title);
				bundle.putString("hflag", hflag);
				bundle.putString("rflag", rflag);
				detailFragment = new DetailFragment();
				detailFragment.setArguments(bundle);
				// Clearing logintype lets the back key pop a detail opened over a login page;
				// detailtype restores the flag on close.
				if(logintype){
					detailtype=true;
					logintype=false;
				}
		tran.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
						R.anim.back_left_in, R.anim.back_right_out);
				if (!detailFragment.isAdded()) {
					tran.add(R.id.page_container, detailFragment,
							"detail");
					tran.addToBackStack(null);
					tran.commit();
				}
			

		} else {
			GLogUtil.info(TAG, "open SecondLevelActivity:" + title);
			// 判断title是否与上一级的title一致，一致则不再打开新页面
		   if(preTitle==null ||title==null ||!preTitle.equals(title)){	
				GLogUtil.info(TAG, "open2: "+ preTitle+"-"+title);
				Intent intent = new Intent(this, SpareActivity.class);
				intent.putExtra("url", detailUrl);
				intent.putExtra("title", title);
				intent.putExtra("BackButton", true);
				intent.putExtra("hflag", hflag);
				intent.putExtra("rflag", rflag);
				startActivity(intent);
			}
		}
	}

	/**
	 * 关闭二级界面的fragment。
	 */
	@Override
	public void onCloseFragemnt() {
		GConstant.TITLE = "";
		FragmentManager fm = getSupportFragmentManager();
		int entry = fm.getBackStackEntryCount();
		if (entry > 0) {
			if (detailFragment != null) {
				detailFragment.clearReOpenurl();
			}
			GLogUtil.info(TAG, "onCloseFragemnt back to list " + entry);
			mainFragment.post("bdjReflush();");
			mainFragment.post("refresh();");
			// Popping inclusively with a null name empties the whole back stack, removing the
			// detail layer in one step.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			preTitle="";
			if (mainFragment != null &&logintype) {
				mainFragment.onRefresh();
			}
			if(detailtype){
				detailtype=false;
				logintype=true;
			}
		} else {
			if (mainFragment != null) {
				mainFragment.clearReOpenurl();
			}
			GApplication.getInstance().back();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtnCode = true;
		GConstant.TITLE = "";
		FragmentManager fm = getSupportFragmentManager();
		int entry = fm.getBackStackEntryCount();
		// The back key pops the detail layer only when one is stacked and the main page is not a
		// login page. Otherwise, with an empty stack it also leaves through GApplication, and the
		// key always goes on to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && entry > 0&&!logintype) {
			if (detailFragment != null) {
				detailFragment.clearReOpenurl();
			}
			mainFragment.post("refresh();");
			mainFragment.post("bdjReflush();");
			GLogUtil.info(TAG, "back to list " + entry);
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (mainFragment != null &&logintype) {
				mainFragment.onRefresh();
			}
			if(detailtype){
				detailtype=false;
				logintype=true;
			}
		} else {
			if (entry == 0) {
				if (mainFragment != null) {
					mainFragment.clearReOpenurl();
				}
				GApplication.getInstance().back();
			}
			rtnCode = super.onKeyDown(keyCode, event);
		}
		return rtnCode;
	}

	@Override
	protected void onDestroy() {
		mainFragment = null;
		detailFragment = null;
		super.onDestroy();
	}

	@Override
	public void onOpenRightFragemnt() {
		slidingMenu.showRightView();
		// Showing the right panel also clears any stacked detail layer.
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onLoadUrl(String mainUrl, String detailUrl) {
		if (mainFragment != null && mainUrl != null) {
			mainFragment.loadUrl(mainUrl);
		}
		if (detailFragment != null && detailUrl != null) {
			detailFragment.loadUrl(detailUrl);
		}
		onOpenRightFragemnt();
	}

	/**
	 * 本界面为页面打开的扫一扫、路线规划、登录等的结果（Fragment 自己打开的除外）交给当前显示的页面。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support library puts a fragment's index in the upper 16 bits of request codes it
		// starts. So only requests begun by the activity itself are routed here: to the detail
		// page if it is attached, otherwise to the main page.
		if ((requestCode >> 16) == 0) {
			WebViewFragment page = detailFragment != null && detailFragment.isAdded() ? detailFragment : mainFragment;
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// Each return to the foreground posts the refresh scripts to both pages.
		if (mainFragment != null) {
			mainFragment.post("refresh();");
			 mainFragment.post("bdjReflush();");
		}
		if (detailFragment != null) {
			 detailFragment.post("bdjReflush();");
			detailFragment.post("refresh();");
		}
		super.onResume();
	}

}
