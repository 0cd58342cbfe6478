/*
 * Drives the About me tab and the screens it opens with Robolectric against a stub server,
 * checking both the views and the server's recorded state. Each test logs in first through helpers
 * such as login, next, started, show and waitFor, and aboutMe blocks until the tab's loads finish.
 * Started screens are built from the intents the app sent. Their lifecycles are moved by hand so
 * that onResume reloads and result delivery can be checked. Server state such as coins, sessions
 * and phone is changed between steps to confirm the app picks it up.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Route;
import stubserver.State;
import stubserver.StubServer;

/** Jobs 23 and 24: About me (profile, level, coin chart), settings, password, logout. */
public class AboutMeTest extends AppTestBase {

	/** Opens the About me tab and waits for its user data. */
	static Fragment_Aboutme aboutMe(Activity_home home) throws Exception {
		home.findViewById(R.id.lin_aboutme).performClick();
		Fragment_Aboutme me = null;
		// Keeps the last About me fragment found. If there is none, me stays null and the next
		// line throws.
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			me = f instanceof Fragment_Aboutme ? (Fragment_Aboutme) f : me;
		}
		final TextView name = me.text_username;
		// A non-empty user name means the first load has shown its data.
		waitFor(() -> name.length() > 0);
		// the tab loads on resuming and again on becoming visible: both loads done
		ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// The app's module AsyncTask.execute runs on this same pool, so an idle pool means its
		// tasks are done.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		return me;
	}

	/** The next started activity under a controller, for tests that pause and resume it. */
	static <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
		// Builds the activity from the intent the app started and takes it through setup, so the
		// test can pause and resume it later.
		return Robolectric.buildActivity(cls, started(cls)).setup();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void levelAndCoinChartFollowTheCoins() throws Exception {
		login("stu1", "pass1234");
		ActivityController<Activity_home> home = open(Activity_home.class);
		Fragment_Aboutme me = aboutMe(home.get());
		ViewGroup chart = (ViewGroup) me.view.findViewById(R.id.chart);
		// Waits for the chart to have children and for the spinner to be gone, so the assertions
		// read loaded data.
		waitFor(() -> chart.getChildCount() > 0 && me.progressBar_about.getVisibility() == View.GONE);
		assertEquals("Li Lei", me.text_username.getText().toString());
		assertEquals("萌芽", me.textUserLevel.getText().toString());
		assertTrue(me.textNextLevel.getText().toString().contains("20/50"));
		// 40 more coins on the server should move the user up one level on the next load.
		server.state.userByName("stu1").addCoins(40);
		View old = chart.getChildAt(0);
		// Pausing and resuming makes the tab reload.
		home.pause().resume();
		waitFor(() -> "幼苗".equals(me.textUserLevel.getText().toString()));
		// The reload replaces the chart with one new child instead of adding a second.
		assertEquals(1, chart.getChildCount());
		assertTrue(chart.getChildAt(0) != old);
	}

	@Test
	public void offlineRowsAndALoginElsewhere() throws Exception {
		login("stu1", "pass1234");
		Activity_home home = next(Activity_home.class);
		Fragment_Aboutme me = aboutMe(home);
		ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Without an active network, the profile row shows a toast instead of opening a screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		me.lin_profile.performClick();
		assertEquals(home.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		home.findViewById(R.id.lin_learning).performClick();
		waitFor(() -> true);
		// A fresh server-side session for the same user makes the app's session stale.
		server.state.newSession(server.state.userByName("stu1"));
		home.findViewById(R.id.lin_aboutme).performClick();
		// The next tab load is sent back to login and marked as a login elsewhere.
		assertEquals("otherLogin", started(Activity_login.class).getStringExtra("LONGIN"));
	}

	@Test
	public void profileChangesShowBackOnAboutMe() throws Exception {
		State.User u = server.state.userByName("stu1");
		// An empty phone should show the profile hint at first and hide it after binding.
		u.phone = "";
		login("stu1", "pass1234");
		ActivityController<Activity_home> home = open(Activity_home.class);
		Fragment_Aboutme me = aboutMe(home.get());
		assertEquals(View.VISIBLE, me.text_profile_1.getVisibility());
		me.lin_profile.performClick();
		Intent toProfile = started(Activity_profile.class);
		home.pause().stop();
		ActivityController<Activity_profile> profile = Robolectric.buildActivity(Activity_profile.class, toProfile).setup();
		Activity_profile p = profile.get();

		p.findViewById(R.id.lin_name).performClick();
		// The profile is paused by hand around each child screen and resumed afterwards, so its
		// refresh shows the change.
		profile.pause();
		Activity_change_Name name = next(Activity_change_Name.class);
		name.findViewById(R.id.text_complete).performClick();
		// An empty name is refused with a toast, and the screen stays open.
		assertEquals(name.getString(R.string.enterfirstname), ShadowToast.getTextOfLatestToast());
		type(name, R.id.ed_first_name, "Li Xiaolei");
		name.findViewById(R.id.text_complete).performClick();
		waitFor(name::isFinishing);
		profile.resume();
		assertEquals("Li Xiaolei", ((TextView) p.findViewById(R.id.text_name)).getText().toString());

		p.findViewById(R.id.lin_avatar).performClick();
		profile.pause();
		Activity_Choose_Picture pic = next(Activity_Choose_Picture.class);
		GridView grid = (GridView) pic.findViewById(R.id.viewpager_picture);
		// Clicks the image in the third grid cell; the server records its path.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.image_picture).performClick();
		waitFor(pic::isFinishing);
		assertEquals("main/resources/touxiang/tx_zm_C.png", u.imagepath);
		profile.resume();

		p.findViewById(R.id.lin_phone).performClick();
		profile.pause();
		Activity_Binding_phone_number bind = next(Activity_Binding_phone_number.class);
		type(bind, R.id.ed_phone_number, "13912345678");
		bind.findViewById(R.id.tv_obtain).performClick();
		waitFor(() -> server.state.smsCodes.containsKey("13912345678"));
		// A wrong code comes first, then the code the server actually sent.
		type(bind, R.id.ed_Verification_code, "000000x");
		bind.findViewById(R.id.tv_determine).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.ed_Verification_code, server.state.smsCodes.get("13912345678"));
		bind.findViewById(R.id.tv_determine).performClick();
		waitFor(bind::isFinishing);
		profile.resume();
		assertEquals("13912345678", ((TextView) p.findViewById(R.id.text_phone)).getText().toString());

		p.findViewById(R.id.imageViewback).performClick();
		profile.pause().stop().destroy();
		// Hands the profile's result to home, then restarts home, so the tab reloads the changed
		// user.
		shadowOf(home.get()).receiveResult(toProfile, shadowOf(p).getResultCode(), null);
		home.restart().start().resume();
		waitFor(() -> me.text_username.getText().toString().equals("Li Xiaolei"));
		assertTrue(me.userdata.imagepath.endsWith("tx_zm_C.png"));
		assertEquals(View.GONE, me.text_profile_1.getVisibility());
	}

	@Test
	public void settingsRowsAndThePasswordChange() throws Exception {
		login("stu1", "pass1234");
		aboutMe(next(Activity_home.class)).lin_setting.performClick();
		Activity_setting set = next(Activity_setting.class);
		// rows and screens are paired by index; each click must start the matching screen.
		int[] rows = {R.id.lin_feedback, R.id.lin_clear_cache, R.id.lin_cache_resource, R.id.lin_about, R.id.lin_privacy};
		Class<?>[] screens = {Activity_feedback.class, Activity_cache.class,
				com.download.cache.fragment.Activity_CacheTab.class, Activity_about_quizi.class, Activity_privacypolicy.class};
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			started(screens[i].asSubclass(Activity.class));
		}
		set.findViewById(R.id.lin_account).performClick();
		next(Activity_account_privacy.class).findViewById(R.id.lin_change_pwd).performClick();
		Activity_change_pwd pwd = next(Activity_change_pwd.class);
		// Each try lists old, new, confirm and the expected toast, where null means success and
		// the screen finishes. The success case comes last, because after it the old password no
		// longer works.
		String[][] tries = {{"pass1234", "newpass99", "newpass98", "两次输入密码不一致"},
				{"wrong999", "newpass99", "newpass99", "旧密码错误"}, {"pass1234", "newpass99", "newpass99", null}};
		for (String[] t : tries) {
			type(pwd, R.id.ed_old_pwd, t[0]);
			type(pwd, R.id.ed_new_pwd, t[1]);
			type(pwd, R.id.ed_confirm_pwd, t[2]);
			pwd.findViewById(R.id.text_complete).performClick();
			waitFor(() -> t[3] == null ? pwd.isFinishing() : t[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		// The old password is now rejected and the new one is accepted.
		login("stu1", "pass1234");
		waitFor(() -> pwd.getString(R.string.invalid_user_name_and_ps).equals(ShadowToast.getTextOfLatestToast()));
		login("stu1", "newpass99");
		next(Activity_home.class);
	}

	@Test
	public void privacyFeedbackCacheAndAbout() throws Exception {
		TextView link = (TextView) show(Activity_login.class, new Intent()).findViewById(R.id.tv_Privacy);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		assertEquals("用户协议和隐私政策", ((TextView) next(Activity_Privacy.class).findViewById(R.id.textViewheader))
				.getText().toString());
		login("stu1", "pass1234");
		next(Activity_home.class);
		Activity_feedback fb = show(Activity_feedback.class, new Intent());
		EditText text = (EditText) fb.findViewById(R.id.edt_feedback);
		// Focus is set on the field before the editor action, and the done action sends the
		// feedback.
		shadowOf(fb).setCurrentFocus(text);
		text.setText("单词太难 hard");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> server.state.feedback.size() == 1);
		assertEquals("单词太难 hard", server.state.feedback.get(0).getString("desc"));

		Activity_cache cache = show(Activity_cache.class, new Intent());
		// Creates a nested file so that clearing must remove both the file and its folder.
		java.io.File f = new java.io.File(cache.getCacheDir(), "x/y.tmp");
		f.getParentFile().mkdirs();
		assertTrue(f.createNewFile());
		cache.findViewById(R.id.Text_yes).performClick();
		assertTrue(!f.exists() && !f.getParentFile().exists());

		show(Activity_about_quizi.class, new Intent()).findViewById(R.id.link_tv).performClick();
		// The about link starts a chooser that wraps a VIEW intent.
		Intent chooser = shadowOf(cache.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void logoutClearsTheSessionAndOpensLogin() throws Exception {
		Activity_home home = MatchTest.vocabularyTab();
		// the contest logout of the vocabulary tab's player reaches the server before the app ends
		Field routes = StubServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		// Reads the original handler by reflection, so the wrapper can delegate to it.
		final Route vocab = ((Map<String, Route>) routes.get(server)).get("vocab/api");
		final boolean[] loggedOut = {false, false};
		server.route("vocab/api", req -> {
			// A logout request is recognised by this fragment of its parameter.
			boolean logout = req.param("parameter", "").contains("\"businessCode\":\"Heart\",\"actionCode\":\"3\"");
			if (logout) {
				// The delay means the assertion only passes if the app waits for the logout reply
				// before exiting.
				Thread.sleep(500);
			}
			Object reply = vocab.handle(req);
			// Set only after the original handler has replied.
			loggedOut[0] |= logout;
			return reply;
		});
		aboutMe(home).ll_logout.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		View yes = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
		// The app ends its process after logging out; the host keeps this one.
		SecurityManager sm = System.getSecurityManager();
		// Allows every permission, including putting the old manager back, and turns only exit
		// into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Records whether the logout had been answered when exit was attempted.
				loggedOut[1] = loggedOut[0];
				throw new SecurityException("exit");
			}
		});
		try {
			yes.performClick();
		} catch (SecurityException e) {
			// System.exit(0)
		} finally {
			System.setSecurityManager(sm);
		}
		assertTrue(loggedOut[1]);
		started(Activity_login.class);
		// After logout the stored session is empty and the user table has no rows.
		assertEquals("", home.getSharedPreferences("SESSION", 0).getString("jid", ""));
		module.db.DBHelper db = module.db.DBHelper.getInstance(home);
		db.open();
		assertEquals(0, db.getUserlist().size());
		db.close();
	}
}
