/*
 * Checks what the splash screen does at start. The first run shows the guide; later runs use the
 * stored session to open home, the textbook choice or the teacher module, depending on the
 * account. If the server has forgotten the session, the app logs in again and gets a new "jid"; if
 * the password has changed, it falls back to login. Further tests cover a server lookup answered
 * only after the splash gave up, an overdue account and a default password. session stores an
 * account's session through the login screen, launch marks the guide as seen before showing the
 * splash, and jid reads the stored session id ("" when none).
 */
package com.lordetix;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import module.common.constants.AppConstants;
import module.db.DBHelper;

/** Job 1: the start (splash, guide, automatic login, silent re-login). */
public class StartTest extends AppTestBase {

	/** Logs in through the login screen and waits for the screen it opens (this stores the session). */
	private static void session(String user, String pwd, Class<? extends Activity> then) throws Exception {
		login(user, pwd);
		started(then);
	}

	/** Starts the splash screen with the given intent, after the first run. */
	static Activity launch(Intent intent) throws Exception {
		// commit writes synchronously, so the flag is in place before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Guide_Page", 0).edit()
				.putString("Guide_Page", "true").commit();
		return show(Activity_Splash.class, intent);
	}

	private static void launch() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
	}

	private static String jid() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", 0).getString("jid", "");
	}

	@Test
	public void firstRunShowsGuideThenLoginAndLaterRunsWithoutAccountGoToLogin() throws Exception {
		// Shown directly rather than through launch, so the guide flag is unset and the guide
		// opens; the launch on the next lines then sets it.
		show(Activity_Splash.class, new Intent(Intent.ACTION_MAIN));
		next(Activity_Guide_Page.class).findViewById(R.id.guide_ib_start).performClick();
		started(Activity_login.class);
		launch();
		started(Activity_login.class);
	}

	@Test
	public void storedSessionLogsInToHomeChooseTextbookOrTeacherModule() throws Exception {
		session("stu1", "pass1234", Activity_home.class);
		launch();
		started(Activity_home.class);
		// Each session call replaces the stored session, so each launch follows the account logged
		// in just before it.
		session("stu2", "pass1234", Activity_choose_textbox.class);
		launch();
		started(Activity_choose_textbox.class);
		session("teacher1", "teach123", Activity_Teacher_Module.class);
		launch();
		started(Activity_Teacher_Module.class);
	}

	@Test
	public void expiredSessionLogsInAgainOrFallsBackToLogin() throws Exception {
		session("stu1", "pass1234", Activity_home.class);
		String old = jid();
		// Forgetting every server session makes the stored jid unknown, so the app's new login
		// must yield a different one.
		server.state.sessions.clear();
		launch();
		started(Activity_home.class);
		assertNotEquals(old, jid());
		server.state.sessions.clear();
		// With the password changed, the second re-login fails and the splash ends on the login
		// screen.
		server.state.userByName("stu1").password = "changed1";
		launch();
		started(Activity_login.class);
	}

	@Test
	public void serverLookupFailingAfterTheSplashGaveUpStoresNoAddresses() throws Exception {
		session("stu1", "pass1234", Activity_home.class);
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Empties the stored server addresses, so the check at the end can only see what the late
		// reply would write.
		db.getWritableDatabase().delete(DBHelper.TABLE_SERVER_URL, null, null);
		final boolean[] answered = new boolean[1];
		// The lookup answers only after 8 s, later than the splash waits, which opens login first.
		server.route("conf/userQuery/loadUserByName", req -> {
			Thread.sleep(8000);
			answered[0] = true;
			return null;
		});
		launch();
		started(Activity_login.class);
		// Waits until the slow reply is sent, then gives the app's handling of it time and looper
		// turns before the table is read.
		waitFor(() -> answered[0]);
		Thread.sleep(1000);
		PracticeTest.later(100);
		db.open();
		assertTrue(db.getSERVER_URL("stu1").isEmpty());
		db.close();
	}

	@Test
	public void overdueAccountLoggedInAgainSeesTheExpiryDialog() throws Exception {
		try {
			session("expired1", "pass1234", Activity_home.class);
			// a new process: nothing is known of the account until a login reply
			AppConstants.Overdue_Account = false;
			server.state.sessions.clear();
			launch();
			next(Activity_home.class);
			MatchTest.dialog(R.id.go_vocabulary);
		} finally {
			AppConstants.Overdue_Account = false;
		}
	}

	@Test
	public void defaultPasswordSkipsAutomaticLogin() throws Exception {
		login("newstu", "abcabc");
		// Declining to change the default password still reaches home, but the next start does not
		// log in by itself.
		LoginTest.dialog().findViewById(R.id.dialog_change_no).performClick();
		started(Activity_home.class);
		launch();
		started(Activity_login.class);
	}
}
