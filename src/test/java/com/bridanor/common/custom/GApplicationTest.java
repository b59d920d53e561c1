/*
 * Checks GApplication's record of open BaseActivity screens, with three screens opened in order
 * First, Second, Third before each test. isExist, back, deleteActivityFront and startActivity work
 * on that record and finish the matching activities. Two more tests cover where GConstant.BASEPATH
 * points when there is no external storage and how GCookie finds cookies for a full address.
 */
package com.bridanor.common.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.constant.GConstant;
import com.bridanor.test.AppTestSupport;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GApplicationTest {

	/**
	 * Empty subclasses give each screen in the record its own class name.
	 */
	public static class First extends BaseActivity {
	}

	public static class Second extends BaseActivity {
	}

	public static class Third extends BaseActivity {
	}

	public static class Fourth extends BaseActivity {
	}

	private GApplication app;
	/**
	 * Opened in this order, so First is at the bottom of the record and Third is at the top.
	 */
	private Activity first, second, third;

	@Before
	public void openThree() {
		app = AppTestSupport.resetApp();
		first = Robolectric.buildActivity(First.class).create().get();
		second = Robolectric.buildActivity(Second.class).create().get();
		third = Robolectric.buildActivity(Third.class).create().get();
	}

	@Test
	public void isExistGivesTheOneBasedPosition() {
		// Positions count from 1 at the bottom: First is 1, Third is 3, and 0 means the class is
		// not open.
		assertEquals(1, app.isExist(First.class.getName()));
		assertEquals(3, app.isExist(Third.class.getName()));
		assertEquals(0, app.isExist("com.example.Nothing"));
	}

	@Test
	public void backFinishesFromTheTop() {
		app.back();
		assertTrue(third.isFinishing());
		assertFalse(second.isFinishing());
		assertEquals(0, app.isExist(Third.class.getName()));

		// back(-1) finishes every screen still in the record, here Second and then First.
		app.back(-1);
		assertTrue(second.isFinishing());
		assertTrue(first.isFinishing());
		assertEquals(0, app.isExist(First.class.getName()));
	}

	@Test
	public void deleteActivityFrontKeepsWhatLiesBelow() {
		// deleteActivityFront(2) finishes the two topmost screens and leaves First open at
		// position 1.
		app.deleteActivityFront(2);
		assertTrue(third.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(first.isFinishing());
		assertEquals(1, app.isExist(First.class.getName()));
	}

	@Test
	public void startActivityClosesAnOpenInstanceAndTheCallerWhenAsked() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tab", 2);
		// Third is the caller and Second is already open. With the last argument 1 the old Second
		// and the caller are both finished, while First stays.
		app.startActivity(third, Second.class, params, 1);

		assertTrue(second.isFinishing());
		assertTrue(third.isFinishing());
		assertFalse(first.isFinishing());
		assertEquals(0, app.isExist(Second.class.getName()));
		Intent started = shadowOf(third).getNextStartedActivity();
		assertEquals(Second.class.getName(), started.getComponent().getClassName());
		// Map values are passed as string extras: the Integer 2 arrives as "2".
		assertEquals("2", started.getStringExtra("tab"));
	}

	@Test
	public void withoutExternalStorageTheFilesGoUnderTheAppsOwnFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// onCreate works out GConstant.BASEPATH again under the removed-storage state set just
		// before.
		app.onCreate();
		// The path ends with a separator, so file names can be appended to it directly.
		assertEquals(new File(app.getFilesDir(), "examplesoft").getPath() + File.separator, GConstant.BASEPATH);
	}

	@Test
	public void theCookiesOfAFullWebAddressAreFound() {
		CookieManager.getInstance().setCookie("http://center.example/", "userId=u-1");
		CookieManager.getInstance().setCookie("http://other.example/", "userId=u-2");
		// A url with a path and a query still matches the cookies of its host and of no other
		// host.
		assertEquals("userId=u-1", GCookie.getCookies(app, "http://center.example/v1/page.do?id=2"));
	}

	@Test
	public void startActivityOfANewScreenKeepsTheCallerOpen() {
		// The two-argument startActivity only starts the new screen; the caller stays open at
		// position 3.
		app.startActivity(third, Fourth.class);
		assertFalse(third.isFinishing());
		assertEquals(3, app.isExist(Third.class.getName()));
		assertEquals(Fourth.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}
}
