/*
 * Drives the login, registration, forgotten-password and third-party binding screens against a
 * BackendServer that starts with one registered phone and records the SMS codes it sends and the
 * calls it receives. Tests click through the screens as a user would. next() reads the intent the
 * current screen started and opens it, and waitForSms polls the backend for the code it sent. The
 * wait helpers poll because server replies arrive off the test thread. Screens opened through
 * open() are listed and destroyed in tearDown before the backend stops.
 */
package com.bridanor.app.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.app.widget.authcode.GridPasswordView;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.hybrid.R;
import com.bridanor.server.BackendServer;
import com.bridanor.test.AppTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * This number is registered in setUp with password abc123. Its 11 digits pass the phone format
	 * check, unlike "12345" below.
	 */
	private static final String PHONE = "13800138000";

	private BackendServer backend;
	/** The screens a test opened; destroyed at its end, which stops their SMS countdowns. */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		backend = AppTestSupport.startBackend();
		// Every test starts with this one account. Tests that register a new user use another
		// number, so their registration does not collide with it.
		backend.addUser(PHONE, "abc123", "张三");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
		backend.stop();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is compared. An earlier toast with the same text that is still the
	 * latest satisfies the wait at once.
	 */
	private static void waitForToast(final String text) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitUntilFinishing(Activity activity) throws Exception {
		AppTestSupport.waitUntilFinishing(activity);
	}

	/** The SMS code the server sent to this phone, once it has sent one. */
	private String waitForSms(final String phone) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.smsCode(phone) != null;
			}
		});
		// The backend is read again here because the callable can only return a boolean.
		return backend.smsCode(phone);
	}

	private static UserLoginActivity loginScreen() {
		return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
	}

	/**
	 * Returns the login screen that AppTestSupport.submitLogin used, so tests can check whether it
	 * finishes.
	 */
	private static UserLoginActivity login(String phone, String password) {
		return AppTestSupport.submitLogin(phone, password);
	}

	/**
	 * Adding the controller to screens is what lets tearDown destroy it. Screens built by
	 * loginScreen or login are not added.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each started screen is opened once. The
	 * assertion fails if a screen of a different class was started.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	@Test
	public void loginWithARegisteredPhoneStoresTheUserAndFinishes() throws Exception {
		UserLoginActivity login = login(PHONE, "abc123");
		// A successful answer arrives asynchronously and makes the login screen finish, so the
		// stored user is checked only after that.
		waitUntilFinishing(login);

		assertTrue(UserInfoManager.hasLogined());
		UserInfoModel user = UserInfoManager.getInstance().getUser();
		assertEquals(PHONE, user.getUserName());
		PreferenceUtil prefs = PreferenceUtil.getInstance(login);
		assertEquals(user.getTokenId(), prefs.getString("tokenid"));
		assertEquals(PHONE, prefs.getLoginName());
		// The saved password is the MD5 of the plain text, not the plain text itself.
		assertEquals(MD5Util.toMD5("abc123"), prefs.getPassword());
	}

	@Test
	public void aWrongPasswordShowsTheRefusalAndStays() throws Exception {
		UserLoginActivity login = login(PHONE, "wrong-1");
		// After this refusal the screen stays open and no user is stored.
		waitForToast("登录名或密码不正确");
		assertFalse(login.isFinishing());
		assertFalse(UserInfoManager.hasLogined());
	}

	@Test
	public void anEmptyPasswordOrAMalformedPhoneIsPromptedAndNothingIsSent() throws Exception {
		// "12345" fails the format check, so the toast is shown at once without any waiting.
		login("12345", "abc123");
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		login(PHONE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Zero getRandom calls show that neither invalid attempt reached the server.
		assertEquals(0, backend.calls("/v1/user2/getRandom.do"));
	}

	@Test
	public void theSavedUserListFillsThePhoneField() throws Exception {
		// A successful login first, so the phone is in the saved user list.
		waitUntilFinishing(login(PHONE, "abc123"));

		UserLoginActivity login = loginScreen();
		// Clearing the field ensures the phone seen afterwards was put there by the list pick, not
		// left over from the saved login name.
		type(login, R.id.edt_login_phone_number, "");
		login.findViewById(R.id.img_usrlogin_show_list).performClick();
		// The user list lives in a popup window, so it is found through the application's latest
		// popup rather than the activity's views.
		ListView users = (ListView) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_userlogin);
		assertEquals(1, users.getAdapter().getCount());
		users.performItemClick(null, 0, 0);
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.edt_login_phone_number)).getText().toString());
	}

	@Test
	public void registeringWithTheSmsCodeLogsInAndOpensMyProfile() throws Exception {
		final String phone = "13900139000";
		UserLoginActivity login = loginScreen();
		login.findViewById(R.id.tv_goto_register).performClick();
		// Registration runs in three steps: phone, then SMS code, then name and password, each
		// step opening the next.
		Register1StepActivity step1 = next(login, Register1StepActivity.class);
		type(step1, R.id.edt_register_1_step_phone, phone);
		step1.findViewById(R.id.tv_register_1_step_submit).performClick();

		// Step 2 opens after step 1 submits. The code set on its auth view is the one the server
		// generated for this phone.
		Register2StepActivity step2 = next(step1, Register2StepActivity.class);
		((GridPasswordView) step2.findViewById(R.id.auth_view)).setPassword(waitForSms(phone));
		step2.findViewById(R.id.tv_register_2_step_submit).performClick();
		// Step 2 finishes only after the server accepts the code, and only then is the screen it
		// started read.
		waitUntilFinishing(step2);

		Register3StepActivity step3 = next(step2, Register3StepActivity.class);
		type(step3, R.id.edt_register_3_step_real_name, "李四");
		type(step3, R.id.edt_register_3_step_pwd, "pass-2026");
		step3.findViewById(R.id.tv_register_3_step_submit).performClick();
		waitUntilFinishing(step3);

		assertTrue(backend.isRegistered(phone));
		assertTrue(UserInfoManager.hasLogined());
		assertEquals(phone, UserInfoManager.getInstance().getUser().getUserName());
		// Step 3 opens the profile page in ModuleActivity, and the login screen that began the
		// flow is finishing as well.
		Intent profile = shadowOf(step3).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("我的资料", profile.getStringExtra("title"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void theForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		UserLoginActivity login = loginScreen();
		type(login, R.id.edt_login_phone_number, PHONE);
		login.findViewById(R.id.tv_forget_password).performClick();
		ForgetPwd1Activity step1 = next(login, ForgetPwd1Activity.class);
		// The phone typed on the login screen is carried into step 1.
		assertEquals(PHONE, ((EditText) step1.findViewById(R.id.edt_forget_pwd_input_phone)).getText().toString());
		step1.findViewById(R.id.tv_forget_pwd_get_auth_code).performClick();
		type(step1, R.id.edt_forget_pwd_input_auth_code, waitForSms(PHONE));
		step1.findViewById(R.id.tv_forget_pwd_next_step).performClick();
		waitUntilFinishing(step1);

		ForgetPwd2Activity step2 = next(step1, ForgetPwd2Activity.class);
		type(step2, R.id.edt_forget_pwd_input_new_pwd, "new-pass-1");
		type(step2, R.id.edt_forget_pwd_confirm_new_pwd, "new-pass-1");
		step2.findViewById(R.id.tv_forget_pwd_complete).performClick();
		waitUntilFinishing(step2);
		// The success toast is read after step 2 has finished.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// The old password must now be refused and the new one accepted.
		UserLoginActivity old = login(PHONE, "abc123");
		waitForToast("登录名或密码不正确");
		assertFalse(old.isFinishing());
		waitUntilFinishing(login(PHONE, "new-pass-1"));
		assertTrue(UserInfoManager.hasLogined());
	}

	@Test
	public void phonesWhoseSecondDigitIs6Or9GetTheirCodes() throws Exception {
		// The second digits of 16612345678 and 19912345678 are 6 and 9. The forgotten-password and
		// bind screens must both accept these numbers and get a code sent.
		backend.addUser("16612345678", "abc123", "王五");
		// Opened with no extras, so the phone is typed in here.
		ForgetPwd1Activity forget = open(ForgetPwd1Activity.class, null);
		type(forget, R.id.edt_forget_pwd_input_phone, "16612345678");
		forget.findViewById(R.id.tv_forget_pwd_get_auth_code).performClick();
		// Reaching the sent code is the whole check for each screen; there is no further
		// assertion.
		waitForSms("16612345678");

		ThirdLoginBindAccountActivity bind = open(ThirdLoginBindAccountActivity.class,
				new Intent().putExtra("bindType", "wechat"));
		type(bind, R.id.edt_bind_account_number, "19912345678");
		bind.findViewById(R.id.tv_bind_account_auth_code).performClick();
		waitForSms("19912345678");
	}

	@Test
	public void aThirdPartyAccountIsBoundWithTheSmsCodeAndLogsIn() throws Exception {
		UserLoginActivity login = loginScreen();
		login.findViewById(R.id.tv_userlogin_wechat).performClick();
		// The button only shows the failure toast under the test, so the third-party data is
		// passed to the login screen directly below.
		assertEquals("there is no WeChat sign-in here", "授权失败", ShadowToast.getTextOfLatestToast());

		// With this data the login screen finishes and starts the bind screen.
		login.loadThirdLoginData("wx-openid-1", "access-1", "微信用户", "", "wx");
		waitUntilFinishing(login);
		ThirdLoginBindAccountActivity bind = next(login, ThirdLoginBindAccountActivity.class);
		type(bind, R.id.edt_bind_account_number, PHONE);
		bind.findViewById(R.id.tv_bind_account_auth_code).performClick();
		String code = waitForSms(PHONE);
		// The toast says the phone is already registered, so the code binds the third-party
		// account to that existing user.
		waitForToast("该手机号码已注册。");
		type(bind, R.id.edt_bind_account_auth_code, code);
		bind.findViewById(R.id.tv_bind_account_submit).performClick();
		waitUntilFinishing(bind);

		assertTrue(UserInfoManager.hasLogined());
		// The logged-in user is the existing account for PHONE.
		assertEquals(PHONE, UserInfoManager.getInstance().getUser().getUserName());
	}

	@Test
	public void aNewPhoneRegisteredOnTheBindScreenIsTheUserLoggedIn() throws Exception {
		UserLoginActivity login = loginScreen();
		login.loadThirdLoginData("qq-openid-1", "access-2", "QQ用户", "", "qq");
		waitUntilFinishing(login);
		// Declared final because the anonymous Callable below reads it.
		final ThirdLoginBindAccountActivity bind = next(login, ThirdLoginBindAccountActivity.class);
		String phone = "13900139000";
		type(bind, R.id.edt_bind_account_number, phone);
		bind.findViewById(R.id.tv_bind_account_auth_code).performClick();
		String code = waitForSms(phone);
		// For an unregistered phone, the password section becomes visible after the code is
		// requested. The test waits for it before typing the name and password.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bind.findViewById(R.id.ll_bind_account_password).getVisibility() == View.VISIBLE;
			}
		});
		type(bind, R.id.edt_bind_account_name, "李四");
		type(bind, R.id.edt_bind_account_password, "pass-123");
		type(bind, R.id.edt_bind_account_auth_code, code);
		bind.findViewById(R.id.tv_bind_account_submit).performClick();
		// peekNextStartedActivity does not consume the intent, so it is still there for
		// getNextStartedActivity below.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(bind).peekNextStartedActivity() != null;
			}
		});

		assertEquals(ModuleActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, UserInfoManager.getInstance().getUser().getUserName());
		// The token stored in preferences must be the logged-in user's token.
		assertEquals(UserInfoManager.getInstance().getUser().getTokenId(), PreferenceUtil.getInstance(bind).getString("tokenid"));
	}
}
