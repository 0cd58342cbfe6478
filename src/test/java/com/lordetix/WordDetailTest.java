package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Job 16: word detail pages and pronunciation scoring. */
public class WordDetailTest extends AppTestBase {
	/** Bytes the microphone has delivered; the first {@link #voiced} of them are a loud tone. */
	volatile int heard, voiced;

	private static Activity open(int id) throws Exception {
		return show(Activity_Word_Detail.class, new Intent().putExtra("wordid", String.valueOf(id)));
	}

	/** Checks the page shows word w, with its short text ("micro-discourse") when it has one; then leaves. */
	private static void page(Activity a, State.Word w) throws Exception {
		QuizTest.waitText(a, R.id.tv_about, w.name);
		assertEquals(w.meaning, QuizTest.text(a, R.id.tv_title1));
		assertEquals(w.example, QuizTest.text(a, R.id.tv_desc));
		assertEquals(w.paragraph.equals("null") ? "" : w.paragraph, QuizTest.text(a, R.id.tv_paragraph3).trim());
		assertEquals(w.paragraph.equals("null"), !a.findViewById(R.id.tv_micro_discourse).isShown());
		a.findViewById(R.id.imageViewback).performClick();
	}

	@Test
	public void detailPagesShowTheWord() throws Exception {
		server.state.userByName("stu1").unitId = 211;
		server.state.userByName("stu1").termId = 21;
		login("stu1", "pass1234");
		started(Activity_home.class);
		State.Word w = server.state.words.get(5156);
		// the quizzes open the word's page on a tap of the right answer, once answered
		Class<?>[][] quizzes = {{Activity_Test.class, Activity_Word_Detail_Test.class},
				{HearingActivity.class, Activity_Word_Detail_Hearing.class},
				{LookPictureActivity.class, Activity_Word_Detail_Look.class}};
		for (Class<?>[] z : quizzes) {
			Activity q = show(z[0].asSubclass(Activity.class), new Intent());
			String right = z[0] == LookPictureActivity.class ? w.name : w.meaning;
			QuizTest.loaded(q, right);
			QuizTest.tap(q.findViewById(R.id.listView1), right);
			QuizTest.later();
			QuizTest.tap(q.findViewById(R.id.listView1), right);
			page(next(z[1].asSubclass(Activity.class)), w);
		}
		// the wrong-word lists open it with the word's id
		page(open(5156), w);
		page(open(4717), server.state.words.get(4717));
	}

	/** Holds the microphone key until a second has been heard; returns the score shown. */
	private String speak(Activity a) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		int from = heard;
		a.findViewById(R.id.mic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitFor(() -> heard - from >= 32000);
		a.findViewById(R.id.mic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d.findViewById(R.id.text_point) != null;
		});
		Dialog d = ShadowDialog.getLatestDialog();
		return ((android.widget.TextView) d.findViewById(R.id.text_point)).getText() + " "
				+ ((android.widget.TextView) d.findViewById(R.id.text_congratulation)).getText();
	}

	@Test
	public void pronunciationIsScored() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean block) {
				for (int i = 0; i + 1 < size; i += 2) {
					data[offset + i + 1] = (byte) (heard + i < voiced && i % 64 < 32 ? 0x40 : 0);
				}
				try {
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				heard += size;
				return size;
			}
		});
		login("stu1", "pass1234");
		started(Activity_home.class);
		Activity a = open(4716);
		QuizTest.waitText(a, R.id.tv_about, "apple");
		// a tap on the card turns it to its back, where the microphone is
		View card = a.findViewById(R.id.tv_desc);
		int[] at = new int[2];
		card.getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
		}
		waitFor(() -> a.findViewById(R.id.mic).isShown());
		int coins = server.state.userByName("stu1").coins;
		// silence scores 0: no coins
		assertEquals("+0 0分,发音不够准确，加油!", speak(a));
		// "apple" said for as long as expected (0.7 s, 16 kHz, 16 bit): full marks, 2 coins
		voiced = heard + 22400;
		assertEquals("+2 100分，恭喜您，发音正确", speak(a));
		assertEquals(coins + 2, server.state.userByName("stu1").coins);
		a.findViewById(R.id.imageViewback).performClick();
	}
}
