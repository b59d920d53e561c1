/*
 * Process-wide key-value store reached through the lazily created singleton from getInst. All
 * accessors share one ConcurrentHashMap, so any caller sees what another stored, and everything is
 * lost when the process ends.
 */
package com.bridanor.common.custom;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用内存中的键值存储（进程内共享，进程结束即失效）。
 */
public class GStore {

	private static GStore inst;

	private final ConcurrentHashMap<String, Object> allData = new ConcurrentHashMap<String, Object>();

	public static synchronized GStore getInst() {
		if (inst == null) {
			inst = new GStore();
		}
		return inst;
	}

	/** 值为null时移除该键 */
	public void putObject(String key, Object value) {
		// ConcurrentHashMap rejects null values, so a null value is turned into a removal instead
		// of throwing.
		if (value == null) {
			allData.remove(key);
		} else {
			allData.put(key, value);
		}
	}

	public Object getObject(String key) {
		return allData.get(key);
	}

	/** 取出对象的字符串形式，不存在时返回null */
	public String getString(String key) {
		Object obj = allData.get(key);
		return obj == null ? null : obj.toString();
	}

	public void removeObject(String key) {
		allData.remove(key);
	}

	public void clear() {
		allData.clear();
	}
}
