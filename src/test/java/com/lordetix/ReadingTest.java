package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 22: levelled reading. */
public class ReadingTest extends AppTestBase {

	@Test
	public void explore() throws Exception {
		login("stu1", "pass1234");
		org.robolectric.android.controller.ActivityController<Activity_home> hc = org.robolectric.Robolectric.buildActivity(Activity_home.class, started(Activity_home.class)).setup();
		final Activity_home h = hc.get();
		h.findViewById(R.id.lin_reading).performClick();
		final GridView g = (GridView) h.findViewById(R.id.mGridBooks);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.getAdapter().getCount() > 0 && g.getChildCount() > 0;
			}
		});
		System.out.println("BOOKS " + g.getAdapter().getCount() + " " + ((TextView) h.findViewById(R.id.tv_spinner_level)).getText());
		g.performItemClick(g.getChildAt(1), 1, 1);
		final Activity_AudioRead_Topic t = next(Activity_AudioRead_Topic.class);
		System.out.println("TOPIC " + ((TextView) t.findViewById(R.id.tv_bookname)).getText());
		t.findViewById(R.id.tv_start_reading).performClick();
		final Activity_AudioRead_Details d = next(Activity_AudioRead_Details.class);
		final TextView num = (TextView) d.findViewById(R.id.tv_currentNum);
		long t0 = System.currentTimeMillis();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				try { java.lang.reflect.Field f = Activity_AudioRead_Details.class.getDeclaredField("mediaPlayer"); f.setAccessible(true);
				Object mp = f.get(d); System.out.println("ST " + num.getText() + " mp " + (mp == null ? null : org.robolectric.shadow.api.Shadow.extract(mp) instanceof org.robolectric.shadows.ShadowMediaPlayer ? ((org.robolectric.shadows.ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(mp)).getState() : "")); } catch (Exception e) { }
				return num.getText().toString().equals("1/4");
			}
		});
		System.out.println("PAGE " + num.getText() + " after " + (System.currentTimeMillis() - t0));
		d.findViewById(R.id.tv_gotest).performClick();
		final Activity_AudioRead_Test q = next(Activity_AudioRead_Test.class);
		final android.widget.ListView l = (android.widget.ListView) q.findViewById(R.id.list_test);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getChildCount() > 0;
			}
		});
		System.out.println("QUESTIONS " + l.getAdapter().getCount() + " children " + l.getChildCount());
		for (int i = 0; i < l.getChildCount(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			android.widget.AbsListView o = (android.widget.AbsListView) l.getChildAt(i).findViewById(
					l.getChildAt(i).findViewById(R.id.mlv_options).isShown() ? R.id.mlv_options : R.id.mgv_options);
			o.performItemClick(o.getChildAt(0), 0, 0);
		}
		q.findViewById(R.id.tv_submit).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		android.app.Dialog dl = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("RESULT " + ((TextView) dl.findViewById(R.id.tv_rightrate)).getText());
		dl.findViewById(R.id.tv_lookAnswer).performClick();
		q.findViewById(R.id.tv_changeread).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		android.widget.PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final GridView bg = (GridView) pw.getContentView().findViewById(R.id.mGridBooks);
		System.out.println("POPUP " + bg.getChildCount());
		bg.performItemClick(bg.getChildAt(0), 0, 0);
		final Activity_AudioRead_Topic t2 = next(Activity_AudioRead_Topic.class);
		System.out.println("TOPIC2 " + ((TextView) t2.findViewById(R.id.tv_bookname)).getText() + " fin " + t.isFinishing() + d.isFinishing() + q.isFinishing());
		hc.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return g.getChildAt(1).findViewById(R.id.iv_done_state).isShown();
			}
		});
	}
}
