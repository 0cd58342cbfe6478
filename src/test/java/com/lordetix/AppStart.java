/*
 * Runs the app on a simulated phone rather than testing it. It starts the stub server on port
 * 8090, installs host media (a fixed media info and a microphone paced to real time), launches
 * Activity_Splash and loops in 50 ms steps. Each step starts any services the app asked for and
 * follows the next activity start or finish, keeping a list of controllers as the back stack. Each
 * activity shown is printed and drawn to a numbered PNG in target/start. When -Duser is given, the
 * loop also pages through the guide and fills in and submits the login screen once. The loop ends
 * after -Dseconds (25 by default) or after 8 s with no screen change; the last screen is then
 * saved and the server stopped.
 */
package com.lordetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The start: the host's part of a phone. Starts the stub server, launches Activity_Splash, runs the main
 * looper and the app's background work, follows the activities and services the app starts, prints each
 * activity shown and saves a PNG of it under target/start/. Run: see README ("Start the app").
 * Optional -Duser=NAME -Dpassword=PWD are typed into the login screen and submitted with its button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * The host's part of the phone's media: media info so that MediaPlayer can prepare any source the app
	 * plays, and a microphone that delivers silence in real time (16 kHz, 16 bit) instead of at once.
	 */
	public static void host() {
		// Every data source gets a one-second duration and no preparation delay, so prepare and
		// play succeed without real media files.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Reads return the full requested size without filling the buffer, so the app records
		// zeros. The sleep paces them like a 16 kHz, 16-bit microphone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean block) {
				// 16 kHz at 2 bytes a sample is 32 bytes a millisecond; a 3200-byte read therefore
				// sleeps 100 ms.
				pause(size / 32);
				return size;
			}

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean block) {
				// Shorts carry one sample each, so 16 samples make a millisecond; 1600 shorts
				// sleep 100 ms.
				pause(size / 16);
				return size;
			}
		});
	}

	private static void pause(long ms) {
		try {
			// The floor of 1 ms keeps a small read, such as 16 bytes (0 by integer division), from
			// returning at once and spinning the caller.
			Thread.sleep(Math.max(1, ms));
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption; the read
			// then returns normally.
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void start() throws Exception {
		long seconds = Long.getLong("seconds", 25);
		String user = System.getProperty("user");
		String password = System.getProperty("password");
		StubServer server = StubServer.start(8090);
		try {
			host();
			Application app = RuntimeEnvironment.getApplication();
			File dir = new File("target/start");
			dir.mkdirs();
			// Clears the PNGs of an earlier run so the numbered files belong to this run only.
			for (File f : dir.listFiles()) {
				f.delete();
			}
			List<ActivityController<?>> stack = new ArrayList<ActivityController<?>>();
			stack.add(show(Robolectric.buildActivity(Activity_Splash.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), dir, 1));
			int shown = 1;
			boolean typed = false;
			long end = System.currentTimeMillis() + seconds * 1000;
			long quietSince = System.currentTimeMillis();
			// Two limits end the run: the overall time in seconds, and 8 s without a start, a back
			// or a simulated tap, since every handled event resets quietSince.
			while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 8000) {
				// the phone's clock keeps pace with real time
				Thread.sleep(50);
				// Advances the simulated main-looper clock by the same 50 ms that really passed,
				// so the app's delayed messages fire at their real times.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Intent service;
				// Drains all services started since the last step before handling activities,
				// because an activity's setup may rely on them.
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					startService(service);
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				ActivityController<?> top = stack.get(stack.size() - 1);
				if (next != null) {
					quietSince = System.currentTimeMillis();
					// An intent with no component targets something outside the app, such as a
					// browser; it is only printed, and the current screen stays on top.
					if (next.getComponent() == null) {
						System.out.println("START: (outside the app) " + next);
						continue;
					}
					// A screen that finished itself while starting the next one is destroyed and
					// dropped from the stack; otherwise it is only stopped, so a later back can
					// restart it.
					if (top.get().isFinishing()) {
						top.pause().stop().destroy();
						stack.remove(top);
					} else {
						top.pause().stop();
					}
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					// The new screen is set up with the intent the app sent and gets the next
					// number, for example 02 for the first screen after the splash.
					stack.add(show(Robolectric.buildActivity(cls, next), dir, ++shown));
				} else if (top.get().isFinishing() && stack.size() > 1) {
					quietSince = System.currentTimeMillis();
					top.pause().stop().destroy();
					stack.remove(top);
					ActivityController<?> back = stack.get(stack.size() - 1);
					back.restart().start().resume();
					System.out.println("BACK:  " + back.get().getClass().getSimpleName());
				} else if (user != null && top.get() instanceof Activity_Guide_Page) {
					quietSince = System.currentTimeMillis();
					Activity a = top.get();
					((ViewPager) a.findViewById(R.id.guide_vp)).setCurrentItem(3);
					a.findViewById(R.id.guide_ib_start).performClick();
					System.out.println("TAPPED: the guide's start button");
				} else if (!typed && user != null && top.get() instanceof Activity_login) {
					typed = true;
					quietSince = System.currentTimeMillis();
					Activity a = top.get();
					((EditText) a.findViewById(R.id.edt_username)).setText(user);
					((EditText) a.findViewById(R.id.edt_password)).setText(password == null ? "" : password);
					((CheckBox) a.findViewById(R.id.rb_select)).setChecked(true);
					a.findViewById(R.id.text_login).performClick();
					System.out.println("TYPED: " + user + " into Activity_login, ticked the agreement, pressed login");
				}
			}
			ActivityController<?> top = stack.get(stack.size() - 1);
			// The last screen gets its own number after all those shown, so it is kept even if it
			// was already saved when first shown.
			save(top.get(), dir, ++shown);
			System.out.println("LAST:  " + top.get().getClass().getSimpleName());
		} finally {
			server.stop();
		}
	}

	/**
	 * setup creates, starts and resumes the activity and makes it visible; idling the looper lets
	 * its posted work run before the screenshot.
	 */
	private static ActivityController<?> show(ActivityController<?> c, File dir, int n) throws Exception {
		c.setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("SHOWN: " + c.get().getClass().getSimpleName());
		save(c.get(), dir, n);
		return c;
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) throws Exception {
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// The service is created and sent one start command with no flags and start id 1; it is
		// not stopped afterwards.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		System.out.println("SERVICE: " + cls.getSimpleName());
	}

	/** Draws the activity's window into a PNG. */
	public static void save(Activity a, File dir, int n) throws Exception {
		View v = a.getWindow().getDecorView();
		// An activity that has never been laid out has zero width, so it is measured and laid out
		// at 480 by 800 to give the bitmap a size.
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 480, 800);
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Names the file as a two-digit number and the activity class, for example
		// 03-Activity_login.png, so files sort in the order shown.
		FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", n,
				a.getClass().getSimpleName())));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
