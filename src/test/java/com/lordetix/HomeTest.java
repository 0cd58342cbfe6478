package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;

/** Job 7: home, its five tabs and the overlays the tabs use. */
public class HomeTest extends AppTestBase {

	/** Logs in and waits until the practice tab shows the user's unit. */
	static Activity_home home(String user) throws Exception {
		// a fresh process: an earlier overdue login in this JVM left its mark
		AppConstants.Overdue_Account = false;
		login(user, "pass1234");
		final Activity_home h = next(Activity_home.class);
		waitFor(() -> ((TextView) h.findViewById(R.id.tv_spinner_level)).length() > 0
				&& h.findViewById(R.id.progressBars).getVisibility() == View.GONE);
		return h;
	}

	@Test
	public void tabsSwitchPagesAndColourTheBar() throws Exception {
		Activity_home h = home("stu1");
		ViewPager vp = (ViewPager) h.findViewById(R.id.vp);
		int[] tabs = {R.id.lin_learning, R.id.lin_vocabulary, R.id.lin_memory, R.id.lin_reading, R.id.lin_aboutme};
		int[] texts = {R.id.text_learning, R.id.text_vocabulary, R.id.text_achieve, R.id.text_reading, R.id.text_aboutme};
		int selected = h.getResources().getColor(R.color.main_color);
		for (int page : new int[] {1, 4, 2, 3, 0}) {
			h.findViewById(tabs[page]).performClick();
			waitFor(() -> true);
			assertEquals(page, vp.getCurrentItem());
			assertEquals(page + 1, AppConstants.view_index);
			for (int t = 0; t < 5; t++) {
				assertEquals(t == page, ((TextView) h.findViewById(texts[t])).getCurrentTextColor() == selected);
			}
		}
	}

	@Test
	public void overdueAccountKeepsTheOverlayUntilVocabulary() throws Exception {
		try {
			login("expired1", "pass1234");
			Activity_home h = next(Activity_home.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.VISIBLE, h.findViewById(R.id.progressBars).getVisibility());
			ShadowDialog.getLatestDialog().findViewById(R.id.go_vocabulary).performClick();
			assertEquals(1, ((ViewPager) h.findViewById(R.id.vp)).getCurrentItem());
			assertEquals(2, AppConstants.view_index);
			assertEquals(View.GONE, h.findViewById(R.id.progressBars).getVisibility());
			assertEquals(h.getResources().getColor(R.color.main_color),
					((TextView) h.findViewById(R.id.text_vocabulary)).getCurrentTextColor());
		} finally {
			AppConstants.Overdue_Account = false;
		}
	}
}
