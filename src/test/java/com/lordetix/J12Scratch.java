package com.lordetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

public class J12Scratch extends AppTestBase {
	static long t0;
	static void p(Object o) { System.out.println("J12 " + o); }

	static Intent any() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void speechLogoutFeedback() throws Exception {
		login("stu1", "pass1234");
		final Activity_home home = next(Activity_home.class);
		final Fragment_Aboutme me = AboutMeTest.aboutMe(home);
		p((System.currentTimeMillis()-t0) + " charts " + ((android.view.ViewGroup) me.view.findViewById(R.id.chart)).getChildCount());
		if (false) me.speech_learning.performClick();
		if (false) { final Activity_SpeechLearning sl = next(Activity_SpeechLearning.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return sl.words.size() > 0; } });
		ListView lv = (ListView) sl.findViewById(R.id.list_words);
		View row = lv.getAdapter().getView(1, null, lv);
		View mic = row.findViewById(R.id.iv_mic);
		long t = android.os.SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		mic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		final int coins = server.state.userByName("stu1").coins;
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_point) != null; } });
		p((System.currentTimeMillis()-t0) + " speech dialog " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_congratulation)).getText() + " coins " + coins + "->" + server.state.userByName("stu1").coins); }
		// feedback
		final Activity_feedback fb = show(Activity_feedback.class, new Intent());
		EditText e = (EditText) fb.findViewById(R.id.edt_feedback);
		p((System.currentTimeMillis()-t0) + " focus req " + e.requestFocus() + " focused " + e.isFocused() + " cf " + fb.getCurrentFocus() + " attached " + e.isAttachedToWindow() + " shown " + e.isShown() + " fit " + e.isFocusableInTouchMode());
		shadowOf(fb).setCurrentFocus(e);
		e.setText("单词太难了 hard");
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		p((System.currentTimeMillis()-t0) + " fb finishing " + fb.isFinishing());
		Thread.sleep(1000);
		// home resume -> chart count
		shadowOf(android.os.Looper.getMainLooper()).idle();
		me.onResume();
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		p((System.currentTimeMillis()-t0) + " charts2 " + ((android.view.ViewGroup) me.view.findViewById(R.id.chart)).getChildCount());
		// logout
		me.ll_logout.performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null; } });
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) { }
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
			p((System.currentTimeMillis()-t0) + " no exit?");
		} catch (SecurityException ex) {
			p((System.currentTimeMillis()-t0) + " exit caught " + ex.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		Intent li = any();
		p((System.currentTimeMillis()-t0) + " after logout " + li.getComponent() + " jid '" + home.getSharedPreferences("SESSION", 0).getString("jid", "") + "'");
	}

	static State.Wrong wrong(State.User u, int id, int skilled, boolean master) {
		State.Wrong w = new State.Wrong();
		w.wordId = id;
		w.skilled = skilled;
		w.master = master;
		u.wrong.put(id, w);
		return w;
	}

	@Test
	public void mastered() throws Exception {
		t0 = System.currentTimeMillis();
		State.User u = server.state.userByName("stu1");
		wrong(u, 1001, 2, false);
		wrong(u, 1002, 4, false);
		wrong(u, 1003, 5, true);
		wrong(u, 1004, 5, true);
		wrong(u, 1005, 5, true);
		login("stu1", "pass1234");
		Activity_home home = next(Activity_home.class);
		Fragment_Aboutme me = AboutMeTest.aboutMe(home);
		me.lin_wrong_word.performClick();
		final Activity_wrong_word_All all = next(Activity_wrong_word_All.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return all.download_complete; } });
		((EditText) all.findViewById(R.id.ed_first_name)).setText("ban");
		shadowOf(all).setCurrentFocus(all.findViewById(R.id.ed_first_name));
		all.findViewById(R.id.wrong_image_search).performClick();
		final ListView lw = (ListView) all.findViewById(R.id.list_wrong);
		waitFor(new Callable<Boolean>() { public Boolean call() { return lw.getAdapter().getCount() == 1; } });
		p((System.currentTimeMillis()-t0) + " search ban " + ((TextView) lw.getAdapter().getView(0, null, lw).findViewById(R.id.textView_word)).getText());
		((EditText) all.findViewById(R.id.ed_first_name)).setText("zzz");
		all.findViewById(R.id.wrong_image_search).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; } });
		p((System.currentTimeMillis()-t0) + " search zzz toast " + ShadowToast.getTextOfLatestToast() + " count " + lw.getAdapter().getCount());
		all.textViemastered.performClick();
		final Activity_wrong_word ww = next(Activity_wrong_word.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return ww.download_complete; } });
		final ListView lm = (ListView) ww.findViewById(R.id.list_wrong);
		p((System.currentTimeMillis()-t0) + " mastered items " + lm.getAdapter().getCount());
		lm.getAdapter().getView(1, null, lm).findViewById(R.id.swipe_lay_top_item).performClick();
		View row = lm.getAdapter().getView(1, null, lm);
		p((System.currentTimeMillis()-t0) + " row word " + ((TextView) row.findViewById(R.id.textView_word)).getText() + " info " + row.findViewById(R.id.item_information).getVisibility());
		row.findViewById(R.id.item_weong_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_wrong_ok).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return lm.getAdapter().getCount() == 3; } });
		p((System.currentTimeMillis()-t0) + " after del server has 1003 " + server.state.userByName("stu1").wrong.containsKey(1003));
		lm.getAdapter().getView(1, null, lm).findViewById(R.id.swipe_lay_top_item).performClick();
		row = lm.getAdapter().getView(1, null, lm);
		p((System.currentTimeMillis()-t0) + " row2 word " + ((TextView) row.findViewById(R.id.textView_word)).getText());
		row.findViewById(R.id.item_weong_idonot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_wrong_ok).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return lm.getAdapter().getCount() == 2; } });
		p((System.currentTimeMillis()-t0) + " after add 1004 master " + u.wrong.get(1004).master + " skilled " + u.wrong.get(1004).skilled);
		final android.app.Dialog prev = ShadowDialog.getLatestDialog();
		ww.textViemastered.performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != prev; } });
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_wrong_ok).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return ww.findViewById(R.id.lin_no_wrong_word).getVisibility() == View.VISIBLE; } });
		p((System.currentTimeMillis()-t0) + " after all 1005 master " + u.wrong.get(1005).master);
	}

	@Test
	public void settings() throws Exception {
		login("stu1", "pass1234");
		Activity_home home = next(Activity_home.class);
		Fragment_Aboutme me = AboutMeTest.aboutMe(home);
		me.lin_setting.performClick();
		Activity_setting set = next(Activity_setting.class);
		int[] rows = {R.id.lin_account, R.id.lin_feedback, R.id.lin_clear_cache, R.id.lin_cache_resource, R.id.lin_about, R.id.lin_privacy};
		for (int r : rows) {
			set.findViewById(r).performClick();
			Intent i = any();
			p((System.currentTimeMillis()-t0) + " ROW " + i.getComponent().getClassName());
			Activity a = show(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
			p((System.currentTimeMillis()-t0) + "   header " + ((TextView) a.findViewById(R.id.textViewheader)).getText());
		}
		// change pwd
		set.findViewById(R.id.lin_account).performClick();
		Activity_account_privacy ap = next(Activity_account_privacy.class);
		ap.findViewById(R.id.lin_change_pwd).performClick();
		final Activity_change_pwd cp = next(Activity_change_pwd.class);
		((EditText) cp.findViewById(R.id.ed_old_pwd)).setText("pass1234");
		((EditText) cp.findViewById(R.id.ed_new_pwd)).setText("newpass99");
		((EditText) cp.findViewById(R.id.ed_confirm_pwd)).setText("newpass99");
		cp.findViewById(R.id.text_complete).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return cp.isFinishing(); } });
		p((System.currentTimeMillis()-t0) + " pwd server " + server.state.userByName("stu1").password + " toast " + ShadowToast.getTextOfLatestToast());
		login("stu1", "newpass99");
		next(Activity_home.class);
		p((System.currentTimeMillis()-t0) + " relogin ok");
		// feedback
		final Activity_feedback fb = show(Activity_feedback.class, new Intent());
		EditText e = (EditText) fb.findViewById(R.id.edt_feedback);
		shadowOf(fb).setCurrentFocus(e);
		e.setText("单词太难了 hard");
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		p((System.currentTimeMillis()-t0) + " fb finishing " + fb.isFinishing());
		Thread.sleep(1500);
		// about link
		Activity_about_quizi aq = show(Activity_about_quizi.class, new Intent());
		aq.findViewById(R.id.link_tv).performClick();
		p((System.currentTimeMillis()-t0) + " about link " + any());
	}

	@Test
	public void classes() throws Exception {
		login("stu2", "pass1234");
		Intent i = any();
		p((System.currentTimeMillis()-t0) + " stu2 goes " + i.getComponent());
	}

	@Test
	public void stu1Rows() throws Exception {
		server.state.userByName("stu1").progress(111).mode("spell").coins.put(1, 2);
		login("stu1", "pass1234");
		final Activity_home home = next(Activity_home.class);
		final Fragment_Aboutme me = AboutMeTest.aboutMe(home);
		waitFor(new Callable<Boolean>() { public Boolean call() { return me.lin_rankinglist.getVisibility() == View.VISIBLE; } });
		p((System.currentTimeMillis()-t0) + " push badge " + me.text_push_1.getText() + " vis " + me.text_push_1.getVisibility() + " corr " + me.lin_automatic_correcting.getVisibility() + " grade " + me.ll_change_grade.getVisibility());
		me.lin_rankinglist.performClick();
		final Activity_ranking_list rl = next(Activity_ranking_list.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return rl.lin_ranking.getVisibility() == View.VISIBLE; } });
		p((System.currentTimeMillis()-t0) + " rank seven " + ((ListView) rl.findViewById(R.id.lv_ranking_class_seven)).getAdapter().getCount());
		me.lin_message.performClick();
		final Activity_message m = next(Activity_message.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return m.alldata.size() > 0; } });
		p((System.currentTimeMillis()-t0) + " messages " + m.alldata.size() + " " + m.alldata.get(0).event);
		me.lin_push.performClick();
		final Activity_push pu = next(Activity_push.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return pu.records.size() > 0; } });
		p((System.currentTimeMillis()-t0) + " push " + pu.records + " " + ((TextView) pu.findViewById(R.id.text_unfinished)).getText());
		me.lin_class.performClick();
		final Activity_Class_List cl = next(Activity_Class_List.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return cl.adapter != null; } });
		p((System.currentTimeMillis()-t0) + " classes " + cl.adapter.getCount());
		me.lin_wechat_parents.performClick();
		next(Activity_wechat_parents.class);
		me.lin_automatic_correcting.performClick();
		Activity_Automatic_Correcting ac = next(Activity_Automatic_Correcting.class);
		p((System.currentTimeMillis()-t0) + " zyzs " + shadowOf(ac.webView).getLastLoadedUrl());
		me.lin_help.performClick();
		p((System.currentTimeMillis()-t0) + " help " + any());
		me.ll_practice.performClick();
		p((System.currentTimeMillis()-t0) + " practice " + any());
		me.speech_learning.performClick();
		final Activity_SpeechLearning sl = next(Activity_SpeechLearning.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return sl.words.size() > 0; } });
		p((System.currentTimeMillis()-t0) + " speech words " + sl.words.size());
	}
}
