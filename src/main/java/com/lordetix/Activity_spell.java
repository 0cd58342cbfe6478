/*
 * Runs a spelling quiz screen. A question is fetched from the server with its image, meaning and
 * audio, and its letters are shown as blanks that the on-screen keyboard fills from left to right.
 * A check key grades the answer, allows one hinted retry, submits the result, and on the next tap
 * loads the following question. The fetch task, key handlers and check key share state through
 * fields: word holds the puzzle with "_ " blanks, sum is a stack of filled positions used by
 * delete, and reply_counter and flagNext_go select the step. A background thread ticks every 100
 * ms so the handler can blink the current blank. OperationAmendTime, onResume and onStop track
 * active time, store it through DBHelper and upload the stored rows.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.download.ResourceUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.spell.spellBean;
import module.user.JsonParser;
import module.user.ModuleTime;

public class Activity_spell extends ActivityBase
{
	private static final int BIGGER = 1;
	private static final int MSG_RESIZE = 1;
	private static final int SMALLER = 2;
	LayoutInflater inflater;
	RelativeLayout addv;
	/**
	 * Question last returned by SpellTask. Its doInBackground assigns this field directly, and the
	 * sound, key and check handlers read name, audio, seqNo and totalCount from it.
	 */
	spellBean data;
	/**
	 * Reply of the most recent SpellTask_submit. showToast checks its session for "otherLogin",
	 * and the unit screen receives it as the "data" extra.
	 */
	spellBean submitdata;
	/**
	 * Submit requests not yet returned, and whether the unit screen waits for them.
	 */
	int submitsRunning = 0;
	boolean unitPending = false;
	/**
	 * Question number sent with each fetch and submit. It is -1 on the first fetch so that the
	 * server's seqNo decides where to start. The next step of the check key increments it, and
	 * SpellTask_submit reads it at the time it runs.
	 */
	int seqNo = 0;
	ImageView text_go;
	TextView edt_word1;
	TextView edt_word2;
	TextView edt_word3;
	ImageView bt_da_xiao;
	ImageView bt_a;
	ImageView bt_b;
	ImageView bt_c;
	ImageView bt_d;
	ImageView bt_e;
	ImageView bt_f;
	ImageView bt_g;
	ImageView bt_h;
	ImageView bt_i;
	ImageView bt_j;
	ImageView bt_k;
	ImageView bt_l;
	ImageView bt_m;
	ImageView bt_n;
	ImageView bt_o;
	ImageView bt_p;
	ImageView bt_q;
	ImageView bt_r;
	ImageView bt_s;
	ImageView bt_t;
	ImageView bt_u;
	ImageView bt_v;
	ImageView bt_w;
	ImageView bt_x;
	ImageView bt_y;
	ImageView bt_z;
	ImageView iv_sounds;
	ImageView imageView1;

	/**
	 * Puzzle as shown. An unfilled letter is the two characters "_ ", a filled letter is one
	 * character, and non-letters are kept from the name. Once no "_" is left, it can be compared
	 * with data.name.
	 */
	String word;
	/**
	 * Text before and after the first "_" of word, shown in edt_word1 and edt_word3 on either side
	 * of the blinking edt_word2.
	 */
	String word1;
	String word2;

	LinearLayout lin_spells;
	LinearLayout lin_spells_cover;

	/**
	 * Shows the meaning of the current question.
	 */
	TextView text_word;

	String MainTitle;
	int length = 0;

	private Toast toast;

	// 答题的进度
	String totalCount = "-1";

	LinearLayout spell_OK;
	LinearLayout spell_NO;
	LinearLayout spell_I_NO;

	private TextView spellCoinText;
	private TextView spellCoinTexts;
	private TextView textx;
	/**
	 * True once the current question has been graded. The next tap on the check key then loads the
	 * next question instead of grading again.
	 */
	boolean flagNext_go = false;
	/**
	 * Number shown in the progress text and bar. After the first fetch it equals seqNo. It goes up
	 * by one after each question is displayed, so while a question is on screen it is one ahead of
	 * that question's number.
	 */
	int minus = 1;
	ProgressBar progressBar_test;

	public MediaPlayer mediaPlayer;

	private ImageView soundImageView;

	String sessionid;

	String word_text;

	String unitId = "";

	ProgressBar pbar;
	TextView textViewprogress;
	LinearLayout progressLayout;

	private boolean isFirstShowSoft = true;
	int height1 = 100000000;

	/**
	 * Start and last-activity end of the current active-time span, in milliseconds. A value of 0
	 * means no span is open, and the next OperationAmendTime then opens one.
	 */
	private long OperationStarttime = 0;
	private long Operationendtime = 0;
	String ID;
	int total;
	LinearLayout LinearLayoutheader;
	SharedPreferences sharedpreferences;

	/**
	 * Stack of the positions, as strings, where typed letters replaced a blank. Remove pops the
	 * top entry to undo the latest letter. The check key swaps in a new empty list.
	 */
	List<String> sum;
	/**
	 * 0 before the first grading of a question and 1 after a wrong or incomplete first try. The
	 * second grading sets it back to 0.
	 */
	int reply_counter = 0;
	/**
	 * True while the keyboard types capitals. It selects both the letter that is sent and the key
	 * images.
	 */
	boolean booleancase = false;
	/**
	 * True while the answer can still be edited. ModifyString and Remove change nothing when it is
	 * false, and the blink handler restarts its cycle only while it is true.
	 */
	boolean booleanClickInvalid = true;
	/**
	 * Keeps the blink thread looping. onDestroy clears it, which ends the thread.
	 */
	boolean boolhandler = false;
	/**
	 * Tick count within the blink cycle of the current blank.
	 */
	int word_sum = 0;

	// 每100毫秒计数一次，让空位下划线闪烁
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Ticks arrive every 100 ms as what 291. At tick 7 the blank turns black, and at tick
			// 12 it turns white and the count restarts: roughly 0.7 s white, then 0.5 s black.
			// Once booleanClickInvalid is false the count is not reset, so after tick 7 the blank
			// stays black.
			if (msg.what == 291)
			{
				word_sum = word_sum + 1;
				if (word_sum == 7)
				{
					edt_word2.setTextColor(Color.BLACK);
				}
				if (booleanClickInvalid && word_sum >= 12)
				{
					word_sum = 0;
					edt_word2.setTextColor(Color.WHITE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Reads the unit id of the default user, builds the views, wires the press images of the
		// keyboard, starts the blink thread and the first fetch, and sets up the sound and back
		// buttons.
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_spell, null);

		// The database is opened and closed around this single read of the default user's unit id.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId = ldata.unitId;
		db.close();
		ldata.release();

		// The inflated quiz layout is placed in the wrapper before any findViewById call, so the
		// lookups below can find its views.
		RelativeLayoutwrapper.addView(addv);

		textViewheader.setText(R.string.speller);

		text_go = (ImageView) findViewById(R.id.text_go);
		edt_word1 = (TextView) findViewById(R.id.edt_word1);
		edt_word2 = (TextView) findViewById(R.id.edt_word2);
		edt_word3 = (TextView) findViewById(R.id.edt_word3);

		imageView1 = (ImageView) findViewById(R.id.imageView1);

		text_word = (TextView) findViewById(R.id.text_word);

		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);

		progressBar_test = (ProgressBar) findViewById(R.id.progressBar_test);

		ll_right.setVisibility(View.VISIBLE);
		iv_sound.setVisibility(View.GONE);
		iv_play.setVisibility(View.INVISIBLE);
		iv_random.setVisibility(View.GONE);
		iv_star.setVisibility(View.GONE);

		soundImageView = (ImageView) findViewById(R.id.iv_sound);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		// The progress row stays visible; SpellTask fills pbar and textViewprogress after each
		// fetch.
		progressLayout.setVisibility(View.VISIBLE);

		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		textViewprogress = (TextView) findViewById(R.id.textViewprogress);

		spellCoinText = (TextView) findViewById(R.id.spell_add_coin_text);
		spellCoinTexts = (TextView) findViewById(R.id.spell_add_coin_texts);
		textx = (TextView) findViewById(R.id.spell_add_coin_textx);

		spell_OK = (LinearLayout) findViewById(R.id.spell_OK);
		spell_NO = (LinearLayout) findViewById(R.id.spell_NO);
		spell_I_NO = (LinearLayout) findViewById(R.id.spell_I_NO);
		// The three result panels (correct, wrong, hint) start hidden; the check key shows at most
		// one of them at a time.
		spell_OK.setVisibility(View.GONE);
		spell_NO.setVisibility(View.GONE);
		spell_I_NO.setVisibility(View.GONE);

		lin_spells = (LinearLayout) findViewById(R.id.lin_spells);
		lin_spells_cover = (LinearLayout) findViewById(R.id.lin_spells_cover);
		// The cover stays on top until the open animation started in onResume has ended.
		lin_spells_cover.setVisibility(View.VISIBLE);
		lin_spells.setVisibility(View.GONE);

		bt_a = (ImageView) findViewById(R.id.bt_a);
		bt_b = (ImageView) findViewById(R.id.bt_b);
		bt_c = (ImageView) findViewById(R.id.bt_c);
		bt_d = (ImageView) findViewById(R.id.bt_d);
		bt_e = (ImageView) findViewById(R.id.bt_e);
		bt_f = (ImageView) findViewById(R.id.bt_f);
		bt_g = (ImageView) findViewById(R.id.bt_g);
		bt_h = (ImageView) findViewById(R.id.bt_h);
		bt_i = (ImageView) findViewById(R.id.bt_i);
		bt_j = (ImageView) findViewById(R.id.bt_j);
		bt_k = (ImageView) findViewById(R.id.bt_k);
		bt_l = (ImageView) findViewById(R.id.bt_l);
		bt_m = (ImageView) findViewById(R.id.bt_m);
		bt_n = (ImageView) findViewById(R.id.bt_n);
		bt_o = (ImageView) findViewById(R.id.bt_o);
		bt_p = (ImageView) findViewById(R.id.bt_p);
		bt_q = (ImageView) findViewById(R.id.bt_q);
		bt_r = (ImageView) findViewById(R.id.bt_r);
		bt_s = (ImageView) findViewById(R.id.bt_s);
		bt_t = (ImageView) findViewById(R.id.bt_t);
		bt_u = (ImageView) findViewById(R.id.bt_u);
		bt_v = (ImageView) findViewById(R.id.bt_v);
		bt_w = (ImageView) findViewById(R.id.bt_w);
		bt_x = (ImageView) findViewById(R.id.bt_x);
		bt_y = (ImageView) findViewById(R.id.bt_y);
		bt_z = (ImageView) findViewById(R.id.bt_z);
		bt_da_xiao = (ImageView) findViewById(R.id.bt_da_xiao);

		iv_sounds = (ImageView) findViewById(R.id.iv_sounds);
		iv_sounds.setImageResource(R.drawable.keys_delete1);

		// Must exist before the first key press, because ModifyString pushes onto it.
		sum = new ArrayList<String>();
	
		// 设置默认是小写状态
			bt_a.setImageResource(R.drawable.keys_lowercase_a1);
			bt_b.setImageResource(R.drawable.keys_lowercase_b1);
			bt_c.setImageResource(R.drawable.keys_lowercase_c1);
			bt_d.setImageResource(R.drawable.keys_lowercase_d1);
			bt_e.setImageResource(R.drawable.keys_lowercase_e1);
			bt_f.setImageResource(R.drawable.keys_lowercase_f1);
			bt_g.setImageResource(R.drawable.keys_lowercase_g1);
			bt_h.setImageResource(R.drawable.keys_lowercase_h1);
			bt_i.setImageResource(R.drawable.keys_lowercase_i1);
			bt_j.setImageResource(R.drawable.keys_lowercase_j1);
			bt_k.setImageResource(R.drawable.keys_lowercase_k1);
			bt_l.setImageResource(R.drawable.keys_lowercase_l1);
			bt_m.setImageResource(R.drawable.keys_lowercase_m1);
			bt_n.setImageResource(R.drawable.keys_lowercase_n1);
			bt_o.setImageResource(R.drawable.keys_lowercase_o1);
			bt_p.setImageResource(R.drawable.keys_lowercase_p1);
			bt_q.setImageResource(R.drawable.keys_lowercase_q1);
			bt_r.setImageResource(R.drawable.keys_lowercase_r1);
			bt_s.setImageResource(R.drawable.keys_lowercase_s1);
			bt_t.setImageResource(R.drawable.keys_lowercase_t1);
			bt_u.setImageResource(R.drawable.keys_lowercase_u1);
			bt_v.setImageResource(R.drawable.keys_lowercase_v1);
			bt_w.setImageResource(R.drawable.keys_lowercase_w1);
			bt_x.setImageResource(R.drawable.keys_lowercase_x1);
			bt_y.setImageResource(R.drawable.keys_lowercase_y1);
			bt_z.setImageResource(R.drawable.keys_lowercase_z1);
			bt_da_xiao.setImageResource(R.drawable.keys_lowercase1);
		// The check key starts with the released "don't know" image, which matches a word made
		// only of blanks.
		text_go.setImageResource(R.drawable.keys_no_know1);

		// Setting any click listener makes the cover clickable. While it is visible it therefore
		// takes the taps meant for the views beneath it.
		lin_spells_cover.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

				// 问号点击
				text_go.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// The check key's image follows the state on press and release. It shows
						// next-question once graded, don't-know while blanks remain, and confirm
						// when the word is full or not yet loaded. Names without the 1 suffix are
						// the pressed images, and names with it are the released ones.
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(!booleanClickInvalid){
								text_go.setImageResource(R.drawable.keys_next_question);
							}else{
								if(word==null){
									text_go.setImageResource(R.drawable.keys_determine);
								}else if(word.indexOf("_") >= 0){
									text_go.setImageResource(R.drawable.keys_no_know);
								}else{
									text_go.setImageResource(R.drawable.keys_determine);
								}
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(!booleanClickInvalid){//按下next按钮
								text_go.setImageResource(R.drawable.keys_next_question1);
							}else{
								if(word==null){
									text_go.setImageResource(R.drawable.keys_determine1);
								}else if(word.indexOf("_") >= 0){
									text_go.setImageResource(R.drawable.keys_no_know1);
								}else{
									text_go.setImageResource(R.drawable.keys_determine1);
								}
							}
						}
						// Returning false leaves the touch unconsumed, so the view's own click
						// handling still runs. That includes the listener that SpellTask sets.
						return false;
					}
				});

				iv_sounds.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// The delete key only swaps between its pressed and released images here.
						// Deleting happens through click and Remove.
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_delete));
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_delete1));
						}
						return false;
					}
				});

				bt_a.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Letter keys follow one pattern: the pressed image on ACTION_DOWN and the
						// released image on ACTION_UP, in capitals or lowercase according to
						// booleancase. Other actions, such as ACTION_CANCEL, leave the image as it
						// is.
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_a));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_a));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_a1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_a1));
							}
						}
						// Not consuming the touch lets the key's click handling go on to type the
						// letter.
						return false;
					}
				});

				bt_b.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_b));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_b));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_b1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_b1));
							}
						}
						return false;
					}
				});

				bt_c.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_c));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_c));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_c1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_c1));
							}
						}
						return false;
					}
				});

				bt_d.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_d));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_d));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_d1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_d1));
							}
						}
						return false;
					}
				});

				bt_e.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_e));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_e));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_e1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_e1));
							}
						}
						return false;
					}
				});
				bt_f.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_f));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_f));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_f1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_f1));
							}
						}
						return false;
					}
				});

				bt_g.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_g));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_g));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_g1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_g1));
							}
						}
						return false;
					}
				});

				bt_h.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_h));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_h));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_h1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_h1));
							}
						}
						return false;
					}
				});

				bt_i.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_i));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_i));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_i1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_i1));
							}
						}
						return false;
					}
				});

				bt_j.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_j));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_j));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_j1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_j1));
							}
						}
						return false;
					}
				});

				bt_k.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_k));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_k));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_k1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_k1));
							}
						}
						return false;
					}
				});

				bt_l.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_l));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_l));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_l1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_l1));
							}
						}
						return false;
					}
				});

				bt_m.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_m));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_m));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_m1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_m1));
							}
						}
						return false;
					}
				});

				bt_n.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_n));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_n));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_n1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_n1));
							}
						}
						return false;
					}
				});

				bt_o.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_o));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_o));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_o1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_o1));
							}
						}
						return false;
					}
				});

				bt_p.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_p));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_p));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_p1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_p1));
							}
						}
						return false;
					}
				});

				bt_q.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_q));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_q));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_q1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_q1));
							}
						}
						return false;
					}
				});

				bt_r.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_r));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_r));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_r1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_r1));
							}
						}
						return false;
					}
				});

				bt_s.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_s));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_s));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_s1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_s1));
							}
						}
						return false;
					}
				});

				bt_t.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_t));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_t));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_t1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_t1));
							}
						}
						return false;
					}
				});

				bt_u.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_u));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_u));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_u1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_u1));
							}
						}
						return false;
					}
				});

				bt_v.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_v));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_v));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_v1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_v1));
							}
						}
						return false;
					}
				});

				bt_w.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_w));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_w));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_w1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_w1));
							}
						}
						return false;
					}
				});

				bt_x.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_x));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_x));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_x1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_x1));
							}
						}
						return false;
					}
				});

				bt_y.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_y));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_y));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_y1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_y1));
							}
						}
						return false;
					}
				});

				bt_z.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_z));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_z));
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							if(booleancase){
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_capital_z1));
							}else{
								((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.keys_lowercase_z1));
							}
						}
						return false;
					}
				});

		// seqNo -1 marks the first fetch. SpellTask then takes both seqNo and minus from the
		// server reply.
		seqNo = -1;
		minus = -1;
		// boolhandler starts out false on a new instance, so onCreate starts one ticking thread.
		// It posts message 291 every 100 ms until onDestroy clears the flag.
		if (!boolhandler)
		{
			boolhandler = true;
			word_sum = 0;
			new Thread()
			{
				public void run()
				{
					while (boolhandler == true)
					{
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// The handler was created on the main thread, so handleMessage and its
						// colour changes run there, not on this ticking thread.
						Message msg = handler.obtainMessage();
						msg.what = 291;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		soundImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap on the speaker counts as user activity. It then replays the question audio
				// if the loaded question has any; otherwise the icon is reset and any player is
				// released.
				OperationAmendTime();
				soundImageView.startAnimation(startBlicking1());
				if (data != null)
				{
					if (data.audio != null && data.audio.length() > 0)
					{
						soundImageView.setImageResource(R.drawable.spk_blue);
						try
						{
							playAudio(data.audio);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						soundImageView.setImageResource(R.drawable.vol);
						killMediaPlayer();
					}
				} else
				{
					soundImageView.setImageResource(R.drawable.vol);
					killMediaPlayer();
				}

			}
		});

		// The session id stored under "jid" in the SESSION preferences goes with every question
		// request. An empty string is used when none is stored.
		SharedPreferences prefs = this.getSharedPreferences("SESSION",
				Context.MODE_PRIVATE);
		sessionid = prefs.getString("jid", "");
		Log.e("sessionid", sessionid + "");
		new SpellTask(this, sessionid).execute();

		imageViewback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back arrow only finishes this screen, whereas onBackPressed also opens the
				// home screen.
				imageViewback.startAnimation(startBlicking1());
				finish();
			}
		});

		// 友盟统计
		UmengUtils.to_word_spelling(this);
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes the activity. The home screen then starts without a
		// transition animation, and finish is called again.
		super.onBackPressed();
		Intent i = new Intent(this, Activity_home.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	// 获取下标值
	private int specify_length(int total)
	{

		int length = 0;
		Log.d("log_tag", "total123=" + total);
		// Maps a count to an index. A count of 1 gives 0, 2 gives 1, and a larger count gives
		// total − 2, so 5 gives 3; 0 or a negative count gives 0.
		if (total > 0)
		{

			if (total == 1)
			{
				length = 0;

			} else if (total == 2)
			{
				length = 1;

			} else
			{

				length = total - 2;
			}
		}

		return length;
	}

	private void playAudio(final String url_) throws Exception
	{
		// Resolves the audio to a local file path with ResourceUtils, then prepares and plays it
		// on a new thread. The thread synchronizes on the activity, which is the monitor
		// killMediaPlayer holds, so setup and release do not interleave.
		final String local_url = ResourceUtils.getLocalSoundFileUrl(
				Activity_spell.this, url_);

		try
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					synchronized (Activity_spell.this)
					{
					try
					{
						// One player is reused across questions. It is created only when
						// killMediaPlayer has released the old one or none exists yet, and reset
						// returns a reused player to the idle state that setDataSource requires.
						if (mediaPlayer == null)
						{
							// 重新创建一个
							mediaPlayer = new MediaPlayer();
							// 通过音频流方式播放
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						}
						if (mediaPlayer != null)
						{
							mediaPlayer.reset();
						} else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(Activity_spell.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						if (mediaPlayer != null)
						{
							mediaPlayer.setDataSource(local_url);
						} else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(Activity_spell.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						try
						{
							// prepareAsync returns before the source is ready, so playback starts
							// from onPrepared. An IllegalStateException here is swallowed, and no
							// prepared callback follows it.
							if (mediaPlayer != null)
								mediaPlayer.prepareAsync();
							else
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(Activity_spell.this,
												"Media Player Null.",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (IllegalStateException e)
						{
						}

						mediaPlayer
								.setOnPreparedListener(new OnPreparedListener()
								{
									@Override
									public void onPrepared(MediaPlayer arg0)
									{
										if (mediaPlayer != null)
											mediaPlayer.start();
										else
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													Toast.makeText(
															Activity_spell.this,
															"Media Player Null.",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									}
								});
						// 设置播放器播放完成后监听
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener()
								{
									@Override
									public void onCompletion(MediaPlayer mp)
									{// 播放完成后，控件图片更换为非播放状态的图片
										// Restores the idle speaker icon; callers set spk_blue
										// before starting playback.
										soundImageView
												.setImageResource(R.drawable.vol);
									}
								});
						// 设置播放器播放失败后监听
						mediaPlayer
								.setOnErrorListener(new OnErrorListener()
								{
									@Override
									public boolean onError(MediaPlayer mp,
														   int what, int extra)
									{
										// Returning true marks the error as handled, so
										// MediaPlayer does not then call the completion listener,
										// and the icon keeps whatever it showed.
										return true;
									}
								});
					} catch (IllegalArgumentException e)
					{
						// Argument and state errors are only logged; the player keeps whatever
						// state it reached.
						e.printStackTrace();

					} catch (IllegalStateException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						try
						{
							// Tries again once with the path already resolved. The retry again
							// runs on a new thread.
							if (!local_url.equals(url_))
							{
								playAudio(local_url);
							}
						} catch(Exception ex){
							ex.printStackTrace();
						}
						e.printStackTrace();
					}
					}
				}
			}).start();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	// 停止播放器，释放资源
	private synchronized void killMediaPlayer()
	{
		// Holds the same monitor as the playAudio thread. Setting the field to null makes the next
		// playAudio build a new player.
		if (mediaPlayer != null)
		{
			try
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clearing boolhandler ends the blink thread after its current sleep.
		boolhandler = false;
		Handler handler = new Handler();

		// This Handler belongs to the main thread's looper, so killMediaPlayer runs there 600 ms
		// later, after super.onDestroy has returned.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				killMediaPlayer();
				Log.e("Destroy", "DOne");
			}
		}, 600);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reveals the question area with the open animation. The cover that blocks taps is hidden
		// only when the animation ends.
		lin_spells.setVisibility(View.VISIBLE);
		Animation animation1 = AnimationUtils.loadAnimation(this,
				R.anim.activity_spell_open);
		lin_spells.startAnimation(animation1);
		animation1.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				lin_spells_cover.setVisibility(View.GONE);
			}
		});
		// Formatting the current time with AppConstants.Time_format and parsing it back keeps only
		// the fields that format holds, so every stored time has the same precision.
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String formatted = formatter.format(curDate);
		try
		{
			long millionSeconds = formatter.parse(formatted).getTime();// 毫秒
			// A visible screen opens a new span at now and starts serverStarttimeTask with module
			// id "9", the same id that Submittimes writes.
			OperationStarttime = millionSeconds;
			Operationendtime = OperationStarttime;
			new serverStarttimeTask("other", "9").execute();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String formatted = formatter.format(curDate);
		try
		{
			// Closes the span. If the last activity was within OperationInterval, the end is now;
			// otherwise the end is the last activity plus one interval, so idle time beyond that
			// is not counted. With last end t and interval I, stopping at t + 5I gives end t + I.
			if (formatter.parse(formatted).getTime() - Operationendtime <= AppConstants.OperationInterval)
			{
				Operationendtime = formatter.parse(formatted).getTime();
			} else
			{
				Operationendtime = Operationendtime
						+ AppConstants.OperationInterval;
			}
			// State "1" stores the span, uploads the stored rows when online, and resets both
			// times to 0.
			Submittimes(OperationStarttime, Operationendtime, "1", 0);

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void showToast(String msg, int length)
	{
		// One Toast is reused, so a new message replaces the text on screen instead of queueing
		// behind it. The length argument 1 used by callers equals Toast.LENGTH_LONG.
		if (toast == null)
		{
			toast = Toast.makeText(this, msg, length);
		} else
		{
			toast.setText(msg);
		}
		toast.show();
		// This runs after any message. If the latest submit answered with session "otherLogin",
		// the login screen opens in a new task that clears this one.
		if (submitdata != null && submitdata.session != null)
		{
			if ((submitdata.session).equals("otherLogin"))
			{
				Intent intent = new Intent(Activity_spell.this,
						Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}
		}
	}

	/**
	 * Called from the letter, delete, sound and check handlers to extend or restart the
	 * active-time span.
	 */
	private void OperationAmendTime()
	{
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String formatted = formatter.format(curDate);

		try
		{
			long millionSeconds = formatter.parse(formatted).getTime();// 毫秒

			if (millionSeconds - Operationendtime <= AppConstants.OperationInterval
					|| Operationendtime == 0 || OperationStarttime == 0)
			{
				if (Operationendtime == 0 || OperationStarttime == 0)
				{
					OperationStarttime = millionSeconds;
					Operationendtime = OperationStarttime;
					new serverStarttimeTask("other", "9").execute();
				} else
				{
					Operationendtime = millionSeconds;
					Submittimes(OperationStarttime, Operationendtime, "0", 0);
				}
			} else
			{
				Operationendtime = Operationendtime
						+ AppConstants.OperationInterval;
				Submittimes(OperationStarttime, Operationendtime, "2",
						millionSeconds);
				// In the long-gap case, Submittimes runs before serverStarttimeTask is started.
				new serverStarttimeTask("other", "9").execute();
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the span as a ModuleTime row through UPDATE_TABLE_NEW_GUIDANCE, keyed by
	 * AppConstants.ID, module "9" and the default user's unit id. Here the String parameter sum
	 * hides the List field of the same name. State "1", and state "2" with a non-zero restart
	 * time, also upload stored rows.
	 */
	private void Submittimes(long Starttime, long endtime, String sum,
			long millionSeconds)
	{

		DBHelper db = DBHelper.getInstance(this);
		db.open();
		// This local LoginBean named data hides the question field data inside this method.
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "9";
		m.unitId = data.unitId;
		m.serverStartTime = "" + AppConstants.serverStarttime9;
		m.endTime = "" + endtime;
		// Duration is in whole seconds by integer division: a start of 1000 and an end of 91500
		// give "90".
		m.duration = "" + (endtime - Starttime) / 1000;
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		// When online, state "1" starts one SubmittimeTasks for each row that
		// GET_TABLE_MODULE_TIME_OK returns. When offline it only shows a toast, and the rows stay
		// stored. In either case both times return to 0, so the next action opens a new span.
		if (sum.equals("1"))// 退出了
		{
			if (!NetWorkUtils.hasInternet(Activity_spell.this))
			{
				showToast(getResources().getString(R.string.Please_check), 1);
			} else
			{
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if (Moduletime != null && Moduletime.size() > 0)
				{
					for (int i = 0; i < Moduletime.size(); i++)
					{
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
			OperationStarttime = 0;
			Operationendtime = 0;
		}
		if (sum.equals("2"))
		{
			// A non-zero restart time opens the new span there and uploads the stored rows when
			// online. With 0 nothing more happens.
			if (millionSeconds != 0)
			{
				OperationStarttime = millionSeconds;
				Operationendtime = OperationStarttime;
				if (!NetWorkUtils.hasInternet(Activity_spell.this))
				{
					showToast(getResources().getString(R.string.Please_check), 1);
				} else
				{
					List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
					DBHelper dbs = DBHelper.getInstance(this);
					dbs.open();
					Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
					dbs.close();
					if (Moduletime != null && Moduletime.size() > 0)
					{
						for (int i = 0; i < Moduletime.size(); i++)
						{
							new SubmittimeTasks(Moduletime.get(i)).execute();
						}
					}
				}
			}
		}

	}

	/**
	 * Uploads one stored ModuleTime row through JsonParser.new_Uploaddata_time. The session id is
	 * read from the SESSION preferences in onPreExecute, before doInBackground uses it.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void>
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
			SharedPreferences prefs = getSharedPreferences("SESSION",
					Context.MODE_PRIVATE);
			sessionid = prefs.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			JsonParser.new_Uploaddata_time(Moduletime, sessionid,
					Activity_spell.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}

	public void click(View view)
	{
		// Dispatches key views by id. Letters go to ModifyString in the current case, bt_da_xiao
		// flips the case, and iv_sounds deletes the latest letter. A null view or an unknown id
		// does nothing.
		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.bt_a:
					if (booleancase)
					{
						ModifyString("A");
					} else
					{
						ModifyString("a");
					}
					break;
				case R.id.bt_b:
					if (booleancase)
					{
						ModifyString("B");
					} else
					{
						ModifyString("b");
					}
					break;
				case R.id.bt_c:
					if (booleancase)
					{
						ModifyString("C");
					} else
					{
						ModifyString("c");
					}
					break;
				case R.id.bt_d:
					if (booleancase)
					{
						ModifyString("D");
					} else
					{
						ModifyString("d");
					}
					break;
				case R.id.bt_e:
					if (booleancase)
					{
						ModifyString("E");
					} else
					{
						ModifyString("e");
					}
					break;
				case R.id.bt_f:
					if (booleancase)
					{
						ModifyString("F");
					} else
					{
						ModifyString("f");
					}

					break;
				case R.id.bt_g:
					if (booleancase)
					{
						ModifyString("G");
					} else
					{
						ModifyString("g");
					}

					break;
				case R.id.bt_h:
					if (booleancase)
					{
						ModifyString("H");
					} else
					{
						ModifyString("h");
					}
					break;
				case R.id.bt_i:
					if (booleancase)
					{
						ModifyString("I");
					} else
					{
						ModifyString("i");
					}
					break;
				case R.id.bt_j:
					if (booleancase)
					{
						ModifyString("J");
					} else
					{
						ModifyString("j");
					}
					break;
				case R.id.bt_k:
					if (booleancase)
					{
						ModifyString("K");
					} else
					{
						ModifyString("k");
					}
					break;
				case R.id.bt_l:
					if (booleancase)
					{
						ModifyString("L");
					} else
					{
						ModifyString("l");
					}
					break;
				case R.id.bt_m:
					if (booleancase)
					{
						ModifyString("M");
					} else
					{
						ModifyString("m");
					}
					break;
				case R.id.bt_n:
					if (booleancase)
					{
						ModifyString("N");
					} else
					{
						ModifyString("n");
					}
					break;
				case R.id.bt_o:
					if (booleancase)
					{
						ModifyString("O");
					} else
					{
						ModifyString("o");
					}
					break;
				case R.id.bt_p:
					if (booleancase)
					{
						ModifyString("P");
					} else
					{
						ModifyString("p");
					}
					break;
				case R.id.bt_q:
					if (booleancase)
					{
						ModifyString("Q");
					} else
					{
						ModifyString("q");
					}
					break;
				case R.id.bt_r:
					if (booleancase)
					{
						ModifyString("R");
					} else
					{
						ModifyString("r");
					}

					break;
				case R.id.bt_s:
					if (booleancase)
					{
						ModifyString("S");
					} else
					{
						ModifyString("s");
					}
					break;
				case R.id.bt_t:
					if (booleancase)
					{
						ModifyString("T");
					} else
					{
						ModifyString("t");
					}
					break;
				case R.id.bt_u:
					if (booleancase)
					{
						ModifyString("U");
					} else
					{
						ModifyString("u");
					}
					break;
				case R.id.bt_v:
					if (booleancase)
					{
						ModifyString("V");
					} else
					{
						ModifyString("v");
					}
					break;
				case R.id.bt_w:
					if (booleancase)
					{
						ModifyString("W");
					} else
					{
						ModifyString("w");
					}
					break;
				case R.id.bt_x:
					if (booleancase)
					{
						ModifyString("X");
					} else
					{
						ModifyString("x");
					}
					break;
				case R.id.bt_y:
					if (booleancase)
					{
						ModifyString("Y");
					} else
					{
						ModifyString("y");
					}
					break;
				case R.id.bt_z:
					if (booleancase)
					{
						ModifyString("Z");
					} else
					{
						ModifyString("z");
					}
					break;
				case R.id.bt_da_xiao:
					// Flipping the case swaps all 26 key images and the toggle's own image, so the
					// keys show what the next tap will type. It does not change letters already
					// typed.
					if (booleancase)
					{
						booleancase = false;
						bt_a.setImageResource(R.drawable.keys_lowercase_a1);
						bt_b.setImageResource(R.drawable.keys_lowercase_b1);
						bt_c.setImageResource(R.drawable.keys_lowercase_c1);
						bt_d.setImageResource(R.drawable.keys_lowercase_d1);
						bt_e.setImageResource(R.drawable.keys_lowercase_e1);
						bt_f.setImageResource(R.drawable.keys_lowercase_f1);
						bt_g.setImageResource(R.drawable.keys_lowercase_g1);
						bt_h.setImageResource(R.drawable.keys_lowercase_h1);
						bt_i.setImageResource(R.drawable.keys_lowercase_i1);
						bt_j.setImageResource(R.drawable.keys_lowercase_j1);
						bt_k.setImageResource(R.drawable.keys_lowercase_k1);
						bt_l.setImageResource(R.drawable.keys_lowercase_l1);
						bt_m.setImageResource(R.drawable.keys_lowercase_m1);
						bt_n.setImageResource(R.drawable.keys_lowercase_n1);
						bt_o.setImageResource(R.drawable.keys_lowercase_o1);
						bt_p.setImageResource(R.drawable.keys_lowercase_p1);
						bt_q.setImageResource(R.drawable.keys_lowercase_q1);
						bt_r.setImageResource(R.drawable.keys_lowercase_r1);
						bt_s.setImageResource(R.drawable.keys_lowercase_s1);
						bt_t.setImageResource(R.drawable.keys_lowercase_t1);
						bt_u.setImageResource(R.drawable.keys_lowercase_u1);
						bt_v.setImageResource(R.drawable.keys_lowercase_v1);
						bt_w.setImageResource(R.drawable.keys_lowercase_w1);
						bt_x.setImageResource(R.drawable.keys_lowercase_x1);
						bt_y.setImageResource(R.drawable.keys_lowercase_y1);
						bt_z.setImageResource(R.drawable.keys_lowercase_z1);
						bt_da_xiao.setImageResource(R.drawable.keys_lowercase1);
					} else
					{
						booleancase = true;
						bt_a.setImageResource(R.drawable.keys_capital_a1);
						bt_b.setImageResource(R.drawable.keys_capital_b1);
						bt_c.setImageResource(R.drawable.keys_capital_c1);
						bt_d.setImageResource(R.drawable.keys_capital_d1);
						bt_e.setImageResource(R.drawable.keys_capital_e1);
						bt_f.setImageResource(R.drawable.keys_capital_f1);
						bt_g.setImageResource(R.drawable.keys_capital_g1);
						bt_h.setImageResource(R.drawable.keys_capital_h1);
						bt_i.setImageResource(R.drawable.keys_capital_i1);
						bt_j.setImageResource(R.drawable.keys_capital_j1);
						bt_k.setImageResource(R.drawable.keys_capital_k1);
						bt_l.setImageResource(R.drawable.keys_capital_l1);
						bt_m.setImageResource(R.drawable.keys_capital_m1);
						bt_n.setImageResource(R.drawable.keys_capital_n1);
						bt_o.setImageResource(R.drawable.keys_capital_o1);
						bt_p.setImageResource(R.drawable.keys_capital_p1);
						bt_q.setImageResource(R.drawable.keys_capital_q1);
						bt_r.setImageResource(R.drawable.keys_capital_r1);
						bt_s.setImageResource(R.drawable.keys_capital_s1);
						bt_t.setImageResource(R.drawable.keys_capital_t1);
						bt_u.setImageResource(R.drawable.keys_capital_u1);
						bt_v.setImageResource(R.drawable.keys_capital_v1);
						bt_w.setImageResource(R.drawable.keys_capital_w1);
						bt_x.setImageResource(R.drawable.keys_capital_x1);
						bt_y.setImageResource(R.drawable.keys_capital_y1);
						bt_z.setImageResource(R.drawable.keys_capital_z1);
						bt_da_xiao.setImageResource(R.drawable.keys_capital1);
					}
					break;
				// The delete key carries the id iv_sounds.
				case R.id.iv_sounds:
					Remove();
					break;
				default:
					break;
			}
		}
	}

	// 接收传递进来的值
	private void ModifyString(String word_modify)
	{
		// Each letter tap counts as activity for the time tracking, even while the answer is
		// locked.
		OperationAmendTime();
		// Once graded (booleanClickInvalid false), letters are ignored until the next question.
		if (booleanClickInvalid)
		{
			String wordsss = word;
			if (wordsss != null && wordsss.length() != 0)
			{
				// The letter fills the first blank by replacing the two characters "_ " with one
				// character, and the blank's position is pushed onto sum for Remove. For example,
				// "_ _ _ " with "c" gives "c_ _ ", then "a" at index 1 gives "ca_ ", then "t"
				// gives "cat".
				int index = wordsss.indexOf("_");
				if (index >= 0)
				{
					sum.add(index + "");
					if (index == 0)
					{
						wordsss = word_modify
								+ wordsss.substring(2, wordsss.length());
					} else
					{
						wordsss = wordsss.substring(0, index) + word_modify
								+ wordsss.substring(index + 2, wordsss.length());
					}
					word = wordsss;
					index = word.indexOf("_");
					// After filling, the display splits at the next blank. If none is left, the
					// whole word shows in edt_word1 and the check key switches to the confirm
					// image.
					if (index >= 0)
					{
						if (index == 0)
						{
							word1 = "";
							word2 = word.substring(1, word.length());
						} else
						{
							word1 = word.substring(0, index);
							word2 = word.substring(index + 1, word.length());
						}
						// 更改text
						edt_word1.setText(word1);
						TextPaint paint1 = edt_word1.getPaint();
						paint1.setFakeBoldText(true);
						edt_word2.setText("_");
						TextPaint paint2 = edt_word2.getPaint();
						paint2.setFakeBoldText(true);
						edt_word3.setText(word2);
						TextPaint paint3 = edt_word3.getPaint();
						paint3.setFakeBoldText(true);
					} else
					{
						text_go.setImageResource(R.drawable.keys_determine1);

						edt_word1.setText(word);
						TextPaint paint1 = edt_word1.getPaint();
						paint1.setFakeBoldText(true);
						edt_word2.setText("");
						TextPaint paint2 = edt_word2.getPaint();
						paint2.setFakeBoldText(true);
						edt_word3.setText("");
						TextPaint paint3 = edt_word3.getPaint();
						paint3.setFakeBoldText(true);
					}
				} else
				{
					// With no blank left, the letter is not used; only the full word and the
					// confirm image are shown again.
					text_go.setImageResource(R.drawable.keys_determine1);
					edt_word1.setText(word);
					TextPaint paint1 = edt_word1.getPaint();
					paint1.setFakeBoldText(true);
					edt_word2.setText("");
					TextPaint paint2 = edt_word2.getPaint();
					paint2.setFakeBoldText(true);
					edt_word3.setText("");
					TextPaint paint3 = edt_word3.getPaint();
					paint3.setFakeBoldText(true);
				}
			}
		}
	}

	// 删除
	private void Remove()
	{
		// Undoes the latest letter by turning the character at the last pushed position back into
		// "_ ", then shows the word again around the first blank. For example, "cat" with sum
		// [0,1,2] gives "ca_ " and sum [0,1]. With an empty sum, only the check key image changes.
		OperationAmendTime();
		if (booleanClickInvalid)
		{
			// The word has a blank again after a delete, so the check key goes back to the
			// don't-know image.
			text_go.setImageResource(R.drawable.keys_no_know1);
			// 删除改变某个字母
			String wordsss = word;
			String wordss = word;
			if (sum.size() > 0)
			{
				// 获取上一次_的值
				int index = Integer.parseInt(sum.get(sum.size() - 1));

				if (index == 0)
				{
					wordsss = "_ " + wordss.substring(1, wordss.length());
				} else
				{
					wordsss = wordss.substring(0, index) + "_ "
							+ wordss.substring(index + 1, wordss.length());
				}
				word = wordsss;
				// 更改text
				index = wordsss.indexOf("_");
				if (index >= 0)
				{
					if (index == 0)
					{
						word1 = "";
						word2 = word.substring(1, word.length());
					} else
					{
						word1 = word.substring(0, index);
						word2 = word.substring(index + 1, word.length());
					}
					edt_word1.setText(word1);
					TextPaint paint1 = edt_word1.getPaint();
					paint1.setFakeBoldText(true);
					edt_word2.setText("_");
					TextPaint paint2 = edt_word2.getPaint();
					paint2.setFakeBoldText(true);
					edt_word3.setText(word2);
					TextPaint paint3 = edt_word3.getPaint();
					paint3.setFakeBoldText(true);
				}
				// 删除 size - 1
				sum.remove(sum.size() - 1);
			}
		}
	}

	/**
	 * Builds the hint after a wrong or incomplete first answer. Starting from the full name, it
	 * blanks one letter when the name has one or two characters and two letters otherwise, and
	 * shows the rest. Letters typed so far are discarded.
	 */
	private void Modify(String word_modify)
	{
		// 多个单词随机取两个字母,变为_
		int max = word_modify.length();

		// A one-character name becomes a single blank "_ ".
		if (max == 1)
		{
			word = "_ ";
		} else
		{
			if (max == 2)
			{
				// Randoms(2) draws from nextInt(1), so topten is 0 and the first letter is
				// blanked: "ab" gives "_ b".
				int topten = Randoms(2);
				if (topten == 0)
				{
					word = "_ " + word_modify.substring(1, 2);
				} else
				{
					word = word_modify.substring(0, topten) + "_ ";
				}
			} else
			{
				// Both positions must be ASCII letters, and the second must differ from the first.
				// The loops only end if at least two letters lie within positions 0 to max−1,
				// which is the range Randoms(max + 1) can return.
				int first = Randoms(max + 1);
				char result = word_modify.charAt(first);
				while (true)
				{
					if (result >= 97 && result <= 122 || result >= 65
							&& result <= 90)
					{
						break;
					} else
					{
						first = Randoms(max + 1);
						result = word_modify.charAt(first);
					}
				}

				// 第二个位置须是字母且不同于第一个
				int second = Randoms(max + 1);
				char num = word_modify.charAt(second);

				while (true)
				{
					if ((num >= 97 && num <= 122 || num >= 65 && num <= 90)
							&& first != second)
					{
						break;
					} else
					{
						second = Randoms(max + 1);
						num = word_modify.charAt(second);
					}
				}

				// After the swap, first holds the larger index, so the two blanks are cut in
				// order. For "cat" with first 2 and second 0, the parts are "", "_ ", "a", "_ "
				// and "", giving "_ a_ ".
				int temp;
				// 排序
				if (first <= second)
				{
					temp = first;
					first = second;
					second = temp;
				}
				word = word_modify.substring(0, second)
						+ "_ "
						+ word_modify.substring(second + 1, first) + "_ "
						+ word_modify.substring(first + 1, word_modify.length());
			}
		}
		// 显示字符
		int index = word.indexOf("_");
		// The first blank is the one that blinks. word2 keeps the space after it and any later
		// blank.
		if (index >= 0)
		{
			if (index == 0)
			{
				word1 = "";
				word2 = word.substring(1, word.length());
			} else
			{
				word1 = word.substring(0, index);
				word2 = word.substring(index + 1, word.length());
			}
			// 更改text
			edt_word1.setText(word1);
			TextPaint paint1 = edt_word1.getPaint();
			paint1.setFakeBoldText(true);
			edt_word2.setText("_");
			TextPaint paint2 = edt_word2.getPaint();
			paint2.setFakeBoldText(true);
			edt_word3.setText(word2);
			TextPaint paint3 = edt_word3.getPaint();
			paint3.setFakeBoldText(true);
		}
	}

	/**
	 * Returns a value from 0 to max − 2, because nextInt(max − 1) excludes its bound. max must be
	 * at least 2, since nextInt throws for a bound of 0 or less. Modify passes max + 1 so that any
	 * index from 0 to max − 1 can come up.
	 */
	private int Randoms(int max)
	{
		Random random = new Random();
		int value = random.nextInt(max - 1);
		return value;
	}

	/**
	 * Fetches one question for the current seqNo through JsonParser.getSpell. On a successful
	 * reply it shows the image, meaning, blanks and audio, updates progress, and binds the check
	 * key again.
	 */
	public class SpellTask extends AsyncTask<Void, Void, Void>
	{
		String responsestring;
		List<spellBean> list;
		Context c;
		String URL;
		String jsessionid;

		public SpellTask(Context con, String jsessionid)
		{
			c = con;
			// The request URL is fixed when the task is built; seqNo is read only when
			// doInBackground runs.
			URL = AppConstants.MAIN_URL + HttpRequester.GET_SPELL.getFileName();

			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// While loading, the image is hidden and the spinner is shown. The spinner is hidden
			// once a local bitmap is set or Picasso reports either outcome.
			imageView1.setVisibility(View.INVISIBLE);
			progressBar_test.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			data = JsonParser.getSpell(jsessionid, URL, seqNo,
					Activity_spell.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// A reply counts only with a non-empty success value and a name that is non-empty and
			// not the text "null". Otherwise nothing on screen changes.
			if ( data != null && data.success!=null && data.success.length()>0
					&&data.name!=null && data.name.length()>0 && !data.name.equals("null"))
			{
				if (data.success.equalsIgnoreCase("true"))
				{
					imageView1.setVisibility(View.VISIBLE);
					// On the first fetch, the server's seqNo becomes both the request counter and
					// the displayed number.
					if (seqNo == -1)
					{	
						seqNo = Integer.parseInt(data.seqNo);
						minus = seqNo;
					}
					// 网络加载图片
					if (data.imagepath!=null && data.imagepath.length()>0)
					{
						// A locally stored bitmap is used first. Picasso loads the URL only when
						// none is found.
						Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_spell.this,data.imagepath);
						if (image_bmp!=null){
							progressBar_test.setVisibility(View.GONE);
							imageView1.setImageBitmap(image_bmp);
						}else{
						Picasso.with(Activity_spell.this).load(data.imagepath)
								.into(imageView1, new Callback()
								{
									@Override
									public void onSuccess()
									{
										progressBar_test.setVisibility(View.GONE);
									}

									@Override
									public void onError()
									{
										progressBar_test.setVisibility(View.GONE);
									}
								});
						}
					}
					if (data != null)
					{
						if (data.totalCount != null
								&& data.totalCount.length() > 0)
						{
							total = Integer.parseInt(data.totalCount);
							// A server seqNo one past the total restarts at question 1: total 10
							// with seqNo 11 sets seqNo and minus to 1.
							if (minus - total == 1)
							{
								seqNo = 1;
								minus = 1;
							}

							// totalCount holds the questions left after this one: total 10 and
							// minus 3 give "7".
							totalCount = (total - minus) + "";

							// The bar's maximum is the total, and its progress is the displayed
							// question number.
							pbar.setMax(Integer.parseInt(data.totalCount));
							pbar.setProgress(minus);
						}
					}
					if (data.meaning != null && data.meaning.length() > 0)
					{
						text_word.setText(data.meaning);
					}

					if (data.name != null && data.name.length() > 0)
					{
						// A new question unlocks typing.
						booleanClickInvalid = true;
						// 显示到text
						word = data.name.replaceAll("[a-zA-Z]", "_ ");
						int index = word.indexOf("_ ");
						if (index >= 0)
						{
							if (index == 0)
							{
								word1 = "";
								word2 = word
										.substring(1, word.length());
							} else
							{
								word1 = word.substring(0, index);
								word2 = word.substring(
										index + 1, word.length());
							}
						}
						// 更改text
						edt_word1.setText(word1);
						TextPaint paint1 = edt_word1.getPaint();
						paint1.setFakeBoldText(true);
						edt_word2.setText("_");
						TextPaint paint2 = edt_word2.getPaint();
						paint2.setFakeBoldText(true);
						edt_word3.setText(word2);
						TextPaint paint3 = edt_word3.getPaint();
						paint3.setFakeBoldText(true);
					}
					if (data.name != null && data.name.length() > 0)
					{
						MainTitle = data.name.trim();
						length = MainTitle.length();
					}
					if (data.audio != null && data.audio.length() > 0)
					{
						soundImageView
								.setImageResource(R.drawable.spk_blue);
						// Audio plays by itself when a question loads, unless the activity is
						// already finishing.
						if (!Activity_spell.this.isFinishing())
							try
							{
								playAudio(data.audio);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
					}

					// word_text keeps the untrimmed name for the answer shown after a wrong second
					// try.
					word_text = data.name;
					ID = data.id;
					// The progress text shows the number before minus advances. For question 3 of
					// 10 it reads 3/10, and minus then becomes 4.
					textViewprogress.setText(minus + "/" + total);
					if (totalCount != null && Integer.parseInt(totalCount) > -1)
					{
						minus = minus + 1;
					}

					// The listener is set again after each successful load. It reads the fields
					// data, word and reply_counter at tap time, not when it was set.
					text_go.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Without a network, the tap only shows a toast, and no state changes.
							if (!NetWorkUtils
									.hasInternet(Activity_spell.this))
							{
								showToast(getResources().getString(R.string.Please_check), 1);
							} else
							{
							OperationAmendTime();
							// The delete history is cleared, so after a hint Remove cannot bring
							// back letters typed before it.
							sum = new ArrayList<String>();
							text_go.startAnimation(startBlicking1());
							if (!flagNext_go)
							{
								// First grading of this question.
								if (reply_counter == 0)
								{
									reply_counter = reply_counter + 1;
									// Blanks remain: the hint from Modify replaces the answer,
									// typing stays enabled, and the hint panel shows. Nothing is
									// submitted yet.
									if (word.indexOf("_") >= 0)
									{
										booleanClickInvalid = true;
										text_go.setImageResource(R.drawable.keys_no_know1);
										// 随机加载下标
										if (data.name != null)
										{
											Modify(data.name);
										}
										spell_OK.setVisibility(View.GONE);
										spell_NO.setVisibility(View.GONE);
										spell_I_NO.setVisibility(View.VISIBLE);
									}
									else if (data != null
											&& word.equals(data.name))
									{
										// Correct on the first try: it is submitted with correct 1
										// and showTip2 false, typing locks, and the two-coin text
										// shows.
										text_go.setImageResource(R.drawable.keys_next_question1);
										flagNext_go = true;
										new SpellTask_submit(
												Activity_spell.this,
												sessionid, 1, false,1)
												.execute();
										spell_OK.setVisibility(View.VISIBLE);
										spell_NO.setVisibility(View.GONE);
										spell_I_NO.setVisibility(View.GONE);
										booleanClickInvalid = false;
										spellCoinText.setText(getResources().getString(
												R.string.add_two_coin));

									} else
									{
										// A full but wrong first answer gets the same hint as an
										// incomplete one.
										booleanClickInvalid = true;
										text_go.setImageResource(R.drawable.keys_no_know1);
										// 随机加载下标
										if (data.name != null)
										{
											Modify(data.name);
										}
										spell_OK.setVisibility(View.GONE);
										spell_NO.setVisibility(View.GONE);
										spell_I_NO.setVisibility(View.VISIBLE);
									}
								} else
								{
									// Second grading: typing locks and reply_counter returns to 0.
									// The result is submitted with showTip2 true, with correct 1
									// for a match and 0 otherwise.
									booleanClickInvalid = false;
									reply_counter = 0;
									if (word.indexOf("_") >= 0)
									{
										text_go.setImageResource(R.drawable.keys_next_question1);
										flagNext_go = true;
										spell_NO.setVisibility(View.VISIBLE);
										spell_OK.setVisibility(View.GONE);
										spell_I_NO.setVisibility(View.GONE);
										// The wrong panel shows the answer label in black followed
										// by the word in red, built as HTML for Html.fromHtml.
										String content = String
												.format(
														"<font color=\"#000000\">%s</font>",
														getResources().getString(
																R.string.Activity_spell_answer));
										content += String
												.format(
														"<font color=\"#dc2c0b\">%s</font>",
														" " + word_text);
										spellCoinTexts.setText(Html.fromHtml(content));
										textx.setText("X");
										new SpellTask_submit(
												Activity_spell.this,
												sessionid, 0, true,0)
												.execute();

									} else if (word
											.equals(data.name))
									{
										text_go.setImageResource(R.drawable.keys_next_question1);
										flagNext_go = true;
										new SpellTask_submit(
												Activity_spell.this,
												sessionid, 1, true,0)
												.execute();
										spell_OK.setVisibility(View.VISIBLE);
										spell_NO.setVisibility(View.GONE);
										spell_I_NO.setVisibility(View.GONE);
										// A correct second try earns the one-coin text instead of
										// two.
										spellCoinText.setText(getResources().getString(
												R.string.add_one_coin));

									} else
									{
										text_go.setImageResource(R.drawable.keys_next_question1);
										flagNext_go = true;
										spell_NO.setVisibility(View.VISIBLE);
										spell_OK.setVisibility(View.GONE);
										spell_I_NO.setVisibility(View.GONE);
										String content = String
												.format(
														"<font color=\"#000000\">%s</font>",
														getResources().getString(
																R.string.Activity_spell_answer));
										content += String
												.format(
														"<font color=\"#dc2c0b\">%s</font>",
														" " + word_text);
										spellCoinTexts.setText(Html.fromHtml(content));
										textx.setText("X");
										new SpellTask_submit(
												Activity_spell.this,
												sessionid, 0, true,0)
												.execute();

									}
								}

							} else
							{
								// Next step: typing unlocks, and the panels and coin text reset
								// before the next question loads.
								booleanClickInvalid = true;
								// 下一题
								if (data != null)
								{
									if (flagNext_go)
									{
										flagNext_go = false;
										reply_counter = 0;
										spellCoinText.setText("");
										text_go.setImageResource(R.drawable.keys_no_know1);
										// seqNo advances before the range check, so another fetch
										// starts only while it stays within totalCount.
										seqNo++;

										if (data.totalCount != null
												&& data.totalCount.length() > 0
												&& seqNo <= Integer
												.parseInt(data.totalCount))
										{
											Log.e("NEW", "SPELL");
											// The broadcast carries minus − 1, the number of the
											// question just finished, because minus advanced when
											// that question was shown.
											Intent broadIntent = new Intent(
													"INTENT_ACTION_SPELL");
											Bundle bundle = new Bundle();
											bundle.putInt("value", minus - 1);
											broadIntent.putExtras(bundle);
											sendBroadcast(broadIntent);

											// 界面设置变更
											progressBar_test
													.setVisibility(View.GONE);
											spell_OK
													.setVisibility(View.GONE);
											spell_NO.setVisibility(View.GONE);
											spell_I_NO.setVisibility(View.GONE);

											// 重新加载
											new SpellTask(
													Activity_spell.this,
													sessionid)
													.execute();

										}
										// On the last question the unit screen opens with the
										// latest submit result once it has returned, and this
										// screen finishes.
										if (data.seqNo.equalsIgnoreCase(data.totalCount))
										{
											if (submitsRunning > 0)
											{
												unitPending = true;
											} else
											{
											Intent i = new Intent(
													Activity_spell.this,
													ActivityUnit1.class);
											i.putExtra("data",
													submitdata);
											startActivity(i);
											finish();
											}
										}
									}
								}

							}
							}
						}
					});

				} else
				{
					// A failed reply whose success value is "otherLogin" sends the user to the
					// login screen in a fresh task.
					if (data.success.equalsIgnoreCase("otherLogin"))
					{
						Intent intent = new Intent(Activity_spell.this,
								Activity_login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("LONGIN", "otherLogin");
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Sends the grading of the current question through JsonParser.Spell_submit and stores the
	 * reply in submitdata. correct2 is 1 for a match and 0 otherwise, and showTip2 is true for a
	 * second try.
	 */
	public class SpellTask_submit extends AsyncTask<Void, Void, Void>
	{
		String responsestring;
		List<spellBean> list;
		Context c;
		String URL;
		int j;

		String jsessionid;
		int correct2;
		boolean showTip2;

		public SpellTask_submit(Context c, String jsessionid, int correct2,
				boolean showTip2, int j)
		{
			this.c = c;
			URL = AppConstants.MAIN_URL
					+ HttpRequester.SUBMIT_SPELL.getFileName();
			this.j = j;
			this.jsessionid = jsessionid;
			this.correct2 = correct2;
			this.showTip2 = showTip2;
			// The submit is counted in the constructor, so it is pending from creation, before
			// execute runs; onPostExecute balances the count.
			submitsRunning++;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params)
		{

			// Uses the seqNo field as it stands when doInBackground runs, not a copy taken in the
			// constructor.
			submitdata = JsonParser.Spell_submit(jsessionid, URL, seqNo,
					correct2, showTip2, Activity_spell.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Each finished submit lowers the count, even when its reply is empty.
			submitsRunning--;
			// If the next step on the last question found submits still running, the last one to
			// return opens the unit screen with its reply and finishes this screen. Nothing opens
			// if the activity is already finishing.
			if (unitPending && submitsRunning == 0 && !isFinishing())
			{
				unitPending = false;
				Intent i = new Intent(Activity_spell.this, ActivityUnit1.class);
				i.putExtra("data", submitdata);
				startActivity(i);
				finish();
			}
		}
	}

}
