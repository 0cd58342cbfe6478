/*
 * Walks the textbook, grade and term screens from the textbook list to home, and checks the grade
 * and term the stub server then holds for the user. It then changes the grade and the textbook
 * from About me, whose textbook change reopens the same chain with "abtflg" set to "aboutme". A
 * free user skips the textbook list and is sent straight to the grade list with a trial textbook.
 * pick finds and clicks a list row by its text prefix, choose chains three picks, and tap waits
 * for an About me row and lets its delay pass.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import stubserver.State;

/** Job 6: choose textbook, term and grade; change them from About me. */
public class TextbookTest extends AppTestBase {

	/** Clicks the row of the screen's list whose text starts with text. */
	private static void pick(Activity a, final String text) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.list_review);
		// A one-slot array holds the match because the lambda can only capture effectively final
		// locals.
		final View[] row = new View[1];
		waitFor(() -> {
			// The loop does not stop at the first match, so the last matching visible child wins.
			// Matching is by prefix, so "Grade 1" would also match a "Grade 10" row.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((TextView) list.getChildAt(i).findViewById(R.id.Text_yes)).getText().toString().startsWith(text)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
	}

	/** Picks version, grade and term on the screens the app opens, from the textbook screen to home. */
	private static void choose(Activity_choose_textbox a, String version, String grade, String term) throws Exception {
		pick(a, version);
		pick(next(Activity_My_Grade_List.class), grade);
		pick(next(Activity_gradelist.class), term);
		started(Activity_home.class);
	}

	/** Clicks an About me row once it shows, and lets its 200 ms delay pass. */
	private static void tap(final Activity a, final int id) throws Exception {
		// The row may not exist yet while the About me page is built, so null is checked before
		// isShown.
		waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
		a.findViewById(id).performClick();
		// Idling 300 ms on the looper clock covers the row's 200 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void chooseTextbookThenChangeGradeAndTextbookFromAboutMe() throws Exception {
		login("stu2", "pass1234");
		choose(next(Activity_choose_textbox.class), "Primary English", "Grade 4", "Grade 3, term 2");
		final State.User u = server.state.userByName("stu2");
		assertEquals(4, u.gradeId);
		Activity_home h = show(Activity_home.class, new Intent());
		h.findViewById(R.id.lin_aboutme).performClick();
		tap(h, R.id.lin_chng_grade);
		pick(next(Activity_My_Grade_aboutme.class), "Grade 8");
		// The grade change reaches the server asynchronously, hence the wait instead of a plain
		// assert.
		waitFor(() -> u.gradeId == 8);
		tap(h, R.id.lin_chng_textbox);
		Intent i = started(Activity_choose_textbox.class);
		assertEquals("aboutme", i.getStringExtra("abtflg"));
		// The screen is shown with the intent About me started, so it runs with its "aboutme"
		// flag.
		choose(show(Activity_choose_textbox.class, i), "Junior English", "Grade 7", "Grade 7, term 1");
		assertEquals(21, u.termId);
		assertEquals(7, u.gradeId);
	}

	@Test
	public void freeUserGetsGradeRecommendationAndTrialTextbook() throws Exception {
		login("client1", "pass1234");
		// No textbook list for this user: the grade list opens directly, with the extra "vid" set
		// to "7".
		Intent i = started(Activity_My_Grade_List.class);
		assertEquals("7", i.getStringExtra("vid"));
		pick(show(Activity_My_Grade_List.class, i), "Grade 3");
		pick(next(Activity_gradelist.class), "Starter, term 1");
		started(Activity_home.class);
		assertEquals(71, server.state.userByName("client1").termId);
	}
}
