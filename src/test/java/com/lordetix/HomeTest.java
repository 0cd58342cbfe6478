/*
 * Tests the home screen's five bottom tabs, a horizontal swipe and the overdue-account overlay.
 * The shared home helper resets the static overdue flag, logs in and waits for the practice tab to
 * load. Each check compares the pager page, AppConstants.view_index (one more than the page) and
 * which tab label has the main colour.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;

/** Job 7: home, its five tabs and the overlays the tabs use. */
public class HomeTest extends AppTestBase {

	/** Logs in and waits until the practice tab shows the user's unit. */
	static Activity_home home(String user) throws Exception {
		// a fresh process: an earlier overdue login in this JVM left its mark
		AppConstants.Overdue_Account = false;
		login(user, "pass1234");
		final Activity_home h = next(Activity_home.class);
		// Home is ready when the level label has text and the loading overlay is gone.
		waitFor(() -> ((TextView) h.findViewById(R.id.tv_spinner_level)).length() > 0
				&& h.findViewById(R.id.progressBars).getVisibility() == View.GONE);
		return h;
	}

	@Test
	public void tabsSwitchPagesAndColourTheBar() throws Exception {
		Activity_home h = home("stu1");
		ViewPager vp = (ViewPager) h.findViewById(R.id.vp);
		int[] tabs = {R.id.lin_learning, R.id.lin_vocabulary, R.id.lin_memory, R.id.lin_reading, R.id.lin_aboutme};
		int[] texts = {R.id.text_learning, R.id.text_vocabulary, R.id.text_achieve, R.id.text_reading, R.id.text_aboutme};
		int selected = h.getResources().getColor(R.color.main_color);
		// Visits the pages out of order, so that each tap, not a step forward, moves the pager.
		for (int page : new int[] {1, 4, 2, 3, 0}) {
			h.findViewById(tabs[page]).performClick();
			// A condition that is true at once only idles the main looper once, so the click's
			// posted work runs.
			waitFor(() -> true);
			assertEquals(page, vp.getCurrentItem());
			assertEquals(page + 1, AppConstants.view_index);
			for (int t = 0; t < 5; t++) {
				// Only the chosen tab's label has the main colour; all four others have a
				// different one.
				assertEquals(t == page, ((TextView) h.findViewById(texts[t])).getCurrentTextColor() == selected);
			}
		}
	}

	@Test
	public void swipeOpensTheNextTabAsItsTapDoes() throws Exception {
		Activity_home h = home("stu1");
		ViewPager vp = (ViewPager) h.findViewById(R.id.vp);
		h.findViewById(R.id.lin_memory).performClick();
		// a finger drawn from right to left over the pager
		long t = SystemClock.uptimeMillis();
		int y = vp.getHeight() / 2, w = vp.getWidth();
		// The drag starts at 90% of the width and moves 10% every 20 ms over 8 moves to end at
		// 10%, a fast leftward fling from the memory page at index 2.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// the page settles over the frames a screen would draw
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			vp.computeScroll();
		}
		assertEquals(3, vp.getCurrentItem());
		assertEquals(4, AppConstants.view_index);
		assertEquals(h.getResources().getColor(R.color.main_color),
				((TextView) h.findViewById(R.id.text_reading)).getCurrentTextColor());
		// the reading tab loads its levels' books, as when its tab is tapped
		GridView shelf = (GridView) h.findViewById(R.id.mGridBooks);
		// Reaching the reading tab by swiping must load its book shelf with two books, as a tap on
		// the tab does.
		waitFor(() -> shelf.getChildCount() == 2);
	}

	@Test
	public void overdueAccountKeepsTheOverlayUntilVocabulary() throws Exception {
		try {
			// The expired1 account is overdue: home shows a dialog and keeps the loading overlay
			// until the dialog's vocabulary button is pressed.
			login("expired1", "pass1234");
			Activity_home h = next(Activity_home.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.VISIBLE, h.findViewById(R.id.progressBars).getVisibility());
			ShadowDialog.getLatestDialog().findViewById(R.id.go_vocabulary).performClick();
			assertEquals(1, ((ViewPager) h.findViewById(R.id.vp)).getCurrentItem());
			assertEquals(2, AppConstants.view_index);
			assertEquals(View.GONE, h.findViewById(R.id.progressBars).getVisibility());
			assertEquals(h.getResources().getColor(R.color.main_color),
					((TextView) h.findViewById(R.id.text_vocabulary)).getCurrentTextColor());
		} finally {
			// The app sets this static flag for an overdue login; it is cleared so later tests in
			// the same JVM start fresh.
			AppConstants.Overdue_Account = false;
		}
	}
}
