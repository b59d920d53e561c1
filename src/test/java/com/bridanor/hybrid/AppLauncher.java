/*
 * Runs the launcher flow as a standalone program: main hands this class to JUnitCore so the single
 * launch test runs under the Robolectric runner.
 */
package com.bridanor.hybrid;

import android.content.Context;
import android.content.Intent;

import com.bridanor.app.Constant;
import com.bridanor.server.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher under Robolectric, its host, as a device would: GApplication,
 * then the launcher activity (WelcomeActivity), with the server addresses pointed at the backend
 * replacement. Without a licence key the check in GApplication.initSysSetting refuses and ends the
 * process, so this runs in its own JVM (README: start command), never under surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static void main(String[] args) {
		JUnitCore.main(AppLauncher.class.getName());
	}

	@Test
	public void launch() throws Exception {
		BackendServer backend = BackendServer.start();
		// All three server addresses are set before any activity is built, so calls made at
		// start-up reach the backend replacement.
		Constant.ECSERVER = backend.baseUrl();
		Constant.UPDATESERVER = backend.baseUrl();
		Constant.PUSHSERVER = backend.baseUrl();
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the package manager, so the manifest's launcher entry
		// decides the component.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launching " + launcher.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
		// Printed only if setup() returned, which means start-up did not end the process.
		System.out.println("started past the licence check");
	}
}
