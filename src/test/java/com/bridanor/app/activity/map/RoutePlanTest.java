/*
 * Tests the route planning flow. RoutePlanActivity asks SearchKeyActivity first for a start place
 * and then for an end place, and each search screen returns the row picked from history or from
 * the places offered for typed text. The plan then returns both places and their distance to its
 * caller. The last test runs the chain from the page's JavaScript bridge through TabBarActivity
 * and checks the JavaScript that is loaded back. setUp seeds three history rows in a fixed order,
 * and the RecordingWebView shadow records what the web view loads.
 */
package com.bridanor.app.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridanor.app.activity.TabBarActivity;
import com.bridanor.common.webview.WebViewHelper;
import com.bridanor.hybrid.R;
import com.bridanor.test.AppTestSupport;
import com.bridanor.test.RecordingWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The RecordingWebView shadow lets the last test read back the URLs loaded into the tab's web
 * view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RoutePlanTest {

	private Application app;
	/**
	 * This is the history database the tests seed and inspect. With nothing typed, its rows are
	 * what the search screen lists.
	 */
	private SearchHistoryDb db;

	@Before
	public void setUp() {
		app = AppTestSupport.resetApp();
		db = new SearchHistoryDb(app);
		// Insertion order matters: with nothing typed, row 0 is the first row inserted here, which
		// the first two tests expect to pick.
		db.insert("西湖", "杭州市", "30.2590", "120.1300");
		db.insert("杭州东站", "杭州市", "30.2906", "120.2127");
		db.insert("灵隐寺", "杭州市", "30.2409", "120.1013");
	}

	/** Opens the search screen the route plan asked for, types (unless null) and picks the row at position. */
	private ShadowActivity pick(Intent request, String typed, int position) {
		SearchKeyActivity search = Robolectric.buildActivity(SearchKeyActivity.class, request).setup().get();
		if (typed != null) {
			((EditText) search.findViewById(R.id.filter_edit)).setText(typed);
			// Runs the tasks queued on the main looper, so the rows for the typed text are in the
			// list before the click.
			ShadowLooper.idleMainLooper();
		}
		ListView list = (ListView) search.findViewById(R.id.lv_search_buy_res_keyword);
		// Clicks the row's own child view, passing the position as both the position and the id.
		list.performItemClick(list.getChildAt(position), position, position);
		// A pick finishes the search screen, and only then is its result readable from the shadow.
		assertTrue(search.isFinishing());
		return shadowOf(search);
	}

	@Test
	public void theChosenHistoryRowComesBackUnderItsTitleAndMovesLast() {
		Intent request = new Intent(app, SearchKeyActivity.class).putExtra("title", "起点");
		// Nothing is typed, so row 0 is the first history row.
		ShadowActivity search = pick(request, null, 0);

		assertEquals(SearchKeyActivity.ST_RESULT_CODE, search.getResultCode());
		assertEquals("西湖", search.getResultIntent().getStringExtra("addrname"));
		// The stored text "30.2590" comes back as "30.259", so the value passes through a number
		// on the way. Comparing against the raw stored string would fail.
		assertEquals("30.259", search.getResultIntent().getStringExtra("latitude"));
		// Picking a row moves it to the end of the history: the order goes from 西湖, 杭州东站, 灵隐寺 to
		// 杭州东站, 灵隐寺, 西湖.
		List<String> expected = new ArrayList<String>();
		expected.add("杭州东站");
		expected.add("灵隐寺");
		expected.add("西湖");
		assertEquals(expected, SearchHistoryDbTest.names(db));
	}

	@Test
	public void aSuggestionAnsweredAfterTheSearchScreenIsClosedIsDropped() {
		ActivityController<SearchKeyActivity> search = Robolectric
				.buildActivity(SearchKeyActivity.class, new Intent(app, SearchKeyActivity.class).putExtra("title", "起点")).setup();
		((EditText) search.get().findViewById(R.id.filter_edit)).setText("西湖");
		// The screen is taken through pause, stop and destroy right after text is typed. Any
		// suggestion work queued by typing therefore runs against a destroyed screen.
		search.pause().stop().destroy();
		// The test has no assertion: it passes as long as running the queued work on the closed
		// screen throws nothing.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theRoutePlanReturnsBothPlacesAndTheirDistance() {
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class).setup().get();

		plan.findViewById(R.id.start).performClick();
		// The request is read from the plan's started-for-result queue and passed unchanged to
		// pick. receiveResult can then match the result to it.
		Intent startRequest = shadowOf(plan).getNextStartedActivityForResult().intent;
		assertEquals("起点", startRequest.getStringExtra("title"));
		ShadowActivity start = pick(startRequest, null, 0);
		// receiveResult delivers the pick to the plan's onActivityResult, just as a real returning
		// screen would.
		shadowOf(plan).receiveResult(startRequest, start.getResultCode(), start.getResultIntent());

		plan.findViewById(R.id.end).performClick();
		Intent endRequest = shadowOf(plan).getNextStartedActivityForResult().intent;
		assertEquals("终点", endRequest.getStringExtra("title"));
		// Row 0 is picked again, but the start pick moved 西湖 to the end, so row 0 is now 杭州东站,
		// which matches addr2name below.
		ShadowActivity end = pick(endRequest, null, 0);
		shadowOf(plan).receiveResult(endRequest, end.getResultCode(), end.getResultIntent());

		// Once both places are set, the plan finishes with RESULT_OK without any further input.
		assertTrue(plan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
		Intent route = shadowOf(plan).getResultIntent();
		assertEquals("西湖", route.getStringExtra("addr1name"));
		assertEquals("杭州东站", route.getStringExtra("addr2name"));
		assertEquals("120.2127", route.getStringExtra("longitude2"));
		// The distance comes back as whole meters in a string. For (30.2590, 120.1300) to
		// (30.2906, 120.2127), the north offset is about 3.5 km and the east offset about 7.95 km,
		// giving roughly 8.7 km. The range allows for the formula used.
		int meters = Integer.parseInt(route.getStringExtra("addrdistance"));
		assertTrue("about 8.7 km apart: " + meters, meters > 8000 && meters < 9500);
	}

	@Test
	public void typedPlaceNamesAreOfferedAndTheRouteBetweenThemReachesThePage() {
		// Clearing the history means the rows picked for the typed text cannot come from the
		// seeded history.
		db.clear();
		TabBarActivity tab = Robolectric.buildActivity(TabBarActivity.class,
				new Intent().putExtra("url", "file:///android_asset/gdres/app/index.html")).setup().get();
		// Gets the object registered on the web view under the name "WebViewHelper" and calls it
		// as the page would, naming onLine as the callback.
		WebViewHelper helper = (WebViewHelper) shadowOf(tab.getWebView()).getJavascriptInterface("WebViewHelper");
		helper.goMapLineActivity("onLine");
		// Runs the work the bridge call queued on the main looper, so the plan screen has been
		// started when the request is read.
		ShadowLooper.idleMainLooper();
		Intent planRequest = shadowOf(tab).getNextStartedActivityForResult().intent;
		// The plan is built from the tab's exact request intent, so its result can be routed back
		// to the tab below.
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, planRequest).setup().get();

		plan.findViewById(R.id.start).performClick();
		Intent startRequest = shadowOf(plan).getNextStartedActivityForResult().intent;
		ShadowActivity start = pick(startRequest, "东站", 0);
		shadowOf(plan).receiveResult(startRequest, start.getResultCode(), start.getResultIntent());
		plan.findViewById(R.id.end).performClick();
		Intent endRequest = shadowOf(plan).getNextStartedActivityForResult().intent;
		ShadowActivity end = pick(endRequest, "灵隐", 0);
		shadowOf(plan).receiveResult(endRequest, end.getResultCode(), end.getResultIntent());

		// Handing the plan's result to the tab is what makes it load the onLine call into the web
		// view.
		shadowOf(tab).receiveResult(planRequest, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
		ShadowLooper.idleMainLooper();
		List<String> loaded = RecordingWebView.loaded(tab.getWebView());
		// The last loaded URL is the callback: for the start and then the end place, it holds the
		// name, an empty string, the city, an empty string, the latitude and the longitude. The
		// check stops at the quote that opens the following argument, whose value is not compared.
		String js = loaded.get(loaded.size() - 1);
		assertTrue(js, js.startsWith("javascript:onLine('杭州东站','','杭州市','','30.2906','120.2127',"
				+ "'灵隐寺','','杭州市','','30.2409','120.1013','"));
	}
}
