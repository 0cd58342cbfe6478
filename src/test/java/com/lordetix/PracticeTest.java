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

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void unitsProgressAndDailyTask() throws Exception {
		State.User u = server.state.userByName("stu1");
		u.progress(111).mode("listen").pos = 3;
		State.Wrong w = new State.Wrong();
		w.wordId = 1002;
		u.wrong.put(w.wordId, w);
		final Activity_home h = HomeTest.home("stu1");
		waitFor(() -> text(h, R.id.tv_match_seconds).equals("50%")
				&& h.findViewById(R.id.image_wrong_word).getVisibility() == View.VISIBLE);
		assertEquals("Unit 1 :Fruit", text(h, R.id.tv_spinner_level));
		assertEquals("今天有1个单词需要复习，快去复习吧！", text(h, R.id.tv_review_msg));

		// choose the second unit from the unit list
		h.findViewById(R.id.tv_spinner_level).performClick();
		ListView units = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_textbox);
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
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}}) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 200, e[1], 0));
		}
		final UnitProcessDialog d = (UnitProcessDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.text_view_card_percentage).equals("100%"));
		((Spinner) d.findViewById(R.id.spinner_unit_progress)).setSelection(1);
		waitFor(() -> server.state.userByName("stu1").unitId == 112
				&& text(h, R.id.tv_spinner_level).equals("Unit 2 :Animals"));
		d.findViewById(R.id.button_continue_spelling).performClick();
		later(300);
		next(Activity_spell.class);
		assertTrue(!d.isShowing() && !AppConstants.isHomedialog);
	}

	@Test
	public void offlineAndKickedOut() throws Exception {
		final Activity_home h = HomeTest.home("stu1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		h.findViewById(R.id.linear_near).performClick();
		later(100);
		assertEquals(h.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		server.state.newSession(server.state.userByName("stu1"));
		h.findViewById(R.id.tv_spinner_level).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_textbox)).performItemClick(null, 1, 0);
		assertEquals("otherLogin", started(Activity_login.class).getStringExtra("LONGIN"));
	}

	@Test
	public void resourcePackageDownloadPauseResumeAndDelete() throws Exception {
		final Activity_home h = HomeTest.home("stu1");
		System.out.println("T1 " + System.currentTimeMillis());
		h.findViewById(R.id.lin_aboutme).performClick();
		System.out.println("T2 " + System.currentTimeMillis());
		waitFor(() -> h.findViewById(R.id.lin_setting).isShown());
		System.out.println("T3 " + System.currentTimeMillis());
		h.findViewById(R.id.lin_setting).performClick();
		System.out.println("T4 " + System.currentTimeMillis());
		later(300);
		System.out.println("T5 " + System.currentTimeMillis());
		Activity_setting s = next(Activity_setting.class);
		System.out.println("T6 " + System.currentTimeMillis());
		s.findViewById(R.id.lin_cache_resource).performClick();
		System.out.println("T7 " + System.currentTimeMillis());
		later(300);
		System.out.println("T8 " + System.currentTimeMillis());
		final Activity_CacheTab c = next(Activity_CacheTab.class);
		System.out.println("T9 " + System.currentTimeMillis());
		waitFor(() -> AppConstants.cacheblen && c.findViewById(R.id.cache_listView).isShown());
		System.out.println("T10 " + System.currentTimeMillis());

		// Primary English > Grade 3, term 1 > Unit 1
		ListView versions = (ListView) c.findViewById(R.id.cache_listView);
		System.out.println("T11 " + System.currentTimeMillis());
		versions.performItemClick(versions.getChildAt(0), 0, 0);
		System.out.println("T12 " + System.currentTimeMillis());
		waitFor(() -> true);
		System.out.println("T13 " + System.currentTimeMillis());
		ListView terms = (ListView) versions.getChildAt(0).findViewById(R.id.listView_child);
		System.out.println("T14 " + System.currentTimeMillis());
		terms.performItemClick(terms.getChildAt(0), 0, 0);
		System.out.println("T15 " + System.currentTimeMillis());
		waitFor(() -> true);
		System.out.println("T16 " + System.currentTimeMillis());
		ListView units = (ListView) ((ListView) versions.getChildAt(0).findViewById(R.id.listView_child))
				.getChildAt(0).findViewById(R.id.listView_unit);
		((CheckBox) units.getChildAt(0).findViewById(R.id.cb_unit_list_item)).setChecked(true);
		System.out.println("T17 " + System.currentTimeMillis());
		waitFor(() -> text(c, R.id.btn_download_ok).startsWith("下载（1个"));
		System.out.println("T18 " + System.currentTimeMillis());

		// the download fails while the server has no package for the unit, and waits in the caching tab
		java.util.List<State.Unit> termUnits = server.state.terms.get(11).units;
		System.out.println("T19 " + System.currentTimeMillis());
		State.Unit unit1 = termUnits.remove(0);
		System.out.println("T20 " + System.currentTimeMillis());
		c.findViewById(R.id.btn_download_ok).performClick();
		System.out.println("T21 " + System.currentTimeMillis());
		waitFor(() -> c.findViewById(R.id.caching_listView) != null
				&& ((ListView) c.findViewById(R.id.caching_listView)).getChildCount() == 1);
		final ListView caching = (ListView) c.findViewById(R.id.caching_listView);
		System.out.println("T22 " + System.currentTimeMillis());
		assertEquals("Grade 3, term 1.unit1", text(caching.getChildAt(0), R.id.caching_name_tv));
		System.out.println("T23 " + System.currentTimeMillis());
		caching.getChildAt(0).findViewById(R.id.caching_play_and_pause).performClick();
		System.out.println("T24 " + System.currentTimeMillis());
		waitFor(() -> text(caching.getChildAt(0), R.id.caching_state_tv).equals(c.getString(R.string.text_caching_pause)));
		System.out.println("T25 " + System.currentTimeMillis());
		String mp3 = "http://127.0.0.1:8090/res/11/unit1/mp3/apple.mp3";
		System.out.println("T26 " + System.currentTimeMillis());
		assertEquals(mp3, ResourceUtils.getLocalSoundFileUrl(c, mp3));
		System.out.println("T27 " + System.currentTimeMillis());

		// resume: downloaded, unpacked, and the media are read from the local copy
		termUnits.add(0, unit1);
		System.out.println("T28 " + System.currentTimeMillis());
		caching.getChildAt(0).findViewById(R.id.caching_play_and_pause).performClick();
		System.out.println("T29 " + System.currentTimeMillis());
		waitFor(() -> caching.getAdapter().getCount() == 0);
		System.out.println("T30 " + System.currentTimeMillis());
		final String local = ResourceUtils.getLocalSoundFileUrl(c, mp3);
		System.out.println("T31 " + System.currentTimeMillis());
		assertNotEquals(mp3, local);
		System.out.println("T32 " + System.currentTimeMillis());
		assertTrue(new java.io.File(local).length() > 0);
		System.out.println("T33 " + System.currentTimeMillis());

		// delete it again from the downloaded tab
		c.findViewById(R.id.cache_three).performClick();
		System.out.println("T34 " + System.currentTimeMillis());
		waitFor(() -> c.findViewById(R.id.cache_ok_listView) != null
				&& ((ListView) c.findViewById(R.id.cache_ok_listView)).getChildCount() == 1);
		final ListView done = (ListView) c.findViewById(R.id.cache_ok_listView);
		System.out.println("T35 " + System.currentTimeMillis());
		((CheckBox) done.getChildAt(0).findViewById(R.id.cb_list_item)).setChecked(true);
		System.out.println("T36 " + System.currentTimeMillis());
		waitFor(() -> text(c, R.id.btn_delete_ok).startsWith("删除（1个"));
		System.out.println("T37 " + System.currentTimeMillis());
		c.findViewById(R.id.btn_delete_ok).performClick();
		System.out.println("T38 " + System.currentTimeMillis());
		waitFor(() -> !new java.io.File(local).exists());
		System.out.println("T39 " + System.currentTimeMillis());
		assertEquals(mp3, ResourceUtils.getLocalSoundFileUrl(c, mp3));
		System.out.println("T40 " + System.currentTimeMillis());
	}
}
