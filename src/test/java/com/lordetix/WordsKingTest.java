package com.lordetix;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import java.util.concurrent.Callable;

public class WordsKingTest extends AppTestBase {

	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		login("stu1", "pass1234");
		final Activity_home h = next(Activity_home.class);
		h.findViewById(R.id.lin_vocabulary).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return h.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getInt("vocabularyUserId", 0) != 0;
			}
		});
		Thread.sleep(1000);
		waitFor(() -> true);
		h.findViewById(R.id.ib_vocabulary_match).performClick();
		Activity_Vocabulary_MatchHome m = next(Activity_Vocabulary_MatchHome.class);
		Thread.sleep(1000);
		waitFor(() -> true);
		System.out.println("TICKETS " + ((android.widget.TextView) m.findViewById(R.id.tv_wordsking_ticket)).getText());
		m.findViewById(R.id.rl_wordsking).performClick();
		Activity_WordsKing_Home wh = next(Activity_WordsKing_Home.class);
		Thread.sleep(1000);
		waitFor(() -> true);
	}
}
