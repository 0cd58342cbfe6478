/*
 * Robolectric tests that drive the vocabulary-tab contests and check both the screens and the
 * charts. The shared static helpers chain as follows: `vocabularyTab` logs in and waits for the
 * contest profile; `dialog` waits for the newest dialog holding a given view; `answer` clicks
 * through questions by comparing each option with the shown right answer; `backKeyAsksFirst`
 * checks that the back key only raises a prompt. The tests play a three-question match, end it and
 * follow its score into the league and week charts. They also check the "-" rank of a pupil with
 * no league score, and the alerts once tickets and chances are spent.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;
import module.common.http.MyHttpUtils;
import module.vocabulary.MatchChartsBean;

/** Job 19: the league match; and the steps the vocabulary-tab contests (jobs 18 to 20) share. */
public class MatchTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** stu1 logs in and opens the vocabulary tab, which loads the contest profile. */
	static Activity_home vocabularyTab() throws Exception {
		login("stu1", "pass1234");
		final Activity_home h = next(Activity_home.class);
		h.findViewById(R.id.lin_vocabulary).performClick();
		// The class name is filled only after the contest profile has arrived, so callers click on
		// a loaded screen.
		waitFor(() -> text(h, R.id.tv_classname).length() > 0);
		return h;
	}

	/** The dialog shown last, once it is showing and holds the view id. */
	static Dialog dialog(final int id) throws Exception {
		// All three conditions are re-read on each poll: the latest dialog may be an earlier one
		// that is still showing, so the view id tells the wanted dialog apart.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Answers a contest screen's next questions, the right ones first, and waits out the last feedback. */
	static void answer(final Activity a, int right, int wrong) throws Exception {
		for (int i = 0; i < right + wrong; i++) {
			// Before each question, waits until the options are filled and the previous answer's
			// feedback is hidden again.
			waitFor(() -> text(a, R.id.tv_option_first).length() > 0
					&& a.findViewById(R.id.tv_answer_right).getVisibility() != View.VISIBLE);
			for (int id : new int[] {R.id.tv_option_first, R.id.tv_option_second, R.id.tv_option_third,
					R.id.tv_option_fourth}) {
				// The `==` compares "this option is the right answer" with "this question should
				// be answered right". For right=3, wrong=0, questions 0 to 2 all click the option
				// whose text equals `tv_answer_right`. Questions with i >= right click the first
				// option that differs from it.
				if (text(a, id).equals(text(a, R.id.tv_answer_right)) == i < right) {
					a.findViewById(id).performClick();
					break;
				}
			}
		}
		// After the last click, waits for that answer's feedback to hide, so the caller acts on a
		// settled screen.
		waitFor(() -> a.findViewById(R.id.tv_answer_right).getVisibility() != View.VISIBLE);
	}

	/** The back key only asks whether to end the round; cancel goes on with it. */
	static void backKeyAsksFirst(Activity a) throws Exception {
		// A down and an up event make one full back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The activity keeps running, so the back key only opened the end-round prompt; cancel
		// then returns to the round.
		assertFalse(a.isFinishing());
		dialog(R.id.tv_cancle).findViewById(R.id.tv_cancle).performClick();
	}

	@Test
	public void matchCreditReachesLeagueAndWeekCharts() throws Exception {
		vocabularyTab().findViewById(R.id.ib_vocabulary_match).performClick();
		next(Activity_Vocabulary_MatchHome.class).findViewById(R.id.rl_match).performClick();
		// Confirms the start prompt that the match button raises.
		dialog(R.id.tv_cancle).findViewById(R.id.tv_confirm).performClick();
		Activity_Match_Answer a = next(Activity_Match_Answer.class);
		answer(a, 3, 0);
		backKeyAsksFirst(a);
		// The back arrow asks the same question; here confirm ends the round and brings up the
		// score dialog.
		a.findViewById(R.id.iv_back).performClick();
		dialog(R.id.tv_cancle).findViewById(R.id.tv_confirm).performClick();
		Dialog d = dialog(R.id.tv_currentscore);
		assertEquals("50", text(d, R.id.tv_currentscore));
		// Three right answers out of three show the all-right panel and hide the part-right one.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_allright).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_partright).getVisibility());
		d.findViewById(R.id.tv_dialog_back1).performClick();

		// Opens the match home directly for user 1 and waits for its match type, so the chart
		// button acts on loaded data.
		final Activity_Vocabulary_MatchHome m = show(Activity_Vocabulary_MatchHome.class,
				new Intent().putExtra("userId", 1));
		waitFor(() -> text(m, R.id.tv_match_type).equals("区域联赛"));
		m.findViewById(R.id.rl_charts_match).performClick();
		final Activity_Charts_League l = next(Activity_Charts_League.class);
		// The league chart shows the 50 points just earned as the pupil's own score.
		waitFor(() -> l.findViewById(R.id.tv_myself_score) != null && text(l, R.id.tv_myself_score).equals("50分"));
		final Activity_Charts_Week w = show(Activity_Charts_Week.class,
				new Intent().putExtra("gradeId", 3).putExtra("schoolId", 1));
		waitFor(() -> w.findViewById(R.id.lv_charts) != null);
		ListView lv = (ListView) w.findViewById(R.id.lv_charts);
		// The week chart for grade 3, school 1 lists the scorer in its last row, with the same 50
		// points.
		MatchChartsBean last = (MatchChartsBean) lv.getAdapter().getItem(lv.getCount() - 1);
		assertEquals("Li Lei", last.getName());
		assertEquals(50, last.getScore());
	}

	@Test
	public void pupilWithNoLeagueScoreSeesNoRank() throws Exception {
		login("stu1", "pass1234");
		next(Activity_home.class);
		final Activity_Vocabulary_MatchHome m = show(Activity_Vocabulary_MatchHome.class,
				new Intent().putExtra("userId", 1));
		waitFor(() -> text(m, R.id.tv_match_type).equals("区域联赛"));
		m.findViewById(R.id.rl_charts_match).performClick();
		final Activity_Charts_League l = next(Activity_Charts_League.class);
		// Switches the league chart to the school's pupils.
		l.findViewById(R.id.tv_campus).performClick();
		// the pupil's own row on the school's pupils page
		final ViewGroup pages = (ViewGroup) l.findViewById(R.id.mViewPager);
		// The view pager can hold several pages, so each child is searched for an own-rank field
		// showing "-".
		waitFor(() -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				TextView rank = (TextView) pages.getChildAt(i).findViewById(R.id.tv_myself_rank);
				if (rank.getText().toString().equals("-")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void usedUpTicketsAndHeartsShowTheirAlerts() throws Exception {
		login("stu1", "pass1234");
		next(Activity_home.class);
		// Nine requests go to the server before the screen opens; `i % 2` alternates type 0 and 1,
		// giving five of type 0 and four of type 1. The later asserts show that both counters are
		// then spent.
		for (int i = 0; i < 9; i++) {
			MyHttpUtils.postTextFromUrl(AppConstants.MAIN_Vocabulary_URL + "?parameter={\"businessCode\":\"Practice\","
					+ "\"actionCode\":\"24\",\"operationCode\":{\"userId\":1,\"type\":" + i % 2 + "}}");
		}
		final Activity_Vocabulary_MatchHome m = show(Activity_Vocabulary_MatchHome.class,
				new Intent().putExtra("userId", 1));
		// Waits until the ticket count has loaded as "0" before pressing the button it guards.
		waitFor(() -> text(m, R.id.tv_wordsking_ticket).equals("0"));
		m.findViewById(R.id.rl_wordsking).performClick();
		Dialog d = dialog(R.id.tv_msg);
		assertEquals("您的月票已经用完了。", text(d, R.id.tv_msg));
		// Dismisses the first alert, so the next `dialog` call finds the match alert rather than
		// this one.
		d.findViewById(R.id.tv_confirm).performClick();
		m.findViewById(R.id.rl_match).performClick();
		assertEquals("您今天的测验机会用完了。", text(dialog(R.id.tv_msg), R.id.tv_msg));
	}
}
