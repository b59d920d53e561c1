/*
 * Drives push handling end to end against a local backend seeded with one user. A pushed message
 * starts BaiduMessageService, which shows one notification, records the message id and sends an
 * unsafe link to the message list. A receiver turns push broadcasts into service starts. Binding
 * to the push channel stores ids that a later login reports to the backend. The login-gated
 * message screen logs in on its own before it shows the page in a tab. Every test starts from a
 * freshly reset app, so the stored ids and the login do not carry over between tests.
 */
package com.bridanor.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.bridanor.app.activity.MessageWebViewActivity;
import com.bridanor.app.activity.MessageWebViewByLoginActivity;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.hybrid.R;
import com.bridanor.server.BackendServer;
import com.bridanor.test.AppTestSupport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		// The app is reset before the backend starts, so the seeded user and any push records
		// belong to this test only.
		app = AppTestSupport.resetApp();
		backend = AppTestSupport.startBackend();
		backend.addUser("13800138000", "abc123", "张三");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Runs one push through the service and returns the intent that the shown notification would
	 * open. It fails unless exactly one notification is present, so a second call also checks that
	 * the newer message replaced the older one.
	 */
	private Intent notificationIntent(String message) {
		Intent push = new Intent(app, BaiduMessageService.class).putExtra("message", message);
		// startCommand runs onStartCommand synchronously here, so the notification is already
		// posted when the manager is read.
		Robolectric.buildService(BaiduMessageService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals("only the newest message stays", 1, shown.size());
		// The PendingIntent is unwrapped to the Intent it was built from, so its target and extras
		// can be checked.
		return shadowOf(shown.get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void aPushedMessageIsStoredAndItsNotificationOpensThePushedPage() {
		Intent open = notificationIntent(
				"{\"title\":\"新消息\",\"content\":\"您有一条新消息\",\"url\":\"appmy/aboutwx.html\",\"messageId\":\"12\"}");
		assertEquals(MessageWebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("file:///android_asset/gdres/app/appmy/aboutwx.html", open.getStringExtra("url"));
		assertEquals("12", app.getSharedPreferences("save_messageId", Context.MODE_PRIVATE).getString("messageId", null));

		Intent climbing = notificationIntent(
				"{\"title\":\"新消息\",\"content\":\"第二条\",\"url\":\"appmy/%2e%2e/../../secret.html\",\"messageId\":\"13\"}");
		// Such a path is not followed; the notification opens the message list page instead.
		assertEquals("file:///android_asset/gdres/app/index.html#/golden/messageList", climbing.getStringExtra("url"));
		// Unread ids build up joined by "-_-": after ids 12 and 13 the stored value is "12-_-13".
		assertEquals("12-_-13", app.getSharedPreferences("save_messageId", Context.MODE_PRIVATE).getString("messageId", null));

		// Creating the activity from the second notification's intent shows how the stored ids
		// reach the page.
		MessageWebViewActivity page = Robolectric.buildActivity(MessageWebViewActivity.class, climbing).create().get();
		// The page is loaded with every pending id in a messageId query, "?messageId=12-_-13",
		// appended to the list url.
		assertEquals("file:///android_asset/gdres/app/index.html#/golden/messageList?messageId=12-_-13",
				page.getWebView().getUrl());
		// Once passed to the page, the stored ids are reset to "0".
		assertEquals("opened messages are read", "0",
				app.getSharedPreferences("save_messageId", Context.MODE_PRIVATE).getString("messageId", null));
	}

	@Test
	public void aZeroMessageOnlyAnnouncesThatNewMessagesWait() {
		Intent push = new Intent(app, BaiduMessageService.class).putExtra("message", "0");
		Robolectric.buildService(BaiduMessageService.class, push).create().startCommand(0, 1);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is checked because the app may send others while it starts.
		assertEquals("GET_NEW_MESSAGE", sent.get(sent.size() - 1).getAction());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void theReceiverStoresTheBindIdsThatLoginThenSends() throws Exception {
		// Binding runs through the push SDK's callback to the app's receiver, which is only
		// delivered once the main looper is idled.
		PushManager.startWork(app, 0, "api-key-1");
		ShadowLooper.idleMainLooper();
		final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		// The receiver saved the bound user id, and the connection is then reported as active.
		assertFalse(prefs.getIsUseridInfo().isEmpty());
		assertTrue(PushManager.isConnected(app));

		AppTestSupport.waitUntilFinishing(AppTestSupport.submitLogin("13800138000", "abc123"));
		// The login posts the bind ids to the backend in the background, so the test polls until
		// exactly one push record arrives.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.pushRecords().size() == 1;
			}
		});
		Map<String, String> record = backend.pushRecords().get(0);
		// The backend record must hold the same ids the receiver saved, the api key passed to
		// startWork as appId, and the logged-in mobile.
		assertEquals(prefs.getIsUseridInfo(), record.get("userId"));
		assertEquals(prefs.getIsChannelidInfo(), record.get("channelId"));
		assertEquals("api-key-1", record.get("appId"));
		assertEquals("13800138000", record.get("mobile"));
	}

	@Test
	public void aPushedMessageIsDeliveredThroughTheReceiver() {
		// setPackage limits the broadcast to this app's receiver; the "{}" payload is only checked
		// for being passed through unchanged.
		Intent push = new Intent(PushManager.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra(PushManager.EXTRA_METHOD, PushManager.METHOD_MESSAGE).putExtra(PushManager.EXTRA_MESSAGE, "{}");
		app.sendBroadcast(push);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		// The receiver handles the message by starting BaiduMessageService with the payload in its
		// "message" extra.
		assertEquals(BaiduMessageService.class.getName(), started.getComponent().getClassName());
		assertEquals("{}", started.getStringExtra("message"));
	}

	@Test
	public void theMessageScreenLogsInFirstThenShowsTheMessageInItsTab() throws Exception {
		// The first login stores the credentials; clearing the in-memory user and GStore then
		// leaves the app logged out without losing them.
		AppTestSupport.waitUntilFinishing(AppTestSupport.submitLogin("13800138000", "abc123"));
		UserInfoManager.getInstance().clearUser();
		GStore.getInst().clear();

		Intent intent = new Intent(app, MessageWebViewByLoginActivity.class)
				.putExtra("url", "file:///android_asset/gdres/app/appmy/aboutwx.html").putExtra("title", "我的消息");
		final MessageWebViewByLoginActivity screen = Robolectric.buildActivity(MessageWebViewByLoginActivity.class, intent)
				.setup().get();
		final android.widget.TabHost tabs = (android.widget.TabHost) screen.findViewById(R.id.tabhost);
		// The screen logs in in the background and adds its "login" tab only after that succeeds,
		// so the test waits for the tab.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(tabs).getSpecByTag("login") != null;
			}
		});
		// hasLogined being true shows that the screen logged in again by itself.
		assertTrue(UserInfoManager.hasLogined());
		// The tab hosts MessageWebViewActivity with the url the screen was given.
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("login")).getContentAsIntent();
		assertEquals(MessageWebViewActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("file:///android_asset/gdres/app/appmy/aboutwx.html", tab.getStringExtra("url"));
	}
}
