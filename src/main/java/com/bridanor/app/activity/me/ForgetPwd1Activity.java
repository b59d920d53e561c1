/*
 * First step of password recovery: the user enters a phone number, requests an SMS code, then
 * submits the code. Both buttons check the number with isValidPhone. "Get code" starts a countdown
 * on its button and sends the code request, and "next" sends the phone, code and sessionId for
 * checking. One httpCallBack serves both requests and tells them apart by funcid. The code
 * response stores sessionId, and a passed check opens ForgetPwd2Activity with phone, sessionId and
 * code, then finishes this screen.
 */
package com.bridanor.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwd1Activity extends BaseActivity implements View.OnClickListener {

	private EditText edtInputPhone, edtInputAuthCode;
	private TextView tvGetAuthCode, tvNetStepBtn;
	/**
	 * Seconds left in the countdown; the timer tick and the callback's failure branch both read it
	 * and both reset it to 60.
	 */
	private int time = 60;
	TimerTask task;
	/**
	 * One Timer for the activity's life; each countdown is scheduled on it, and onDestroy cancels
	 * it.
	 */
	private Timer timer = new Timer();
	private String phoneStr = "", authCodeStr = "";

	private GetAuthCodeTask authTask = null;
	private NextStepTask stepTask = null;
	/**
	 * These funcids tag each request so the shared callback can route its response.
	 */
	private static String FUNCID_GET_AUTH_CODE = "fincid_get_auth_code";
	private static String FUNCID_VALIDATE_PHONE = "fincid_validate_phone";
	private String sessionId = "";

	private CustomProgressDialog dialog = null;
	/**
	 * Analytics event id, built from the screen title in initView and reused for the page event
	 * and both button events.
	 */
	private String eventId = "unknown";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_1);
		initView();
		initListener();
	}

	public void initView() {
		setTitleRightButtonVisible(false);
		setTitleBackButtonVisible(true);

		super.setBarTitle("忘记密码");

		eventId = CharacterParser.getInstance().getSelling(getTitle().toString());
		MobclickAgent.onEvent(this, eventId);

		// A local variable; it only prefills the phone box from the intent extra, while the field
		// phoneStr is set from the box on each click.
		String phoneStr = this.getIntent().getStringExtra("phoneStr");

		edtInputPhone = (EditText) this.findViewById(R.id.edt_forget_pwd_input_phone);
		edtInputAuthCode = (EditText) this.findViewById(R.id.edt_forget_pwd_input_auth_code);
		tvGetAuthCode = (TextView) this.findViewById(R.id.tv_forget_pwd_get_auth_code);
		tvNetStepBtn = (TextView) this.findViewById(R.id.tv_forget_pwd_next_step);

		if (!TextUtils.isEmpty(phoneStr)) {
			edtInputPhone.setText(phoneStr);
		}
	}

	public void initListener() {
		tvGetAuthCode.setOnClickListener(this);
		tvNetStepBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getTitle().toString());
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getTitle().toString());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd_get_auth_code:
			// Stored in the field because loadAuthCode and loadValidatePhone read phoneStr rather
			// than taking it as an argument.
			phoneStr = edtInputPhone.getText().toString();
			Log.e("phoneStr", phoneStr + "");
			if (StringUtil.isEmpty(phoneStr)) {
				showToast("请输入手机号码");
			} else {
				if (!isValidPhone(phoneStr)) {
					showToast("请输入正确的手机号码");
				} else {
					loadAuthCode(getIntent());
					// The button stays disabled while counting, so a second click cannot schedule
					// another task on the same timer.
					tvGetAuthCode.setEnabled(false);
					tvGetAuthCode.setTextColor(getResources().getColor(R.color.view_color));
					task = new TimerTask() {
						public void run() {
							// TimerTask runs on the timer's background thread, so every view
							// change is posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									// Trace: the first tick, at delay 0, shows 60, and each later
									// second shows one less down to 1. The tick after that finds
									// 0, restores the button text and colour, cancels the task and
									// resets the count to 60.
									if (time <= 0) {
										tvGetAuthCode.setTextColor(getResources().getColor(R.color.me_orange));
										tvGetAuthCode.setEnabled(true);
										tvGetAuthCode.setText("获取验证码");
										task.cancel();
										time = 60;
										return;
									} else {
										tvGetAuthCode.setText(time + "");
									}
									time--;
								}
							});
						}
					};
					timer.schedule(task, 0, 1000);
					MobclickAgent.onEvent(this, eventId,"获取验证码");
				}
			}
			break;
		case R.id.tv_forget_pwd_next_step:
			phoneStr = edtInputPhone.getText().toString();
			Log.e("phoneStr", phoneStr+"");
			if (StringUtil.isEmpty(phoneStr)) {
				showToast("请输入手机号码");
			} else {
				if (!isValidPhone(phoneStr)) {
					showToast("请输入正确的手机号码");
				} else {
					// The code is read only after the phone passes both checks, and is kept in a
					// field for the request and for step 2.
					authCodeStr = edtInputAuthCode.getText().toString();
					if (StringUtil.isEmpty(authCodeStr)) {
						showToast("请输入验证码");
					} else {
						loadValidatePhone(getIntent());
						dialog = CustomProgressDialog.createDialogNew(this);
						dialog.show();
						MobclickAgent.onEvent(this, eventId,"下一步");
					}
				}
			}
			break;
		}
	}

	public void loadAuthCode(Intent intent) {
		HttpParam param = new HttpParam();
		authTask = new GetAuthCodeTask(this);
		authTask.setCallback(httpCallBack);
		param.putMapParams("mobile", phoneStr);
		param.putMapParams("type", "2");
		param.setFuncid(FUNCID_GET_AUTH_CODE);
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/sendMobileDataAjax2.do");
		authTask.execute(param);
	}

	public void loadValidatePhone(Intent intent) {
		HttpParam param = new HttpParam();
		stepTask = new NextStepTask(this);
		stepTask.setCallback(httpCallBack);
		param.putMapParams("sms", authCodeStr);
		param.putMapParams("mobile", phoneStr);
		// sessionId is filled by the code response; if no code request has succeeded, it still
		// holds its initial value.
		param.putMapParams("sessionId", sessionId);
		param.setFuncid(FUNCID_VALIDATE_PHONE);
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/validateSms.do");
		stepTask.execute(param);
	}

	private class GetAuthCodeTask extends BaseAsyncTask {

		public GetAuthCodeTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {

		}
	}

	private class NextStepTask extends BaseAsyncTask {

		public NextStepTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {

		}
	}

	private CallBackListener httpCallBack = new CallBackListener() {

		@Override
		public void callBack(ReturnResult resultData) {
			// Routes on funcid; a response carrying any other funcid is ignored.
			if (resultData.getFuncid().equals(FUNCID_GET_AUTH_CODE)) {
				authTask = null;
				String json = resultData.getMdata();
				if (resultData.getCode().equals("1")) {
					try {
						JSONObject obj = new JSONObject(json);
						// optString returns an empty string instead of throwing when sessionid is
						// absent.
						sessionId = obj.optString("sessionid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure the countdown is stopped and the button restored at once, the
					// same as the tick at zero, so the user can request again right away.
					tvGetAuthCode.setTextColor(getResources().getColor(R.color.me_orange));
					tvGetAuthCode.setEnabled(true);
					tvGetAuthCode.setText("获取验证码");
					task.cancel();
					time = 60;
					showToast(resultData.getErrmsg());
				}
			} else if (resultData.getFuncid().equals(FUNCID_VALIDATE_PHONE)) {

				// Only the validation request opens the dialog, so only this branch closes it.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				stepTask = null;
				String json = resultData.getMdata();
				if (resultData.getCode().equals("1")) {
					Log.e("json", json + "");
					Log.e("Errmsg", resultData.getErrmsg()+"");
					Intent intent = new Intent(ForgetPwd1Activity.this, ForgetPwd2Activity.class);
					intent.putExtra("phoneStr", phoneStr);
					intent.putExtra("sessionId", sessionId);
					intent.putExtra("sms", authCodeStr);
					startActivity(intent);
					// Finishing step 1 means that going back from step 2 does not return here.
					finish();
				} else {
					showToast(resultData.getErrmsg());
				}
			}
		}
	};

	/**
	 * 验证手机号码的格式。
	 */
	private boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			// matches needs the whole string: 11 digits, a leading 1, a second digit from 3 to 9,
			// then nine digits. Example: 16612345678 passes, 12812345678 fails.
			return phone.matches("[1]{1}[3-9]{1}[0-9]{9}");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a running countdown from touching views after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
