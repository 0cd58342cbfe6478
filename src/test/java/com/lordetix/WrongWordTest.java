/*
 * The tests put stu1's wrong-word entries straight into the stub server state with wrong, then log
 * in and open the book with book. The first reviews two words, answering one right and one wrong,
 * and checks the counts, the mastered flag and the lowered skill. It then restarts the book and
 * expects one word left. The second uses the mastered list's per-row buttons and its clear-all on
 * three mastered words. The third searches the book and starts a review when both words were
 * already reviewed today.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Job 17: the wrong-word book, its review and the mastered list. */
public class WrongWordTest extends AppTestBase {

	/**
	 * Set by wrong, so it is only valid after wrong has run; each test calls wrong before reading
	 * it.
	 */
	State.User stu1;

	/**
	 * The entry is keyed on wordId, so calling this again for the same word replaces the earlier
	 * entry. The tests pass either "" or State.today() as reviewed.
	 */
	void wrong(int wordId, int skilled, boolean master, String reviewed) {
		stu1 = server.state.userByName("stu1");
		State.Wrong w = new State.Wrong();
		w.wordId = wordId;
		w.skilled = skilled;
		w.master = master;
		w.reviewed = reviewed;
		stu1.wrong.put(wordId, w);
	}

	/** Logs in and opens the wrong-word book from About me, loaded. */
	ActivityController<Activity_wrong_word_All> book() throws Exception {
		login("stu1", "pass1234");
		AboutMeTest.aboutMe(next(Activity_home.class)).lin_wrong_word.performClick();
		ActivityController<Activity_wrong_word_All> all = AboutMeTest.open(Activity_wrong_word_All.class);
		// The book is returned only once its download_complete flag is set, so callers can read
		// its counts at once.
		waitFor(() -> all.get().download_complete);
		return all;
	}

	/** Picks a review choice: the word whose meaning is shown, or another one. */
	void answer(Activity_wrong_word_review r, boolean right) {
		String meaning = ((TextView) r.findViewById(R.id.textViewcorrect)).getText().toString();
		ListView grid = (ListView) r.findViewById(R.id.listView1);
		// The four choices sit two per row, so cell/2 picks the row and cell%2 the column; for
		// example, cell 3 is row 1, second column, checkBox_2.
		for (int cell = 0; cell < 4; cell++) {
			// A fresh row view is built for each cell through the adapter.
			View row = grid.getAdapter().getView(cell / 2, null, grid);
			String name = ((TextView) row.findViewById(cell % 2 == 0 ? R.id.TextViewvalAns_1 : R.id.TextViewvalAns_2))
					.getText().toString();
			boolean match = false;
			// A name is right if any word in the state has both that name and the shown meaning,
			// so two words sharing a name cannot mislead the match.
			for (State.Word w : server.state.words.values()) {
				match |= w.name.equals(name) && w.meaning.equals(meaning);
			}
			// The first cell whose match equals the wanted outcome is clicked; if no cell
			// qualifies, nothing is clicked.
			if (match == right) {
				row.findViewById(cell % 2 == 0 ? R.id.checkBox_1 : R.id.checkBox_2).performClick();
				return;
			}
		}
	}

	@Test
	public void reviewMastersAWordAndTheBookDropsIt() throws Exception {
		wrong(4716, 4, false, "");
		wrong(4718, 2, false, "");
		ActivityController<Activity_wrong_word_All> book = book();
		Activity_wrong_word_All all = book.get();
		assertEquals("共有2个错词", ((TextView) all.findViewById(R.id.wrong_tv)).getText().toString());
		all.findViewById(R.id.Immediately_learn).performClick();
		Activity_wrong_word_review r = next(Activity_wrong_word_review.class);
		// The book goes through pause and stop as if left for the review, so the restart below
		// makes it load again.
		book.pause().stop();
		ListView grid = (ListView) r.findViewById(R.id.listView1);
		ListAdapter[] shown = {null};
		for (int n = 1; n <= 2; n++) {
			// shown[0] keeps the previous adapter. A different adapter means the next question is
			// in place before it is answered, and the array is needed for the lambda to update it.
			waitFor(() -> grid.getAdapter() != null && grid.getAdapter() != shown[0]);
			shown[0] = grid.getAdapter();
			// Question 1 is answered right and question 2 wrong, giving the 1 right and 1 wrong
			// read below.
			answer(r, n == 1);
			r.findViewById(R.id.ll_next).performClick();
		}
		Activity_Review_Details done = next(Activity_Review_Details.class);
		assertEquals("1", ((TextView) r.findViewById(R.id.textRight)).getText().toString());
		assertEquals("1", ((TextView) r.findViewById(R.id.textWrong)).getText().toString());
		// The asserts tie the right answer to 4716, which was at skill 4 and is now mastered. They
		// tie the wrong one to 4718, which drops from skill 2 to 1.
		assertTrue(stu1.wrong.get(4716).master);
		assertEquals(1, stu1.wrong.get(4718).skilled);
		done.findViewById(R.id.img_complete_review).performClick();
		assertTrue(done.isFinishing());
		book.restart().start().resume();
		waitFor(() -> all.download_complete);
		// With 4716 mastered, only 4718 is still counted.
		assertEquals("共有1个错词", ((TextView) all.findViewById(R.id.wrong_tv)).getText().toString());
	}

	@Test
	public void masteredWordsGoBackOrAway() throws Exception {
		wrong(4718, 5, true, "");
		wrong(4719, 5, true, "");
		wrong(4720, 5, true, "");
		book().get().textViemastered.performClick();
		Activity_wrong_word ww = next(Activity_wrong_word.class);
		waitFor(() -> ww.download_complete);
		ListView list = (ListView) ww.findViewById(R.id.list_wrong);
		int[] buttons = {R.id.item_weong_remove, R.id.item_weong_idonot};
		// a tap on the term's heading does nothing
		list.getAdapter().getView(0, null, list).findViewById(R.id.swipe_lay_top_item).performClick();
		for (int b = 0; b < 2; b++) {
			// The count is taken before each action, and the wait then expects exactly one row
			// fewer.
			int count = list.getAdapter().getCount();
			// row 0 is the term's heading; a tap on a word opens its buttons
			list.getAdapter().getView(1, null, list).findViewById(R.id.swipe_lay_top_item).performClick();
			// Row 1 is the first word each time. The remove button deletes the entry (4718 is
			// gone), and the other button puts it back among unmastered words (4719 has master
			// false).
			list.getAdapter().getView(1, null, list).findViewById(buttons[b]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_wrong_ok).performClick();
			waitFor(() -> list.getAdapter().getCount() == count - 1);
		}
		assertFalse(stu1.wrong.containsKey(4718));
		assertFalse(stu1.wrong.get(4719).master);
		// The latest dialog is kept so the wait can tell the new confirm dialog from the last one.
		Dialog shown = ShadowDialog.getLatestDialog();
		// The clear-all then acts on the one word left, 4720, and leaves the empty view showing.
		ww.textViemastered.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != shown);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_wrong_ok).performClick();
		waitFor(() -> ww.findViewById(R.id.lin_no_wrong_word).getVisibility() == View.VISIBLE);
		assertFalse(stu1.wrong.get(4720).master);
	}

	@Test
	public void searchAndAReviewAlreadyDoneToday() throws Exception {
		wrong(4717, 2, false, State.today());
		wrong(4721, 3, false, State.today());
		Activity_wrong_word_All all = book().get();
		ListView list = (ListView) all.findViewById(R.id.list_wrong);
		for (String s : new String[] {"ban", "zzz"}) {
			((TextView) all.findViewById(R.id.ed_first_name)).setText(s);
			// The search field is given focus explicitly through the shadow before the search
			// button is tapped.
			org.robolectric.Shadows.shadowOf(all).setCurrentFocus(all.findViewById(R.id.ed_first_name));
			all.findViewById(R.id.wrong_image_search).performClick();
			waitFor(() -> all.findViewById(R.id.lin_progressBarspin).getVisibility() == View.GONE);
			if (s.equals("ban")) {
				View row = list.getAdapter().getView(0, null, list);
				assertEquals(1, list.getAdapter().getCount());
				assertEquals("banana", ((TextView) row.findViewById(R.id.textView_word)).getText().toString());
				row.findViewById(R.id.swipe_lay_top_item).performClick();
				// Tapping the found row starts the detail page with the word id as a string extra.
				assertEquals("4717", started(Activity_Word_Detail.class).getStringExtra("wordid"));
			}
		}
		// After "zzz" finds nothing, the toast shows the no-result text and the list is back to
		// three items.
		assertEquals(all.getString(R.string.Activity_wrong_word_There_no), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
		all.findViewById(R.id.Immediately_learn).performClick();
		// Because both words were reviewed today, a confirm dialog comes before the review. After
		// OK, the review counts its two words, starting at 1/2.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_wrong_ok).performClick();
		Activity_wrong_word_review r = next(Activity_wrong_word_review.class);
		waitFor(() -> ((TextView) r.findViewById(R.id.textViewprogress)).getText().toString().equals("1/2"));
	}
}
