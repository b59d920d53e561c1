/*
 * Covers the settings area: the brightness and Wi-Fi upgrade switches written to the "flags"
 * preferences, cache clearing, the version check with its update dialog and service, logout
 * against the server, the hotline, the message-notify switches, feedback and the me list. A fresh
 * backend per test answers the version, logout and feedback calls. Because those answers arrive
 * off the test thread, results are awaited by polling. Confirmations are given on the latest
 * dialog's positive button.
 */
package com.bridanor.app.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.UpdateDialog;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.download.DownloadUpdateService;
import com.bridanor.common.download.UpdateService;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.hybrid.R;
import com.bridanor.server.BackendServer;
import com.bridanor.test.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private Application app;
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.resetApp();
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Clicks the positive button of the most recently shown dialog, so it must follow the click
	 * that opened that dialog.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/** The next screen the activity starts for a result, once the server's answer has started it. */
	private static ShadowActivity.IntentForResult nextForResult(final Activity activity) throws Exception {
		// The one-element array lets the anonymous Callable hand the intent out. Because
		// getNextStartedActivityForResult consumes what it returns, the non-null value must be
		// kept rather than read again.
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivityForResult();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void theBrightnessSwitchAndBarAreSavedAndApplied() {
		SettingActivity settings = settings();
		SharedPreferences flags = app.getSharedPreferences("flags", Context.MODE_PRIVATE);
		// The first click turns the switch on, saves true and shows the brightness bar.
		settings.findViewById(R.id.isOrOpenSeekBar).performClick();
		assertTrue(flags.getBoolean("isOrOpenSeekBar", false));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.hiddenSeekBar).getVisibility());

		((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(128);
		// A progress of 128 is saved as is and applied to the window as 128 / 255, about 0.502.
		assertEquals(128, flags.getInt("seekBarValue", 0));
		assertEquals(128 / 255f, settings.getWindow().getAttributes().screenBrightness, 1e-6);
		// A newly built BaseActivity gets the same brightness, so the saved value carries over to
		// other screens.
		BaseActivity next = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertEquals("other screens apply it", 128 / 255f, next.getWindow().getAttributes().screenBrightness, 1e-6);

		// Turning the switch off hides the bar but keeps the saved value of 128.
		settings.findViewById(R.id.isOrOpenSeekBar).performClick();
		assertFalse(flags.getBoolean("isOrOpenSeekBar", true));
		assertEquals(128, flags.getInt("seekBarValue", 0));
		assertEquals(View.GONE, settings.findViewById(R.id.hiddenSeekBar).getVisibility());
	}

	@Test
	public void withTheWifiUpgradeSwitchOffALaterUpdateIsNotDownloadedOnWifi() throws Exception {
		SettingActivity settings = settings();
		ToggleButton upgrade = (ToggleButton) settings.findViewById(R.id.switchUpGrade);
		// The upgrade switch starts checked, and one click stores wifiUpgrade as false.
		assertTrue(upgrade.isChecked());
		upgrade.performClick();
		assertFalse(app.getSharedPreferences("flags", Context.MODE_PRIVATE).getBoolean("wifiUpgrade", true));

		// The server now offers version 9.9.9 with a 16-byte package.
		backend.setVersion("9.9.9", "1.0.0", "新功能", "GoldenAppforWMS.apk", new byte[16]);
		// An active, connected Wi-Fi network is the case in which a download could otherwise
		// start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The connectivity broadcast makes the main screen check the version. The test waits for
		// the screen it starts for a result, then feeds back a result for that request.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(main).receiveResult(nextForResult(main).intent, 1234, null);
		// Drains every started service intent, and none may be the download service. If no service
		// was started, the loop ends at once.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse(DownloadUpdateService.class.getName().equals(service.getComponent().getClassName()));
		}
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
		// 10240 bytes is 10 KB, shown with two decimals as "10.00KB". After clearing, the size
		// shows "0B".
		FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.cache"));
		out.write(new byte[10240]);
		out.close();
		SettingActivity settings = settings();
		TextView size = (TextView) settings.findViewById(R.id.tv_cache);
		assertEquals("10.00KB", size.getText().toString());

		settings.findViewById(R.id.rl_setting_clear_cache).performClick();
		confirm();
		assertEquals("0B", size.getText().toString());
		// The cache directory still exists but has no entries.
		assertEquals(0, app.getCacheDir().list().length);
	}

	@Test
	public void aNewerServerVersionOpensTheUpdateDialogThenTheUpdateService() throws Exception {
		backend.setVersion("9.9.9", "1.0.0", "新功能rn修复问题", "GoldenAppforWMS.apk", new byte[16]);
		SettingActivity settings = settings();
		settings.findViewById(R.id.rl_version_update).performClick();
		ShadowActivity.IntentForResult dialog = nextForResult(settings);
		assertEquals(UpdateDialog.class.getName(), dialog.intent.getComponent().getClassName());
		// The dialog receives the type "200" and the server's version.
		assertEquals("200", dialog.intent.getStringExtra("type"));
		assertEquals("9.9.9", dialog.intent.getStringExtra("version"));

		// Returning the dialog's confirm code makes settings start UpdateService and finish.
		shadowOf(settings).receiveResult(dialog.intent, UpdateDialog.CONFIRM_RESULT_CODE, null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void withoutANewerVersionItSaysItIsTheLatest() throws Exception {
		// Without setVersion the backend offers no newer version, so the check ends in the "latest
		// version" toast.
		settings().findViewById(R.id.rl_version_update).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "当前是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void logoutAgainstTheServerClearsTheUser() throws Exception {
		// The test logs in first because the exit button is shown only for a logged-in user.
		backend.addUser("13800138000", "abc123", "张三");
		AppTestSupport.waitUntilFinishing(AppTestSupport.submitLogin("13800138000", "abc123"));
		final SettingActivity settings = settings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_exit_login_submit).getVisibility());

		settings.findViewById(R.id.tv_exit_login_submit).performClick();
		confirm();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !UserInfoManager.hasLogined();
			}
		});
		// Exactly one exitAjax call was made, and the stored token is emptied to "".
		assertEquals(1, backend.calls("/v1/user2/exitAjax.do"));
		assertEquals(View.GONE, settings.findViewById(R.id.tv_exit_login_submit).getVisibility());
		assertEquals("", com.bridanor.common.util.PreferenceUtil.getInstance(settings).getString("tokenid"));
	}

	@Test
	public void aFailedLogoutOrVersionCheckEndsItsWait() throws Exception {
		backend.addUser("13800138000", "abc123", "张三");
		AppTestSupport.waitUntilFinishing(AppTestSupport.submitLogin("13800138000", "abc123"));
		SettingActivity settings = settings();
		// With the backend stopped, both the logout and the version check below fail. Each must
		// still close its wait.
		backend.stop();
		settings.findViewById(R.id.tv_exit_login_submit).performClick();
		confirm();
		// The latest dialog after confirming is the progress dialog whose closing is awaited.
		final Dialog progress = ShadowDialog.getLatestDialog();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// The failed logout leaves the user logged in.
		assertTrue(UserInfoManager.hasLogined());

		// Resetting the toasts lets the wait below detect the toast from the failed check rather
		// than an earlier one.
		ShadowToast.reset();
		settings.findViewById(R.id.rl_version_update).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// The new backend is stored in the field, so tearDown stops it.
		backend = AppTestSupport.startBackend();
		// A check after the restart succeeds, so the failed one did not block later checks.
		settings.findViewById(R.id.rl_version_update).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "当前是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aVersionWithATwoDigitPartIsNewerToSettingsAndTheMainScreen() throws Exception {
		// VERSION_NAME is a static field shared across tests, so it is restored in finally.
		String installed = DeviceUtil.VERSION_NAME;
		DeviceUtil.VERSION_NAME = "1.0.9";
		try {
			// 1.0.10 against 1.0.9 compares the parts as numbers, and 10 > 9 makes it newer. As
			// text, "1.0.10" sorts before "1.0.9" and would look older.
			backend.setVersion("1.0.10", "1.0.0", "新功能", "GoldenAppforWMS.apk", new byte[16]);
			SettingActivity settings = settings();
			settings.findViewById(R.id.rl_version_update).performClick();
			assertEquals("200", nextForResult(settings).intent.getStringExtra("type"));

			// The second argument is now 1.0.10, above the installed 1.0.9, and the main screen's
			// dialog gets type "400".
			backend.setVersion("1.0.10", "1.0.10", "必须更新", "GoldenAppforWMS.apk", new byte[16]);
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertEquals("a supported version below it forces the update", "400",
					nextForResult(main).intent.getStringExtra("type"));
		} finally {
			DeviceUtil.VERSION_NAME = installed;
		}
	}

	@Test
	public void withoutTheCallPermissionTheHotlineOpensTheDialer() {
		// With CALL_PHONE denied, the hotline falls back to ACTION_DIAL, which needs no
		// permission.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		SettingActivity settings = settings();
		settings.findViewById(R.id.rl_setting_hotline).performClick();
		confirm();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void theMessageNotifySwitchesAreSaved() {
		MessageNotifyActivity notify = Robolectric.buildActivity(MessageNotifyActivity.class).setup().get();
		CheckBox voice = (CheckBox) notify.findViewById(R.id.checkbox_msg_notify_voice);
		CheckBox shock = (CheckBox) notify.findViewById(R.id.checkbox_msg_notify_shock);
		// Both switches start checked. Each click flips a switch and stores the new value, and the
		// third click sets voice back to true.
		assertTrue(voice.isChecked() && shock.isChecked());
		voice.performClick();
		shock.performClick();
		SharedPreferences prefs = app.getSharedPreferences("msg_notify", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("msg_notify_voice", true));
		assertFalse(prefs.getBoolean("msg_notify_shock", true));
		voice.performClick();
		assertTrue(prefs.getBoolean("msg_notify_voice", false));
	}

	@Test
	public void theFeedbackTypeListFillsTheTypeEmptyContentIsPromptedAndAFilledFormIsSent() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View list = feedback.findViewById(R.id.feedback_type_list);
		// The type list stays hidden until the type row is clicked, and it hides again after a
		// pick.
		assertEquals(View.GONE, list.getVisibility());
		feedback.findViewById(R.id.feedback_type_view).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		ListView types = (ListView) feedback.findViewById(R.id.feedback_type_listview);
		// Position 2 fills in the type "操作意见".
		types.performItemClick(null, 2, 2);
		assertEquals("操作意见", ((TextView) feedback.findViewById(R.id.feedback_type)).getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		// With the content empty, a prompt toast is shown and nothing reaches the server.
		feedback.findViewById(R.id.tv_feedback_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.feedbacks().isEmpty());

		((EditText) feedback.findViewById(R.id.feedback_phone_edt)).setText("13800138000");
		((EditText) feedback.findViewById(R.id.feedback_content_edt)).setText("地图页面加载太慢");
		// A filled form is sent and the screen finishes. The server records the type, phone and
		// content as typed.
		feedback.findViewById(R.id.tv_feedback_submit).performClick();
		AppTestSupport.waitUntilFinishing(feedback);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.feedbacks().size());
		assertEquals("操作意见", backend.feedbacks().get(0).get("type"));
		assertEquals("13800138000", backend.feedbacks().get(0).get("phone"));
		assertEquals("地图页面加载太慢", backend.feedbacks().get(0).get("content"));
	}

	@Test
	public void aRowOfTheMeListOpensItsPage() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ListView rows = (ListView) me.findViewById(R.id.lv_me);
		// Position 4 has no url, so nothing starts. Position 6 opens ModuleActivity with its url,
		// its title and hflag "1".
		rows.performItemClick(null, 4, 4);
		assertEquals("a row without a url opens nothing", null, shadowOf(me).getNextStartedActivity());

		rows.performItemClick(null, 6, 6);
		Intent page = shadowOf(me).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("file:///android_asset/gdres/app/appmy/xtfk.html", page.getStringExtra("url"));
		assertEquals("意见反馈", page.getStringExtra("title"));
		assertEquals("1", page.getStringExtra("hflag"));
	}
}
