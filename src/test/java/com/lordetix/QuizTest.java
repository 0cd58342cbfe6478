package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import stubserver.State;

/** Jobs 10 to 14: spelling, picture quiz, listening quiz, card and sentence tests, matching. */
public class QuizTest extends AppTestBase {
	State.User user;
	State.Unit unit;

	/** Logs stu1 in at the unit given (111: grade category 1, 211: category 3). */
	void start(int unitId) throws Exception {
		user = server.state.userByName("stu1");
		unit = server.state.units.get(unitId);
		user.unitId = unitId;
		user.termId = unit.term.id;
		user.versionId = unit.term.version.id;
		login("stu1", "pass1234");
		started(Activity_home.class);
	}

	State.Mode mode(String name) {
		return user.progress(unit.id).mode(name);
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

	static void waitText(final Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(id)).getText().toString().equals(s);
			}
		});
	}

	/** Runs the main looper 300 ms on (the screens' delayed steps). */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	void answered(final State.Mode m, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.answers.size() >= n;
			}
		});
	}

	/** A choice in list other than right. */
	String other(View list, String right) {
		for (State.Word w : unit.words) {
			for (String t : new String[] {w.name, w.meaning}) {
				if (!t.equals(right) && find(list, t) != null) {
					return t;
				}
			}
		}
		throw new AssertionError("no other choice");
	}

	/** Answers the questions qs of a choice quiz (by word name or by meaning), wrongly on question 2 only. */
	void quiz(Activity a, String mode, List<State.Word> qs, boolean byName) throws Exception {
		View list = a.findViewById(R.id.listView1);
		for (int q = 1; q <= qs.size(); q++) {
			waitText(a, R.id.textViewprogress, q + "/" + qs.size());
			later();
			String right = byName ? qs.get(q - 1).name : qs.get(q - 1).meaning;
			tap(list, q == 2 ? other(list, right) : right);
			if (q < qs.size()) {
				answered(mode(mode), q);
			}
			a.findViewById(R.id.ll_next).performClick();
			later();
		}
	}

	/** The result screen shows the round: right, wrong and coins; the server has the word answered wrongly. */
	void result(Activity r, int right, int wrong, int coins, State.Word wrongWord) {
		assertEquals(r.getString(R.string.CorrectAnswers) + ":" + right, text(r, R.id.tv_correct_ans));
		assertEquals(r.getString(R.string.WrongAnswers) + ":" + wrong, text(r, R.id.tv_wrong_ans));
		assertTrue(text(r, R.id.tv_total_points).startsWith(r.getString(R.string.NowPoints) + ":" + coins));
		assertTrue(user.wrong.containsKey(wrongWord.id) && user.wrong.size() == 1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void spelling() throws Exception {
		start(111);
		Activity_spell a = show(Activity_spell.class, new Intent());
		for (int q = 1; q <= 6; q++) {
			waitText(a, R.id.textViewprogress, q + "/6");
			assertEquals(unit.words.get(q - 1).meaning, text(a, R.id.text_word));
			if (q == 2) {
				// "don't know" twice: a hint, then the answer is shown and counted wrong
				a.findViewById(R.id.text_go).performClick();
			} else {
				for (char c : unit.words.get(q - 1).name.toCharArray()) {
					a.findViewById(a.getResources().getIdentifier("bt_" + c, "id", a.getPackageName())).performClick();
				}
			}
			a.findViewById(R.id.text_go).performClick();
			answered(mode("spell"), q);
			a.findViewById(R.id.text_go).performClick();
		}
		result(next(ActivityUnit1.class), 5, 1, 10, unit.words.get(1));
	}

	@Test
	public void pictureQuiz() throws Exception {
		start(111);
		quiz(show(LookPictureActivity.class, new Intent()), "wordImg", unit.words, true);
		result(next(ActivityLookPicResult.class), 5, 1, 5, unit.words.get(1));
	}

	@Test
	public void listeningQuiz() throws Exception {
		start(111);
		quiz(show(HearingActivity.class, new Intent()), "listen", unit.words, false);
		result(next(ActivityHearingResult.class), 5, 1, 5, unit.words.get(1));
	}

	@Test
	public void cardTest() throws Exception {
		start(111);
		quiz(show(Activity_Test.class, new Intent()), "cardTest", unit.words, false);
		result(next(ActivityFlashTestResult.class), 5, 1, 5, unit.words.get(1));
	}

	@Test
	public void sentenceTest() throws Exception {
		start(211);
		quiz(show(Activity_Test_New.class, new Intent()), "test", unit.words, true);
		result(next(ActivityTestResult.class), 5, 1, 5, unit.words.get(1));
	}

	@Test
	public void matching() throws Exception {
		start(111);
		Activity_match a = show(Activity_match.class, new Intent());
		final View grid = a.findViewById(R.id.grid_match);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later();
				for (View p = grid; p != null && p.getParent() instanceof View; p = (View) p.getParent()) System.out.println("GRID " + p + " " + p.getWidth() + "x" + p.getHeight() + " " + p.getMeasuredHeight());
				return find(grid, unit.words.get(0).name) != null;
			}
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
		System.out.println(text(r, R.id.textViewtotaltime) + " " + text(r, R.id.textViewwincoin) + " " + text(r, R.id.textViewsmybesttime));
	}
}
