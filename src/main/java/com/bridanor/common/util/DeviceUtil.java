/*
 * Keeps device and app facts in public static fields that hold their empty defaults until init
 * runs. init reads the package version, a per-install UUID kept in the "device" preferences,
 * ANDROID_ID, display metrics and the carrier name. getFullInfo joins several of these into one
 * string.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bridanor.common.log.GLogUtil;

/**
 * 设备与应用信息，由 init 在应用启动时填写。
 */
public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/** 本次安装的唯一标识 */
	public static String UUID = "";
	public static String VERSION_NAME = "";
	public static int VERSION_CODE = 0;
	public static String DEVICEID = "";
	public static String PACKAGE = "";
	public static String DISPLAY_RESOLUTION = "";
	public static float DISPLAY_DENSITY = 0;
	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	public static String CARRIER = "";
	/**
	 * Set when the class loads, not by init.
	 */
	public static String RELEASE = Build.VERSION.RELEASE;

	public static void init(Context context) {
		PACKAGE = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
			// If package info cannot be read, the version fields keep their defaults and init
			// carries on.
			VERSION_NAME = info.versionName == null ? "" : info.versionName;
			VERSION_CODE = info.versionCode;
		} catch (Exception e) {
			GLogUtil.error(TAG, "package info: " + e.getMessage());
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		UUID = sp.getString("uuid", null);
		// The UUID is made once and saved with commit, so later launches read the same value until
		// the app's data is cleared.
		if (UUID == null) {
			UUID = java.util.UUID.randomUUID().toString();
			sp.edit().putString("uuid", UUID).commit();
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to the install UUID when ANDROID_ID is unavailable.
		DEVICEID = androidId == null ? UUID : androidId;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		DISPLAY_WIDTH = dm.widthPixels;
		DISPLAY_HEIGHT = dm.heightPixels;
		DISPLAY_DENSITY = dm.density;
		// Width and height joined by "*", for example 1080*1920.
		DISPLAY_RESOLUTION = dm.widthPixels + "*" + dm.heightPixels;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Blank when the telephony service or the operator name is absent.
		CARRIER = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	/** 设备信息摘要，随接入请求上送 */
	public static String getFullInfo() {
		// Builds semicolon-separated key=value pairs such as
		// "...;resolution=1080*1920;density=3.0;..."; fields read before init show their defaults.
		return "model=" + Build.MODEL + ";release=" + RELEASE + ";version=" + VERSION_NAME + ";resolution="
				+ DISPLAY_RESOLUTION + ";density=" + DISPLAY_DENSITY + ";carrier=" + CARRIER;
	}

	public static boolean isExistSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
