/*
 * Checks when UserInfoManager counts as logged in: only while a token is set, whether or not a
 * user is stored. Both clearUser and GApplication.clearAll end the login.
 */
package com.bridanor.common.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridanor.app.model.UserInfoModel;
import com.bridanor.test.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

	@Before
	public void setUp() {
		AppTestSupport.resetApp();
	}

	@Test
	public void loggedInOnlyWithAUserThatHoldsAToken() {
		UserInfoManager manager = UserInfoManager.getInstance();
		assertFalse(UserInfoManager.hasLogined());

		// The user carries only a mobile number; true keeps it remembered, yet without a token
		// that is no login.
		manager.setUser(new UserInfoModel("13800000000", null, null, null), true);
		assertFalse("a remembered name alone is no login", UserInfoManager.hasLogined());

		manager.setToken("token-1", "c1");
		assertTrue(UserInfoManager.hasLogined());

		manager.clearUser();
		assertFalse(UserInfoManager.hasLogined());

		// A token with a null second argument still counts as a login, even with no user set.
		manager.setToken("token-2", null);
		assertTrue(UserInfoManager.hasLogined());
		com.bridanor.common.custom.GApplication.getInstance().clearAll();
		assertFalse("clearAll logs the user out", UserInfoManager.hasLogined());
	}
}
