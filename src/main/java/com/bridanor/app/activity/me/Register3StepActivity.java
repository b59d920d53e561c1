/*
 * Final registration step: collects a password and a real name and posts them, with the phone
 * number and SMS code from Register2StepActivity, to the register endpoint, then logs the user in
 * automatically. Both requests run through RegisterTask and share httpCallBack, which dispatches
 * on funcid: "funcid_request_register" first, then "autoLogin". A successful auto-login stores the
 * user model and session id and broadcasts to other components. It then opens the profile page,
 * prunes the activity stack and closes both registration screens.
 */
package com.bridanor.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class Register3StepActivity extends BaseActivity {
	private TextView tvComplete;
	private EditText edtPwd;
	private EditText edtRealName;
	private RegisterTask registerTask;
	private String phoneStr = "";
	private String authCodeStr = "";
	private String pwdStr = "";
	private String realNameStr = "";
	private static String FUNCID_REQUEST_REGISTER = "funcid_request_register";// 注册
	/**
	 * 友盟统计
	 */
	private String eventId = "unknown";
	private CustomProgressDialog disDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_3_step);
		// initData runs first so phoneStr and authCodeStr are filled before any click can send
		// them.
		initData();
		initView();
	}

	public void initView() {
		this.setTitleRightButtonVisible(false);
		this.setTitleBackButtonVisible(true);
		super.setBarTitle("注册示例应用");

		/**
		 * 友盟统计
		 */
		eventId = CharacterParser.getInstance().getSelling(getTitle().toString());
		MobclickAgent.onEvent(this, eventId);

		edtPwd = (EditText) findViewById(R.id.edt_register_3_step_pwd);
		edtRealName = (EditText) findViewById(R.id.edt_register_3_step_real_name);
		tvComplete = (TextView) findViewById(R.id.tv_register_3_step_submit);
		tvComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(edtPwd.getText().toString())
						&& !TextUtils.isEmpty(edtRealName.getText().toString())) {
					// Length is checked on the trimmed text but the untrimmed text is sent: "  abc
					// " fails with 3 characters, while "abcdef" passes.
					if (edtPwd.getText().toString().trim().length() < 6) {
						showToast("请请输入不少于6位字符的密码");
					} else {
						pwdStr = edtPwd.getText().toString();
						realNameStr = edtRealName.getText().toString();
						// The request starts before the progress dialog is created; the callback
						// dismisses the dialog only if the field is non-null.
						loadRegisterData(getIntent());
						disDialog = CustomProgressDialog.createDialogNew(Register3StepActivity.this);
						disDialog.show();
						MobclickAgent.onEvent(Register3StepActivity.this, eventId, "完成");
					}
				} else {
					showToast("请将信息填写完整");
				}
			}
		});
	}

	public void initData() {
		if (getIntent() != null) {
			phoneStr = getIntent().getStringExtra("phoneStr");
			authCodeStr = getIntent().getStringExtra("sms");
		}

	}

	/**
	 * 发送注册
	 * 
	 * @param intent
	 */
	public void loadRegisterData(Intent intent) {
		HttpParam param = new HttpParam();
		registerTask = new RegisterTask(this);
		registerTask.setCallback(httpCallBack);
		param.putMapParams("userCode", phoneStr);
		param.putMapParams("userPassword", pwdStr);
		param.putMapParams("userName", realNameStr);
		param.putMapParams("sms", authCodeStr);
		// Province and city are read from GStore under "PROVINCE" and "CITY", and auto-login sends
		// the same values.
		param.putMapParams("province", GStore.getInst().getString("PROVINCE"));
		param.putMapParams("city", GStore.getInst().getString("CITY"));
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid(FUNCID_REQUEST_REGISTER);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/registerAjax.do");
		registerTask.execute(param);
	}

	/**
	 * 注册成功后自动登录
	 */
	private void autoLogin() {
		HttpParam param = new HttpParam();
		registerTask = new RegisterTask(this);
		registerTask.setCallback(httpCallBack);
		// Auto-login sends the MD5 of the password kept from the form, and the phone number as
		// both userid and tokenid.
		param.putMapParams("password", MD5Util.toMD5(pwdStr));
		param.putMapParams("userid", phoneStr);
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.putMapParams("tokenid", phoneStr);
		param.putMapParams("province", GStore.getInst().getString("PROVINCE"));
		param.putMapParams("city", GStore.getInst().getString("CITY"));
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid("autoLogin");
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/autologin2.do");
		registerTask.execute(param);
	}

	private CallBackListener httpCallBack = new CallBackListener() {
		@Override
		public void callBack(ReturnResult resultData) {
			if (disDialog != null) {
				disDialog.dismiss();
				disDialog = null;
			}
			if (resultData.getFuncid().equals(FUNCID_REQUEST_REGISTER)) {
				registerTask = null;
				String iRet = resultData.getCode().toString();
				// Code "0" shows the server message and code "1" chains into autoLogin; any other
				// code leaves the screen as it is, with the dialog already dismissed.
				if (iRet.equals("0")) {
					showToast(resultData.getErrmsg() + "");
				} else if (iRet.equals("1")) {
					showToast("注册成功");
					autoLogin();
				}

			} else if (resultData.getFuncid().equals("autoLogin")) {
				if (!"1".equals(resultData.getCode())) {
					showToast(resultData.getErrmsg() + "");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(resultData.getMdata());
						String ub = jsonObj.optString("ub");
						String tabflag = jsonObj.optString("tabflag"); // 转发型
						String erpurl = jsonObj.optString("erpurl"); // erp后台url
						// optString yields an empty string when "ub" is absent, so no user is
						// stored in that case, yet the navigation below still runs.
						if (!StringUtil.isEmpty(ub)) {
							JSONObject obj = jsonObj.optJSONObject("ub");
							// Each getString throws JSONException on a missing key; the exception
							// is caught below, so it skips storing the user but not the navigation
							// that follows.
							UserInfoModel model = new UserInfoModel(obj.getString("userCode"),
									obj.getString("operatorCode"), obj.getString("tokenId"),
									obj.getString("companyCode"));
							if (erpurl != null && !"".equals(erpurl)) { // erp后台url
								model.setTaburl(erpurl);
							}
							model.setSessionid(obj.getString("sessionId"));
							model.setAppUser(obj.optString("name"));
							// The session id is kept both on the model and in GStore under
							// "sessionid".
							GStore.getInst().putObject("sessionid", obj.getString("sessionId"));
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
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs whether or not the user model was stored; receivers of
					// "NEED_SET_LOCALSTORAGE" get msgtype 1 in the extras.
					Intent intent = new Intent("NEED_SET_LOCALSTORAGE");
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgtype", 1);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					toPage("我的资料", "appmy/modifydata.html", "1", "0");
					// Looks up the login activity's position in GApplication's list and passes it
					// to deleteActivityFront before this screen finishes.
					int position = GApplication.getInstance()
							.isExist("com.bridanor.app.activity.me.UserLoginActivity");
					GApplication.getInstance().deleteActivityFront(position);
					finish();
					// Closes Register2StepActivity, whose receiver finishes it on
					// "close_activity".
					sendBroadcastrRG();
				}
			}
		}
	};

	/**
	 * 跳转到指定页
	 */
	private void toPage(String title, String url, String hflag, String rflag) {
		// Opens ModuleActivity with the page path resolved through CommonUtil.getLocalPage plus
		// the title and both flags as string extras; the only call here passes "1" and "0".
		Intent intent = new Intent(this, ModuleActivity.class);
		intent.putExtra("url", CommonUtil.getLocalPage(url));
		intent.putExtra("title", title);
		intent.putExtra("hflag", hflag); // 是否有头
		intent.putExtra("rflag", rflag); // 是否有转发
		this.startActivity(intent);
	}

	/**
	 * 发送广播关闭注册页面
	 */
	public void sendBroadcastrRG() {
		Intent intent = new Intent();
		intent.setAction("close_activity");
		sendBroadcast(intent);
	}

	/**
	 * 发送注册
	 */
	private class RegisterTask extends BaseAsyncTask {
		/**
		 * RegisterTask adds nothing to BaseAsyncTask but an empty onCancel; both requests on this
		 * screen use it.
		 */
		public RegisterTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getTitle().toString()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getTitle().toString());
		MobclickAgent.onPause(this);
	}

}
