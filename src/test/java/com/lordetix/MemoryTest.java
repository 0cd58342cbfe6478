package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.pretest.TestBean;
import stubserver.State;

/** Job 21: word memory training. */
public class MemoryTest extends AppTestBase {
	ActivityController<Activity_home> home;

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String dialog() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg));
	}

	/** Runs the looper with its clock moving (the words' sounds play in looper time) until cond holds. */
	static void play(Callable<Boolean> cond) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.call();
		});
	}

	/** Waits until v can be clicked. */
	static void until(View v) throws Exception {
		play(() -> v.isShown() && v.isEnabled());
	}

	/** Ticks the right (or a wrong) choice of each question of a quiz screen, submits, returns the result shown. */
	static String answer(Activity a, boolean right) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list_test);
		View more = a.findViewById(R.id.tv_continuestudy);
		waitFor(() -> list.getAdapter() != null && a.findViewById(R.id.tv_submit).isShown()
				&& (more == null || !more.isShown()));
		int[] ids = {R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4};
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TestBean b = (TestBean) list.getAdapter().getItem(i);
			Map<?, ?>[] c = {b.getChoice1(), b.getChoice2(), b.getChoice3(), b.getChoice4()};
			int k = 0;
			while (((String) c[k].get("def")).startsWith("right") != right) {
				k++;
			}
			((RadioGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.rg_answer)).check(ids[k]);
		}
		a.findViewById(R.id.tv_submit).performClick();
		until(more == null ? a.findViewById(R.id.tv_intostudy) : more);
		return dialog();
	}

	/** Logs in, opens the memory tab and presses "start": a new program opens with its pre-test. */
	Activity_PreTest preTest() throws Exception {
		login("stu1", "pass1234");
		home = Robolectric.buildActivity(Activity_home.class, started(Activity_home.class)).setup();
		home.get().findViewById(R.id.lin_memory).performClick();
		waitFor(() -> !text(home.get().findViewById(R.id.text_book_name)).isEmpty());
		home.get().findViewById(R.id.button_start_memory).performClick();
		return next(Activity_PreTest.class);
	}

	/** Answers words on the memory screen: "I know" (or "not sure"), then "remembered right". */
	static void learn(Activity_Start_Memory m, int words) throws Exception {
		for (int w = 0; w < words; w++) {
			until(m.findViewById(R.id.fl_i_kown));
			m.findViewById(w % 2 == 0 ? R.id.fl_i_kown : R.id.fl_i_unsureness).performClick();
			m.findViewById(R.id.fl_memory_right).performClick();
		}
	}

	/** Back on the home screen the memory tab shows the program's record again. */
	void backHome(String total) throws Exception {
		home.pause().resume();
		waitFor(() -> text(home.get().findViewById(R.id.total_number_words)).equals(total));
	}

	static <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
		return show(cls, new Intent(from.getIntent()).setClass(from, cls));
	}

	@Test
	public void preTestLearningAndFinalTestAreSavedAndShown() throws Exception {
		Activity_PreTest p = preTest();
		p.findViewById(R.id.rl_start_test).performClick();
		assertTrue(answer(p, true).startsWith("您正确回答了：10/10"));
		// a listening question shows its answer once marked
		ListView list = (ListView) p.findViewById(R.id.list_test);
		assertTrue(text(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_content)).matches(".*\\(答案：.+\\)"));
		p.findViewById(R.id.tv_intostudy).performClick();
		learn(next(Activity_Start_Memory.class), 12);
		// all 12 words of the program learned: the final test
		Activity_AfterTest a = next(Activity_AfterTest.class);
		a.findViewById(R.id.rl_start_test).performClick();
		assertTrue(answer(a, true).startsWith("正确率=100% 成绩达标"));
		a.findViewById(R.id.tv_continuestudy).performClick();
		assertTrue(text(a.findViewById(R.id.tv_afterhint)).startsWith("您已完成本课程的学习"));
		a.findViewById(R.id.rl_tongbu).performClick();
		Activity_SynchroTest s = next(Activity_SynchroTest.class);
		s.findViewById(R.id.tv_start_test).performClick();
		answer(s, false);
		s.findViewById(R.id.tv_continuestudy).performClick();
		assertTrue(next(Activity_AfterTest.class).findViewById(R.id.rl_study_after).isShown());
		backHome("12个");
		assertEquals(100, ((ProgressBar) home.get().findViewById(R.id.memory_progressBar)).getProgress());
		// the program done, its chest (shown closed: not yet taken) gives 5 coins a word
		View chest = home.get().findViewById(R.id.activity_word_image);
		waitFor(() -> shadowOf(((ImageView) chest).getDrawable()).getCreatedFromResId() == R.drawable.closing);
		chest.performClick();
		play(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_to_tv_number) != null);
		assertEquals("恭喜你获得60个金币", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_to_tv_number)));
	}

	@Test
	public void lowScoresWarnAndThreeFailedFinalTestsRelearn() throws Exception {
		Activity_PreTest p = preTest();
		p.findViewById(R.id.rl_start_test).performClick();
		answer(p, false);
		p.findViewById(R.id.tv_intostudy).performClick();
		assertTrue(text(p.findViewById(R.id.tv_waring)).startsWith("正确率=0%<30%"));
		p.findViewById(R.id.tv_confirm_into).performClick();
		Activity_Start_Memory m = next(Activity_Start_Memory.class);
		until(m.findViewById(R.id.fl_i_kown));
		m.findViewById(R.id.ll_tongbu_exercise).performClick();
		assertEquals("您必须学习10个词才能进行练习", dialog());
		// the final test as the memory screen opens it: three failed tries lead back to the pre-test
		Activity_AfterTest a = open(Activity_AfterTest.class, m);
		a.findViewById(R.id.rl_start_test).performClick();
		for (int i = 0; i < 3; i++) {
			answer(a, false);
			a.findViewById(R.id.tv_continuestudy).performClick();
		}
		assertEquals("重新学习", text(a.findViewById(R.id.tv_tongbu)));
		a.findViewById(R.id.rl_tongbu).performClick();
		Intent again = started(Activity_PreTest.class);
		show(Activity_PreTest.class, again);
		// a session the engine no longer knows closes the memory screen and the pre-test
		a.getSharedPreferences("SESSION", 0).edit().putString("memoryjid", "JSESSIONID=gone").commit();
		Activity_Start_Memory gone = show(Activity_Start_Memory.class, m.getIntent());
		waitFor(gone::isFinishing);
		assertEquals("服务器异常，请重新进入", ShadowToast.getTextOfLatestToast());
		Activity_PreTest noList = show(Activity_PreTest.class, again);
		waitFor(noList::isFinishing);
	}

	@Test
	public void practiceScreensHelpAndRecoveringKnownWords() throws Exception {
		Activity_Start_Memory m = open(Activity_Start_Memory.class, preTest());
		learn(m, 3);
		until(m.findViewById(R.id.fl_i_kown));
		m.findViewById(R.id.ib_helps).performClick();
		next(Activity_Helps.class).findViewById(R.id.rl_start_study).performClick();
		m = next(Activity_Start_Memory.class);
		until(m.findViewById(R.id.fl_i_kown));
		m.findViewById(R.id.ll_zonghe_exercise).performClick();
		Activity_SyntheticalTest z = next(Activity_SyntheticalTest.class);
		z.findViewById(R.id.tv_start_test).performClick();
		assertTrue(answer(z, true).startsWith("正确率=100%"));
		z.findViewById(R.id.tv_continuestudy).performClick();
		next(Activity_Start_Memory.class);
		backHome("12个");
		home.get().findViewById(R.id.button_master_word).performClick();
		Activity_RecoverWord r = next(Activity_RecoverWord.class);
		View n = r.findViewById(R.id.tv_wordNum);
		waitFor(() -> text(n).equals("已知词汇：3个"));
		r.findViewById(R.id.tv_allcheck).performClick();
		r.findViewById(R.id.tv_recover).performClick();
		waitFor(() -> text(n).equals("已知词汇：0个"));
		// the words are unlearned again: the program shows as not started
		backHome("暂未学习");
	}

	@Test
	public void thirtyWordsLearnedBringTheEffectTest() throws Exception {
		// Grade 7, term 2: a program of 36 words
		State.User u = server.state.userByName("stu1");
		u.termId = 22;
		u.unitId = 221;
		Activity_PreTest p = preTest();
		p.findViewById(R.id.rl_start_test).performClick();
		answer(p, true);
		p.findViewById(R.id.tv_intostudy).performClick();
		learn(next(Activity_Start_Memory.class), 30);
		Activity_EffectTest e = next(Activity_EffectTest.class);
		e.findViewById(R.id.rl_start_test).performClick();
		assertTrue(answer(e, true).startsWith("正确率=100%"));
		e.findViewById(R.id.tv_continuestudy).performClick();
		// learning goes on, with no second effect test until 30 more words
		learn(next(Activity_Start_Memory.class), 1);
		backHome("36个");
	}
}
