package com.lordetix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 21: word memory training. */
public class MemoryTest extends AppTestBase {

	@Test
	public void explore() throws Exception {
		login("stu1", "pass1234");
		final Activity_home h = next(Activity_home.class);
		h.findViewById(R.id.lin_memory).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) h.findViewById(R.id.text_book_name)).getText().length() > 0;
			}
		});
		System.out.println("BOOK " + ((TextView) h.findViewById(R.id.text_book_name)).getText()
				+ " total " + ((TextView) h.findViewById(R.id.total_number_words)).getText());
		h.findViewById(R.id.button_start_memory).performClick();
		Activity_PreTest p = next(Activity_PreTest.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		});
	}
}
