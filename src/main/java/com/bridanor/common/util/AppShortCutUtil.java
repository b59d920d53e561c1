/*
 * Builds a home-screen shortcut by broadcasting the launcher install-shortcut intent.
 * addNumShortCut looks up the app_name string and app_logo drawable through GResource. It can pass
 * the icon through drawNum to paint a red badge with a number in the top-right corner. The
 * shortcut target is a main/launcher intent for clazz.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.bridanor.common.custom.GResource;

/**
 * 桌面快捷方式，图标右上角可带数字（如未读消息数）。
 */
public class AppShortCutUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * @param clazz     快捷方式打开的界面
	 * @param isShowNum 是否在图标上显示数字
	 * @param num       显示的数字，为空时不显示
	 * @param isStroke  数字圆圈是否带白色描边
	 */
	public static void addNumShortCut(Context context, Class<?> clazz, boolean isShowNum, String num, boolean isStroke) {
		String name = GResource.getInstance(context).getString("app_name");
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				GResource.getInstance(context).getDrawableId("app_logo"));
		// No badge is drawn if the icon failed to decode or num is empty.
		if (icon != null && isShowNum && !TextUtils.isEmpty(num)) {
			icon = drawNum(icon, num, isStroke);
		}
		Intent launch = new Intent(context, clazz);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Without a decoded icon, the shortcut is still sent, only without an icon extra.
		if (icon != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}
		context.sendBroadcast(shortcut);
	}

	private static Bitmap drawNum(Bitmap icon, String num, boolean isStroke) {
		// A mutable ARGB_8888 copy is needed because Canvas only draws on mutable bitmaps, and
		// decoded resources may be immutable.
		Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// Badge size follows the icon: a 96-pixel-wide icon gives radius 16 centered at (80, 16),
		// touching the top and right edges.
		float radius = result.getWidth() / 6f;
		float cx = result.getWidth() - radius;
		float cy = radius;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (isStroke) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius, paint);
			// The white circle stays as a ring around a red circle at 85 percent of the radius,
			// 13.6 in the 96-pixel case.
			radius = radius * 0.85f;
		}
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(radius);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text longer than two characters shows as "99+", so "100" does; cy + radius / 3 lowers
		// the baseline to roughly center the text.
		canvas.drawText(num.length() > 2 ? "99+" : num, cx, cy + radius / 3, paint);
		return result;
	}
}
