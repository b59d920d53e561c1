/*
 * Base activity that fixes the startup order for every screen: onCreate registers the activity
 * with GApplication, requests a title-less window, sets the tag and inflater, then calls the
 * subclass hooks initViews, loadData and initActions in that order, and finally applies the stored
 * screen brightness. One Toast and one progress dialog are created here and reused by showMessage,
 * showProgress and dismissProgress. The title-bar helpers look up views by resource name through
 * GResource and send clicks to the overridable back() and onRightButtonClick(). Brightness is read
 * from the private "flags" preferences on create and again on every resume.
 */
package com.bridanor.common.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.custom.Page;
import com.bridanor.common.manager.SystemBrightManager;
import com.bridanor.common.view.OnSingleClickListener;

/**
 * 描述: 所有Activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set in initBaseData; getClass() is final and returns the runtime class, so each subclass
     * gets its own simple name.
     */
    protected String ACTIVITY_TAG;
    protected LayoutInflater inflater;
    /**
     * Built by onCreateDialog the first time dialog id 0 is shown; it stays null until then, which
     * is why dismissProgress checks for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Created once in onCreate and reused by showMessage, so a new message replaces the text of
     * this same toast.
     */
    protected Toast toast;
    protected boolean isLoading;

    /** Title栏 */
    protected TextView mTitleText;
    private LinearLayout mTitleBackButton;
    private Button mTitleRightButton;
    /**
     * Only recorded by setBarTitle and setTitleVisible and read back by isTitleVisible; nothing in
     * this class hides or shows the bar from it.
     */
    private boolean mTitleVisible = true;
    private boolean mTitleRightButtonVisible = false;
    private boolean mTitleBackButtonVisible = false;

    protected String adTag = null;
    protected Page page = new Page();
	/**
	 * Loaded lazily by the first setScreenLight call and then kept for later resumes.
	 */
	private SharedPreferences share = null;

    protected void initBaseData(Bundle savedInstanceState) {
        ACTIVITY_TAG = super.getClass().getSimpleName();
        inflater = LayoutInflater.from(this);
    }

    protected void initBaseViews() {
        // Runs from onCreate before initViews, so it comes before any content a subclass sets
        // there; Android rejects a window feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context, so the shared toast does not keep a reference to this
        // activity.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // Registers this activity with the application object; exitApplication later calls that
        // same object's exit().
        GApplication.getInstance().addActivity(this);
        // Order matters: the window feature must be requested first, and ACTIVITY_TAG and inflater
        // are set before the subclass's initViews, loadData and initActions run.
        initBaseViews();
        initBaseData(savedInstanceState);
        initViews();
        loadData();
        initActions();
        setScreenLight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Brightness is applied again on each resume, so a value saved to the "flags" preferences
        // while this screen was in the background takes effect when it returns.
        setScreenLight();
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 显示Toast提示 默认 Toast.LENGTH_SHORT
     *
     * @param msg
     */
    public void showMessage(String msg) {
        // Needs the toast from onCreate, so this must not be called before the activity has been
        // created.
        toast.setText(msg);
        toast.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 获取对话框模板
     *
     * @return
     */
    protected int getActivityDialogPattern() {
        // Returns 0, the only id onCreateDialog builds a dialog for.
        return 0;
    }

    /**
     * 退出前的清理操作
     */
    private void quitPost() {
        try {
            System.gc(); // 强制性的调用GC
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出应用程序
     */
    public void exitApplication() {
        quitPost();
        GApplication.getInstance().exit();
    }

    /**
     * Abstract hooks called from onCreate in the order initViews, loadData, initActions.
     */
    protected abstract void initViews();

    protected abstract void initActions();

    protected abstract void loadData();

    /**
     * Activity's managed dialogs call this once per id and cache the result, so later showProgress
     * calls reuse the same ProgressDialog; any id other than 0 yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("处理中,请等待......");
                dialog = progressDialog;
                break;

        }
        return dialog;
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    protected void showProgress() {
        showDialog(0);
    }

    // ==========Title栏设置 Show===================================
    protected void setBarTitle(String title) {
        mTitleVisible = true;
        // The view id is found by name through GResource; if the current layout has no such view,
        // the text is not set.
        mTitleText = (TextView) findViewById(GResource.getInstance().getViewId("common_title_tv_text"));
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    public void setTitleBackButtonVisible(boolean titleBackButtonVisible) {
        mTitleBackButtonVisible = titleBackButtonVisible;
        // Passing false only records the flag; the button keeps whatever visibility it has in the
        // layout.
        mTitleBackButton = (LinearLayout) findViewById(GResource.getInstance(this).getViewId("common_title_btn_back"));
        if (mTitleBackButtonVisible) {
            mTitleBackButton.setVisibility(View.VISIBLE);
            mTitleBackButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    back();
                }
            });
        }
    }

    public void setTitleRightButtonVisible(boolean titleRightButtonVisible) {
        mTitleRightButtonVisible = titleRightButtonVisible;
        mTitleRightButton = (Button) findViewById(GResource.getInstance(this).getViewId("common_title_btn_right"));
        if (mTitleRightButtonVisible && mTitleRightButton != null) {
            mTitleRightButton.setVisibility(View.VISIBLE);
            mTitleRightButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    onRightButtonClick();
                }
            });
        }
        // With false the button is set to GONE, so it takes no space in the title bar.
        if (!mTitleRightButtonVisible && mTitleRightButton != null) {
            mTitleRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 点击右边按钮按钮，只在设置了setTitleRightButtonVisible(true)，才会回调该方法
     */
    protected void onRightButtonClick() {

    }

    /**
     * 点击返回按钮，只在设置了setTitleBackButtonVisible(true)，才会回调该方法
     */
    protected void back() {
        // By default behaves like the hardware back key; subclasses can override it to intercept
        // the title back button.
        onBackPressed();
    }

    // ==========Title栏设置 END Show===================================

    public boolean isTitleVisible() {
        return mTitleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        mTitleVisible = titleVisible;
    }
    
	protected void setScreenLight () {
		if (share == null) {
			share = getSharedPreferences("flags", Context.MODE_PRIVATE);
		}
		// When the "isOrOpenSeekBar" switch is on, the saved "seekBarValue" (default 1) is applied
		// to this window; otherwise the system brightness handling in SystemBrightManager is used.
		if (share.getBoolean("isOrOpenSeekBar", false)) {
			setScreenBrightness(share.getInt("seekBarValue", 1));	
		} else {
			getScreenBrightness();
		}
			
	}

	/**
	 * 设置屏幕亮度
	 * @param vol	亮度值
	 * */
	protected void setScreenBrightness(int vol) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		// Maps a 0–255 value to the window's 0.0–1.0 range with float division: 255 gives 1.0, 128
		// gives about 0.502, and the default 1 gives about 0.0039.
		float f = vol / 255.0F;
		layoutParams.screenBrightness = f;
		window.setAttributes(layoutParams);
	}

	/**
	 * 获取当前屏幕亮度
	 * */
	protected void getScreenBrightness() {
		// 判断是否开启了自动亮度调节
		boolean isAutoBrightness = SystemBrightManager.isAutoBrightness(this);
		if (isAutoBrightness) {
			// 自动调节时亮度值设为-1
			SystemBrightManager.setBrightness(this, -1);
		} else {
			// 否则获取当前亮度值！
			int brightValue = SystemBrightManager.getBrightness(this);
			SystemBrightManager.setBrightness(this, brightValue);

		}
	}

}
