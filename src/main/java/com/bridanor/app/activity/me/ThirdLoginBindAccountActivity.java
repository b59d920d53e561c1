/*
 * Screen for linking a QQ or WeChat sign-in to a phone account: the user requests an SMS code, and
 * the reply decides whether the number is already registered. A number that is not registered goes
 * to the registration endpoint. A registered number goes to the bind endpoint, whose reply is then
 * used for an automatic login. Every request is an HTTP call built as an HttpParam, run by a fresh
 * RegisterTask and answered by the shared httpCallBack, which routes on the funcid. The callback
 * stores the returned user in UserInfoManager, PreferenceUtil and GStore, and either opens the
 * profile page or closes this screen.
 */
package com.bridanor.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定现有账户
 */

public class ThirdLoginBindAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgBindType;
	// 获取验证码
	private TextView tvGetAuthCode;
	// 提交信息
	private TextView tvSubmit;
	// 真实姓名
	private EditText edtRealName;
	// 手机号码
	private EditText edtPhone;
	// 验证码
	private EditText edtAuthCode;
	// 密码
	private EditText edtPwd;

	/**
	 * Rows whose visibility the auth-code reply switches; onClick validates and reads a field only
	 * when its row is visible.
	 */
	private LinearLayout llBindName;
	private LinearLayout llPhone;
	private LinearLayout llPwd;


	/**
	 * Input values cached for the requests. The bind reply and the auto-login reply overwrite
	 * phoneStr and pwdStr with server values.
	 */
	private String realNameStr;
	private String phoneStr;
	private String authCodeStr;
	private String pwdStr;

	/**
	 * Holds only the latest request task; each load method replaces it and the callback sets it
	 * back to null.
	 */
	private RegisterTask registerTask = null;
	/**
	 * Funcid tags carried through HttpParam into ReturnResult, so the single httpCallBack can tell
	 * which request answered.
	 */
	private static String FUNCID_REQUEST_AUTH_CODE = "funcid_request_auth_code";
	private static String FUNCID_REQUEST_REGISTER = "funcid_request_register";
	private static String FUNCID_REQUEST_BIND_ACCOUNT = "funcid_request_bind_account";

	private String nickeName="";
	//获取验证码倒计时
	private int time = 60;
	/**
	 * One Timer for the activity's whole life: each successful code request schedules a new
	 * countdown task on it, and it is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * Current countdown task, kept so the tick can cancel itself once time reaches zero.
	 */
	TimerTask task ;
	
	/**
	 * Dismissed and cleared at the start of every callback if one is set.
	 */
	private CustomProgressDialog dialog = null;
	/**
	 * Name returned by the auth-code reply for an already registered phone; while it is empty or
	 * the text "null", submit registers instead of binding.
	 */
	private String bindNameStr="";
	private String bindType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initDatas must run before initView, because initView reads bindType to pick the logo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_login_bind_account);
		initDatas();
		initView();
		initListener();
	}
	
	private void initView() {
		setTitleRightButtonVisible(false);
		setTitleBackButtonVisible(true);
		super.setBarTitle("绑定帐号");
		
		imgBindType = (ImageView) findViewById(R.id.img_third_bind_logo);
		tvGetAuthCode = (TextView) findViewById(R.id.tv_bind_account_auth_code);
		tvSubmit = (TextView) findViewById(R.id.tv_bind_account_submit);
		edtRealName = (EditText) findViewById(R.id.edt_bind_account_name);
		edtPhone = (EditText) findViewById(R.id.edt_bind_account_number);
		edtPwd = (EditText) findViewById(R.id.edt_bind_account_password);
		edtAuthCode = (EditText) findViewById(R.id.edt_bind_account_auth_code);
		
		llBindName = (LinearLayout)findViewById(R.id.ll_bind_account_name);
		llPhone = (LinearLayout)findViewById(R.id.ll_bind_account_phone_number);
		llPwd = (LinearLayout)findViewById(R.id.ll_bind_account_password);
		
		// Only "qq" and "wechat" change the logo; any other value keeps the layout's default
		// image.
		if (bindType.equals("qq")) {
			imgBindType.setImageResource(R.drawable.bind_4_qq);
		} else if(bindType.equals("wechat")) {
			imgBindType.setImageResource(R.drawable.bind_4_wechat);
		}
	}
	
	/**
	 * Reads the nickname and the third-party type passed by the caller.
	 */
	private void initDatas() {
		if (getIntent() != null) {
			nickeName = getIntent().getStringExtra("userNickName");
			bindType = getIntent().getStringExtra("bindType");
		}
	}

	private void initListener() {
		tvGetAuthCode.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons route here; each validation failure shows a toast and returns before any
		// request is sent.
		switch (v.getId()) {
		//获取验证码
		case R.id.tv_bind_account_auth_code:
			// The phone number must pass isMobileNO before a code is requested; an empty string
			// also fails that check.
			phoneStr = edtPhone.getText().toString();
			if (!isMobileNO(phoneStr)) {
				showToast("手机格式不正确");
				return;
			}
			if (TextUtils.isEmpty(phoneStr)) {
				showToast("请输入手机号码");
				return;
			}
			
			loadAuthCodeData();
			break;
		//提交信息
		case R.id.tv_bind_account_submit:
			
			// When the number turned out to be registered, the phone row is hidden and phoneStr
			// keeps the value read at code request time.
			if(llPhone.getVisibility() == View.VISIBLE){
				phoneStr = edtPhone.getText().toString();
				if (TextUtils.isEmpty(phoneStr)) {
					showToast("请输入手机号码");
					return;
				}
                if (!isMobileNO(phoneStr)) {
					showToast("手机格式不正确");
					return;
				}
			}

			// The SMS code is required on both paths, unlike the name and password, which depend
			// on their rows.
			authCodeStr = edtAuthCode.getText().toString();
			if (TextUtils.isEmpty(authCodeStr)) {
				showToast("请输入验证码");
				return;
			}

			
            if(llBindName.getVisibility() == View.VISIBLE)
            {
            	realNameStr = edtRealName.getText().toString();
            	if (TextUtils.isEmpty(realNameStr)) {
    				showToast("请输入真实姓名");
    				return;
    			}
            }

            if(llPwd.getVisibility() == View.VISIBLE)
            {
        		pwdStr = edtPwd.getText().toString();
                if (TextUtils.isEmpty(pwdStr)) {
    				showToast("请输入密码");
    				return;
    			}
            }

            //没有绑定过跳转注册接口
            if(bindNameStr == null || TextUtils.isEmpty(bindNameStr) || "null".equals(bindNameStr)){
            	// No registered name came back from the code request, so a new account is created.
            	loadRegisterData();
            }else{
            	// The number already belongs to an account, so it is bound to the third-party
            	// login.
            	loadBindmobileData();
            }
			break;
		default:
			break;
		}
	}

	/**
	 * 调用注册接口
	 */
	public void loadRegisterData() {
		// Sends the cached phone, password, name and code, plus the province and city held in
		// GStore; the reply is handled in the FUNCID_REQUEST_REGISTER branch.
		HttpParam param = new HttpParam();
		registerTask = new RegisterTask(this);
		registerTask.setCallback(httpCallBack);
		param.putMapParams("userCode", phoneStr);//手机号
		param.putMapParams("userPassword", pwdStr);//密码
		param.putMapParams("userName", realNameStr);//姓名
		param.putMapParams("sms", authCodeStr);//验证码
		param.putMapParams("province", GStore.getInst().getString("PROVINCE"));//省
		param.putMapParams("city", GStore.getInst().getString("CITY"));// 市
		// Both flags are off, so the request is sent without encryption and the reply is not
		// decrypted.
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid(FUNCID_REQUEST_REGISTER);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
				+ "/user2/wechatRegister.do");
		registerTask.execute(param);
	}
	
	
	/**
	 * 调用绑定手机接口
	 */
	public void loadBindmobileData() {
		// Same fields as registration, sent to the bind endpoint; its reply carries the userid and
		// password used for loadAutoLogin.
		HttpParam param = new HttpParam();
		registerTask = new RegisterTask(this);
		registerTask.setCallback(httpCallBack);
		param.putMapParams("userCode", phoneStr);//手机号
		param.putMapParams("userPassword", pwdStr);//密码
		param.putMapParams("userName", realNameStr);//姓名
		param.putMapParams("sms", authCodeStr);//验证码
		param.putMapParams("province", GStore.getInst().getString("PROVINCE"));//省
		param.putMapParams("city", GStore.getInst().getString("CITY"));// 市
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid(FUNCID_REQUEST_BIND_ACCOUNT);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
				+ "/user2/wechatBindmobile.do");
		registerTask.execute(param);
	}

	/**
	 * 调用获取验证码接口
	 */
	public void loadAuthCodeData() {
		// Requests an SMS code for phoneStr; the reply also tells whether the number is
		// registered.
		HttpParam param = new HttpParam();
		registerTask = new RegisterTask(this);
		registerTask.setCallback(httpCallBack);
		param.putMapParams("mobile", phoneStr);//手机
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid(FUNCID_REQUEST_AUTH_CODE);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
				+ "/user2/sendMobileDataAjax3.do");
		registerTask.execute(param);
	}
	
	/**
	 * 调用自动登录接口
	 */
	public void loadAutoLogin(String uname, String pwd) {
		// The stored tokenid and the device UUID go with the credentials; the reply is handled in
		// the "autologin" branch.
		String tokenid = PreferenceUtil.getInstance(this).getString("tokenid");
		HttpParam param = new HttpParam();
		registerTask = new RegisterTask(this);
		registerTask.setCallback(httpCallBack);
		param.putMapParams("password", pwd);
		param.putMapParams("userid", uname);// 用户名
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.putMapParams("tokenid", tokenid);// token 标识
		param.putMapParams("province", GStore.getInst().getString("PROVINCE"));// XX省
		param.putMapParams("city", GStore.getInst().getString("CITY"));// XX市
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid("autologin");
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
				+ "/user2/autologin2.do");
		registerTask.execute(param);
	}
	
	/**
	 * 判断手机是否正确
	 * 
	 * @param mobiles  手机号
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
		// example, 13812345678 matches, while 12812345678 fails on its second digit.
		String telRegex = "[1][3-9]\\d{9}"; // "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3至9，"\\d{9}"代表后面是可以是0～9的数字，有9位
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	
	
	
	/**
	 * 接口请求回调
	 */
	private CallBackListener httpCallBack = new CallBackListener() {

		@Override
		public void callBack(ReturnResult resultData) {
			// Runs for every request started here; the request tag in resultData selects the
			// branch below.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			registerTask = null;
			String json = resultData.getMdata();
			// Success needs code "1" and a non-empty payload; anything else only shows the
			// server's error message.
			if (resultData.getCode() == null || !"1".equals(resultData.getCode())|| TextUtils.isEmpty(json)) {
				showToast(resultData.getErrmsg());
			}else {
				
				if (FUNCID_REQUEST_REGISTER.equals(resultData.getFuncid())) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						// optString gives an empty string when "ub" is absent, so nothing is saved
						// in that case.
						String ubValue = jsonObj.optString("ub");
						if (!StringUtil.isEmpty(ubValue)) {
							JSONObject obj = jsonObj.optJSONObject("ub");
							// getString throws on any missing key, which skips the rest of the
							// save, but the profile page below still opens.
							UserInfoModel model = new UserInfoModel(
									obj.getString("userCode"),
									obj.getString("operatorCode"),
									obj.getString("tokenId"),
									obj.getString("companyCode"));
							
							model.setSessionid(obj.getString("sessionId"));
							model.setAppUser(obj.optString("userName"));
							//存sessionid
							
							GStore.getInst().putObject("sessionid",obj.getString("sessionId"));
							model.setPassword(obj.getString("userPassword"));
							model.setUserType(obj.getString("userType"));

							model.setUserName(obj.getString("userCode"));
							model.setHyName(obj.getString("companyName"));

							model.setBindName(obj.getString("operatorUser"));

							model.setMemberCode(obj.getString("memberCode"));
							model.setRoleCode(obj.getString("roleCode"));

							model.setCompanyCode(obj.getString("companyCode"));
							model.setCompanyName(obj.getString("companyName"));
							model.setOrgCode(obj.getString("orgCode"));

							model.setMemberCompany(obj.getString("memberCompany"));
							model.setOperatorCode(obj.getString("operatorCode"));
							model.setOperatorUser(obj.getString("operatorUser"));
							
							UserInfoManager.getInstance().setUser(model, false);
							UserInfoManager.getInstance().setSet3Page(false);
							// The MD5 of the typed password is stored here, while the auto-login
							// branch stores the server's password unchanged.
							PreferenceUtil.getInstance(ThirdLoginBindAccountActivity.this).setPassword(MD5Util.toMD5(pwdStr));
							PreferenceUtil.getInstance(ThirdLoginBindAccountActivity.this).setLoginName(edtPhone.getText().toString());
							PreferenceUtil.getInstance(ThirdLoginBindAccountActivity.this).saveString("tokenid",model.getTokenId());  //标识客户端
							UserInfoManager.getInstance().setToken(model.getTokenId(), model.getBindId());
						}
		
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//跳到我的资料页
					Intent intent = new Intent(ThirdLoginBindAccountActivity.this,ModuleActivity.class);
					// Opens the local profile page in ModuleActivity; this screen stays on the
					// back stack.
					intent.putExtra("url", CommonUtil.getLocalPage("appmy/modifydata.html"));
					intent.putExtra("title", "我的资料");
					intent.putExtra("hflag", "1");
					intent.putExtra("rflag", "0");
					startActivity(intent);
					
				}else if (FUNCID_REQUEST_AUTH_CODE.equals(resultData.getFuncid())) {
					resultData.getCode().toString();
					try {
						// The "user" value is kept in bindNameStr, which later decides between
						// register and bind on submit.
						JSONObject obj = new JSONObject(resultData.getMdata());
						//手机号已注册时返回的用户姓名
						bindNameStr = obj.optString("user");
						
						//验证码倒计时
						tvGetAuthCode.setEnabled(false);
						// The button stays disabled while the countdown runs, so no second code
						// request can be made.
						tvGetAuthCode.setTextColor(getResources().getColor(R.color.view_color));
						// Ticks run on the timer thread and post to the UI thread. Starting at 60,
						// the first tick shows 60 and leaves 59; the tick that shows 01 leaves 0;
						// the next tick restores the button, cancels itself and resets time to 60.
						task = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() { // UI thread
									@Override
									public void run() {
										if (time <= 0) {
											tvGetAuthCode.setTextColor(getResources().getColor(R.color.black));
											tvGetAuthCode.setEnabled(true);
											tvGetAuthCode.setText("获取验证码");
											task.cancel();
											time = 60;
											return;
										}else if (time > 0 && time < 10){
											tvGetAuthCode.setText("         0" + time + "        ");
										} else {
											tvGetAuthCode.setText("         "+ time + "        ");
										}
										time--;
									}
								});
							}
						};
						// First tick at once, then one every 1000 ms.
						timer.schedule(task, 0, 1000);

						// Registered number: prefill a name that cannot be edited and hide the
						// phone and password rows. Otherwise show every row for registration.
						if (!TextUtils.isEmpty(bindNameStr) && !"null".equals(bindNameStr)) {

							realNameStr = bindNameStr;
							edtRealName.setText(bindNameStr);
							edtRealName.setFocusable(false);
							llBindName.setVisibility(View.VISIBLE);
							llPhone.setVisibility(View.GONE);
							llPwd.setVisibility(View.GONE);
							
							showToast("该手机号码已注册。");
						}else {
							edtRealName.setText("");
							edtRealName.setFocusable(true);
							llBindName.setVisibility(View.VISIBLE);
							llPhone.setVisibility(View.VISIBLE);
							llPwd.setVisibility(View.VISIBLE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if (FUNCID_REQUEST_BIND_ACCOUNT.equals(resultData.getFuncid())) {
					try {
						// The bind reply supplies the login credentials; they replace the cached
						// values and start the auto-login.
						JSONObject obj = new JSONObject(resultData.getMdata());
						phoneStr = obj.optString("userid");
						pwdStr = obj.optString("password");
						loadAutoLogin(phoneStr,pwdStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if ("autologin".equals(resultData.getFuncid())) {
					try {
						JSONObject jsonObj = new JSONObject(resultData.getMdata());
						String ubValue = jsonObj.optString("ub");
						jsonObj.optString("tabflag");
						String erpurl = jsonObj.optString("erpurl");
						// Same user parsing as registration, plus an optional tab URL from
						// "erpurl".
						if (!StringUtil.isEmpty(ubValue)) {
							JSONObject obj = jsonObj.optJSONObject("ub");
							UserInfoModel model = new UserInfoModel(
									obj.getString("userCode"),
									obj.getString("operatorCode"),
									obj.getString("tokenId"),
									obj.getString("companyCode"));
							// The tab URL is set only when the reply carries a non-empty one.
							if(erpurl != null && !"".equals(erpurl)){
								model.setTaburl(erpurl);
								
							}
							model.setSessionid(obj.getString("sessionId"));
							model.setAppUser(obj.optString("userName"));
							//存sessionid
							
							GStore.getInst().putObject("sessionid",obj.getString("sessionId"));
							model.setPassword(obj.getString("userPassword"));
							model.setUserType(obj.getString("userType"));
							
							model.setUserName(obj.getString("userCode"));
							model.setHyName(obj.getString("companyName"));
							
							model.setBindName(obj.getString("operatorUser"));
							
							model.setMemberCode(obj.getString("memberCode"));
							model.setRoleCode(obj.getString("roleCode"));
							
							model.setCompanyCode(obj.getString("companyCode"));
							model.setCompanyName(obj.getString("companyName"));
							model.setOrgCode(obj.getString("orgCode"));
							
							model.setMemberCompany(obj.getString("memberCompany"));
							model.setOperatorCode(obj.getString("operatorCode"));
							model.setOperatorUser(obj.getString("operatorUser"));
							
							UserInfoManager.getInstance().setUser(model, false);
							UserInfoManager.getInstance().setSet3Page(false);
							PreferenceUtil.getInstance(ThirdLoginBindAccountActivity.this).setPassword(pwdStr);
							PreferenceUtil.getInstance(ThirdLoginBindAccountActivity.this).setLoginName(phoneStr);
							PreferenceUtil.getInstance(ThirdLoginBindAccountActivity.this).saveString("tokenid",model.getTokenId());  //标识客户端
							UserInfoManager.getInstance().setToken(model.getTokenId(), model.getBindId());
							// The screen closes only after a user was parsed and saved; a reply
							// without "ub" leaves it open.
							ThirdLoginBindAccountActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Request task tied to this activity, with no action on cancel.
	 */
	private class RegisterTask extends BaseAsyncTask{
		public RegisterTask(Context context) {
			super(context);
		}
		@Override
		protected void onCancel() {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any running countdown, so no tick posts UI updates after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
