/*
 * Checks the left-edge swipe that closes a BaseActivity screen, and OnSingleClickListener, which
 * ignores a click that comes too soon after the last one. The swipe test feeds touch events
 * straight to the SwipeBackLayout placed around the content. The click test moves Robolectric's
 * clock to open the next click window.
 */
package com.bridanor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.test.AppTestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

	public static class Screen extends BaseActivity {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The screen gets plain content, so the wrapping layout holds only its own child.
			setContentView(new TextView(this));
		}
	}

	@Before
	public void setUp() {
		AppTestSupport.resetApp();
	}

	private static MotionEvent event(int action, float x) {
		// Builds a single-pointer event at height y = 300, with downTime 0 and meta state 0.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
	}

	@Test
	public void aSwipeFromTheLeftEdgeFinishesTheScreen() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		// BaseActivity places a SwipeBackLayout as the decor view's first child, around the
		// content.
		ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
		View layout = decor.getChildAt(0);
		assertTrue("the content is wrapped", layout instanceof SwipeBackLayout);
		// A 480-pixel width gives the drag distances a scale: 100 is about a fifth of it and 300
		// is 62.5 percent.
		layout.layout(0, 0, 480, 800);

		// Each gesture starts at x = 5, right at the left edge, where the drag begins.
		layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
		layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100));
		layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100));
		assertFalse("a short swipe springs back", screen.isFinishing());

		// The same edge drag taken to x = 300 is long enough to finish the screen.
		layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
		layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300));
		layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 300));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aSecondTapInQuickSuccessionIsIgnored() {
		final int[] clicks = new int[1];
		View view = new View(Robolectric.buildActivity(Screen.class).setup().get());
		view.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				clicks[0]++;
			}
		});
		// Two clicks in a row with no time between them are counted once.
		view.performClick();
		view.performClick();
		assertEquals(1, clicks[0]);
		// Moving the clock forward by exactly MIN_CLICK_DELAY is enough for the next click to
		// count.
		ShadowSystemClock.advanceBy(Duration.ofMillis(OnSingleClickListener.MIN_CLICK_DELAY));
		view.performClick();
		assertEquals(2, clicks[0]);
	}
}
