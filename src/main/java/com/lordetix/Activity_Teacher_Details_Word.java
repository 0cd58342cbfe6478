/*
 * Shows one word card loaded through JsonParser.wordDetail and plays its audio. It also offers a
 * slide-up panel that plays a paragraph and highlights the sentence being spoken as the seek bar
 * moves. onCreate starts a ticker thread and WordDetail; WordDetail loads fdata, then either binds
 * the views itself or hands over to Audio_Time, which first fetches sentence timings and rebuilds
 * the paragraph before binding the same views. Both playback methods share the single mediaPlayer
 * field, reusing it for word and paragraph audio; killMediaPlayer releases it. The panel's state
 * lives in playingFlag, discourseClick and discourseExist, which the touch handlers, click
 * listeners and 100 ms ticker all read and write.
 */
package com.lordetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.obrora.FlipAnimation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.KDXF_dictation.open_dictation;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.flashcard.audio_time;
import module.user.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

	public class Activity_Teacher_Details_Word extends ActivityBase{

		/**
		 * The inflated word-detail layout, added to the base activity's wrapper in onCreate.
		 */
		RelativeLayout addv;
		LayoutInflater inflater;
		/**
		 * Root view used as the target of the flip animation and, through its height, in the
		 * bottom-edge hit test of onTouchEvent.
		 */
		RelativeLayout  relativeRoot;
		
		ImageView iv_sound,iv_star,iv_sound1,iv_star1,iv_sound2; 
		ImageView image_i;
		TextView tv_about;
		TextView tv_title1;
		TextView tv_desc,tv_desc1,tv_desc3;
		/**
		 * The two card faces swapped by FlipAnimation; both start hidden, and relativeLayout1
		 * becomes visible only once data is bound.
		 */
		LinearLayout relativeLayout1;
		LinearLayout relativeLayout2;
		/**
		 * relativeLayout_2 is the panel opened by an upward swipe or by the panel button; its
		 * visibility gates the ticker's seek-bar work, and relativeLayout_1 is hidden while it is
		 * shown.
		 */
		private LinearLayout relativeLayout_1;
		private LinearLayout relativeLayout_2;
		/**
		 * Read from SharedPreferences "SESSION" under "jid"; null when never stored, and passed as
		 * is to WordDetail and open_dictation.
		 */
		String sessionid="";
		/**
		 * Intent extra "wordid"; stays empty when absent, and keys both the server request and
		 * every local audio lookup.
		 */
		String wordid="";
		/**
		 * Only the last entry's username is used.
		 */
		private List<LoginBean> credlist;
		DBHelper db;
		/**
		 * Card data assigned by WordDetail.doInBackground and later changed in place: Audio_Time
		 * replaces audio_time and paragraph, and the panel code rewrites audio between its word
		 * and paragraph paths.
		 */
		FlashCardBean fdata;
		/**
		 * x1,y1 hold the press point from ACTION_DOWN and x2,y2 the release point from ACTION_UP;
		 * onTouchEvent compares them to tell a tap from a swipe.
		 */
		float x1 = 0; float y1=0;
		float x2 = 0;float y2=0;
		private MediaPlayer md;
		private ImageView tv_micro_discourse;
		private LinearLayout linlay_micro_discourse;
		private TextView tv_paragraph;
		private TextView tv_paragraphExplain;
		/**
		 * Toggle for the word speaker: set by its click, cleared by a second click or when a clip
		 * started by playAudioFromCard completes.
		 */
		boolean playing = false;
		private RelativeLayout iv_sound_play_lin;
		private ImageView iv_sound_play;
		ImageView iv_mic;
		private SeekBar sb1;
		/**
		 * The one player shared by word and paragraph audio; created in onCreate and rebuilt on a
		 * playback thread whenever killMediaPlayer has set it to null.
		 */
		private MediaPlayer mediaPlayer;
		/**
		 * Last seek-bar value in milliseconds, applied with seekTo when the user lets go of the
		 * thumb.
		 */
		private int seekbarprogress;
		/**
		 * Paragraph playback state: 1 when paragraph audio is started or resumed, 2 when the user
		 * pauses it, 0 on completion or when the panel closes, 3 when the ticker resets the bar; 0
		 * and 3 both make the play button start over.
		 */
		private int playingFlag = 0;
		/**
		 * 0 before the panel was ever opened, 1 while it is open, 2 after it has been closed.
		 */
		private int discourseClick = 0; 
		/**
		 * 0 until data is bound, then 1 when the paragraph panel is offered and 2 when it is not;
		 * onTouchEvent handles panel gestures only at 1.
		 */
		private int discourseExist = 0; 
		private ImageView tv_micro_discourse3;
		/**
		 * Keeps the ticker thread looping; set once in onCreate and cleared on every way out of
		 * the screen.
		 */
		private boolean boolhandler=false;
		private boolean boolhandlermic=false;
		boolean RECORD_AUDIO=false;
		

		/**
		 * Created in onCreate and null-checked at each use in the mic listeners and in onStop.
		 */
		open_dictation open_dictation;
		/**
		 * Main-thread handler fed by the ticker thread; each tick syncs the seek bar to the player
		 * and settles playingFlag.
		 */
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only the ticker's tag is handled; any other message is ignored.
				if(msg.what==291){
					
					
					// While playing with the panel shown, the bar's range is refreshed on every
					// tick, so a new clip's duration replaces the old one within 100 ms.
					if(playingFlag==1 && mediaPlayer!=null){
						if (relativeLayout_2.getVisibility()!=View.GONE){
							int	cd=mediaPlayer.getCurrentPosition();
							sb1.setMax(mediaPlayer.getDuration());
							sb1.setProgress(cd);
						}
					}
					// State 0 is resolved here. A shown panel whose player is past 3000 ms (a
					// finished clip at 45000, say) or that has no player at all becomes 3 with a
					// zeroed bar. Otherwise an existing player moves the state to 1, e.g. position
					// 1200 on a shown panel, or any position while the panel is hidden. With no
					// player and a hidden panel it stays 0.
					if(playingFlag==0){
						if (relativeLayout_2.getVisibility()!=View.GONE && mediaPlayer!=null){
							
								if(mediaPlayer.getCurrentPosition()>3000){
									sb1.setProgress(0);
									iv_sound_play.setImageResource(R.drawable.weiyu_play);
									playingFlag=3;
								}
							
				
						}
						if (relativeLayout_2.getVisibility()!=View.GONE && mediaPlayer==null ){
							
							sb1.setProgress(0);
							iv_sound_play.setImageResource(R.drawable.weiyu_play);
							playingFlag=3;
						}
						// playingFlag!=3 keeps a reset made in the same tick from being
						// overwritten; the single & still evaluates both sides.
						if(mediaPlayer!=null & playingFlag!=3){
							playingFlag=1;
						}
					}
					// State 3 pins the bar at 0 and the play icon on every tick, so a stopped
					// paragraph keeps looking unstarted.
					if(playingFlag==3){
						sb1.setProgress(0);
						iv_sound_play.setImageResource(R.drawable.weiyu_play);
					}
					
				}
			}
			
		};

		/**
		 * Builds the screen inside the base layout, hides the card faces, stars and panel button
		 * until data arrives, starts the ticker, reads the session and last stored username, and
		 * wires the seek bar. It launches WordDetail last, which fills in everything else.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Shared counter in AppConstants, zeroed each time this screen is created.
			AppConstants.audio_learning_sum=0;
			inflater=getLayoutInflater();
			addv=(RelativeLayout) inflater.inflate(R.layout.activity_word_detail, null);
			RelativeLayoutwrapper.addView(addv);
			
			textViewheader.setText((getResources().getString(R.string.word_detail)));lin_bottom.setVisibility(View.GONE);line_bottom.setVisibility(View.GONE);
			// Created here without a stream type; only players rebuilt by the playback methods get
			// STREAM_MUSIC set.
			mediaPlayer= new MediaPlayer();
			image_i=(ImageView) findViewById(R.id.image_i);
			iv_sound=(ImageView) findViewById(R.id.iv_sound);
			iv_sound1=(ImageView) findViewById(R.id.iv_sound1);
			iv_sound2=(ImageView) findViewById(R.id.iv_sound2);
			iv_star=(ImageView) findViewById(R.id.star);iv_star.setVisibility(View.GONE);
			iv_star1=(ImageView) findViewById(R.id.iv_star1);iv_star1.setVisibility(View.GONE);
			tv_about=(TextView) findViewById(R.id.tv_about);
			tv_title1=(TextView) findViewById(R.id.tv_title1);
			tv_desc=(TextView) findViewById(R.id.tv_desc);tv_desc.setVisibility(View.VISIBLE);
			tv_desc1=(TextView) findViewById(R.id.tv_desc1);tv_desc1.setVisibility(View.VISIBLE);
			tv_desc3=(TextView) findViewById(R.id.tv_desc3);
			relativeLayout1=(LinearLayout) findViewById(R.id.relativeLayout1);
			relativeLayout2=(LinearLayout) findViewById(R.id.relativeLayout2);
			relativeRoot=(RelativeLayout) findViewById(R.id.main_activity_root);
			// Both faces stay GONE until WordDetail or Audio_Time makes relativeLayout1 visible,
			// so the card appears only after its data is bound.
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.GONE);
			iv_mic=(ImageView) findViewById(R.id.mic);
			linlay_micro_discourse=(LinearLayout ) findViewById(R.id.linlay_micro_discourse);
			relativeLayout_1=(LinearLayout ) findViewById(R.id.relativeLayout_1);
			relativeLayout_2=(LinearLayout ) findViewById(R.id.relativeLayout_2);
			tv_micro_discourse3=(ImageView ) findViewById(R.id.tv_micro_discourse3);
			tv_micro_discourse=(ImageView ) findViewById(R.id.tv_micro_discourse);
			tv_micro_discourse.setVisibility(View.GONE);
			tv_paragraph=(TextView) findViewById(R.id.tv_paragraph3);
			tv_paragraphExplain=(TextView) findViewById(R.id.tv_paragraphExplain3);
			iv_sound_play_lin=(RelativeLayout) findViewById(R.id.iv_sound_play_lin);
			iv_sound_play=(ImageView) findViewById(R.id.iv_sound_play);
			sb1=(SeekBar) findViewById(R.id.sb1);
			if (getIntent().hasExtra("wordid")){
				wordid=getIntent().getStringExtra("wordid");
			}
			// Leaving by the arrow needs a network connection: offline, a toast is shown and the
			// screen stays; online, the ticker is stopped and playback paused before finishing.
			imageViewback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!NetWorkUtils.hasInternet(Activity_Teacher_Details_Word.this)){
						showToast(getResources().getString(R.string.Please_check), 1);
					}else{
						boolhandler=false;
						if (mediaPlayer!=null){
							mediaPlayer.pause();
						}
						finish();

					}
				}
			});
			// Mode 0 is MODE_PRIVATE; a missing "jid" leaves sessionid null.
			SharedPreferences pref=getSharedPreferences("SESSION", 0);
			sessionid=pref.getString("jid", null);
			// boolhandler is false on a new instance, so the ticker starts once per activity.
			if(!boolhandler){
				boolhandler=true;
				//每100毫秒通知一次，刷新播放进度
				new Thread(){
					@Override
					public void run() {
						// Runs until boolhandler is cleared by the back arrow, the back key or
						// onDestroy.
						while(boolhandler){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// obtainMessage draws from the message pool; 291 is the tag
							// handleMessage looks for.
							Message msg=handler.obtainMessage();
							msg.what=291;
							handler.sendMessage(msg);

						}
					}
				}.start();
			}
			db=DBHelper.getInstance(this);
			db.open();
			// The helper is opened only around this read; an empty or null list leaves username
			// null.
			credlist=db.getCredential();
			db.close();
			if (credlist!=null && credlist.size()>0){
				username=credlist.get(credlist.size()-1).username;
			}
			// The bar both seeks the player and, through onProgressChanged, highlights the
			// sentence being spoken, whether the change comes from the user or from the ticker.
			sb1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Playing (1) resumes at the dropped position and paused (2) only moves the
					// position; states 0 and 3 ignore the drag.
					if(playingFlag==1){
						mediaPlayer.seekTo(seekbarprogress);
						mediaPlayer.start();
					}
					if(playingFlag==2){
						mediaPlayer.seekTo(seekbarprogress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Pausing during the drag keeps the audio from running ahead of the thumb.
					if(playingFlag==1){mediaPlayer.pause();}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Progress is in the player's milliseconds, since the ticker sets the bar's
					// max from getDuration, and it is compared directly with each segment's
					// starttime.
					seekbarprogress=progress;
					// Timings come only from Audio_Time; without them the paragraph text is left
					// as it is.
					if (fdata.audio_time!=null && fdata.audio_time.size()>0){

						// With starts 500, 2000 and 4000, progress 300 shows the plain paragraph,
						// and 2500 stops at i=1 because 2000 <= 2500 < 4000. Progress 4500 matches
						// no earlier pair, so the last iteration highlights segment 2.
						if (progress<fdata.audio_time.get(0).starttime){
							tv_paragraph.setText(fdata.paragraph);
						}else{

							for(int i=0;i<fdata.audio_time.size();i++){
								if (i!=fdata.audio_time.size()-1){
									if (progress>=fdata.audio_time.get(i).starttime && progress<fdata.audio_time.get(i+1).starttime){
										String str=fdata.paragraph;
										// indexOf finds the first occurrence, so a sentence
										// repeated earlier in the paragraph lights up at that
										// earlier place.
										int bstart=str.indexOf(fdata.audio_time.get(i).text);
										int bend=bstart+fdata.audio_time.get(i).text.length();
										SpannableStringBuilder style=new SpannableStringBuilder(str);
										// A fresh builder on each change drops the previous
										// highlight; exclusive ends keep text inserted at the
										// edges outside the span.
										style.setSpan(new BackgroundColorSpan(0xffc7f383), bstart, bend,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										tv_paragraph.setText(style);
							
										break;
									}
								}else{
									String str=fdata.paragraph;
									int bstart=str.indexOf(fdata.audio_time.get(fdata.audio_time.size()-1).text);
									int bend=bstart+fdata.audio_time.get(fdata.audio_time.size()-1).text.length();
									SpannableStringBuilder style=new SpannableStringBuilder(str);
									style.setSpan(new BackgroundColorSpan(0xffc7f383), bstart, bend,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									tv_paragraph.setText(style);
								}
							}
						}
					}

				}
			});
			// Created before WordDetail starts, so every view, field and listener used by the
			// result handler already exists when the data arrives.
			open_dictation=new open_dictation(this);
			new WordDetail(this, sessionid).execute();

		}

		
		@Override
		public void onPause() {
			super.onPause();
		}

		/**
		 * Plays the word clip into iv_sound, preferring a local copy. The audio list for wordid is
		 * searched, ignoring case, for fdata.id: a match with a non-empty localaudio plays that
		 * file with download false. A match without one, or no match at all, plays fdata.audio
		 * with download true; no match is detected on the last index. An empty or null list, or
		 * any exception in the lookup, also falls back to fdata.audio.
		 */
		public void playsound(){
			try{
				DBHelper db = DBHelper.getInstance(this);
				db.open();
				List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
				db.close();
				if(localdatalist != null && localdatalist.size() >0){
					// Example: three entries with none matching fdata.id reach i=2 and take the
					// fallback branch.
					for(int i = 0 ; i< localdatalist.size() ; i++){
						if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
							if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
								playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
							}
							else{
								playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
							}
							break;
						}
						else if(i == localdatalist.size()-1){
							try{
								playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
				else{
					playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
				}
			}catch(Exception e){
				try{
					playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
				}catch(Exception em){
					em.printStackTrace();
				}
				e.printStackTrace();
			}
		}

		/**
		 * Resolves url_ through ResourceUtils.getLocalSoundFileUrl, then on a new thread resets
		 * the shared player, sets that source and prepares it asynchronously. onPrepared starts
		 * playback, and onCompletion clears playing and restores iv's icon. The method returns at
		 * once, and exceptions inside the thread never reach the caller; they go only to the retry
		 * in its catch.
		 */
		private void playAudioFromCard(String url_, ImageView iv, String audioid, boolean download) throws Exception {	
			final String local_url=ResourceUtils.getLocalSoundFileUrl(this,url_);
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// After killMediaPlayer the field is null, so a new player is built
							// here on the music stream.
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();//播放音效
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							}

							// reset returns the player to the idle state from any state, which
							// setDataSource requires.
							if (mediaPlayer != null)
								mediaPlayer.reset();

							if (mediaPlayer != null)
								mediaPlayer.setDataSource(local_url);
							try {
								if (mediaPlayer != null)
									mediaPlayer.prepareAsync();
							} catch (IllegalStateException ise
									) {
								
								ise.printStackTrace();
							}

							if (mediaPlayer != null) {

								mediaPlayer
								.setOnPreparedListener(new OnPreparedListener() {

									public void onPrepared(
											MediaPlayer mp)//mediaPlayer准备完毕，开始播放
									{
										

										if (mediaPlayer != null) {
											mediaPlayer.start();
										}
									}
								});
								mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(
											MediaPlayer mediaPlayer)//播放完毕
									{
										// The icon change goes through runOnUiThread because view
										// calls belong on the UI thread; playing is set directly.
										playing = false;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												iv.setImageResource(R.drawable.vol);

											}
										});
									}
								});
							}
						} catch (Exception e) {
							// A failure on a download call retries the whole call once with the
							// already resolved URL.
							try {
								if (download)
									playAudioFromCard(local_url,iv,audioid,false);
							} catch (Exception em) {
								em.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}).start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Paragraph counterpart of playAudioFromCard on the same shared player. On completion it
		 * sets playingFlag to 0 and shows the pause drawable. The ticker then turns that into
		 * state 3 when the finished position is past 3000 ms; a clip of 3000 ms or less moves back
		 * to 1 instead.
		 */
		private void playAudioFromCardplay(String url_, ImageView iv, String audioid, boolean download) throws Exception {	
			final String local_url=ResourceUtils.getLocalSoundFileUrl(this,url_);

			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();//播放音效
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							}

							if (mediaPlayer != null)
								mediaPlayer.reset();

							if (mediaPlayer != null)
								mediaPlayer.setDataSource(local_url);
							try {
								if (mediaPlayer != null)
									mediaPlayer.prepareAsync();
							} catch (IllegalStateException ise
									) {
								
								ise.printStackTrace();

							}

							if (mediaPlayer != null) {

								mediaPlayer
								.setOnPreparedListener(new OnPreparedListener() {

									public void onPrepared(
											MediaPlayer mp)//mediaPlayer准备完毕，开始播放
									{
										

										if (mediaPlayer != null) {
											mediaPlayer.start();
										}
									}
								});
								mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(
											MediaPlayer mediaPlayer)//播放完毕
									{
										playing = false;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												playingFlag=0;
												iv.setImageResource(R.drawable.weiyu_pause);
									
											}
										});

									}
								});
							}
						} catch (Exception e) {
							// The fallback goes through playAudioFromCard with download true, so
							// its completion handler (playing and the vol icon) applies instead of
							// the playingFlag reset above, and its own failure path can retry once
							// more with download false.
							try {
								playAudioFromCard(local_url,iv,audioid,true);
							} catch (Exception em) {
								em.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}).start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}


		/**
		 * Each player is torn down in its own try, so a failure with mediaPlayer still lets md be
		 * handled. A failure to stop mediaPlayer is caught alone, so it is still reset, released
		 * and nulled; any other failure skips the rest of its block, including nulling the field.
		 */
		private void killMediaPlayer()
		{

			if (mediaPlayer != null) {
				try {
					try {
						mediaPlayer.prepareAsync();
						mediaPlayer.stop();
					} catch (IllegalStateException ise) {
						ise.printStackTrace();
					}
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (md != null) {
				try {
					md.prepareAsync();
					md.stop();
					md.reset();
					md.release();
					md = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Any dictation in progress is cancelled when the screen leaves view, before the base
		 * class handles the stop.
		 */
		@Override
		protected void onStop() {
			sumhandlermic=999;
			if(open_dictation != null){
				open_dictation.cancel_dictation();
			}
			super.onStop();
		}
		
		/**
		 * Stops the ticker, then posts killMediaPlayer on a new main-thread Handler with a 1 ms
		 * delay, so the player is released after onDestroy has returned rather than inside it.
		 */
		@Override
		protected void onDestroy() {
			boolhandler=false;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					killMediaPlayer();
				}
			}, 1);

			super.onDestroy();
		}

		/**
		 * The first back press (repeat count 0) stops the ticker, pauses playback and finishes,
		 * consuming the key; unlike the back arrow it needs no network. Held-key repeats and other
		 * keys go to the base class.
		 */
		@Override
		public boolean onKeyDown(int keyCode, final KeyEvent event) 
		{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
			{
				boolhandler=false;
				if (mediaPlayer!=null){
					mediaPlayer.pause();
				}
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Reads a gesture from its press and release points; only touches that no child view
		 * consumed arrive here. With the panel offered, a tap on the panel button opens it, and
		 * any other tap restarts the word audio and flips the card. A swipe down over 50 px closes
		 * an open panel, and a swipe up over 50 px opens a closed one. Without the panel, every
		 * release flips the card and restarts the word audio.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if(event.getAction()==MotionEvent.ACTION_DOWN){
				x1=event.getX();
				y1=event.getY();
			}if(event.getAction()==MotionEvent.ACTION_UP){
				x2=event.getX();
				y2=event.getY();

				if (discourseExist==1){    

					// A tap is a release within 10 px of the press on both axes: press (200, 900)
					// and release (205, 896) is a tap, while a 30 px drag is neither a tap nor a
					// swipe and does nothing.
					if( (x1-x2)<10f && (x1-x2)>-10f && (y1-y2)<10f && (y1-y2)>-10f){
						// The button is hit-tested by coordinates: x1 must lie within its
						// horizontal span, and y1 must be below root height minus the bottom bar
						// minus 30 px (root 1600 and bar 200 need y1 over 1370). The panel must
						// not be open already, and the first card face must be showing.
						if(x1>tv_micro_discourse.getX() && x1<tv_micro_discourse.getX()+tv_micro_discourse.getWidth()
								&& y1>relativeRoot.getHeight()-linlay_micro_discourse.getHeight()-30
								&& discourseClick !=1 && relativeLayout1.getVisibility()!=View.GONE){

									discourseClick=1;
									// replaceAll takes a regex and changes every "/mp3" to
									// "/paragraph", e.g. "a/mp3/b.mp3" becomes
									// "a/paragraph/b.mp3"; closing applies the reverse, so
									// fdata.audio names the paragraph clip only while the panel is
									// open.
									String add=fdata.audio.replaceAll("/mp3","/paragraph");
									fdata.audio=add;
									relativeLayout_2.setVisibility(View.VISIBLE);
									relativeLayout_1.setVisibility(View.GONE);
									Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_open);

									relativeLayout_2.startAnimation(animation);
									iv_sound_play.startAnimation(ActivityBase.startBlicking1());
									// State 1 and the pause icon are set before any audio starts,
									// so the ticker already treats the panel as playing during the
									// animation.
									playingFlag=1;
									iv_sound_play.setImageResource(R.drawable.weiyu_pause);
									animation.setAnimationListener(new AnimationListener() {

										// Paragraph playback starts only once the opening
										// animation ends and the word speaker is hidden; both
										// branches play fdata.audio, now the paragraph path, and
										// the local entry only decides the download flag.
										@Override
										public void onAnimationEnd(Animation animation) {
											iv_sound.setVisibility(View.GONE);
											try{
												DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
												db.open();
												List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
												db.close();
												if(localdatalist != null && localdatalist.size() >0){
													for(int i = 0 ; i< localdatalist.size() ; i++){
														if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
															if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
																playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
															}
															else{
																playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
															}
															break;
														}
														else if(i == localdatalist.size()-1){
															try{
																playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
															}catch(Exception e){
																e.printStackTrace();
															}
														}
													}
												}
												else{
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
												}
											}catch(Exception e){
												try{
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
												}catch(Exception em){
													em.printStackTrace();
												}
												e.printStackTrace();
											}

										}

										@Override
										public void onAnimationRepeat(Animation animation) {}

										@Override
										public void onAnimationStart(Animation animation) {}
									});

						}else{	

							// Any word or paragraph audio is stopped before the flip; the word
							// clip is replayed unless the panel is open.
							killMediaPlayer();

							if(discourseClick !=1){
								try{
									DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
									db.open();
									List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
									db.close();
									if(localdatalist != null && localdatalist.size() >0){
										for(int i = 0 ; i< localdatalist.size() ; i++){
											if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
												if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
													playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
												}
												else{
													playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
												}
												break;
											}
											else if(i == localdatalist.size()-1){
												try{
													playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
												}catch(Exception e){
													e.printStackTrace();
												}
											}
										}
									}
									else{
										playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
									}
								}catch(Exception e){
									try{
										playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
									}catch(Exception em){
										em.printStackTrace();
									}
									e.printStackTrace();
								}
							}
							// The animation always gets the two faces in the same order and is
							// reversed when relativeLayout1 is GONE, so its direction follows the
							// face currently shown.
							FlipAnimation flipAnimation = new FlipAnimation(relativeLayout1,relativeLayout2);
							if (relativeLayout1.getVisibility() == View.GONE){
								flipAnimation.reverse();
							}
							
							relativeRoot.startAnimation(flipAnimation);
							if(playingFlag==1 && playingFlag!=0 && playingFlag !=3){
								int abb=mediaPlayer.getCurrentPosition();
								sb1.setMax(mediaPlayer.getDuration());
								sb1.setProgress(abb);
								playingFlag=2;
								iv_sound_play.setImageResource(R.drawable.weiyu_play);
								if(mediaPlayer!=null){  mediaPlayer.pause();}
							}
						}

					}else if(discourseClick ==1 ){
						// Closing needs a downward drag over 50 px, e.g. press at y 700 and
						// release at y 780; relativeLayout_2 is set GONE right after its animation
						// starts, so the ticker stops updating the bar at once.
						if (y2-y1>50){
							discourseClick=2;
							String add=fdata.audio.replaceAll("/paragraph","/mp3");
							fdata.audio=add;
							relativeLayout_1.setVisibility(View.VISIBLE);
							Animation  animation = AnimationUtils.loadAnimation(this, R.anim.activity_close);
							relativeLayout_2.startAnimation(animation);
							relativeLayout_2.setVisibility(View.GONE);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									iv_sound.setVisibility(View.VISIBLE);
									playingFlag=0;
									sb1.setProgress(0);
									if(mediaPlayer!=null){
										mediaPlayer.pause();
										
									}
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}

								@Override
								public void onAnimationStart(Animation animation) {}
							});
						}

					}else{
						// Opening by swipe needs an upward drag over 50 px, e.g. press at y 800
						// and release at y 700 gives 100; the steps then match the button path
						// above.
						if (y1-y2>50 ){
							discourseClick=1;
							String add=fdata.audio.replaceAll("/mp3","/paragraph");
							fdata.audio=add;
							relativeLayout_2.setVisibility(View.VISIBLE);
							relativeLayout_1.setVisibility(View.GONE);
							Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_open);
							relativeLayout_2.startAnimation(animation);
							iv_sound_play.startAnimation(ActivityBase.startBlicking1());
							playingFlag=1;
							iv_sound_play.setImageResource(R.drawable.weiyu_pause);
							animation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationEnd(Animation animation) {
									iv_sound.setVisibility(View.GONE);
									try{
										DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
										db.open();
										List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
										db.close();
										if(localdatalist != null && localdatalist.size() >0){
											for(int i = 0 ; i< localdatalist.size() ; i++){
												if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
													if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
													}
													else{
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
													}
													break;
												}
												else if(i == localdatalist.size()-1){
													try{
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											}
										}
										else{
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
										}
									}catch(Exception e){
										try{
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
										}catch(Exception em){
											em.printStackTrace();
										}
										e.printStackTrace();
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationStart(Animation animation) {}
							});
						}
						}

					}else{
							// With no panel offered, or before data is bound (discourseExist 0),
							// every release, tap or swipe, stops audio, replays the word clip and
							// flips the card.
							killMediaPlayer();
							try{
								DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
								db.open();
								List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
								db.close();
								if(localdatalist != null && localdatalist.size() >0){
									for(int i = 0 ; i< localdatalist.size() ; i++){
										if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
											if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
												playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
											}
											else{
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											}
											break;
										}
										else if(i == localdatalist.size()-1){
											try{
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}
								}
								else{
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
								}
							}catch(Exception e){
								try{
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
								}catch(Exception em){
									em.printStackTrace();
								}
								e.printStackTrace();
							}
							FlipAnimation flipAnimation = new FlipAnimation(relativeLayout1,relativeLayout2);
							if (relativeLayout1.getVisibility() == View.GONE){
								flipAnimation.reverse();
							}
							
							relativeRoot.startAnimation(flipAnimation);

						}

					}
					return super.onTouchEvent(event);
				}
				/**
				 * Opens the shared DBHelper, reads getfirstrecording for username and fdataname,
				 * and closes it before returning that value.
				 */
				public int getHekper(String username,String fdataname,Context context){
					DBHelper db=DBHelper.getInstance(context);
					db.open();
					int time=db.getfirstrecording(username, fdataname);
					db.close();
					return time;
				}
				int sumhandlermic=0;

				/**
				 * 1 when the finger is more than 100 px left of or above the mic button, else 0;
				 * on release it chooses between cancel_stopListening and cancel_dictation.
				 */
				int iv_mic_position=0;
				/**
				 * Fetches sentence timings for fdata.name as a JSON array and stores them in
				 * fdata.audio_time. Then, on the main thread, it rebuilds fdata.paragraph from
				 * them and binds every view and listener, the same binding WordDetail does when
				 * timings are not fetched.
				 */
				public class Audio_Time extends AsyncTask<Void , Void, Void>
				{
					String category;

					public Audio_Time(String category)
					{
						this.category=category;
					}

					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();

					}

					@Override
					protected Void doInBackground( Void... params )
					{
						String getUrl="";
						// The primary category reads from the base folder; every other category,
						// including an unrecognised one, adds the "chuzhong/" subfolder. category
						// is non-null here because WordDetail checks it.
						if (category.equals(AppConstants.category_primary)){
								getUrl=AppConstants.WEIYUPIAN_DATA+fdata.name+".json";
						}else{
							getUrl=AppConstants.WEIYUPIAN_DATA+"chuzhong/"+fdata.name+".json";
						}
						try
						{
							String result=new String(getUrl.getBytes("UTF-8"),"UTF-8");
							String json=MyHttpUtils.getTextFromUrl(result);
							// A body that does not parse as a JSON array throws into the catch
							// below, leaving fdata.audio_time unchanged.
							JSONArray jo=new JSONArray(json);
							int n=jo.length();
							List<audio_time> audio_time1=new ArrayList<audio_time>();
							for(int i=0;i<n;i++){
								audio_time time=new audio_time();
								JSONObject ja=jo.getJSONObject(i);
								// Every element keeps its list position even when text or
								// starttime is missing; that field then keeps the value audio_time
								// starts with.
								if (ja.has("text"))
									time.text=ja.getString("text");
								if (ja.has("starttime"))
									time.starttime=ja.getInt("starttime");
								audio_time1.add(time);
							}

							// Assigned only after the whole array parsed, so a failure midway
							// leaves the previous list in place.
							fdata.audio_time=audio_time1;

						}catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						// The paragraph is replaced by the segments joined in order, so
						// onProgressChanged finds each segment with indexOf; "Hi. " and "Bye."
						// give "Hi. Bye." with the second segment at index 4.
						if (fdata.audio_time!=null){
							String paragraph="";
							for(int i=0;i<fdata.audio_time.size();i++){
								paragraph+=fdata.audio_time.get(i).text;
							}
							fdata.paragraph=paragraph;
						}
						relativeLayout1.setVisibility(View.VISIBLE);
						// The panel is offered only when the paragraph and the explanation are
						// longer than 4 characters. Each text is shown only when it
						// is longer than 4.
						if (fdata.paragraph!=null && fdata.paragraph.length()>4 && fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4){
							tv_micro_discourse.setVisibility(View.VISIBLE);
							discourseExist=1;
						}else{
							discourseExist=2;
							tv_micro_discourse.setVisibility(View.GONE);
						}
						if(fdata.paragraph!=null && fdata.paragraph.length()>4){
							tv_paragraph.setText(fdata.paragraph);
						}
						if(fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4){
							tv_paragraphExplain.setText(fdata.paragraphExplain);
						}

						// Wired only after data is bound; performs the same close steps as a
						// downward swipe in onTouchEvent.
						tv_micro_discourse3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								discourseClick=2;
								String add=fdata.audio.replaceAll("/paragraph","/mp3");
								fdata.audio=add;
								relativeLayout_1.setVisibility(View.VISIBLE);
								Animation  animation = AnimationUtils.loadAnimation(Activity_Teacher_Details_Word.this, R.anim.activity_close);
								relativeLayout_2.startAnimation(animation);
								relativeLayout_2.setVisibility(View.GONE);
								animation.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										iv_sound.setVisibility(View.VISIBLE);
										playingFlag=0;
										sb1.setProgress(0);
										if(mediaPlayer!=null){
											mediaPlayer.pause();
										}
									}
									@Override
									public void onAnimationRepeat(Animation animation) {}

									@Override
									public void onAnimationStart(Animation animation) {}
								});
							}
						});

						// The play button cycles the paragraph state: 0 or 3 starts from the
						// beginning and becomes 1, 1 copies the position to the bar, pauses and
						// becomes 2, and 2 resumes and becomes 1.
						iv_sound_play_lin.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								iv_sound_play.startAnimation(ActivityBase.startBlicking1());
								if(playingFlag==0 || playingFlag==3){
									playingFlag=1;
									iv_sound_play.setImageResource(R.drawable.weiyu_pause);
									// Same lookup as playsound, except that fdata.audio is played
									// in every case and the local entry only sets the download
									// flag.
									try{
										DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
										db.open();
										List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
										db.close();
										if(localdatalist != null && localdatalist.size() >0){
											for(int i = 0 ; i< localdatalist.size() ; i++){
												if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
													if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
													}
													else{
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
													}
													break;
												}
												else if(i == localdatalist.size()-1){
													try{
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											}
										}
										else{
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
										}
									}catch(Exception e){
										try{
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
										}catch(Exception em){
											em.printStackTrace();
										}
										e.printStackTrace();
									}

								}else if(playingFlag==1){
									int abb=mediaPlayer.getCurrentPosition();
									sb1.setMax(mediaPlayer.getDuration());
									sb1.setProgress(abb);
									playingFlag=2;
									iv_sound_play.setImageResource(R.drawable.weiyu_play);
									if(mediaPlayer!=null){mediaPlayer.pause();}
								}else if(playingFlag==2){
									playingFlag=1;
									iv_sound_play.setImageResource(R.drawable.weiyu_pause);
									if(mediaPlayer!=null){ mediaPlayer.start();}
								}
							}
						});

						// Every event first updates iv_mic_position and passes it to
						// open_dictation. A press hands over the username, word, session and
						// current audio path, starts dictation and stops any playback. A release
						// resets the icon and ends dictation according to where the finger was,
						// e.g. x -150 gives cancel_dictation and a release on the button gives
						// cancel_stopListening.
						iv_mic.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Coordinates are relative to the button, so -100 means 100 px
								// beyond its left or top edge; dragging right or down never counts
								// as outside.
								if(event.getX()<(-100) || event.getY()<(-100)){
									iv_mic_position=1;
								}else{
									iv_mic_position=0;
								}
								if(open_dictation != null){
									open_dictation.mic_position(iv_mic_position);
								}
								if(event.getAction()==MotionEvent.ACTION_DOWN ){
									if(open_dictation != null){
										open_dictation.update_data(username, fdata.name, sessionid, fdata.audio,iv_mic);
										open_dictation.start_dictation();
										killMediaPlayer();
									}

								}
								else  if(event.getAction()==MotionEvent.ACTION_UP){
									iv_mic.setImageResource(R.drawable.mic);
									if(iv_mic_position==0){
										if(open_dictation != null){
											open_dictation.cancel_stopListening();
										}
									}else{
										if(open_dictation != null){
											open_dictation.cancel_dictation();
										}
									}
								}else if(event.getAction()==MotionEvent.ACTION_MOVE){

								}else{
									if(open_dictation != null){
										open_dictation.cancel_dictation();
									}
								}
								// Returning true keeps the gesture on this view, so ACTION_MOVE
								// and ACTION_UP keep arriving.
								return true;
							}
						});

							// Toggles on playing: the first click plays the word clip the way
							// playsound does, and a second one clears playing, restores both
							// speaker icons and releases the player. Completion also clears
							// playing, so the next click plays again.
							iv_sound.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									iv_sound.startAnimation(ActivityBase.startBlicking1());
									if (!playing) {
										playing=true;
										iv_sound.setImageResource(R.drawable.spk_blue);
										iv_sound.setImageResource(R.drawable.spk_blue);
										
										try{
											DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
											db.open();
											List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
											db.close();
											if(localdatalist != null && localdatalist.size() >0){
												for(int i = 0 ; i< localdatalist.size() ; i++){
													if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
														if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
															playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
														}
														else{
															playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
														}
														break;
													}
													else if(i == localdatalist.size()-1){
														try{
															playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
														}catch(Exception e){
															e.printStackTrace();
														}
													}
												}
											}
											else{
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											}
										}catch(Exception e){
											try{
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											}catch(Exception em){
												em.printStackTrace();
											}
											e.printStackTrace();
										}

									}else{
										{
											playing=false;
											iv_sound.setImageResource(R.drawable.vol);
											iv_sound1.setImageResource(R.drawable.vol);
											killMediaPlayer();
										}
									}
								}
							});

						// A locally cached bitmap is preferred; without one, Picasso loads
						// imagepath into image_i.
						if (fdata.imagepath!=null && fdata.imagepath.length()>0 ){

							Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Teacher_Details_Word.this, fdata.imagepath);
							if(image_bmp != null){
								image_i.setImageBitmap(image_bmp);
							}
							else{
								Picasso.with(Activity_Teacher_Details_Word.this).load(fdata.imagepath).into(image_i);
							}
						}
						// Each text view keeps its layout text when its field is null or empty.
						if (fdata.meaning!=null && fdata.meaning.length()>0){
							tv_title1.setText(fdata.meaning);
						}
						if (fdata.name!=null && fdata.name.length()>0){
							tv_about.setText(fdata.name);
						}
						if (fdata.example!=null && fdata.example.length()>0){
							tv_desc.setText(fdata.example);
							tv_desc1.setText(fdata.example);
						}
						if (fdata.exampleExplain!=null && fdata.exampleExplain.length()>0){
							tv_desc3.setText(fdata.exampleExplain);
						}
						// favorite must be non-null here; any value but "true", in any case, shows
						// the plain star. The stars were hidden in onCreate, so only their
						// drawables change.
						if (fdata.favorite.equalsIgnoreCase("true")){
							iv_star.setImageResource(R.drawable.top4);
							iv_star1.setImageResource(R.drawable.top4);
						}else{
							iv_star.setImageResource(R.drawable.star);
							iv_star1.setImageResource(R.drawable.star);
						}
					}
					}
					/**
					 * Set in onCreate from the last stored credential and passed to
					 * open_dictation; stays null when none is stored.
					 */
					private String username;

					/**
					 * Loads the card for wordid on a background thread, then on the main thread
					 * either chains Audio_Time or binds the views itself, and ends every run by
					 * calling playsound.
					 */
					public class WordDetail extends AsyncTask<Void,Void,Void>{
						Context c;
						String jsessionid,URL;
						String responsestring;
						public WordDetail(Context con,String jsessionid){
							this.c=con;
							this.jsessionid=jsessionid;
							// The request URL is MAIN_URL followed by the WORD_DETAIL file name.
							URL=AppConstants.MAIN_URL+HttpRequester.WORD_DETAIL.getFileName();
							this.jsessionid=jsessionid;
						}
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {

							// A null result leaves both card faces hidden, since neither branch in
							// onPostExecute runs.
							fdata= JsonParser.wordDetail(jsessionid, URL, wordid);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							// Timings are fetched only when the card has a name, a category and
							// both paragraph texts longer than 4 characters; Audio_Time then binds
							// the views, so this method does not.
							if (fdata!=null && fdata.name!=null && fdata.paragraph!=null && fdata.paragraph.length()>4 && fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4 && fdata.category!=null){
								new Audio_Time(fdata.category).execute();
								
							}
							else if (fdata!=null){
								// This binding matches Audio_Time.onPostExecute step for step, so
								// a change to one needs the same change in the other.
								relativeLayout1.setVisibility(View.VISIBLE);
								// Passing this test here needs a missing name or category, since
								// otherwise Audio_Time would have run, so discourseExist usually
								// becomes 2.
								if (fdata.paragraph!=null && fdata.paragraph.length()>4 && fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4){
									tv_micro_discourse.setVisibility(View.VISIBLE);
									discourseExist=1;
								}else{
									discourseExist=2;
									tv_micro_discourse.setVisibility(View.GONE);
								}
								if(fdata.paragraph!=null && fdata.paragraph.length()>4){
									tv_paragraph.setText(fdata.paragraph);
								}
								if(fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4){
									tv_paragraphExplain.setText(fdata.paragraphExplain);
								}

								tv_micro_discourse3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										discourseClick=2;
										String add=fdata.audio.replaceAll("/paragraph","/mp3");
										fdata.audio=add;
										relativeLayout_1.setVisibility(View.VISIBLE);
										Animation  animation = AnimationUtils.loadAnimation(Activity_Teacher_Details_Word.this, R.anim.activity_close);
										relativeLayout_2.startAnimation(animation);
										relativeLayout_2.setVisibility(View.GONE);
										animation.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationEnd(Animation animation) {
												iv_sound.setVisibility(View.VISIBLE);
												playingFlag=0;
												sb1.setProgress(0);
												if(mediaPlayer!=null){
													mediaPlayer.pause();
												}
											}
											@Override
											public void onAnimationRepeat(Animation animation) {}

											@Override
											public void onAnimationStart(Animation animation) {}
										});
									}
								});
								// Same three-state play button as in Audio_Time.
								iv_sound_play_lin.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										iv_sound_play.startAnimation(ActivityBase.startBlicking1());
										if(playingFlag==0 || playingFlag==3){
											playingFlag=1;
											iv_sound_play.setImageResource(R.drawable.weiyu_pause);
											try{
												DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
												db.open();
												List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
												db.close();
												if(localdatalist != null && localdatalist.size() >0){
													for(int i = 0 ; i< localdatalist.size() ; i++){
														if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
															if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
																playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
															}
															else{
																playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
															}
															break;
														}
														else if(i == localdatalist.size()-1){
															try{
																playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
															}catch(Exception e){
																e.printStackTrace();
															}
														}
													}
												}
												else{
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
												}
											}catch(Exception e){
												try{
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
												}catch(Exception em){
													em.printStackTrace();
												}
												e.printStackTrace();
											}

										}else if(playingFlag==1){
											int abb=mediaPlayer.getCurrentPosition();
											sb1.setMax(mediaPlayer.getDuration());
											sb1.setProgress(abb);
											playingFlag=2;
											iv_sound_play.setImageResource(R.drawable.weiyu_play);
											if(mediaPlayer!=null){  mediaPlayer.pause();}
										}else if(playingFlag==2){
											playingFlag=1;
											iv_sound_play.setImageResource(R.drawable.weiyu_pause);
											if(mediaPlayer!=null){mediaPlayer.start();}
										}
									}
								});
								// Same press-to-record handling as in Audio_Time.
								iv_mic.setOnTouchListener(new OnTouchListener() {

									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if(event.getX()<(-100) || event.getY()<(-100)){
											iv_mic_position=1;
										}else{
											iv_mic_position=0;
										}
										if(open_dictation != null){
											open_dictation.mic_position(iv_mic_position);
										}if(event.getAction()==MotionEvent.ACTION_DOWN ){
											if(open_dictation != null){
												open_dictation.update_data(username, fdata.name, sessionid, fdata.audio,iv_mic);
												open_dictation.start_dictation();
												killMediaPlayer();
											}
										}
										else  if(event.getAction()==MotionEvent.ACTION_UP){
											iv_mic.setImageResource(R.drawable.mic);
											if(iv_mic_position==0){
												if(open_dictation != null){
													open_dictation.cancel_stopListening();
												}
											}else{
												if(open_dictation != null){
													open_dictation.cancel_dictation();
												}
											}
										}else if(event.getAction()==MotionEvent.ACTION_MOVE){

										}else{
											if(open_dictation != null){
												open_dictation.cancel_dictation();
											}
										}
										return true;
									}
								});
								// Same speaker toggle as in Audio_Time.
								iv_sound.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										iv_sound.startAnimation(ActivityBase.startBlicking1());
										if (!playing) {
											playing=true;
											iv_sound.setImageResource(R.drawable.spk_blue);
											iv_sound.setImageResource(R.drawable.spk_blue);
											try{
												DBHelper db = DBHelper.getInstance(Activity_Teacher_Details_Word.this);
												db.open();
												List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
												db.close();
												if(localdatalist != null && localdatalist.size() >0){
													for(int i = 0 ; i< localdatalist.size() ; i++){
														if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
															if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length()>0){
																playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
															}
															else{
																playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
															}
															break;
														}
														else if(i == localdatalist.size()-1){
															try{
																playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
															}catch(Exception e){
																e.printStackTrace();
															}
														}
													}
												}
												else{
													playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
												}
											}catch(Exception e){
												try{
													playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
												}catch(Exception em){
													em.printStackTrace();
												}
												e.printStackTrace();
											}

										}else{
											{
												playing=false;
												iv_sound.setImageResource(R.drawable.vol);
												iv_sound1.setImageResource(R.drawable.vol);
												killMediaPlayer();
											}
										}
									}
								});
								if (fdata.imagepath!=null && fdata.imagepath.length()>0){

									Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Teacher_Details_Word.this, fdata.imagepath);
									if(image_bmp != null){
										image_i.setImageBitmap(image_bmp);
									}
									else{
										Picasso.with(Activity_Teacher_Details_Word.this).load(fdata.imagepath).into(image_i);
									}
								}
								if (fdata.meaning!=null && fdata.meaning.length()>0){
									tv_title1.setText(fdata.meaning);
								}
								if (fdata.name!=null && fdata.name.length()>0){
									tv_about.setText(fdata.name);
								}
								if (fdata.example!=null && fdata.example.length()>0){
									tv_desc.setText(fdata.example);
									tv_desc1.setText(fdata.example);
								}
								if (fdata.exampleExplain!=null && fdata.exampleExplain.length()>0){
									tv_desc3.setText(fdata.exampleExplain);
								}
								if (fdata.favorite.equalsIgnoreCase("true")){
									iv_star.setImageResource(R.drawable.top4);
									iv_star1.setImageResource(R.drawable.top4);
								}else{
									iv_star.setImageResource(R.drawable.star);
									iv_star1.setImageResource(R.drawable.star);
								}
							}
							// Runs even while Audio_Time is still fetching, so the word clip plays
							// while the timings load.
							playsound();
						}
					}

				}
