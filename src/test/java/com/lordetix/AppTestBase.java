package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import module.db.DBHelper;
import stubserver.StubServer;

/**
 * Base of the job tests: a fresh stub server on 127.0.0.1:8090 for each test, the host's media, and helpers
 * that run the main looper while the app's background work goes on and follow the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The app's setting names one port: test runs of several checkouts on one machine take turns.
		for (int tries = 0; server == null; tries++) {
			try {
				server = StubServer.start(StubServer.DEFAULT_PORT);
			} catch (BindException e) {
				if (tries > 3000) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		AppStart.host();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// The app keeps one database helper for the process; each test has a new data folder.
		Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until cond holds; fails after 60 s. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the app starts, checks its class and returns its intent. */
	protected static Intent started(Class<? extends Activity> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull(next[0].getComponent());
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Waits for the next activity the app starts, and shows it as the host would. */
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		return show(cls, started(cls));
	}

	/** Creates, starts and resumes an activity with the given intent. */
	protected static <T extends Activity> T show(Class<T> cls, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Logs in through a new login screen: see submit. */
	protected static Activity_login login(String user, String password) throws Exception {
		return submit(show(Activity_login.class, new Intent()), user, password);
	}

	/**
	 * Types user and password into the login screen's own fields, ticks its agreement box and presses its
	 * button, once the screen's update check is done (its button is ignored until then).
	 */
	protected static Activity_login submit(final Activity_login a, String user, String password) throws Exception {
		waitFor(() -> a.findViewById(R.id.progressBar_login).getVisibility() != View.VISIBLE);
		((EditText) a.findViewById(R.id.edt_username)).setText(user);
		((EditText) a.findViewById(R.id.edt_password)).setText(password);
		((CheckBox) a.findViewById(R.id.rb_select)).setChecked(true);
		a.findViewById(R.id.text_login).performClick();
		return a;
	}
}
