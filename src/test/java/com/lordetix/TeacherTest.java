package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 26: the teacher module, its page and the commands the page sends back to the app. */
public class TeacherTest extends AppTestBase {

	static String fetch(String url) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes next() throw.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Follows the page's link that contains key, as the WebView hands it to the app. */
	static boolean tap(WebView web, String page, String key) {
		Matcher m = Pattern.compile("href='(lordetix://[^']*" + Pattern.quote(key) + "[^']*)'").matcher(page);
		assertTrue(key, m.find());
		// Lets pending main-looper work settle, including anything with a short delay, before the
		// link is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Returns true when the client handles the link itself; a false would tell the WebView to
		// load it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
	}

	/** Calls a method of a page's JavaScript interface, as the page's script does. */
	static void call(Object js, String method) throws Exception {
		Method m = js.getClass().getMethod(method);
		m.setAccessible(true);
		// Methods are looked up without arguments, so only no-argument interface methods can be
		// called this way.
		m.invoke(js);
		// Runs what the call posted to the main thread before the caller checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void teacherPageCommandsOpenTheirScreens() throws Exception {
		// The & and # in this password are checked against the word-runner URL's fragment at the
		// end of the test.
		server.state.userByName("teacher1").password = "teach&1#23";
		login("teacher1", "teach&1#23");
		Activity_Teacher_Module t = next(Activity_Teacher_Module.class);
		final WebView web = (WebView) t.findViewById(R.id.teacher_webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.state.base + "lordetix/logout"));
		// the page's first-login call is remembered: the next visit is not a first login
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("isFirstLogin=1"));
		// After firstLoginCheck, a new module instance loads its page with isFirstLogin=0 instead
		// of 1.
		call(shadowOf(web).getJavascriptInterface("myObj"), "firstLoginCheck");
		final WebView again = (WebView) show(Activity_Teacher_Module.class, new Intent()).findViewById(R.id.teacher_webView);
		waitFor(() -> shadowOf(again).getLastLoadedUrl() != null);
		assertTrue(shadowOf(again).getLastLoadedUrl().endsWith("isFirstLogin=0"));

		assertTrue(tap(web, page, "showWordDetail?wordId=4717"));
		final Activity_Teacher_Details_Word w = next(Activity_Teacher_Details_Word.class);
		waitFor(() -> "banana".equals(((TextView) w.findViewById(R.id.tv_about)).getText().toString()));

		assertTrue(tap(web, page, "copy"));
		ClipboardManager cm = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy command puts the code of the second class in the stub state on the clipboard.
		assertEquals(server.state.classes.get(1).code, cm.getText().toString());

		tap(web, page, "zidongpigai");
		Activity_Teacher_Automatic_Correcting c = next(Activity_Teacher_Automatic_Correcting.class);
		String marks = fetch(shadowOf((WebView) c.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(marks, marks.contains(server.state.userByName("stu1").realName));

		tap(web, page, "gotowordrunnerteacher");
		Activity_Teacher_Wordrunner r = next(Activity_Teacher_Wordrunner.class);
		WebView runner = (WebView) r.findViewById(R.id.teacher_webView);
		assertTrue(fetch(shadowOf(runner).getLastLoadedUrl()).contains("gotoquiziiteacher()"));
		// The fragment after # holds a query string. Parsing it as a URI and reading "password"
		// gives back the raw password, so its & and # must have been encoded.
		String hash = Uri.parse(shadowOf(runner).getLastLoadedUrl()).getEncodedFragment();
		assertEquals("teach&1#23", Uri.parse(hash).getQueryParameter("password"));
		call(shadowOf(runner).getJavascriptInterface("Android"), "gotoquiziiteacher");
		assertTrue(r.isFinishing());

		tap(web, page, "gotoJzLordetix");
		// The command starts a chooser, and the browsing intent is wrapped in its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(fetch(view.getDataString()).contains(server.state.userByName("teacher1").realName));

		tap(web, page, "gotoStudentModel");
		started(Activity_choose_textbox.class);

		tap(web, page, "logout");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		started(Activity_login.class);
	}

	@Test
	public void pageNotFoundLogsOut() throws Exception {
		login("teacher1", "teach123");
		Intent i = started(Activity_Teacher_Module.class);
		// Changing the password makes the module's next page load fail, which ends on the login
		// screen with the Abnormal_website toast.
		server.state.userByName("teacher1").password = "changed1";
		show(Activity_Teacher_Module.class, i);
		started(Activity_login.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Abnormal_website), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moduleLeftBeforeItsPageCheckAnswers() throws Exception {
		login("teacher1", "teach123");
		Intent i = started(Activity_Teacher_Module.class);
		// The teacher page now answers after 500 ms, while the module below is destroyed right
		// away. The 1.5 s sleep lets the reply arrive after destroy, and idling runs its
		// callbacks; the test passes if nothing throws.
		server.route("main/apph5/teacher/", req -> {
			Thread.sleep(500);
			return "<html></html>";
		});
		Robolectric.buildActivity(Activity_Teacher_Module.class, i).setup().pause().stop().destroy();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
