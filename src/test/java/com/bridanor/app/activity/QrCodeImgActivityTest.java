/*
 * Opens the QR image screen with the text passed in the "str" extra and checks both outcomes. A
 * non-empty text must be drawn as a bitmap that ZXing decodes back to the same text, including
 * non-ASCII characters. An empty text must leave the image without a drawable and show a toast.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bridanor.hybrid.R;
import com.bridanor.test.AppTestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodeImgActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.resetApp();
	}

	/**
	 * setup() drives the activity through create, start and resume, so its views and image exist
	 * when the caller looks them up.
	 */
	private QrCodeImgActivity open(String text) {
		Intent intent = new Intent().putExtra("str", text);
		return Robolectric.buildActivity(QrCodeImgActivity.class, intent).setup().get();
	}

	@Test
	public void theShownCodeDecodesBackToTheText() throws Exception {
		ImageView image = (ImageView) open("https://example.com/分享?id=7").findViewById(R.id.iv_qr_image);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Copies the bitmap's ARGB pixels row by row, with the stride equal to the width, into the
		// single array that RGBLuminanceSource takes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// HybridBinarizer turns the luminance into black and white, and decode throws if it finds
		// no code, which fails the test. Comparing the full string, including the Chinese path
		// segment and the query, checks that the character encoding survives the round trip.
		assertEquals("https://example.com/分享?id=7",
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void anEmptyTextShowsItsToast() {
		ImageView image = (ImageView) open("").findViewById(R.id.iv_qr_image);
		// A null drawable shows that no image was set for the empty text.
		assertNull(image.getDrawable());
		assertEquals("Text can not be empty", ShadowToast.getTextOfLatestToast());
	}
}
