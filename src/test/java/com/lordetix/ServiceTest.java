package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import module.common.constants.AppConstants;
import module.service.MyService;

/** Job 29: the background service: pushed exams, the kick-out poll, the rest reminder. */
public class ServiceTest extends AppTestBase {
	private final List<MyService> services = new ArrayList<MyService>();

	/** Starts MyService with the intent the splash sends it on a first run (which then shows the guide). */
	private MyService startService() throws Exception {
		show(Activity_Splash.class, new Intent(Intent.ACTION_MAIN));
		started(Activity_Guide_Page.class);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		MyService s = Robolectric.buildService(MyService.class, i).create().startCommand(0, 1).get();
		services.add(s);
		return s;
	}

	private static Object field(MyService s, String name) throws Exception {
		Field f = MyService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	/** One poll tick, as the service's loop sends it, once the last round is over. */
	private static void tick(final MyService s) throws Exception {
		waitFor(() -> (Boolean) field(s, "uploadingdata"));
		((Handler) field(s, "handler")).sendEmptyMessage(291);
		waitFor(() -> (Boolean) field(s, "uploadingdata"));
	}

	/** Stops the services' loops, which would otherwise run on into later tests. */
	@After
	public void stopLoops() throws Exception {
		for (MyService s : services) {
			for (String f : new String[] {"boolhandler", "uploadingdata"}) {
				Field b = MyService.class.getDeclaredField(f);
				b.setAccessible(true);
				b.set(s, false);
			}
		}
	}

	@Test
	public void pushedExamsAreNotifiedOnceFromTheSplashStartedService() throws Exception {
		stubserver.StubServer.log = true;
		startService();
		login("stu1", "pass1234");
		started(Activity_home.class);
		// the service's first poll comes 20 s after its start
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 30000;
		while (shadowOf(nm).getAllNotifications().size() < 2) {
			assertTrue("no notification", System.currentTimeMillis() < end);
			waitFor(() -> true);
			Thread.sleep(200);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("listening"));
		// each record was marked viewed
		String jid = RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", 0).getString("jid", "");
		String seen = new Scanner(new URL(server.state.base + "main/listen/queryExamRecordByViewStatus?jsessionid=" + jid
				+ "&userId=" + AppConstants.ID).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(seen, seen.contains("\"list\":[]"));
	}
}
