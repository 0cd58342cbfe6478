/*
 * Tests the flash-card screen and the word-chain practice it leads to. Cards are reached from the
 * home practice tab; loaded waits until the card pager has an adapter, because the cards arrive
 * from the server. The first test plays, favourites and leaves the cards, then reopens them with
 * the same intent to check that the server stored the position. The chain tests move the user to
 * version 2, term 21, unit 211 so the first card is "student", and then follow its chain practice
 * either through all six tabs or into a session the server has replaced.
 */
package com.lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.State;
import stubserver.StubServer;

/** Job 9: flash cards and the word-chain practice. */
public class FlashcardTest extends AppTestBase {

	/** From the practice tab to the cards, as the flash tile starts them; waits for the pages. */
	static Activity_flashcard cards(Activity_home h) throws Exception {
		// The tile with id linear_near starts the flash cards.
		h.findViewById(R.id.linear_near).performClick();
		return loaded(show(Activity_flashcard.class, started(Activity_flashcard.class)));
	}

	static Activity_flashcard loaded(final Activity_flashcard f) throws Exception {
		waitFor(() -> ((ViewPager) f.findViewById(R.id.viewpager_review)).getAdapter() != null);
		return f;
	}

	/**
	 * Reads the activity's private mediaPlayer field by reflection; it is null until the activity
	 * creates its player.
	 */
	static MediaPlayer player(Activity_flashcard f) throws Exception {
		Field p = Activity_flashcard.class.getDeclaredField("mediaPlayer");
		p.setAccessible(true);
		return (MediaPlayer) p.get(f);
	}

	@Test
	public void cardsPlayFavouriteAndResumeTheirPosition() throws Exception {
		State.User u = server.state.userByName("stu1");
		Activity_home h = HomeTest.home("stu1");
		h.findViewById(R.id.linear_near).performClick();
		Intent asStarted = started(Activity_flashcard.class);
		final Activity_flashcard f = loaded(show(Activity_flashcard.class, asStarted));
		ViewPager vp = (ViewPager) f.findViewById(R.id.viewpager_review);
		// The pager holds 6 cards for the user's unit in the stub data.
		assertEquals(6, vp.getAdapter().getCount());
		// the first card's word is played
		waitFor(() -> player(f) != null && shadowOf(player(f)).getState() == ShadowMediaPlayer.State.STARTED);
		// The sound is fetched from the stub server's resource path for the first card's word.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8090/res/11/unit1/mp3/apple.mp3"),
				shadowOf(player(f)).getDataSource());

		// favourite: the star on the card, then the favourites pager from the header star
		vp.findViewById(R.id.star).performClick();
		// The card's star adds word 4716 to the user's favourites on the server.
		waitFor(() -> u.favorites.contains(4716));
		// Waits 600 ms of simulated time before the header star is tapped.
		PracticeTest.later(600);
		f.bar_iv_star.performClick();
		ViewPager fav = (ViewPager) f.findViewById(R.id.viewpager_fav);
		assertEquals(View.VISIBLE, fav.getVisibility());
		assertEquals(1, fav.getAdapter().getCount());
		f.bar_iv_star.performClick();
		PracticeTest.later(600);

		// the position is kept on the server when the cards are left, and the cards open there again
		vp.setCurrentItem(2);
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PracticeTest.later(300);
		assertTrue(f.isFinishing());
		waitFor(() -> u.progress(111).cardPos == 3);
		// Showing the saved intent again rebuilds the screen as a fresh start, which must open at
		// index 2 from the stored position.
		Activity_flashcard again = loaded(show(Activity_flashcard.class, asStarted));
		assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager_review)).getCurrentItem());
	}

	@Test
	public void chainPracticeShowsSixTabsOfTheWord() throws Exception {
		State.User u = server.state.userByName("stu1");
		u.versionId = 2;
		u.termId = 21;
		u.unitId = 211;
		// a word-formation row that has no example shows it blank
		for (State.Word w : server.state.words.values()) {
			if ("student".equals(w.name) && w.json.has("chain")) {
				w.json.getJSONObject("chain").getJSONArray("3").put(new JSONObject().put("subWord", "stud(y)"));
			}
		}
		Activity_flashcard f = cards(HomeTest.home("stu1"));
		// the first card, "student", has all six kinds of chain
		View card = f.findViewById(R.id.viewpager_review);
		card.findViewById(R.id.image_meaning).performClick();
		Intent i = started(Activity_Chain_Practice_Learn.class);
		assertEquals("student", i.getStringExtra("word"));
		final Activity_Chain_Practice_Learn c = show(Activity_Chain_Practice_Learn.class, i);
		ViewPager pager = (ViewPager) c.findViewById(R.id.view_pager);
		int[] tabs = {R.id.image_meaning, R.id.image_formation, R.id.image_sentence_pattern, R.id.image_synonym,
				R.id.image_grammar, R.id.image_collocation};
		// Each of the six tabs is tapped 300 ms after the previous one. The pager must land on
		// that tab's index, and the tab's fragment must fill its list and hide its spinner before
		// the next tap.
		for (int t = 0; t < 6; t++) {
			PracticeTest.later(300);
			c.findViewById(tabs[t]).performClick();
			assertEquals(t, pager.getCurrentItem());
			final Fragment page = ((FragAdapter) pager.getAdapter()).getItem(t);
			waitFor(() -> ((ListView) page.getView().findViewById(R.id.list_chain)).getCount() > 0
					&& page.getView().findViewById(R.id.lin_progressBarspin).getVisibility() == View.GONE);
		}
		ListView formation = (ListView) ((FragAdapter) pager.getAdapter()).getItem(1).getView()
				.findViewById(R.id.list_chain);
		View row = formation.getAdapter().getView(1, null, formation);
		assertEquals("", PracticeTest.text(row, R.id.text_example));
	}

	@Test
	public void chainPracticeOfAKickedOutUserGoesToLogin() throws Exception {
		State.User u = server.state.userByName("stu1");
		u.versionId = 2;
		u.termId = 21;
		u.unitId = 211;
		Activity_flashcard f = cards(HomeTest.home("stu1"));
		f.findViewById(R.id.viewpager_review).findViewById(R.id.image_collocation).performClick();
		Intent i = started(Activity_Chain_Practice_Learn.class);
		// A new session for the user makes the server treat the app's token as logged in
		// elsewhere.
		server.state.newSession(u);
		// left before its pages are answered: nothing opens, and its receivers go with it
		server.route("main/llxWord/listLlxWordByType", req -> {
			Thread.sleep(1000);
			return StubServer.json("success", "otherLogin");
		});
		ActivityController<Activity_Chain_Practice_Learn> left = Robolectric
				.buildActivity(Activity_Chain_Practice_Learn.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		left.pause().stop().destroy();
		// A destroyed screen must leave no screen-off receiver registered with the application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
		// Waits past the delayed reply; the destroyed screen must not open the login screen.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A screen that stays shown gets the same reply and starts the login screen with LONGIN
		// set to otherLogin.
		show(Activity_Chain_Practice_Learn.class, i);
		assertEquals("otherLogin", started(Activity_login.class).getStringExtra("LONGIN"));
	}
}
