/*
 * Tests logging in: the success path, each refusal with its message, a forced password change, a
 * session lost to another login, and a login from a token link. The helpers type into an activity
 * or a dialog and wait for a toast or a showing dialog, and the other test classes also use them.
 * Each call to login shows a new login screen, so the messages from repeated attempts come one
 * after another.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in. */
public class LoginTest extends AppTestBase {

	static void type(Object screen, int id, String text) {
		// Dialogs and activities share no common findViewById type, so the screen is cast by its
		// runtime class; any other type fails the cast.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		((EditText) v).setText(text);
	}

	/**
	 * Waits until the latest toast has this exact text, for messages that come after a server
	 * reply.
	 */
	static void toast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Dialog dialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void studentWithTextbookLogsInToHome() throws Exception {
		login("stu1", "pass1234");
		next(Activity_home.class);
	}

	@Test
	public void loginChecksShowTheirMessages() throws Exception {
		Activity_login a = login("", "pass1234");
		// Checks made on the device (empty name, short password, unticked agreement) show their
		// toast at once, so the test reads it without waiting.
		assertEquals(a.getString(R.string.please_input_uname), ShadowToast.getTextOfLatestToast());
		login("stu1", "abc");
		assertEquals(a.getString(R.string.please_input_psword_length), ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.rb_select)).setChecked(false);
		a.findViewById(R.id.text_login).performClick();
		assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
		login("stu1", "wrongpwd");
		toast(a.getString(R.string.invalid_user_name_and_ps));
		login("nobody", "pass1234");
		toast(a.getString(R.string.Activity_login_no_username));
		// The global-settings request returns nothing, which the app reports as a network problem.
		server.route("conf/global/loadGlobalByName", req -> null);
		login("stu1", "pass1234");
		toast(a.getString(R.string.Network_anomalies));
		// With no active network the app refuses before any request, and its message appears at
		// once.
		shadowOf(a.getApplicationContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		login("stu1", "pass1234");
		assertEquals(a.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultPasswordMustBeChanged() throws Exception {
		// The password abcabc makes the app ask for a new password in a dialog before going on.
		login("newstu", "abcabc");
		Dialog d = dialog();
		type(d, R.id.dialog_change_new_password, "fresh123");
		type(d, R.id.dialog_change_confirm_password, "fresh124");
		d.findViewById(R.id.dialog_change_ok).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(d, R.id.dialog_change_confirm_password, "fresh123");
		d.findViewById(R.id.dialog_change_ok).performClick();
		// The server's stored password changes only after the two fields match.
		waitFor(() -> "fresh123".equals(server.state.userByName("newstu").password));
		d.findViewById(R.id.dialog_change_determine).performClick();
		started(Activity_home.class);
	}

	@Test
	public void loggedInElsewhereShowsDialogAndLogsInAgain() throws Exception {
		login("stu2", "pass1234");
		started(Activity_choose_textbox.class);
		// Replacing stu2's session makes the app's next request report otherLogin, which sends the
		// app to the login screen.
		server.state.newSession(server.state.userByName("stu2"));
		show(Activity_choose_textbox.class, new Intent());
		Intent i = started(Activity_login.class);
		assertEquals("otherLogin", i.getStringExtra("LONGIN"));
		show(Activity_login.class, i);
		// The login screen opened with LONGIN shows a dialog whose button logs in again.
		dialog().findViewById(R.id.login_to).performClick();
		started(Activity_choose_textbox.class);
	}

	@Test
	public void tokenLinkLogsIn() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lordetix://login?token=tok-stu1&channel=sdedu"));
		// The link's scheme must resolve to one of the app's activities; launching it leads to the
		// login screen with the token as an extra.
		assertNotNull(StartTest.launch(link).getPackageManager().resolveActivity(link, 0));
		Intent i = started(Activity_login.class);
		assertEquals("tok-stu1", i.getStringExtra("token"));
		show(Activity_login.class, i);
		started(Activity_home.class);
	}
}
