/*
 * Turns each push payload passed in the start intent's "message" extra into either an in-app
 * broadcast or a system notification. The payload "0" only broadcasts GET_NEW_MESSAGE. Any other
 * payload is parsed as a JSON MessageModel, its id is appended to a stored list, and a
 * notification is posted that opens MessageWebViewActivity at the message's page. A counter kept
 * in GStore across calls, and the static push_num, drive the text prefix, the notification id and
 * the launcher badge. isInsideAppDir decides whether the message's url is used or the message list
 * page is shown instead.
 */
package com.bridanor.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bridanor.app.activity.MessageWebViewActivity;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.AppShortCutUtil;
import com.bridanor.hybrid.WelcomeActivity;

/**
 * 对android消息提醒
 * 
 */
public class BaiduMessageService extends Service {
	public static final String TAG = "BaiduMessageService";
	private SharedPreferences sp = null;
	private SharedPreferences spf = null;
	/**
	 * Shared by every instance in the process and only ever increased here. It serves as both the
	 * notification id and the badge number, and it starts again at 0 in a new process.
	 */
	private static int push_num = 0;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GLogUtil.debug(TAG, " Now is running BaiduMessageService onStartCommand() ");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String message = null;
		if (intent != null) {
			message = intent.getStringExtra("message");
		}
		if (message != null) {
			HttpResult parser = new HttpResult();
			GLogUtil.debug(TAG, " message BaiduMessageService" + message);
			// "0" is no message object: it only asks for the new-message broadcast below.
			MessageModel messageModel = "0".equals(message) ? new MessageModel() : parser.getGson().fromJson(message,MessageModel.class);
			Intent msgIntent = new Intent(this, MessageWebViewActivity.class);
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The null check comes first, so isInsideAppDir never receives null. A url that climbs
			// out of the app folder falls back to the message list page.
			if(messageModel.getUrl()==null || !isInsideAppDir(messageModel.getUrl())){
				msgIntent.putExtra("url", "file:///android_asset/" + GConstant.GDRES + "/app/index.html#/golden/messageList");
			}else{
				msgIntent.putExtra("url", "file:///android_asset/" + GConstant.GDRES + "/app/" + messageModel.getUrl());
			}
			msgIntent.putExtra("title","我的消息");
			msgIntent.putExtra("hflag", "1");
			msgIntent.putExtra("rflag", "0");
			msgIntent.putExtra("message", message);

			// 发送广播并封装要传递的数据
			if ("0".equals(message)) {
				Intent newMessageIntent = new Intent("GET_NEW_MESSAGE");
                Bundle bundle = new Bundle();
                bundle.putSerializable("msgtype",0);
                newMessageIntent.putExtras(bundle);
                sendBroadcast(newMessageIntent);
			} else {
				Object numobj = GStore.getInst().getObject("massagenum");
				Integer num = 1;
				if (numobj != null) {
					num = Integer.parseInt(numobj.toString());
				}
				if (sp == null) {
					sp = getSharedPreferences("save_messageId",MODE_PRIVATE);
				}
				
				// Ids are kept as one string joined by "-_-": a stored "12" plus a new id 15
				// becomes "12-_-15". The default "0" means nothing is stored yet.
				String id = sp.getString("messageId", "0");
				if ((id != null) && !"0".equals(id)) {
					id = id +"-_-" + messageModel.getMessageId();
				}else{
					id = messageModel.getMessageId();
				}
				GLogUtil.info(TAG," id is "+id);
				Editor edit = sp.edit();
				edit.putString("messageId", id.toString());
				edit.commit();
				
				if (spf == null) {
					spf = getSharedPreferences("msg_notify",MODE_PRIVATE);
				}
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Clears every notification this app has posted, so only the one built below stays
				// visible, even though each gets a new id.
				mNotificationManager.cancelAll();
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so a tap opens the latest message's page.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				@SuppressWarnings("unused")
				Resources res = getResources();
				@SuppressWarnings("deprecation")
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				mBuilder.setSmallIcon(GResource.getInstance().getDrawableId("app_logo"));
				mBuilder.setContentTitle(messageModel.getTitle());
				if (spf.getBoolean("msg_notify_voice", true)) {
					mBuilder.setDefaults(Notification.DEFAULT_SOUND);
				}
				if (spf.getBoolean("msg_notify_shock", true)) {
					// Wait 0 ms, vibrate 300 ms, pause 500 ms, vibrate 700 ms.
					long[] vibrate = { 0, 300, 500, 700 };
					mBuilder.setVibrate(vibrate);
				}
				// The first notification shows the content alone; with the stored count at 3,
				// "[3条]消息:" is put before it.
				if(num>1){
					mBuilder.setContentText("["+num+"条]消息:"+ messageModel.getContent());
				}else{
					mBuilder.setContentText(messageModel.getContent());
				}
				num = num + 1;
				GStore.getInst().putObject("massagenum",String.valueOf(num));
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(pendingIntent);
				push_num += 1;
				notificationManager.notify(push_num, mBuilder.build());
				AppShortCutUtil.addNumShortCut(this,WelcomeActivity.class, true, String.valueOf(push_num), true);
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps a depth over the path's segments and returns false as soon as a ".." would take it
	 * below zero. For example, "a/../../b" fails (depth 1, 0, -1), while "index.html#/../.."
	 * passes because only "index.html" is checked.
	 */
	private static boolean isInsideAppDir(String relative) {
		String path = relative.replaceAll("[\\t\\n\\r]", "");
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int hash = path.indexOf('#');
		if (hash >= 0 && hash < end) {
			end = hash;
		}
		// Decoding happens after the query and fragment are cut, so an encoded %2e%2e still counts
		// as "..", and backslashes count as separators.
		path = Uri.decode(path.substring(0, end)).replace('\\', '/');
		int depth = 0;
		for (String segment : path.split("/")) {
			String s = segment.trim();
			if ("..".equals(s)) {
				if (--depth < 0) {
					return false;
				}
			} else if (s.length() > 0 && !".".equals(s)) {
				depth++;
			}
		}
		return true;
	}

}
