/*
 * Shows a test's result screen. It reads the answer counts and coins from the spellBean passed in
 * the intent, then shows a progress summary for each study mode, fetched from the server for the
 * current user's unit. onCreate reads the session id from shared preferences and the unit id and
 * grade category from DBHelper's default user. It then binds the views, fills the answer lines and
 * calls resetUI before starting UnitProcessTask, so the row the task fills is already the visible
 * one. The grade category picks between the test row and the look-picture row, both in resetUI and
 * in onPostExecute.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import module.spell.spellBean;
import module.user.JsonParser;

public class ActivityTestResult extends ActivityBase implements
		OnClickListener {
	TextView Text_agin;
	Button btn_con_card;
	Button btn_con_listen;
	Button btn_con_spell;
	Button btn_con_test;
	Button btn_con_look_picture;
	RelativeLayout addv;
	LinearLayout LinearLayoutheader;
	LayoutInflater inflater;
	ProgressBar pb_card;
	ProgressBar pb_listen;
	ProgressBar pb_spelling;
	ProgressBar pb_test;
	ProgressBar pb_look_picture;
	TextView tv_card;
	TextView tv_listen;
	TextView tv_spell;
	TextView tv_test;
	TextView tv_look_picture;
	TextView tv_card_number;
	TextView tv_listen_number;
	TextView tv_spell_number;
	TextView tv_test_number;
	TextView tv_look_picture_number;
	TextView tv_card_percentage;
	TextView tv_listen_percentage;
	TextView tv_spell_percentage;
	TextView tv_test_percentage;
	TextView tv_look_picture_percentage;
	/**
	 * Session id from the SESSION preferences under key jid, or empty when absent; it is sent with
	 * the unit progress request.
	 */
	String sessionid;
	/**
	 * Unit whose progress the task requests, taken from the default user record in onCreate.
	 */
	String unitId;
	TextView tv_correct_ans, tv_wrong_ans,tv_total_points;
	/**
	 * Localized labels put before the wrong, correct and points lines, loaded once in onCreate.
	 */
	String correctAns, wrongAns, totalPoints;
	/**
	 * Result passed in the start intent; stays null when the intent has no data extra.
	 */
	spellBean data;
	/**
	 * Overwritten in onCreate from the user record; "3" selects the test row, and any other value,
	 * null included, selects the look-picture row.
	 */
	String gradeCategory = "1";
	TextView textViewReview;

	/**
	 * Puts the result under "data" and the caller's position under "pose"; onCreate reads data
	 * back with getSerializableExtra.
	 */
	public static void startActivity(Context context, spellBean data,
			int fromPosition) {
		context.startActivity(new Intent(context, ActivityTestResult.class)
				.putExtra("data", data).putExtra("pose", fromPosition));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_unit, null);

		sessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString(
				"jid", "");
		// The database is opened only to read the default user and is closed right after; unitId
		// and gradeCategory must be set here, before resetUI and the task use them.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId = ldata.unitId;
		gradeCategory = ldata.gradeCategory;
		db.close();

		// The findViewById calls below can find the inflated layout's views only because it is
		// attached to the inherited wrapper here first.
		RelativeLayoutwrapper.addView(addv);
		// Hides the inherited bottom bar and back icon and shows the close icon, whose click the
		// shared onClick handles.
		lin_bottom.setVisibility(View.GONE);
		imageViewback.setVisibility(View.GONE);
		imageViewclose.setVisibility(View.VISIBLE);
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
		Text_agin = (TextView) findViewById(R.id.agin);
		tv_correct_ans = (TextView) findViewById(R.id.tv_correct_ans);
		textViewReview = (TextView) findViewById(R.id.textViewReview);
		tv_wrong_ans = (TextView) findViewById(R.id.tv_wrong_ans);
		tv_total_points = (TextView) findViewById(R.id.tv_total_points);
		correctAns = getResources().getString(R.string.CorrectAnswers);
		wrongAns = getResources().getString(R.string.WrongAnswers);
		totalPoints = getResources().getString(R.string.NowPoints);

		textViewheader.setText(R.string.resuklt_name);
		if (getIntent().hasExtra("data")) {
			data = (spellBean) getIntent().getSerializableExtra("data");
		}
		// With no data, all three answer lines keep their layout text.
		if (data != null) {
			if (data.wrongCount != null
					&& data.wrongCount.length() > 0) {
				tv_wrong_ans.setText(wrongAns + ":" + data.wrongCount);
			}
			// The correct count needs both strings, for example totalCount "20" and wrongCount "3"
			// give the label followed by ":17"; both must be integer strings, since
			// Integer.parseInt throws on anything else.
			if (data.totalCount != null
					&& data.totalCount.length() > 0
					&& data.wrongCount != null
					&& data.wrongCount.length() > 0) {
				tv_correct_ans.setText(correctAns
						+ ":"
						+ (Integer.parseInt(data.totalCount) - Integer
								.parseInt(data.wrongCount)));
			}
			// Coins are shown after the points label, with the localized coin suffix appended.
			if (data.coins != null && data.coins.length() > 0) {
				tv_total_points.setText(totalPoints+":"+data.coins+getResources().getString(R.string.kuaihua_coin));
			}
		}

		// These three views share the activity's onClick, while each of the five continue buttons
		// gets its own listener.
		textViewReview.setOnClickListener(this);
		Text_agin.setOnClickListener(this);

		imageViewclose.setOnClickListener(this);

		// Each continue button waits 200 ms, then opens its mode's screen and finishes this one;
		// the Handler is created on the thread running onClick, so the Runnable is posted back to
		// that same thread.
		btn_con_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityTestResult.this,
								Activity_Test.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}
		});

		// Listening button: same 200 ms delay, then opens HearingActivity.
		btn_con_listen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityTestResult.this,
								HearingActivity.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}
		});

		// Spelling button: same pattern, opening Activity_spell.
		btn_con_spell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityTestResult.this,
								Activity_spell.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}
		});

		// This button and the agin text both open Activity_Test_New, while the card button opens
		// Activity_Test.
		btn_con_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityTestResult.this,
								Activity_Test_New.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}
		});
		// Look-picture button: same pattern, opening LookPictureActivity.
		btn_con_look_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityTestResult.this,
								LookPictureActivity.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});
		// resetUI runs before the task, so the hidden row is already set when results arrive.
		resetUI();
		new UnitProcessTask(this, sessionid).execute();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Handles the agin text, the close icon and the review text; the Intent is built up front, but
	 * only the agin and review cases start it.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.agin:
			intent.setClass(this, Activity_Test_New.class);
			startActivity(intent);
			finish();
			break;

		case R.id.imageViewclose:

			// The close icon plays its animation, and finish waits 200 ms so the animation can run
			// before the screen closes.
			imageViewclose.startAnimation(startBlicking1());

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 200);

			break;
		// Review opens the wrong-word screen and finishes this one.
		case R.id.textViewReview:
			intent.setClass(this, Activity_wrong_word_All.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows exactly one of the test and look-picture rows; the other rows keep their layout
	 * visibility.
	 */
	private void resetUI() {
		if ("3".equalsIgnoreCase(gradeCategory)) {
			LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.GONE);

			LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.VISIBLE);
		} else {
			LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.GONE);

			LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fetches unit progress for unitId with the session id and applies it to the rows. udata is
	 * the only hand-off from doInBackground to onPostExecute, and stays null if getUnitProcess
	 * returns null.
	 */
	public class UnitProcessTask extends AsyncTask<Void, Void, Void> {
		Context context;
		UnitProcessBean udata;
		String jsessionid;
		String URL;

		public UnitProcessTask(Context context, String js) {
			this.context = context;
			// The request URL is fixed at construction from the base URL and the unit-process file
			// name.
			URL = AppConstants.MAIN_URL
					+ HttpRequester.UNIT_PROCESS.getFileName();
			this.jsessionid = js;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// unitId is read from the outer activity when this runs, not captured in the
			// constructor.
			udata = JsonParser.getUnitProcess(jsessionid, URL, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Rows are filled only on success "true". On "otherLogin" the login screen opens. On any
			// other outcome, or a null udata, the rows keep their layout defaults.
			if (udata != null && udata.success != null
					&& udata.success.equals("true")) {
				// Each row is filled only when every string it uses is non-empty and its total is
				// non-zero, so the percentage division never divides by zero; Integer.valueOf
				// throws on a non-integer string.
				if (udata.totalWord != null
						&& udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0
						&& udata.cardTestPos != null
						&& udata.cardTestPos.length() > 0
						&& udata.cardScore != null
						&& udata.cardScore.length() > 0
						&& udata.cardNum != null
						&& udata.cardNum.length() > 0) {
					tv_card.setText((udata.cardScore + getResources()
							.getString(R.string.points))
							);
					tv_card_number.setText((udata.cardNum + getResources()
							.getString(R.string.time)));
					// Integer percentage with truncation: cardTestPos "37" over totalWord "50"
					// gives 3700/50 = 74%, and "60" over "50" gives 120, capped to 100. The bar
					// gets the raw values as max and progress, not the percentage.
					int progress = Integer.valueOf(udata.cardTestPos) * 100
							/ Integer.valueOf(udata.totalWord);
					// percentage is capped at 100
					if (progress >= 100) {
						progress = 100;
					}
					tv_card_percentage.setText(progress + "%");
					pb_card.setMax(Integer.valueOf(udata.totalWord));
					pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
				}
				// The spelling row shows cardTestScore and cardTestNum as its score and count,
				// with spellPos over spellTotal for its percentage and bar.
				if (udata.spellTotal != null
						&& udata.spellTotal.length() > 0
						&& Integer.valueOf(udata.spellTotal) != 0
						&& udata.spellPos != null
						&& udata.spellPos.length() > 0
						&& udata.cardTestScore != null
						&& udata.cardTestScore.length() > 0
						&& udata.cardTestNum != null
						&& udata.cardTestNum.length() > 0) {
					tv_spell.setText((udata.cardTestScore + getResources()
							.getString(R.string.points)));
					tv_spell_number.setText((udata.cardTestNum + getResources()
							.getString(R.string.time)));
					int progress = Integer.valueOf(udata.spellPos) * 100
							/ Integer.valueOf(udata.spellTotal);
					if (progress >= 100) {
						progress = 100;
					}
					tv_spell_percentage.setText(progress + "%");
					pb_spelling.setMax(Integer.valueOf(udata.spellTotal));
					pb_spelling.setProgress(Integer
							.valueOf(udata.spellPos));
				}
				// Listening uses totalWord as its denominator, like the card row.
				if (udata.totalWord != null
						&& udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0
						&& udata.listenPos != null
						&& udata.listenPos.length() > 0
						&& udata.listenScore != null
						&& udata.listenScore.length() > 0
						&& udata.listenNum != null
						&& udata.listenNum.length() > 0) {
					tv_listen.setText((udata.listenScore + getResources()
							.getString(R.string.points)));
					tv_listen_number.setText((udata.listenNum + getResources()
							.getString(R.string.time)));
					int progress = Integer.valueOf(udata.listenPos) * 100
							/ Integer.valueOf(udata.totalWord);
					if (progress >= 100) {
						progress = 100;
					}
					tv_listen_percentage.setText(progress + "%");
					pb_listen.setMax(Integer.valueOf(udata.totalWord));
					pb_listen
							.setProgress(Integer.valueOf(udata.listenPos));

				}
				// Same grade check as resetUI, so only the visible row is filled: the test row
				// shows spellScore and spellNum with testPos over totalTest, and the look-picture
				// row shows the wordImg fields over totalWord.
				if ("3".equalsIgnoreCase(gradeCategory)) {
					if (udata.totalTest != null
							&& udata.totalTest.length() > 0
							&& Integer.valueOf(udata.totalTest) != 0
							&& udata.testPos != null
							&& udata.testPos.length() > 0
							&& udata.spellScore != null
							&& udata.spellScore.length() > 0
							&& udata.spellNum != null
							&& udata.spellNum.length() > 0
							&& Integer.valueOf(udata.totalTest) != 0) {
						tv_test.setText((udata.spellScore + getResources()
								.getString(R.string.points)));
						tv_test_number.setText((udata.spellNum + getResources()
								.getString(R.string.time)));
						int progress = Integer.valueOf(udata.testPos) * 100
								/ Integer.valueOf(udata.totalTest);
						if (progress >= 100) {
							progress = 100;
						}
						tv_test_percentage.setText(progress + "%");
						pb_test.setMax(Integer.valueOf(udata.totalTest));
						pb_test.setProgress(Integer
								.valueOf(udata.testPos));

					}
				} else {
					if (udata.totalWord != null
							&& udata.totalWord.length() > 0
							&& Integer.valueOf(udata.totalWord) != 0
							&& udata.wordImgPos != null
							&& udata.wordImgPos.length() > 0
							&& udata.wordImgScore != null
							&& udata.wordImgScore.length() > 0
							&& udata.wordImgNum != null
							&& udata.wordImgNum.length() > 0
							&& Integer.valueOf(udata.totalWord) != 0) {
						tv_look_picture.setText((udata.wordImgScore + getResources()
								.getString(R.string.points)));
						tv_look_picture_number.setText((udata.wordImgNum + getResources()
								.getString(R.string.time)));
						int progress = Integer.valueOf(udata.wordImgPos) * 100
								/ Integer.valueOf(udata.totalWord);
						if (progress >= 100) {
							progress = 100;
						}
						tv_look_picture_percentage.setText(progress + "%");
						pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
						pb_look_picture.setProgress(Integer
								.valueOf(udata.wordImgPos));

					}
				}
			} else if (udata != null && udata.success != null
					&& udata.success.equals("otherLogin")) {
				Intent intent = new Intent(ActivityTestResult.this,
						Activity_login.class);
				// CLEAR_TASK with NEW_TASK drops every activity in the task, this one included, so
				// Back cannot return here after the forced logout.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The login screen receives the otherLogin outcome under the LONGIN extra.
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}
		}

	}
}
