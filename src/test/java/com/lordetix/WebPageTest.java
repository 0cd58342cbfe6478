/*
 * These tests log in as stu1, open the About me fragment, and check where each entry leads. browse
 * takes the next activity start that Robolectric recorded for the application, requires it to be a
 * browser chooser, and returns the page URL of the intent wrapped inside. One test follows the
 * help, practice, parents and homework-correcting entries. One sets school id 0 and expects the
 * correcting entry to be hidden. The last one holds the mic on the second word of the speech list
 * and reads the zero-score dialog.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;

/** Jobs 27 and 28: the web pages About me opens, and speech learning. */
public class WebPageTest extends AppTestBase {

	/** The page a browser chooser started by the app would open. */
	static String browse() throws Exception {
		// The one-slot array lets the lambda keep the intent it polled, since a lambda may only
		// capture effectively final locals. Robolectric's getNextStartedActivity removes the
		// intent it returns, so it must be stored and not fetched a second time.
		Intent[] next = {null};
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Intent chooser = next[0];
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real view intent in EXTRA_INTENT, and that intent's data string
		// is the page URL.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
	}

	@Test
	public void pagesOpenedFromAboutMe() throws Exception {
		login("stu1", "pass1234");
		Fragment_Aboutme me = AboutMeTest.aboutMe(next(Activity_home.class));
		me.lin_help.performClick();
		assertEquals(AppConstants.SERVER_URL + "pages/help.html", browse());
		me.ll_practice.performClick();
		assertEquals(AppConstants.SERVER_URL + "main/math/teaching_center?userId=u1", browse());
		me.lin_wechat_parents.performClick();
		next(Activity_wechat_parents.class);
		me.lin_automatic_correcting.performClick();
		Activity_Automatic_Correcting hw = next(Activity_Automatic_Correcting.class);
		// Only the prefix up to user_uid=hw1& is compared; whatever the web view URL has after it
		// is not checked.
		assertTrue(shadowOf(hw.webView).getLastLoadedUrl().startsWith(AppConstants.SERVER_URL + "zyzs?user_uid=hw1&"));
	}

	@Test
	public void noHomeworkAccountHidesCorrecting() throws Exception {
		// The stub server's state is changed before login, so the session the app starts with
		// already carries school id 0.
		server.state.userByName("stu1").schoolId = 0;
		login("stu1", "pass1234");
		Fragment_Aboutme me = AboutMeTest.aboutMe(next(Activity_home.class));
		assertEquals(View.GONE, me.lin_automatic_correcting.getVisibility());
	}

	@Test
	public void speechLearningScoresARecording() throws Exception {
		login("stu1", "pass1234");
		AboutMeTest.aboutMe(next(Activity_home.class)).speech_learning.performClick();
		Activity_SpeechLearning s = next(Activity_SpeechLearning.class);
		// The adapter is read only after all six words are in; row 1 is then the second word.
		waitFor(() -> s.words.size() == 6);
		ListView list = (ListView) s.findViewById(R.id.list_words);
		// getView with a null convertView builds row 1 straight from the adapter, so the test does
		// not rely on the ListView having laid out its children.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("banana", ((TextView) row.findViewById(R.id.text_word)).getText().toString());
		View mic = row.findViewById(R.id.iv_mic);
		// Down and up share the down time t and are 500 ms apart, which makes the touch a
		// half-second hold on the mic.
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
		// the host's microphone hears silence: no score, no coins
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text_point) != null);
		assertEquals("0分,发音不够准确，加油!", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.text_congratulation)).getText().toString());
		assertEquals("+0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_point)).getText().toString());
	}
}
