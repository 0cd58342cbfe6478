/*
 * One test runs an English-to-Chinese monthly race from the vocabulary tab's match home. It
 * answers three questions and checks each shown word against the grade-3 words in the stub server
 * state. It then quits through the confirm dialog and reads a score of 32 and one error word.
 * Finally it checks that the per-mode and overall rankings show the same 32, and that the help
 * page opens.
 */
package com.lordetix;

import static com.lordetix.MatchTest.dialog;
import static com.lordetix.MatchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** Job 18: the monthly race (WordsKing). */
public class WordsKingTest extends AppTestBase {

	@Test
	public void raceScoreReachesResultErrorWordsAndRankings() throws Exception {
		MatchTest.vocabularyTab().findViewById(R.id.ib_vocabulary_match).performClick();
		Activity_Vocabulary_MatchHome m = next(Activity_Vocabulary_MatchHome.class);
		m.findViewById(R.id.rl_wordsking).performClick();
		final Activity_WordsKing_Home h = next(Activity_WordsKing_Home.class);
		// The race home adds its mode entries after loading, so findViewById can give null until
		// then.
		waitFor(() -> h.findViewById(R.id.ll_english_chinese) != null);
		h.findViewById(R.id.ll_english_chinese).performClick();
		dialog(R.id.tv_cancle).findViewById(R.id.tv_confirm).performClick();
		Activity_WordsKing_Answer a = next(Activity_WordsKing_Answer.class);
		// a grade-3 pupil is asked grade-3 words
		for (int[] q : new int[][] {{1, 0}, {1, 0}, {0, 1}}) {
			// A question is answered only once its options are filled and the previous answer's
			// feedback is hidden, so no tap lands on the old question.
			waitFor(() -> text(a, R.id.tv_option_first).length() > 0
					&& a.findViewById(R.id.tv_answer_right).getVisibility() != View.VISIBLE);
			String word = text(a, R.id.tv_content);
			// The word is the assertion message, so a failure names the word that was not a
			// grade-3 word.
			assertTrue(word, server.state.words.values().stream()
					.anyMatch(w -> w.unit.term.gradeId == 3 && w.name.equals(word)));
			MatchTest.answer(a, q[0], q[1]);
		}
		MatchTest.backKeyAsksFirst(a);
		a.findViewById(R.id.iv_back).performClick();
		dialog(R.id.tv_cancle).findViewById(R.id.tv_confirm).performClick();
		Dialog d = dialog(R.id.tv_currentscore);
		assertEquals("32", text(d, R.id.tv_currentscore));
		d.findViewById(R.id.tv_lookerror).performClick();
		// getCount counts adapter items, so this holds whether or not the list has laid out its
		// rows.
		assertEquals(1, ((ListView) next(Activity_Vocabulary_ErrorWords.class).findViewById(R.id.lv_errorwords)).getCount());

		m.findViewById(R.id.rl_charts_wordsking).performClick();
		final Activity_Charts_WordsKing c = next(Activity_Charts_WordsKing.class);
		waitFor(() -> text(c, R.id.textView_titler).length() > 0);
		c.findViewById(R.id.tv_english_chinese_charts).performClick();
		final Activity_WordsKing_Charts s = next(Activity_WordsKing_Charts.class);
		// The same 32 appears as "32" on the per-mode ranking and as "32分" on the overall one. The
		// null check covers the time before each page has set up its views.
		waitFor(() -> s.findViewById(R.id.tv_myself_score) != null && text(s, R.id.tv_myself_score).equals("32"));
		// The tabs are tapped on c, the charts home, which Robolectric keeps alive after starting
		// s.
		c.findViewById(R.id.tv_all_charts).performClick();
		final Activity_WordsKing_AllCharts all = next(Activity_WordsKing_AllCharts.class);
		waitFor(() -> all.findViewById(R.id.tv_myself_score) != null && text(all, R.id.tv_myself_score).equals("32分"));
		c.findViewById(R.id.fl_wordsking_help).performClick();
		next(Activity_WordsKing_Help.class);
	}
}
