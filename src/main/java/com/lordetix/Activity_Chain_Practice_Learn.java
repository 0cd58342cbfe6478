/*
 * Shows one word's practice screen: a row of up to six tab labels over a six-page ViewPager. The
 * intent extras decide which tabs appear and which page opens first. Alongside this, the activity
 * keeps a study-time session in static AppConstants fields. onResume opens or extends it, tab
 * clicks extend or split it through OperationAmendTime, and onStop closes it. Submittimes stores
 * each session as a ModuleTime row through DBHelper and uploads the stored rows with
 * SubmittimeTasks when online. Screen-off and home-key receivers separately close the app-wide
 * session through Submittime, and LoadUser asks the server whether the login must be renewed.
 */
package com.lordetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.LoginDate;
import module.user.ModuleTime;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Chain_Practice_Learn extends SystemAtivity {
	
	ImageView imageViewback;
	TextView textViewheader,image_meaning,image_formation,image_sentence_pattern
	,image_synonym,image_grammar,image_collocation;
	ViewPager view_pager;
	/**
	 * Each tab's value comes from an intent extra and is compared against its own code: "2", "3",
	 * "5", "6", "7" or "8". The "0" defaults are replaced in onCreate by getStringExtra, so these
	 * strings are null when an extra is absent.
	 */
	String meaning = "0"
			,formation= "0"
			,sentence_pattern= "0"
			,synonym= "0"
			,grammar= "0"
			,collocation= "0";
	/**
	 * location uses the same codes as the tab fields to choose the page shown first. wordId must
	 * be non-empty, or the activity finishes.
	 */
	String location = "0",wordId;
	String word;
	/**
	 * Debounce latch for tab switching. A click sets it to 1 and a Runnable posted 200 ms later
	 * sets it back to 0, so further clicks in that window change neither the styling nor the page.
	 */
	int flag=0;
	/**
	 * Single Toast reused by showToast, so repeated messages replace the text instead of queueing
	 * new toasts.
	 */
	Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chain_practice_learn);
		
		
		imageViewback = (ImageView)findViewById(R.id.imageViewback);
		textViewheader = (TextView)findViewById(R.id.textViewheader);
		// Setting boolean_flashcard to true before finishing makes onStop take its else branch.
		// That branch keeps the timing session open through OperationAmendTime instead of closing
		// it with state "1".
		imageViewback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppConstants.boolean_flashcard = true;
				Activity_Chain_Practice_Learn.this.finish();
			}
		});
		
		image_meaning = (TextView)findViewById(R.id.image_meaning);
		image_formation = (TextView)findViewById(R.id.image_formation);
		image_sentence_pattern = (TextView)findViewById(R.id.image_sentence_pattern);
		image_synonym  = (TextView)findViewById(R.id.image_synonym);
		image_grammar = (TextView)findViewById(R.id.image_grammar);
		image_collocation = (TextView)findViewById(R.id.image_collocation);
		
		// All six tabs start hidden, so a tab whose extra does not match its code stays invisible.
		image_meaning.setVisibility(View.GONE);
		image_formation.setVisibility(View.GONE);
		image_sentence_pattern.setVisibility(View.GONE);
		image_synonym.setVisibility(View.GONE);
		image_grammar.setVisibility(View.GONE);
		image_collocation.setVisibility(View.GONE);
		
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		Intent intent = getIntent();
		
		meaning = intent.getStringExtra("meaning");
		formation = intent.getStringExtra("formation");
		sentence_pattern = intent.getStringExtra("sentence_pattern");
		synonym = intent.getStringExtra("synonym");
		grammar = intent.getStringExtra("grammar");
		collocation = intent.getStringExtra("collocation");
		location = intent.getStringExtra("location");
		wordId = intent.getStringExtra("wordId");
		word = intent.getStringExtra("word");
		
		textViewheader.setText(word);
		// A null or empty wordId finishes the activity. finish() only schedules closing, so the
		// rest of onCreate still runs after it.
		if(wordId!=null)
		{
			if(wordId.length()>0)
			{
				// The word id is published in a shared static field rather than passed to the
				// fragments directly.
				AppConstants.Chain_Practice_wordId = wordId;
			}else
			{
				AppConstants.boolean_flashcard = true;
				finish();
			}
			
		}else
		{
			AppConstants.boolean_flashcard = true;
			finish();
		}
		
		
		// The order of the adds below fixes the page indices 0 to 5. Those indices must match the
		// numbers used by place and by each tab's setCurrentItem call.
		List<Fragment> fragments = new ArrayList<Fragment>();
		FragAdapter adapter = new FragAdapter(getSupportFragmentManager(),fragments);
		
		fragments.add(new Fragment_Chain_Meaning());
		fragments.add(new Fragment_Chain_Formation());
		fragments.add(new Fragment_Chain_Sentence_Pattern());
		fragments.add(new Fragment_Chain_Synonym());
		fragments.add(new Fragment_Chain_Grammar());
		fragments.add(new Fragment_Chain_Collocation());
		
		// A tab is shown only when its extra equals its own code. For example, meaning "2" shows
		// the meaning tab and any other value hides it. Calling equals on these fields requires
		// every extra to be present.
		if(meaning.equals("2"))
		{
			image_meaning.setVisibility(View.VISIBLE);
		}else
		{
			image_meaning.setVisibility(View.GONE);
		}
		if(formation.equals("3"))
		{
			image_formation.setVisibility(View.VISIBLE);
		}else
		{
			image_formation.setVisibility(View.GONE);
		}
		if(sentence_pattern.equals("5"))
		{
			image_sentence_pattern.setVisibility(View.VISIBLE);
		}else
		{
			image_sentence_pattern.setVisibility(View.GONE);
		}
		if(synonym.equals("6"))
		{
			image_synonym.setVisibility(View.VISIBLE);
		}else
		{
			image_synonym.setVisibility(View.GONE);
		}
		if(grammar.equals("7"))
		{
			image_grammar.setVisibility(View.VISIBLE);
		}else
		{
			image_grammar.setVisibility(View.GONE);
		}
		if(collocation.equals("8"))
		{
			image_collocation.setVisibility(View.VISIBLE);
		}else
		{
			image_collocation.setVisibility(View.GONE);
		}
		
		// place turns the location code into a page index: "2"→0, "3"→1, "5"→2, "6"→3, "7"→4 and
		// "8"→5. The selected tab gets white text on a solid colour background, and the others get
		// grey text on the grey drawable. Any other location leaves place at 0 and applies no tab
		// styling.
		int place = 0;
		if(location.equals("2"))
		{
			place = 0;
			image_meaning.setTextColor(0xffffffff);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);
			
			image_meaning.setBackgroundColor(0xff31A242);
			image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
			
		}else if(location.equals("3"))
		{
			place = 1;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xffffffff);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);
			
			image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_formation.setBackgroundColor(0xff31A242);
			image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
		}else if(location.equals("5"))
		{
			place = 2;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xffffffff);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);
			
			image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_sentence_pattern.setBackgroundColor(0xff31A242);
			image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
		}else if(location.equals("6"))
		{
			place = 3;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xffffffff);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);
			
			image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_synonym.setBackgroundColor(0xff31A242);
			image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
		}else if(location.equals("7"))
		{
			place = 4;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xffffffff);
			image_collocation.setTextColor(0xff666666);

			image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_grammar.setBackgroundColor(0xff31A242);
			image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
		}else if(location.equals("8"))
		{
			place = 5;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xffffffff);
			
			image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
			image_collocation.setBackgroundColor(0xff31A242);
		}
			
		// The pager is looked up again by the same id. The adapter is set only after all six
		// fragments have been added.
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		view_pager.setAdapter(adapter);
		
		view_pager.setCurrentItem(place);
		// With six pages, a limit of 6 keeps every page alive, so jumping between distant tabs
		// does not recreate fragments.
		view_pager.setOffscreenPageLimit(6);
		
		// Each click first marks the session as active (boolean_flashcard false) and calls
		// OperationAmendTime. Both happen even when the debounce latch then ignores the click, so
		// rapid clicks still refresh the timer.
		image_meaning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// boolean_flashcard is false after any tab click, so the next onStop closes the
				// session with state "1".
				AppConstants.boolean_flashcard = false;
				OperationAmendTime();
				if(flag==0)
				{
					flag = 1;
					Handler handler6 = new Handler();
					handler6.postDelayed(new Runnable() {
				
						@Override
						public void run()
						{
							flag = 0;
						}
					}, 200);
					image_meaning.setTextColor(0xffffffff);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);
					
					image_meaning.setBackgroundColor(0xff31A242);
					image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					
						view_pager.setCurrentItem(0);
				}
			}
		});
		// Same pattern for page 1. Here OperationAmendTime runs before the flag is cleared, which
		// is the reverse of the meaning handler, but both still run ahead of the latch check.
		image_formation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OperationAmendTime();
				AppConstants.boolean_flashcard = false;
				if(flag==0)
				{
					flag = 1;
					Handler handler6 = new Handler();
					handler6.postDelayed(new Runnable() {
				
						@Override
						public void run() {
							flag = 0;
						}
					}, 200);
					
					
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xffffffff);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);
					
					image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_formation.setBackgroundColor(0xff31A242);
					image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					
						view_pager.setCurrentItem(1);
				}
			}
		});
		// Same pattern for page 2. The styling block must mark exactly one tab as selected.
		image_sentence_pattern.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OperationAmendTime();
				AppConstants.boolean_flashcard = false;
				if(flag==0)
				{
					flag = 1;
					Handler handler6 = new Handler();
					handler6.postDelayed(new Runnable() {
				
						@Override
						public void run() {
							flag = 0;
						}
					}, 200);
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xffffffff);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);
					
					image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_sentence_pattern.setBackgroundColor(0xff31A242);
					image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					
						view_pager.setCurrentItem(2);
				}
			}
		});
		// Same pattern for page 3.
		image_synonym.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OperationAmendTime();
				AppConstants.boolean_flashcard = false;
				if(flag==0)
				{
					flag = 1;
					Handler handler6 = new Handler();
					handler6.postDelayed(new Runnable() {
				
						@Override
						public void run() {
							flag = 0;
						}
					}, 200);
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xffffffff);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);
					
					image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_synonym.setBackgroundColor(0xff31A242);
					image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					
						view_pager.setCurrentItem(3);
				}
			}
		});
		// Same pattern for page 4.
		image_grammar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OperationAmendTime();
				AppConstants.boolean_flashcard = false;
				if(flag==0)
				{
					flag = 1;
					Handler handler6 = new Handler();
					handler6.postDelayed(new Runnable() {
				
						@Override
						public void run() {
							flag = 0;
						}
					}, 200);
					
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xffffffff);
					image_collocation.setTextColor(0xff666666);
					
					image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_grammar.setBackgroundColor(0xff31A242);
					image_collocation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					
						view_pager.setCurrentItem(4);
				}
			}
		});
		// Same pattern for page 5, the last index in the fragment list.
		image_collocation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OperationAmendTime();
				AppConstants.boolean_flashcard = false;
				if(flag==0)
				{
					flag = 1;
					Handler handler6 = new Handler();
					handler6.postDelayed(new Runnable() {
				
						@Override
						public void run() {
							flag = 0;
						}
					}, 200);
					
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xffffffff);
					
					image_meaning.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_formation.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_sentence_pattern.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_synonym.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_grammar.setBackgroundResource(R.drawable.square_shape_grey_spell);
					image_collocation.setBackgroundColor(0xff31A242);
					
						view_pager.setCurrentItem(5);
				}
			}
		});
		
		
		
		// Both receivers are registered here and unregistered in onDestroy. The two calls must
		// stay paired, or unregisterReceiver throws for a receiver that was never registered.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homePressReceiver, homeFilter);
		
        UmengUtils.to_word_link(Activity_Chain_Practice_Learn.this);
	}
	/**
	 * A first back press (repeat count 0) sets boolean_flashcard to true so onStop keeps the
	 * session open, then finishes and consumes the key by returning true. Held-down repeats and
	 * all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode ,KeyEvent event)
	{
		boolean bonnback = true;
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0))
		{
			AppConstants.boolean_flashcard = true;
			finish();
		}else
		{
			bonnback = super.onKeyDown(keyCode,event);
		}
		return bonnback;
		
	}
	/**
	 * Starts or continues timing each time the screen becomes visible. boolean_flashcard is set to
	 * true first. It is turned back to false only when a new session is opened here, so a resume
	 * that finds a session already open leaves onStop in its keep-open branch.
	 */
	@Override
	protected void onResume() //开始计时
	{
		// Marks the screen as in the foreground. The home-key and screen-off receivers clear this
		// flag.
		AppConstants.TopHourRest_home_dialog = true;
		
		// Formatting and then parsing the current time keeps only the fields
		// AppConstants.Time_format contains, so stored times are truncated to that format's
		// precision.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		 // java.sql.Date extends java.util.Date, so SimpleDateFormat.format accepts it and formats
		 // the full timestamp.
		 Date curDate = new Date(System.currentTimeMillis());
		 String dateString = formatter.format(curDate);
		
		AppConstants.boolean_flashcard = true;
		// A zero start or end means no session is open. In that case both are set to now, and a
		// server start time is requested for module "4".
		if(AppConstants.OperationStarttime_flashcard==0||AppConstants.Operationendtime_flashcard==0)
		{
			AppConstants.boolean_flashcard = false;
		   try
		   {
			   AppConstants.OperationStarttime_flashcard = formatter.parse(dateString).getTime();
			   AppConstants.Operationendtime_flashcard =  AppConstants.OperationStarttime_flashcard;
				//新学情统计 -----------------------
				new serverStarttimeTask("other", "4").execute();
				//新学情统计-------------------
		   }catch(ParseException e)
			{
				e.printStackTrace();
			}
		}else
		{
			OperationAmendTime();
		}
		// Every resume checks the server session, and a "relogin" answer triggers LoginDate.
		new LoadUser().execute();
		super.onResume();

	}
	/**
	 * Runs two independent pieces of bookkeeping: the app-wide time in the AppConstants Operation*
	 * fields, then the per-module flashcard session.
	 */
	@Override
	protected void onStop()//停止计时
	{
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
	    String dateString = formatter.format(curDate);
		// 新的学情 ---------------------------------
		try
		{
			// AppConstants.setendtime receives the current time. A row is written only when both
			// AppConstants.Operationendtime and OperationendtimeOK are nonzero and more than 60000
			// ms apart. The write also moves OperationendtimeOK to now, so at most one APP_TIME
			// row is added per minute of such gaps.
			long Operationendtime = formatter.parse(dateString).getTime();
			AppConstants.setendtime(Operationendtime);
			
			if(AppConstants.Operationendtime!=0&&AppConstants.OperationendtimeOK!=0)
			{
				if(AppConstants.Operationendtime-AppConstants.OperationendtimeOK>60000)
				{
					AppConstants.setendtimeOK(Operationendtime);
					DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
					db.open();
					db.AddAPP_TIME(AppConstants.username, ""+AppConstants.OperationStarttime, ""+AppConstants.OperationendtimeOK, ""+AppConstants.serverStarttime_home);
					db.close();
				}
			}
		}catch(ParseException e)
		{
			e.printStackTrace();
		}
		// 新的学情  ----------------------------------------
		
		if(!AppConstants.boolean_flashcard)
		{
			
		    dateString = formatter.format(curDate);
			try
			{
				long millionSeconds = formatter.parse(dateString).getTime(); //毫秒
				if(millionSeconds-AppConstants.Operationendtime_flashcard <=  AppConstants.OperationInterval)
				{
					AppConstants.Operationendtime_flashcard = millionSeconds;
					Submittimes(AppConstants.OperationStarttime_flashcard,AppConstants.Operationendtime_flashcard,"1",0);
				}else
				{
					AppConstants.Operationendtime_flashcard += AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_flashcard,AppConstants.Operationendtime_flashcard,"1",0);
				}
				// Submittimes already zeroes both fields for state "1", so these lines only repeat
				// that reset.
				AppConstants.OperationStarttime_flashcard = 0;
				AppConstants.Operationendtime_flashcard = 0;
			}catch(ParseException e)
			{
				e.printStackTrace();
			}
			
		}else
		{
			// The flag is reset to false so that a later stop, without an intervening reopen,
			// closes the session. The current session is then extended or split instead of closed.
			AppConstants.boolean_flashcard = false;
			OperationAmendTime();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBatInfoReceiver);
		unregisterReceiver(homePressReceiver);
	}
	
	/**
	 * Extends, starts or splits the flashcard session. If none is open, start and end become now.
	 * If the gap since the last end is at most OperationInterval, the end moves to now and the row
	 * is saved with state "0". Otherwise the old session is capped at end plus interval, saved
	 * with state "2", and reopened at now by Submittimes. Example: with an interval of 30000, end
	 * 100000 and now 150000, the saved end is 130000 and the new session starts at 150000.
	 */
	private void OperationAmendTime() //重新开始计时
	{
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
	    String dateString = formatter.format(curDate);
		try
		{
			long millionSeconds = formatter.parse(dateString).getTime(); //毫秒
			if(AppConstants.OperationStarttime_flashcard==0||AppConstants.Operationendtime_flashcard==0)
			{
				AppConstants.OperationStarttime_flashcard = millionSeconds;
				AppConstants.Operationendtime_flashcard = millionSeconds;
				//新学情统计 -----------------------
				new serverStarttimeTask("other", "4").execute();
				//新学情统计-------------------
			}else
			{
				// A gap exactly equal to OperationInterval still counts as continuous, because the
				// comparison uses <=.
				if(millionSeconds-AppConstants.Operationendtime_flashcard <=  AppConstants.OperationInterval)
				{
					AppConstants.Operationendtime_flashcard = millionSeconds;
					Submittimes(AppConstants.OperationStarttime_flashcard,AppConstants.Operationendtime_flashcard,"0",0);
				}else
				{
					AppConstants.Operationendtime_flashcard += AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_flashcard,AppConstants.Operationendtime_flashcard,"2",millionSeconds);
					//新学情统计 -----------------------
					new serverStarttimeTask("other", "4").execute();
					//新学情统计-------------------
				}
				
			}
		}catch(ParseException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Saves the session as a ModuleTime row for module "4" using the default user's unitId and
	 * serverStarttime4. duration is whole seconds by integer division; for example, 95500 ms gives
	 * "95". sum becomes the row state: "0" only updates the row, "1" closes and uploads, and "2"
	 * restarts at millionSeconds and uploads.
	 */
	private void Submittimes(long Starttime,long endtime,String sum,long millionSeconds) 
	{
		/*---------------新的学情统计-------------------*/
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "4";
		m.unitId = data.unitId;
		m.serverStartTime = ""+AppConstants.serverStarttime4;
		m.endTime = ""+endtime;
		m.duration = ""+(endtime-Starttime)/1000;
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		
		// For state "1", the stored rows are uploaded when online, each through its own
		// SubmittimeTasks, and a toast is shown when offline. Either way the session fields are
		// zeroed, so the next resume opens a new session.
		if(sum.equals("1"))
		{
			if(!NetWorkUtils.hasInternet(Activity_Chain_Practice_Learn.this))
			{
				showToast(getResources().getString(R.string.Please_check), 1);
			}else
			{
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
			
				if(Moduletime!=null&&Moduletime.size()>0)
				{
					for(int i=0;i<Moduletime.size();i++)
					{
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
				
				
			}
			
			AppConstants.OperationStarttime_flashcard = 0;
			AppConstants.Operationendtime_flashcard = 0;
		
		}
		
		// For state "2", the restart and upload happen only when millionSeconds is nonzero. A zero
		// leaves the fields at the capped end time.
		if(sum.equals("2"))
		{
			if(millionSeconds!=0)
			{
				AppConstants.OperationStarttime_flashcard = millionSeconds;
				AppConstants.Operationendtime_flashcard = millionSeconds;
					if(!NetWorkUtils.hasInternet(Activity_Chain_Practice_Learn.this))
							{
								showToast(getResources().getString(R.string.Please_check), 1);
							}else
							{
								List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
								DBHelper dbs = DBHelper.getInstance(this);
								dbs.open();
								Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
								dbs.close();
								if(Moduletime!=null&&Moduletime.size()>0)
								{
									for(int i=0;i<Moduletime.size();i++)
									{
										new SubmittimeTasks(Moduletime.get(i)).execute();
									}
								}
							}
			}
		}
		
	}
	
	/* 服务器时间获取 ----------------------------
	 *新学情统计 
	 */ 
	public class serverStarttimeTask extends AsyncTask<Void,Void,Void>
	{
		String module_2 = "";
		long serverStarttime = 0;
		String moduleId;
		public serverStarttimeTask(String home,String moduleId)
		{
			module_2 = home;
			this.moduleId = moduleId;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// serverStarttime stays 0 when the response is null, is not valid JSON, or has no
			// "serverTimes" key.
			String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes");
			if(json!=null)
			{
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.has("serverTimes")) {
						serverStarttime = jo.getLong("serverTimes");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// When no server time arrived, the first nonzero value is used, checking
			// serverStarttime_home, then 1 to 14, then 17 (there is no 15 or 16). If all are zero,
			// the row is stored with a start of 0.
			if(serverStarttime==0)
			{
				if(AppConstants.serverStarttime_home!=0)
				{
					serverStarttime =AppConstants.serverStarttime_home;
				}else
				if(AppConstants.serverStarttime1!=0)
				{
					serverStarttime =AppConstants.serverStarttime1;
				}else
				if(AppConstants.serverStarttime2!=0)
				{
					serverStarttime =AppConstants.serverStarttime2;
				}else
				if(AppConstants.serverStarttime3!=0)
				{
					serverStarttime =AppConstants.serverStarttime3;
				}else
				if(AppConstants.serverStarttime4!=0)
				{
					serverStarttime =AppConstants.serverStarttime4;
				}else
				if(AppConstants.serverStarttime5!=0)
				{
					serverStarttime =AppConstants.serverStarttime5;
				}else
				if(AppConstants.serverStarttime6!=0)
				{
					serverStarttime =AppConstants.serverStarttime6;
				}else
				if(AppConstants.serverStarttime7!=0)
				{
					serverStarttime =AppConstants.serverStarttime7;
				}else
				if(AppConstants.serverStarttime8!=0)
				{
					serverStarttime =AppConstants.serverStarttime8;
				}else
				if(AppConstants.serverStarttime9!=0)
				{
					serverStarttime =AppConstants.serverStarttime9;
				}else
				if(AppConstants.serverStarttime10!=0)
				{
					serverStarttime =AppConstants.serverStarttime10;
				}else
				if(AppConstants.serverStarttime11!=0)
				{
					serverStarttime =AppConstants.serverStarttime11;
				}else
				if(AppConstants.serverStarttime12!=0)
				{
					serverStarttime =AppConstants.serverStarttime12;
				}else
				if(AppConstants.serverStarttime13!=0)
				{
					serverStarttime =AppConstants.serverStarttime13;
				}else
				if(AppConstants.serverStarttime14!=0)
				{
					serverStarttime =AppConstants.serverStarttime14;
				}else
				if(AppConstants.serverStarttime17!=0)
				{
					serverStarttime =AppConstants.serverStarttime17;
				}
			}
			
			// The row is created open: end "0", duration "0" and state "0".
			DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
			db.open();
			LoginBean data = db.getUser_default();
			ModuleTime m = new ModuleTime();
			m.userId = AppConstants.ID;
			m.moduleId = moduleId;
			m.unitId = data.unitId;;
			m.serverStartTime = ""+serverStarttime;
			m.endTime = "0";
			m.duration ="0";
			m.appVersion = AppConstants.appVersion;
			m.state = "0";
			
			// A nonzero result from GET_TABLE_MODULE_TIME bumps the start time by one, both in the
			// stored row and, through ModifyTime, in the shared field. This keeps the two equal,
			// which matters because Submittimes later reads serverStarttime4 as the row's key
			// value.
			int sum = db.GET_TABLE_MODULE_TIME(m);
			if(sum!=0)
			{
				ModifyTime(moduleId,serverStarttime+1);
				m.serverStartTime = ""+(serverStarttime+1);
				db.SET_TABLE_MODULE_TIME(m);
			}else
			{
				ModifyTime(moduleId,serverStarttime);
				db.SET_TABLE_MODULE_TIME(m);
			}
			db.close();
			super.onPostExecute(result);
		}
	}
	/*
	 * 上传数据
	 */
	private class SubmittimeTasks extends AsyncTask<Void,Void, Void>
	{
		ModuleTime Moduletime;
		String sessionid;
		public SubmittimeTasks(ModuleTime Moduletime)
		{
			this.Moduletime = Moduletime;
		}
		@Override
		protected void onPreExecute()
		{
			SharedPreferences mPreferences = getSharedPreferences("SESSION",MODE_PRIVATE);
			// An empty string is sent when no "jid" has been stored.
			sessionid = mPreferences.getString("jid", "");
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			JsonParser.new_Uploaddata_time(Moduletime, sessionid,Activity_Chain_Practice_Learn.this);
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			
			super.onPostExecute(result);
		}
		
	}
		/**
		 * Handles the system dialog-closing broadcast. It acts only when the "reason" extra equals
		 * "homekey", the values the platform sends when the home button is pressed.
		 */
		private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() 
		{
			
			final String SYSTEM_DIALOG_REASON_KEY = "reason";  
			 
		    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
		   @Override
		   public void onReceive(Context context, Intent intent)
		   {
			   SharedPreferences mPreferences = getSharedPreferences("SESSION",MODE_PRIVATE); 
			   String action = intent.getAction();
			   if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) 
			   {
				   String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				   if ( reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) )
				   {
					   // The app-wide session ends 500 ms after now and starts at
					   // AppConstants.OperationStarttime, and it is submitted with type "NOnew".
					   AppConstants.TopHourRest_home_dialog = false;
					   Date curDate = new Date(System.currentTimeMillis());
					   long OperationStarttime = curDate.getTime() + 500;
					   long Starttime = AppConstants.OperationStarttime;
					   long endtime = OperationStarttime;
					   String sessionid = mPreferences.getString("jid", "");
					   Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username, sessionid);
				   }
			  }
			   
		   }
		   
	   };
	   /**
	    * Same submission as the home-key receiver, triggered when the screen turns off.
	    */
	   private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent)
			{
				SharedPreferences mPreferences = getSharedPreferences("SESSION",MODE_PRIVATE); 
				String action = intent.getAction();
				if(Intent.ACTION_SCREEN_OFF.equals(action)) 
				{
					AppConstants.TopHourRest_home_dialog = false;
					Date curDate = new Date(System.currentTimeMillis());
					long OperationStarttime = curDate.getTime() + 500;
				    long Starttime = AppConstants.OperationStarttime;
				    long endtime = OperationStarttime;
				    String sessionid = mPreferences.getString("jid", "");
				    Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username, sessionid);
				}
			}
		};
		
		/**
		 * Only when online are the app-wide start, end and OK fields zeroed and the user's
		 * APP_TIME rows deleted. The session is then uploaded only if it is longer than
		 * Operationshortesttime. Offline, nothing is changed, so the times remain for a later
		 * call. Example: with a shortest time of 5000, start 1000 and end 4000, the fields are
		 * cleared but nothing is uploaded.
		 */
		public void Submittime(long Starttime,long endtime,String type,long newtime,String name,String sessionid)
		{
			if(NetWorkUtils.hasInternet(Activity_Chain_Practice_Learn.this))
			{
		
				AppConstants.OperationStarttime = 0;
				AppConstants.Operationendtime = 0;
				AppConstants.OperationendtimeOK = 0;
				DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
				db.open();
				db.deletAPP_TIME(AppConstants.username);
				db.close();
			
				if(endtime-Starttime>AppConstants.Operationshortesttime)
				{
					new SubmittimeTask(Starttime,endtime,type,newtime,name,sessionid).execute();
				}
			}
		}
		
		/**
		 * Uploads one app-wide session. type, newtime and name are stored but not passed to the
		 * upload.
		 */
		public class SubmittimeTask extends AsyncTask<Void,Void, Void>
		{
			String unitid;
			String sessionid,type,name;
			long OperationStarttime,newtime,Operationendtime;
			public SubmittimeTask(long OperationStarttime,long Operationendtime,String type,long newtime,String name,String sessionid)
			{
				this.OperationStarttime = OperationStarttime;
				this.Operationendtime = Operationendtime;
				this.type = type;
				this.newtime = newtime;
				this.name = name;
				this.sessionid = sessionid;
			}
			@Override
			protected void onPreExecute()
			{
				// unitId is read from the default user before the background work starts, so
				// doInBackground does not open the database itself.
				DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
				db.open();
				LoginBean data = db.getUser_default();
				db.close();
				unitid = data.unitId;
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Passes "0" as the second argument, the shared user ID, the captured times and
				// cookie value, and serverStarttime_home as the server start time.
				JsonParser.Uploaddata_time(AppConstants.ID, "0", unitid,OperationStarttime,Operationendtime,sessionid,""+AppConstants.serverStarttime_home);
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				
				// The three app-wide fields are zeroed again after the upload, clearing any values
				// set while the upload was running.
				AppConstants.OperationStarttime = 0;
				AppConstants.OperationendtimeOK = 0;
				AppConstants.Operationendtime = 0;
				super.onPostExecute(result);
			
				
				
			}
		}
		
		
		/**
		 * Stores a server start time in the AppConstants field whose number matches the module id
		 * string. Ids outside the listed cases, such as "15", "16" or "other", change nothing. A
		 * switch on a String needs Java 7 or later.
		 */
		public void ModifyTime(String sum,long serverStarttime)
		{
			switch(sum)
			{
			case "1":
				AppConstants.serverStarttime1 = serverStarttime;
				break;
			case "2":
				AppConstants.serverStarttime2 = serverStarttime;
				break;
			case "3":
				AppConstants.serverStarttime3 = serverStarttime;
				break;
			case "4":
				AppConstants.serverStarttime4 = serverStarttime;
				break;
			case "5":
				AppConstants.serverStarttime5 = serverStarttime;
				break;
			case "6":
				AppConstants.serverStarttime6 = serverStarttime;
				break;
			case "7":
				AppConstants.serverStarttime7 = serverStarttime;
				break;
			case "8":
				AppConstants.serverStarttime8 = serverStarttime;
				break;
			case "9":
				AppConstants.serverStarttime9 = serverStarttime;
				break;
			case "10":
				AppConstants.serverStarttime10 = serverStarttime;
				break;
			case "11":
				AppConstants.serverStarttime11 = serverStarttime;
				break;
			case "12":
				AppConstants.serverStarttime12 = serverStarttime;
				break;
			case "13":
				AppConstants.serverStarttime13 = serverStarttime;
				break;
			case "14":
				AppConstants.serverStarttime14 = serverStarttime;
				break;
			case "17":
				AppConstants.serverStarttime17 = serverStarttime;
				break;
			}
		}
		
		/**
		 * Creates the Toast once and afterwards only replaces its text. The length given on later
		 * calls is therefore ignored; the first call's duration stays, and the value 1 is
		 * Toast.LENGTH_LONG.
		 */
		protected void showToast(String msg,int length)
		{
			if(toast==null)
			{
				toast = Toast.makeText(Activity_Chain_Practice_Learn.this, msg, length);
			}else
			{
				toast.setText(msg);
			}
			toast.show();
		}
		/**
		 * Asks the server whether the stored session is still valid. It starts LoginDate only when
		 * the "success" field is exactly "relogin".
		 */
		public class LoadUser extends AsyncTask<Void, Void, Void>
		{
			String success = "false"; 
			String sessionid = "";
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				SharedPreferences mPreferences = getSharedPreferences("SESSION",MODE_PRIVATE); 
				
				sessionid = mPreferences.getString("jid", "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Sends a POST through the shared AppConstants.httpclient, with the stored "jid"
				// value as the whole Cookie header and an XMLHttpRequest marker.
				String getUrl = AppConstants.MAIN_URL + "user/loadUser";
				HttpPost getMethod = new HttpPost(getUrl);
				try
				{
					getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
					getMethod.setHeader("Cookie", sessionid);
					HttpResponse response = AppConstants.httpclient.execute(getMethod);
					String result = EntityUtils.toString(response.getEntity());
					
					JSONObject ja = new JSONObject(result);
					if(ja.has("success"))
					{
						success =ja.getString("success");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					System.gc();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(success.equals("relogin"))
				{
					new LoginDate(Activity_Chain_Practice_Learn.this).execute();
				}
			}
			
			
		}
}
