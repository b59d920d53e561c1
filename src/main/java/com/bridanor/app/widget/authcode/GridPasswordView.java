/*
 * Six-digit code entry drawn as a row of boxes and fed by a hidden 1×1 EditText. Typing goes into
 * that field, and its watcher redraws every box through showPassword and passes the text to the
 * listener. A second callback follows once all six characters are in. Tapping the view focuses the
 * hidden field and asks for the soft keyboard. All setters act on the hidden field, so its text is
 * the single source for both the boxes and getPassWord.
 */
package com.bridanor.app.widget.authcode;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码/密码输入：一排格子各显示一位；输入由隐藏的输入框接收。
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	/** 输入变化与输满时的回调 */
	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}

	/**
	 * Both the box count and the input length cap come from this value.
	 */
	private static final int PASSWORD_LENGTH = 6;
	private static final String PASSWORD_CHAR = "●";

	private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
	private final EditText input;
	/**
	 * Starts true, so digits are shown until setPasswordVisibility(false) switches the boxes to
	 * the mask character.
	 */
	private boolean passwordVisible = true;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		input = new EditText(context);
		// The length filter stops input beyond six characters, so the text never has more
		// characters than there are boxes.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A 1 by 1 px size keeps the field focusable and able to receive keys while it is
		// practically invisible.
		addView(input, new LayoutParams(1, 1));
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextSize(20);
			box.setBackgroundResource(android.R.drawable.edit_text);
			boxes[i] = box;
			// Zero width with weight 1 splits the remaining width evenly among the six boxes.
			addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showPassword();
				if (listener != null) {
					listener.onTextChanged(s.toString());
					// onInputFinish fires on every change that leaves exactly six characters, so
					// setPassword with six digits triggers it as well. Both callbacks are skipped
					// when no listener is set.
					if (s.length() == PASSWORD_LENGTH) {
						listener.onInputFinish(s.toString());
					}
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	private void showPassword() {
		String text = input.getText().toString();
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// Box i shows character i, or the mask when hidden, and is emptied past the text
			// length. For example, "123" fills boxes 0 to 2 and clears 3 to 5.
			boxes[i].setText(i < text.length() ? (passwordVisible ? String.valueOf(text.charAt(i)) : PASSWORD_CHAR) : "");
		}
	}

	@Override
	public String getPassWord() {
		return input.getText().toString();
	}

	@Override
	public void setPassword(String password) {
		// Goes through the watcher, so the boxes and listener update as if the text were typed,
		// and longer text is cut by the length filter.
		input.setText(password);
	}

	@Override
	public void clearPassword() {
		input.setText("");
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		passwordVisible = visible;
		showPassword();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!passwordVisible);
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		switch (passwordType) {
		case NUMBER:
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case TEXTVISIBLE:
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		// Any other type falls back to a plain text password.
		default:
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		}
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}
}
