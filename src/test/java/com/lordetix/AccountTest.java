/*
 * Drives the licence-key, registration-link and forgot-password screens end to end against the
 * stub server, typing into fields, pressing buttons and following each activity the app starts
 * with the helpers of AppTestBase. The licence tests share one path: licence logs in with the key
 * and waits until the first-login screen shows the key's school, and then either the new-account
 * or the old-account branch runs. Each test first triggers a rejection and checks the app's
 * message (a toast or a server message), then repeats with valid input. It ends by checking the
 * server's state or the next screen started.
 */
package com.lordetix;

import static com.lordetix.LoginTest.toast;
import static com.lordetix.LoginTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 5: licence-key account, user experience (the registration link), forgot password. */
public class AccountTest extends AppTestBase {

	/**
	 * Reads a TextView's current text as a String, so waitFor conditions can compare it with an
	 * expected value.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in with a licence key; returns the first-login screen once it shows the key's school. */
	private static Activity_first_Login licence(String key) throws Exception {
		// A licence key goes in the user-name field with the password 8888; the app answers with
		// the first-login screen instead of home.
		login(key, "8888");
		final Activity_first_Login a = next(Activity_first_Login.class);
		// The school name arrives from the server after the screen is shown, so the test waits for
		// it before pressing anything on the screen.
		waitFor(() -> "Sunshine School".equals(text(a, R.id.activity_first_text_school)));
		return a;
	}

	@Test
	public void licenceKeyCreatesNewAccount() throws Exception {
		// The new-account image opens a confirmation dialog, and its sure button leads to the
		// new-user screen.
		licence("LK2024A001").findViewById(R.id.activity_first_image_new).performClick();
		LoginTest.dialog().findViewById(R.id.dialog_new_image_sure).performClick();
		Activity_new_user a = next(Activity_new_user.class);
		// The underscore in kid_01 breaks the app's name rules, so the first press of complete
		// must only show the name-rules toast and start nothing.
		type(a, R.id.activity_new_ed_last_name, "kid_01");
		type(a, R.id.activity_new_ed_password, "kidpass1");
		type(a, R.id.activity_new_ed_confirm_password, "kidpass1");
		type(a, R.id.activity_new_ed_first_name, "Kid One");
		a.findViewById(R.id.activity_new_text_complete).performClick();
		assertEquals(a.getString(R.string.Activity_new_user_name_rules), ShadowToast.getTextOfLatestToast());
		// Only the name field is retyped; the passwords and first name from the rejected attempt
		// stay in place, so this press succeeds.
		type(a, R.id.activity_new_ed_last_name, "kid01");
		a.findViewById(R.id.activity_new_text_complete).performClick();
		started(Activity_choose_textbox.class);
		// The server records the new user name against the licence key, which shows the account
		// was created through the key.
		assertEquals("kid01", server.state.licences.get("LK2024A001").usedBy);
	}

	@Test
	public void licenceKeyBindsOldAccountOrShowsServerMessage() throws Exception {
		licence("LK2024A002").findViewById(R.id.activity_first_image_old).performClick();
		Activity_old_user a = next(Activity_old_user.class);
		type(a, R.id.activity_old_ed_last_name, "stu2");
		// On this screen the field with the first_name id takes the password; a wrong one makes
		// the server reply with its error message, shown as a toast.
		type(a, R.id.activity_old_ed_first_name, "wrongpwd");
		a.findViewById(R.id.activity_old_text_complete).performClick();
		toast("用户名或密码错误");
		type(a, R.id.activity_old_ed_first_name, "pass1234");
		a.findViewById(R.id.activity_old_text_complete).performClick();
		started(Activity_choose_textbox.class);
		// Binding an existing account stores the licence key on that user in the server's state.
		assertEquals("LK2024A002", server.state.userByName("stu2").licenseKey);
	}

	@Test
	public void registrationLinkOpensUserExperience() throws Exception {
		// The login screen is kept in l, so the test can come back to it after the user-experience
		// screen.
		Activity_login l = show(Activity_login.class, new Intent());
		l.findViewById(R.id.SMS_registration).performClick();
		Activity_UserExperience a = next(Activity_UserExperience.class);
		// Tapping the service phone number copies it to the clipboard, and the first clip item is
		// checked.
		a.findViewById(R.id.tv_kfphone).performClick();
		ClipboardManager c = a.getSystemService(ClipboardManager.class);
		assertEquals("13000000000", c.getPrimaryClip().getItemAt(0).getText().toString());
		// back on the login screen, a login still goes through
		submit(l, "stu1", "pass1234");
		started(Activity_home.class);
	}

	@Test
	public void forgotPasswordResetsWithSmsCode() throws Exception {
		// The forgot-password screen loads its hotline number from the server; waiting for it
		// means the screen's first request has been answered.
		show(Activity_login.class, new Intent()).findViewById(R.id.Forgot_password).performClick();
		final Activity_Forgot_Password a = next(Activity_Forgot_Password.class);
		waitFor(() -> text(a, R.id.tv_number2).equals("400-000-0002"));
		type(a, R.id.ed_uesrname, "stu1");
		// A phone number the server does not know is refused with a toast, and no code is sent.
		type(a, R.id.ed_phone_number, "13800000009");
		a.findViewById(R.id.tv_obtain).performClick();
		toast("该手机号未注册");
		type(a, R.id.ed_phone_number, "13800000001");
		a.findViewById(R.id.tv_obtain).performClick();
		// Asking for a code with a registered number makes the stub server store a code under that
		// number, which the test reads back below.
		waitFor(() -> server.state.smsCodes.containsKey("13800000001"));
		// A wrong code is rejected before the real one, read from the server's state, is typed.
		type(a, R.id.ed_Verification_code, "000000x");
		a.findViewById(R.id.tv_determine).performClick();
		toast("用户名、手机号或验证码错误");
		type(a, R.id.ed_Verification_code, server.state.smsCodes.get("13800000001"));
		a.findViewById(R.id.tv_determine).performClick();
		Activity_Reset_Password r = next(Activity_Reset_Password.class);
		type(r, R.id.ed_new_password, "newpass1");
		type(r, R.id.ed_confirm_password, "newpass1");
		r.findViewById(R.id.tv_determine).performClick();
		// The reset screen finishes itself once the server accepts the new password; only then is
		// the new password tried on a fresh login screen.
		waitFor(() -> r.isFinishing());
		login("stu1", "newpass1");
		started(Activity_home.class);
	}
}
