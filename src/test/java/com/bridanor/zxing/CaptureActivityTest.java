/*
 * Builds a synthetic NV21 camera preview frame showing a QR code and feeds it to
 * CaptureActivity.onPreviewFrame. A uniform frame must leave the activity running; the frame with
 * the code must finish it with RESULT_OK and the decoded text in EXTRA_RESULT.
 */
package com.bridanor.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.bridanor.test.AppTestSupport;
import com.bridanor.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CaptureActivityTest {

	/**
	 * The preview size is set on the camera, and the frames below must be exactly this size.
	 */
	private static final int WIDTH = 320, HEIGHT = 240;

	/** A preview frame (NV21) of the camera looking at this QR code. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds a full-size luma plane followed by a half-size chroma plane: 320 * 240 =
		// 76800 bytes, times 3 / 2 = 115200.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		// 128 leaves the chroma plane neutral; only the luma bytes are overwritten below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// The 200x200 code is centred: offset (320 - 200) / 2 = 60 across and (240 - 200)
				// / 2 = 20 down; pixels outside it stay light.
				int mx = x - (WIDTH - 200) / 2, my = y - (HEIGHT - 200) / 2;
				boolean dark = mx >= 0 && my >= 0 && mx < 200 && my < 200 && matrix.get(mx, my);
				// Dark modules get luma 20 and everything else 235, giving strong contrast for the
				// decoder.
				nv21[y * WIDTH + x] = (byte) (dark ? 20 : 235);
			}
		}
		return nv21;
	}

	@Test
	public void aFrameHoldingACodeIsReturnedAsTheResult() throws Exception {
		// Singletons are reset before the activity is built, as in the other tests.
		AppTestSupport.resetApp();
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The camera's preview size is set to the frame size, so the activity reads dimensions
		// that match the bytes it is given.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(WIDTH, HEIGHT);
		camera.setParameters(parameters);

		byte[] empty = new byte[WIDTH * HEIGHT * 3 / 2];
		// A uniform luma of 200 holds no code.
		Arrays.fill(empty, (byte) 200);
		activity.onPreviewFrame(empty, camera);
		assertFalse("a frame without a code is passed over", activity.isFinishing());

		activity.onPreviewFrame(frame("ORDER-2026-0042"), camera);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("ORDER-2026-0042", shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.EXTRA_RESULT));
	}
}
