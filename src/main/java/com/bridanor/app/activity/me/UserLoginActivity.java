/*
 * Runs the login screen: password login through a random-challenge request followed by a
 * hashed-password request, and WEIXIN or QQ login through the Umeng social SDK followed by two
 * server calls. Every network task reports to the single httpCallBack. It branches on the
 * request's funcid and starts the next request, so password login always goes getRandom then
 * LOGIN, and third-party login goes third_login then autologin. Fields carry state between steps:
 * random, phoneStr and passwordStr for the password path, thirdPhoneStr and thirdPasswordStr for
 * the third-party path. Accounts that have logged in before are kept as a JSON list in
 * SharedPreferences, which feeds the drop-down list and the avatar shown while typing.
 */
package com.bridanor.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.app.adapter.LvAdapter4LoginUser;
import com.bridanor.app.model.LoginUserInfo;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.appclass.AppRString;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GCookie;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.common.view.RoundImageView;
import com.bridanor.hybrid.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Funcid tags for the two password-login requests. httpCallBack compares the reply's funcid
	 * against these and against "third_login", "autologin" and "saveUser", so every tag must stay
	 * distinct.
	 */
	private static String FUNCID_REQUEST_RANDOM = "fincid_request_random";
	private static String FUNCID_REQUEST_LOGIN = "LOGIN";

	private TextView tvForgetPwd, tvLoginSubmit, tvLoginWechat, tvLoginQq,
			tvGotoRegister;
	private EditText edtPhoneNumber, edtPwd;
	private LinearLayout llShowList, llClear;
	private RelativeLayout rlLoginUser;
	private RoundImageView imgUser;
	private ImageView imgShowList, imgClear;
	/**
	 * phoneStr and passwordStr are refreshed from the fields on submit and read by loadLoginData.
	 * The third-party pair holds the userid and password returned by the third_login reply until
	 * the autologin branch stores them.
	 */
	private String phoneStr = "", passwordStr = "", thirdPhoneStr = "",
			thirdPasswordStr = "";
	/**
	 * Challenge value from the getRandom reply; loadLoginData refuses to send the login while it
	 * is empty.
	 */
	private String random = "";
	private String MD5pwd = "";
	// 选中记住密码
	static String YES = "yes";
	static String NO = "no";
	/**
	 * Read from the "isMemory" key in sp; only the value YES makes initView refill the password
	 * field.
	 */
	private String isMemory = "";
	private String FILE = "saveUserNamePwd";
	/**
	 * sp holds the last name, password, avatar path and isMemory flag (file saveUserNamePwd). spf
	 * holds a single phoneNumber (save_phoneNumber). spfr holds the JSON list of past accounts
	 * (saveLoginUser).
	 */
	private SharedPreferences sp = null, spf = null, spfr = null;
	/**
	 * Shown on submit; every end of the password flow dismisses it and nulls the field, so a later
	 * dismiss is skipped.
	 */
	private CustomProgressDialog dialog = null;

	/**
	 * Umeng social controller that runs OAuth and profile lookups; it relies on the WEIXIN and QQ
	 * handlers registered in onCreate.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	private String eventId = "unknown";

	/**
	 * In-memory copy of saved accounts. getLoginUserInfo loads it, saveLoginUserInfo updates it
	 * and writes it back, and the text watcher and drop-down read it.
	 */
	private List<LoginUserInfo> ulist = new ArrayList<LoginUserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		// initView fills the fields from preferences before initListener attaches the text
		// watcher. The watcher empties the password on every phone change, so attaching it first
		// would wipe the remembered password that initView sets.
		initView();
		initListener();
		// Platform handlers are registered once here, before any WEIXIN or QQ button can reach
		// login.
		addWXPlatform();
		addQQQZonePlatform();
	}

	public void initView() {
		setTitleRightButtonVisible(false);
		setTitleBackButtonVisible(true);
		super.setBarTitle("登录");

		String registerStr = "还未注册？<font color='#008CEE'>点击注册</font>";
		// The analytics event id is produced by CharacterParser from the activity title and sent
		// to MobclickAgent; it stays "unknown" only if this line is never reached.
		eventId = CharacterParser.getInstance().getSelling(
				getTitle().toString());
		MobclickAgent.onEvent(UserLoginActivity.this, eventId);
		Log.e("UserLoginActivity", eventId + "");
		edtPhoneNumber = (EditText) findViewById(R.id.edt_login_phone_number);
		edtPwd = (EditText) findViewById(R.id.edt_login_password);
		llShowList = (LinearLayout) findViewById(R.id.ll_usrlogin_show_list);
		llClear = (LinearLayout) findViewById(R.id.ll_usrlogin_phone_clear);
		imgUser = (RoundImageView) findViewById(R.id.img_login_user_photo);
		imgShowList = (ImageView) findViewById(R.id.img_usrlogin_show_list);
		imgClear = (ImageView) findViewById(R.id.img_usrlogin_phone_clear);
		rlLoginUser = (RelativeLayout) findViewById(R.id.rl_userlogin_phone);

		tvForgetPwd = (TextView) findViewById(R.id.tv_forget_password);
		tvLoginSubmit = (TextView) findViewById(R.id.tv_login_submit);
		tvLoginQq = (TextView) findViewById(R.id.tv_userlogin_qq);
		tvLoginWechat = (TextView) findViewById(R.id.tv_userlogin_wechat);
		tvGotoRegister = (TextView) findViewById(R.id.tv_goto_register);

		tvGotoRegister.setText(Html.fromHtml(registerStr));
		// Saved accounts are loaded before the fields are filled, so the list and the avatar
		// lookup already have data.
		getLoginUserInfo();

		// 保存记住密码功能
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		spf = getSharedPreferences("save_phoneNumber", MODE_PRIVATE);

		// The number from save_phoneNumber is shown first, but the later setText replaces it with
		// the "name" stored in sp, so the sp value wins whenever both files have a value.
		phoneStr = spf.getString("phoneNumber", "");
		edtPhoneNumber.setText(phoneStr);
		isMemory = sp.getString("isMemory", NO);
		phoneStr = sp.getString("name", "");
		// The drop-down toggle appears only when a name has been stored.
		if (!TextUtils.isEmpty(phoneStr)) {
			llShowList.setVisibility(View.VISIBLE);
		}
		// The avatar comes from the cached image keyed by the stored userImg URL; with none
		// stored, the default logo is shown.
		if (!TextUtils.isEmpty(sp.getString("userImg", ""))) {
			Bitmap bitmap = LoginUserInfo.getCacheImg(
					sp.getString("userImg", ""), UserLoginActivity.this);
			imgUser.setImageBitmap(bitmap);

		} else {
			imgUser.setImageResource(R.drawable.login_logo);
		}
		edtPhoneNumber.setText(phoneStr);
		if (isMemory.equals(YES)) {
			passwordStr = sp.getString("password", "");
			edtPwd.setText(passwordStr);
		}

		// Writes the shown name and the password field's current text back to sp. When isMemory is
		// not YES the field was not filled above, so the stored password becomes whatever text the
		// field holds.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", edtPhoneNumber.getText().toString());
		editor.putString("password", edtPwd.getText().toString());
		editor.commit();

		// Registered here and unregistered in onDestroy; a "close_activity" broadcast from
		// elsewhere closes this screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close_activity");
		this.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	public void initListener() {
		tvForgetPwd.setOnClickListener(this);
		tvLoginSubmit.setOnClickListener(this);
		tvLoginQq.setOnClickListener(this);
		tvLoginWechat.setOnClickListener(this);
		tvGotoRegister.setOnClickListener(this);
		imgShowList.setOnClickListener(this);
		llClear.setOnClickListener(this);
		edtPhoneNumber.addTextChangedListener(textWatcher);
		// The clear button shows only while the phone field is focused and non-empty, and hides as
		// soon as focus leaves.
		edtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(edtPhoneNumber.getText().toString())) {
						llClear.setVisibility(View.VISIBLE);
					}
				} else {
					llClear.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Keeps the avatar and clear button in step with the phone field, and empties the password
	 * whenever the number changes.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			phoneStr = edtPhoneNumber.getText().toString();
			// Only a full number that passes isMobileNO is looked up. For example, typing the last
			// digit of 13812345678 shows the cached avatar of the saved entry with that phone, a
			// shorter entry shows the default logo, and a valid number with no saved match leaves
			// the current image as it was.
			if (isMobileNO(phoneStr)) {
				for (int i = 0; i < ulist.size(); i++) {

					if (ulist.get(i).getPhone().equals(phoneStr)) {
						if(!TextUtils.isEmpty(ulist.get(i).getImgUrl())){
							Bitmap bitmap = LoginUserInfo.getCacheImg(
									ulist.get(i).getImgUrl(), UserLoginActivity.this);
							imgUser.setImageBitmap(bitmap);
						}else{
							imgUser.setImageResource(R.drawable.login_logo);
						}
					}

				}
			} else {
				imgUser.setImageResource(R.drawable.login_logo);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			phoneStr = edtPhoneNumber.getText().toString();
			// Any change to the phone text, including setText from the list or the clear button,
			// empties the password field, so a password typed for one number is not kept for
			// another.
			edtPwd.setText("");
			if (!TextUtils.isEmpty(phoneStr)) {
				llClear.setVisibility(View.VISIBLE);
			} else {
				llClear.setVisibility(View.GONE);
			}

		}
	};

	public void loadRandomData(Intent intent) {
		// isLoading blocks a second submit while a request is out; httpCallBack clears it on every
		// reply.
		if (!isLoading) {
			isLoading = true;
			HttpParam param = new HttpParam();
			getRandomTask = new GetRandomTask(this);
			getRandomTask.setCallback(httpCallBack);
			param.setNeedSEncrypt(false);
			param.setNeedRDecrypt(false);
			param.setFuncid(FUNCID_REQUEST_RANDOM);
			param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
					+ "/user2/getRandom.do");
			getRandomTask.execute(param);
		}
	}

	/**
	 * 获取登陆后用户信息
	 */
	public void loadLoginData() {
		// Runs from httpCallBack after the random reply. The callback clears isLoading first,
		// which is what lets this guard pass for the chained call.
		if (!isLoading) {
			isLoading = true;
			// Without a challenge no login is sent: the guard is reset, the dialog is closed and
			// the user is asked to log in again.
			if (StringUtil.isEmpty(random)) {
				isLoading = false;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				showToast("请重新登录");
				return;
			}
			// The password is hashed twice, the second time joined with the challenge: for
			// password "abc" and random "r1", the server receives MD5 of the string MD5("abc")
			// followed by "r1". The plain password is never put in the request.
			MD5pwd = MD5Util.toMD5(MD5Util.toMD5(passwordStr) + random);
			HttpParam param = new HttpParam();
			GCookie.removeCookie(this);
			loginTask = new LoginTask(this);
			loginTask.setCallback(httpCallBack);

			param.putMapParams("username", phoneStr);
			param.putMapParams("password", MD5pwd);

			GApplication.getInstance();
			// Stored device identifiers go out under different keys: getIsUseridInfo as appPk,
			// getIsChannelidInfo as appId, and getIsAppidInfo under the first key.
			String userId = PreferenceUtil
					.getInstance(GApplication.getContext())
					.getIsUseridInfo();
			GApplication.getInstance();
			String channelId = PreferenceUtil
					.getInstance(GApplication.getContext())
					.getIsChannelidInfo();
			GApplication.getInstance();
			String baiduId = PreferenceUtil
					.getInstance(GApplication.getContext()).getIsAppidInfo();
			param.putMapParams("baiduID", baiduId);
			param.putMapParams("appId", channelId);
			param.putMapParams("appPk", userId);
			param.putMapParams("appType", "1");
			param.putMapParams("appVersion", DeviceUtil.VERSION_NAME);
			param.putMapParams("province", GStore.getInst().getString("PROVINCE"));
			param.putMapParams("city", GStore.getInst().getString("CITY"));
			
			GLogUtil.info(TAG, "channelId="+channelId+"appPk="+userId);

			param.setNeedSEncrypt(false);
			param.setNeedRDecrypt(false);
			param.setFuncid(FUNCID_REQUEST_LOGIN);
			param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
					+ "/user2/loginAjax.do");
			loginTask.execute(param);
		}

	}

	/**
	 * 第三方登录
	 */
	public void loadThirdLoginData(String uid, String accessToken,
			String uname, String imgUrl, String platformName) {
		// Sends the platform uid, token and profile to the auth endpoint. Unlike loadLoginData it
		// neither checks nor sets isLoading. The third_login reply carries the userid and password
		// that loadAutoLogin sends next.
		HttpParam param = new HttpParam();
		loginTask = new LoginTask(this);
		loginTask.setCallback(httpCallBack);

		param.putMapParams("usid", uid);
		param.putMapParams("accessToken", accessToken);
		param.putMapParams("userName", uname);
		param.putMapParams("iconUrl", imgUrl);
		param.putMapParams("appType", "1");
		param.putMapParams("platformName", platformName);

		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid("third_login");
		param.setFinalUrl(Constant.ECSERVER
				+ Constant.ECCODE + "/user2/wechatAuth.do");
		loginTask.execute(param);
	}

	/**
	 * 第三方自动登录
	 */
	public void loadAutoLogin(String uname, String pwd) {
		// The tokenid saved by an earlier successful login is sent along with the credentials from
		// the third_login reply.
		String tokenid = PreferenceUtil.getInstance(this).getString("tokenid");
		HttpParam param = new HttpParam();
		loginTask = new LoginTask(this);
		loginTask.setCallback(httpCallBack);
		param.putMapParams("password", pwd);
		param.putMapParams("userid", uname);
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.putMapParams("tokenid", tokenid);
		param.putMapParams("province", GStore.getInst().getString("PROVINCE"));
		param.putMapParams("city", GStore.getInst().getString("CITY"));

		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid("autologin");
		param.setFinalUrl(Constant.ECSERVER
				+ Constant.ECCODE + "/user2/autologin2.do");
		loginTask.execute(param);
	}

	private CallBackListener httpCallBack = new CallBackListener() {
		@Override
		public void callBack(ReturnResult resultData) {
			// Cleared on every reply, including failures, so the submit button can start a new
			// request. saveUser replies return before any code check, so push registration results
			// are never shown.
			isLoading = false;
			if (resultData.getFuncid().equals("saveUser")) {
				return;
			}
			// Code "1" means success for every chained request; any other code, or none, falls
			// through to the failure branch at the end.
			if (resultData.getCode() != null
					&& "1".equals(resultData.getCode())) {
				if (resultData.getFuncid().equals(FUNCID_REQUEST_RANDOM)) {
					getRandomTask = null;
					// 获取到随机码后，登录
					String json = resultData.getMdata();
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject obj = new JSONObject(json);
							String sessionid = obj.optString("sessionid");
							// sessionid is stored globally and random is kept for loadLoginData,
							// which is called directly so the login follows the challenge with no
							// further user action.
							GStore.getInst().putObject("sessionid", sessionid);
							random = obj.optString("random");
							loadLoginData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast("登录失败：未能获取登录信息");
					}
				} else if (resultData.getFuncid().equals(FUNCID_REQUEST_LOGIN)) {// auth
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					loginTask = null;

					String errno = resultData.getCode();
					if (errno.equals("0")) {
						tvLoginSubmit.setText("登录");
						showToast("登录名或密码不正确");
					} else {
						String json = resultData.getMdata();
						if (StringUtil.isEmpty(json)) {
							tvLoginSubmit.setText("登录");
							showToast(resultData.getErrmsg());
						} else {
							// What is stored is MD5 of the plain password, not the challenge hash
							// that was sent to the server.
							PreferenceUtil
									.getInstance(UserLoginActivity.this)
									.setPassword(MD5Util.toMD5(passwordStr));
							UserInfoModel model = getUserFromJSON(json);
							// Marks the account as remembered on every successful password login
							// and saves the avatar URL under userImg.
							remenber(model.getUserPhoto());
							UserInfoManager.getInstance().setUser(model, false);
							UserInfoManager.getInstance().setSet3Page(false);

							PreferenceUtil
									.getInstance(UserLoginActivity.this)
									.setLoginName(edtPhoneNumber.getText()
											.toString());// 登录成功保存手机号
							PreferenceUtil
									.getInstance(UserLoginActivity.this)
									.saveString("tokenid", model.getTokenId());
							UserInfoManager.getInstance().setToken(
									model.getTokenId(), model.getBindId());
							tvLoginSubmit.setText("登录成功");

							// The photo URL is handed to cacheImg; the same string is later passed
							// to getCacheImg from the saved list and from the userImg preference.
							if (!(TextUtils.isEmpty(model.getUserPhoto()))) {
								new LoginUserInfo();
								LoginUserInfo.cacheImg(model.getUserPhoto(),
										UserLoginActivity.this);
							}
							// Adds this account to the saved list, or updates its entry, with the
							// password field text and the photo URL.
							saveLoginUserInfo(new LoginUserInfo(
									edtPhoneNumber.getText().toString(), edtPwd
											.getText().toString(), model
											.getUserPhoto()));
							// Broadcast on action NEED_SET_LOCALSTORAGE with msgtype 1 after the
							// user and token are set.
							Intent intent = new Intent("NEED_SET_LOCALSTORAGE");
							Bundle bundle = new Bundle();
							bundle.putSerializable("msgtype", 1);
							intent.putExtras(bundle);
							sendBroadcast(intent);

							// 同步将应用ID上传
							GApplication.getInstance();
							String userId = PreferenceUtil.getInstance(
									GApplication.getContext())
									.getIsUseridInfo();
							GApplication.getInstance();
							String channelId = PreferenceUtil.getInstance(
									GApplication.getContext())
									.getIsChannelidInfo();
							GApplication.getInstance();
							String appId = PreferenceUtil.getInstance(
									GApplication.getContext()).getIsAppidInfo();

							// Argument order matters: loading2 receives appUser as its userName
							// and getUserName() as its userCode. finish() follows at once, and the
							// saveUser reply is dropped by the early return at the top of the
							// callback.
							loading2(model.getAppUser(), userId, channelId,
									model.getUserName(), model.getPhoneNo(),
									appId);

							finish();
						}

					}
				} else if ("third_login".equals(resultData.getFuncid())) {// auth
					loginTask = null;
					String json = resultData.getMdata();
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							// The reply carries a userid and password for the platform account.
							// They are kept in fields so the autologin branch can store them once
							// that call succeeds.
							thirdPhoneStr = jsonObj.optString("userid");
							thirdPasswordStr = jsonObj.optString("password");
							loadAutoLogin(thirdPhoneStr, thirdPasswordStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("autologin".equals(resultData.getFuncid())) {
					// 第三方登录
					String errno = resultData.getCode();
					if ("1".equals(errno)) {
						try {
							JSONObject jsonObj = new JSONObject(resultData
									.getMdata());
							// ub must be a JSON object. getString throws on any missing key, which
							// lands in the catch, shows the restart toast and leaves the screen
							// open with no user set.
							String json = jsonObj.optString("ub");
							jsonObj.optString("tabflag");
							String erpurl = jsonObj.optString("erpurl");
							if (!StringUtil.isEmpty(json)) {
								JSONObject obj = jsonObj.optJSONObject("ub");
								obj.optString("userName");
								UserInfoModel model = new UserInfoModel(obj
										.getString("userCode"), obj
										.getString("operatorCode"), obj
										.getString("tokenId"), obj
										.getString("companyCode"));
								// erpurl is optional; only a non-empty value replaces the model's
								// tab URL.
								if (erpurl != null && !"".equals(erpurl))
									model.setTaburl(erpurl);
								model.setSessionid(obj.getString("sessionId"));
								model.setAppUser(obj.optString("userName"));
								GStore.getInst().putObject("sessionid",
										obj.getString("sessionId"));
								model.setPassword(obj.getString("userPassword"));
								model.setUserType(obj.getString("userType"));
								model.setUserName(obj.getString("userCode"));
								model.setHyName(obj.getString("companyName"));
								model.setBindName(obj.getString("operatorUser"));
								model.setMemberCode(obj
										.getString("memberCode"));
								model.setRoleCode(obj.getString("roleCode"));
								model.setCompanyCode(obj
										.getString("companyCode"));
								model.setCompanyName(obj
										.getString("companyName"));
								model.setOrgCode(obj.getString("orgCode"));
								model.setMemberCompany(obj
										.getString("memberCompany"));
								model.setOperatorCode(obj
										.getString("operatorCode"));
								model.setOperatorUser(obj
										.getString("operatorUser"));
								UserInfoManager.getInstance().setUser(model,
										false);
								UserInfoManager.getInstance().setSet3Page(false);
								PreferenceUtil.getInstance(
										UserLoginActivity.this).setPassword(
										thirdPasswordStr);
								PreferenceUtil.getInstance(
										UserLoginActivity.this).setLoginName(
										thirdPhoneStr);// 登录成功保存手机号
								PreferenceUtil.getInstance(
										UserLoginActivity.this).saveString(
										"tokenid", model.getTokenId());
								UserInfoManager.getInstance().setToken(
										model.getTokenId(), model.getBindId());
								// An "ok" value of "0" opens the account-binding screen: authType
								// "1" maps to "wechat", "2" to "qq", and anything else gives an
								// empty bindType. Any other "ok" value just closes this screen.
								if (!TextUtils
										.isEmpty(jsonObj.optString("ok"))
										&& "0".equals(jsonObj.optString("ok"))) {
									String bindstr = "";
									if (jsonObj.optString("authType").equals(
											"1")) {
										bindstr = "wechat";
									} else if (jsonObj.optString("authType")
											.equals("2")) {
										bindstr = "qq";
									}
									Intent intent = new Intent(
											UserLoginActivity.this,
											ThirdLoginBindAccountActivity.class);
									intent.putExtra("bindType", bindstr);
									startActivity(intent);
									finish();
								} else {
									finish();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("登录失败！请重启应用");
						}
					}
				}
			} else {
				// The server's message takes priority over the generic restart toast; the dialog
				// is dismissed only if it is still showing.
				tvLoginSubmit.setText("登录");
				if (resultData.getErrmsg() != null
						&& !"".equals(resultData.getErrmsg()))
					showToast(resultData.getErrmsg());
				else
					showToast("登录失败！请重启应用");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}
	};

	// 接受广播方法
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent myIntent) {
			if (myIntent.getAction().equals("close_activity")) {
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_usrlogin_phone_clear:
			edtPhoneNumber.setText("");
			break;
		case R.id.img_usrlogin_show_list:
			showListPop();
			break;
		case R.id.tv_login_submit:// 登录提交
			// Checks run in this order: phone format first, then the name is saved to sp even
			// before the password check, then an empty password stops the flow. Only when both
			// checks pass do loadRandomData start and the dialog appear.
			phoneStr = edtPhoneNumber.getText().toString();
			if (!isMobileNO(phoneStr)) {
				showToast("手机格式不正确");
				return;
			}
			if (sp == null) {
				sp = getSharedPreferences(FILE, MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("name", edtPhoneNumber.getText().toString());
			editor.commit();
			passwordStr = edtPwd.getText().toString();
			if (StringUtil.isEmpty(passwordStr)) {
				showToast("请输入密码");
				return;
			}

			loadRandomData(getIntent());
			tvLoginSubmit.setText("正在登录...");
			dialog = CustomProgressDialog.createDialogNew(this);
			dialog.show();
			break;
		case R.id.tv_goto_register:
			Intent intent = new Intent(this, Register1StepActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forget_password:
			Intent forgetPwdIntent = new Intent(this, ForgetPwd1Activity.class);
			// The forgot-password screen receives whatever phone text is currently entered, which
			// may be empty.
			forgetPwdIntent.putExtra("phoneStr", edtPhoneNumber.getText().toString());
			startActivity(forgetPwdIntent);
			break;
		case R.id.tv_userlogin_wechat:
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.tv_userlogin_qq:
			login(SHARE_MEDIA.QQ);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the field values, the avatar path and the YES flag, so the next initView refills the
	 * password.
	 */
	public void remenber(String imgPath) {
		if (sp == null) {
			sp = getSharedPreferences(FILE, MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", edtPhoneNumber.getText().toString());
		editor.putString("password", edtPwd.getText().toString());
		editor.putString("userImg", imgPath);
		// 标记已记住密码，下次进入此界面时自动填充密码
		editor.putString("isMemory", YES);
		editor.commit();
	}

	/**
	 * Clears the whole save_phoneNumber file before writing, so phoneNumber is the only key left;
	 * initView reads it back.
	 */
	public void savePhoneNumber() {
		if (spf == null) {
			spf = getSharedPreferences("save_phoneNumber", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = spf.edit();
		editor.clear().commit();
		editor.putString("phoneNumber", edtPhoneNumber.getText().toString())
				.commit();
	}

	/**
	 * Top-level fields use optString, so missing ones become empty strings. Inside ub, getString
	 * throws on a missing key; the catch swallows it and the model is returned with only the
	 * fields set before the failure. bindId comes only from the operatorUser block and is later
	 * passed to setToken.
	 */
	public UserInfoModel getUserFromJSON(String jsonStr) {
		UserInfoModel model = new UserInfoModel();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String erpurl = jsonObj.optString("erpurl");
			if (erpurl != null && !"".equals(erpurl))
				model.setTaburl(erpurl);
			model.setSessionid(jsonObj.optString("sessionid"));
			model.setUserName(jsonObj.optString("username"));
			model.setTokenId(jsonObj.optString("tokenId"));
			model.setAppUser(jsonObj.optString("name"));
			model.setPhoneNo(jsonObj.optString("userMobile"));
			model.setUserPhoto(jsonObj.optString("userPhoto"));
			String json = jsonObj.optString("ub");
			if (!StringUtil.isEmpty(json)) {
				JSONObject obj = jsonObj.optJSONObject("ub");
				model.setUserId(obj.optString("userCode"));
				model.setUserType(obj.getString("userType"));
				model.setHyName(obj.getString("companyName"));
				if (obj.has("operatorUser")) {
					model.setBindName(obj.getString("operatorUser"));
					model.setUserCode(obj.optString("operatorCode"));
					model.setBindId(obj.optString("companyCode"));
				}
				model.setMemberCode(obj.getString("memberCode"));
				model.setRoleCode(obj.getString("roleCode"));
				model.setCompanyCode(obj.getString("companyCode"));
				model.setCompanyName(obj.getString("companyName"));
				model.setOrgCode(obj.getString("orgCode"));
				model.setMemberCompany(obj.getString("memberCompany"));
				model.setOperatorCode(obj.getString("operatorCode"));
				model.setOperatorUser(obj.getString("operatorUser"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	private void login(SHARE_MEDIA platform) {
		// onComplete needs both uid and access_token to be non-empty before the profile lookup;
		// otherwise nothing follows. A cancel is silent and an error shows a toast.
		mController.doOauthVerify(UserLoginActivity.this, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

						Toast.makeText(UserLoginActivity.this, "授权失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value.getString("uid");

						String accessToken = value.getString("access_token");

						if (!TextUtils.isEmpty(uid)
								&& !TextUtils.isEmpty(accessToken)) {

							getUserInfo(platform, uid, accessToken);
						}

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * 获取用户信息
	 * 
	 * */
	private void getUserInfo(SHARE_MEDIA platform, final String uid,
			final String accessToken) {

		// Profile keys differ by platform: QQ supplies screen_name and profile_image_url and is
		// tagged "qq", while WEIXIN supplies nickname and headimgurl and is tagged "wx". Only
		// status 200 with a non-null map goes on; any other status is only logged.
		mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {

				if (status == 200 && info != null) {

					if (platform == SHARE_MEDIA.QQ) {
						loadThirdLoginData(uid, accessToken, info
								.get("screen_name").toString(), info.get(
								"profile_image_url").toString(), "qq");
					} else if (platform == SHARE_MEDIA.WEIXIN) {
						loadThirdLoginData(uid, accessToken, info.get(
								"nickname").toString(), info.get("headimgurl")
								.toString(), "wx");
					}

				} else {
					Log.d("TestData", "发生错误：" + status);
				}
			}
		});
	}

	/**
	 * Registers the user with the push server under funcid saveUser. Unlike the other requests it
	 * does not set the encryption flags, and httpCallBack ignores its reply.
	 */
	public void loading2(String userName, String userId, String channelId,
			String userCode, String mobile, String appId) {

		HttpParam param = new HttpParam();
		loginTask = new LoginTask(this);
		loginTask.setCallback(httpCallBack);

		param.putMapParams("userName", userName);
		param.putMapParams("userId", userId);
		param.putMapParams("channelId", channelId);
		param.putMapParams("userCode", userCode);
		param.putMapParams("mobile", mobile);
		param.putMapParams("appId", appId);
		param.putMapParams("sysId", Constant.SYSID);
		param.putMapParams("flag0", "1");

		param.setFinalUrl(Constant.PUSHSERVER + "/push/saveUserinfo.do");
		param.setFuncid("saveUser");
		loginTask.execute(param);
	}

	/**
	 * 添加微信平台
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		AppRString rs = AppRString.getInstance(this);
		// Resource names are built from the package name, so each package needs <package>.appid
		// and <package>.appsecret strings for the handler.
		String appId = rs.getRString(rs.getPackageName() + ".appid");
		String appSecret = rs.getRString(rs.getPackageName() + ".appsecret");
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();
	}

	/**
	 * 添加QQ平台
	 */
	private void addQQQZonePlatform() {
		AppRString rs = AppRString.getInstance(this);
		// Same pattern for QQ, using <package>.qq.appid and <package>.qq.appkey.
		String appId = rs.getRString(rs.getPackageName() + ".qq.appid");
		String appKey = rs.getRString(rs.getPackageName() + ".qq.appkey");
		// 添加Qzone平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();
	}

	/**
	 * Thin BaseAsyncTask subclass; the type only keeps the random request apart from the others,
	 * and cancel does nothing.
	 */
	private class GetRandomTask extends BaseAsyncTask {

		public GetRandomTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}

	}

	private GetRandomTask getRandomTask = null;

	/**
	 * Shared by the LOGIN, third_login, autologin and saveUser requests. Each start replaces the
	 * reference, and the callback nulls it after LOGIN and third_login replies.
	 */
	private LoginTask loginTask = null;

	private class LoginTask extends BaseAsyncTask {

		public LoginTask(Context context) {
			super(context);

		}

		@Override
		protected void onCancel() {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(mRefreshBroadcastReceiver);// 注销广播
	}

	/**
	 * Updates image and password on every entry whose phone matches, and appends only when none
	 * match. For example, with a saved 13800000000, logging in as 13900000000 grows the list to
	 * two, while logging in again as 13800000000 only refreshes that entry.
	 */
	public void saveLoginUserInfo(LoginUserInfo info) {
		if (ulist.size() > 0) {
			int ishave = 0;
			for (int i = 0; i < ulist.size(); i++) {
				String phone = ulist.get(i).getPhone().toString();

				if (phone.equals(info.getPhone())) {
					ulist.get(i).setImgUrl(info.getImgUrl());
					ulist.get(i).setPwd(info.getPwd());
					ishave++;
				}
			}
			if (ishave == 0) {
				ulist.add(info);
			}

		} else {
			ulist.add(info);
		}

		HttpResult parse = new HttpResult();

		// The whole list is rewritten each time as one JSON string under loginUserJson, using
		// HttpResult's Gson, the same mapper getLoginUserInfo reads it with.
		String jsonStr = parse.getGson().toJson(ulist);

		spfr = getSharedPreferences("saveLoginUser", MODE_PRIVATE);

		SharedPreferences.Editor edit = spfr.edit();

		edit.putString("loginUserJson", jsonStr);

		edit.commit();
	}

	/**
	 * Replaces ulist with the parsed list; when nothing is stored it stays an empty list. Because
	 * the field is reassigned, showListPop builds a fresh adapter from the current ulist on every
	 * call.
	 */
	public void getLoginUserInfo() {
		if (ulist.size() > 0) {
			ulist.clear();
		}
		spfr = getSharedPreferences("saveLoginUser", MODE_PRIVATE);
		String s = spfr.getString("loginUserJson", "");

		if (!TextUtils.isEmpty(s)) {
			HttpResult parser = new HttpResult();
			ulist = parser.getGson().fromJson(s,
					new TypeToken<List<LoginUserInfo>>() {
					}.getType());
		}

	}

	public boolean isMobileNO(String mobiles) {
		// The whole string must match: 1, then 3 to 9, then nine digits. 13812345678 passes, while
		// 12812345678, a ten-digit entry or one with a leading space fails; empty or null returns
		// false before matching.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3至9其中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * Popup state for the saved-account list; everything here is rebuilt by each showListPop call.
	 */
	private boolean showList = true;
	private PopupWindow popShowLoginUser;
	private ListView mListView;
	private LvAdapter4LoginUser adapter;
	private View popLayout;

	/**
	 * Each call inflates a new popup as wide as the phone row and anchored under the phone field.
	 * The arrow icon switches while the popup is shown and is restored on dismiss.
	 */
	private void showListPop() {
		popLayout = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_userlogin_listview, null);
		mListView = (ListView) popLayout.findViewById(R.id.lv_userlogin);
		adapter = new LvAdapter4LoginUser(ulist, this);
		mListView.setAdapter(adapter);
		imgShowList.setBackgroundResource(R.drawable.shangla);
		popShowLoginUser = new PopupWindow(this);
		popShowLoginUser.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_show_list));
		popShowLoginUser.setWidth(rlLoginUser.getWidth());
		popShowLoginUser.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popShowLoginUser.setFocusable(true);
		popShowLoginUser.setContentView(popLayout);
		popShowLoginUser.showAsDropDown(edtPhoneNumber);
		popShowLoginUser
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						imgShowList.setBackgroundResource(R.drawable.xiala);
						showList = true;
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// setText fires the text watcher, which empties the password and looks up the
				// avatar. The avatar is then set again here from the chosen entry, so an entry
				// whose phone fails isMobileNO still shows its image.
				edtPhoneNumber.setText(ulist.get(position).getPhone());
				String img = ulist.get(position).getImgUrl();
				if (!TextUtils.isEmpty(img)) {
					Bitmap bitmap = LoginUserInfo.getCacheImg(img,
							UserLoginActivity.this);
					imgUser.setImageBitmap(bitmap);
				} else {
					imgUser.setImageResource(R.drawable.login_logo);
				}
				if (popShowLoginUser != null) {
					popShowLoginUser.dismiss();
					popShowLoginUser = null;
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down, the keyboard is hidden when KeyBoardUtils.isShouldHideInput says so
		// for the focused view, and the event then goes through normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtils.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go straight to the window and fall back to onTouchEvent only when nothing
		// in the window consumed them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
