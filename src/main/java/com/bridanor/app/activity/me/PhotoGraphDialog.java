/*
 * Shows a three-choice picker (camera, album or cancel) and reports the choice to the activity
 * that started it through the result code alone. onCreate inflates the layout and looks up the
 * three text views, then attaches this class as their shared click listener, so initView must run
 * before initListener. Each choice hands control to GApplication's back after any result is set.
 */
package com.bridanor.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.hybrid.R;

public class PhotoGraphDialog extends BaseActivity implements View.OnClickListener {
	/**
	 * Callers compare their resultCode against these values, for example 10 for the camera choice.
	 */
	public final static int CAMERA_RESULT_CODE = 10; // 摄像机拍照
	public final static int ALBUM_RESULT_CODE = 12; // 相册图片

	// 拍照
	private TextView tvCamera;
	// 相册
	private TextView tvAlbum;
	// 取消
	private TextView tvCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_photo_graph);
		initView();
		initListener();

	}

	public void initView() {
		tvCamera = (TextView) findViewById(R.id.tv_camera_submit);
		tvAlbum = (TextView) findViewById(R.id.tv_album_submit);
		tvCancel = (TextView) findViewById(R.id.tv_cancel_submit);
	}

	public void initListener() {
		tvCamera.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camera_submit:
			setResult(CAMERA_RESULT_CODE);
			GApplication.getInstance().back();
			break;
		case R.id.tv_album_submit:
			setResult(ALBUM_RESULT_CODE);
			GApplication.getInstance().back();
			break;
		// Cancel sets no result, so the caller receives the platform default RESULT_CANCELED.
		case R.id.tv_cancel_submit:
			GApplication.getInstance().back();
			break;
		}
	}

}
