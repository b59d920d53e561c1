/*
 * Loading dialog built by createDialogNew with the CustomProgressDialog style and the
 * customprogressdialog layout.
 */
package com.bridanor.common.util;

import android.app.Dialog;
import android.content.Context;

import com.bridanor.hybrid.R;

/**
 * 请求进行中显示的加载框。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialogNew(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Touches outside do not dismiss it, but the Dialog default still lets the back key cancel
		// it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
