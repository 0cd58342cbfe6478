/*
 * Walks through the class screens of the about-me tab for a logged-in pupil. One test takes the
 * pupil out of any class and joins one by its code. The other seeds progress coins and checks the
 * message list, the pushed-exam list and the class ranking. The server's state is changed before
 * the login, so the app reads those values when it loads.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Job 25: classes, joining by code, messages, pushed exams and the class ranking. */
public class ClassTest extends AppTestBase {

	/**
	 * Reads a row view's TextView text; adapter rows are built with getView and read without being
	 * attached to a list.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void joinAClassByItsCode() throws Exception {
		State.User u = server.state.userByName("stu1");
		// Class id 0 leaves the pupil with no class, so the ranking entry is hidden and the class
		// list has no adapter.
		u.classId = 0;
		login("stu1", "pass1234");
		Fragment_Aboutme me = AboutMeTest.aboutMe(next(Activity_home.class));
		assertEquals(View.GONE, me.lin_rankinglist.getVisibility());
		me.lin_message.performClick();
		next(Activity_message.class);
		// With no messages the message screen only shows this toast, so the test waits for it
		// instead of looking at a list.
		waitFor(() -> "No more messages available !!".equals(ShadowToast.getTextOfLatestToast()));
		me.lin_class.performClick();
		Activity_Class_List list = next(Activity_Class_List.class);
		waitFor(() -> list.findViewById(R.id.progressBar_class).getVisibility() == View.GONE);
		assertEquals(null, list.adapter);
		list.findViewById(R.id.buttonclass).performClick();
		ActivityEnterClass enter = next(ActivityEnterClass.class);
		EditText code = (EditText) enter.findViewById(R.id.edt_class_code);
		// The code field is given focus before the editor action, as a keyboard would have it, and
		// Done then sends the code.
		Shadows.shadowOf(enter).setCurrentFocus(code);
		// The code is typed in lower case; the list below shows it in upper case.
		code.setText("c3001");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The server moves the pupil into class 1 when the code matches; the test waits on the
		// server's state, not on a screen.
		waitFor(() -> u.classId == 1);
		me.lin_class.performClick();
		Activity_Class_List again = next(Activity_Class_List.class);
		waitFor(() -> again.adapter != null);
		View row = again.adapter.getView(0, null, null);
		assertEquals("Class 1, Grade 3", text(row, R.id.TextViewClassName));
		assertEquals("C3001", text(row, R.id.TextViewClassCode));
	}

	@Test
	public void messagesPushedExamsAndRanking() throws Exception {
		State.User u = server.state.userByName("stu1");
		// Unit 111 earns 2 coins in spell mode and unit 112 earns 1 in listen mode; these become
		// the two messages and the badge count of 2.
		u.progress(111).mode("spell").coins.put(1, 2);
		u.progress(112).mode("listen").coins.put(3, 1);
		login("stu1", "pass1234");
		Fragment_Aboutme me = AboutMeTest.aboutMe(next(Activity_home.class));
		// the badge shows (unset) from the start: wait for its count
		waitFor(() -> me.text_push_1.length() > 0 && me.lin_rankinglist.getVisibility() == View.VISIBLE);
		assertEquals("2", me.text_push_1.getText().toString());
		assertEquals(View.VISIBLE, me.text_push_1.getVisibility());

		me.lin_message.performClick();
		Activity_message m = next(Activity_message.class);
		waitFor(() -> m.alldata.size() == 2);
		assertEquals("Finish spell and earn 2 coin ", text(m.adapter.getView(0, null, null), R.id.text_desc));
		assertEquals("Finish listening and earn 1 coin ", text(m.adapter.getView(1, null, null), R.id.text_desc));

		me.lin_push.performClick();
		Activity_push push = next(Activity_push.class);
		ListView exams = (ListView) push.findViewById(R.id.list_push);
		waitFor(() -> push.records.size() == 2);
		assertEquals("未完成的练习：2", text(push, R.id.text_unfinished));
		assertEquals("《Unit 1 listening》", text(exams.getAdapter().getView(0, null, exams), android.R.id.text1));
		// Opening the first pushed exam removes it from the list, so the count falls from 2 to 1
		// and Unit 2 moves to the top.
		exams.performItemClick(null, 0, 0);
		waitFor(() -> push.records.size() == 1);
		assertEquals("《Unit 2 listening》", text(exams.getAdapter().getView(0, null, exams), android.R.id.text1));

		me.lin_rankinglist.performClick();
		Activity_ranking_list rank = next(Activity_ranking_list.class);
		waitFor(() -> rank.lin_ranking.getVisibility() == View.VISIBLE);
		ListView seven = (ListView) rank.findViewById(R.id.lv_ranking_class_seven);
		ListView all = (ListView) rank.findViewById(R.id.lv_ranking_class_all);
		// Counts the non-teacher members of class 1 in the server's state; the seven-day list
		// shows each of them plus one summary row.
		int pupils = 0;
		for (State.User x : server.state.users.values()) {
			pupils += x.classId == 1 && !x.role.equals("teacher") ? 1 : 0;
		}
		assertEquals(pupils + 1, seven.getAdapter().getCount()); // and the summary row
		assertEquals(0, rank.ranking_seven);
		// The all-time button swaps the two lists, showing the all-time one and hiding the
		// seven-day one.
		rank.findViewById(R.id.bt_ranking_class_all).performClick();
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.GONE, seven.getVisibility());
	}

	/**
	 * Same lookup as the row helper, on an activity.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
