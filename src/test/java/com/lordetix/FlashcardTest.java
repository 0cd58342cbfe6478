package com.lordetix;

import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.view.KeyEvent;
import android.widget.TextView;
import android.media.MediaPlayer;
import java.io.File;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import com.directionalviewpager.DirectionalViewPager;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashcardTest extends AppTestBase {
	static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void explore() throws Exception {
		File d = new File("/tmp/j11a-png"); d.mkdirs();
		login("stu1", "pass1234");
		final Activity_home h = next(Activity_home.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) h.findViewById(R.id.tv_spinner_level)).getText().length() > 0;
			}
		});
		h.findViewById(R.id.linear_near).performClick();
		final Activity_flashcard f = next(Activity_flashcard.class);
		final DirectionalViewPager vp = (DirectionalViewPager) f.findViewById(R.id.viewpager_review);
		waitFor(new Callable<Boolean>() { public Boolean call() { return vp.getAdapter() != null; }});
		idle(1000);
		AppStart.save(f, d, 20);
		System.out.println("PAGES " + vp.getAdapter().getCount() + " cur " + vp.getCurrentItem());
		vp.setCurrentItem(2);
		idle(1000);
		AppStart.save(f, d, 21);
		View star = vp.findViewWithTag(null);
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		System.out.println("FINISH " + f.isFinishing() + " cardPos " + server.state.userByName("stu1").progress(111).cardPos);
	}
}
