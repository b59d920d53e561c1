/*
 * Shows the text from the "str" extra as a QR code bitmap made by EncodingHandler.createQRCode,
 * with 350 as its size argument, and sets it on iv_qr_image. An empty string shows a short toast
 * instead, and a WriterException from encoding only has its stack trace printed, leaving the image
 * unset.
 */
package com.bridanor.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.hybrid.R;
import com.bridanor.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;

/**
 * Generate two dimensional code pictures
 */
public class QrCodeImgActivity extends BaseActivity {

	private ImageView qrImgImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_img);

		String str = getIntent().getStringExtra("str");
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		try {
			if (!str.equals("")) {
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(str, 350);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			} else {
				Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}
