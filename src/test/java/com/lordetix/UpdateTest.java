/*
 * Drives the app's update flow against the stub server. offer sets what the server's update check
 * will report next, through a debug URL. The first test lets the next start show the update dialog
 * on the login screen, accepts it on Wi-Fi, and checks the progress, the install intent and that
 * the saved APK matches the served one byte for byte. The second test checks that a compulsory
 * update keeps its dialog open when declined while an optional one closes. The third checks that
 * maintenance blocks login until the server reports it over.
 */
package com.lordetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 30: the update check on start and login, the APK download and its install. */
public class UpdateTest extends AppTestBase {

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4 KB chunks until read returns -1; each write copies only the n bytes actually
		// read.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void offer(String query) throws Exception {
		// The body is read to the end and discarded, so the server has handled the request before
		// the test goes on.
		read(new URL(server.state.base + "debug/update?" + query).openStream());
	}

	@Test
	public void startOffersUpdateThatDownloadsAndInstalls() throws Exception {
		show(Activity_Splash.class, new Intent(Intent.ACTION_MAIN));
		started(Activity_Guide_Page.class);
		login("stu1", "pass1234");
		started(Activity_home.class);
		offer("version=2");
		// the next start checks for updates and leaves the stored session for the login screen's offer
		show(Activity_Splash.class, new Intent(Intent.ACTION_MAIN));
		final Activity_login a = next(Activity_login.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		final Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Stub server build", ((TextView) d.findViewById(R.id.login_update_tv)).getText().toString());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set before OK is tapped, so the download is followed on
		// Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		d.findViewById(R.id.login_update_tv_ok).performClick();
		final Intent[] next = new Intent[1];
		// The lambda stores each polled intent in the array, so the first started activity is kept
		// once it appears.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		Intent install = next[0];
		assertEquals("100%", ((TextView) d.findViewById(R.id.login_update_tv_sum)).getText().toString());
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.progressBar_card)).getProgress());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.lordetix.fileProvider", install.getData().getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The downloaded file is found in external storage under the last path segment of the
		// install URI.
		assertArrayEquals(read(new URL(server.state.base + "files/lordetix.apk").openStream()),
				read(new FileInputStream(new File(Environment.getExternalStorageDirectory(),
						install.getData().getLastPathSegment()))));
	}

	@Test
	public void compulsoryUpdateCannotBeDeclinedButOptionalCan() throws Exception {
		offer("version=2&AndroidUpdateVersion=1");
		show(Activity_login.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.login_update_tv_no).performClick();
		// Declining a compulsory update leaves the dialog showing and explains why in a toast.
		assertTrue(d.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Activity_login_forced_update),
				ShadowToast.getTextOfLatestToast());

		offer("AndroidUpdateVersion=0");
		// Clears the record of earlier dialogs, so the wait below sees only the new screen's
		// dialog.
		ShadowDialog.reset();
		Activity_login a = show(Activity_login.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.login_update_tv_no).performClick();
		assertFalse(d.isShowing());
		submit(a, "stu1", "pass1234");
		started(Activity_home.class);
	}

	@Test
	public void maintenanceBlocksLoginUntilItIsOver() throws Exception {
		offer("server=1");
		final Activity_login a = login("stu1", "pass1234");
		// The progress bar leaving the visible state marks the end of the login attempt.
		waitFor(() -> a.findViewById(R.id.progressBar_login).getVisibility() != View.VISIBLE);
		// the start's check and the login's check both show the message
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("The server is under maintenance.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		offer("server=0");
		// With maintenance over, a plain tap on the login button is enough to reach home.
		a.findViewById(R.id.text_login).performClick();
		started(Activity_home.class);
	}
}
