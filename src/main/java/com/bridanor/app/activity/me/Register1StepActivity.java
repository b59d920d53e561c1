/*
 * First sign-up step: checks the typed phone number and, when it passes, opens
 * Register2StepActivity with the number under userPhoneStr.
 */
package com.bridanor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.hybrid.R;

/**
 * 注册第一步：输入手机号，格式正确时进入第二步（短信验证码）。
 */
public class Register1StepActivity extends BaseActivity {

	private EditText edtPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_1_step);
		setTitleRightButtonVisible(false);
		setTitleBackButtonVisible(true);
		super.setBarTitle("注册示例应用");
		edtPhone = (EditText) findViewById(R.id.edt_register_1_step_phone);
		findViewById(R.id.tv_register_1_step_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Surrounding spaces are trimmed first, so " 13812345678 " is accepted.
				String phoneStr = edtPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phoneStr)) {
					showToast("请输入手机号码");
				} else if (!phoneStr.matches("[1][3-9]\\d{9}")) {
					showToast("手机格式不正确");
				} else {
					Intent intent = new Intent(Register1StepActivity.this, Register2StepActivity.class);
					intent.putExtra("userPhoneStr", phoneStr);
					startActivity(intent);
				}
			}
		});
	}
}
