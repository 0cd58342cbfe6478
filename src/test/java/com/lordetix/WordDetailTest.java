package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Job 16: word detail pages and pronunciation scoring. */
public class WordDetailTest extends AppTestBase {
	/** Bytes the microphone has delivered; the first {@link #voiced} of them are a loud tone. */
	volatile int heard, voiced;

	private Activity open(Class<?> page, String id, String name) throws Exception {
		Activity a = show(page.asSubclass(Activity.class), new Intent().putExtra("wordid", id));
		QuizTest.waitText(a, R.id.tv_about, name);
		return a;
	}

	@Test
	public void detailPagesShowTheWord() throws Exception {
		login("stu1", "pass1234");
		started(Activity_home.class);
		State.Word w = server.state.words.get(1025);
		Class<?>[] pages = {Activity_Word_Detail.class, Activity_Word_Detail_Test.class,
				Activity_Word_Detail_Hearing.class, Activity_Word_Detail_Look.class};
		for (Class<?> c : pages) {
			// with a short text ("micro-discourse") read from its timing file
			Activity a = open(c, "1025", w.name);
			assertEquals(w.meaning, QuizTest.text(a, R.id.tv_title1));
			assertEquals(w.example, QuizTest.text(a, R.id.tv_desc));
			assertEquals(w.paragraph, QuizTest.text(a, R.id.tv_paragraph3).trim());
			assertEquals(View.VISIBLE, a.findViewById(R.id.tv_micro_discourse).getVisibility());
			a.findViewById(R.id.imageViewback).performClick();
			// without one
			a = open(c, "1002", "banana");
			assertEquals(View.GONE, a.findViewById(R.id.tv_micro_discourse).getVisibility());
			a.findViewById(R.id.imageViewback).performClick();
		}
	}

	/** Holds the microphone key until a second has been heard; returns the score shown. */
	private String speak(Activity a) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		final int from = heard;
		a.findViewById(R.id.mic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard - from >= 32000;
			}
		});
		a.findViewById(R.id.mic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d.findViewById(R.id.text_point) != null;
			}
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
		Activity a = open(Activity_Word_Detail.class, "1001", "apple");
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
