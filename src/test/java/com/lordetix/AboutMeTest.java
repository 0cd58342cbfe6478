package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Scratch. */
public class AboutMeTest extends AppTestBase {

	@Test
	public void aboutMe() throws Exception {
		login("stu1", "pass1234");
		final Activity_home home = next(Activity_home.class);
		home.findViewById(R.id.lin_aboutme).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) home.findViewById(R.id.chart)).getChildCount() > 0;
			}
		});
		System.out.println("NAME " + ((TextView) home.findViewById(R.id.text_username)).getText());
		System.out.println("LEVEL " + ((TextView) home.findViewById(R.id.text_user_level)).getText());
		System.out.println("NEXT " + ((TextView) home.findViewById(R.id.tv_next_level)).getText());
	}
}
