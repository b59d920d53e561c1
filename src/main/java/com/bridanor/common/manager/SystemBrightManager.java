/*
 * Static helpers that read the brightness mode and level from Settings.System, and set brightness
 * for one Activity window without changing the system setting.
 */
package com.bridanor.common.manager;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统亮度的读取与当前窗口亮度的设置。
 */
public class SystemBrightManager {

	/** 是否开启了自动亮度调节 */
	public static boolean isAutoBrightness(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			// A missing mode setting is treated as manual brightness.
			return false;
		}
	}

	/** 系统亮度（0-255） */
	public static int getBrightness(Context context) {
		// 255 is returned when the setting is absent.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * 设置当前窗口亮度，brightness 为0-255，小于0时跟随系统。
	 */
	public static void setBrightness(Activity activity, int brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Window brightness is a fraction, so 128 becomes 128/255, about 0.5.
		lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: brightness / 255.0F;
		window.setAttributes(lp);
	}
}
