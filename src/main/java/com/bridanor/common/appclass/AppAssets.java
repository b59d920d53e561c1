/*
 * Shared helper, created once, for reading the app's assets: existence checks, bitmaps, UTF-8 text
 * and file names in a folder. Each read opens its own stream and turns an IOException into false,
 * null, an empty string or an empty list instead of throwing.
 */
package com.bridanor.common.appclass;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridanor.common.log.GLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用包名与assets下文件的读取。
 */
public class AppAssets {

	private static final String TAG = "AppAssets";

	private static AppAssets instance;

	private Context mContext;

	private AppAssets(Context context) {
		// Keeping the application context means the singleton does not hold on to an Activity. The
		// first caller's context serves for the rest of the process.
		mContext = context.getApplicationContext();
	}

	public static synchronized AppAssets getInstance(Context context) {
		if (instance == null) {
			instance = new AppAssets(context);
		}
		return instance;
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	private AssetManager assets() {
		return mContext.getAssets();
	}

	/** assets下的文件是否存在，path如 "gdres/welcome.png" */
	public boolean fileExist(String path) {
		try {
			// Existence is tested by opening the file, so a path that fails to open counts as
			// absent.
			InputStream in = assets().open(path);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 读取失败时返回null */
	public Bitmap getBitmap(String path) {
		try {
			InputStream in = assets().open(path);
			// decodeStream can also return null, without an exception, when the data is not an
			// image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			GLogUtil.error(TAG, "getBitmap: " + path);
			return null;
		}
	}

	/** 以UTF-8读取文本，读取失败时返回"" */
	public String getXmlString(String path) {
		try {
			InputStream in = assets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4 KB chunks until read returns -1, then decodes the whole buffer at once,
			// so a multibyte character split across two chunks still decodes correctly.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			GLogUtil.error(TAG, "getXmlString: " + path);
			return "";
		}
	}

	/** folder下（不含子目录中的）扩展名为extension的文件名，按名称排序 */
	public List<String> getFileNameList(String folder, String extension) {
		List<String> names = new ArrayList<String>();
		try {
			String[] files = assets().list(folder);
			if (files != null) {
				// Names come back sorted. For example, b.xml, a.xml and c.txt with extension "xml"
				// give a.xml, b.xml.
				Arrays.sort(files);
				for (String name : files) {
					// The dot is added here, so extension is passed without it, as in "png".
					if (name.endsWith("." + extension) && name.indexOf('/') < 0) {
						names.add(name);
					}
				}
			}
		} catch (IOException e) {
			GLogUtil.error(TAG, "getFileNameList: " + folder);
		}
		return names;
	}
}
