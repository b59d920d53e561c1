package com.umeng.socialize.exception;

/**
 * Stand-in for the umeng social SDK's error (no registry serves the SDK).
 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
