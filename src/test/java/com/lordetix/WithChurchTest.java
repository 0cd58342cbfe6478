/*
 * These tests cover the class contest reached from the vocabulary tab, and the profile form a
 * pupil with missing details is sent to. The first test builds the contest home through an
 * ActivityController so that it can pause and resume that same instance later. For the last answer
 * it points the shared static MAIN_Vocabulary_URL at a dead port, so the upload fails, and it
 * restores the URL in finally. It then resubmits the kept result from the list, checks the joined
 * mark and the 100.0% rate, and opens the history. The second test walks the form's checks in
 * order, feeds the grade choice back by hand, saves, and opens the school league.
 */
package com.lordetix;

import static com.lordetix.MatchTest.dialog;
import static com.lordetix.MatchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;

/** Job 20: the class contest, and the profile completion the vocabulary tab asks for. */
public class WithChurchTest extends AppTestBase {

	/**
	 * Reads the contest name of the i-th laid-out child, so row i must already be on screen;
	 * getChildAt gives null and this throws otherwise.
	 */
	private static String row(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.tv_withchurch_name)).getText().toString();
	}

	@Test
	public void failedUploadIsKeptAndSentAgainThenRanked() throws Exception {
		MatchTest.vocabularyTab().findViewById(R.id.ib_vocabulary_withchurch).performClick();
		// The intent the tab started is used to build a controller rather than taken through
		// next(), so the test keeps hold of the lifecycle needed for pause().resume() below.
		ActivityController<Activity_Vocabulary_WithchurchHome> hc = Robolectric.buildActivity(
				Activity_Vocabulary_WithchurchHome.class, started(Activity_Vocabulary_WithchurchHome.class)).setup();
		final ListView lv = (ListView) hc.get().findViewById(R.id.lv_withchurch);
		waitFor(() -> lv.getChildCount() == 2);
		// The arguments are the clicked view, position 1 and id 1, i.e. the second contest row.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity_WithChurch_Answer a = next(Activity_WithChurch_Answer.class);
		MatchTest.answer(a, 5, 0);
		MatchTest.backKeyAsksFirst(a);
		String url = AppConstants.MAIN_Vocabulary_URL;
		Dialog d;
		try {
			// no network answer for the upload
			AppConstants.MAIN_Vocabulary_URL = "http://127.0.0.1:1/";
			MatchTest.answer(a, 1, 0);
			d = dialog(R.id.tv_dialog_back1);
		} finally {
			AppConstants.MAIN_Vocabulary_URL = url;
		}
		assertEquals("上传失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		// The result dialog with its all-right block still appears even though the upload failed.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_allright).getVisibility());
		d.findViewById(R.id.tv_dialog_back1).performClick();

		// Row 1's resubmit control is expected only after this pause and resume of the same home
		// instance.
		hc.pause().resume();
		waitFor(() -> lv.getChildAt(1).findViewById(R.id.tv_againsubmit).getVisibility() == View.VISIBLE);
		lv.getChildAt(1).findViewById(R.id.tv_againsubmit).performClick();
		// Once resubmitted, the row's name gets the joined suffix, and the same tap now leads to
		// the charts instead of the answer page.
		waitFor(() -> row(lv, 1).endsWith("（已参加）"));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		final Activity_WithChurch_Charts c = next(Activity_WithChurch_Charts.class);
		waitFor(() -> text(c, R.id.tv_myself_rate).equals("100.0%"));
		hc.get().findViewById(R.id.tv_history).performClick();
		final ListView hl = (ListView) next(Activity_WithChurch_History.class).findViewById(R.id.lv_history);
		waitFor(() -> hl.getChildCount() == 2);
		// Only the start of the charts activity is checked here, not what it shows.
		hl.performItemClick(hl.getChildAt(0), 0, 0);
		started(Activity_WithChurch_Charts.class);
	}

	@Test
	public void profileCompletionChecksItsFieldsAndOpensTheLeague() throws Exception {
		// stu2 goes to textbook choice after login; the home is then shown directly with an empty
		// intent.
		login("stu2", "pass1234");
		next(Activity_choose_textbox.class);
		show(Activity_home.class, new Intent()).findViewById(R.id.lin_vocabulary).performClick();
		assertEquals("您的信息不完整，请补全。", text(dialog(R.id.tv_msg), R.id.tv_msg));
		// the loading dialog is gone
		assertFalse(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && d.findViewById(R.id.iv_loading) != null));
		dialog(R.id.tv_msg).findViewById(R.id.tv_confirm).performClick();
		final Activity_Vocabulary_PerfectInfor p = next(Activity_Vocabulary_PerfectInfor.class);
		EditText code = (EditText) p.findViewById(R.id.et_schoolcode);
		// Each save shows the next failing rule in order: empty code, then "370200" with six
		// digits failing the seven-digit rule, then "3702001" passing the code check and stopping
		// at the missing grade.
		for (String[] c : new String[][] {{"", "学校码不能为空！"}, {"370200", "学校码为7位数字！"}, {"3702001", "年级不能为空！"}}) {
			code.setText(c[0]);
			p.findViewById(R.id.tv_save).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// The valid seven-digit code left in the field is what fills in the school name.
		waitFor(() -> text(p, R.id.tv_schoolname).equals("Hillside School"));
		p.findViewById(R.id.tv_gradename).performClick();
		Intent si = started(Activity_SelectGradeAndClass.class);
		Activity_SelectGradeAndClass sel = show(Activity_SelectGradeAndClass.class, si);
		((ListView) sel.findViewById(R.id.lv_grade)).getChildAt(2).performClick();
		sel.findViewById(R.id.iv_back).performClick();
		// Robolectric does not pass one activity's result to another by itself. The grade screen's
		// result is handed over by hand, with si as the starting intent so the form can match it
		// to its request.
		shadowOf(p).receiveResult(si, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("小学三年级", text(p, R.id.tv_gradename));
		p.findViewById(R.id.tv_save).performClick();
		// With code and grade both valid, saving finishes the form.
		waitFor(p::isFinishing);

		final Activity_Vocabulary_MatchHome m = show(Activity_Vocabulary_MatchHome.class,
				new Intent().putExtra("userId", 2));
		// The league type text is set after loading, hence the wait before tapping the league
		// charts.
		waitFor(() -> text(m, R.id.tv_match_type).equals("校内联赛"));
		m.findViewById(R.id.rl_charts_match).performClick();
		next(Activity_Charts_School.class);
	}
}
