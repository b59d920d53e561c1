/*
 * Second registration step: requests an SMS code for the phone number passed in by the previous
 * screen, runs a 60-second resend countdown and submits the typed code for validation. Both
 * network calls go through GetAuthCodeTask with the shared httpCallBack, which tells the replies
 * apart by funcid. A successful validation opens Register3StepActivity with the phone and code and
 * finishes this screen. It also finishes when a "close_activity" broadcast arrives, which
 * Register3StepActivity sends after auto-login; the Timer and receiver are released in onDestroy.
 */
package com.bridanor.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.app.widget.authcode.GridPasswordView;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2StepActivity extends BaseActivity {
	private GridPasswordView authView;
	private TextView tvSendAuthCode;
	private TextView tvNextStep;
	private GetAuthCodeTask authTask = null;
	private TimerTask task = null;
	/**
	 * Seconds left on the resend countdown; only the timer's runnable changes it, on the UI
	 * thread, and it is reset to 60 when a countdown ends.
	 */
	private int time = 60;
	private Timer timer = new Timer();
	private String phoneStr = "";
	private String sendAuthCodeStr = "";
	private String authCodeStr = "";
	/**
	 * These funcids tag each request so httpCallBack can route the reply, so they must match the
	 * value set on HttpParam.
	 */
	private static String FUNCID_REQUEST_AUTH_CODE = "funcid_request_auth_code";// 请求验证码
	private static String FUNCID_VALIDATE_PHONE = "fincid_validate_phone";// 验证验证码
	/**
	 * 友盟统计
	 */
	private String eventId = "unknown";
	/**
	 * Progress dialog shown while validation runs; httpCallBack dismisses it and clears the field
	 * on any reply.
	 */
	private CustomProgressDialog disDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_2_step);
		initView();
		// initData calls sendSms, which touches tvSendAuthCode, so it must follow initView.
		initData();
		initListener();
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

		authView = (GridPasswordView) findViewById(R.id.auth_view);
		tvSendAuthCode = (TextView) findViewById(R.id.tv_send_auth_code);
		tvNextStep = (TextView) findViewById(R.id.tv_register_2_step_submit);
	}

	public void initData() {
		sendAuthCodeStr = "收不到验证码？<font color='#008CEE'>重发短信</font>获取验证码";
		if (getIntent() != null) {
			// The phone number arrives in the "userPhoneStr" extra, and the first code is
			// requested at once without a tap.
			phoneStr = getIntent().getStringExtra("userPhoneStr");
			sendSms();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close_activity");
		// Registered here and unregistered in onDestroy, so the final step can close this screen
		// once registration completes.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent myIntent) {
			String action = myIntent.getAction();
			if (action.equals("close_activity")) {
				finish();
			}
		}
	};

	public void initListener() {
		tvNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				authCodeStr = authView.getPassWord();
				// The typed code and the phone number must both be non-empty before the validate
				// request is sent; otherwise only a toast is shown.
				if (TextUtils.isEmpty(authCodeStr)) {
					showToast("请输入验证码");
				} else {
					if (TextUtils.isEmpty(phoneStr)) {
						showToast("手机号不正确");
					} else {
						loadValidatePhone(getIntent());
						disDialog = CustomProgressDialog.createDialogNew(Register2StepActivity.this);
						disDialog.show();
						MobclickAgent.onEvent(Register2StepActivity.this, eventId, "下一步");
					}
				}
			}
		});

		tvSendAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendSms();
				MobclickAgent.onEvent(Register2StepActivity.this, eventId, "发送验证码");
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getTitle().toString()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getTitle().toString());
		MobclickAgent.onPause(this);
	}

	/**
	 * 请求验证码
	 * 
	 * @param intent
	 */
	public void loadAuthCodeData(Intent intent) {
		HttpParam param = new HttpParam();
		authTask = new GetAuthCodeTask(this);
		authTask.setCallback(httpCallBack);
		param.putMapParams("mobile", phoneStr);
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFuncid(FUNCID_REQUEST_AUTH_CODE);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/sendMobileDataAjax2.do");
		authTask.execute(param);
	}

	/**
	 * 验证验证码
	 * 
	 * @param intent
	 */
	public void loadValidatePhone(Intent intent) {
		HttpParam param = new HttpParam();
		authTask = new GetAuthCodeTask(this);
		authTask.setCallback(httpCallBack);
		param.putMapParams("sms", authCodeStr);
		param.putMapParams("mobile", phoneStr);
		param.setFuncid(FUNCID_VALIDATE_PHONE);
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/validateSms.do");
		authTask.execute(param);
	}

	/**
	 * 发送短信
	 */
	public void sendSms() {
		loadAuthCodeData(getIntent());
		// The button stays disabled until the countdown ends, so no second send can start
		// mid-countdown.
		tvSendAuthCode.setEnabled(false);
		task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Trace: the first tick fires at once and shows 60, and each later tick
						// one second apart shows one less; after the tick that shows 1, time is 0,
						// so the next tick, about 60 seconds in, re-enables the button with the
						// HTML resend text, cancels the task and resets time for the next send.
						if (time <= 0) {
							tvSendAuthCode.setEnabled(true);
							tvSendAuthCode.setText(Html.fromHtml(sendAuthCodeStr));
							task.cancel();
							time = 60;
							return;
						} else {
							tvSendAuthCode.setText("获取验证码（" + time + "）");
						}
						time--;
					}
				});
			}
		};
		// Delay 0 and period 1000 ms; this one Timer is reused for every send and cancelled in
		// onDestroy.
		timer.schedule(task, 0, 1000);
	}

	private CallBackListener httpCallBack = new CallBackListener() {
		@Override
		public void callBack(ReturnResult resultData) {
			if (disDialog != null) {
				disDialog.dismiss();
				disDialog = null;
			}
			if (resultData.getFuncid().equals(FUNCID_REQUEST_AUTH_CODE)) {
				authTask = null;
				String iRetStr = resultData.getCode().toString();
				if (iRetStr.equals("1")) {
					try {
						new JSONObject(resultData.getMdata());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (resultData.getFuncid().equals(FUNCID_VALIDATE_PHONE)) {
				authTask = null;
				String json1 = resultData.getMdata();
				String iRet = resultData.getCode();
				// Only code "1" counts as valid; the phone and the typed code are forwarded so the
				// next step can send them with the register request.
				if (iRet.equals("1")) {
					Log.e("json", json1 + "");
					Log.e("Errmsg", resultData.getErrmsg() + "");
					Intent intent = new Intent(Register2StepActivity.this, Register3StepActivity.class);
					intent.putExtra("phoneStr", phoneStr);
					intent.putExtra("sms", authCodeStr);
					startActivity(intent);
					finish();
				} else {
					showToast(resultData.getErrmsg());
				}
			}

		}
	};

	/**
	 * 请求验证码
	 */
	private class GetAuthCodeTask extends BaseAsyncTask {

		public GetAuthCodeTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {

		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops a running countdown so the runnable no longer updates views
		// of a destroyed activity.
		timer.cancel();
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

}
