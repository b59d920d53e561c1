/*
 * Runs the update download against a local backend that serves a random APK of 153607 bytes,
 * seeded with 7. DownloadUpdateService downloads without asking and then sets the "DownloadUpdate"
 * preference. UpdateService downloads and then opens the install screen. A failed download posts a
 * failure notification and empties the version folder. The Constant fields are static, so setUp
 * sets them again before every test to point at the backend and a fresh temporary folder.
 */
package com.bridanor.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bridanor.app.Constant;
import com.bridanor.server.BackendServer;
import com.bridanor.test.AppTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private BackendServer backend;
	/**
	 * 150 * 1024 + 7 bytes, so the file does not end on a 1024-byte boundary.
	 */
	private byte[] apk = new byte[150 * 1024 + 7];

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.resetApp();
		backend = AppTestSupport.startBackend();
		new Random(7).nextBytes(apk);
		backend.setVersion("1.0.2", "1.0.0", "修复问题", Constant.APK_NAME, apk);
		// Saved files go to the test's temporary folder, which the rule deletes after each test.
		Constant.APK_SAVE = folder.getRoot().getPath();
		Constant.APK_VERSION = "1.0.2";
		Constant.APK_URL = backend.baseUrl() + "/apk/1.0.2/" + Constant.APK_NAME;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private File apkFile() {
		// The APK is expected at APK_SAVE/APK_VERSION/APK_NAME, e.g. <folder>/1.0.2/<APK_NAME>.
		return new File(new File(Constant.APK_SAVE, Constant.APK_VERSION), Constant.APK_NAME);
	}

	private boolean downloadUpdateMark() {
		return app.getSharedPreferences("DownloadUpdate", Context.MODE_PRIVATE).getBoolean("DownloadUpdate", false);
	}

	@Test
	public void theSilentDownloadWritesTheServersApkAndMarksIt() throws Exception {
		// serviceStart only records the start intent under Robolectric; the test then builds the
		// service from that intent and runs it.
		DownloadUpdateService.serviceStart(app, true);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DownloadUpdateService.class, intent).create().startCommand(0, 1);
		// The download finishes on another thread, so the test polls the completion mark.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return downloadUpdateMark();
			}
		});
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
		// More than three requests reached the APK path while the file was fetched.
		assertTrue(backend.calls("/apk/1.0.2/" + Constant.APK_NAME) > 3);
	}

	@Test
	public void theUpdateServiceOpensTheInstallScreenOnceDownloaded() throws Exception {
		UpdateService.serviceStart(app, true);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polling for the next started activity both waits for the install screen and
				// keeps its intent.
				install[0] = shadowOf(app).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the saved file, whose bytes match the served APK.
		assertEquals(apkFile().getPath(), install[0].getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
	}

	@Test
	public void aFailedDownloadLeavesNoIncompleteFile() throws Exception {
		// With the backend stopped, every download request fails.
		backend.stop();
		File dir = apkFile().getParentFile();
		dir.mkdirs();
		// A file from an earlier run is placed in the version folder to show that failure cleanup
		// covers it too.
		new File(dir, "earlier-incomplete").createNewFile();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(UpdateService.class,
				new Intent(app, UpdateService.class).setAction("com.bridanor.common.download.UpdateService.STRAT"))
				.create().startCommand(0, 1);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !shadowOf(nm).getAllNotifications().isEmpty();
			}
		});
		Notification failed = shadowOf(nm).getAllNotifications().get(0);
		// The failure is announced through the notification's ticker text.
		assertEquals("更新失败", failed.tickerText.toString());
		assertEquals("what an earlier download left is removed too", 0, dir.list().length);
		// A failed download never sets the completion mark.
		assertFalse(downloadUpdateMark());
	}
}
