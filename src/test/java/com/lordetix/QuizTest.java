package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubserver.State;

/** Jobs 10 to 14: spelling, picture quiz, listening quiz, card and sentence tests, matching. */
public class QuizTest extends AppTestBase {

	private State.Word byMeaning(String meaning) {
		for (State.Word w : server.state.words.values()) {
			if (w.meaning.equals(meaning)) {
				return w;
			}
		}
		throw new AssertionError(meaning);
	}

	@Test
	public void spelling() throws Exception {
		login("stu1", "pass1234");
		next(Activity_home.class);
		final Activity_spell a = show(Activity_spell.class, new Intent());
		final TextView progress = (TextView) a.findViewById(R.id.textViewprogress);
		for (int q = 1; q <= 6; q++) {
			final String p = q + "/6";
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return progress.getText().toString().equals(p);
				}
			});
			String meaning = ((TextView) a.findViewById(R.id.text_word)).getText().toString();
			State.Word w = byMeaning(meaning);
			System.out.println("Q " + q + " " + w.name);
			for (char c : w.name.toCharArray()) {
				a.findViewById(a.getResources().getIdentifier("bt_" + c, "id", a.getPackageName())).performClick();
			}
			a.findViewById(R.id.text_go).performClick();
			final State.Mode m = server.state.userByName("stu1").progress(111).mode("spell");
			final int qq = q;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return m.answers.size() == qq;
				}
			});
			Thread.sleep(300);
			a.findViewById(R.id.text_go).performClick();
		}
		ActivityUnit1 r = next(ActivityUnit1.class);
		System.out.println(((TextView) r.findViewById(R.id.tv_correct_ans)).getText());
		System.out.println(((TextView) r.findViewById(R.id.tv_total_points)).getText());
	}
}
