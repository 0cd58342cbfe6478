/*
 * Robolectric tests of the practice home screen against a stub server whose state the tests edit
 * directly. They seed progress, wrong words or units, then check what the home screen, its unit
 * list popup and its swipe-opened unit progress dialog show. They also cover going offline, a
 * session replaced on the server, and the resource-package tab downloading, pausing, resuming and
 * deleting a unit package. `later` moves the main looper's clock on, so delayed steps run before
 * the next screen is expected.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.view.UnitProcessDialog;
import com.download.ResourceUtils;
import com.download.cache.fragment.Activity_CacheTab;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;
import stubserver.State;

/** Job 8: the practice tab, its unit progress dialog and the resource packages. */
public class PracticeTest extends AppTestBase {

	/**
	 * Advances the main looper's clock by `ms`, running the tasks posted to fall due within that
	 * time.
	 */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Searches from the window's decor view, so views anywhere in the activity's window are found.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void unitsProgressAndDailyTask() throws Exception {
		State.User u = server.state.userByName("stu1");
		// Listening progress at position 3 in unit 111 is what the home screen shows as "50%".
		u.progress(111).mode("listen").pos = 3;
		// One wrong word, keyed by its word id, makes the wrong-word icon visible and the review
		// message count 1.
		State.Wrong w = new State.Wrong();
		w.wordId = 4717;
		u.wrong.put(w.wordId, w);
		final Activity_home h = HomeTest.home("stu1");
		waitFor(() -> text(h, R.id.tv_match_seconds).equals("50%")
				&& h.findViewById(R.id.image_wrong_word).getVisibility() == View.VISIBLE);
		assertEquals("Unit 1 :Fruit", text(h, R.id.tv_spinner_level));
		assertEquals("今天有1个单词需要复习，快去复习吧！", text(h, R.id.tv_review_msg));

		// choose the second unit from the unit list
		h.findViewById(R.id.tv_spinner_level).performClick();
		// The unit list lives in a popup window, reached through the application's latest popup.
		ListView units = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_textbox);
		waitFor(() -> units.getChildCount() == 2);
		// Position 1 is the second unit; the server records unit 112, and its progress starts at
		// "0%".
		units.performItemClick(null, 1, 0);
		waitFor(() -> u.unitId == 112 && text(h, R.id.tv_match_seconds).equals("0%"));
		assertEquals("Unit 2 :Animals", text(h, R.id.tv_spinner_level));
		h.findViewById(R.id.linear_24hopen).performClick();
		next(HearingActivity.class);
	}

	@Test
	public void unitProgressDialogOpensBySwipeAndChangesUnit() throws Exception {
		server.state.userByName("stu1").progress(111).mode("cardTest").pos = 6;
		final Activity_home h = HomeTest.home("stu1");
		View page = h.findViewById(R.id.home_layout);
		long t = SystemClock.uptimeMillis();
		// Each row is {action, x}: a swipe from x=600 to x=100 at y=200, every event sharing down
		// time `t`.
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}}) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 200, e[1], 0));
		}
		// The swipe opens the unit progress dialog; card-test position 6 shows as "100%".
		final UnitProcessDialog d = (UnitProcessDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.text_view_card_percentage).equals("100%"));
		((Spinner) d.findViewById(R.id.spinner_unit_progress)).setSelection(1);
		waitFor(() -> server.state.userByName("stu1").unitId == 112
				&& text(h, R.id.tv_spinner_level).equals("Unit 2 :Animals"));
		d.findViewById(R.id.button_continue_spelling).performClick();
		// Lets the dialog's delayed steps run before the spelling screen is expected.
		later(300);
		next(Activity_spell.class);
		assertTrue(!d.isShowing() && !AppConstants.isHomedialog);
	}

	@Test
	public void offlineAndKickedOut() throws Exception {
		final Activity_home h = HomeTest.home("stu1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored later.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the app counts as offline: the button only shows a toast and
		// starts no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		h.findViewById(R.id.linear_near).performClick();
		later(100);
		assertEquals(h.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		// A fresh server session makes the app's session stale. The next request, a unit change,
		// is answered as another login, and the login screen opens with "otherLogin".
		server.state.newSession(server.state.userByName("stu1"));
		h.findViewById(R.id.tv_spinner_level).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_textbox)).performItemClick(null, 1, 0);
		assertEquals("otherLogin", started(Activity_login.class).getStringExtra("LONGIN"));
	}

	@Test
	public void resourcePackageDownloadPauseResumeAndDelete() throws Exception {
		final Activity_home h = HomeTest.home("stu1");
		h.findViewById(R.id.lin_aboutme).performClick();
		waitFor(() -> h.findViewById(R.id.lin_setting).isShown());
		h.findViewById(R.id.lin_setting).performClick();
		later(300);
		Activity_setting s = next(Activity_setting.class);
		s.findViewById(R.id.lin_cache_resource).performClick();
		later(300);
		final Activity_CacheTab c = next(Activity_CacheTab.class);
		waitFor(() -> AppConstants.cacheblen && c.findViewById(R.id.cache_listView).isShown());

		// Primary English > Grade 3, term 1 > Unit 1
		ListView versions = (ListView) c.findViewById(R.id.cache_listView);
		// The version row is expanded first, then its first term, to reach the unit list.
		versions.performItemClick(versions.getChildAt(0), 0, 0);
		waitFor(() -> true);
		ListView terms = (ListView) versions.getChildAt(0).findViewById(R.id.listView_child);
		terms.performItemClick(terms.getChildAt(0), 0, 0);
		waitFor(() -> true);
		ListView units = (ListView) ((ListView) versions.getChildAt(0).findViewById(R.id.listView_child))
				.getChildAt(0).findViewById(R.id.listView_unit);
		// each term and each unit can be chosen
		assertEquals(2, terms.getChildCount());
		assertEquals(2, units.getChildCount());
		((CheckBox) units.getChildAt(0).findViewById(R.id.cb_unit_list_item)).setChecked(true);
		waitFor(() -> text(c, R.id.btn_download_ok).startsWith("下载（1个"));

		// the download fails while the server has no package for the unit, and waits in the caching tab
		java.util.List<State.Unit> termUnits = server.state.terms.get(11).units;
		// Without the unit on the server the download fails and waits in the caching tab; the
		// removed unit is kept so it can go back later.
		State.Unit unit1 = termUnits.remove(0);
		c.findViewById(R.id.btn_download_ok).performClick();
		waitFor(() -> c.findViewById(R.id.caching_listView) != null
				&& ((ListView) c.findViewById(R.id.caching_listView)).getChildCount() == 1);
		final ListView caching = (ListView) c.findViewById(R.id.caching_listView);
		// The caching row's name joins the term name and the unit folder.
		assertEquals("Grade 3, term 1.unit1", text(caching.getChildAt(0), R.id.caching_name_tv));
		caching.getChildAt(0).findViewById(R.id.caching_play_and_pause).performClick();
		waitFor(() -> text(caching.getChildAt(0), R.id.caching_state_tv).equals(c.getString(R.string.text_caching_pause)));
		String mp3 = "http://127.0.0.1:8090/res/11/unit1/mp3/apple.mp3";
		// While no local copy exists, the local URL lookup returns the remote URL unchanged.
		assertEquals(mp3, ResourceUtils.getLocalSoundFileUrl(c, mp3));

		// resume: downloaded, unpacked, and the media are read from the local copy
		termUnits.add(0, unit1);
		caching.getChildAt(0).findViewById(R.id.caching_play_and_pause).performClick();
		// The caching list empties once the package is downloaded and unpacked.
		waitFor(() -> caching.getAdapter().getCount() == 0);
		final String local = ResourceUtils.getLocalSoundFileUrl(c, mp3);
		assertNotEquals(mp3, local);
		assertTrue(new java.io.File(local).length() > 0);

		// delete it again from the downloaded tab
		c.findViewById(R.id.cache_three).performClick();
		waitFor(() -> c.findViewById(R.id.cache_ok_listView) != null
				&& ((ListView) c.findViewById(R.id.cache_ok_listView)).getChildCount() == 1);
		final ListView done = (ListView) c.findViewById(R.id.cache_ok_listView);
		((CheckBox) done.getChildAt(0).findViewById(R.id.cb_list_item)).setChecked(true);
		waitFor(() -> text(c, R.id.btn_delete_ok).startsWith("删除（1个"));
		c.findViewById(R.id.btn_delete_ok).performClick();
		waitFor(() -> !new java.io.File(local).exists());
		// After deletion the file is gone and the lookup falls back to the remote URL.
		assertEquals(mp3, ResourceUtils.getLocalSoundFileUrl(c, mp3));
	}
}
