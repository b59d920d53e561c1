/*
 * Runs the settings screen: each row opens a page, a dialog or a request, and two toggles and a
 * brightness slider keep their state in the private "flags" preferences. initView creates those
 * preferences and their editor, so it must run before onCreate reads them, and initListener must
 * follow it because it needs the views it finds. Logout and the version check both report to the
 * one httpCallBack, which picks a branch by funcid. A version result goes to onUpdate, which opens
 * UpdateDialog; its result in onActivityResult may start the download service and close the
 * screen.
 */
package com.bridanor.app.activity.me;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.CustomDialog;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.UpdateDialog;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.download.DownloadModel;
import com.bridanor.common.download.UpdateService;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.manager.SystemBrightManager;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.DataCleanManager;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;

/**
 * Acts as its own click listener for every row, so onClick tells rows apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlSettingActivities;//设置：近期活动
	private RelativeLayout rlFeedback;//修改密码
	private RelativeLayout rlAbout;//关于
	private RelativeLayout rlHotline;//客服热线
	private RelativeLayout rlSettingEncourage;//去鼓励
	private RelativeLayout rlUpdateVersion;//版本更新
	private RelativeLayout rlMsgNotify;//消息推送
	private TextView tvHotline, tvCurrentVersion,tvCache, tvExitLogin;
	private RelativeLayout rlClearCache;
	/**
	 * Funcid that tags the logout request, so the shared callback can tell its reply from the
	 * version check's.
	 */
	private String FUNCID_EXIT_LOGIN = "funcid_exit_login";
	private ToggleButton wifiUpgrade;
	/**
	 * Request code for UpdateDialog; onActivityResult reacts only to results that carry it.
	 */
	public final int ADD_SELECT = 111;
	/**
	 * Progress dialog shown while logout is pending; the callback dismisses it and sets it back to
	 * null.
	 */
	private CustomProgressDialog dialog = null;
	private ExitLoginTask exitLoginTask = null;
	/**
	 * Guard that lets only one version request be in flight at a time; see updateAppNewVersion.
	 */
	private Boolean updatetype = true;
	
	SeekBar seekBar;
	private ToggleButton isOrOpenSeekBar;
	private LinearLayout hiddenSeekBar;
	/**
	 * Both stay null until initView runs; every listener writes through this editor and commits at
	 * once.
	 */
	protected SharedPreferences.Editor editor;
	protected SharedPreferences share=null;
	int intScreenBrightness;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initListener();
		// The default is true, so on a first launch, with no saved value, the Wi-Fi upgrade switch
		// shows as on.
		if(share.getBoolean("wifiUpgrade", true)){
			wifiUpgrade.setChecked(true);
		}else{
			wifiUpgrade.setChecked(false);
		}
		//当wifi自动升级按钮按下时保存状态
		wifiUpgrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// commit writes at once, so the choice holds even if the screen is closed
					// right after.
					editor.putBoolean("wifiUpgrade", true);
					editor.commit();
				}else{					
					editor.putBoolean("wifiUpgrade", false);
					editor.commit();
				}
			}
		});
		//设置是否手动调节亮度：
		//如果为true则显示seekbar，按seekbar调节亮度；
		//如果为false，则隐藏seekbar，并根据系统设置进行亮度调节；
		if(share.getBoolean("isOrOpenSeekBar", false)){
			isOrOpenSeekBar.setChecked(true);
			hiddenSeekBar.setVisibility(View.VISIBLE);
			// The slider's listener is attached only further down, so this call moves the thumb
			// without changing the window brightness.
			seekBar.setProgress(share.getInt("seekBarValue", 1));
			System.out.println("value:"+share.getInt("seekBarValue", 1));
		}else{
			isOrOpenSeekBar.setChecked(false);
			hiddenSeekBar.setVisibility(View.GONE);
			restoreSystemBrightness();
		}
		//点击按钮时，将其状态记录下来
		isOrOpenSeekBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//如果打开状态
					System.out.println("isChecked:"+isChecked);
					editor.putBoolean("isOrOpenSeekBar", true);
					editor.commit();
					hiddenSeekBar.setVisibility(View.VISIBLE);
					//读取保存的亮度值
					int x = share.getInt("seekBarValue", 1);
					System.out.println(x);
					// The listener is attached by now, so this call runs onProgressChanged, which
					// applies and saves the value. For example, a saved 100 becomes progress 101,
					// a brightness of 101/255, about 0.40, and 101 is saved.
					seekBar.setProgress(x+1);
				}else{//如果关闭状态
					System.out.println("isChecked:"+isChecked);
					editor.putBoolean("isOrOpenSeekBar", false);
					// Saves the slider position before hiding it, so switching back on can read it
					// again.
					editor.putInt("seekBarValue", seekBar.getProgress());
					editor.commit();
					hiddenSeekBar.setVisibility(View.GONE);
					restoreSystemBrightness();
				}
			}
		});
		
		//进度监听
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			//停止拖动
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				}
			//开始拖动	
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			//进度改变
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				//progress为当前进度值
				if(progress<1){
					// Clamps to 1..255 so the ratio below stays in (0, 1]. For example, progress
					// 128 gives 128/255, about 0.50, and progress 0 gives 1/255.
					progress = 1;
				}else if(progress>255){
					progress = 255;
				}
				// This changes only this window's brightness; the system setting is left alone.
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.screenBrightness = ((float)progress/255.0f);
				getWindow().setAttributes(attrs);
				// Saves the slider's own progress, not the clamped value, so a drag to 0 saves 0.
				int c=seekBar.getProgress();
				editor.putInt("seekBarValue", c);
				editor.commit();
			}
		});
		
	}
	
	public void initView(){
		setTitleRightButtonVisible(false);
		setTitleBackButtonVisible(true);
		super.setBarTitle("更多");
		// Opens the preferences only once, so later calls reuse the same instance.
		if(share==null){
			share = getSharedPreferences("flags", Context.MODE_PRIVATE);
		}
		editor = share.edit();
		
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		isOrOpenSeekBar = (ToggleButton) findViewById(R.id.isOrOpenSeekBar);
		hiddenSeekBar = (LinearLayout) findViewById(R.id.hiddenSeekBar);
		wifiUpgrade = (ToggleButton) findViewById(R.id.switchUpGrade);
		
		rlSettingActivities = (RelativeLayout) findViewById(R.id.rl_setting_activities);
		rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rlAbout = (RelativeLayout) findViewById(R.id.rl_about_us);
		rlHotline = (RelativeLayout) findViewById(R.id.rl_setting_hotline);
		rlSettingEncourage = (RelativeLayout) findViewById(R.id.rl_setting_encourage);
		// The row is hidden, but initListener still attaches its click handler.
		rlSettingEncourage.setVisibility(View.GONE);//去鼓励隐藏
		rlUpdateVersion = (RelativeLayout) findViewById(R.id.rl_version_update);
		rlClearCache = (RelativeLayout) findViewById(R.id.rl_setting_clear_cache);
		rlMsgNotify = (RelativeLayout) findViewById(R.id.rl_setting_notify);
		
		tvHotline = (TextView) findViewById(R.id.tv_setting_hotline_phone);
		tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		tvCache = (TextView) findViewById(R.id.tv_cache);
		tvExitLogin = (TextView) findViewById(R.id.tv_exit_login_submit);
		

		// Shows the version name that DeviceUtil holds.
		tvCurrentVersion.setText(DeviceUtil.VERSION_NAME);//设置当前版本
		//如果没有登录
		if (!UserInfoManager.hasLogined()) {
			//隐藏退出登录按钮
			tvExitLogin.setVisibility(View.GONE);
		}
		
		// If reading the cache size throws, the label keeps its text from the layout.
		try {
			String s =  DataCleanManager.getTotalCacheSize(SettingActivity.this);
			tvCache.setText(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
		protected void onResume() {
			//如果没有登录
			if (!UserInfoManager.hasLogined()) {
				//隐藏退出登录按钮
				tvExitLogin.setVisibility(View.GONE);
			} else {
				tvExitLogin.setVisibility(View.VISIBLE);
			}
		super.onResume();
	}
	
	/**
	 * 登出接口
	 * @param intent
	 */
	public void loadExitLogin(Intent intent) {
		// 创建参数对象
		HttpParam param = new HttpParam();
		// Sends the current user's name and token; the reply comes back through httpCallBack
		// tagged with FUNCID_EXIT_LOGIN.
		exitLoginTask = new ExitLoginTask(this);
		exitLoginTask.setCallback(httpCallBack);
		param.putMapParams("userName", UserInfoManager.getInstance().getUser().getUserName());
		param.putMapParams("tokenId", UserInfoManager.getInstance().getUser().getTokenId());
		param.setFuncid(FUNCID_EXIT_LOGIN);
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		// The logout address is built from the server and code constants in Constant.
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/exitAjax.do");
		exitLoginTask.execute(param);

	}
	
	private CallBackListener httpCallBack = new CallBackListener() {
		@Override
		public void callBack(ReturnResult resultData) {
			// A reply counts as success only when its code is exactly "1"; after that, funcid
			// picks which request it answers.
			if (resultData.getCode() != null && "1".equals(resultData.getCode())) {
				if (resultData.getFuncid().equals(FUNCID_EXIT_LOGIN)) {
					// Dismisses the progress dialog only while the activity is still alive.
					if (dialog != null && SettingActivity.this != null && !SettingActivity.this.isFinishing()) {
						dialog.dismiss();
						dialog = null;
					}
					exitLoginTask = null;
					String code = resultData.getCode();
					Log.e("退出登录code",code);
					if (code.equals("1")) {
						// Logout clears three pieces of local state: the stored user, the gesture
						// password and the token passed in from the web layer.
						UserInfoManager.getInstance().clearUser();//清除用户信息
						PreferenceUtil.getInstance(SettingActivity.this).setPassword("");//清除用户手势密码
						PreferenceUtil.getInstance(SettingActivity.this).saveString("tokenid", "");//清除js传进来的tokenid
						tvExitLogin.setVisibility(View.GONE);//隐藏退出登录标签
						Log.e("UserInfoManager", "" + UserInfoManager.getInstance().getUser());
					} else {
						SettingActivity.this.showToast(resultData.getErrmsg());
					}
				}
				// The version reply may come as a one-element JSON array; stripping the brackets
				// turns "[{...}]" into "{...}" so it parses as a single DownloadModel.
				if (resultData.getFuncid().equals("appVersion")) {
					if ("1".equals(resultData.getCode())) {
						if (resultData.getSdata() != null && !resultData.getSdata().equals("")) {
							HttpResult parser = new HttpResult();
							String str = resultData.getSdata().replace("[", "").replace("]", "");
							downloadModel = (DownloadModel) parser.getGson().fromJson(str, DownloadModel.class);
							String curversion = DeviceUtil.VERSION_NAME;// 当前版本号
							// A reply without a model or a download URL is treated as "no update",
							// which also releases the guard.
							if (downloadModel == null || downloadModel.getUrl() == null) {
								onUpdate(600);
							} else {
								// Puts the download URL in a shared static field, where later
								// update code can read it.
								Constant.APK_URL = downloadModel.getUrl();
								// Versions are compared part by part as numbers, so "1.10" is
								// newer than "1.9".
								if (StringUtil.compareVersion(curversion, downloadModel.getNewversion()) < 0) {
									// The support version is the oldest version allowed. For
									// example, with current 1.2, newest 1.5 and support 1.3, the
									// update is forced (400); with support 1.0 it is optional
									// (200).
									if (downloadModel.getSupportversion() != null) {
										if (StringUtil.compareVersion(curversion, downloadModel.getSupportversion()) < 0) {
											dismissProgress();
											onUpdate(400);
										} else {
											dismissProgress();
											onUpdate(200);
										}
									} else {
										dismissProgress();
										onUpdate(200);
									}

								} else {
									onUpdate(600);
								}
							}
						} else {
							onUpdate(600);
						}
					} else {
						if (resultData.getErrmsg() != null && !resultData.getErrmsg().equals("")) {
							onUpdate(600);
						}
					}
				}
			}else{
				// A refused or failed request ends its wait: the logout's progress dialog goes, and
				// the version check may be asked again.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// A failed version check clears the guard so the user can tap again.
				if ("appVersion".equals(resultData.getFuncid())) {
					updatetype = true;
				}
				if (resultData.getErrmsg() != null && !"".equals(resultData.getErrmsg())) {
					// Shows the server's message if there is one, otherwise a generic "connection
					// failed" toast.
					showToast(resultData.getErrmsg());
				}else{
					showToast("连接服务器失败!");
				}
			}
		}
	};
	
	public void initListener() {
		rlSettingActivities.setOnClickListener(this);//近期活动
		rlFeedback.setOnClickListener(this);//修改密码
		rlAbout.setOnClickListener(this);//关于
		rlHotline.setOnClickListener(this);//设置热线
		rlSettingEncourage.setOnClickListener(this);//去鼓励
		rlUpdateVersion.setOnClickListener(this);//版本更新
		rlClearCache.setOnClickListener(this);//清理缓存
		rlMsgNotify.setOnClickListener(this);//消息推送
		tvExitLogin.setOnClickListener(this);//退出登录
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_exit_login_submit://退出登录
			// Checks login again, because the button could be tapped after the session ended.
			if (UserInfoManager.getInstance().hasLogined()) {//如果已经登录
				CustomDialog.Builder exitBuilder = new CustomDialog.Builder(this);
				exitBuilder.setMessage("确定要退出登录？");
				exitBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// Sends the request first and then shows the progress dialog; the callback
						// dismisses it when the reply arrives.
						loadExitLogin(getIntent());//调用接口
						dialog = CustomProgressDialog.createDialogNew(SettingActivity.this);
						dialog.show();
					}
				});
				exitBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				exitBuilder.create().show();
			}
			break;
		case R.id.rl_setting_activities://近期活动
			String activityUrl = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN#rd";
			// An external article opened in ModuleActivity, with hflag "0"; the local pages below
			// pass "1".
			toPage("近期活动", activityUrl,"0","");
			break;
		case R.id.rl_feedback://修改密码，未登录时先登录
			// Changing the password needs a session; without one, the user goes to the login
			// screen.
			if(UserInfoManager.hasLogined()){
				toPage("修改密码","appmy/personinfo.html?flag=2","1","");
			}else{
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_about_us://关于
			toPage("关于示例", "appmy/aboutwx.html","1","");
			break;
		case R.id.rl_setting_hotline:// 客服热线点击，弹出拨号对话框
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("拨打客服热线：400-000-0000");
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_CALL dials at once without a confirmation screen, and needs the
					// CALL_PHONE permission; without it the dialer opens with the number.
					Intent phoneIntent = new Intent(ContextCompat.checkSelfPermission(SettingActivity.this,
							Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
							? "android.intent.action.CALL" : Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
					startActivity(phoneIntent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.rl_setting_encourage:// 去鼓励
			// The market: scheme opens the store listing for this app's own package name.
			Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
			break;
		case R.id.rl_setting_notify:// 消息推送
			startActivity(new Intent(this, MessageNotifyActivity.class));
			break;
		case R.id.rl_setting_clear_cache:// 清理缓存
			CustomDialog.Builder clearCacheBuilder = new CustomDialog.Builder(this);
			clearCacheBuilder.setMessage("确定要清理缓存信息？");
			clearCacheBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						DataCleanManager.clearAllCache(SettingActivity.this);
						// Measures the cache again after clearing, so the label shows what is
						// left.
						String s =  DataCleanManager.getTotalCacheSize(SettingActivity.this);
						tvCache.setText(s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			clearCacheBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			clearCacheBuilder.create().show();
			break;
		case R.id.rl_version_update:// 版本更新
			updateAppNewVersion();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens ModuleActivity with a title, a URL resolved through CommonUtil.getLocalPage, and the
	 * two flags passed through unchanged.
	 */
	private void toPage(String title, String url,String hflag,String rflag) {
		Intent intent = new Intent(this, ModuleActivity.class);
		intent.putExtra("url", CommonUtil.getLocalPage(url));
		intent.putExtra("title", title);
		intent.putExtra("hflag", hflag);
		intent.putExtra("rflag", rflag);
		startActivity(intent);
	}

	private boolean updateAppNewVersion(){
		// This flag blocks a second version request while one is pending. A 600 result, a refused
		// or failed request, or the update dialog returning to onActivityResult sets it back to true.
		if(updatetype){
			// Clears the guard before sending, so taps made while the request is pending do
			// nothing.
			updatetype=false; 
			HttpParam param = new HttpParam();
			GetInfoTask getTask = new GetInfoTask(this);
			getTask.setCallback(httpCallBack);
			param.setFuncid("appVersion");
			// The update server looks up the app by its package name.
			param.putMapParams("pid", getPackageName());
			param.setNeedSEncrypt(false);
			param.setFinalUrl(Constant.UPDATESERVER + "/upm/product/version/appVersion.do");
			getTask.execute(param);
		}
		return false;
	}

	private void launchUpdate() {
		// Starts the download service with true as its flag.
		UpdateService.serviceStart(this, true);
	}

	/**
	 * Set by the version branch of the callback and read by onUpdate; cases 200 and 400 need it to
	 * be non-null.
	 */
	public DownloadModel downloadModel;

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Confirming the dialog starts the download and closes this screen; any return from the
		// dialog, confirmed or not, clears the guard.
		if(resultCode == UpdateDialog.CONFIRM_RESULT_CODE && requestCode == ADD_SELECT){
			launchUpdate();
			finish();
		}
		if(requestCode == ADD_SELECT){
			updatetype=true; 
		}
	}

	/**
	 * Maps a result code to an action. 200 offers the newest version, 400 forces an update and
	 * shows the current version, and 600 says there is none and clears the guard. Any other value
	 * does nothing.
	 */
	private void onUpdate(int id) {
		if (id == 200) {//正常更新
			Intent intent = new Intent(this, UpdateDialog.class);
			intent.putExtra("type", "200");
			intent.putExtra("version", downloadModel.getNewversion().trim());
			intent.putExtra("values", downloadModel.getUpdatemsg().trim());
			this.startActivityForResult(intent, ADD_SELECT);
		} else if (id == 400) {//强制更新
			Intent intent = new Intent(this, UpdateDialog.class);
			intent.putExtra("type", "400");
			intent.putExtra("version", DeviceUtil.VERSION_NAME.trim());
			intent.putExtra("values", downloadModel.getUpdatemsg().trim());
			this.startActivityForResult(intent, ADD_SELECT);
		} else if (id == 600) {//无更新
			showToast("当前是最新版本");
			updatetype=true; 
		}
	}

	/**
	 * Holds no logic of its own: execution and delivery to the callback come from BaseAsyncTask,
	 * and cancelling does nothing.
	 */
	private class GetInfoTask extends BaseAsyncTask {

		public GetInfoTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}

	}

	/**
	 * Has the same form as GetInfoTask; only the logout request uses it.
	 */
	private class ExitLoginTask extends BaseAsyncTask {
		public ExitLoginTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}

	}
	
	//恢复按系统设置的亮度
		private void restoreSystemBrightness() {
			// With auto brightness on, -1 is passed to the manager; otherwise the current system
			// brightness is read and applied again.
			boolean isAutoBrightness = SystemBrightManager.isAutoBrightness(this);
			if (isAutoBrightness) {
				SystemBrightManager.setBrightness(this, -1);
			} else {
				int brightValue = SystemBrightManager.getBrightness(this);
				SystemBrightManager.setBrightness(this, brightValue);
			}
		}
		
}
