/*
 * Runs the app's welcome screen: onCreate loads settings and assets, starts analytics, push and
 * the launcher shortcut, puts a loading prompt into GStore, then calls gotoMain. gotoMain starts
 * the keep-alive and location services and posts a runnable that opens either a guide page or
 * MainActivity once the two-second welcome period has run out. A second flow is driven by network
 * replies: getAccessKey sends an ACCESS request, and httpCallBack saves the session and image
 * values, then calls autoLogin. autoLogin sends a LOGIN request with the stored credentials, and
 * the LOGIN reply fills the user model and the tabflag/taburl extras before gotoMain runs. The
 * autotype field keeps a second LOGIN from being sent while one is still pending.
 */
package com.bridanor.hybrid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.FirstTimeInActivity;
import com.bridanor.app.activity.FirstTimeInHtmlActivity;
import com.bridanor.app.activity.GdLocateService;
import com.bridanor.app.activity.KeepSessionService;
import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.model.AppConfig;
import com.bridanor.app.model.GdappPicture;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.AppShortCutUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.IBaseModel;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 * @ClassName: WelcomeActivity
 * @Description TODO(欢迎页面)
 */
public class WelcomeActivity extends BaseActivity {

	public String TAG = "WelcomeActivity";
	/**
	 * Minimum time in milliseconds that the welcome screen stays up, counted from the timestamp
	 * taken in onCreate.
	 */
	private int delayMilltime = 2000;

	private ImageLoader mImageLoader;
	private Context mContext = WelcomeActivity.this;
	private AppAssets mAppAssets;

	/**
	 * Holds three values in turn: the start timestamp set in onCreate, then the elapsed time, then
	 * the remaining delay that gotoMain posts with.
	 */
	private long tmpDate;

	private LinearLayout welcome_bg;
	private ImageView welcome;
	private String imgname;// 图片名

	private ImageView welcome_copyright;// 版权

	public GdappPicture pictureModel;

	/**
	 * Gate for autoLogin: it is cleared when a LOGIN attempt starts, and set again by the LOGIN
	 * callback or when no stored credentials exist.
	 */
	private boolean autotype = true;

	/**
	 * Passed to MainActivity as the "tabflag" extra; it is replaced only when the LOGIN reply
	 * carries a non-empty tabflag.
	 */
	public String tabflag = "0";// 默认首页显示方式

	public String taburl = "";

	/**
	 * Opened lazily on the first ACCESS reply as the private "IMG" preferences, then reused.
	 */
	private SharedPreferences sp = null;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
	 * delayed runnables posted by gotoMain run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which would otherwise return null.
		setContentView(R.layout.welcome);
		// 获得Asset管理类
		mAppAssets = AppAssets.getInstance(mContext);
		// 加载系统配置
		GApplication.getInstance().initSysSetting();

		welcome_bg = (LinearLayout) findViewById(R.id.welcome_bg);
		welcome = (ImageView) findViewById(R.id.welcome);
		welcome_copyright = (ImageView) findViewById(R.id.welcome_copyright);

		MobclickAgent.updateOnlineConfig(this);
		// 取消启动默认统计（在启动会统计一次）
		MobclickAgent.openActivityDurationTrack(false);

		MobclickAgent.onEvent(this, "welcome", "welcome");

		// A true "flag" extra marks a relaunch after an error, and only changes the toast shown.
		boolean tempFlag = getIntent().getBooleanExtra("flag", false);

		if (tempFlag) {
			showToast("抱歉出错了，已重新启动！");
		}

		// Taken before push start and shortcut creation, so their time counts against
		// delayMilltime rather than adding to it.
		tmpDate = System.currentTimeMillis();

		// 启动百度推送
		GApplication.getInstance().startBaiduPushService();

		// 添加快捷方式
		AppShortCutUtil.addNumShortCut(this, WelcomeActivity.class, true, "", true);

		// Both branches do the same thing, so the welcome flow does not depend on network state.
		if (NetworkManager.getInstance().isNetworkAvailable(WelcomeActivity.this)) {
			// loading prompt
			initPrompt();

			gotoMain();
		} else {
			initPrompt();
			gotoMain();
		}

	}

	/**
	 * 
	 * @Title: setBg
	 * @Description TODO(设置欢迎页面背景图)
	 */
	@SuppressLint("NewApi")
	private void setBg() {
		imgname = PreferenceUtil.getInstance(WelcomeActivity.this).getBgImgName();

		if (!"".equals(imgname)) {
			Bitmap resizeBmp = BitmapFactory.decodeFile(GConstant.PICTURE_PATH + "/" + imgname);
			// BitmapFactory.decodeFile returns null for a missing or unreadable file, which sends
			// control to the asset fallback.
			if (resizeBmp != null && !resizeBmp.isRecycled()) {

				welcome_copyright.setVisibility(View.GONE);
				welcome.setVisibility(View.GONE);

				Drawable drawable = new BitmapDrawable(resizeBmp);
				welcome_bg.setBackgroundDrawable(drawable);

			} else {
				String welcomePNG = GConstant.GDRES_PROJECT + "/" + "welcome.png";
				// Each asset is applied only if it exists, so a missing welcome.png or
				// welcome_bg.png leaves the layout's default for that view.
				if (mAppAssets.fileExist(welcomePNG)) {
					resizeBmp = mAppAssets.getBitmap(welcomePNG);
					welcome.setImageBitmap(resizeBmp);
				}
				String welcomeBgPNG = GConstant.GDRES_PROJECT + "/" + "welcome_bg.png";
				if (mAppAssets.fileExist(welcomeBgPNG)) {
					resizeBmp = mAppAssets.getBitmap(welcomeBgPNG);

					Drawable drawable = new BitmapDrawable(resizeBmp);
					welcome_bg.setBackgroundDrawable(drawable);
				}

			}

		} else {
			String welcomePNG = GConstant.GDRES_PROJECT + "/" + "welcome.png";
			Bitmap resizeBmp;
			if (mAppAssets.fileExist(welcomePNG)) {
				resizeBmp = mAppAssets.getBitmap(welcomePNG);
				welcome.setImageBitmap(resizeBmp);
			}
			String welcomeBgPNG = GConstant.GDRES_PROJECT + "/" + "welcome_bg.png";
			if (mAppAssets.fileExist(welcomeBgPNG)) {
				resizeBmp = mAppAssets.getBitmap(welcomeBgPNG);

				Drawable drawable = new BitmapDrawable(resizeBmp);
				welcome_bg.setBackgroundDrawable(drawable);
			}

		}

	}

	/**
	 * 
	 * @Title: downloadImg
	 * @Description TODO(下载图片)
	 */
	private void downloadImg() {
		// Sets a fixed image address and the file name "welcome.jpg", then downloads it on a
		// background thread through connectNet.
		pictureModel = new GdappPicture();

		String url = "http://center.example/app/phone/wx2/images/welcome/welcome.jpg";
		pictureModel.setPictureUrl(url);
		pictureModel.setPictureName("welcome.jpg");

		if (pictureModel != null) {
			Thread t = new Thread(connectNet);
			t.start();
		}
	}

	/**
	 * 
	 * @Title: getXml
	 * @Description TODO(获取 app/setting xml)
	 */
	private void getXml() {
		// Reads appconfig.xml under GDRES_PROJECT/app and binds its "system" element into
		// AppConfig; a parse failure is only printed, and the model keeps its defaults.
		String appconfigXml = GConstant.GDRES_PROJECT + "/app/" + "appconfig.xml";
		String appconfig = mAppAssets.getXmlString(appconfigXml);
		AppConfig model = new AppConfig();
		try {
			IBaseModel.loadXmlBean(model, appconfig, "system");
		} catch (Exception e) {
			e.printStackTrace();
		}
		GLogUtil.debug(TAG, model.getWelecomecolor());
	}

	/**
	 * 
	 * @Title: initPrompt
	 * @Description TODO(加载loading提示)
	 */
	private void initPrompt() {
		// Key 1 maps to the loading text, and the map is stored in the shared GStore under
		// "prompt".
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "努力加载中...");
		GStore.getInst().putObject("prompt", map);
	}

	/**
	 * @Title: gotoMain
	 * @Description TODO(跳转到main)
	 * 
	 */
	private void gotoMain() {

		// 倒计时
		tmpDate = System.currentTimeMillis() - tmpDate;
		// Example: if 300 ms passed since onCreate, the remaining delay is 2000 - 300 = 1700 ms;
		// if 2500 ms passed, it is -500.
		tmpDate = delayMilltime - tmpDate;
		// Clamps a spent or negative delay to 1 ms, so the runnable is still posted and runs
		// almost at once.
		if (tmpDate <= 0) {
			tmpDate = 1;
		}

		// 启动保活服务
		startService(new Intent(this, KeepSessionService.class));
		// 启动定位服务
		startService(new Intent(this, GdLocateService.class));

		// 显示引导页面
		PreferenceUtil.getInstance(this).setisFirstIn(false);
		if (PreferenceUtil.getInstance(this).isFirstIn()) {
			// Either target is posted with the remaining delay, so the welcome screen is shown for
			// about delayMilltime in total.
			handler.postDelayed(new GoToFirsthandler(), tmpDate);
		} else {
			handler.postDelayed(new GoToMainhandler(), tmpDate);
		}
	}

	/**
	 * 
	 * @ClassName: GoToFirsthandler
	 * @Description TODO(显示引导页面)
	 */
	class GoToFirsthandler implements Runnable {

		@Override
		public void run() {
			AppAssets mAppAssets = AppAssets.getInstance(WelcomeActivity.this);

			// More than one html file under GDRES_PROJECT opens the HTML guide; with zero or one
			// file, the native guide is used.
			List<String> urlList = mAppAssets.getFileNameList(GConstant.GDRES_PROJECT, "html");
			if (urlList.size() > 1) {
				GApplication.getInstance().startActivity(WelcomeActivity.this, FirstTimeInHtmlActivity.class, null, 1);
			} else {
				GApplication.getInstance().startActivity(WelcomeActivity.this, FirstTimeInActivity.class, null, 1);
			}

		}

	}

	/**
	 * 
	 * @ClassName: GoToMainhandler
	 * @Description TODO(跳转到main主页面)
	 */
	class GoToMainhandler implements Runnable {

		@Override
		public void run() {
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			// Carries the defaults "0" and "" unless a LOGIN reply has replaced them.
			intent.putExtra("tabflag", tabflag);
			intent.putExtra("taburl", taburl);
			startActivity(intent);

			GApplication.getInstance().removeActivity(WelcomeActivity.this);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 makes a held-down back key open only one confirmation dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AlertDialog menuDialog = new AlertDialog.Builder(this).setTitle("提醒")
					.setMessage("您确认要退出吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Calls exitApplication before finish, so the app-wide exit runs
							// before this activity closes.
							WelcomeActivity.this.exitApplication();
							WelcomeActivity.this.finish();
						}
					})
					.create();
			menuDialog.show();
		}
		return false;

	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name must be passed to onPageStart and onPageEnd for the analytics service
		// to pair them.
		MobclickAgent.onPageStart("欢迎页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("欢迎页面");
		MobclickAgent.onPause(this);

	}

	/**
	 * 
	 * @ClassName: connectNet
	 * @Description TODO(下载图片)
	 */
	private Runnable connectNet = new Runnable() {

		@Override
		public void run() {
			try {

				// Runs on the worker thread started by downloadImg, which sets pictureModel before
				// it starts the thread.
				String imagePath = pictureModel.getPictureUrl();

				mImageLoader = ImageLoader.getInstance();

				// loadImageSync blocks until the image is loaded, which is why this runs off the
				// UI thread; a null result falls into the inner catch, and no name is saved.
				Bitmap pic = mImageLoader.loadImageSync(imagePath);

				File imgfile = new File(GConstant.PICTURE_PATH + "/" + pictureModel.getPictureName());
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(imgfile);
					// JPEG quality 100. The name is stored only when compress succeeds, so setBg
					// later reads a file that was fully written.
					if (pic.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();

						// 设置欢迎页面的广播图片
						PreferenceUtil.getInstance(WelcomeActivity.this).setBgImgName(pictureModel.getPictureName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The bitmap is recycled in every case once written, because only the file on
					// disk is used afterwards.
					if (pic != null && !pic.isRecycled()) {
						pic.recycle();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 
	 * @ClassName: GetInfoTask
	 * @Description TODO(获取接口数据)
	 */
	private class GetInfoTask extends BaseAsyncTask {
		/**
		 * Adds nothing but an empty onCancel; results reach httpCallBack through setCallback.
		 */
		public GetInfoTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}

	/**
	 * 
	 * @Title: getAccessKey
	 * @Description TODO(获取接入key)
	 */
	private boolean getAccessKey() {
		// Sends ACCESS with the device uuid and full device info, without request encryption. The
		// request runs asynchronously, so the false return says nothing about its outcome.
		HttpParam param = new HttpParam();
		GetInfoTask getTask = new GetInfoTask(this);
		getTask.setCallback(httpCallBack);
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.putMapParams("deviceinfo", DeviceUtil.getFullInfo());
		param.setNeedSEncrypt(false);
		param.setFuncid("ACCESS");
		getTask.execute(param);
		return false;
	}

	/**
	 * @Title: autoLogin
	 * @Description TODO(自动登录)
	 * 
	 */
	private void autoLogin() {
		// Clearing autotype first keeps a second call from sending another LOGIN before the
		// callback sets it back.
		if (autotype) {
			autotype = false;
			if (NetworkManager.getInstance().isNetworkAvailable(WelcomeActivity.this)) {
				String tokenid = PreferenceUtil.getInstance(WelcomeActivity.this).getString("tokenid");

				String password = PreferenceUtil.getInstance(WelcomeActivity.this).getPassword();
				String userid = PreferenceUtil.getInstance(WelcomeActivity.this).getString("loginName");

				GLogUtil.debug(TAG, "userid:" + userid);

				// Both tokenid and loginName must be non-empty; the password is sent as stored,
				// even if it is empty.
				if (tokenid != null && !"".equals(tokenid) && userid != null && !"".equals(userid)) {
					GLogUtil.debug(TAG, "autoLogin");

					HttpParam param = new HttpParam();
					GetInfoTask getTask = new GetInfoTask(this);
					getTask.setCallback(httpCallBack);
					param.putMapParams("password", password);
					param.putMapParams("userid", userid);
					param.putMapParams("uuid", DeviceUtil.UUID);
					param.putMapParams("tokenid", tokenid);
					param.putMapParams("appVersion", DeviceUtil.VERSION_NAME);
					param.putMapParams("province", GStore.getInst().getString("PROVINCE"));
					param.putMapParams("city", GStore.getInst().getString("CITY"));
					param.setNeedSEncrypt(false);
					param.setNeedRDecrypt(false);

					param.setFuncid("LOGIN");
					// The request goes to the autologin2.do path under Constant.ECSERVER and
					// Constant.ECCODE.
					param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/autologin2.do");
					getTask.execute(param);

				} else {
					gotoMain();// goto主页
					// Re-armed here because no callback will arrive to do it when no request was
					// sent.
					autotype = true;
				}

			}
		}
	}

	// 处理ACCESS与LOGIN请求的返回结果
	private CallBackListener httpCallBack = new CallBackListener() {
		@Override
		public void callBack(ReturnResult resultData) {
			// LOGIN replies always set autotype back; any code other than "1" removes tokenid, so
			// the next autoLogin skips the request and goes straight to main.
			if ("LOGIN".equals(resultData.getFuncid())) {
				autotype = true;

				GLogUtil.info(TAG, " retrun:" + resultData.getCode());

				if (!"1".equals(resultData.getCode())) {// 登录错误情况
					PreferenceUtil.getInstance(WelcomeActivity.this).removeByKey("tokenid");// 清除token
					gotoMain();// goto主页
					return;

				}

				try {

					// A JSONException anywhere below skips the rest of the parsing, but gotoMain
					// still runs after the catch.
					JSONObject jsonObj = new JSONObject(resultData.getMdata());

					// app account
					String ub = jsonObj.optString("ub");

					// 获取底部导航栏信息
					String flag = jsonObj.optString("tabflag");
					String erpurl = jsonObj.optString("erpurl");

					// optString returns "" for a missing key, so the default tabflag and taburl
					// are kept.
					if (flag != null && !"".equals(flag)) {
						tabflag = flag;
					}

					if (erpurl != null && !"".equals(erpurl)) {
						taburl = erpurl;
					}

					if (!StringUtil.isEmpty(ub)) {
						// Any required field missing from "ub" makes getString throw, and then no
						// user is stored with UserInfoManager.
						JSONObject obj = jsonObj.optJSONObject("ub");

						UserInfoModel model = new UserInfoModel(obj.getString("userCode"), obj.getString("operatorCode"), obj
								.getString("tokenId"), obj.getString("companyCode"));

						// 底部导航栏信息
						if (erpurl != null && !"".equals(erpurl)) {
							model.setTaburl(erpurl);
						}
						model.setSessionid(obj.getString("sessionId"));
						model.setAppUser(obj.optString("name"));

						// 保存session
						GStore.getInst().putObject("sessionid", obj.getString("sessionId"));

						model.setPassword(obj.getString("userPassword"));
						model.setUserType(obj.getString("userType"));
						model.setUserName(obj.getString("userCode"));// save
																		// login
																		// name
						model.setHyName(obj.getString("companyName"));
						model.setBindName(obj.getString("operatorUser"));
						// 会员代码
						model.setMemberCode(obj.getString("memberCode"));
						// 角色
						model.setRoleCode(obj.getString("roleCode"));
						// 公司代码
						model.setCompanyCode(obj.getString("companyCode"));
						model.setCompanyName(obj.getString("companyName"));
						model.setOrgCode(obj.getString("orgCode"));
						model.setMemberCompany(obj.getString("memberCompany"));
						model.setOperatorCode(obj.getString("operatorCode"));
						model.setOperatorUser(obj.getString("operatorUser"));

						UserInfoManager.getInstance().setUser(model, false);
						UserInfoManager.getInstance().setSet3Page(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				gotoMain();// goto主页

			}

			GLogUtil.info(TAG, " funid:" + resultData.getFuncid());
			// Runs for every reply, including LOGIN after its branch above: code "1" does nothing
			// here, and anything else shows errmsg (or logs when it is empty) and calls gotoMain.
			if (resultData.getCode() != null && "1".equals(resultData.getCode())) {
				// service not error!

			} else {
				if (resultData.getErrmsg() != null && !"".equals(resultData.getErrmsg())) {
					showToast(resultData.getErrmsg());
				} else {
					GLogUtil.info(TAG, "自动登录失败!");
				}
				gotoMain();// goto主页

			}

			if ("ACCESS".equals(resultData.getFuncid())) {

				new HttpResult();

				// ACCESS data is read from getSdata, while LOGIN data comes from getMdata.
				String json = resultData.getSdata();
				if (!StringUtil.isEmpty(json)) {

					try {

						JSONObject obj = new JSONObject(json);

						// 保存session
						GStore.getInst().putObject("sessionid", obj.optString("sessionid"));

						if (sp == null) {
							sp = WelcomeActivity.this.getSharedPreferences("IMG", Context.MODE_PRIVATE);
						}

						SharedPreferences.Editor edit = sp.edit();
						edit.putString("IMG4", obj.optString("IMG4"));
						edit.putString("IMG4JINFO", obj.optString("IMG4JINFO"));
						// commit writes to disk synchronously before Constant.IMG4 is set.
						edit.commit();

						Constant.IMG4 = obj.optString("IMG4");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Called even when the ACCESS payload is empty or fails to parse, so auto-login is
				// always tried after ACCESS.
				autoLogin();

			}

		}
	};

}
