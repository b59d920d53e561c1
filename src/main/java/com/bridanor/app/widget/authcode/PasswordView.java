/*
 * Contract for a password entry widget: reading and setting its text, clearing it, showing or
 * hiding it, and reporting changes.
 */
package com.bridanor.app.widget.authcode;

interface PasswordView {
	String getPassWord();
    void setPassword(String password);
    void clearPassword();
    void setPasswordVisibility(boolean visible);
    void setPasswordType(PasswordType passwordType);
    void togglePasswordVisibility();
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
