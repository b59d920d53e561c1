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
		String[] parts = str.split(regex);
		int i = index < 0 ? parts.length + index : index;
		return (i >= 0 && i < parts.length) ? parts[i] : "";
	}
}
