/*
 * Lists the input and display modes that a password view can be switched to.
 */
package com.bridanor.app.widget.authcode;

public enum PasswordType {
    NUMBER, TEXT,TEXTVISIBLE,TEXTWEB;
}
