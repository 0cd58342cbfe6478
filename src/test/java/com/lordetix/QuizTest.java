package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Jobs 10 to 14: spelling, picture quiz, listening quiz, card and sentence tests, matching. */
public class QuizTest extends AppTestBase {
	State.User user;
	State.Unit unit;

	/** Logs stu1 in, its textbook at the unit given (111: grade category 1, 211: category 3). */
	void start(int unitId) throws Exception {
		user = server.state.userByName("stu1");
		unit = server.state.units.get(unitId);
		user.unitId = unitId;
		user.termId = unit.term.id;
		login("stu1", "pass1234");
		started(Activity_home.class);
	}

	State.Mode mode(String name) {
		return user.progress(unit.id).mode(name);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown text view under v with exactly text, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps text as a finger would: on the nearest clickable view or list row holding it. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertTrue("not shown: " + text, v != null);
		for (; !v.hasOnClickListeners(); v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), 0);
				return;
			}
		}
		v.performClick();
	}

	static void waitText(Activity a, int id, String s) throws Exception {
		waitFor(() -> text(a, id).equals(s));
	}

	/** Runs the main looper 600 ms on (the screens' delayed steps). */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Waits until a choice quiz has loaded its question, right among the choices. */
	static void loaded(Activity a, String right) throws Exception {
		waitFor(() -> {
			later(); // the list is sized 500 ms after it is filled
			return a.findViewById(R.id.progressBar_test).getVisibility() == View.GONE
					&& find(a.findViewById(R.id.listView1), right) != null;
		});
	}

	void answered(String mode, int n) throws Exception {
		waitFor(() -> mode(mode).answers.size() >= n);
	}

	/** Answers the first n questions of a choice quiz (by word name or by meaning), wrongly on question 2 only. */
	void quiz(Activity a, String mode, boolean byName, int n) throws Exception {
		View list = a.findViewById(R.id.listView1);
		for (int q = 1; q <= n; q++) {
			State.Word w = unit.words.get(q - 1);
			String right = byName ? w.name : w.meaning, pick = right;
			loaded(a, right);
			assertEquals(q + "/6", text(a, R.id.textViewprogress));
			for (int i = 0; q == 2 && pick.equals(right); i++) {
				State.Word x = unit.words.get(i);
				pick = find(list, byName ? x.name : x.meaning) != null ? byName ? x.name : x.meaning : pick;
			}
			tap(list, pick);
			if (q < 6) {
				answered(mode, q);
			}
			a.findViewById(R.id.ll_next).performClick();
			later();
		}
	}

	/**
	 * The result screen shows the round (5 right, 1 wrong, the coins) and, in the mode's row of the unit progress,
	 * the score 83; the wrong-word book on the server holds the word answered wrongly.
	 */
	void result(Class<? extends Activity> screen, int coins, int row) throws Exception {
		Activity r = next(screen);
		assertEquals(r.getString(R.string.CorrectAnswers) + ":5", text(r, R.id.tv_correct_ans));
		assertEquals(r.getString(R.string.WrongAnswers) + ":1", text(r, R.id.tv_wrong_ans));
		assertTrue(text(r, R.id.tv_total_points).startsWith(r.getString(R.string.NowPoints) + ":" + coins));
		waitText(r, row, "83" + r.getString(R.string.points));
		assertEquals("[" + unit.words.get(1).id + "]", user.wrong.keySet().toString());
	}

	void type(Activity a, String word) {
		for (char c : word.toCharArray()) {
			a.findViewById(a.getResources().getIdentifier("bt_" + c, "id", a.getPackageName())).performClick();
		}
	}

	@Test
	public void spelling() throws Exception {
		start(111);
		Activity_spell a = show(Activity_spell.class, new Intent());
		for (int q = 1; q <= 6; q++) {
			waitText(a, R.id.textViewprogress, q + "/6");
			assertEquals(unit.words.get(q - 1).meaning, text(a, R.id.text_word));
			// on question 2 "don't know" twice: a hint, then the word is shown and counted wrong
			type(a, q == 2 ? "" : unit.words.get(q - 1).name);
			a.findViewById(R.id.text_go).performClick();
			if (q == 2) {
				a.findViewById(R.id.text_go).performClick();
			}
			String seq = String.valueOf(q);
			waitFor(() -> a.submitdata != null && seq.equals(a.submitdata.seqNo)); // the reply came
			a.findViewById(R.id.text_go).performClick();
		}
		result(ActivityUnit1.class, 10, R.id.text_view_spelling);
	}

	@Test
	public void pictureQuiz() throws Exception {
		start(111);
		quiz(show(LookPictureActivity.class, new Intent()), "wordImg", true, 6);
		result(ActivityLookPicResult.class, 5, R.id.look_picture_tv_per);
	}

	@Test
	public void listeningQuiz() throws Exception {
		start(111);
		quiz(show(HearingActivity.class, new Intent()), "listen", false, 6);
		result(ActivityHearingResult.class, 5, R.id.text_view_listen);
	}

	@Test
	public void cardTest() throws Exception {
		start(111);
		quiz(show(Activity_Test.class, new Intent()), "cardTest", false, 6);
		result(ActivityFlashTestResult.class, 5, R.id.text_view_card);
	}

	@Test
	public void sentenceTest() throws Exception {
		start(211);
		quiz(show(Activity_Test_New.class, new Intent()), "test", true, 6);
		result(ActivityTestResult.class, 5, R.id.text_view_test);
	}

	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void matching() throws Exception {
		start(111);
		Activity_match a = show(Activity_match.class, new Intent());
		View grid = a.findViewById(R.id.grid_match);
		waitFor(() -> {
			later(); // the cards turn over
			return find(grid, unit.words.get(0).name) != null;
		});
		tap(grid, unit.words.get(0).name);
		tap(grid, unit.words.get(1).meaning);
		for (State.Word w : unit.words) {
			later();
			tap(grid, w.name);
			tap(grid, w.meaning);
		}
		later();
		Activity_match_result r = next(Activity_match_result.class);
		int best = user.progress(unit.id).bestMatchTime;
		assertTrue(best > 0 && text(r, R.id.textViewtotaltime).endsWith(" " + best));
		waitText(r, R.id.textViewsmybesttime, r.getString(R.string.my_best_time) + best + r.getString(R.string.seconds));
		// one wrong pair: two words wrong, 2 coins
		assertEquals(r.getString(R.string.win_coins) + 2 + r.getString(R.string.kuaihua_coin), text(r, R.id.textViewwincoin));
	}

	@Test
	public void quizzesResumeWhereLeft() throws Exception {
		start(211);
		Object[][] quizzes = {{LookPictureActivity.class, "wordImg", true}, {HearingActivity.class, "listen", false},
				{Activity_Test.class, "cardTest", false}, {Activity_Test_New.class, "test", true}};
		for (Object[] z : quizzes) {
			Class<? extends Activity> c = ((Class<?>) z[0]).asSubclass(Activity.class);
			Activity a = show(c, new Intent());
			quiz(a, (String) z[1], (Boolean) z[2], 2);
			a.findViewById(R.id.imageViewback).performClick();
			a = show(c, new Intent());
			loaded(a, (Boolean) z[2] ? unit.words.get(2).name : unit.words.get(2).meaning);
			assertEquals("3/6 1 1", text(a, R.id.textViewprogress) + " " + text(a, R.id.textRight) + " "
					+ text(a, R.id.textWrong));
		}
	}

	@Test
	public void offlineCheckOnlyWarns() throws Exception {
		start(111);
		Activity_spell a = show(Activity_spell.class, new Intent());
		waitText(a, R.id.textViewprogress, "1/6");
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		type(a, "apple");
		a.findViewById(R.id.text_go).performClick();
		later();
		assertEquals(a.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
		assertTrue(mode("spell").answers.isEmpty());
		// online again: the same key takes the answer
		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.text_go).performClick();
		answered("spell", 1);
		assertEquals(Boolean.TRUE, mode("spell").answers.get(1));
	}
}
