/*
 * Shows the result screen after a match round and reports that round to the server. onCreate reads
 * the default user's unitId and gradeCategory from the local database, wires the navigation
 * buttons, and then starts two background tasks that rely on those values. UnitProcessTask fetches
 * the unit's progress in each practice mode and fills the score, count, percentage and
 * progress-bar views. SubmitResultTask sends the elapsed seconds and wrong words, and on success
 * reveals the total time, the blinking result, coins won and best time. A gradeCategory of "3"
 * shows the test row instead of the look-picture row, both in resetUI and when progress is filled.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import module.achievement.UnitProcessBean;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.user.JsonParser;

/**
 * Header, tab and wrapper widgets used here, such as textViewheader, ll_right,
 * RelativeLayoutwrapper and img_aboutme, are not declared in this class, so they come from
 * ActivityBase.
 */
public class Activity_match_result extends ActivityBase {
	LayoutInflater inflater;
	RelativeLayout addv;
	LinearLayout LinearLayoutheader;
	ProgressBar result_ProgressBar;

	ProgressBar pb_card, pb_listen, pb_spelling, pb_test, pb_look_picture;
	TextView tv_card_number, tv_listen_number, tv_spell_number, tv_test_number,
			tv_look_picture_number;
	TextView tv_card, tv_listen, tv_spell, tv_test, tv_look_picture;
	TextView tv_card_percentage, tv_listen_percentage, tv_spell_percentage,
			tv_test_percentage, tv_look_picture_percentage;
	Button btn_con_card, btn_con_listen, btn_con_spell, btn_con_test,
			btn_con_look_picture;
	TextView textViewtotaltime, textViewsmybesttime, textViewwincoin, textPlayagain;
	String wrongWord;
	String totalTime;
	TextView textViewresult;
	String unitId;
	String sessionid = "";
	/**
	 * Elapsed time from the "seconds" intent extra; stays null when the extra is absent.
	 */
	String seconds;
	TextView Text_review;
	/**
	 * Wrong-word payload from the "wrongword" intent extra, sent as-is to the submit request;
	 * stays null when the extra is absent.
	 */
	String wrongword;
	
	/**
	 * Overwritten from the database in onCreate; "3", compared ignoring case, selects the test row
	 * over the look-picture row.
	 */
	String gradeCategory = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// Inflated without a parent, so it only becomes part of the window once it is added to
		// RelativeLayoutwrapper below.
		addv = (RelativeLayout) inflater.inflate(
				R.layout.activity_match_result, null);

		// Session id from the "SESSION" preferences under key "jid", empty when none is stored; it
		// goes to both tasks and to the play-again intent.
		sessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString(
				"jid", "");

		
		
		// unitId and gradeCategory are copied out before the database is closed and the bean
		// released, so later code uses only these copies.
		DBHelper db = DBHelper.getInstance(Activity_match_result.this);
		db.open();
		LoginBean data = db.getUser_default();
		unitId = data.unitId;
		gradeCategory = data.gradeCategory;
		db.close();
		data.release();	
			
		// Must come before the findViewById calls below, because the activity's lookups only find
		// the inflated children once they are attached.
		RelativeLayoutwrapper.addView(addv);

		textViewresult = (TextView) findViewById(R.id.textViewresult);
		textViewwincoin = (TextView) findViewById(R.id.textViewwincoin);
		textViewtotaltime = (TextView) findViewById(R.id.textViewtotaltime);
		textViewsmybesttime = (TextView) findViewById(R.id.textViewsmybesttime);
		textPlayagain = (TextView) findViewById(R.id.agin);
		

		textViewheader.setText(getResources().getString(R.string.resuklt_name));

		pb_card = (ProgressBar) findViewById(R.id.progressBar_card);
		pb_listen = (ProgressBar) findViewById(R.id.progressBar_listen);
		pb_spelling = (ProgressBar) findViewById(R.id.progressBar_spelling);
		pb_test = (ProgressBar) findViewById(R.id.progressBar_test);
		pb_look_picture = (ProgressBar) findViewById(R.id.progressBar_lookpicture);

		tv_card = (TextView) findViewById(R.id.text_view_card);
		tv_listen = (TextView) findViewById(R.id.text_view_listen);
		tv_spell = (TextView) findViewById(R.id.text_view_spelling);
		tv_test = (TextView) findViewById(R.id.text_view_test);
		tv_look_picture = (TextView) findViewById(R.id.look_picture_tv_per);

		tv_card_number = (TextView) findViewById(R.id.text_view_card_number);
		tv_listen_number = (TextView) findViewById(R.id.text_view_listen_number);
		tv_spell_number = (TextView) findViewById(R.id.text_view_spelling_number);
		tv_test_number = (TextView) findViewById(R.id.text_view_test_number);
		tv_look_picture_number = (TextView) findViewById(R.id.look_picture_tv_per_number);

		tv_card_percentage = (TextView) findViewById(R.id.text_view_card_percentage);
		tv_listen_percentage = (TextView) findViewById(R.id.text_view_listen_percentage);
		tv_spell_percentage = (TextView) findViewById(R.id.text_view_spelling_percentage);
		tv_test_percentage = (TextView) findViewById(R.id.text_view_test_percentage);
		tv_look_picture_percentage = (TextView) findViewById(R.id.look_picture_tv_per_percentage);

		btn_con_card = (Button) findViewById(R.id.button_continue_card);
		btn_con_listen = (Button) findViewById(R.id.button_continue_listen);
		btn_con_spell = (Button) findViewById(R.id.button_continue_spelling);
		btn_con_test = (Button) findViewById(R.id.button_continue_test);
		btn_con_look_picture = (Button) findViewById(R.id.button_continue_look_picture);
		result_ProgressBar = (ProgressBar) findViewById(R.id.progressBar_match_result);
		Text_review = (TextView) findViewById(R.id.textViewReview);

		ll_right.setVisibility(View.VISIBLE);

		textViewleft.setVisibility(View.GONE);
		textViewleft.setText("");
		imageViewclose.setVisibility(View.VISIBLE);
		imageViewinfo.setVisibility(View.INVISIBLE);
		lin_bottom.setVisibility(View.GONE);
		focus.setVisibility(View.INVISIBLE);
		imageViewback.setVisibility(View.INVISIBLE);
		// Total time and result stay hidden until SubmitResultTask reports success.
		textViewtotaltime.setVisibility(View.INVISIBLE);
		textViewresult.setVisibility(View.INVISIBLE);
		
		wrongWord = getResources().getString(R.string.Wrongword);
		totalTime = getResources().getString(R.string.TotalTime);

		// Without this extra the total-time text is never set and seconds stays null.
		if (getIntent().hasExtra("seconds")) {
			seconds = getIntent().getExtras().getString("seconds");
			textViewtotaltime.setText(totalTime + " : " + seconds);
		}

		if (getIntent().hasExtra("wrongword")) {
			wrongword = getIntent().getExtras().getString("wrongword");
		}

		// Starts blinking while still invisible, so the blink is already running when the submit
		// result makes the view visible.
		blinkblinkImage(textViewresult);	

		// Close returns home with no transition animation and finishes this screen.
		imageViewclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Activity_match_result.this,
						Activity_home.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Play again blinks once, then after 200 ms opens a new match with the same session id;
		// this screen is not finished.
		textPlayagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				textPlayagain.startAnimation(startBlicking1());
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_match_result.this,
								Activity_match.class);
						i.putExtra("sessionid", sessionid);
						startActivity(i);
					}
				}, 200);

			}
		});

		imageViewback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Activity_match_result.this,
						Activity_home.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		// Each continue button waits 200 ms, then opens its practice mode and finishes this
		// screen.
		btn_con_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_match_result.this,
								Activity_Test.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}

		});

		btn_con_listen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_match_result.this,
								HearingActivity.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}

		});

		btn_con_spell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_match_result.this,
								Activity_spell.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});

		btn_con_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_match_result.this,
								Activity_Test_New.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}

		});

		btn_con_look_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_match_result.this,
								LookPictureActivity.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});

		// Review opens the wrong-word list without animation and finishes this screen.
		Text_review.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Activity_match_result.this,
						Activity_wrong_word_All.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Row visibility is settled before the tasks start, so progress is only written into the
		// row that matches gradeCategory.
		resetUI();
		new UnitProcessTask(Activity_match_result.this, sessionid).execute();
		// Concatenating with "" turns a null wrongword or seconds into the text "null" in the
		// request.
		SubmitResultTask task = new SubmitResultTask(Activity_match_result.this,
				sessionid, wrongword + "", seconds + "");
		task.execute();
		
	}
	
	/**
	 * Toggles two layouts by grade: "3" shows test_layout and hides look_picture_layout; any other
	 * value, including null, does the reverse.
	 */
	private void resetUI(){
		if("3".equalsIgnoreCase(gradeCategory)){
			// hide look picture layout
			LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.GONE);
			
			// show test layout
			LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.VISIBLE);
		}else{
			// hide test layout
			LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.GONE);
			
			// show look picture layout
			LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Alpha goes from 1 to 0 in 500 ms and then reverses, so one visible-invisible-visible cycle
	 * takes a second and repeats without end.
	 */
	private void blinkblinkImage(TextView textViewresult2) {
		Animation animation = new AlphaAnimation(1, 0); // Change alpha from
		// fully visible to
		// invisible
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
		// animation
		// rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
		// infinitely
		animation.setRepeatMode(Animation.REVERSE);
		textViewresult2.startAnimation(animation);

	}

	/**
	 * super.onBackPressed already finishes the activity; home is started as well, so back always
	 * lands on Activity_home instead of the previous screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(Activity_match_result.this, Activity_home.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Resets all four bottom tab icons and labels to their inactive look each time the screen
	 * resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		img_aboutme.setImageResource(R.drawable.user_icon);
		text_aboutme.setTextColor(getResources().getColor(R.color.gray_line));

		img_reading.setImageResource(R.drawable.audio_reading);
		text_reading.setTextColor(getResources().getColor(R.color.gray_line));

		img_memory.setImageResource(R.drawable.achieve_icon);
		text_achieve.setTextColor(getResources().getColor(R.color.gray_line));

		img_learning.setImageResource(R.drawable.learning_icon);
		text_learning.setTextColor(getResources().getColor(R.color.gray_line));

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Same blink as the TextView version but 1000 ms per fade, giving a two-second cycle.
	 */
	protected void blinkblinkImage(Button buttonplayagain2) {
		Animation animation = new AlphaAnimation(1, 0); // Change alpha from
		// fully visible to
		// invisible
		animation.setDuration(1000); // duration - one second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
		// animation
		// rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
		// infinitely
		animation.setRepeatMode(Animation.REVERSE);
		buttonplayagain2.startAnimation(animation);
	}

	/**
	 * Fetches the current unit's progress with the session id and unitId, then fills each practice
	 * row from the returned bean.
	 */
	public class UnitProcessTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String jsessionid;
		String URL;
		UnitProcessBean udata;

		public UnitProcessTask(Context con, String jsessionid) {
			c = con;
			// Endpoint is the app's base URL followed by the UNIT_PROCESS file name.
			URL = AppConstants.MAIN_URL
					+ HttpRequester.UNIT_PROCESS.getFileName();
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Only stores the parsed bean; all view updates wait for onPostExecute.
			udata = JsonParser.getUnitProcess(jsessionid, URL, unitId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Nothing is updated unless the bean exists and success is exactly "true"; the rows
			// then keep their layout defaults.
			if (udata != null) {
				if (udata.success != null && udata.success.equals("true")) {

					// Each row requires every field it uses to be non-empty and its total non-zero
					// before dividing. Integer.valueOf still throws on non-numeric text. Example:
					// cardTestPos 45 and totalWord 60 give 4500 / 60 = 75%.
					if (udata.totalWord != null && udata.totalWord.length() > 0 && Integer.valueOf(udata.totalWord) != 0 && udata.cardTestPos != null && udata.cardTestPos.length() > 0
							&& udata.cardScore != null && udata.cardScore.length() > 0 && udata.cardNum != null && udata.cardNum.length() > 0) {
						tv_card.setText(udata.cardScore + getResources().getString(R.string.points));
						tv_card_number.setText(udata.cardNum + getResources().getString(R.string.time));

						int progress = (Integer.valueOf(udata.cardTestPos) * 100) / Integer.valueOf(udata.totalWord);
						// Caps the label at 100%: cardTestPos 70 over totalWord 60 gives 116,
						// shown as 100%. The bar needs no cap because ProgressBar clamps progress
						// to its max.
						if (progress >= 100) 
							progress = 100;
						tv_card_percentage.setText(progress + "%");
						pb_card.setMax(Integer.valueOf(udata.totalWord));
						pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
					}

					// The spelling row takes its score and count from cardTestScore and
					// cardTestNum, and its progress from spellPos over spellTotal.
					if (udata.spellTotal != null && udata.spellTotal.length() > 0 && Integer.valueOf(udata.spellTotal) != 0 && udata.spellPos != null
							&& udata.spellPos.length() > 0 && udata.cardTestScore != null && udata.cardTestScore.length() > 0 && udata.cardTestNum != null
							&& udata.cardTestNum.length() > 0) {
						tv_spell.setText(udata.cardTestScore + getResources().getString(R.string.points));
						tv_spell_number.setText(udata.cardTestNum + getResources().getString(R.string.time));
						int progress = (Integer.valueOf(udata.spellPos) * 100) / Integer.valueOf(udata.spellTotal);
						if (progress >= 100) 
							progress = 100;
						tv_spell_percentage.setText(progress + "%");
						pb_spelling.setMax(Integer.valueOf(udata.spellTotal));
						pb_spelling.setProgress(Integer.valueOf(udata.spellPos));
					}

					// Listening progress is measured against the same totalWord as the card row.
					if (udata.totalWord != null && udata.totalWord.length() > 0 && Integer.valueOf(udata.totalWord) != 0 && udata.listenPos != null
							&& udata.listenPos.length() > 0 && udata.listenScore != null && udata.listenScore.length() > 0 && udata.listenNum != null
							&& udata.listenNum.length() > 0) {
						tv_listen.setText(udata.listenScore + getResources().getString(R.string.points));
						tv_listen_number.setText(udata.listenNum + getResources().getString(R.string.time));
						int progress = (Integer.valueOf(udata.listenPos) * 100) / Integer.valueOf(udata.totalWord);
						if (progress >= 100) 
							progress = 100;
						tv_listen_percentage.setText(progress + "%");
						pb_listen.setMax(Integer.valueOf(udata.totalWord));
						pb_listen.setProgress(Integer.valueOf(udata.listenPos));
					}

					// Same grade test as resetUI, so only the visible row is filled. The test row
					// takes its score and count from spellScore and spellNum, and its progress
					// from testPos over totalTest.
					if("3".equalsIgnoreCase(gradeCategory)){
						if (udata.totalTest != null && udata.totalTest.length() > 0 && Integer.valueOf(udata.totalTest) != 0 && udata.testPos != null
								&& udata.testPos.length() > 0 && udata.spellScore != null && udata.spellScore.length() > 0 && udata.spellNum != null
								&& udata.spellNum.length() > 0 && Integer.valueOf(udata.totalTest) != 0) {
							tv_test.setText(udata.spellScore + getResources().getString(R.string.points));
							tv_test_number.setText(udata.spellNum + getResources().getString(R.string.time));
							int progress = (Integer.valueOf(udata.testPos) * 100) / Integer.valueOf(udata.totalTest);
							if (progress >= 100) 
								progress = 100;
							tv_test_percentage.setText(progress + "%");
							pb_test.setMax(Integer.valueOf(udata.totalTest));
							pb_test.setProgress(Integer.valueOf(udata.testPos));
						}
					}else{ // show look picture UI
						// The look-picture row uses wordImgPos over totalWord, for example 30 of
						// 60 giving 50%.
						if (udata.totalWord != null && udata.totalWord.length() > 0 && Integer.valueOf(udata.totalWord) != 0 && udata.wordImgPos != null
								&& udata.wordImgPos.length() > 0 && udata.wordImgScore != null && udata.wordImgScore.length() > 0 && udata.wordImgNum != null
								&& udata.wordImgNum.length() > 0 && Integer.valueOf(udata.totalWord) != 0) {
							tv_look_picture.setText(udata.wordImgScore + getResources().getString(R.string.points));
							tv_look_picture_number.setText(udata.wordImgNum + getResources().getString(R.string.time));
							int progress = (Integer.valueOf(udata.wordImgPos) * 100) / Integer.valueOf(udata.totalWord);
							if (progress >= 100) 
								progress = 100;
							tv_look_picture_percentage.setText(progress + "%");
							pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
							pb_look_picture.setProgress(Integer.valueOf(udata.wordImgPos));
						}
					}

				}

			}
		}
	}
	
	/**
	 * Submits this round's elapsed time and wrong words for the unit, and on success reveals the
	 * total time, result, coins won and best time.
	 */
	public class SubmitResultTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String jsessionid;
		FlashCardBean list;
		String URL, wrongword, total, responsestring, vid;

		public SubmitResultTask(Context con, String jsessionid,
				String wrongword, String total) {
			c = con;
			// Endpoint is the app's base URL followed by the SUBMIT_MATCH file name.
			URL = AppConstants.MAIN_URL + HttpRequester.SUBMIT_MATCH.getFileName();
			this.jsessionid = jsessionid;
			this.wrongword = wrongword;
			this.total = total;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A spinner is shown for the request and hidden in onPostExecute whatever the outcome.
			result_ProgressBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The activity is passed as the context for the parser.
			list = JsonParser.Match_submit(jsessionid, unitId, total, wrongword, Activity_match_result.this);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			result_ProgressBar.setVisibility(View.GONE);
		
			if (list != null) {

				// Success is checked ignoring case; on any other answer, total time and result
				// stay hidden and coins and best time keep their layout text.
				if (list.success != null && list.success.length() > 0 && list.success.equalsIgnoreCase("true")) {

						textViewtotaltime.setVisibility(View.VISIBLE);
					    textViewresult.setVisibility(View.VISIBLE);
					    
					    // Coins and best time are each filled only when the server sent a
					    // non-empty value, so one can appear without the other.
					    if(list.coins != null && list.coins.length()>0)
					    textViewwincoin.setText(getResources().getString(R.string.win_coins)+list.coins+
								getResources().getString(R.string.kuaihua_coin));
					    
					    if(list.bestMatchTime !=null && list.bestMatchTime.length() > 0)
					    textViewsmybesttime.setText(getResources().getString(R.string.my_best_time) + 
									list.bestMatchTime + getResources().getString(R.string.seconds));
					}

			}
		}

	}
}
