/*
 * Sets up a server session before showing a push message. It first requests an access session. If
 * that succeeds and a stored token and login name exist, it then attempts an automatic login. Only
 * after that does it host MessageWebViewActivity as the single tab of a TabHost, passing on the
 * launching intent's url, title, hflag and rflag. Both requests share one callback that branches
 * on the function id, "LOGIN" or "autoLogin". Every path ends in initTab, including a failed
 * automatic login, except a failed access request, which only shows a toast. The
 * LocalActivityManager created in onCreate runs the embedded activity's lifecycle.
 */
package com.bridanor.app.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送WEBVIEW预登录界面
 */
public class MessageWebViewByLoginActivity extends BaseActivity {

	protected static final String TAG = "LoginActivity";
	protected TextView mRightTitleText;
	private LocalActivityManager mLocalActivityManager;
	private Bundle savedInstanceState;
	private TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_webview_by_login);
		this.savedInstanceState = savedInstanceState;
		// The true argument selects single mode, so only one embedded activity is resumed at a
		// time; dispatchCreate passes the saved state on to the manager.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		getAccessKey();
	}
	/**
	 * 初始化TAB
	 * */
	public void initTab() {
		LayoutInflater inflater = LayoutInflater.from(this);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// The TabHost must be set up with the activity manager before it can take a tab whose
		// content is an Intent.
		tabHost.setup(mLocalActivityManager);
		Intent getintent=getIntent();
		Intent intent = new Intent(this, MessageWebViewActivity.class);
		intent.putExtra("url",getintent.getStringExtra("url"));
		intent.putExtra("title",getintent.getStringExtra("title"));
		intent.putExtra("hflag",getintent.getStringExtra("hflag"));
		intent.putExtra("rflag",getintent.getStringExtra("rflag"));
		// Because the tab content is an Intent, the manager starts MessageWebViewActivity inside
		// this window. Only the four extras that activity reads are copied across.
		tabHost.addTab(tabHost.newTabSpec("login").setContent(intent)
				.setIndicator(inflater.inflate(R.layout.tab_login, null)));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			}
		});
		tabHost.setCurrentTab(0);
	}

	/*
	 * 获取访问会话
	 */

	private boolean getAccessKey() {

		HttpParam param = new HttpParam();
		GetInfoTask getTask = new GetInfoTask(MessageWebViewByLoginActivity.this);
		getTask.setCallback(httpCallBack);
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.putMapParams("deviceinfo", DeviceUtil.getFullInfo());
		param.setNeedSEncrypt(false);
		// The reply reaches httpCallBack under the function id "LOGIN". On success, that branch
		// stores the session id and calls autoLogin.
		param.setFuncid("LOGIN");
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
				+ "/user2/access.do");
		getTask.execute(param);

		// Always returns false; the outcome is handled in the asynchronous callback.
		return false;
	}

	/*
	 * 定义登陆http异步访问类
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
	 * Gate that lets autoLogin have only one request in flight. It is cleared when a request is
	 * sent, and set again when the reply arrives or when no request is made.
	 */
	private boolean autotype=true;
	/*
	 * 定义网络访问回调
	 */
	private CallBackListener httpCallBack = new CallBackListener() {

		@Override
		public void callBack(ReturnResult resultData) {
			// Automatic-login replies are handled first. A failure returns early. A success falls
			// through to the generic check below, where the funcid does not match "LOGIN", so
			// nothing more happens.
			if ("autoLogin".equals(resultData.getFuncid())) {
				autotype=true;
				GLogUtil.info(TAG," retrun:"+resultData.getCode());
				if ("1".equals(resultData.getCode())) {// 自动登陆成功
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(resultData.getMdata());
						String ub = jsonObj.optString("ub");
						jsonObj.optString("tabflag");
						String erpurl = jsonObj.optString("erpurl");
						// The "ub" value is read as a string only to test that it is present, then
						// read again as an object. Any missing field makes getString throw
						// JSONException; the user is then not stored, but initTab still runs.
						if (!StringUtil.isEmpty(ub)) {
							JSONObject userbak = jsonObj.optJSONObject("ub");
							UserInfoModel model = new UserInfoModel(
									userbak.getString("userCode"),
									userbak.getString("operatorCode"),
									userbak.getString("tokenId"),
									userbak.getString("companyCode"));
							if (erpurl != null && !"".equals(erpurl))
								model.setTaburl(erpurl);
							model.setSessionid(userbak.getString("sessionId"));
							model.setAppUser(userbak.optString("name"));
							GStore.getInst().putObject("sessionid",
									userbak.getString("sessionId"));
							model.setPassword(userbak
									.getString("userPassword"));
							model.setUserType(userbak.getString("userType"));
							model.setUserName(userbak.getString("userCode"));
							model.setHyName(userbak.getString("companyName"));
							model.setBindName(userbak
									.getString("operatorUser"));
							model.setMemberCode(userbak
									.getString("memberCode"));
							model.setRoleCode(userbak.getString("roleCode"));
							model.setCompanyCode(userbak
									.getString("companyCode"));
							model.setCompanyName(userbak
									.getString("companyName"));
							model.setOrgCode(userbak.getString("orgCode"));
							model.setMemberCompany(userbak
									.getString("memberCompany"));
							model.setOperatorCode(userbak
									.getString("operatorCode"));
							model.setOperatorUser(userbak
									.getString("operatorUser"));
							// The user is stored before initTab, so it is already in place when
							// the embedded activity starts.
							UserInfoManager.getInstance().setUser(model, false);
							UserInfoManager.getInstance().setSet3Page(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initTab();// 初始化TAB
				} else {
					// A rejected automatic login removes the stored token, so the next autoLogin
					// call sends no request. The message is then shown without a logged-in user.
					PreferenceUtil.getInstance(MessageWebViewByLoginActivity.this)
							.removeByKey("tokenid");
					initTab();// 初始化TAB
					return;
				}
			}
			if (resultData.getCode() != null
					&& "1".equals(resultData.getCode())) {
				if (resultData.getFuncid().equals("LOGIN")) {
					new HttpResult();
					String json = resultData.getSdata();
					if (!StringUtil.isEmpty(json)) {
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(json);
							// The access reply's session id is stored under "sessionid". A parse
							// error is only logged, and autoLogin still runs.
							GStore.getInst().putObject("sessionid",
									jsonObj.optString("sessionid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					autoLogin();
				}
			} else if (resultData.getErrmsg() != null
					&& !"".equals(resultData.getErrmsg())) {
				showToast(resultData.getErrmsg());
			} else
				showToast("连接服务器失败!");
		}
	};

	/**
	 * Runs only while autotype is true. Without network, or without both a stored token and login
	 * name, it builds the tab at once and reopens the gate. Otherwise it posts the stored
	 * credentials, device data and GStore location under funcid "autoLogin", and the gate stays
	 * closed until httpCallBack receives the reply.
	 */
	private void autoLogin() {
		if(autotype){
			autotype=false;
		GLogUtil.info(TAG, "autoLogin");
		if (NetworkManager.getInstance().isNetworkAvailable(
				MessageWebViewByLoginActivity.this)) {
			String tokenid = PreferenceUtil.getInstance(
					MessageWebViewByLoginActivity.this).getString("tokenid");
			String password = PreferenceUtil.getInstance(
					MessageWebViewByLoginActivity.this).getPassword();
			String userid = PreferenceUtil.getInstance(
					MessageWebViewByLoginActivity.this).getString("loginName");
			GLogUtil.info(TAG, "userid:" + userid);
			if (tokenid != null && !"".equals(tokenid) && userid != null
					&& !"".equals(userid)) {
				HttpParam param = new HttpParam();
				GetInfoTask getTask = new GetInfoTask(
						MessageWebViewByLoginActivity.this);
				getTask.setCallback(httpCallBack);
				param.putMapParams("password", password);
				param.putMapParams("userid", userid);
				param.putMapParams("uuid", DeviceUtil.UUID);
				param.putMapParams("tokenid", tokenid);
				param.putMapParams("appVersion", DeviceUtil.VERSION_NAME);
				param.putMapParams("province", GStore.getInst().getString(
						"PROVINCE"));
				param.putMapParams("city", GStore.getInst().getString("CITY"));
				param.setNeedSEncrypt(false);
				param.setNeedRDecrypt(false);
				param.setFuncid("autoLogin");
				param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE
						+ "/user2/autologin2.do");
				getTask.execute(param);
			} else {
				initTab();
				autotype=true;
			}
		} else {
			initTab();
			autotype=true;
		}
		}
	}

	@Override
	protected void onDestroy() {
		// Passes isFinishing on, so the embedded activities are destroyed as finishing only when
		// this activity is really finishing.
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
