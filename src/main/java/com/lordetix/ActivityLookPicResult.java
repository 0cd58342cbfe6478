/*
 * Shows the score screen after a look-at-picture word session, combining the just-finished round
 * with the unit's progress in each practice mode. onCreate reads the session id and the default
 * user's unit and grade category, fills the answer counts and coins from the passed spellBean,
 * then starts UnitProcessTask to fetch per-mode progress. The task's result fills one row per
 * mode, and gradeCategory decides whether the test row or the look-picture row is filled, matching
 * the layout that resetUI shows. Every navigation button starts another screen and finishes this
 * one.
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

/**
 * 看图识词成绩界面
 */
public class ActivityLookPicResult extends ActivityBase implements OnClickListener {
   
	/**
	 * One continue button per practice mode; each opens that mode's screen after a 200 ms delay
	 * and closes this screen.
	 */
	Button btn_con_card;
	
	Button btn_con_listen;
	
	Button btn_con_spell;
	
	Button btn_con_test;
	
	Button btn_con_look_picture;
	
	
	/**
	 * Progress bars per mode; max is the mode's total count from the server and progress is its
	 * current position.
	 */
	ProgressBar pb_card;
	
	ProgressBar pb_listen;
	
	ProgressBar pb_spelling;
	
	ProgressBar pb_test;
	
	ProgressBar pb_look_picture;
	
	/**
	 * Score text per mode, the server's score followed by the points string.
	 */
	TextView tv_card;
	
	TextView tv_listen;
	
	TextView tv_spell;
	
	TextView tv_test;
	
	TextView tv_look_picture;
	
	TextView tv_total_points;
	
	TextView tv_correct_ans;
	
	TextView tv_wrong_ans;
	
	
	/**
	 * Attempt count per mode, the server's number followed by the time string.
	 */
	TextView tv_card_number;
	
	TextView tv_listen_number;
	
	TextView tv_spell_number;
	
	TextView tv_test_number;
	
	TextView tv_look_picture_number;
	
	
	/**
	 * Integer percentage per mode, capped at 100.
	 */
	TextView tv_card_percentage;
	
	TextView tv_listen_percentage;
	
	TextView tv_spell_percentage;
	
	TextView tv_test_percentage;
	
	TextView tv_look_picture_percentage;

	/**
	 * Inflated screen body; it is added to RelativeLayoutwrapper before any findViewById lookup so
	 * those lookups can reach its views.
	 */
	RelativeLayout addv;
	
	/**
	 * Session id from the "SESSION" preferences, empty when none was saved; sent with the unit
	 * progress request.
	 */
	String sessionid;
	
	/**
	 * Unit of the default user from the local database, used as the progress request's unit.
	 */
	String unitId;
	
	LinearLayout LinearLayoutheader;
	
	LayoutInflater inflater;
	
	TextView Text_agin;
	
	/**
	 * Round result passed in by startActivity; stays null if the intent has no "data" extra.
	 */
	spellBean data;
	/** 继续复习 点击事件 **/
	TextView textViewReview;
	/** 答对  答错  总积分**/
	String correctAns,wrongAns,totalPoints;
	/**年级分类*/
	String gradeCategory="1";

	/**
	 * Starts this screen with the round result under "data" and the int under "pose".
	 */
	public static void startActivity(Context context,spellBean data,int pose) {
		context.startActivity(new Intent(context,ActivityLookPicResult.class)
				.putExtra("data",data).putExtra("pose", pose));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater=getLayoutInflater();
		// Inflated with a null parent, so it is attached only by the addView call below.
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_unit, null);
		sessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE)
				.getString("jid", "");
		
                // The database is read before resetUI and the task run, because both depend on
                // unitId and gradeCategory set here.
                DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId = ldata.unitId;
		// A null category never equals "3", so it takes the same branch as the default "1": the
		// look-picture row.
		gradeCategory=ldata.gradeCategory;
		db.close();
		
		// Must come before the lookups below; until attached, the inflated views are not in the
		// activity's hierarchy.
		RelativeLayoutwrapper.addView(addv);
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
		
		tv_card_percentage = (TextView)findViewById(R.id.text_view_card_percentage);
		tv_listen_percentage = (TextView)findViewById(R.id.text_view_listen_percentage);
		tv_spell_percentage = (TextView)findViewById(R.id.text_view_spelling_percentage);
		tv_test_percentage = (TextView)findViewById(R.id.text_view_test_percentage);
		tv_look_picture_percentage = (TextView)findViewById(R.id.look_picture_tv_per_percentage);
		
		btn_con_card = (Button) findViewById(R.id.button_continue_card);
		btn_con_listen = (Button) findViewById(R.id.button_continue_listen);
		btn_con_spell = (Button) findViewById(R.id.button_continue_spelling);
		btn_con_test = (Button) findViewById(R.id.button_continue_test);
		btn_con_look_picture = (Button) findViewById(R.id.button_continue_look_picture);
		
		
		/** 答对    答错   总的积分*/
		tv_correct_ans=(TextView) findViewById(R.id.tv_correct_ans);
		/** 继续复习 **/
		textViewReview=(TextView) findViewById(R.id.textViewReview);
		tv_wrong_ans=(TextView) findViewById(R.id.tv_wrong_ans);
		tv_total_points=(TextView) findViewById(R.id.tv_total_points);
		Text_agin=(TextView) findViewById(R.id.agin);
		
		// Label strings are loaded once and prefixed to each count, as in "label:17".
		correctAns=getResources().getString(R.string.CorrectAnswers);
		wrongAns=getResources().getString(R.string.WrongAnswers);
		totalPoints=getResources().getString(R.string.NowPoints);
					
		
		textViewheader.setText(R.string.resuklt_name);
		if (getIntent().hasExtra("data")) {
			data = (spellBean) getIntent().getSerializableExtra("data");
		}
		// Each summary line is set only when its source strings are non-empty; otherwise the
		// layout's own text stays.
		if (data != null) {
			if (data.wrongCount!= null
					&& data.wrongCount.length() > 0) {
				tv_wrong_ans.setText(wrongAns+":"+data.wrongCount);
			}			
			if (data.totalCount != null
					&& data.totalCount.length() > 0 && data.wrongCount!= null
					&& data.wrongCount.length() > 0) {
				// Correct count is total minus wrong, e.g. totalCount "20" and wrongCount "3" show
				// label:17; both strings must be integer text for parseInt.
				tv_correct_ans.setText(correctAns+":"+(Integer.parseInt(data.totalCount)-Integer.parseInt(data.wrongCount)));
			}
			if (data.coins != null
					&& data.coins.length() > 0) {
				tv_total_points.setText(totalPoints+":"+data.coins+getResources().getString(R.string.kuaihua_coin));
			}
			
		}
		textViewReview.setOnClickListener(this);
		Text_agin.setOnClickListener(this);
		imageViewclose.setOnClickListener(this);
		// The four continue buttons below follow this pattern: a Handler posts the switch 200 ms
		// later, then the next screen is started and this one finished so it is not left on the
		// back stack.
		btn_con_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ActivityLookPicResult.this,
								Activity_Test.class);
						startActivity(i);
						ActivityLookPicResult.this.finish();
					}
				}, 200);
			}

		});
		btn_con_listen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent i = new Intent(ActivityLookPicResult.this,
								HearingActivity.class);
						startActivity(i);
						ActivityLookPicResult.this.finish();
					}
				}, 200);
			}

		});
		btn_con_spell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent i = new Intent(ActivityLookPicResult.this,
								Activity_spell.class);
						startActivity(i);
						ActivityLookPicResult.this.finish();
					}
				}, 200);
			}

		});
		btn_con_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent i = new Intent(ActivityLookPicResult.this,
								Activity_Test_New.class);
						startActivity(i);
						ActivityLookPicResult.this.finish();
					}
				}, 200);
			}

		});
		btn_con_look_picture.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent i = new Intent(ActivityLookPicResult.this,
								LookPictureActivity.class);
						startActivity(i);
						ActivityLookPicResult.this.finish();
					}
				}, 200);
			}
			
		});
		
		// Shows the section that matches gradeCategory before the server data arrives, so the row
		// filled later is the visible one.
		resetUI();
		new UnitProcessTask(ActivityLookPicResult.this, sessionid)
				.execute();
	}

	/**
	 * Fetches per-mode unit progress in doInBackground, keeps it in udata, and applies it to the
	 * views in onPostExecute.
	 */
	public class UnitProcessTask extends AsyncTask<Void, Void, Void> {
		Context c;

		String URL;

		String jsessionid;

		UnitProcessBean udata;

		public UnitProcessTask(Context con, String jsessionid) {
			this.c = con;
			// Endpoint is the app's main URL joined with the unit-process path.
			this.URL = AppConstants.MAIN_URL
					+ HttpRequester.UNIT_PROCESS.getFileName();
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses the outer activity's unitId, so the task must be executed after onCreate has
			// read it.
			udata = JsonParser.getUnitProcess(jsessionid, URL, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only a success value of exactly "true" fills the rows; a null result or any other
			// value except "otherLogin" leaves the views unchanged.
			if (udata != null && udata.success != null
					&& udata.success.equals("true")) {
				// Each row requires its total to be non-zero before dividing; a zero total or an
				// empty field skips the row, and non-numeric text would make Integer.valueOf
				// throw.
				if (udata.totalWord != null && udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0 && udata.cardTestPos != null
						&& udata.cardTestPos.length() > 0 && udata.cardScore != null 
						&& udata.cardScore.length() > 0 && udata.cardNum != null 
						&& udata.cardNum.length() > 0) {
					tv_card.setText(udata.cardScore + getResources().getString(R.string.points));
					tv_card_number.setText(udata.cardNum + getResources().getString(R.string.time));
					// Integer percentage truncates, e.g. cardTestPos 45 of totalWord 60 gives
					// 4500/60 = 75, shown as 75%; 70 of 60 gives 116, capped to 100.
					int progress = (Integer.valueOf(udata.cardTestPos) * 100) / Integer.valueOf(udata.totalWord);
					if (progress >= 100) {
						progress = 100;
					}
					tv_card_percentage.setText(progress+"%");
					pb_card.setMax(Integer.valueOf(udata.totalWord));
					pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
				}
				// The spelling row shows cardTestScore and cardTestNum, while its progress is
				// spellPos over spellTotal.
				if (udata.spellTotal != null && udata.spellTotal.length() > 0
						&& Integer.valueOf(udata.spellTotal) != 0 && udata.spellPos != null 
						&& udata.spellPos.length() > 0 && udata.cardTestScore != null 
						&& udata.cardTestScore.length() > 0 && udata.cardTestNum != null 
						&& udata.cardTestNum.length() > 0) {
					tv_spell.setText(udata.cardTestScore + getResources().getString(R.string.points));
					tv_spell_number.setText(udata.cardTestNum + getResources().getString(R.string.time));
					int progress = (Integer.valueOf(udata.spellPos) * 100) / Integer.valueOf(udata.spellTotal);
					if (progress >= 100) {
						progress = 100;
					}
					tv_spell_percentage.setText(progress+"%");
					pb_spelling.setMax(Integer.valueOf(udata.spellTotal));
					pb_spelling.setProgress(Integer.valueOf(udata.spellPos));
				}
				// Listening progress uses the shared totalWord as its denominator, like the card
				// row.
				if (udata.totalWord != null && udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0 && udata.listenPos != null 
						&& udata.listenPos.length() > 0 && udata.listenScore != null
						&& udata.listenScore.length() > 0 && udata.listenNum != null 
						&& udata.listenNum.length() > 0) {
					tv_listen.setText(udata.listenScore + getResources().getString(R.string.points));
					tv_listen_number.setText(udata.listenNum + getResources().getString(R.string.time));
					int progress = (Integer.valueOf(udata.listenPos) * 100) / Integer.valueOf(udata.totalWord);
					if (progress >= 100) {
						progress = 100;
					}
					tv_listen_percentage.setText( progress+"%");
					pb_listen.setMax(Integer.valueOf(udata.totalWord));
					pb_listen.setProgress(Integer.valueOf(udata.listenPos));
				}
				// Category "3" fills the test row and any other category fills the look-picture
				// row, mirroring resetUI so the hidden row is never filled.
				if("3".equalsIgnoreCase(gradeCategory)){
					// The test row shows spellScore and spellNum, with progress testPos over
					// totalTest.
					if (udata.totalTest != null && udata.totalTest.length() > 0 && Integer
							.valueOf(udata.totalTest) != 0 && udata.testPos != null
							&& udata.testPos.length() > 0 && udata.spellScore != null
							&& udata.spellScore.length() > 0 && udata.spellNum != null
							&& udata.spellNum.length() > 0&&Integer
							.valueOf(udata.totalTest) != 0) {
						tv_test.setText(udata.spellScore + getResources().getString(R.string.points));
						tv_test_number.setText(udata.spellNum + getResources().getString(R.string.time));
						int progress = (Integer.valueOf(udata.testPos) * 100) / Integer
								.valueOf(udata.totalTest);
						if (progress >= 100) {
							progress = 100;
						}
						tv_test_percentage.setText(progress + "%");
						pb_test.setMax(Integer.valueOf(udata.totalTest));
						pb_test.setProgress(Integer.valueOf(udata.testPos));
					}
				}else{
					if (udata.totalWord != null && udata.totalWord.length() > 0
							&& Integer.valueOf(udata.totalWord) != 0 && udata.wordImgPos != null 
							&& udata.wordImgPos.length() > 0 && udata.wordImgScore != null
							&& udata.wordImgScore.length() > 0 && udata.wordImgNum != null 
							&& udata.wordImgNum.length() > 0&&Integer
							.valueOf(udata.totalWord) != 0) {
					tv_look_picture.setText(udata.wordImgScore + getResources().getString(R.string.points));
					tv_look_picture_number.setText(udata.wordImgNum + getResources().getString(R.string.time));
					// Look-picture progress is wordImgPos over totalWord, capped at 100 the same
					// way.
					int progress = (Integer.valueOf(udata.wordImgPos) * 100) / Integer.valueOf(udata.totalWord);
					if (progress >= 100) {
						progress = 100;
					}
					tv_look_picture_percentage.setText(progress + "%");
					pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
					pb_look_picture.setProgress(Integer.valueOf(udata.wordImgPos));
					}
				}

			} else if (udata != null && udata.success != null
					&& udata.success.equals("otherLogin")) {
				Intent intent = new Intent(ActivityLookPicResult.this,
						Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Tells the login screen why it was opened.
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}
		}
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
	 * Handles the review text, the again text and the close icon; each one ends this screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		// Opens the wrong-word list and closes the results.
		case R.id.textViewReview:
			intent.setClass(ActivityLookPicResult.this, Activity_wrong_word_All.class);
			startActivity(intent);
			finish();
			break;
		// Starts a fresh look-at-picture round instead of returning to the old one.
		case R.id.agin:
			intent.setClass(this, LookPictureActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.imageViewclose:
			// Plays the close icon's animation, then finishes 200 ms later so the animation has
			// time to show before the screen closes.
			imageViewclose.startAnimation(startBlicking1());
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ActivityLookPicResult.this.finish();
				}
			}, 200);
			break;
		}
	}
	
	/**
	 * Shows exactly one of the test and look-picture sections, chosen by the same "3" check used
	 * in onPostExecute.
	 */
	private void resetUI() {
		if("3".equalsIgnoreCase(gradeCategory)){
			LinearLayout look_picture_layout = (LinearLayout)findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.GONE);
			LinearLayout test_layout = (LinearLayout)findViewById(R.id.test_layout);
			test_layout.setVisibility(View.VISIBLE);
		}else{
			LinearLayout test_layout = (LinearLayout)findViewById(R.id.test_layout);
			test_layout.setVisibility(View.GONE);
			LinearLayout look_picture_layout = (LinearLayout)findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.VISIBLE);
		}
	}
}
