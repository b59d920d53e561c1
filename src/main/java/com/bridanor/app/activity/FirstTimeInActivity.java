/*
 * Shows the native first-run layout, and a tap anywhere on its root view group moves on to
 * MainActivity through the application's startActivity helper.
 */
package com.bridanor.app.activity;

import android.os.Bundle;
import android.view.View;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.hybrid.R;

/**
 * 首次进入时的原生引导页，点击进入主界面。
 */
public class FirstTimeInActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_in_activity);
		findViewById(R.id.viewGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null and 1 arguments are interpreted inside GApplication.startActivity.
				GApplication.getInstance().startActivity(FirstTimeInActivity.this, MainActivity.class, null, 1);
			}
		});
	}
}
