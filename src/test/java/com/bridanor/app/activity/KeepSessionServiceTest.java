/*
 * Tests the service that keeps the server session alive. Starting it must send exactly one
 * keep-on-session call to the test backend and leave a session id in GStore. Starting it twice
 * must add only one keep-alive thread. Each test gets a freshly started backend, which is stopped
 * afterwards.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bridanor.common.custom.GStore;
import com.bridanor.server.BackendServer;
import com.bridanor.test.AppTestSupport;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeepSessionServiceTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		// The backend is kept in a field so tearDown can stop it and tests can count calls per
		// path.
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void onStartItKeepsTheSessionOnTheServer() throws Exception {
		Robolectric.buildService(KeepSessionService.class).create().startCommand(0, 1);
		// The request completes off the test thread, so the test polls until GStore holds a
		// session id rather than asserting at once.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GStore.getInst().getObject("sessionid") != null;
			}
		});
		assertEquals(1, backend.calls("/v1/user2/keeponSession.do"));
		assertNotNull("an unknown session is answered with a new one", GStore.getInst().getString("sessionid"));
	}

	/**
	 * Counts live KeepSessionThread instances across the whole JVM using getAllStackTraces.
	 * Threads left over from other tests are counted too, which is why callers compare against a
	 * count taken beforehand.
	 */
	private static int keepAliveThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof KeepSessionService.KeepSessionThread && thread.isAlive()) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void aRepeatedStartKeepsOneKeepAliveLoop() throws Exception {
		int before = keepAliveThreads();
		// Two startCommand calls with start ids 1 and 2 on the same instance simulate the service
		// being started again while it is already running.
		ServiceController<KeepSessionService> service = Robolectric.buildService(KeepSessionService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		// Exactly one new loop is expected despite two starts. For example, if 2 such threads were
		// alive before, exactly 3 must be alive now.
		assertEquals(before + 1, keepAliveThreads());
		service.destroy();
	}
}
