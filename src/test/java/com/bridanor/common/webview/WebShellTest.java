/*
 * Drives the app's hybrid WebView screens under Robolectric, with RecordingWebView as the WebView
 * shadow so that every loadUrl is kept in order, including the javascript: callbacks the native
 * side sends back. Each test resets the app's static singletons and builds the main tab or a
 * module screen. It then takes the WebViewHelper that the page sees as its JavaScript interface
 * and calls it the way page script would. The helper posts its work to the main looper, so the
 * looper must be idled before the last recorded url is read. Started activities are read from the
 * activity shadow and built by hand, and results come in through receiveResult, so the order of
 * build, call, idle and read matters throughout.
 */
package com.bridanor.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.bridanor.app.activity.FirstTimeInHtmlActivity;
import com.bridanor.app.activity.GdLocateService;
import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.activity.MainFragment;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.PhotoDialog;
import com.bridanor.app.activity.SpareActivity;
import com.bridanor.app.activity.TabBarActivity;
import com.bridanor.app.activity.me.FeedbackActivity;
import com.bridanor.app.activity.me.ThirdLoginBindAccountActivity;
import com.bridanor.app.activity.me.UserLoginActivity;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.server.BackendServer;
import com.bridanor.test.AppTestSupport;
import com.bridanor.test.LocalEndpoint;
import com.bridanor.test.RecordingWebView;
import com.bridanor.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * RecordingWebView replaces the default WebView shadow for every test here;
 * RecordingWebView.loaded casts the shadow and would fail without this config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebShellTest {

	/**
	 * The url the main tab loads first; it is compared with the first recorded url and handed to
	 * onPageFinished.
	 */
	private static final String INDEX = "file:///android_asset/gdres/app/index.html";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// Must run before any activity is built, or the app's singletons would still point at the
		// previous test's Application.
		AppTestSupport.resetApp();
		// TITLE is static and outlives a test, so a value set in one test would otherwise reach
		// the next.
		GConstant.TITLE = "";
	}

	/** The main tab's screen, started with the intent of MainActivity's tab spec. */
	private TabBarActivity mainTab(boolean resume) {
		// MainActivity is fully set up so its TabHost holds its specs; the tab screen is then
		// started with the exact intent of the "goldenChat" spec.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("goldenChat")).getContentAsIntent();
		// With resume, setup() runs the whole start-up; without it only onCreate runs, which is
		// enough to see the first load and to drive onPageFinished by hand.
		if (resume) {
			return Robolectric.buildActivity(TabBarActivity.class, tab).setup().get();
		}
		return Robolectric.buildActivity(TabBarActivity.class, tab).create().get();
	}

	private static WebViewHelper helper(WebView webView) {
		// The helper is the object registered under WebPageSupport.JS_NAME; the cast fails if
		// anything else is registered under that name.
		return (WebViewHelper) shadowOf(webView).getJavascriptInterface(WebPageSupport.JS_NAME);
	}

	/** What the page was last asked to run, once the main looper is idle. */
	private static String lastJs(WebView webView) {
		// Idling first lets posted loadUrl calls land; get(size - 1) throws if the view has loaded
		// nothing yet.
		ShadowLooper.idleMainLooper();
		List<String> loaded = RecordingWebView.loaded(webView);
		return loaded.get(loaded.size() - 1);
	}

	/** The module screen that the main tab's page opens with openPage(json). */
	private ModuleActivity module(String json) {
		TabBarActivity tab = mainTab(true);
		// The result of lastJs is dropped; the call only idles the looper so that openPage's
		// posted startActivity has happened before the intent is read.
		helper(tab.getWebView()).openPage(json);
		lastJs(tab.getWebView());
		return Robolectric.buildActivity(ModuleActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
	}

	private static WebView page(ModuleActivity module, String tag) {
		// The module screen keeps its pages in WebViewFragments tagged "main" and "detail"; a
		// missing tag gives a NullPointerException here.
		return ((WebViewFragment) module.getSupportFragmentManager().findFragmentByTag(tag)).getWebView();
	}

	/**
	 * A plain module page without detailUrl or flags, for tests that only need a module screen.
	 */
	private static final String PERSONINFO = "{\"page\":\"main\",\"url\":\"appmy/personinfo.html\",\"title\":\"个人信息\"}";
	private static final String XTFK = "file:///android_asset/gdres/app/appmy/xtfk.html";

	@Test
	public void theMainTabLoadsTheIndexPage() {
		TabBarActivity tab = mainTab(false);
		assertEquals(INDEX, RecordingWebView.loaded(tab.getWebView()).get(0));
		assertTrue(tab.getWebView().getSettings().getJavaScriptEnabled());
	}

	@Test
	public void aLoggedInUsersDataIsPushedIntoThePageOnLoad() {
		UserInfoModel user = new UserInfoModel("13800000000", "13800000000", "tok-1", "c1");
		user.setHyName("示例公司");
		user.setPassword("pass-2026");
		UserInfoManager.getInstance().setUser(user, false);
		TabBarActivity tab = mainTab(false);
		// onPageFinished is called by hand because the shadow never finishes loading a page by
		// itself.
		shadowOf(tab.getWebView()).getWebViewClient().onPageFinished(tab.getWebView(), INDEX);
		ShadowLooper.idleMainLooper();
		List<String> loaded = RecordingWebView.loaded(tab.getWebView());
		// The user's fields arrive as quoted arguments in a fixed order; the 'null' texts show how
		// values the model never got are written into the call.
		assertTrue(loaded.toString(), loaded.contains(
				"javascript:setUser2LocalStorage('13800000000','tok-1','示例公司','null','null','')"));
		// Checked over every recorded url, not just the last, so no call at all may carry the
		// password.
		assertFalse("the password stays out of the page", loaded.toString().contains("pass-2026"));
		assertTrue(UserInfoManager.getInstance().isSet2Page());
	}

	@Test
	public void backBeforeTheFirstPageHasCommittedGoesToThePage() {
		// Built without an intent and only created, so no page has committed and getUrl is still
		// null.
		TabBarActivity tab = Robolectric.buildActivity(TabBarActivity.class).create().get();
		assertEquals(null, tab.getWebView().getUrl());
		// Back is still reported as handled (true) and goes to the page as a backbutton event
		// instead of closing the screen.
		assertTrue(tab.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:gUtil.fireEventDoc('backbutton')", lastJs(tab.getWebView()));
	}

	@Test
	public void openPageOpensTheModuleScreenWhoseMainFragmentLoadsTheUrl() throws Exception {
		TabBarActivity tab = mainTab(true);
		helper(tab.getWebView()).openPage(
				"{\"page\":\"main\",\"url\":\"appmy/personinfo.html\",\"title\":\"个人信息\",\"hflag\":\"0\",\"rflag\":\"1\"}");
		lastJs(tab.getWebView());
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("file:///android_asset/gdres/app/appmy/personinfo.html", started.getStringExtra("url"));
		assertEquals("个人信息", started.getStringExtra("title"));
		assertEquals("1", started.getStringExtra("rflag"));

		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, started).setup().get();
		MainFragment fragment = (MainFragment) module.getSupportFragmentManager().findFragmentByTag("main");
		assertTrue(RecordingWebView.loaded(fragment.getWebView()).contains(started.getStringExtra("url")));

		// goBack asked from the module's main page ends the whole module screen.
		helper(fragment.getWebView()).goBack();
		lastJs(fragment.getWebView());
		assertTrue("goBack closes the module screen", module.isFinishing());
	}

	@Test
	public void aPageThatNeedsALoginOpensTheLoginScreenFirst() {
		TabBarActivity tab = mainTab(true);
		helper(tab.getWebView()).openPage(
				"{\"page\":\"main\",\"url\":\"appmy/modifydata.html\",\"title\":\"我的资料\",\"needlogin\":\"1\"}");
		lastJs(tab.getWebView());
		// With needlogin "1" and nobody logged in, only the login screen is started, for a result,
		// with REQUEST_LOGIN.
		ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(WebPageSupport.REQUEST_LOGIN, login.requestCode);
		// The shadow keeps started activities in one queue, so the login intent shows up here too;
		// the next read being null proves the module screen was not started alongside it.
		assertEquals(login.intent, shadowOf(tab).getNextStartedActivity());
		assertEquals("no module screen", null, shadowOf(tab).getNextStartedActivity());

		// Once a user is set and the login returns RESULT_OK, the same openPage call passes the
		// login check and opens the module screen.
		UserInfoManager.getInstance().setUser(new UserInfoModel("13800000000", "13800000000", "tok-1", "c1"), false);
		shadowOf(tab).receiveResult(login.intent, Activity.RESULT_OK, null);
		helper(tab.getWebView()).openPage(
				"{\"page\":\"main\",\"url\":\"appmy/modifydata.html\",\"title\":\"我的资料\",\"needlogin\":\"1\"}");
		lastJs(tab.getWebView());
		assertEquals("after the login the same link opens the page", ModuleActivity.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aModuleWithADetailUrlShowsTheDetailWhenItsPageAsks() {
		ModuleActivity module = module("{\"page\":\"main\",\"url\":\"appmy/personinfo.html\",\"title\":\"个人信息\","
				+ "\"detailUrl\":\"appmy/xtfk.html\",\"hflag\":\"0\",\"rflag\":\"0\"}");
		// A "detail" request without a url loads the detailUrl given when the module opened,
		// resolved the same way as url.
		helper(page(module, "main")).openPage("{\"page\":\"detail\"}");
		ShadowLooper.idleMainLooper();
		assertTrue(RecordingWebView.loaded(page(module, "detail")).contains(XTFK));
	}

	/** The entries of the title bar's drop-down menu of the fragment, once its view is made anew. */
	private static int menuEntriesAfterTheViewIsMadeAgain(ModuleActivity module, String tag) {
		android.support.v4.app.Fragment fragment = module.getSupportFragmentManager().findFragmentByTag(tag);
		// Detaching and attaching again rebuilds the fragment's view while the fragment object
		// lives on, so work done in view creation runs twice.
		module.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		module.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		// The menu button opens a popup window; the latest popup of the application is taken to be
		// that menu.
		fragment.getView().findViewById(com.bridanor.hybrid.R.id.btn_menu).performClick();
		android.widget.ListView menu = (android.widget.ListView) shadowOf(module.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(com.bridanor.hybrid.R.id.listview);
		return menu.getAdapter().getCount();
	}

	@Test
	public void theMenuOfAModulePageHoldsEachTabOnceAfterItsViewIsMadeAgain() {
		ModuleActivity module = module("{\"page\":\"main\",\"url\":\"appmy/personinfo.html\",\"title\":\"个人信息\","
				+ "\"detailUrl\":\"appmy/xtfk.html\",\"hflag\":\"0\",\"rflag\":\"0\"}");
		// Exactly one menu entry per tab_name item; a larger count would mean entries are added
		// again on each rebuild of the view.
		int tabs = module.getResources().getStringArray(com.bridanor.hybrid.R.array.tab_name).length;
		assertEquals(tabs, menuEntriesAfterTheViewIsMadeAgain(module, "main"));
		helper(page(module, "main")).openPage("{\"page\":\"detail\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(tabs, menuEntriesAfterTheViewIsMadeAgain(module, "detail"));
	}

	@Test
	public void aPageOpenedInsideAModuleShowsAsItsDetailAndTheNextOneAsTheSpareScreen() {
		ModuleActivity module = module(PERSONINFO);
		// A "main" page opened from inside a module replaces the detail fragment's page rather
		// than starting another module screen.
		helper(page(module, "main")).openPage("{\"page\":\"main\",\"url\":\"appmy/xtfk.html\",\"title\":\"意见反馈\"}");
		ShadowLooper.idleMainLooper();
		assertTrue(RecordingWebView.loaded(page(module, "detail")).contains(XTFK));
		assertEquals("no new module screen", null, shadowOf(module).getNextStartedActivity());

		// A further page opened from the detail page goes to SpareActivity, with the url resolved
		// as before.
		helper(page(module, "detail")).openPage("{\"page\":\"main\",\"url\":\"appmy/aboutwx.html\",\"title\":\"关于我们\"}");
		ShadowLooper.idleMainLooper();
		Intent spare = shadowOf(module).getNextStartedActivity();
		assertEquals(SpareActivity.class.getName(), spare.getComponent().getClassName());
		assertEquals("file:///android_asset/gdres/app/appmy/aboutwx.html", spare.getStringExtra("url"));
	}

	@Test
	public void openViewOpensTheNamedScreen() throws Exception {
		TabBarActivity tab = mainTab(true);
		// The "view" key picks the screen to start.
		helper(tab.getWebView()).openView("{\"view\":\"feedback\"}");
		lastJs(tab.getWebView());
		assertEquals(FeedbackActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// "parameters" names the keys to pass on, so bindType "qq" reaches the bind screen, which
		// then shows the qq logo.
		helper(tab.getWebView()).openView("{\"view\":\"thirdlogin\",\"parameters\":\"bindType\",\"bindType\":\"qq\"}");
		lastJs(tab.getWebView());
		ThirdLoginBindAccountActivity bind = Robolectric
				.buildActivity(ThirdLoginBindAccountActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		ImageView logo = (ImageView) bind.findViewById(com.bridanor.hybrid.R.id.img_third_bind_logo);
		assertEquals(com.bridanor.hybrid.R.drawable.bind_4_qq, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theHtmlGuideLoadsTheGuidePageOfTheResourceFolder() {
		// With GDRES_PROJECT set to GDRES the guide is read from the root of that resource folder.
		GConstant.GDRES_PROJECT = GConstant.GDRES;
		FirstTimeInHtmlActivity guide = Robolectric.buildActivity(FirstTimeInHtmlActivity.class).setup().get();
		assertEquals("file:///android_asset/gdres/guide.html", RecordingWebView.loaded(guide.getWebView()).get(0));
	}

	@Test
	public void goTabOrderSelectsTheTabOfMainActivity() throws Exception {
		TabBarActivity tab = mainTab(true);
		GConstant.TITLE = "个人信息";
		// goTabOrder(0) stores 0 under "MainTaborder", selects tab 0 of the TabHost kept in
		// GStore, which is "goldenChat", and empties TITLE.
		helper(tab.getWebView()).goTabOrder(0);
		lastJs(tab.getWebView());
		assertEquals(0, GStore.getInst().getObject("MainTaborder"));
		assertEquals("goldenChat", ((android.widget.TabHost) GStore.getInst().getObject("TabHost")).getCurrentTabTag());
		assertEquals("the same page may be opened again", "", GConstant.TITLE);
	}

	@Test
	public void theConfirmBoxPostsTheCallbackOfTheButtonPressed() throws Exception {
		TabBarActivity tab = mainTab(true);
		// A second screen is started after the tab, so the tab is no longer the newest activity;
		// the dialog must still belong to the tab.
		Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("url", INDEX)).setup();
		WebViewHelper helper = helper(tab.getWebView());
		helper.showConfirmMessage("确定删除？", "onYes", "onNo");
		lastJs(tab.getWebView());
		// The dialog's context is a wrapper, so its base context is compared with the tab.
		assertEquals("shown over the page that asked, not the last opened one", tab,
				((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// Each button posts the callback named for it, with no arguments.
		ShadowDialog.getLatestDialog().findViewById(com.bridanor.hybrid.R.id.positiveButton).performClick();
		assertEquals("javascript:onYes()", lastJs(tab.getWebView()));

		helper.showConfirmMessage("确定删除？", "onYes", "onNo");
		lastJs(tab.getWebView());
		ShadowDialog.getLatestDialog().findViewById(com.bridanor.hybrid.R.id.negativeButton).performClick();
		assertEquals("javascript:onNo()", lastJs(tab.getWebView()));
	}

	@Test
	public void rememberedUserAndTokenAreHandedBackAndLogoutClearsThem() throws Exception {
		TabBarActivity tab = mainTab(true);
		WebViewHelper helper = helper(tab.getWebView());
		// Remembered values come back in the order they were stored, as quoted arguments to the
		// named callback.
		helper.rememberUser("13800000000", "e10adc", "1");
		helper.getUser("onUser");
		assertEquals("javascript:onUser('13800000000','e10adc','1')", lastJs(tab.getWebView()));

		helper.rememberLogin("tok-9", "b1");
		helper.getTokenId("onToken");
		assertEquals("javascript:onToken('tok-9')", lastJs(tab.getWebView()));
		assertTrue(UserInfoManager.hasLogined());

		// logout clears the login state and writes empty strings into the stored password and
		// tokenid.
		helper.logout();
		lastJs(tab.getWebView());
		assertFalse(UserInfoManager.hasLogined());
		assertEquals("", PreferenceUtil.getInstance(tab).getPassword());
		assertEquals("", PreferenceUtil.getInstance(tab).getString("tokenid"));
	}

	@Test
	public void aStoredObjectThatIsMissingReachesTheCallbackAsAnEmptyText() {
		TabBarActivity tab = mainTab(true);
		// A key that was never stored reaches the callback as '' and not as 'null'.
		helper(tab.getWebView()).getObjectCallback("nothing-stored", "onObject");
		assertEquals("javascript:onObject('')", lastJs(tab.getWebView()));
	}

	@Test
	public void aFailedLocationKeepsAndHandsBackTheLastOne() throws Exception {
		TabBarActivity tab = mainTab(true);
		WebViewHelper helper = helper(tab.getWebView());
		// The WebviewHandler that takes location updates sits in the private field mHandler and is
		// reached by reflection; renaming that field breaks this test.
		java.lang.reflect.Field handlerField = WebViewHelper.class.getDeclaredField("mHandler");
		handlerField.setAccessible(true);
		WebviewHandler handler = (WebviewHandler) handlerField.get(helper);
		// getAddInfo only records the callback; the location is fed to the handler by hand below.
		helper.getAddInfo("onAddr");
		ShadowLooper.idleMainLooper();
		AMapLocation found = new AMapLocation("lbs");
		found.setAddress("浙江省杭州市西湖区");
		found.setLatitude(30.25);
		found.setLongitude(120.13);
		handler.onLocationChanged(found);
		// The callback gets address, then longitude (120.13), then latitude (30.25).
		assertEquals("javascript:onAddr('浙江省杭州市西湖区','120.13','30.25')", lastJs(tab.getWebView()));

		helper.getAddInfo("onAddr");
		ShadowLooper.idleMainLooper();
		AMapLocation failed = new AMapLocation("lbs");
		// A non-zero error code marks a failed fix; the callback repeats the last good location
		// and "signAdd" in GStore keeps its address.
		failed.setErrorCode(12);
		handler.onLocationChanged(failed);
		assertEquals("javascript:onAddr('浙江省杭州市西湖区','120.13','30.25')", lastJs(tab.getWebView()));
		assertEquals("浙江省杭州市西湖区", GStore.getInst().getString("signAdd"));
	}

	@Test
	public void withoutTheCallPermissionAPagesCallOpensTheDialer() throws Exception {
		TabBarActivity tab = mainTab(true);
		// With CALL_PHONE denied, the number opens in the dialer through ACTION_DIAL with a tel:
		// uri, and no call is placed.
		shadowOf(tab.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
		helper(tab.getWebView()).startTelUI("4000000000");
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void aSharedEnterprisePageWithoutAQueryIsShared() throws Exception {
		TabBarActivity tab = mainTab(true);
		// Asserts nothing; it passes as long as share and the work posted by it throw no
		// exception.
		helper(tab.getWebView()).share("企业主页", "欢迎访问", "http://portal.example/enterpriseIndex.html", "");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void getAddrHandsBackTheStoredLocation() {
		TabBarActivity tab = mainTab(true);
		AMapLocation location = new AMapLocation("lbs");
		location.setAddress("浙江省杭州市西湖区");
		location.setProvince("浙江省");
		location.setCity("杭州市");
		location.setLatitude(30.25);
		location.setLongitude(120.13);
		// The service is created and started so that it stores the fix it is handed; getAddr then
		// reads that stored fix.
		Robolectric.buildService(GdLocateService.class).create().startCommand(0, 1).get().onLocationChanged(location);
		helper(tab.getWebView()).getAddr("onAddr");
		// Unlike getAddInfo, getAddr gives province, city, latitude and then longitude.
		assertEquals("javascript:onAddr('浙江省','杭州市','30.25','120.13')", lastJs(tab.getWebView()));
	}

	@Test
	public void singleSelectPostsTheChosenValue() throws Exception {
		TabBarActivity tab = mainTab(true);
		WebViewHelper helper = helper(tab.getWebView());
		// setdata stores a list under its "type"; "json" is itself a JSON text holding an array,
		// hence the escaped quotes.
		helper.setdata("{\"type\":\"city\",\"json\":\"[\\\"杭州\\\",\\\"宁波\\\"]\"}");
		helper.singleSelect("选择城市", "city");
		lastJs(tab.getWebView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择城市", shadowOf(dialog).getTitle().toString());
		// Item 1 is the second entry, so the page gets setSelectValue with the type and that
		// entry.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("javascript:setSelectValue('city','宁波')", lastJs(tab.getWebView()));
	}

	@Test
	public void theScanResultReachesThePage() throws Exception {
		TabBarActivity tab = mainTab(true);
		// The scan screen is started for a result, and the text returned in EXTRA_RESULT is handed
		// to the named callback.
		helper(tab.getWebView()).goScanActivity("onScan");
		lastJs(tab.getWebView());
		ShadowActivity.IntentForResult scan = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(tab).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "ORDER-2026-0042"));
		assertEquals("javascript:onScan('ORDER-2026-0042')", lastJs(tab.getWebView()));
	}

	@Test
	public void theScanResultReachesTheModulePageThatAsked() throws Exception {
		ModuleActivity module = module(PERSONINFO);
		WebView page = page(module, "main");
		// In a module the scan result reaches the module activity, yet it must come back to the
		// fragment page that asked for the scan.
		helper(page).goScanActivity("onScan");
		lastJs(page);
		ShadowActivity.IntentForResult scan = shadowOf(module).getNextStartedActivityForResult();
		shadowOf(module).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "ORDER-2026-0043"));
		assertEquals("javascript:onScan('ORDER-2026-0043')", lastJs(page));
	}

	@Test
	public void anAlbumPictureIsUploadedScaledAndTheAnswerReachesTheCallback() throws Exception {
		// Scaled pictures are written to a fresh folder, so the file count below sees only this
		// upload.
		GConstant.PICTURE_TEMP = folder.newFolder("tmp").getPath();
		// The endpoint answers every request with this fixed JSON, which becomes the callback's
		// argument.
		final LocalEndpoint endpoint = new LocalEndpoint("{\"url\":\"/img/1.jpg\"}");
		try {
			final TabBarActivity tab = mainTab(true);
			helper(tab.getWebView()).startUpload(endpoint.url("/upload.do"), "onUploaded", "avatar");
			lastJs(tab.getWebView());
			ShadowActivity.IntentForResult choose = shadowOf(tab).getNextStartedActivityForResult();
			assertEquals(PhotoDialog.class.getName(), choose.intent.getComponent().getClassName());
			// The ALBUM_RESULT_CODE result from PhotoDialog chooses the album, which starts the
			// picker.
			shadowOf(tab).receiveResult(choose.intent, PhotoDialog.ALBUM_RESULT_CODE, null);

			ShadowActivity.IntentForResult album = shadowOf(tab).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, album.intent.getAction());
			assertEquals(GConstant.PICS_ALBUM_RESULT_CODE, album.requestCode);
			File picture = folder.newFile("photo.png");
			FileOutputStream out = new FileOutputStream(picture);
			// An 800x600 PNG stands as the picked picture and is returned as a file uri.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			shadowOf(tab).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

			// The upload runs on a background thread, so the main looper is idled until the
			// callback has been posted.
			AppTestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					List<String> loaded = RecordingWebView.loaded(tab.getWebView());
					return loaded.get(loaded.size() - 1).startsWith("javascript:onUploaded(");
				}
			});
			// The answer is passed inside single quotes, with each of its double quotes written as
			// \" in the JavaScript call.
			assertEquals("javascript:onUploaded('{\\\"url\\\":\\\"/img/1.jpg\\\"}')", lastJs(tab.getWebView()));
			// ISO_8859_1 maps each byte to one char, so the binary picture part can't break the
			// text search.
			String body = new String(endpoint.requests.get(0).body, StandardCharsets.ISO_8859_1);
			assertTrue(endpoint.requests.get(0).contentType.startsWith("multipart/form-data"));
			assertTrue(body.contains("name=\"type\"") && body.contains("avatar"));
			// The image part is sent as JPEG although a PNG was picked.
			assertTrue(body.contains("Content-Type: image/jpeg"));
			File[] scaled = new File(GConstant.PICTURE_TEMP).listFiles();
			assertEquals(1, scaled.length);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(scaled[0].getPath(), bounds);
			// Exactly one scaled file remains, and its longer side equals SAVE_SIZE_MAX.
			assertEquals(GConstant.SAVE_SIZE_MAX, Math.max(bounds.outWidth, bounds.outHeight));
		} finally {
			// Stopped in finally so the server thread and port are released even when an assertion
			// fails.
			endpoint.stop();
		}
	}

	@Test
	public void thePagesUserRecordReachesThePushServer() throws Exception {
		// The backend takes the place of the servers the app calls; startBackend also points the
		// app's server addresses at it.
		final BackendServer backend = AppTestSupport.startBackend();
		try {
			TabBarActivity tab = mainTab(true);
			helper(tab.getWebView()).setUserInfo2("u-1", "张三", "13800000000", "");
			// The record is sent from a background thread, so the test waits until the backend
			// holds exactly one push record.
			AppTestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return backend.pushRecords().size() == 1;
				}
			});
			Map<String, String> record = backend.pushRecords().get(0);
			assertEquals("u-1", record.get("userCode"));
			assertEquals("张三", record.get("userName"));
			assertEquals("13800000000", record.get("mobile"));
			// sysId is not passed by the page; the app adds it to the record.
			assertEquals("000001", record.get("sysId"));
		} finally {
			backend.stop();
		}
	}
}
