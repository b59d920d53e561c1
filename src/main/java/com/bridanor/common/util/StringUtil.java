/*
 * String helpers for a blank check, indexed split and numeric version comparison.
 */
package com.bridanor.common.util;

/**
 * 字符串工具。
 */
public class StringUtil {

	/** null、空串或只有空白时为true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按正则拆分后取第index段，负数从末尾数起（-1为最后一段）；越界时返回""。
	 */
	public static String split(String str, String regex, int index) {
		if (str == null) {
			return "";
		}
		// String.split drops trailing empty parts, so "a,b,," split on "," has two parts and index
		// -1 gives "b".
		String[] parts = str.split(regex);
		int i = index < 0 ? parts.length + index : index;
		return (i >= 0 && i < parts.length) ? parts[i] : "";
	}

	/**
	 * 按"."分段逐段比较版本号的数字（1.9 早于 1.10，缺的段按0算），v1早于、等于、晚于v2时分别返回负数、0、正数。
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Non-digits are stripped from each segment, so "2b" counts as 2; "1.9" against "1.10"
			// compares 9 with 10 and gives a negative result, and "1.0" equals "1".
			String x = i < a.length ? a[i].replaceAll("\\D", "") : "";
			String y = i < b.length ? b[i].replaceAll("\\D", "") : "";
			int diff = Long.compare(x.isEmpty() ? 0 : Long.parseLong(x), y.isEmpty() ? 0 : Long.parseLong(y));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
}
