/*
 * Shows the result screen after a flash-test round, then fills per-mode progress for the current
 * unit from the server. onCreate inflates the layout into the base class's wrapper and binds the
 * views. It reads the session id from shared preferences and the grade category and unit id from
 * the stored default user, then fills the correct, wrong and points labels from the round passed
 * in the intent. resetUI and UnitProcessTask both read gradeCategory and unitId, so they run only
 * after those fields are loaded. Every navigation control waits 200 ms, then starts another screen
 * and finishes this one.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

public class ActivityFlashTestResult extends ActivityBase{

	RelativeLayout addv;
	Button btn_con_card;
	Button btn_con_listen;
	Button btn_con_spell;
	Button btn_con_test;
	Button btn_con_look_picture;
	LayoutInflater inflater;
	String sessionid;
	private Context mContext;
	LinearLayout LinearLayoutheader;
	ProgressBar pb_card;
	ProgressBar pb_listen;
	ProgressBar pb_spelling;
	ProgressBar pb_test;
	ProgressBar pb_look_picture;
	TextView tv_card_per;
	TextView tv_listen_per;
	TextView tv_spell_per;
	TextView tv_test_per;
	TextView tv_look_picture_per;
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
	TextView textViewReview;
	String unitId;
	/**
	 * Defaults to "1" but is overwritten from the database user in onCreate; only the value "3"
	 * selects the test row over the look-picture row.
	 */
	String gradeCategory="1";
	/**
	 * Round result taken from the "data" intent extra; stays null when the extra is absent, and
	 * then the three summary labels keep their layout text.
	 */
	spellBean data;
	TextView tv_correct_ans;
	TextView tv_wrong_ans;
	TextView tv_total_points;
	TextView Text_agin;
	/**
	 * Label prefixes loaded once from resources and joined to values as "label:value".
	 */
	String correctAns;
	String wrongAns;
	String totalPoints;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater= getLayoutInflater();
		// Inflated with no parent and then added to the inherited wrapper, so the findViewById
		// calls below can find the inflated views.
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_unit, null);
		RelativeLayoutwrapper.addView(addv); 
		// Result screen hides the bottom bar and the back icon, and offers only the close icon.
		lin_bottom.setVisibility(View.GONE);
		imageViewback.setVisibility(View.GONE);
		imageViewclose.setVisibility(View.VISIBLE);
		
		
		btn_con_card=(Button)findViewById(R.id.button_continue_card);
		btn_con_listen=(Button)findViewById(R.id.button_continue_listen);
		btn_con_spell=(Button)findViewById(R.id.button_continue_spelling);
		btn_con_test=(Button)findViewById(R.id.button_continue_test);
		btn_con_look_picture=(Button) findViewById(R.id.button_continue_look_picture);
		
		pb_card=(ProgressBar)findViewById(R.id.progressBar_card) ;
		pb_listen=(ProgressBar)findViewById(R.id.progressBar_listen);
		pb_spelling=(ProgressBar)findViewById(R.id.progressBar_spelling);
		pb_test=(ProgressBar)findViewById(R.id.progressBar_test);
		pb_look_picture=(ProgressBar) findViewById(R.id.progressBar_lookpicture);
		
		tv_card_per=(TextView)findViewById(R.id.text_view_card);
		tv_listen_per=(TextView)findViewById(R.id.text_view_listen);
		tv_spell_per=(TextView)findViewById(R.id.text_view_spelling);
		tv_test_per=(TextView)findViewById(R.id.text_view_test);
		tv_look_picture_per=(TextView)findViewById(R.id.look_picture_tv_per);
		
		tv_card_number=(TextView)findViewById(R.id.text_view_card_number);
		tv_listen_number=(TextView)findViewById(R.id.text_view_listen_number);
		tv_spell_number=(TextView)findViewById(R.id.text_view_spelling_number);
		tv_test_number=(TextView)findViewById(R.id.text_view_test_number);
		tv_look_picture_number=(TextView) findViewById(R.id.look_picture_tv_per_number);
		
		tv_card_percentage=(TextView)findViewById(R.id.text_view_card_percentage);
		tv_listen_percentage=(TextView)findViewById(R.id.text_view_listen_percentage);
		tv_spell_percentage=(TextView)findViewById(R.id.text_view_spelling_percentage);
		tv_test_percentage=(TextView)findViewById(R.id.text_view_test_percentage);
		tv_look_picture_percentage=(TextView) findViewById(R.id.look_picture_tv_per_percentage);
		Text_agin=(TextView) findViewById(R.id.agin);
		tv_correct_ans=(TextView)findViewById(R.id.tv_correct_ans);
		textViewReview=(TextView)findViewById(R.id.textViewReview);
		tv_wrong_ans=(TextView)findViewById(R.id.tv_wrong_ans);
		tv_total_points=(TextView)findViewById(R.id.tv_total_points);

		correctAns=getResources().getString(R.string.CorrectAnswers);
		wrongAns=getResources().getString(R.string.WrongAnswers);
		totalPoints=getResources().getString(R.string.NowPoints);
		textViewheader.setText(R.string.resuklt_name);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("SESSION",
				Context.MODE_PRIVATE);
		// Falls back to an empty session id when no "jid" was stored; the task still sends it as
		// is.
		sessionid = sp.getString("jid", "");

		// The database is opened only for this one read and closed right away; gradeCategory and
		// unitId must be set here before resetUI and the task at the end of onCreate use them.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		 gradeCategory=ldata.gradeCategory;
		 unitId=ldata.unitId;
		 db.close();
		 
		 if(getIntent().hasExtra("data"))
		 {
			 data=(spellBean) getIntent().getSerializableExtra("data");	 
		 }
		
		 
		 if(data!=null)
		 {
			 // The wrong count is shown only when non-empty; otherwise the label keeps its layout
			 // text.
			 if(data.wrongCount!=null&&data.wrongCount.length()>0)
			 {
				 tv_wrong_ans.setText(wrongAns+":"+data.wrongCount); 
			 }
			 // Correct answers are derived rather than sent: total "20" and wrong "3" show "…:17".
			 // Both strings must be non-empty, and parseInt throws NumberFormatException on
			 // non-numeric text.
			 if(data.totalCount!=null&&data.totalCount.length()>0&&data.wrongCount!=null&&data.wrongCount.length()>0)
			 {
				 tv_correct_ans.setText(correctAns+":"+(Integer.parseInt(data.totalCount)-Integer.parseInt(data.wrongCount)));
			 }
			 
			 if(data.coins!=null&&data.coins.length()>0)
			 {
				 // Points are shown with the coin unit string appended after the number.
				 tv_total_points.setText(totalPoints+":"+data.coins+getResources().getString(R.string.kuaihua_coin));
			 }
			 
		 } 
		 
		 // Review link blinks first; the 200 ms delay lets the animation show before the
		 // wrong-word list opens and this screen finishes, so back does not return here.
		 textViewReview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewReview.startAnimation(startBlicking1());
					Handler handler = new Handler();
			    	handler.postDelayed(new Runnable() {
						public void run() { 
							Intent i = new Intent(ActivityFlashTestResult.this,Activity_wrong_word_All.class);
							startActivity(i);
							finish();
			}}, 200);
				}
			});
		
		 
		// Each continue button opens its practice mode after the same 200 ms delay, without the
		// blink used by the text links, and finishes this screen.
		btn_con_card.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				Intent i = new Intent(mContext,Activity_Test.class);
				mContext.startActivity(i);
				finish();	
					}}, 200);
			}
		});
		
		btn_con_listen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				Intent i = new Intent(mContext,HearingActivity.class);
				mContext.startActivity(i);
				finish();	
					}}, 200);
			}
		});
		
		btn_con_spell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				Intent i = new Intent(mContext,Activity_spell.class);
				mContext.startActivity(i);
				finish();	
					}}, 200);
			}
		});
		
		btn_con_test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				// The test button opens Activity_Test_New, while the card button and the retry
				// link both open Activity_Test.
				Intent i = new Intent(mContext,Activity_Test_New.class);
				mContext.startActivity(i);
				finish();	
					}}, 200);
			}
		});
		
		btn_con_look_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				Intent i = new Intent(mContext,LookPictureActivity.class);
				mContext.startActivity(i);
				finish();	
					}}, 200);
			}
		});
		
		// Retry link blinks, then reopens the same screen as the card button.
		Text_agin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Text_agin.startAnimation(startBlicking1());
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				Intent i = new Intent(ActivityFlashTestResult.this,Activity_Test.class);
				startActivity(i);
				finish();
		}}, 200);
			}
		});
		
		imageViewclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageViewclose.startAnimation(startBlicking1());
				Handler handler = new Handler();
		    	handler.postDelayed(new Runnable() {
					public void run() { 
				Intent i = new Intent(ActivityFlashTestResult.this,Activity_home.class);
				  startActivity(i);  
                  // Zero enter and exit animations make the jump home appear instant.
                  overridePendingTransition(0,0);
				finish();
		}}, 200);
			}
		});
		
		// resetUI runs before the task so that only the matching row is visible when server data
		// arrives.
		resetUI();
		// The session id captured above is passed in; unitId is read from the activity field
		// later, inside doInBackground.
		new UnitProcessTask(this, sessionid).execute();
	}
	
	/**
	 * Shows the test row and hides the look-picture row when gradeCategory is "3"; any other value
	 * does the opposite. Because equalsIgnoreCase is called on the literal, a null category takes
	 * the else branch.
	 */
	private void resetUI() {
		if("3".equalsIgnoreCase(gradeCategory)){
			LinearLayout look_picture_layout=(LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.GONE);
			LinearLayout test_layout=(LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.VISIBLE);
		}else{
			LinearLayout test_layout=(LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.GONE);
			LinearLayout look_picture_layout=(LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fetches unit progress for the stored session and unit, and writes it into the progress rows;
	 * it holds the parsed result in udata between doInBackground and onPostExecute.
	 */
	public class UnitProcessTask extends        
	AsyncTask<Void, Void, Void> { 

	String jsessionid,URL;
	Context c;
	
	UnitProcessBean udata;


	public UnitProcessTask(Context con, String jsessionid) {
		c = con;
		// The endpoint is fixed at construction from the main URL and the unit-process file name.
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
		// The parser receives the session id, the URL and the outer activity's unitId; udata may
		// come back null, and onPostExecute then changes nothing.
		udata=JsonParser.getUnitProcess(jsessionid,URL,unitId);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Only success "true" fills the rows and "otherLogin" leads to the login screen; a null
		// result or any other value leaves the screen as it is.
		if (udata != null && udata.success != null
				&& udata.success.equals("true")) {
			// Every string used must be non-empty, and totalWord must be non-zero because it is
			// the divisor. The percentage uses integer division capped at 100: position 7 of 20
			// words gives 35%, and position 25 gives 125, shown as 100%. The bar gets the raw
			// total as max and the raw position as progress.
			if(udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.cardTestPos!=null&&udata.cardTestPos.length()>0&&udata.cardScore!=null&&udata.cardScore.length()>0&&udata.cardNum!=null&&udata.cardNum.length()>0)
			{
				tv_card_per.setText(udata.cardScore+getResources().getString(R.string.points));
				tv_card_number.setText(udata.cardNum+getResources().getString(R.string.time));
				int percentage=(Integer.valueOf(udata.cardTestPos)*100)/(Integer.valueOf(udata.totalWord));
				if(percentage>=100)
				{
					percentage=100;
				}
				tv_card_percentage.setText(percentage+"%");
				pb_card.setMax(Integer.valueOf(udata.totalWord));
				pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
				
			}
			if(udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.listenPos!=null&&udata.listenPos.length()>0&&udata.listenScore!=null&&udata.listenScore.length()>0&&udata.listenNum!=null&&udata.listenNum.length()>0)
			{
				tv_listen_per.setText(udata.listenScore+getResources().getString(R.string.points));
				tv_listen_number.setText(udata.listenNum+getResources().getString(R.string.time));
				int percentage=(Integer.valueOf(udata.listenPos)*100)/(Integer.valueOf(udata.totalWord));
				if(percentage>=100)
				{
					percentage=100;
				}
				tv_listen_percentage.setText(percentage+"%");
				pb_listen.setMax(Integer.valueOf(udata.totalWord));
				pb_listen.setProgress(Integer.valueOf(udata.listenPos));
				
			}
			// The spelling row divides by spellTotal, not totalWord, and takes its score and count
			// from cardTestScore and cardTestNum.
			if(udata.spellTotal!=null&&udata.spellTotal.length()>0&&Integer.valueOf(udata.spellTotal)!=0&&udata.spellPos!=null&&udata.spellPos.length()>0&&udata.cardTestScore!=null&&udata.cardTestScore.length()>0&&udata.cardTestNum!=null&&udata.cardTestNum.length()>0)
			{
				tv_spell_per.setText(udata.cardTestScore+getResources().getString(R.string.points));
				tv_spell_number.setText(udata.cardTestNum+getResources().getString(R.string.time));
				int percentage=(Integer.valueOf(udata.spellPos)*100)/(Integer.valueOf(udata.spellTotal));
				if(percentage>=100)
				{
					percentage=100;
				}
				tv_spell_percentage.setText(percentage+"%");
				pb_spelling.setMax(Integer.valueOf(udata.spellTotal));
				pb_spelling.setProgress(Integer.valueOf(udata.spellPos));
				
			}
			// Only one of the test and look-picture rows is filled, the same one resetUI left
			// visible.
			if("3".equalsIgnoreCase(gradeCategory))
			{
				// The test row divides by totalTest and shows spellScore and spellNum; the
				// repeated zero check at the end has no further effect.
				if(udata.totalTest!=null&&udata.totalTest.length()>0&&Integer.valueOf(udata.totalTest)!=0&&udata.testPos!=null&&udata.testPos.length()>0&&udata.spellScore!=null&&udata.spellScore.length()>0&&udata.spellNum!=null&&udata.spellNum.length()>0&&Integer.valueOf(udata.totalTest)!=0)
				{
					tv_test_per.setText(udata.spellScore+getResources().getString(R.string.points));
					tv_test_number.setText(udata.spellNum+getResources().getString(R.string.time));
					int percentage=(Integer.valueOf(udata.testPos)*100)/(Integer.valueOf(udata.totalTest));
					if(percentage>=100)
					{
						percentage=100;
					}
					tv_test_percentage.setText(percentage+"%");
					pb_test.setMax(Integer.valueOf(udata.totalTest));
					pb_test.setProgress(Integer.valueOf(udata.testPos));
				}
			}else{
				// The look-picture row shares totalWord with the card and listen rows, so 10
				// positions of 40 words show 25%.
				if((udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.wordImgPos!=null&&udata.wordImgPos.length()>0&&udata.wordImgScore!=null&&udata.wordImgScore.length()>0&&udata.wordImgNum!=null&&udata.wordImgNum.length()>0&&Integer.valueOf(udata.totalWord)!=0))
				{
					tv_look_picture_per.setText(udata.wordImgScore+getResources().getString(R.string.points));
					tv_look_picture_number.setText(udata.wordImgNum+getResources().getString(R.string.time));
					int percentage=(Integer.valueOf(udata.wordImgPos)*100)/(Integer.valueOf(udata.totalWord));
					if(percentage>=100)
					{
						percentage=100;
					}
					tv_look_picture_percentage.setText(percentage+"%");
					pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
					pb_look_picture.setProgress(Integer.valueOf(udata.wordImgPos));
				}
			}

		} else if (udata != null && udata.success != null
				&& udata.success.equals("otherLogin")) {
			// logged in elsewhere: back to login in a fresh task
			Intent intent = new Intent(
					ActivityFlashTestResult.this,
					Activity_login.class);
			// CLEAR_TASK together with NEW_TASK removes this activity and the rest of the task, so
			// back cannot return here even though finish is not called.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The login screen receives "otherLogin" under the key "LONGIN"; the key must match
			// what that screen reads.
			intent.putExtra("LONGIN", "otherLogin");
			ActivityFlashTestResult.this.startActivity(intent);
		}

	}
}
	/**
	 * Both lifecycle overrides only call the base class; nothing is saved or restored here.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
}
