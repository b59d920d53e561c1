/*
 * Measures and empties the app's cache directories. cacheDirs returns the internal cache and also
 * the external cache, but only when external storage is mounted; otherwise that slot is null.
 * getTotalCacheSize and clearAllCache walk the same pair, so the size shown matches what gets
 * cleared.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存目录（内部缓存，及已挂载时的外部缓存）的大小与清理。
 */
public class DataCleanManager {

	private static File[] cacheDirs(Context context) {
		File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		return new File[] { context.getCacheDir(), external };
	}

	/** 缓存总大小，如 "0B"、"12.50KB"、"3.20MB" */
	public static String getTotalCacheSize(Context context) {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		for (File dir : cacheDirs(context)) {
			deleteContents(dir);
		}
	}

	private static long getFolderSize(File file) {
		// The null check covers the unmounted external slot.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are emptied first because File.delete fails on a directory that still
				// has entries; the cache directories themselves are kept.
				deleteContents(file);
			}
			file.delete();
		}
	}

	static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024.0;
		int unit = 0;
		// Divides until the value is below 1024 or the unit is TB: 1536 gives "1.50KB", 1048576
		// gives "1.00MB", and 1023 stays "1023B".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps a dot as the decimal mark whatever the device language.
		return String.format(Locale.US, "%.2f%s", value, units[unit]);
	}
}
