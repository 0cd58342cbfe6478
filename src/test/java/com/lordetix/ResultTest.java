/*
 * Shows each result screen with the same blank extras and checks where its buttons lead. The first
 * test taps close, every continue button and "again" on each screen, and checks the screen each
 * tap starts. The second test replaces the user's session on the stub server, then expects each
 * result screen to send the user to login with "otherLogin" in "LONGIN". Each SCREENS row is read
 * by position: result screen, the exercise "again" starts, then where close goes.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import module.spell.spellBean;

/** Job 15: the result screens' close, "next" (continue) and "again", and a forced logout on them. */
public class ResultTest extends AppTestBase {
	/** Each result screen, the exercise its "again" restarts and where close goes (null: back). */
	static final Class<?>[][] SCREENS = {{ActivityUnit1.class, Activity_spell.class, null},
			{ActivityLookPicResult.class, LookPictureActivity.class, null},
			{ActivityHearingResult.class, HearingActivity.class, null},
			{ActivityFlashTestResult.class, Activity_Test.class, Activity_home.class},
			{ActivityTestResult.class, Activity_Test_New.class, null}};

	/**
	 * The extras are an empty spellBean as "data", "0" wrong words and "30" seconds. asSubclass
	 * throws ClassCastException if c is not an Activity.
	 */
	static Activity show(Class<?> c) throws Exception {
		return show(c.asSubclass(Activity.class), new Intent().putExtra("data", new spellBean())
				.putExtra("wrongword", "0").putExtra("seconds", "30"));
	}

	/**
	 * Clicks, lets the posted work run through QuizTest.later, then expects opens to be started. A
	 * null opens means the tap only goes back, so nothing is checked.
	 */
	private static void tap(Activity a, int id, Class<?> opens) throws Exception {
		a.findViewById(id).performClick();
		QuizTest.later();
		if (opens != null) {
			started(opens.asSubclass(Activity.class));
		}
	}

	@Test
	public void closeNextAndAgain() throws Exception {
		login("stu1", "pass1234");
		started(Activity_home.class);
		// copyOf to length 6 adds one null slot, filled on the next line. The match result screen
		// is therefore checked here only, and SCREENS keeps its five rows.
		Class<?>[][] screens = java.util.Arrays.copyOf(SCREENS, 6);
		screens[5] = new Class<?>[] {Activity_match_result.class, Activity_match.class, Activity_home.class};
		// grade category 1: the picture row, not the sentence-test row
		int[] next = {R.id.button_continue_card, R.id.button_continue_listen, R.id.button_continue_spelling,
				R.id.button_continue_look_picture, R.id.textViewReview};
		// opens[i] is the screen expected from next[i], so both arrays must keep the same length
		// and order.
		Class<?>[] opens = {Activity_Test.class, HearingActivity.class, Activity_spell.class, LookPictureActivity.class,
				Activity_wrong_word_All.class};
		for (Class<?>[] s : screens) {
			Activity r = show(s[0]);
			// The screen is already finishing after close, yet its other buttons are still clicked
			// and checked below.
			tap(r, R.id.imageViewclose, s[2]);
			assertTrue(r.isFinishing());
			for (int i = 0; i < next.length; i++) {
				assertTrue(r.findViewById(next[i]).isShown());
				tap(r, next[i], opens[i]);
			}
			tap(r, R.id.agin, s[1]);
		}
	}

	@Test
	public void loggedInElsewhereGoesToLogin() throws Exception {
		login("stu1", "pass1234");
		started(Activity_home.class);
		// A new session for the same user makes the one the app holds no longer current.
		server.state.newSession(server.state.userByName("stu1"));
		for (Class<?>[] s : SCREENS) {
			show(s[0]);
			assertEquals("otherLogin", started(Activity_login.class).getStringExtra("LONGIN"));
		}
	}
}
