/*
 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters, using
 * GCryptUtil.toHex.
 */
package com.bridanor.common.safe;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要（小写十六进制）。
 */
public class MD5Util {

	public static String toMD5(String str) {
		try {
			return GCryptUtil.toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Java requires MD5 and UTF-8 on every platform, so these checked exceptions do not
			// occur in practice.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
