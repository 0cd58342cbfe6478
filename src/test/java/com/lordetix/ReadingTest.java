package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 22: levelled reading. */
public class ReadingTest extends AppTestBase {
	ActivityController<Activity_home> home;
	GridView shelf;

	@Before
	public void slowerSounds() {
		// a page's sound is prepared on a worker thread that sets its listeners after prepareAsync
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 1000));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Runs the looper with its clock moving (the pages' sounds play in looper time) until cond holds. */
	static void play(Callable<Boolean> cond) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.call();
		});
	}

	/** Logs in, opens the reading tab (its first level) and starts reading the level's second book. */
	Activity_AudioRead_Details read() throws Exception {
		login("stu1", "pass1234");
		home = Robolectric.buildActivity(Activity_home.class, started(Activity_home.class)).setup();
		home.get().findViewById(R.id.lin_reading).performClick();
		shelf = (GridView) home.get().findViewById(R.id.mGridBooks);
		waitFor(() -> shelf.getChildCount() == 2);
		shelf.performItemClick(shelf.getChildAt(1), 1, 1);
		Activity_AudioRead_Topic t = next(Activity_AudioRead_Topic.class);
		assertEquals("Apples", text(t.findViewById(R.id.tv_bookname)));
		t.findViewById(R.id.tv_start_reading).performClick();
		return next(Activity_AudioRead_Details.class);
	}

	/** Once the questions are loaded, picks option k of each (-1: none), submits, returns text id of the dialog shown. */
	static String test(Activity_AudioRead_Test q, int k, int id) throws Exception {
		AbsListView list = (AbsListView) q.findViewById(R.id.list_test);
		play(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() == 3);
		for (int i = 0; i < 3 && k >= 0; i++) {
			View row = list.getChildAt(i);
			// choice questions list their options, true/false ones show them in a grid
			AbsListView o = (AbsListView) row.findViewById(row.findViewById(R.id.mlv_options).isShown()
					? R.id.mlv_options : R.id.mgv_options);
			o.performItemClick(o.getChildAt(k), k, k);
		}
		q.findViewById(R.id.tv_submit).performClick();
		play(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return text(ShadowDialog.getLatestDialog().findViewById(id));
	}

	@Test
	public void readsBookWithItsSoundAndPassesItsTest() throws Exception {
		Activity_AudioRead_Details d = read();
		// the cover's sound plays, then the next page opens by itself
		play(() -> text(d.findViewById(R.id.tv_currentNum)).equals("扉页"));
		d.findViewById(R.id.tv_gotest).performClick();
		assertEquals("正确率：100%（3/3）", test(next(Activity_AudioRead_Test.class), 0, R.id.tv_rightrate));
		// back on the shelf the book is marked as done
		home.pause().resume();
		play(() -> shelf.getChildAt(1).findViewById(R.id.iv_done_state).isShown());
		// another level lists its own books
		((View) shelf.getParent()).findViewById(R.id.tv_spinner_level).performClick();
		AbsListView levels = (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_textbox);
		levels.performItemClick(null, 1, 1);
		play(() -> shelf.getChildCount() == 1);
		assertEquals("A Rainy Day", text(shelf.getChildAt(0).findViewById(R.id.tv_bookname)));
	}

	@Test
	public void testWantsEveryAnswerAndSixtyPercentThenSwitchesBook() throws Exception {
		read().findViewById(R.id.tv_gotest).performClick();
		Activity_AudioRead_Test q = next(Activity_AudioRead_Test.class);
		assertEquals("请回答第1道", test(q, -1, R.id.tv_questionNum));
		assertEquals("正确率：0%（0/3）", test(q, 1, R.id.tv_rightrate));
		assertTrue(q.findViewById(R.id.tv_retest).isShown());
		// the book's pages again, in the look-back dialog
		q.findViewById(R.id.tv_lookback).performClick();
		play(() -> q.getSupportFragmentManager().findFragmentByTag("TAG") != null);
		View back = q.getSupportFragmentManager().findFragmentByTag("TAG").getView();
		back.findViewById(R.id.iv_right).performClick();
		assertEquals("2/6", text(back.findViewById(R.id.tv_currentNum)));
		back.findViewById(R.id.fl_close).performClick();
		q.findViewById(R.id.tv_retest).performClick();
		assertEquals("正确率：100%（3/3）", test(q, 0, R.id.tv_rightrate));
		// another book of the level, from the popup of covers
		q.findViewById(R.id.tv_changeread).performClick();
		GridView covers = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.mGridBooks);
		covers.performItemClick(null, 0, 0);
		assertEquals("The Big Cat", text(next(Activity_AudioRead_Topic.class).findViewById(R.id.tv_bookname)));
	}
}
