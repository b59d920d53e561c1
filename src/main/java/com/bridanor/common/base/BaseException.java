/*
 * Checked exception carrying a string error code beside its message. The message is also passed to
 * Exception, so getMessage matches getErrmsg.
 */
package com.bridanor.common.base;

/**
 * 带错误码与错误信息的异常。
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errcode;
	private String errmsg;

	public BaseException(String errcode, String errmsg) {
		super(errmsg);
		this.errcode = errcode;
		this.errmsg = errmsg;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
