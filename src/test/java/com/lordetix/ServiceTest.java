package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;
import module.service.MyService;

/** Job 29: the background service (pushed exams, kick-out poll, rest reminder) and the study-time records. */
public class ServiceTest extends AppTestBase {
	private final List<MyService> services = new ArrayList<MyService>();

	/** Starts MyService with the intent the splash sends it on a first run (which then shows the guide). */
	private MyService startService() throws Exception {
		show(Activity_Splash.class, new Intent(Intent.ACTION_MAIN));
		started(Activity_Guide_Page.class);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		services.add(Robolectric.buildService(MyService.class, i).create().startCommand(0, 1).get());
		return services.get(services.size() - 1);
	}

	private static Field field(String name) throws Exception {
		Field f = MyService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** One poll tick, as the service's loop sends it, once the last round is over. */
	private static void tick(final MyService s) throws Exception {
		waitFor(() -> (Boolean) field("uploadingdata").get(s));
		((Handler) field("handler").get(s)).sendEmptyMessage(291);
		waitFor(() -> (Boolean) field("uploadingdata").get(s));
	}

	/** Stops the services' loops, which would otherwise tick on into later tests. */
	@After
	public void stopLoops() throws Exception {
		for (MyService s : services) {
			field("boolhandler").set(s, false);
			field("uploadingdata").set(s, false);
		}
	}

	@Test
	public void splashStartedServiceNotifiesPushedExamsOnce() throws Exception {
		MyService s = startService();
		login("stu1", "pass1234");
		started(Activity_home.class);
		final NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		// the service's first poll comes 20 s after its start
		Thread.sleep(20000);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("listening"));
		// a poll that gets no answer brings no record back
		String main = AppConstants.MAIN_URL;
		AppConstants.MAIN_URL = "http://127.0.0.1:1/";
		tick(s);
		AppConstants.MAIN_URL = main;
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		// the records were marked viewed: the next poll finds none
		tick(s);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void userLoggedInElsewhereIsSentToLoginDuringWordChain() throws Exception {
		MyService s = startService();
		login("stu1", "pass1234");
		started(Activity_home.class);
		// the word chain, as a flash card opens it (only its meaning tab)
		Intent chain = new Intent().putExtra("location", "2").putExtra("wordId", "4716").putExtra("word", "apple");
		for (String tab : new String[] {"meaning", "formation", "sentence_pattern", "synonym", "grammar", "collocation"}) {
			chain.putExtra(tab, tab.equals("meaning") ? "2" : "0");
		}
		show(Activity_Chain_Practice_Learn.class, chain);
		tick(s);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.state.newSession(server.state.userByName("stu1"));
		tick(s);
		assertEquals("otherLogin", started(Activity_login.class).getStringExtra("LONGIN"));
	}

	/** The server clock's offset that makes it show hour:30 today. */
	private static long at(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		return c.getTimeInMillis() - System.currentTimeMillis();
	}

	@Test
	public void teacherIsRemindedToRestAt23AndAfterMidnight() throws Exception {
		MyService s = startService();
		login("teacher1", "teach123");
		next(Activity_Teacher_Module.class);
		server.state.clockOffset = at(23);
		tick(s);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.Continue_learn).performClick();
		assertFalse(d.isShowing());

		server.state.clockOffset = at(0);
		tick(s);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Logout).performClick();
		started(Activity_login.class);

		// by day both reminders are armed again for the next night
		server.state.clockOffset = at(12);
		tick(s);
		waitFor(() -> AppConstants.TopHourRest11 == 0 && AppConstants.TopHourRest12 == 0);
	}

	/** Opens the memory tab, stays there 5 s and goes back to the practice tab. */
	private static void memoryTabFor5s(Activity_home home) throws Exception {
		home.findViewById(R.id.lin_memory).performClick();
		final long end = System.currentTimeMillis() + 5000;
		waitFor(() -> System.currentTimeMillis() > end);
		home.findViewById(R.id.lin_learning).performClick();
	}

	@Test
	public void memoryTimeIsRecordedAndKeptWhileOffline() throws Exception {
		login("stu1", "pass1234");
		Activity_home home = next(Activity_home.class);
		final String memory = server.state.userByName("stu1").id + "/3/";
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		memoryTabFor5s(home);
		assertEquals(home.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
		assertTrue(server.state.timeRecords.isEmpty());
		shadowOf(cm).setActiveNetworkInfo(online);
		memoryTabFor5s(home);
		// the offline time is sent with the new one
		waitFor(() -> server.state.timeRecords.stream().filter(r -> r.startsWith(memory)).count() == 2);
	}
}
