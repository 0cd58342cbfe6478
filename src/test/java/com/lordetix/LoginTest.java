package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in. */
public class LoginTest extends AppTestBase {

	/**
	 * As AppTestBase.login, but first waits for the screen's update check to end: until then the login button
	 * is ignored (its progress bar is showing).
	 */
	protected static Activity_login login(String user, String password) throws Exception {
		final Activity_login a = show(Activity_login.class, new Intent());
		waitFor(() -> a.findViewById(R.id.progressBar_login).getVisibility() != View.VISIBLE);
		((EditText) a.findViewById(R.id.edt_username)).setText(user);
		((EditText) a.findViewById(R.id.edt_password)).setText(password);
		a.findViewById(R.id.text_login).performClick();
		return a;
	}

	/** Waits for a toast with the given text. */
	private static void toast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static Dialog dialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void studentWithTextbookLogsInToHome() throws Exception {
		login("stu1", "pass1234");
		next(Activity_home.class);
	}

	@Test
	public void loginRoutesByTextbookRoleAndLicence() throws Exception {
		login("stu2", "pass1234");
		started(Activity_choose_textbox.class);
		login("teacher1", "teach123");
		started(Activity_Teacher_Module.class);
		login("client1", "pass1234");
		Intent i = started(Activity_My_Grade_List.class);
		assertEquals("7", i.getStringExtra("vid"));
		assertEquals("0", i.getStringExtra("gradeId"));
	}

	@Test
	public void loginChecksShowTheirMessages() throws Exception {
		login("", "pass1234");
		assertEquals(string(R.string.please_input_uname), ShadowToast.getTextOfLatestToast());
		login("stu1", "abc");
		assertEquals(string(R.string.please_input_psword_length), ShadowToast.getTextOfLatestToast());
		Activity_login a = show(Activity_login.class, new Intent());
		((CheckBox) a.findViewById(R.id.rb_select)).setChecked(false);
		a.findViewById(R.id.text_login).performClick();
		assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
		login("stu1", "wrongpwd");
		toast(string(R.string.invalid_user_name_and_ps));
		login("nobody", "pass1234");
		toast(string(R.string.Activity_login_no_username));
		server.stop();
		login("stu1", "pass1234");
		toast(string(R.string.Network_anomalies));
	}

	@Test
	public void defaultPasswordMustBeChanged() throws Exception {
		login("newstu", "abcabc");
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.dialog_change_new_password)).setText("fresh123");
		((EditText) d.findViewById(R.id.dialog_change_confirm_password)).setText("fresh124");
		d.findViewById(R.id.dialog_change_ok).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.dialog_change_confirm_password)).setText("fresh123");
		d.findViewById(R.id.dialog_change_ok).performClick();
		waitFor(() -> "fresh123".equals(server.state.userByName("newstu").password));
		d.findViewById(R.id.dialog_change_determine).performClick();
		started(Activity_home.class);
	}

	@Test
	public void loggedInElsewhereShowsDialogAndLogsInAgain() throws Exception {
		login("stu2", "pass1234");
		started(Activity_choose_textbox.class);
		server.state.newSession(server.state.userByName("stu2"));
		show(Activity_choose_textbox.class, new Intent());
		Intent i = started(Activity_login.class);
		assertEquals("otherLogin", i.getStringExtra("LONGIN"));
		show(Activity_login.class, i);
		dialog().findViewById(R.id.login_to).performClick();
		started(Activity_choose_textbox.class);
	}

	@Test
	public void tokenLinkLogsIn() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Guide_Page", 0).edit()
				.putString("Guide_Page", "true").commit();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lordetix://login?token=tok-stu1&channel=sdedu"));
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0));
		show(Activity_Splash.class, link);
		Intent i = started(Activity_login.class);
		assertEquals("tok-stu1", i.getStringExtra("token"));
		show(Activity_login.class, i);
		started(Activity_home.class);
	}
}
