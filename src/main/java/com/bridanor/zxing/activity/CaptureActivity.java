/*
 * Scans QR codes from the camera preview. The camera opens in onResume and the surface arrives
 * through surfaceCreated, and whichever comes second starts the preview. Every preview frame is
 * decoded; the first hit is returned as RESULT_OK with EXTRA_RESULT, and the screen is closed
 * through GApplication.removeActivity. onPause stops and releases the camera.
 */
package com.bridanor.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.hybrid.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：解码相机预览帧中的二维码，以 RESULT_OK 返回其文字（extra "result"）。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public static final String TAG = "CaptureActivity";
	public static final String EXTRA_RESULT = "result";

	private Camera camera;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// Decodes text as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open opens the first back-facing camera; it returns null when there is none
			// and throws when the camera is busy, and both cases end in the toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			showToast("无法打开相机");
			return;
		}
		camera.setPreviewCallback(this);
		// The surface may not exist yet, in which case surfaceCreated starts the preview.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			GLogUtil.error(TAG, "preview: " + e.getMessage());
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the first width*height bytes as luminance, which holds for the default NV21 preview
		// format; the whole frame is searched and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			Intent intent = new Intent();
			intent.putExtra(EXTRA_RESULT, result.getText());
			setResult(RESULT_OK, intent);
			GApplication.getInstance().removeActivity(this);
		} catch (NotFoundException e) {
			// 这一帧里没有二维码，等下一帧
		} catch (ReaderException e) {
			GLogUtil.debug(TAG, "decode: " + e);
		} finally {
			// Clears reader state after every frame so that one attempt does not affect the next.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so that onResume does not start a preview on a destroyed surface.
		holder = null;
	}
}
