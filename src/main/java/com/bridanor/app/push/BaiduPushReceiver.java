/*
 * Handles the push service broadcast according to its method extra. A bind result stores the app,
 * user and channel ids, and a message is forwarded to BaiduMessageService. Every other method is
 * ignored.
 */
package com.bridanor.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.PreferenceUtil;

/**
 * 推送服务的广播：绑定结果保存推送标识（登录时上送），收到的消息交给 BaiduMessageService 提醒。
 */
public class BaiduPushReceiver extends BroadcastReceiver {

	private static final String TAG = "BaiduPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
		if (PushManager.METHOD_BIND.equals(method)) {
			// -1 is the default when no error code is present, so a missing code counts as a
			// failure and nothing is saved.
			int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, -1);
			GLogUtil.info(TAG, "bind: " + errorCode);
			if (errorCode == 0) {
				PreferenceUtil.getInstance(context).setPushInfo(intent.getStringExtra(PushManager.EXTRA_APPID),
						intent.getStringExtra(PushManager.EXTRA_USER_ID), intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
			}
		} else if (PushManager.METHOD_MESSAGE.equals(method)) {
			Intent service = new Intent(context, BaiduMessageService.class);
			// Only the raw message text is forwarded, under the key message.
			service.putExtra("message", intent.getStringExtra(PushManager.EXTRA_MESSAGE));
			context.startService(service);
		}
	}
}
