/*
 * Shows the result screen after a practice session and the learner's progress through the current
 * unit. onCreate reads the session result from the intent and shows wrong answers, correct answers
 * and coins. It then loads the unit and grade category from the default user record in DBHelper
 * and calls resetUI to pick the row that grade shows. Last, it starts UnitProcessTask, whose
 * onPostExecute fills each practice row with score, attempt count, percentage and progress bar.
 * Every continue button, and the close icon, acts after a 200 ms delay and then finishes this
 * screen.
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

public class ActivityHearingResult extends ActivityBase implements OnClickListener{
	LayoutInflater inflater;
	LinearLayout LinearLayoutheader;
	RelativeLayout addv;
	/**
	 * Session result passed in through startActivity; stays null when the intent has no "data"
	 * extra, and then the three summary lines are left as laid out.
	 */
	spellBean data;
	ProgressBar pb_card;
	ProgressBar pb_listen;
	ProgressBar pb_spelling;
	ProgressBar pb_look_picture;
	ProgressBar pb_test;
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
	TextView tv_card;
	TextView tv_listen;
	TextView tv_spell;
	TextView tv_test;
	TextView tv_look_picture;
	Button btn_con_card;
	Button btn_con_listen;
	Button btn_con_spell;
	Button btn_con_test;
	Button btn_con_look_picture;
	TextView textViewReview;
	TextView tv_correct_ans;
	TextView tv_wrong_ans;
	TextView Text_agin;
	TextView tv_total_points;
	/**
	 * Localised labels read once in onCreate and joined to the numbers with a colon, e.g. the
	 * wrong-answers label, ":", then "3".
	 */
	String correctAns;
	String wrongAns;
	String totalPoints;
	/**
	 * Session token from the "SESSION" preferences key "jid", or an empty string if absent; it is
	 * sent with the progress request.
	 */
	String sessionid;
	String unitId;
    /**
     * Starts as "1" but is replaced in onCreate by the stored user's value before resetUI and the
     * task read it; "3" selects the test row, anything else the look-picture row.
     */
    String gradeCategory = "1";
	/**
	 * Convenience launcher; the result bean travels as a Serializable extra, which onCreate reads
	 * back with getSerializableExtra and a cast.
	 */
	public static void startActivity(Context context,spellBean data,int pose) {
		context.startActivity(new Intent(context,ActivityHearingResult.class)
				.putExtra("data", data).putExtra("pose", pose));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// Inflated without a parent and attached to RelativeLayoutwrapper a few lines on; the
		// findViewById calls below search the activity's view tree, so they only find these views
		// after that addView.
		addv=(RelativeLayout)inflater.inflate(R.layout.activity_unit, null);
		sessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
		// The database is opened only to read the default user's unit and grade category, and is
		// closed again before any view work.
		DBHelper db=DBHelper.getInstance(this);
		db.open();
		LoginBean ldata=db.getUser_default();
		unitId=ldata.unitId;
        gradeCategory=ldata.gradeCategory;
		db.close();
		RelativeLayoutwrapper.addView(addv);
		lin_bottom.setVisibility(View.GONE);
		imageViewback.setVisibility(View.GONE);
		imageViewclose.setVisibility(View.VISIBLE);
		
		pb_card=(ProgressBar)findViewById(R.id.progressBar_card);
		pb_listen=(ProgressBar)findViewById(R.id.progressBar_listen);
		pb_spelling=(ProgressBar) findViewById(R.id.progressBar_spelling);
		pb_test=(ProgressBar) findViewById(R.id.progressBar_test);
		pb_look_picture=(ProgressBar) findViewById(R.id.progressBar_lookpicture);
		
		tv_card=(TextView) findViewById(R.id.text_view_card);
		tv_listen=(TextView) findViewById(R.id.text_view_listen);
		tv_spell=(TextView) findViewById(R.id.text_view_spelling);
		tv_test=(TextView) findViewById(R.id.text_view_test);
		tv_look_picture=(TextView) findViewById(R.id.look_picture_tv_per);
		tv_card_number=(TextView) findViewById(R.id.text_view_card_number);
		tv_listen_number=(TextView) findViewById(R.id.text_view_listen_number);
		tv_spell_number=(TextView) findViewById(R.id.text_view_spelling_number);
		tv_test_number=(TextView) findViewById(R.id.text_view_test_number);
		tv_look_picture_number=(TextView) findViewById(R.id.look_picture_tv_per_number);
		
		tv_card_percentage=(TextView) findViewById(R.id.text_view_card_percentage);
		tv_listen_percentage=(TextView) findViewById(R.id.text_view_listen_percentage);
		tv_spell_percentage=(TextView) findViewById(R.id.text_view_spelling_percentage);
		tv_test_percentage=(TextView) findViewById(R.id.text_view_test_percentage);
		tv_look_picture_percentage=(TextView) findViewById(R.id.look_picture_tv_per_percentage);
		
		btn_con_card=(Button)findViewById(R.id.button_continue_card);
		btn_con_listen=(Button)findViewById(R.id.button_continue_listen);
		btn_con_spell=(Button)findViewById(R.id.button_continue_spelling);
		btn_con_test=(Button)findViewById(R.id.button_continue_test);
		btn_con_look_picture=(Button)findViewById(R.id.button_continue_look_picture);
	
		tv_correct_ans=(TextView) findViewById(R.id.tv_correct_ans);
		textViewReview=(TextView)findViewById(R.id.textViewReview);
		tv_wrong_ans=(TextView) findViewById(R.id.tv_wrong_ans);
		tv_total_points=(TextView) findViewById(R.id.tv_total_points);
		Text_agin=(TextView) findViewById(R.id.agin);
		
		correctAns=getResources().getString(R.string.CorrectAnswers);
		wrongAns=getResources().getString(R.string.WrongAnswers);
		totalPoints=getResources().getString(R.string.NowPoints);
			
		textViewheader.setText(R.string.resuklt_name);
		if(getIntent().hasExtra("data")){
				data=(spellBean) getIntent().getSerializableExtra("data");
		}
		if(data!=null){
			if(data.wrongCount!=null && data.wrongCount.length()>0){
				tv_wrong_ans.setText(wrongAns+":"+data.wrongCount);
			}
			if(data.totalCount!=null && data.totalCount.length()>0&&data.wrongCount!=null && data.wrongCount.length()>0){
				// Correct answers are derived as total minus wrong, e.g. totalCount "20" and
				// wrongCount "3" show 17; both strings must parse as integers or parseInt throws
				// NumberFormatException.
				tv_correct_ans.setText(correctAns+":"+(Integer.parseInt(data.totalCount)-(Integer.parseInt(data.wrongCount))));
			}
			if(data.coins!=null && data.coins.length()>0){
				tv_total_points.setText(totalPoints+":"+data.coins+getResources().getString(R.string.kuaihua_coin));
			}
		}
		
		textViewReview.setOnClickListener(this);
		Text_agin.setOnClickListener(this);
		imageViewclose.setOnClickListener(this);
		// Each continue button posts its work on a Handler of the main thread, so the next
		// activity starts 200 ms after the tap and this one finishes right after it.
		btn_con_card.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler= new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i=new Intent(ActivityHearingResult.this,Activity_Test.class);
						startActivity(i);
						ActivityHearingResult.this.finish();
					}
				}, 200);
			}
		});
		btn_con_listen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler= new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i=new Intent(ActivityHearingResult.this,HearingActivity.class);
						startActivity(i);
						ActivityHearingResult.this.finish();
					}
				}, 200);
			}
		});
		
		btn_con_spell.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler= new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i=new Intent(ActivityHearingResult.this,Activity_spell.class);
						startActivity(i);
						ActivityHearingResult.this.finish();
					}
				}, 200);
			}
		});
		
		btn_con_test.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler= new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i=new Intent(ActivityHearingResult.this,Activity_Test_New.class);
						startActivity(i);
						ActivityHearingResult.this.finish();
					}
				}, 200);
			}
		});
		
		btn_con_look_picture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler= new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i=new Intent(ActivityHearingResult.this,LookPictureActivity.class);
						startActivity(i);
						ActivityHearingResult.this.finish();
					}
				}, 200);
			}
		});
		
		// Runs before the task so the grade-dependent row is already hidden or shown when progress
		// data arrives.
		resetUI();
		new UnitProcessTask(this, sessionid).execute(new Void[0]);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the branches; only the replay and review branches give it a
		// target class.
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.agin:
			intent.setClass(this, HearingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.imageViewclose:
			// The finish is delayed 200 ms so the animation returned by startBlicking1 can play on
			// the close icon before the screen goes away.
			imageViewclose.startAnimation(startBlicking1());
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ActivityHearingResult.this.finish();
				}
			}, 200);
			break;
		case R.id.textViewReview:
			intent.setClass(this, Activity_wrong_word_All.class);
			startActivity(intent);
			finish();
			break;
		
		}
	}
	
	/**
	 * Shows exactly one of the test row and the look-picture row. The literal is the receiver of
	 * equalsIgnoreCase, so a null gradeCategory takes the else branch and shows look-picture.
	 */
	private void resetUI(){
        if("3".equalsIgnoreCase(gradeCategory)) {
            LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
            look_picture_layout.setVisibility(View.GONE);

            LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
            test_layout.setVisibility(View.VISIBLE);
        }else {
            LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
            test_layout.setVisibility(View.GONE);

            LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
            look_picture_layout.setVisibility(View.VISIBLE);
        }
    }
	/*
	 * 获取单元进度任务
	 */
	public class UnitProcessTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String URL;
		UnitProcessBean udata;
		String jsessionid;
		public UnitProcessTask(Context con,String jsessionid) { 
			c=con;
			// Endpoint is the app's base URL followed by the file name of the UNIT_PROCESS
			// request.
			URL=AppConstants.MAIN_URL + HttpRequester.UNIT_PROCESS.getFileName();
			this.jsessionid=jsessionid;
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Only stores the parsed response; all view updates wait for onPostExecute, which runs
			// on the main thread.
			udata=JsonParser.getUnitProcess(jsessionid,URL,unitId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shared scratch value for every row; each row assigns it before use, so no value
			// carries from one row to the next.
			int psocount=0;
			if(udata!=null && udata.success!=null && udata.success.equals("true")){
				// The card row is filled only when totalWord is present and non-zero, which keeps
				// the division below from dividing by zero, and when its position, score and count
				// strings are all non-empty.
				if(udata.totalWord!=null && udata.totalWord.length()>0&& Integer.valueOf(udata.totalWord)!=0&&
						udata.cardTestPos!=null && udata.cardTestPos.length()>0 && udata.cardScore!=null && udata.cardScore.length()>0 &&
						udata.cardNum!=null && udata.cardNum.length()>0){
					tv_card.setText(udata.cardScore+getResources().getString(R.string.points));
					tv_card_number.setText(udata.cardNum+getResources().getString(R.string.time));
					// Integer division truncates, e.g. cardTestPos 45 of totalWord 60 gives
					// 4500/60 = 75%, and 7 of 9 gives 77%. A position beyond the total is capped
					// at 100% here, and the bar gets the raw position against a max of totalWord.
					psocount=Integer.valueOf(udata.cardTestPos)*100/Integer.valueOf(udata.totalWord);
					if(psocount>=100) psocount=100;
					tv_card_percentage.setText(psocount+"%");
					pb_card.setMax(Integer.valueOf(udata.totalWord));
					pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
				}
				// The spelling row divides by spellTotal but takes its score and count from
				// cardTestScore and cardTestNum.
				if(udata.spellTotal!=null && udata.spellTotal.length()>0&&Integer.valueOf(udata.spellTotal)!=0&&
						 udata.spellPos!=null&&udata.spellPos.length()>0&&udata.cardTestScore!=null &&udata.cardTestScore.length()>0 &&
						 udata.cardTestNum!=null&&udata.cardTestNum.length()>0){
					tv_spell.setText(udata.cardTestScore+getResources().getString(R.string.points));
					tv_spell_number.setText(udata.cardTestNum+getResources().getString(R.string.time));
					psocount=Integer.valueOf(udata.spellPos)*100/Integer.valueOf(udata.spellTotal);
					if(psocount>=100) psocount=100;
					tv_spell_percentage.setText(psocount+"%");
					pb_spelling.setMax(Integer.valueOf(udata.spellTotal));
					pb_spelling.setProgress(Integer.valueOf(udata.spellPos));
				}
				// The listening row shares totalWord as its denominator with the card row, e.g.
				// listenPos 30 of 60 shows 50%.
				if(udata.totalWord!=null && udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&
				 udata.listenPos!=null&&udata.listenPos.length()>0&&udata.listenScore!=null&&udata.listenScore.length()>0&&
				 udata.listenNum!=null&&udata.listenNum.length()>0){
					tv_listen.setText(udata.listenScore+getResources().getString(R.string.points));
					tv_listen_number.setText(udata.listenNum+getResources().getString(R.string.time));
					psocount=Integer.valueOf(udata.listenPos)*100/ Integer.valueOf(udata.totalWord);
					if(psocount>=100) psocount=100;
					tv_listen_percentage.setText((psocount)+"%");
					pb_listen.setMax(Integer.valueOf(udata.totalWord));
					pb_listen.setProgress(Integer.valueOf(udata.listenPos));
				}

                // Follows the same grade test as resetUI, so only the row that is visible gets
                // filled.
                if("3".equalsIgnoreCase(gradeCategory)) {
                    // The test row uses testPos over totalTest for progress, with spellScore and
                    // spellNum as its score and count.
                    if (udata.totalTest != null && udata.totalTest.length() > 0 && Integer.valueOf(udata.totalTest) != 0 &&
                            udata.testPos != null && udata.testPos.length() > 0 && udata.spellScore != null && udata.spellScore.length() > 0
                            && udata.spellNum != null && udata.spellNum.length() > 0) {
                        if (Integer.valueOf(udata.totalTest) != 0) {
                            tv_test.setText(udata.spellScore + getResources().getString(R.string.points));
                            tv_test_number.setText(udata.spellNum + getResources().getString(R.string.time));
                            psocount = Integer.valueOf(udata.testPos) * 100 / Integer.valueOf(udata.totalTest);
                            if (psocount >= 100) psocount = 100;
                            tv_test_percentage.setText((psocount) + "%");
                            pb_test.setMax(Integer.valueOf(udata.totalTest));
                            pb_test.setProgress(Integer.valueOf(udata.testPos));
                        }
                    }
                } else {
                    // The look-picture row measures wordImgPos against totalWord, with
                    // wordImgScore and wordImgNum as its score and count.
                    if (udata.totalWord != null && udata.totalWord.length() > 0 && Integer.valueOf(udata.totalWord) != 0 &&
                            udata.wordImgPos != null && udata.wordImgPos.length() > 0 && udata.wordImgScore != null
                            && udata.wordImgScore.length() > 0&& udata.wordImgNum != null && udata.wordImgNum.length() > 0) {
                        if (Integer.valueOf(udata.totalWord) != 0) {
                            tv_look_picture.setText(udata.wordImgScore + getResources().getString(R.string.points));
                            tv_look_picture_number.setText(udata.wordImgNum + getResources().getString(R.string.time));
                            psocount = Integer.valueOf(udata.wordImgPos) * 100 / Integer.valueOf(udata.totalWord);
                            if (psocount >= 100) psocount = 100;
                            tv_look_picture_percentage.setText((psocount) + "%");
                            pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
                            pb_look_picture.setProgress(Integer.valueOf(udata.wordImgPos));
                        }
                    }
                }
			}else if(udata!=null&&udata.success!=null&&udata.success.equals("otherLogin")){
				Intent  intent =new Intent(ActivityHearingResult.this, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}
		}
	}
	
}
