/*
 * Shows the detail card of one word fetched from the server: picture, meaning, example, a
 * word-audio button, a hold-to-talk microphone and, when the word has a paragraph and its
 * explanation, a paragraph panel whose playback drives a seek bar that highlights the sentence
 * being spoken. onCreate binds the views, starts a thread that ticks the handler every 100 ms, and
 * runs WordDetail. Its onPostExecute either runs Audio_Time to load sentence timings before
 * binding the card, or binds the card itself, and then starts the word audio through playsound.
 * Taps flip the card, vertical swipes open or close the paragraph panel, and playingFlag carries
 * the paragraph player state shared by the listeners, the seek bar and the handler. Study time is
 * kept as start and end timestamps in AppConstants; OperationAmendTime extends or restarts them on
 * each interaction, and Submittimes writes a row and can upload pending rows.
 */
package com.lordetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.obrora.FlipAnimation;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.KDXF_dictation.open_dictation;
import module.Umeng.UmengUtils;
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
import module.user.ModuleTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RelativeLayoutwrapper, textViewheader, lin_bottom, line_bottom, imageViewback, showToast and
 * startBlicking1 are not declared in this class or imported, so they are inherited from
 * ActivityBase.
 */
public class Activity_Word_Detail extends ActivityBase{
	RelativeLayout addv;
	LayoutInflater inflater;
	TextView tv_about,tv_desc,tv_desc1,tv_title1,tv_desc3;
	ImageView iv_star,iv_star1;
	/**
	 * iv_sound is the word-audio button; its icon switches to spk_blue while word audio plays and
	 * back to vol when it stops or completes.
	 */
	ImageView iv_sound,iv_sound1;
	/**
	 * sessionid comes from the "jid" entry of the SESSION preferences and can be null; wordid
	 * stays empty unless the intent carries a "wordid" extra.
	 */
	String sessionid="",wordid="";
	/**
	 * Decides whether the next tap on iv_sound starts or stops word audio; the completion listener
	 * of playAudioFromCard clears it again.
	 */
	boolean playing = false;
	DBHelper db;
	FlashCardBean fdata;
	/**
	 * One player is shared by the word audio and the paragraph audio. killMediaPlayer releases it
	 * and sets it to null, and the next playAudioFromCard or playAudioFromCardplay creates a new
	 * one.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Guards creation, reset and release of mediaPlayer and md across the worker threads started
	 * by the playback methods and by killMediaPlayer.
	 */
	private final Object playerLock = new Object();
	ImageView image_i;
	/**
	 * Stored login credentials; onCreate uses the username of the last entry.
	 */
	private List<LoginBean> credlist;
	LinearLayout relativeLayout1,relativeLayout2;
	RelativeLayout relativeRoot;
	/**
	 * Finger positions at ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2); onTouchEvent compares them
	 * to tell a tap from a swipe.
	 */
	float x1,x2,y1,y2;
	ImageView iv_sound2;
	//文章
	private LinearLayout relativeLayout_1,relativeLayout_2;
	private SeekBar sb1;
	private ImageView iv_sound_play;
	private RelativeLayout iv_sound_play_lin;
	private LinearLayout linlay_micro_discourse;
	private TextView tv_paragraph,tv_paragraphExplain;
	private ImageView tv_micro_discourse3;
	/**
	 * Last progress reported by sb1. When the user lets go of the thumb, it becomes the seek
	 * target in milliseconds, because the handler sets the bar maximum to the player duration.
	 */
	private int seekbarprogress;

	ImageView iv_mic;
	open_dictation open_dictation;
	private MediaPlayer md;
	private ImageView tv_micro_discourse;
	private String username;
	/**录音**/
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".m4a";
	/**
	 * recorder is stopped, reset, released and set to null by stopRecording.
	 */
	private String recordaudio_path;
	private int recordflag = 0;
	private MediaRecorder recorder = null;
	private int currentFormat = 0;
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,MediaRecorder.OutputFormat.THREE_GPP };
	private String file_exts = AUDIO_RECORDER_FILE_EXT_3GP;

	/**
	 * Paragraph player state. It is 1 while playing and 2 while paused. It is 0 after the panel
	 * closes or a clip completes, and 3 when the handler has reset the bar to its start. The play
	 * button, the seek bar and the handler all branch on it.
	 */
	private int playingFlag=0;
	/**
	 * Set to 1 while the paragraph panel is open and to 2 once it has been closed by the button or
	 * a swipe; 0 before the panel was ever opened.
	 */
	private int discourseClick=0;
	/**
	 * Set to 1 when both the paragraph and its explanation are longer than four characters,
	 * otherwise 2. While it is 0 or 2, every touch release in onTouchEvent flips the card and
	 * replays the word audio.
	 */
	private int discourseExist=0;
	/**
	 * Set to 1 when the panel is opened by a tap on the paragraph area.
	 */
	private int discourseCoordinates=0;
	/**
	 * Value read from the database by getHekper for the current user and word.
	 */
	private int firstrecording=0;
	/**
	 * Builds the screen in order: inflate and bind views, read the intent and session, start the
	 * tick thread, load the username, wire the seek bar, create the dictation helper, then fetch
	 * the word. Both card faces start hidden; WordDetail or Audio_Time makes the front face
	 * visible once data arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared audio_learning_sum counter to 0 each time the screen opens.
		AppConstants.audio_learning_sum = 0;
		inflater = getLayoutInflater();
		// The layout is inflated into the wrapper of the base screen rather than set as the
		// content view, so the inherited header and bottom bars stay in place.
		addv = (RelativeLayout)inflater.inflate(R.layout.activity_word_detail, null);
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.word_detail));
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		// Created up front so the seek bar and pause calls have a player before any clip has
		// played.
		mediaPlayer = new MediaPlayer();
		image_i =(ImageView)findViewById(R.id.image_i);
		iv_sound = (ImageView)findViewById(R.id.iv_sound);
		iv_sound1 = (ImageView)findViewById(R.id.iv_sound1);
		iv_sound2 = (ImageView)findViewById(R.id.iv_sound2);
		iv_star = (ImageView)findViewById(R.id.star);
		iv_star.setVisibility(View.GONE);
		iv_star1 = (ImageView)findViewById(R.id.iv_star1);
		iv_star1.setVisibility(View.GONE);
		tv_about = (TextView)findViewById(R.id.tv_about);
		tv_title1 = (TextView)findViewById(R.id.tv_title1);
		tv_desc = (TextView)findViewById(R.id.tv_desc);
		tv_desc.setVisibility(View.VISIBLE);
		tv_desc1 = (TextView)findViewById(R.id.tv_desc1);
		tv_desc1.setVisibility(View.VISIBLE);
		tv_desc3 = (TextView)findViewById(R.id.tv_desc3);
		relativeLayout1 = (LinearLayout)findViewById(R.id.relativeLayout1);
		relativeLayout2 = (LinearLayout)findViewById(R.id.relativeLayout2);
		relativeRoot = (RelativeLayout)findViewById(R.id.main_activity_root);
		// Both card faces stay hidden until the word data has been bound.
		relativeLayout1.setVisibility(View.GONE);
		relativeLayout2.setVisibility(View.GONE);
		iv_mic = (ImageView)findViewById(R.id.mic);
		linlay_micro_discourse = (LinearLayout)findViewById(R.id.linlay_micro_discourse);
		relativeLayout_1 = (LinearLayout)findViewById(R.id.relativeLayout_1);
		relativeLayout_2 = (LinearLayout)findViewById(R.id.relativeLayout_2);
		tv_micro_discourse3 = (ImageView)findViewById(R.id.tv_micro_discourse3);
		tv_micro_discourse = (ImageView)findViewById(R.id.tv_micro_discourse);
		tv_micro_discourse.setVisibility(View.GONE);
		tv_paragraph = (TextView)findViewById(R.id.tv_paragraph3);
		tv_paragraphExplain = (TextView)findViewById(R.id.tv_paragraphExplain3);
		iv_sound_play_lin = (RelativeLayout)findViewById(R.id.iv_sound_play_lin);
		iv_sound_play = (ImageView)findViewById(R.id.iv_sound_play);
		sb1 = (SeekBar)findViewById(R.id.sb1);
		if(getIntent().hasExtra("wordid"))
			wordid = getIntent().getStringExtra("wordid");
		
		// Back button: with no network it only shows a toast and stays on the screen. Otherwise it
		// ends the tick loop and pauses audio. It then sets boolean_review_Main to true, so onStop
		// takes the OperationAmendTime path instead of the final submit, and closes the screen.
		imageViewback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetWorkUtils.hasInternet(Activity_Word_Detail.this))
					showToast(getResources().getString(
							R.string.Please_check), Toast.LENGTH_LONG);
					else
					{
						boolhandler = false;
						if(mediaPlayer!=null){
							mediaPlayer.pause();
						}
						AppConstants.boolean_review_Main = true;
						finish();
					}
				
			}
		});
		
		
		SharedPreferences sh = getSharedPreferences("SESSION",MODE_PRIVATE);
		sessionid = sh.getString("jid", null);
		// boolhandler is false on a new instance, so this starts one tick thread per activity.
		if(!boolhandler){
			boolhandler = true;
            // Sends the handler a tick about every 100 ms while boolhandler is true. Clearing it
            // from the back button, the back key or onDestroy ends the loop after at most one
            // more message.
            new Thread(){
                
                public void run() {
                    while(boolhandler){
                    	try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 0x123;
                        handler.sendMessage(msg);
                    }
                };
            }.start();  
		}
		
		// The credential list is read with the database opened and closed around the call;
		// username stays null when no credentials are stored.
		db = DBHelper.getInstance(Activity_Word_Detail.this);
		db.open();
		credlist = db.getCredential();
		db.close();
		if(credlist != null && credlist.size() > 0) {
			username = credlist.get(credlist.size() - 1).username;
		}

		// Keeps the paragraph player in step with the seek bar and highlights the sentence that
		// matches the bar position.
		sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb seeks to the dragged position; playback resumes only if it
				// was playing (1), and a paused player (2) stays paused at the new spot.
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
				// Playback is paused while dragging so the audio does not run ahead of the thumb.
				if(playingFlag==1){
					mediaPlayer.pause();
				}
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The timings are sorted by starttime, and each span runs until the next one
				// starts. For starts [0, 2500, 6000] and progress 3000, entry 1 is highlighted;
				// for progress 7000 no earlier range matches, so the loop reaches the last entry
				// and highlights it.
				seekbarprogress=progress;
				if(fdata.audio_time!=null&&fdata.audio_time.size()>0){
					// A position before the first timed sentence shows the paragraph with no
					// highlight.
					if(progress<fdata.audio_time.get(0).starttime){
						tv_paragraph.setText(fdata.paragraph);
					}else{
						for(int i=0;i<fdata.audio_time.size();i++){
							if(i!=fdata.audio_time.size()-1){
								if(progress>=fdata.audio_time.get(i).starttime&&progress<fdata.audio_time.get(i+1).starttime){
									String str = fdata.paragraph;
									// The sentence is located by its first occurrence in the
									// paragraph; Audio_Time builds the paragraph from these same
									// texts, so each one is found there.
									int bstart = str.indexOf(fdata.audio_time.get(i).text);
									int bend = bstart+fdata.audio_time.get(i).text.length();
									SpannableStringBuilder style = new SpannableStringBuilder(str);
									style.setSpan(new BackgroundColorSpan(0xffC73F83), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									tv_paragraph.setText(style);
									break;
								}
							}else{
								String str = fdata.paragraph;
								int bstart = str.indexOf(fdata.audio_time.get(fdata.audio_time.size()-1).text);
								int bend = bstart+fdata.audio_time.get(fdata.audio_time.size()-1).text.length();
								SpannableStringBuilder style = new SpannableStringBuilder(str);
								style.setSpan(new BackgroundColorSpan(0xffC73F83), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv_paragraph.setText(style);
							}
						}
					}
				}
			}
		});
		
		
		// The dictation helper is created once; the mic listener feeds it the word data, and
		// onStop cancels it.
		open_dictation = new open_dictation(this);
		
		// Runs the word fetch and also reports the word-detail screen event through UmengUtils.
		new WordDetail(this, sessionid).execute();
		UmengUtils.to_word_details(Activity_Word_Detail.this);
	}
	/**
	 * Resumes the study-time session if both timestamps are set; otherwise it opens a new one with
	 * start and end both at now and requests a server start time for module "11", the id that
	 * Submittimes writes.
	 */
	@Override
	public void onResume() {
		// Formatting the current time with Time_format and parsing it back gives a millisecond
		// value cut to the precision of that format, which all the timestamps here share.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);   
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间   
		String    str    =    formatter.format(curDate);
		AppConstants.boolean_review_Main=true;
		if(AppConstants.OperationStarttime_review_Main!=0&&AppConstants.Operationendtime_review_Main!=0){
			OperationAmendTime();
		}else{
			AppConstants.boolean_review_Main=false;
			try {
				AppConstants.OperationStarttime_review_Main=formatter.parse(str).getTime();
				AppConstants.Operationendtime_review_Main=AppConstants.OperationStarttime_review_Main;
				new serverStarttimeTask("other", "11").execute();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}
	/**
	 * Closes or extends the study-time session and cancels any dictation still running.
	 */
	@Override
	protected void onStop() {
		sumhandlermic = 999;
		// With boolean_review_Main false, the session ends. The end time moves to now when the gap
		// since the last activity is within OperationInterval; otherwise it grows by only one
		// interval. If the interval were 60000 and the end 100000, stopping at 130000 gives an end
		// of 130000, while stopping at 200000 gives 160000. State "1" then uploads and clears the
		// timestamps.
		if(!AppConstants.boolean_review_Main){
			SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
			Date curDate =  new Date(System.currentTimeMillis());//获取当前时间   
			String str = formatter.format(curDate);
			try {
				if(formatter.parse(str).getTime()-AppConstants.Operationendtime_review_Main<=AppConstants.OperationInterval){
					AppConstants.Operationendtime_review_Main=formatter.parse(str).getTime();
				}else{
					AppConstants.Operationendtime_review_Main+=AppConstants.OperationInterval;
				}
				Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"1",0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			// With boolean_review_Main true, the session is only extended or restarted by
			// OperationAmendTime, and the flag is cleared for the next stop.
			OperationAmendTime();
			AppConstants.boolean_review_Main=false;
		}
		if(open_dictation!=null){
			open_dictation.cancel_dictation();
		}
		super.onStop();
	}
	@Override
    public void onPause() {
        super.onPause();
    }
	/**
	 * Starts the word audio. It searches the cached audio rows of wordid for the row whose audioid
	 * matches fdata.id, ignoring case. A match with a local path plays that file with download
	 * false. A match without a local path, no match by the last row, an empty or null list, or any
	 * exception plays fdata.audio with download true.
	 */
	public void playsound(){
		try {
			
			DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
			db.open();
			List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
			db.close();
			if(localdatalist != null  && localdatalist.size() > 0){
				for(int i = 0;i<localdatalist.size();i++){
					if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
						if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
							playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
							break;
						}
						else{
							playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
							break;
						}
					}
					else if(i==(localdatalist.size()-1))
					{
						try {
							playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			else
				playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
		} catch (Exception e) {
			try {
				playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	/**
	 * Plays a clip on a worker thread. It resolves the URL to a local sound path, reuses or
	 * creates mediaPlayer, and starts playback from onPrepared. On completion it clears playing
	 * and restores the vol icon on the UI thread. On failure of a call with download false, it
	 * calls playAudioFromCard once more with the resolved path.
	 */
	private void playAudioFromCard(String url_,final ImageView iv,final String audioid,final boolean download)  throws Exception{
		final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail.this, url_);
		try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
				synchronized(playerLock){
				// The player is created here if killMediaPlayer has released it.
				if(mediaPlayer==null){
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				if(mediaPlayer!=null)
				mediaPlayer.reset();
				if(mediaPlayer!=null)
				mediaPlayer.setDataSource(local_url);
				try{
					if(mediaPlayer!=null)
					mediaPlayer.prepareAsync();
					}catch(IllegalStateException ise){
							ise.printStackTrace();
					}
				
				if(mediaPlayer!=null)
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(mediaPlayer!=null)
						mediaPlayer.start();
					}
				});
				if(mediaPlayer!=null)
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						
						// Runs on completion of the clip; the icon change is posted to the UI
						// thread because views may only be touched there.
						playing=false;
						Activity_Word_Detail.this.runOnUiThread(new Runnable() {
				            public void run() {
								iv.setImageResource(R.drawable.vol);
				            }
						});
					}
				});
				}
					}catch(Exception e){
						try{
						// Passing true on the retry means a second failure does not recurse again.
						if(!download)
						playAudioFromCard(local_url,iv,audioid,true);
						}catch(Exception e1){
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
			}}).start();
				
			}catch(IllegalStateException e){
				e.printStackTrace();
		}
	}
	/**
	 * Paragraph version of playAudioFromCard, run the same way. On completion it sets playingFlag
	 * to 0 and shows weiyu_pause on the UI thread. The handler then moves the flag to 3, or back
	 * to 1, on its next tick.
	 */
	private void playAudioFromCardplay(String url_,final ImageView iv,final String audioid,final boolean download)  throws Exception{
		final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail.this, url_);
		try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
				synchronized(playerLock){
				if(mediaPlayer==null){
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				if(mediaPlayer!=null)
				mediaPlayer.reset();
				if(mediaPlayer!=null)
				mediaPlayer.setDataSource(local_url);
				try{
					if(mediaPlayer!=null)
					mediaPlayer.prepareAsync();
					}catch(IllegalStateException ise){
							ise.printStackTrace();
					}
				if(mediaPlayer!=null)
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(mediaPlayer!=null)
						mediaPlayer.start();
					}
				});
				if(mediaPlayer!=null)
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						playing=false;
						Activity_Word_Detail.this.runOnUiThread(new Runnable() {
				            public void run() {
								playingFlag=0;
								iv.setImageResource(R.drawable.weiyu_pause);
				            }
						});
					}
				});
				}
					}catch(Exception e){
						try{
						if(!download)
						playAudioFromCardplay(local_url,iv,audioid,true);
						}catch(Exception e1){
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
			}}).start();
				
			}catch(IllegalStateException e){
				e.printStackTrace();
		}
	}
	/**
	 * Stops and releases both players under playerLock and sets them to null. Each prepare and
	 * stop call sits in its own try block, so an IllegalStateException there does not skip reset
	 * and release.
	 */
	private void killMediaPlayer() {
		synchronized(playerLock){
		if(mediaPlayer!=null){
			try{
				try{
					mediaPlayer.prepareAsync();
					mediaPlayer.stop();
				}catch(IllegalStateException ise){
					ise.printStackTrace();
				}
				mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(md!=null){
			try{
				try{
					md.prepareAsync();
					md.stop();
				}catch(IllegalStateException ise){
					ise.printStackTrace();
				}
				md.reset();
			md.release();
			md = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		}
	}
	/**
	 * Clearing boolhandler ends the tick thread after at most one more message.
	 */
	@Override
	protected void onDestroy() {
		boolhandler = false;
		// The handler is created on the main thread, so the release is posted to its queue with a
		// 1 ms delay and runs after onDestroy has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				killMediaPlayer();
				
			}
		}, 1);
		super.onDestroy();
	}
	/**
	 * The recorder listeners are cleared before stop, and every exception from stop is logged.
	 * This ensures reset and release always run, after which the recorder is set to null.
	 */
	private void stopRecording(){
		if(null != recorder){
			try{
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				recorder.stop();
			}catch(IllegalStateException e){
				 Log.i("Exception",Log.getStackTraceString(e));
			}catch(RuntimeException e){
				 Log.i("Exception",Log.getStackTraceString(e));
			}catch(Exception e){
				 Log.i("Exception",Log.getStackTraceString(e));
			}
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if(md != null){
			md.stop();
			md.release();
			md = null;
		}
		
	}
	/**
	 * md is created on the calling thread if needed. It is then reset, loaded and prepared
	 * synchronously on a worker thread so the caller does not block. The completion listener is
	 * attached even when preparing fails.
	 */
	private void PlayRecording(final String audiopath, final MediaPlayer.OnCompletionListener listener){
		if(md == null)
			md = new MediaPlayer();
			
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
				md.reset();
				md.setDataSource(audiopath);		//录音文件的存放路径
				md.prepare();
				md.start();
				}catch(Exception e){
					e.printStackTrace();
				}
				md.setOnCompletionListener(listener);
			}
		}).start();
	}
	
	/**
	 * A first press of the back key does what the back button does, without the network check, and
	 * returns true to consume the key; other keys and repeats go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { /* 如果为返回键 */
			boolhandler = false;
			if(mediaPlayer!=null){
				mediaPlayer.pause();
			}
			AppConstants.boolean_review_Main = true;
			finish();
		}else{
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
	
	/**
	 * Loads the word in the background into the shared fdata field and binds the card once the
	 * data arrives.
	 */
	public class WordDetail extends AsyncTask<Void, Void, Void> {

		String responsestring, jsessionid;
		Context c;
		String URL;

		public WordDetail(Context con,String jsessionid) {
			this.c= con;
			this.jsessionid = jsessionid;
			// The request URL is MAIN_URL followed by the file name of the WORD_DETAIL request.
			URL = AppConstants.MAIN_URL + HttpRequester.WORD_DETAIL.getFileName(); 
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// fdata is written here on the worker thread and read only after onPostExecute runs on
			// the UI thread.
			fdata = JsonParser.wordDetail(jsessionid,URL,wordid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A word with a category, and with both paragraph and explanation longer than four
			// characters, first loads sentence timings through Audio_Time, which then binds the
			// card. Any other non-null result is bound directly below.
			if(fdata !=null && fdata.name!=null && fdata.paragraph!=null && fdata.paragraph.length()>4
					&& fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4 && fdata.category!=null){
				new Audio_Time(fdata.category).execute();
			}else if(fdata !=null){
				relativeLayout1.setVisibility(View.VISIBLE);
				// This block matches the binding in Audio_Time.onPostExecute, without rebuilding
				// the paragraph from timings.
				firstrecording = getHekper(username,fdata.name,Activity_Word_Detail.this);
				if(fdata.paragraph!=null && fdata.paragraph.length()>4
						&& fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4){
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
				
				// Closes the paragraph panel. Every "/paragraph" segment in the audio URL becomes
				// "/mp3", so the next play fetches the word clip again. When the close animation
				// ends, iv_sound returns, the flag goes to 0, the bar goes to the start and the
				// player pauses.
				tv_micro_discourse3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppConstants.boolean_review_Main=false;
						OperationAmendTime();
						discourseClick=2;
						String add = fdata.audio.replaceAll("/paragraph", "/mp3");
			            fdata.audio=add;
						
						relativeLayout_1.setVisibility(View.VISIBLE);
						
						Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail.this, R.anim.activity_close);
						relativeLayout_2.startAnimation(animation1);
						relativeLayout_2.setVisibility(View.GONE);
						animation1.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								iv_sound.setVisibility(View.VISIBLE);
								playingFlag=0;
								sb1.setProgress(0);
								if(mediaPlayer!=null){
								mediaPlayer.pause();
								}
							}
						});
					}
				});
				
				// Play button of the panel: from 0 or 3 it starts the paragraph audio, from 1 it
				// saves the position on the bar and pauses, and from 2 it resumes.
				iv_sound_play_lin.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppConstants.boolean_review_Main=false;
						OperationAmendTime();
						iv_sound_play.startAnimation(startBlicking1());
						if(playingFlag==0||playingFlag==3){
							playingFlag=1;
							iv_sound_play.setImageResource(R.drawable.weiyu_pause);
							try {
								DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
								db.open();
								List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
								db.close();
								if(localdatalist != null  && localdatalist.size() > 0){
									for(int i = 0;i<localdatalist.size();i++){
										if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
											if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
												// A cached row only picks the download flag here;
												// the paragraph clip is always addressed by
												// fdata.audio, which holds the "/paragraph" URL
												// while the panel is open.
												playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
												break;
											}
											else{
												playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
												break;
											}
										}
										else if(i==(localdatalist.size()-1))
										{
											try {
												playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}
								}
								else
									playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
							} catch (Exception e) {
								try {
									playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							}
						}else if(playingFlag==1){
							// The bar is updated from the player before pausing, because the
							// handler stops updating it once the flag leaves 1.
							int abb= mediaPlayer.getCurrentPosition();
							sb1.setMax(mediaPlayer.getDuration());
							sb1.setProgress(abb); 
							playingFlag=2;
							iv_sound_play.setImageResource(R.drawable.weiyu_play);
							if(mediaPlayer!=null){
								mediaPlayer.pause();
								}
						}else if(playingFlag==2){
							playingFlag=1;
							iv_sound_play.setImageResource(R.drawable.weiyu_pause);
							if(mediaPlayer!=null){
								mediaPlayer.start();
								}
						}
					}
				});
				//录音
						iv_mic.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getX() < -100 || event.getY() < -100) { /*触摸屏幕之外*/
										iv_mic_position = 1;
									} else {
										iv_mic_position = 0;
									}
									if (null != open_dictation)
										open_dictation.mic_position(iv_mic_position);
									if(event.getAction() == MotionEvent.ACTION_DOWN) {/*按住事件发生后执行代码的区域*/
										if (null != open_dictation) {
											// The dictation helper gets the user, word, session
											// and audio URL before it starts; the players are then
											// released so playback does not overlap the recording.
											open_dictation.update_data(username, fdata.name, sessionid, fdata.audio, iv_mic);
											open_dictation.start_dictation();
											killMediaPlayer();
										}

									} else if (event.getAction() == MotionEvent.ACTION_UP) { /*松开事件发生后执行代码的区域*/
										iv_mic.setImageResource(R.drawable.mic);
										if(iv_mic_position == 0) {
											if(open_dictation!=null){
												open_dictation.cancel_stopListening();
											}
										} else {
											if(open_dictation!=null)
												open_dictation.cancel_dictation();
										}

									} else if (event.getAction() == MotionEvent.ACTION_MOVE) { /*移动事件发生后执行代码的区域*/
										
									} else {
										if (null != open_dictation)
											open_dictation.cancel_dictation();
									}
									// Returning true from ACTION_DOWN is what makes the view
									// receive the later move and up events.
									return true;
								}
							});
						// Toggles the word audio: the first tap plays the cached local file when
						// one exists, otherwise the remote clip; the next tap restores the vol
						// icons and releases both players.
						iv_sound.setOnClickListener(new OnClickListener() {
						    @Override
						    public void onClick(View v) {
						    	AppConstants.boolean_review_Main=false;
								OperationAmendTime();
						  	    iv_sound.startAnimation(startBlicking1());
						    	if(!playing) {
						    		playing = true;
						                iv_sound.setImageResource(R.drawable.spk_blue);
						                iv_sound.setImageResource(R.drawable.spk_blue);
						                try {
										DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
										db.open();
										List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
										db.close();
										if(localdatalist != null  && localdatalist.size() > 0){
											for(int i = 0;i<localdatalist.size();i++){
												if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
													if(localdatalist.get(i).localaudio != null
															&& localdatalist.get(i).localaudio.length() > 0){
														playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
													}else{
														playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
													}
													break;
												}
												else if(i==(localdatalist.size()-1))
												{
													try {
														playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
													} catch (Exception e1) {
														e1.printStackTrace();
													}
												}
											}
										}
										else
											playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
					} catch (Exception e) {
						try {
							playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
						               
						    	} else {
						    		playing = false;
						                iv_sound.setImageResource(R.drawable.vol);
						                iv_sound1.setImageResource(R.drawable.vol);
						    		killMediaPlayer();
						    	}
						    }
						});
						// A bitmap stored on the device is used first; when none is found, Picasso
						// loads the image URL into the view.
						if(fdata.imagepath != null && fdata.imagepath.length() > 0) {
							Bitmap image_bmp= ResourceUtils.getLocalBitmap(Activity_Word_Detail.this,fdata.imagepath);
							if(image_bmp!=null){
								image_i.setImageBitmap(image_bmp);
							}else{
								Picasso.with(Activity_Word_Detail.this)
									.load(fdata.imagepath)
									.into(image_i);
							}
						}
						if(fdata.meaning != null && fdata.meaning.length() > 0) {
							tv_title1.setText(fdata.meaning);
						}
						if (fdata.name != null && fdata.name.length() > 0) {
							tv_about.setText(fdata.name);
						}
						if(fdata.example != null && fdata.example.length() > 0) {
							tv_desc.setText(fdata.example);
							tv_desc1.setText(fdata.example);
						}
						if(fdata.exampleExplain != null && fdata.exampleExplain.length() > 0) {
							tv_desc3.setText(fdata.exampleExplain);
						}
						// Only the icons change here, because both star views were set GONE in
						// onCreate.
						if(fdata.favorite.equalsIgnoreCase("true"))
					        {
						    	iv_star.setImageResource(R.drawable.top4);
						    	iv_star1.setImageResource(R.drawable.top4);
					        }
					        else
					        {
					        	iv_star.setImageResource(R.drawable.star);
					        	iv_star1.setImageResource(R.drawable.star);
					        }
			}
			// Starts the word audio for both branches above, before Audio_Time has finished.
			playsound();
		}
	}
	/*	1.点击，2.滑动
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch counts as activity for the study timer. A release that moved less than 10 px
		// on both axes is a tap: down at (100,500) and up at (105,496) gives -5 and 4. When a
		// paragraph exists, a tap on the paragraph area opens the panel and other taps flip the
		// card. An upward swipe of more than 50 px opens the panel and a downward one closes it.
		// Without a paragraph, every release flips the card and replays the word audio.
		AppConstants.boolean_review_Main=false;
		OperationAmendTime();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			if(discourseExist==1){
				if (x1-x2<10 && x1-x2>-10 && y1-y2<10 && y1-y2>-10) {
					// The tap opens the panel only when all of these hold: it falls within the
					// horizontal span of tv_micro_discourse, its y lies within 30 px above the
					// bottom strip or lower, the panel is not open and the front face is showing.
					if(x1 > tv_micro_discourse.getX() && x1 < tv_micro_discourse.getX() + tv_micro_discourse.getWidth()
							&& y1 > relativeRoot.getHeight()-linlay_micro_discourse.getHeight()-30
							&& discourseClick!=1 && relativeLayout1.getVisibility()!=View.GONE){
						discourseCoordinates=1;
						
						discourseClick=1;
						// Every "/mp3" segment in the audio URL becomes "/paragraph", so the panel
						// plays the paragraph clip; closing the panel reverses this.
						String add = fdata.audio.replaceAll("/mp3", "/paragraph");
			            fdata.audio=add;
						
						relativeLayout_2.setVisibility(View.VISIBLE);
						relativeLayout_1.setVisibility(View.GONE);
						
						Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail.this, R.anim.activity_open);
						relativeLayout_2.startAnimation(animation1);
						iv_sound_play.startAnimation(startBlicking1());
						// The flag and pause icon are set before the audio starts, so the handler
						// begins moving the bar as soon as the player exists.
						playingFlag=1;
						iv_sound_play.setImageResource(R.drawable.weiyu_pause);
						animation1.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								iv_sound.setVisibility(View.GONE);
								try {
									DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
									db.open();
									List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
									db.close();
									if(localdatalist != null  && localdatalist.size() > 0){
										for(int i = 0;i<localdatalist.size();i++){
											if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
												if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
													break;
												}
												else{
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
													break;
												}
											}
											else if(i==(localdatalist.size()-1))
											{
												try {
													playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										}
									}
									else
										playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
								} catch (Exception e) {
									try {
										playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									e.printStackTrace();
								}
							}
						});
					}else{
						// Any other tap releases the players and, unless the panel is open,
						// restarts the word audio before flipping the card.
						killMediaPlayer();
						if(discourseClick!=1){
							try {
								DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
								db.open();
								List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
								db.close();
								if(localdatalist != null  && localdatalist.size() > 0){
									for(int i = 0;i<localdatalist.size();i++){
										if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
											if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
												playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
												break;
											}
											else{
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
												break;
											}
										}
										else if(i==(localdatalist.size()-1))
										{
											try {
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}
								}
								else
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
							} catch (Exception e) {
								try {
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							}
						}
						FlipAnimation flipAnimation = new FlipAnimation(relativeLayout1, relativeLayout2);
						// When the front face is hidden, the card is already on its back, so the
						// flip runs in reverse.
						if (relativeLayout1.getVisibility() == View.GONE) {
							flipAnimation.reverse();
						}
						relativeRoot.startAnimation(flipAnimation);
						// A running paragraph is paused with its position saved on the bar, as the
						// play button does from state 1.
						if(playingFlag==0||playingFlag==3){
							
						}else if(playingFlag==1){
							int abb= mediaPlayer.getCurrentPosition();
							sb1.setMax(mediaPlayer.getDuration());
							sb1.setProgress(abb); 
							playingFlag=2;
							iv_sound_play.setImageResource(R.drawable.weiyu_play);
							if(mediaPlayer!=null){
								mediaPlayer.pause();
								}
						}
					}
				} else {
					if (discourseClick == 1) {
						
						// While the panel is open, only a downward drag of more than 50 px closes
						// it; for example, y from 300 to 400 is 100.
						if(y2-y1>50){
							
							discourseClick=2;
							
							String add = fdata.audio.replaceAll("/paragraph", "/mp3");
				            fdata.audio=add;
							relativeLayout_1.setVisibility(View.VISIBLE);
							
							
							Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail.this, R.anim.activity_close);
							relativeLayout_2.startAnimation(animation1);
							relativeLayout_2.setVisibility(View.GONE);
							animation1.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									iv_sound.setVisibility(View.VISIBLE);
									playingFlag=0;
									sb1.setProgress(0);
									if(mediaPlayer!=null){
									mediaPlayer.pause();
									}
								}
							});
						}
						
					} else {
						
						// While the panel is closed, an upward drag of more than 50 px opens it,
						// for example y from 400 to 300; horizontal swipes do nothing.
						if(y1-y2>50){
							discourseClick=1;
							String add = fdata.audio.replaceAll("/mp3", "/paragraph");
				            fdata.audio=add;
							relativeLayout_2.setVisibility(View.VISIBLE);
							relativeLayout_1.setVisibility(View.GONE);
							
							Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail.this, R.anim.activity_open);
							relativeLayout_2.startAnimation(animation1);
							iv_sound_play.startAnimation(startBlicking1());
							playingFlag=1;
							iv_sound_play.setImageResource(R.drawable.weiyu_pause);
							animation1.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									iv_sound.setVisibility(View.GONE);
									try {
										DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
										db.open();
										List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
										db.close();
										if(localdatalist != null  && localdatalist.size() > 0){
											for(int i = 0;i<localdatalist.size();i++){
												if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
													if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
														break;
													}
													else{
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
														break;
													}
												}
												else if(i==(localdatalist.size()-1))
												{
													try {
														playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
													} catch (Exception e1) {
														e1.printStackTrace();
													}
												}
											}
										}
										else
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
									} catch (Exception e) {
										try {
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										e.printStackTrace();
									}
								}
							});
						}
						
					}
				}
			}else{
				// Without a paragraph, every release, tap or swipe, replays the word audio and
				// flips the card.
				killMediaPlayer();
				try {
					DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
					db.open();
					List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
					db.close();
					if(localdatalist != null  && localdatalist.size() > 0){
						for(int i = 0;i<localdatalist.size();i++){
							if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
								if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
									playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
									break;
								}
								else{
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
									break;
								}
							}
							else if(i==(localdatalist.size()-1))
							{
								try {
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					else
						playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
				} catch (Exception e) {
					try {
						playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				FlipAnimation flipAnimation = new FlipAnimation(relativeLayout1, relativeLayout2);
				if (relativeLayout1.getVisibility() == View.GONE) {
					flipAnimation.reverse();
				}
				relativeRoot.startAnimation(flipAnimation);
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Opens the database, reads the first-recording value for the user and word name, closes it
	 * and returns the value.
	 */
	public int getHekper(String username,String fdataname,Context c) {
		int firstrecording=0;
		DBHelper db = DBHelper.getInstance(c);
		db.open();
		firstrecording = db.getfirstrecording(username,fdataname);
		db.close();
		return firstrecording;
	}
	/**
	 * Called on every user action to keep the study session going. If OperationInterval were
	 * 60000, with start 10000 and end 70000, an action at 100000 is within the interval: the end
	 * becomes 100000 and state "0" writes 90 s. An action at 200000 is too late: the end becomes
	 * 130000, state "2" writes 120 s, the session restarts at 200000 and a new server start time
	 * is requested.
	 */
	private void OperationAmendTime(){
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		try {
			long millionSeconds = formatter.parse(str).getTime();
			if(AppConstants.OperationStarttime_review_Main!=0&&AppConstants.Operationendtime_review_Main!=0){
				if(millionSeconds-AppConstants.Operationendtime_review_Main<=AppConstants.OperationInterval){
					AppConstants.Operationendtime_review_Main=millionSeconds;
					Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"0",0);
				}else{
					AppConstants.Operationendtime_review_Main+=AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"2",millionSeconds);
					new serverStarttimeTask("other", "11").execute();
				}
			}else{
				AppConstants.OperationStarttime_review_Main=millionSeconds;
				AppConstants.Operationendtime_review_Main=millionSeconds;
				new serverStarttimeTask("other", "11").execute();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes one ModuleTime row for module "11". Its duration is in whole seconds from integer
	 * division, so 90500 ms is stored as "90". State "0" only writes the row. State "1" also
	 * uploads the pending rows of the user, or shows a toast when offline, and then zeroes both
	 * timestamps. State "2" with a non-zero time restarts the session at that time and uploads the
	 * same way.
	 */
	private void Submittimes(long Starttime,long endtime,String sum,long millionSeconds){
		DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "11";
		m.unitId = data.unitId;
		m.serverStartTime = ""+AppConstants.serverStarttime11;
		m.endTime = ""+endtime;
		m.duration = ""+(endtime-Starttime)/1000;
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		// The timestamps are zeroed whether or not the upload ran, so onResume opens a fresh
		// session next time.
		if(sum.equals("1")){
			if(!NetWorkUtils.hasInternet(Activity_Word_Detail.this)){
				showToast(getResources().getString(
						R.string.Please_check), Toast.LENGTH_LONG);
			}else{
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(Activity_Word_Detail.this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if(Moduletime!=null && Moduletime.size()>0){
					for(int i=0;i<Moduletime.size();i++){
						// Each pending row gets its own upload task.
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
			AppConstants.OperationStarttime_review_Main=0;
			AppConstants.Operationendtime_review_Main=0;
		}
		if(sum.equals("2")&&millionSeconds!=0){
			AppConstants.OperationStarttime_review_Main=millionSeconds;
			AppConstants.Operationendtime_review_Main=millionSeconds;
			if(!NetWorkUtils.hasInternet(Activity_Word_Detail.this)){
				showToast(getResources().getString(
						R.string.Please_check), Toast.LENGTH_LONG);
			}else{
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(Activity_Word_Detail.this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if(Moduletime!=null && Moduletime.size()>0){
					for(int i=0;i<Moduletime.size();i++){
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
		}
	}
	/**
	 * Uploads one ModuleTime row with the current session id.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {

		String sessionid;
		ModuleTime Moduletime;

		public SubmittimeTasks(ModuleTime Moduletime) {
			this.Moduletime = Moduletime;
		}

		@Override
		protected void onPreExecute() {
			SharedPreferences sh = getSharedPreferences("SESSION",MODE_PRIVATE);
			// The session id is read on the UI thread before the background upload; it falls back
			// to an empty string when absent.
			sessionid = sh.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser.new_Uploaddata_time(Moduletime, sessionid, Activity_Word_Detail.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * Downloads the sentence timings of the paragraph into fdata.audio_time, rebuilds the
	 * paragraph text from them, and binds the card as WordDetail does.
	 */
	public class Audio_Time extends AsyncTask<Void, Void, Void> {

		String category,getUrl;

		public Audio_Time(String category) {
			this.category= category;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Primary-category words use WEIYUPIAN_DATA + name + ".json"; all others insert
			// "chuzhong/" before the name.
			if(category.equals(AppConstants.category_primary)){
				getUrl=AppConstants.WEIYUPIAN_DATA+fdata.name+".json";
			}else{
				getUrl=AppConstants.WEIYUPIAN_DATA+"chuzhong/"+fdata.name+".json";
			}

			try {
				getUrl = new String(getUrl.getBytes("UTF-8"),"UTF-8");
				String json = MyHttpUtils.getTextFromUrl(getUrl);
				JSONArray jo = new JSONArray(json);
				int n = jo.length();
				List<audio_time> audio_time = new ArrayList<audio_time>();
				// Each array element becomes one audio_time; a missing "text" or "starttime" keeps
				// the default value of that field.
				for (int i = 0; i < n; i++) {
					audio_time time = new audio_time();
					JSONObject ja = jo.getJSONObject(i);
					if(ja.has("text")){
						time.text = ja.getString("text");
					}
					if(ja.has("starttime")){
						time.starttime = ja.getInt("starttime");
					}
					audio_time.add(time);
				}
				// The list is assigned only after the whole array parses, so a failed download or
				// parse leaves fdata.audio_time unchanged.
				fdata.audio_time = audio_time;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			relativeLayout1.setVisibility(View.VISIBLE);
			// The paragraph is rebuilt by joining the timed texts in order, so ["Hi. ", "Bye."]
			// gives "Hi. Bye." and each text can be found again by the seek bar highlighting.
			if(fdata.audio_time!=null){
				String paragraph="";
				for(int i=0;i<fdata.audio_time.size();i++){
					paragraph+=fdata.audio_time.get(i).text;
				}
				fdata.paragraph=paragraph;
			}
			firstrecording = getHekper(username,fdata.name,Activity_Word_Detail.this);
			// The length checks run on the rebuilt paragraph, so four characters or fewer of timed
			// text hide the panel entry and set discourseExist to 2.
			if(fdata.paragraph!=null && fdata.paragraph.length()>4
					&& fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4){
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
					AppConstants.boolean_review_Main=false;
					OperationAmendTime();
					discourseClick=2;
					String add = fdata.audio.replaceAll("/paragraph", "/mp3");
		            fdata.audio=add;
					
					relativeLayout_1.setVisibility(View.VISIBLE);
					
					Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail.this, R.anim.activity_close);
					relativeLayout_2.startAnimation(animation1);
					relativeLayout_2.setVisibility(View.GONE);
					animation1.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							iv_sound.setVisibility(View.VISIBLE);
							playingFlag=0;
							sb1.setProgress(0);
							if(mediaPlayer!=null){
							mediaPlayer.pause();
							}
						}
					});
				}
			});
			
			iv_sound_play_lin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppConstants.boolean_review_Main=false;
					OperationAmendTime();
					iv_sound_play.startAnimation(startBlicking1());
					if(playingFlag==0||playingFlag==3){
						playingFlag=1;
						iv_sound_play.setImageResource(R.drawable.weiyu_pause);
						try {
							DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
							db.open();
							List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
							db.close();
							if(localdatalist != null  && localdatalist.size() > 0){
								for(int i = 0;i<localdatalist.size();i++){
									if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
										if(localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0){
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,false);
											break;
										}
										else{
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
											break;
										}
									}
									else if(i==(localdatalist.size()-1))
									{
										try {
											playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							}
							else
								playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
						} catch (Exception e) {
							try {
								playAudioFromCardplay(fdata.audio,iv_sound_play,fdata.id,true);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}else if(playingFlag==1){
						int abb= mediaPlayer.getCurrentPosition();
						sb1.setMax(mediaPlayer.getDuration());
						sb1.setProgress(abb); 
						playingFlag=2;
						iv_sound_play.setImageResource(R.drawable.weiyu_play);
						if(mediaPlayer!=null){
							mediaPlayer.pause();
							}
					}else if(playingFlag==2){
						playingFlag=1;
						iv_sound_play.setImageResource(R.drawable.weiyu_pause);
						if(mediaPlayer!=null){
							mediaPlayer.start();
							}
					}
				}
			});
			//录音
			iv_mic.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getX() < -100 || event.getY() < -100) { /*触摸屏幕之外*/
							iv_mic_position = 1;
						} else {
							iv_mic_position = 0;
						}
						if (null != open_dictation)
							open_dictation.mic_position(iv_mic_position);
						if(event.getAction() == MotionEvent.ACTION_DOWN) {/*按住事件发生后执行代码的区域*/
							if (null != open_dictation) {
								open_dictation.update_data(username, fdata.name, sessionid, fdata.audio, iv_mic);
								open_dictation.start_dictation();
								killMediaPlayer();
							}

						} else if (event.getAction() == MotionEvent.ACTION_UP) { /*松开事件发生后执行代码的区域*/
							iv_mic.setImageResource(R.drawable.mic);
							if(iv_mic_position == 0) {
								if(open_dictation!=null){
									open_dictation.cancel_stopListening();
								}
							} else {
								if(open_dictation!=null)
									open_dictation.cancel_dictation();
							}

						} else if (event.getAction() == MotionEvent.ACTION_MOVE) { /*移动事件发生后执行代码的区域*/
							
						} else {
							if (null != open_dictation)
								open_dictation.cancel_dictation();
						}
						return true;
					}
				});
			iv_sound.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	AppConstants.boolean_review_Main=false;
			    	OperationAmendTime();
			  	    iv_sound.startAnimation(startBlicking1());
			    	if(!playing) {
			    		playing = true;
					                iv_sound.setImageResource(R.drawable.spk_blue);
			                iv_sound.setImageResource(R.drawable.spk_blue);
			                try {
								DBHelper db = DBHelper.getInstance(Activity_Word_Detail.this);
								db.open();
								List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
								db.close();
								if(localdatalist != null  && localdatalist.size() > 0){
									for(int i = 0;i<localdatalist.size();i++){
										if(localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)){
											if(localdatalist.get(i).localaudio != null
													&& localdatalist.get(i).localaudio.length() > 0){
												playAudioFromCard(localdatalist.get(i).localaudio,iv_sound,fdata.id,false);
											}else{
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											}
											break;
										}
										else if(i==(localdatalist.size()-1))
										{
											try {
												playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}
								}
								else
									playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
			} catch (Exception e) {
				try {
					playAudioFromCard(fdata.audio,iv_sound,fdata.id,true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			               
			    	} else {
			    		playing = false;
			                iv_sound.setImageResource(R.drawable.vol);
			                iv_sound1.setImageResource(R.drawable.vol);
			    		killMediaPlayer();
			    	}
			    }
			});
			if(fdata.imagepath != null && fdata.imagepath.length() > 0) {
				Bitmap image_bmp= ResourceUtils.getLocalBitmap(Activity_Word_Detail.this,fdata.imagepath);
				if(image_bmp!=null){
					image_i.setImageBitmap(image_bmp);
				}else{
					Picasso.with(Activity_Word_Detail.this)
						.load(fdata.imagepath)
						.into(image_i);
				}
			}
			if(fdata.meaning != null && fdata.meaning.length() > 0) {
				tv_title1.setText(fdata.meaning);
			}
			if (fdata.name != null && fdata.name.length() > 0) {
				tv_about.setText(fdata.name);
			}
			if(fdata.example != null && fdata.example.length() > 0) {
				tv_desc.setText(fdata.example);
				tv_desc1.setText(fdata.example);
			}
			if(fdata.exampleExplain != null && fdata.exampleExplain.length() > 0) {
				tv_desc3.setText(fdata.exampleExplain);
			}
			if(fdata.favorite.equalsIgnoreCase("true"))
		        {
		        	iv_star.setImageResource(R.drawable.top4);
		        	iv_star1.setImageResource(R.drawable.top4);
		        }
		        else
		        {
		        	iv_star.setImageResource(R.drawable.star);
		        	iv_star1.setImageResource(R.drawable.star);
		        }
		}
		
	}
	
	// Polls every 100ms from the worker thread to sync the seek bar and play button with the paragraph player
	private Handler handler = new Handler() {
		// Runs on the UI thread for each tick of the thread started in onCreate.
		public void handleMessage(Message msg) {
			if(msg.what==0x123){
			// While playing with the panel open, the bar takes the player duration as its maximum
			// and the position as its progress. This also fires onProgressChanged, which moves the
			// highlight.
			if (playingFlag == 1 && mediaPlayer != null && (
			relativeLayout_2.getVisibility() != View.GONE)) {
		
			int curIndex = mediaPlayer.getCurrentPosition();
			sb1.setMax(mediaPlayer.getDuration());
			sb1.setProgress(curIndex); 
			
		}
		// A finished clip (flag 0) with the panel open and the position past 3000 ms, or with no
		// player at all, resets the bar and icon and moves the flag to 3.
		if(playingFlag==0&&(relativeLayout_2.getVisibility() != View.GONE)
				&&(mediaPlayer!=null)&&(mediaPlayer.getCurrentPosition()>3000)){
			sb1.setProgress(0); 
			iv_sound_play.setImageResource(R.drawable.weiyu_play);
			playingFlag=3;
		}
		if(playingFlag==0&&(relativeLayout_2.getVisibility() != View.GONE)&&(mediaPlayer==null)){
			sb1.setProgress(0); 
			iv_sound_play.setImageResource(R.drawable.weiyu_play);
			playingFlag=3;
		}
		// Any other 0 with a live player, for example after the panel was closed, becomes 1 on
		// this tick.
		if(playingFlag==0&&(mediaPlayer!=null)&(playingFlag!=3)){
			playingFlag=1;
		}
		
		// While the flag is 3, each tick keeps the bar at the start and the play icon showing.
		if(playingFlag==3){
			sb1.setProgress(0); 
			iv_sound_play.setImageResource(R.drawable.weiyu_play);
		}
			}
		};};
		/**
		 * Volatile, so the tick thread sees the clear made on the UI thread by the back button,
		 * the back key or onDestroy.
		 */
		private volatile boolean boolhandler=false;
		private boolean boolhandlermic=false;
		int sumhandlermic=0;
		/**
		 * 1 when the last mic touch lay more than 100 px left of or above the view, else 0; on
		 * release it decides between stopping and cancelling dictation.
		 */
		int iv_mic_position = 0;
	
}
