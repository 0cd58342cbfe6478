package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.pretest.TestBean;

/** Job 21: word memory training. */
public class MemoryTest extends AppTestBase {
	ActivityController<Activity_home> home;

	/** Runs the looper with its clock moving (the word sounds play in looper time) until v can be clicked. */
	static void until(final View v) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return v.isShown() && v.isEnabled();
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Ticks the right (or a wrong) choice of every question of a quiz screen, submits, waits for the result. */
	static String answer(Activity a, boolean right) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.list_test);
		final View submit = a.findViewById(R.id.tv_submit);
		final View more = a.findViewById(R.id.tv_continuestudy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && submit.isShown() && (more == null || !more.isShown());
			}
		});
		int[] ids = {R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4};
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TestBean b = (TestBean) list.getAdapter().getItem(i);
			HashMap<?, ?>[] c = {b.getChoice1(), b.getChoice2(), b.getChoice3(), b.getChoice4()};
			int k = 0;
			while (((String) c[k].get("def")).startsWith("right") != right) {
				k++;
			}
			((RadioGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.rg_answer)).check(ids[k]);
		}
		a.findViewById(R.id.tv_submit).performClick();
		until(a.findViewById(a instanceof Activity_PreTest ? R.id.tv_intostudy : R.id.tv_continuestudy));
		return dialog();
	}

	static String dialog() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_msg);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Logs in, opens the memory tab and presses "start": the app opens the pre-test of a new program. */
	Activity_PreTest preTest() throws Exception {
		login("stu1", "pass1234");
		home = Robolectric.buildActivity(Activity_home.class, started(Activity_home.class)).setup();
		home.get().findViewById(R.id.lin_memory).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home.get(), R.id.text_book_name).length() > 0;
			}
		});
		home.get().findViewById(R.id.button_start_memory).performClick();
		return next(Activity_PreTest.class);
	}

	/** Answers words on the memory screen: "I know" (or "not sure") and "remembered right". */
	static void learn(Activity_Start_Memory m, int words) throws Exception {
		for (int w = 0; w < words; w++) {
			until(m.findViewById(R.id.fl_i_kown));
			m.findViewById(w % 2 == 0 ? R.id.fl_i_kown : R.id.fl_i_unsureness).performClick();
			m.findViewById(R.id.fl_memory_right).performClick();
		}
	}

	/** Shows the home screen again; the memory tab reloads the program's record and shows its word count. */
	void backHome(final String total) throws Exception {
		home.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home.get(), R.id.total_number_words).equals(total);
			}
		});
	}

	@Test
	public void preTestLearningAndFinalTestAreSavedAndShown() throws Exception {
		Activity_PreTest p = preTest();
		p.findViewById(R.id.rl_start_test).performClick();
		assertTrue(answer(p, true).startsWith("您正确回答了：10/10"));
		// a listening question shows its answer once marked
		ListView list = (ListView) p.findViewById(R.id.list_test);
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.tv_content).matches(".*\\(答案：.+\\)"));
		p.findViewById(R.id.tv_intostudy).performClick();
		Activity_Start_Memory m = next(Activity_Start_Memory.class);
		learn(m, 12);
		// all 12 words of the program learned: the final test
		Activity_AfterTest a = next(Activity_AfterTest.class);
		a.findViewById(R.id.rl_start_test).performClick();
		assertTrue(answer(a, true).startsWith("正确率=100% 成绩达标"));
		a.findViewById(R.id.tv_continuestudy).performClick();
		assertTrue(text(a, R.id.tv_afterhint).startsWith("您已完成本课程的学习"));
		a.findViewById(R.id.rl_tongbu).performClick();
		Activity_SynchroTest s = next(Activity_SynchroTest.class);
		s.findViewById(R.id.tv_start_test).performClick();
		answer(s, false);
		s.findViewById(R.id.tv_continuestudy).performClick();
		assertTrue(next(Activity_AfterTest.class).findViewById(R.id.rl_study_after).isShown());
		backHome("12个");
		assertEquals(100, ((android.widget.ProgressBar) home.get().findViewById(R.id.memory_progressBar)).getProgress());
	}

	@Test
	public void lowScoresWarnAndThreeFailedFinalTestsRelearn() throws Exception {
		Activity_PreTest p = preTest();
		p.findViewById(R.id.rl_start_test).performClick();
		answer(p, false);
		p.findViewById(R.id.tv_intostudy).performClick();
		assertTrue(text(p, R.id.tv_waring).startsWith("正确率=0%<30%"));
		p.findViewById(R.id.tv_confirm_into).performClick();
		Activity_Start_Memory m = next(Activity_Start_Memory.class);
		until(m.findViewById(R.id.fl_i_kown));
		m.findViewById(R.id.ll_tongbu_exercise).performClick();
		assertEquals("您必须学习10个词才能进行练习", dialog());
		// the final test as the memory screen opens it; three failed tries lead back to the pre-test
		Activity_AfterTest a = show(Activity_AfterTest.class, new Intent(m.getIntent()).setClass(m, Activity_AfterTest.class)
				.putExtra("quizNum", 0).putExtra("flag", "noend"));
		a.findViewById(R.id.rl_start_test).performClick();
		for (int i = 0; i < 3; i++) {
			answer(a, false);
			a.findViewById(R.id.tv_continuestudy).performClick();
		}
		assertEquals("重新学习", text(a, R.id.tv_tongbu));
		a.findViewById(R.id.rl_tongbu).performClick();
		next(Activity_PreTest.class);
		// a session the engine no longer knows closes the memory screen
		a.getSharedPreferences("SESSION", 0).edit().putString("memoryjid", "JSESSIONID=gone").commit();
		final Activity_Start_Memory gone = show(Activity_Start_Memory.class, m.getIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gone.isFinishing();
			}
		});
		assertEquals("服务器异常，请重新进入", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void practiceScreensHelpAndRecoveringKnownWords() throws Exception {
		Activity_PreTest p = preTest();
		Activity_Start_Memory m = show(Activity_Start_Memory.class, new Intent(p.getIntent()).setClass(p, Activity_Start_Memory.class));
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
		m = next(Activity_Start_Memory.class);
		Activity_EffectTest e = show(Activity_EffectTest.class, new Intent(m.getIntent()).setClass(m, Activity_EffectTest.class));
		e.findViewById(R.id.rl_start_test).performClick();
		assertTrue(answer(e, true).startsWith("正确率=100%"));
		e.findViewById(R.id.tv_continuestudy).performClick();
		next(Activity_Start_Memory.class);
		backHome("12个");
		home.get().findViewById(R.id.button_master_word).performClick();
		final Activity_RecoverWord r = next(Activity_RecoverWord.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(r, R.id.tv_wordNum).equals("已知词汇：3个");
			}
		});
		r.findViewById(R.id.tv_allcheck).performClick();
		r.findViewById(R.id.tv_recover).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(r, R.id.tv_wordNum).equals("已知词汇：0个");
			}
		});
		// the words are unlearned again: the program shows as not started
		backHome("暂未学习");
	}
}
