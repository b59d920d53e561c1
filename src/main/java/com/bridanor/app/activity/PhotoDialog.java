/*
 * Works as a photo-source chooser shown as an activity. Tapping the first row sets
 * CAMERA_RESULT_CODE, the second ALBUM_RESULT_CODE, and the activity then closes through
 * GApplication. Cancel or any other view closes it without setting a result, so the caller gets
 * the default canceled result.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.hybrid.R;

public class PhotoDialog extends BaseActivity implements View.OnClickListener {
	/**
	 * These are sent as result codes, not request codes, so callers compare resultCode against
	 * them.
	 */
	public static final int CAMERA_RESULT_CODE = 10;
	public static final int ALBUM_RESULT_CODE = 12;
	private TextView tv_cancel_submit;
	private LinearLayout l1,l2;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_photo);
		initView();
		initListener();

	}

	public void initView() {
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		tv_cancel_submit = (TextView) findViewById(R.id.tv_cancel_submit);
		
		
	}
	public void initListener() {
		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		tv_cancel_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_submit:
			GApplication.getInstance().back();
			break;
		case R.id.l1:
			setResult(CAMERA_RESULT_CODE);
			GApplication.getInstance().back();
			break;
		case R.id.l2:
			setResult(ALBUM_RESULT_CODE);
			GApplication.getInstance().back();
			break;
		default:
			GApplication.getInstance().back();
			break;
		}
	}
}
