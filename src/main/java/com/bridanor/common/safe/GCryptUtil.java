/*
 * Computes a SHA-1 digest as lowercase hex; toHex is shared with MD5Util.
 */
package com.bridanor.common.safe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名摘要。
 */
public class GCryptUtil {

	/** 数据的SHA-1摘要（小写十六进制） */
	public static String encryptSign(byte[] data) throws NoSuchAlgorithmException {
		return toHex(MessageDigest.getInstance("SHA-1").digest(data));
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes positive, so -1 gives "ff"; two characters
			// per byte gives 40 for SHA-1.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
