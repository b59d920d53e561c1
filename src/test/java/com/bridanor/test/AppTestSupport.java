/*
 * Gathers helpers shared by the tests: resetApp, which must run before a test builds any activity,
 * re-points the app's static singletons at the current Application. Other helpers start the
 * backend and point the server addresses at it, submit the login screen, and poll a condition
 * while running the main looper.
 */
package com.bridanor.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.me.UserLoginActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;

import com.bridanor.hybrid.R;
import com.bridanor.server.BackendServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps singletons in static fields, one process long. Robolectric gives every test a new
 * Application in the same class loader, so each test points them at its own Application first.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static GApplication resetApp() {
		GApplication app = (GApplication) RuntimeEnvironment.getApplication();
		// The app's instance field now holds this test's Application.
		setStatic(GApplication.class, "instance", app);
		// These singletons are nulled so that nothing tied to a previous test's Application
		// survives in them.
		setStatic(com.bridanor.common.util.PreferenceUtil.class, "instance", null);
		setStatic(com.bridanor.common.manager.UserInfoManager.class, "instance", null);
		setStatic(com.bridanor.common.appclass.AppAssets.class, "instance", null);
		setStatic(com.bridanor.common.appclass.AppRString.class, "instance", null);
		// GStore is shared process-wide; clearing it keeps one test's stored objects away from the
		// next.
		GStore.getInst().clear();
		return app;
	}

	/** Starts the backend replacement and points the app's server addresses at it. */
	public static BackendServer startBackend() throws Exception {
		BackendServer backend = BackendServer.start();
		Constant.ECSERVER = backend.baseUrl();
		Constant.UPDATESERVER = backend.baseUrl();
		Constant.PUSHSERVER = backend.baseUrl();
		return backend;
	}

	/** Types the phone, then the password (typing the phone clears it), and submits the login screen. */
	public static UserLoginActivity submitLogin(String phone, String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_phone_number)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
		login.findViewById(R.id.tv_login_submit).performClick();
		return login;
	}

	/**
	 * Polls through waitFor, so it fails after the same 15 second deadline.
	 */
	public static void waitUntilFinishing(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			// Only static fields: the null receiver in field.set works for static fields alone;
			// private fields are reached through setAccessible.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			// Reflection errors are rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15000 ms from the first call; the condition is checked before any
		// idling, so a condition that already holds returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Each pass runs the tasks that background threads posted to the main looper, then
			// sleeps 20 ms to let those threads go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
