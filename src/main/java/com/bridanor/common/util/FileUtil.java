/*
 * Empties the directories at GConstant.PICTURE_TEMP and GConstant.VOICE_PATH while keeping the
 * directories themselves.
 */
package com.bridanor.common.util;

import com.bridanor.common.constant.GConstant;

import java.io.File;

/**
 * 应用目录下临时文件与缓存的清理。
 */
public class FileUtil {

	/** 删除临时目录（GConstant.PICTURE_TEMP）下的全部文件 */
	public static void deleteAllTempFile() {
		deleteFiles(new File(GConstant.PICTURE_TEMP));
	}

	/** 删除语音缓存目录（GConstant.VOICE_PATH）下的全部文件 */
	public static void cleanCacheFile() {
		deleteFiles(new File(GConstant.VOICE_PATH));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null when the path is missing or is not a directory, and then nothing
		// happens.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because a non-empty directory cannot be
				// deleted.
				deleteFiles(file);
			}
			file.delete();
		}
	}
}
