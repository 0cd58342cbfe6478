package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubserver.State;

/** Scratch. */
public class WrongWordTest extends AppTestBase {

	@Test
	public void review() throws Exception {
		State.User u = server.state.userByName("stu1");
		for (int id : new int[] {1001, 1003, 1005}) {
			State.Wrong w = new State.Wrong();
			w.wordId = id;
			w.skilled = 2;
			u.wrong.put(id, w);
		}
		login("stu1", "pass1234");
		final Activity_home home = next(Activity_home.class);
		home.findViewById(R.id.lin_aboutme).performClick();
		View frag = null;
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof Fragment_Aboutme) frag = f.getView();
		}
		frag.findViewById(R.id.lin_wrong_word).performClick();
		final Activity_wrong_word_All all = next(Activity_wrong_word_All.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return all.findViewById(R.id.Immediately_learn).getVisibility() == View.VISIBLE;
			}
		});
		System.out.println("COUNT " + ((TextView) all.findViewById(R.id.wrong_tv)).getText());
		ListView lv = (ListView) all.findViewById(R.id.list_wrong);
		System.out.println("ITEMS " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
		all.findViewById(R.id.Immediately_learn).performClick();
		final Activity_wrong_word_review r = next(Activity_wrong_word_review.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) r.findViewById(R.id.listView1)).getAdapter() != null;
			}
		});
		System.out.println("MEANING " + ((TextView) r.findViewById(R.id.textViewcorrect)).getText() + " " + ((TextView) r.findViewById(R.id.textViewprogress)).getText());
		ListView l1 = (ListView) r.findViewById(R.id.listView1);
		System.out.println("CHILD " + l1.getChildCount());
		for (int n = 1; n <= 3; n++) {
			final String meaning = ((TextView) r.findViewById(R.id.textViewcorrect)).getText().toString();
			String name = null;
			for (State.Word w : server.state.words.values()) if (w.meaning.equals(meaning)) name = w.name;
			android.widget.ListAdapter ad = l1.getAdapter();
			boolean done = false;
			for (int row = 0; row < 2 && !done; row++) {
				View cell = ad.getView(row, null, l1);
				for (int c = 0; c < 2 && !done; c++) {
					TextView t = (TextView) cell.findViewById(c == 0 ? R.id.TextViewvalAns_1 : R.id.TextViewvalAns_2);
					if (t.getText().toString().equals(name)) {
						cell.findViewById(c == 0 ? R.id.checkBox_1 : R.id.checkBox_2).performClick();
						done = true;
					}
				}
			}
			System.out.println("ANSWERED " + name + " " + done + " right=" + ((TextView) r.findViewById(R.id.textRight)).getText());
			final android.widget.ListAdapter old = ad;
			r.findViewById(R.id.ll_next).performClick();
			if (n < 3) {
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return ((ListView) r.findViewById(R.id.listView1)).getAdapter() != old;
					}
				});
			}
		}
		next(Activity_Review_Details.class);
		for (State.Wrong w : u.wrong.values()) System.out.println("W " + w.wordId + " " + w.skilled + " " + w.reviewed + " " + w.master);
	}
}
