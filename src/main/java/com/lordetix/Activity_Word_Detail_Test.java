/*
 * Shows one word's detail card and plays its audio. WordDetail fetches the record for wordid into
 * the shared field fdata; its onPostExecute then either binds the views itself or chains
 * Audio_Time, which first downloads per-segment timings and rebuilds the paragraph from them.
 * Touches on the activity flip the card, replay the word audio, or open and close a paragraph
 * panel whose audio has a seek bar that highlights the segment being played. Word and paragraph
 * audio share one MediaPlayer: playAudioFromCard and playAudioFromCardplay start it on worker
 * threads, killMediaPlayer releases it, and a thread started in onCreate posts a tick every 100 ms
 * that keeps the seek bar and playingFlag in step with the player. Each user action also feeds a
 * usage interval kept in static AppConstants fields, which OperationAmendTime and Submittimes
 * store as ModuleTime rows and upload; onResume opens an interval and onStop closes it, while
 * holding the mic icon runs dictation through open_dictation.
 */
package com.lordetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
 * Builds on ActivityBase, whose wrapper layout, header text, back arrow, bottom bar, showToast,
 * startBlicking1 and serverStarttimeTask are used here; onCreate inflates this screen's own layout
 * into that wrapper.
 */
public class Activity_Word_Detail_Test extends ActivityBase{
    /**
     * Root of activity_word_detail, inflated without a parent and then added to ActivityBase's
     * wrapper.
     */
    RelativeLayout addv;
    /**
     * iv_sound toggles the word audio and is hidden while the paragraph panel is open; the two
     * star icons are hidden in onCreate but still receive the favorite icon when the data is
     * bound.
     */
    ImageView iv_sound ,iv_sound1,iv_sound2, image_i, iv_star, iv_star1,iv_mic;
    RelativeLayout relativeRoot;
    /**
     * Front and back faces handed to FlipAnimation. Both start hidden and relativeLayout1 is shown
     * once the word data has been bound, so its visibility also tells onTouchEvent which face is
     * up.
     */
    LinearLayout relativeLayout1, relativeLayout2;
    TextView tv_about, tv_title1, tv_desc, tv_desc1, tv_desc3;
    LayoutInflater  inflater;
    /**
     * Down point (x1, y1) and up point (x2, y2) of the last touch on the activity, compared in
     * onTouchEvent to tell a tap from a swipe.
     */
    float x1, x2, y1, y2;
    /**
     * Word record filled by WordDetail on a worker thread, then read and changed by Audio_Time,
     * every listener and the seek bar; it is null until that task has run, and its audio field is
     * rewritten whenever the paragraph panel opens or closes.
     */
    FlashCardBean fdata;
    DBHelper db;
    /**
     * sessionid comes from the SESSION preferences and is null when no jid is stored; wordid stays
     * empty unless the launching intent carries a wordid extra.
     */
    String sessionid = "",wordid = "";
    /**
     * Toggle state of the word audio button, set by iv_sound's listener and cleared on completion
     * or error in playAudioFromCard.
     */
    boolean playing = false;
    /**
     * The single player shared by word and paragraph audio. The play methods recreate it when it
     * is null and killMediaPlayer releases it and sets it to null, both while holding the
     * activity's monitor.
     */
    private MediaPlayer mediaPlayer;
    private int recordflag = 0;
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".m4a";
    private MediaRecorder recorder = null;
    private int currentFormat = 0;
    private int output_formats[] = { MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP };
    private String file_exts = AUDIO_RECORDER_FILE_EXT_3GP;
    /**
     * Bottom strip whose height, subtracted from the root's height, bounds the tap area of
     * tv_micro_discourse in onTouchEvent.
     */
    private LinearLayout linlay_micro_discourse;
    /**
     * relativeLayout_2 is the paragraph panel: VISIBLE while open and GONE when closed, and the
     * handler only drives the seek bar while it is not GONE. relativeLayout_1 is shown and hidden
     * opposite to it.
     */
    private LinearLayout relativeLayout_1;
    private LinearLayout relativeLayout_2;
    private RelativeLayout iv_sound_play_lin;
    private ImageView iv_sound_play;
    private TextView tv_paragraph,tv_paragraphExplain;
    private ImageView tv_micro_discourse,tv_micro_discourse3;
    /**
     * Paragraph playback state read by the handler tick. The paragraph button moves 0 or 3 to 1, 1
     * to 2 and 2 back to 1; opening the panel sets 1, the closing animation sets 0, and completion
     * or an error in playAudioFromCardplay sets 3.
     */
    private int playingFlag=0;
    /**
     * Panel state: 0 before any use, 1 while the paragraph panel is open, 2 after it was closed. A
     * value of 1 blocks the tap target from reopening the panel, stops a card tap from replaying
     * the word audio, and makes a vertical swipe close the panel rather than open it.
     */
    private int discourseClick=0;
    /**
     * 0 until data is bound, then 1 when both the paragraph and its explanation are longer than 4
     * characters and 2 otherwise. Only 1 enables the panel tap target and swipes; with any other
     * value every touch-up flips the card.
     */
    private int discourseExist=0;
    private int discourseCoordinates=0;
    /**
     * Seek bar for the paragraph audio in milliseconds: the handler sets its max to the player's
     * duration and its progress to the current position.
     */
    private SeekBar sb1;
//handler for mediaPlayer
    private boolean boolhandler=false;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * handles messages on the main thread and may touch views; the tick thread only posts to it.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            // Runs every 100 ms from the polling thread started in onCreate. playingFlag uses 0 =
            // just started or after the panel animation, 1 = playing, 2 = paused by the user, 3 =
            // stopped with progress at 0 and the play icon shown. This tick is what turns a 0 into either 1 or
            // 3.
            if(msg.what==291){
                // The max is set again on every tick because the duration is only known once the
                // player has prepared.
                if(playingFlag==1&&mediaPlayer!=null&&relativeLayout_2.getVisibility()!=View.GONE){
                    int abb=mediaPlayer.getCurrentPosition();
                    sb1.setMax(mediaPlayer.getDuration());
                    sb1.setProgress(abb);
                }
                // A flag of 0 with the paragraph panel shown and the player past 3000 ms counts as
                // finished. For example, with the position at 45000 ms the flag becomes 3 and the
                // play icon returns. At 3000 ms or less the
                // flag is left for the last check, which marks it as playing.
                if(playingFlag == 0){
                    if ((relativeLayout_2.getVisibility()!=View.GONE)&& mediaPlayer!=null&&mediaPlayer.getCurrentPosition()>3000){
                        sb1.setProgress(0);
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        playingFlag=3;
                    }
                    // killMediaPlayer leaves mediaPlayer null, for example after a mic press or a
                    // tap on the card; with the panel open, this case is shown as stopped.
                    if ((relativeLayout_2.getVisibility()!=View.GONE)&& mediaPlayer==null){
                        sb1.setProgress(0);
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        playingFlag=3;
                    }
                    // This check also runs while the panel is hidden, so the 0 left by the closing
                    // animation turns into 1 on the next tick whenever a player exists.
                    if (true & mediaPlayer!=null&playingFlag!=3){
                        playingFlag=1;
                    }
                }
                // Repeated on each tick, so while stopped the bar is pulled back to 0 even after a
                // drag.
                if (playingFlag==3){
                    sb1.setProgress(0);
                    iv_sound_play.setImageResource(R.drawable.weiyu_play);
                }
            }
        }
    };
    /**
     * Dictation helper built in onCreate, given the word data on each mic press and cancelled in
     * onStop.
     */
    open_dictation   open_dictation;
    private MediaPlayer md;
    private String recordaudio_path;
    boolean RECORD_AUDIO = false;
    /**
     * Username of the last stored credential, passed to dictation; it stays null when no
     * credential is stored.
     */
    private String username;
    private List<LoginBean> credlist;
    /**
     * Binds the views, starts the tick thread, reads the credential and wires the seek bar before
     * starting WordDetail, so every view that its onPostExecute touches has already been found.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.audio_learning_sum=0;
        inflater = getLayoutInflater();
        // Inflated with no parent, so the wrapper from ActivityBase supplies the layout params
        // when the view is added.
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_word_detail, null);
        RelativeLayoutwrapper.addView(addv);
        textViewheader.setText(getResources().getString(R.string.word_detail));
        // The base layout's bottom bar and its divider are hidden on this screen.
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        // Created up front so the tick and the seek bar find a player before the first playback;
        // the play methods reuse it after a reset.
        mediaPlayer = new MediaPlayer();
        image_i = (ImageView) findViewById(R.id.image_i);
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        iv_sound1 = (ImageView) findViewById(R.id.iv_sound1);
        iv_sound2 = (ImageView) findViewById(R.id.iv_sound2);
        iv_star = (ImageView) findViewById(R.id.star);
        iv_star.setVisibility(View.GONE);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star1.setVisibility(View.GONE);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc1 = (TextView) findViewById(R.id.tv_desc1);
        tv_desc1.setVisibility(View.VISIBLE);
        tv_desc3 = (TextView) findViewById(R.id.tv_desc3);
        relativeLayout1 = (LinearLayout) findViewById(R.id.relativeLayout1);
        relativeLayout2 = (LinearLayout) findViewById(R.id.relativeLayout2);
        relativeRoot = (RelativeLayout) findViewById(R.id.main_activity_root);
        // Both card faces stay hidden until WordDetail or Audio_Time has bound the data and shows
        // relativeLayout1.
        relativeLayout1.setVisibility(View.GONE);
        relativeLayout2.setVisibility(View.GONE);
        iv_mic = (ImageView) findViewById(R.id.mic);

        linlay_micro_discourse = (LinearLayout) findViewById( R.id.linlay_micro_discourse);
        relativeLayout_1 = (LinearLayout) findViewById( R.id.relativeLayout_1);
        relativeLayout_2 = (LinearLayout) findViewById( R.id.relativeLayout_2);
        tv_micro_discourse3=(ImageView)findViewById(R.id.tv_micro_discourse3);
        tv_micro_discourse=(ImageView)findViewById(R.id.tv_micro_discourse);
        // Hidden until the data shows a usable paragraph; its horizontal bounds are the tap target
        // that opens the panel in onTouchEvent.
        tv_micro_discourse.setVisibility(View.GONE);
        tv_paragraph=(TextView) findViewById( R.id.tv_paragraph3);
        tv_paragraphExplain=(TextView) findViewById( R.id.tv_paragraphExplain3);
        iv_sound_play_lin=(RelativeLayout) findViewById( R.id.iv_sound_play_lin);
        iv_sound_play=(ImageView) findViewById( R.id.iv_sound_play);
        sb1=(SeekBar) findViewById(R.id.sb1);
        // Without the extra, wordid stays empty and is still used for the detail request and the
        // cached audio lookup.
        if(getIntent().hasExtra("wordid")){
            wordid = getIntent().getStringExtra("wordid");
        }
        // Back arrow: offline it only shows a toast and keeps the screen; online it ends the tick
        // loop, pauses audio and finishes. Setting boolean_Test to true makes the following onStop
        // extend the usage interval through OperationAmendTime instead of closing and uploading
        // it.
        imageViewback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!NetWorkUtils.hasInternet(Activity_Word_Detail_Test.this)){
                    showToast(getResources().getString(R.string.Please_check),1);
                }else{
                    boolhandler=false;
                    if(mediaPlayer!=null){
                        mediaPlayer.pause();
                    }
                    AppConstants.boolean_Test=true;
                    finish();
                }
            }
        });
        // The default here is null, while SubmittimeTasks reads the same key with an empty
        // default.
        sessionid = getSharedPreferences("SESSION", 0).getString("jid", null);
        // boolhandler doubles as the loop condition; the thread keeps posting ticks until a back
        // action or onDestroy sets it to false.
        if(!boolhandler){
            boolhandler=true;
            // Sleeps first, so the first tick arrives about 100 ms after start; an interrupt is
            // only printed and the loop keeps going.
            new Thread(){
                public void run(){
                    while(boolhandler){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Code 291 is the only message that handleMessage acts on.
                        Message msg = handler.obtainMessage();
                        msg.what=291;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
        // The database is opened only around the read and closed again, as elsewhere in this
        // class.
        db = DBHelper.getInstance(this);
        db.open();
        credlist = db.getCredential();
        db.close();
        if(credlist != null && credlist.size()>0){
            username = credlist.get(credlist.size() - 1).username;
        }
        // Besides user drags, the handler's setProgress calls also reach onProgressChanged, so the
        // highlight follows playback.
        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept because onStopTrackingTouch does not receive the progress; it is the
                // millisecond position to seek to.
                seekbarprogress=progress;
                // Timings exist only when Audio_Time loaded them; without them the paragraph text
                // is left as it is. Before the first segment's start, the plain paragraph is
                // shown.
                if(fdata.audio_time!=null && fdata.audio_time.size()>0){
                    if (progress < fdata.audio_time.get(0).starttime) {
                        tv_paragraph.setText(fdata.paragraph);
                    } else {
                        for (int i = 0; i < fdata.audio_time.size(); i++) {
                            if (i != fdata.audio_time.size() - 1) {
                                // Highlights segment i when progress is at or after its start
                                // and before the next segment's start. With starts 0, 1200 and
                                // 2500, progress 1800 highlights segment 1.
                                if (progress >= fdata.audio_time.get(i).starttime && progress < fdata.audio_time.get(i + 1).starttime) {
                                    String str = fdata.paragraph;
                                    // indexOf finds the first occurrence, so a segment whose text
                                    // also appears earlier in the paragraph highlights that
                                    // earlier place. Audio_Time builds the paragraph by joining
                                    // the segment texts, which is what lets each segment be found.
                                    int bstart = str.indexOf(fdata.audio_time.get(i).text);
                                    int bend = bstart + fdata.audio_time.get(i).text.length();
                                    SpannableStringBuilder style = new SpannableStringBuilder(str);
                                    int bulue = 0xffc7f383;
                                    style.setSpan(new BackgroundColorSpan(bulue), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_paragraph.setText(style);
                                    break;
                                }
                            } else {
                                // Reached only when no earlier segment matched, so any progress
                                // from the last segment's start onward highlights that segment;
                                // with starts 0, 1200 and 2500, progress 4000 highlights segment
                                // 2.
                                String str = fdata.paragraph;
                                int bstart = str.indexOf(fdata.audio_time.get(fdata.audio_time.size() - 1).text);
                                int bend = bstart + fdata.audio_time.get(fdata.audio_time.size() - 1).text.length();
                                SpannableStringBuilder style = new SpannableStringBuilder(str);
                                int bulue = 0xffc7f383;
                                style.setSpan(new BackgroundColorSpan(bulue), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_paragraph.setText(style);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses the player only in state 1; in states 0, 2 and 3 the player is
                // left alone.
                if(playingFlag==1){
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, state 1 seeks and resumes and state 2 seeks but stays paused. States
                // 0 and 3 ignore the drag, and in state 3 the next tick puts the bar back at 0.
                if(playingFlag==1){
                    mediaPlayer.seekTo(seekbarprogress);
                    mediaPlayer.start();
                }
                if(playingFlag==2){
                    mediaPlayer.seekTo(seekbarprogress);
                }
            }
        });
        open_dictation =new open_dictation(this);
        // Runs asynchronously; everything that needs fdata happens in its onPostExecute or later.
        new WordDetail(this, sessionid).execute();
        UmengUtils.to_word_details(Activity_Word_Detail_Test.this);
    }
    /**
     * Last progress reported by onProgressChanged, in milliseconds.
     */
    private int seekbarprogress;

    @Override
    public void onResume() {
        // Formatting the current time and parsing it back drops any precision that
        // AppConstants.Time_format does not hold; the same steps are used wherever a timestamp is
        // taken in this class.
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        // True by default. It stays true only when an interval is already running, which makes the
        // next onStop extend the interval instead of closing it, unless a user action sets it to
        // false first.
        AppConstants.boolean_Test = true;
        if (AppConstants.OperationStarttime_Test == 0 || AppConstants.Operationendtime_Test == 0) {
            AppConstants.boolean_Test = false;
            try {
                AppConstants.OperationStarttime_Test = formatter.parse(str).getTime();
                AppConstants.Operationendtime_Test = AppConstants.OperationStarttime_Test;
                new ActivityBase.serverStarttimeTask("other","5").execute();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            OperationAmendTime();
        }
        super.onResume();
    }
    @Override
    protected void onStop() {
        sumhandlermic=999;
        if (AppConstants.boolean_Test == false) {
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            try {
                long millionSeconds = formatter.parse(str).getTime();
                // The end moves to now only if the gap since the last recorded end is within
                // OperationInterval; otherwise it is capped at one interval past that end. With an
                // interval of 60000 ms, an end of 100000 and now 400000, the end becomes 160000.
                if (millionSeconds - AppConstants.Operationendtime_Test <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Test = millionSeconds;
                } else {
                    AppConstants.Operationendtime_Test = AppConstants.Operationendtime_Test + AppConstants.OperationInterval;
                }
                // State "1" stores the interval, uploads pending rows when online and zeroes both
                // counters, so the next resume starts a new interval.
                Submittimes(AppConstants.OperationStarttime_Test, AppConstants.Operationendtime_Test,"1",0);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            AppConstants.boolean_Test = false;
            OperationAmendTime();
        }
        if (open_dictation != null){
            open_dictation.cancel_dictation();
        }
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
    };

    public class WordDetail extends AsyncTask<Void, Void, Void>{
        public WordDetail(Context con, String jsessionid){
            c = con;
            this.jsessionid = jsessionid;
            // The endpoint is MAIN_URL followed by the WORD_DETAIL path; the session id and wordid
            // are sent to JsonParser.wordDetail together with it.
            URL = AppConstants.MAIN_URL + HttpRequester.WORD_DETAIL.getFileName();
            this.jsessionid  = jsessionid;
        }
        String URL,responsestring,jsessionid;
        Context c;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and writes the shared field fdata, which onPostExecute then
            // reads on the UI thread.
            fdata = JsonParser.wordDetail(jsessionid, URL, wordid);//get detail
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Full paragraph data with a category hands all view binding to Audio_Time, which
            // first loads the segment timings; otherwise the same binding is done here. A
            // paragraph or an explanation of 4 characters or fewer counts as absent.
            if (fdata != null && fdata.name != null  && fdata.paragraph != null && fdata.paragraph.length()>4 && fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4 && fdata.category != null) {
                // In this case, Audio_Time's onPostExecute does all the view binding and listener
                // wiring.
                new Audio_Time(fdata.category).execute();
            } else if (fdata != null) {
                relativeLayout1.setVisibility(View.VISIBLE);
                // The same thresholds as the first test: both fields must be longer than 4
                // characters for the panel gestures to be enabled.
                if (fdata.paragraph != null && fdata.paragraph.length() > 4 && fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4) {
                    tv_micro_discourse.setVisibility(View.VISIBLE);
                    discourseExist = 1;
                } else {
                    discourseExist = 2;
                    tv_micro_discourse.setVisibility(View.GONE);
                }
                if (fdata.paragraph != null  && fdata.paragraph.length() > 4) {
                    tv_paragraph.setText(fdata.paragraph);
                }
                if (fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4 ) {
                    tv_paragraphExplain.setText(fdata.paragraphExplain);
                }
                // Close control of the paragraph panel. It swaps the audio URL back to the word
                // file, shows the other strip and hides the panel behind the closing animation;
                // when the animation ends, state 0 and a paused player leave the next tick to
                // choose between 1 and 3.
                tv_micro_discourse3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppConstants.boolean_Test = false;
                        OperationAmendTime();
                        discourseClick=2;
                        // replaceAll treats its first argument as a regular expression, which here
                        // has no special characters, and replaces every occurrence; opening the
                        // panel does the reverse swap from /mp3 to /paragraph.
                        String add=fdata.audio.replaceAll("/paragraph","/mp3");
                        fdata.audio=add;
                        relativeLayout_1.setVisibility(View.VISIBLE);
                        Animation a1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Test.this, R.anim.activity_close);
                        relativeLayout_2.startAnimation(a1);
                        relativeLayout_2.setVisibility(View.GONE);
                        a1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {

                            }
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.VISIBLE);
                                playingFlag = 0;
                                sb1.setProgress(0);
                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                            }
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                });
                // The paragraph play button cycles playingFlag; like the other buttons, each press
                // also counts as user activity for the usage interval.
                iv_sound_play_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.boolean_Test = false;
                        OperationAmendTime();
                        iv_sound_play.startAnimation(ActivityBase.startBlicking1());
                        // Starting from 0 or 3 plays fdata.audio in every branch below; the cached
                        // entry lookup only changes the last argument, and any exception retries
                        // with true.
                        if (playingFlag==0||playingFlag==3) {
                            playingFlag = 1;
                            iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                            try {
                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                                db.open();
                                List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                db.close();
                                if (localdatalist != null && localdatalist.size() > 0) {
                                    for (int i = 0; i < localdatalist.size(); i++) {
                                        // The cached list for wordid is matched to this word by
                                        // audioid, ignoring case; when no entry matches, the last
                                        // iteration plays with true.
                                        if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                            if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                            } else {
                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                            }
                                            break;
                                        } else if (i == localdatalist.size() - 1) {
                                            try {
                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                }
                            } catch (Exception e) {
                                try {
                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        } else if (playingFlag == 1) {
                            // Before pausing, the bar is set to the current position so that it
                            // shows where playback stopped.
                            int abb=mediaPlayer.getCurrentPosition();
                            sb1.setMax(mediaPlayer.getDuration());
                            sb1.setProgress(abb);
                            playingFlag = 2;
                            iv_sound_play.setImageResource(R.drawable.weiyu_play);
                            if(mediaPlayer!=null){
                                mediaPlayer.pause();
                            }
                        } else if (playingFlag == 2) {
                            playingFlag = 1;
                            iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                            if (mediaPlayer!=null){
                                mediaPlayer.start();
                            }
                        }
                    }
                });
                // Press-and-hold dictation; every event first records whether the finger has left
                // the icon.
                iv_mic.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Event coordinates are relative to the icon, so moving more than 100 px
                        // to its left or above it marks position 1, which makes the release
                        // cancel. A finger at (-150, 20) gives 1 and one at (30, 40) gives 0.
                        if (event.getX() < -100||event.getY() < -100){
                            iv_mic_position=1;
                        }else {
                            iv_mic_position=0;
                        }
                        if (open_dictation!=null){
                            open_dictation.mic_position(iv_mic_position);
                        }
                        // Dictation starts with the username, word, session and audio URL, and the
                        // player is released so that no audio plays while recording.
                        if (event.getAction() == MotionEvent.ACTION_DOWN){
                            if(open_dictation!=null){
                                open_dictation.update_data(username,fdata.name,sessionid,fdata.audio,iv_mic);
                                open_dictation.start_dictation();
                                killMediaPlayer();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP){
                            iv_mic.setImageResource(R.drawable.mic);
                            if (iv_mic_position==0){
                                if(open_dictation!=null){
                                    open_dictation.cancel_stopListening();
                                }
                            }else {
                                if(open_dictation!=null){
                                    open_dictation.cancel_dictation();
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        } else {
                            if (open_dictation != null) {
                                open_dictation.cancel_dictation();
                            }
                        }
                        // Returning true keeps the gesture's later MOVE and UP events coming to
                        // this listener.
                        return true;
                    }
                });
                // Word audio toggle. The first press plays, preferring the locally stored file of
                // the matching cached entry; the second press releases the player and restores
                // both speaker icons.
                iv_sound.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppConstants.boolean_Test = false;
                        OperationAmendTime();
                        iv_sound.startAnimation(ActivityBase.startBlicking1());
                        if (!playing) {
                            playing = true;
                            iv_sound.setImageResource(R.drawable.spk_blue);
                            iv_sound.setImageResource(R.drawable.spk_blue);
                            try {
                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                                db.open();
                                List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                db.close();
                                if (localdatalist != null && localdatalist.size() > 0) {
                                    for (int i = 0; i < localdatalist.size(); i++) {
                                        if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                            if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                // Unlike the paragraph button, this path plays the
                                                // stored localaudio path itself rather than
                                                // fdata.audio.
                                                playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                            } else {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            }
                                            break;
                                        } else if(i == localdatalist.size() - 1){
                                            try {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                } else {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                }
                            } catch (Exception e) {
                                try {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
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
                // A bitmap already stored locally is used first; Picasso loads imagepath only when
                // ResourceUtils returns none.
                if (fdata.imagepath != null && fdata.imagepath.length() > 0) {
                    Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail_Test.this,fdata.imagepath);
                    if (image_bmp != null) {
                        image_i.setImageBitmap(image_bmp);
                    } else {
                        Picasso.with(Activity_Word_Detail_Test.this).load(fdata.imagepath).into(image_i);
                    }
                }
                if (fdata.meaning != null && fdata.meaning.length() > 0) {
                    tv_title1.setText(fdata.meaning);
                }
                if (fdata.name != null && fdata.name.length() > 0) {
                    tv_about.setText(fdata.name);
                }
                // The example text fills both faces of the card.
                if (fdata.example != null && fdata.example.length() > 0) {
                    tv_desc.setText(fdata.example);
                    tv_desc1.setText(fdata.example);
                }
                if (fdata.exampleExplain != null && fdata.exampleExplain.length() > 0) {
                    tv_desc3.setText(fdata.exampleExplain);
                }
                // Compared to "true" ignoring case; both star icons are set even though they stay
                // hidden.
                if (fdata.favorite.equalsIgnoreCase("true")) {
                    iv_star.setImageResource(R.drawable.top4);
                    iv_star1.setImageResource(R.drawable.top4);
                } else {
                    iv_star.setImageResource(R.drawable.star);
                    iv_star1.setImageResource(R.drawable.star);
                }
            }
            // Plays the word audio once the data is known, in both branches; in the Audio_Time
            // branch this happens before the timings have arrived.
            playsound();
        }
    }

    /**
     * Downloads per-segment timings for the paragraph audio, rebuilds fdata.paragraph from them
     * and then binds the views. It is started only from WordDetail, when fdata has a name, a
     * category, and a paragraph and explanation that are long enough.
     */
    public class Audio_Time extends AsyncTask<Void, Void, Void> {
        String category;
        public Audio_Time(String category) {
            this.category = category;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            String getUrl;
            // Files for category_primary sit directly under WEIYUPIAN_DATA; any other category
            // reads from the chuzhong/ folder. The word name is inserted as it is.
            if (category.equals(AppConstants.category_primary)){
                getUrl = AppConstants.WEIYUPIAN_DATA + fdata.name + ".json";
            }else {
                getUrl = AppConstants.WEIYUPIAN_DATA + "chuzhong/" + fdata.name + ".json";
            }
            try {
                String result = new String(getUrl.getBytes("UTF-8"), "UTF-8");
                String json  = MyHttpUtils.getTextFromUrl(result);
                if (json != null) {
                    // Expects a JSON array of objects, added in order; a missing text or starttime
                    // key leaves that field of the new audio_time at its default.
                    JSONArray jo = new JSONArray(json);
                    int n = jo.length();
                    List<audio_time> audio_time1 = new ArrayList<audio_time>();
                    for (int i = 0; i < n; i++) {
                        audio_time time = new audio_time();
                        JSONObject ja = jo.getJSONObject(i);
                        if (ja.has("text"))
                            time.text = ja.getString("text");
                        if (ja.has("starttime"))
                            time.starttime =ja.getInt("starttime");
                        audio_time1.add(time);
                    }
                    // fdata.audio_time is replaced only on a non-null response; a failed download
                    // or parse is printed and leaves it unchanged.
                    fdata.audio_time=audio_time1;
                }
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
            // The paragraph becomes the segment texts joined in order, so indexOf in the seek
            // listener can find each one: segments "Hi. " and "Bye." give "Hi. Bye.". An empty
            // list yields an empty paragraph, which fails the length checks below and disables the
            // panel.
            if (fdata.audio_time!=null){
                String paragraph="";
                for (int i=0;i< fdata.audio_time.size();i++){
                    paragraph+=fdata.audio_time.get(i).text;
                }
                fdata.paragraph=paragraph;
            }
            // From here the binding matches WordDetail's fallback branch, but it uses the rebuilt
            // paragraph.
            relativeLayout1.setVisibility(View.VISIBLE);
            if (fdata.paragraph!=null  && fdata.paragraph.length()>4 && fdata.paragraphExplain !=null && fdata.paragraphExplain.length()>4){
                tv_micro_discourse.setVisibility(View.VISIBLE);
                discourseExist=1;
            }else{
                discourseExist=2;
                tv_micro_discourse.setVisibility(View.GONE);
            }
            if (fdata.paragraph!=null  && fdata.paragraph.length()>4){
                tv_paragraph.setText(fdata.paragraph);
            }
            if (fdata.paragraphExplain!=null  && fdata.paragraphExplain.length()>4 ){
                tv_paragraphExplain.setText(fdata.paragraphExplain);
            }
            tv_micro_discourse3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppConstants.boolean_Test = false;
                    OperationAmendTime();
                    discourseClick=2;
                    String add=fdata.audio.replaceAll("/paragraph","/mp3");
                    fdata.audio=add;
                    relativeLayout_1.setVisibility(View.VISIBLE);
                    Animation a1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Test.this, R.anim.activity_close);
                    relativeLayout_2.startAnimation(a1);
                    relativeLayout_2.setVisibility(View.GONE);
                    a1.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }
                        public void onAnimationEnd(Animation animation) {
                            iv_sound.setVisibility(View.VISIBLE);
                            playingFlag = 0;
                            sb1.setProgress(0);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            });
            iv_sound_play_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.boolean_Test = false;
                    OperationAmendTime();
                    iv_sound_play.startAnimation(ActivityBase.startBlicking1());
                    if (playingFlag==0||playingFlag==3) {
                        playingFlag = 1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                        try {
                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                            db.open();
                            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                            db.close();
                            if (localdatalist != null && localdatalist.size() > 0) {
                                for (int i = 0; i < localdatalist.size(); i++) {
                                    if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                        if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                        } else {
                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                        }
                                        break;
                                    } else if (i == localdatalist.size() - 1) {
                                        try {
                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                            }
                        } catch (Exception e) {
                            try {
                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    } else if (playingFlag == 1) {
                        int abb=mediaPlayer.getCurrentPosition();
                        sb1.setMax(mediaPlayer.getDuration());
                        sb1.setProgress(abb);
                        playingFlag = 2;
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        if(mediaPlayer!=null){
                            mediaPlayer.pause();
                        }
                    } else if (playingFlag == 2) {
                        playingFlag = 1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                        if (mediaPlayer!=null){
                            mediaPlayer.start();
                        }
                    }
                }
            });
            iv_mic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getX() < -100||event.getY() < -100){
                        iv_mic_position=1;
                    }else {
                        iv_mic_position=0;
                    }
                    if (open_dictation!=null){
                        open_dictation.mic_position(iv_mic_position);
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        if(open_dictation!=null){
                            open_dictation.update_data(username,fdata.name,sessionid,fdata.audio,iv_mic);
                            open_dictation.start_dictation();
                            killMediaPlayer();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP){
                        iv_mic.setImageResource(R.drawable.mic);
                        if (iv_mic_position==0){
                            if(open_dictation!=null){
                                open_dictation.cancel_stopListening();
                            }
                        }else {
                            if(open_dictation!=null){
                                open_dictation.cancel_dictation();
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    } else {
                        // This copy also restores the mic icon before cancelling.
                        iv_mic.setImageResource(R.drawable.mic);
                        if (open_dictation != null) {
                            open_dictation.cancel_dictation();
                        }
                    }
                    return true;
                }
            });
            iv_sound.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppConstants.boolean_Test = false;
                    OperationAmendTime();
                    iv_sound.startAnimation(ActivityBase.startBlicking1());
                    if (!playing) {
                        playing = true;
                        iv_sound.setImageResource(R.drawable.spk_blue);
                        iv_sound.setImageResource(R.drawable.spk_blue);
                        try {
                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                            db.open();
                            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                            db.close();
                            if (localdatalist != null && localdatalist.size() > 0) {
                                for (int i = 0; i < localdatalist.size(); i++) {
                                    if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                        if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                            playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                        } else {
                                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                        }
                                        break;
                                    } else if(i == localdatalist.size() - 1){
                                        try {
                                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            } else {
                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                            }
                        } catch (Exception e) {
                            try {
                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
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
            if (fdata.imagepath != null && fdata.imagepath.length() > 0) {
                Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail_Test.this,fdata.imagepath);
                if (image_bmp != null) {
                    image_i.setImageBitmap(image_bmp);
                } else {
                    Picasso.with(Activity_Word_Detail_Test.this).load(fdata.imagepath).into( image_i);
                }
            }
            if (fdata.meaning != null && fdata.meaning.length() > 0){
                tv_title1.setText(fdata.meaning);
            }
            if (fdata.name != null && fdata.name.length() > 0){
                tv_about.setText(fdata.name);
            }
            if (fdata.example != null && fdata.example.length() > 0){
                tv_desc.setText(fdata.example);
                tv_desc1.setText(fdata.example);
            }
            if (fdata.exampleExplain != null && fdata.exampleExplain.length() > 0){
                tv_desc3.setText(fdata.exampleExplain);
            }
            if (fdata.favorite.equalsIgnoreCase("true")) {
                iv_star.setImageResource(R.drawable.top4);
                iv_star1.setImageResource(R.drawable.top4);
            } else {
                iv_star.setImageResource(R.drawable.star);
                iv_star1.setImageResource(R.drawable.star);
            }
        }
    }

    /**
     * Plays the word audio. A cached entry whose audioid matches fdata.id plays its stored
     * localaudio path when one is present; anything else plays fdata.audio, and an exception
     * anywhere retries fdata.audio once.
     */
    public void playsound() {
        try {
            DBHelper db = DBHelper.getInstance(this);
            db.open();
            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
            db.close();
            if (localdatalist != null && localdatalist.size() > 0) {
                for (int i = 0; i < localdatalist.size(); i++) {
                    if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                        if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                            playAudioFromCard(localdatalist.get(i).localaudio, iv_sound,fdata.id, false);
                        } else {
                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                        }
                        break;
                    } else if (i == localdatalist.size() - 1) {
                        try {
                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
            }
        } catch (Exception e) {
            try {
                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    /**
     * Resolves the URL through ResourceUtils.getLocalSoundFileUrl and prepares it on a new thread,
     * so the caller returns at once; the icon is reset when playback finishes or fails.
     */
    private void playAudioFromCard(String url_, final ImageView iv, final String audioid, boolean download) throws Exception {
        final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail_Test.this, url_);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Holding the activity's monitor keeps the synchronized killMediaPlayer
                        // from releasing the player between these steps; if a release came first,
                        // a new player is simply created here.
                        synchronized (Activity_Word_Detail_Test.this) {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        if (mediaPlayer != null) {
                            // reset returns the player to the idle state, the only state in which
                            // setDataSource is allowed, whatever the player was doing before.
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.setDataSource(local_url);
                        }
                        try {
                            if (mediaPlayer != null) {
                                // prepareAsync returns at once; playback starts in onPrepared.
                                mediaPlayer.prepareAsync();
                            }
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }

                        if (mediaPlayer != null) {
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }

                                }
                            });

                            // The icon change is posted with runOnUiThread so that the view is
                            // only touched on the main thread.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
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
                        }
                    } catch (Exception e) {
                        // On any error, playback is abandoned and the icon returns to idle.
                        playing = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv.setImageResource(R.drawable.vol);
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }
    /**
     * Like playAudioFromCard but used for the paragraph, whose completion also sets playingFlag
     * to 3 and shows the play icon.
     */
    private void playAudioFromCardplay(String url_, final ImageView iv, final String audioid, boolean download) throws Exception {
        // Uses the same preparation steps as playAudioFromCard, under the same monitor.
        final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail_Test.this, url_);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (Activity_Word_Detail_Test.this) {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.setDataSource(local_url);
                        }
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.prepareAsync();
                            }
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }

                        if (mediaPlayer != null) {
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }

                                }
                            });

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playing = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Flag 3 after completion keeps the bar at 0 and the
                                            // play icon shown until the next tap.
                                            playingFlag=3;
                                            iv.setImageResource(R.drawable.weiyu_play);
                                        }
                                    });
                                }
                            });
                        }
                        }
                    } catch (Exception e) {
                        // The error path sets state 3 but leaves playing as it was, unlike
                        // playAudioFromCard.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playingFlag=3;
                                iv.setImageResource(R.drawable.weiyu_play);
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, resets and releases the shared player and sets it to null, so the next play creates a
     * new one. It is synchronized on the activity, the same monitor the play threads hold while
     * setting up.
     */
    private synchronized void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                try {
                    // stop throws IllegalStateException in states such as idle, so it is caught on
                    // its own and reset and release still run.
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
     * Ends the tick loop and posts the player release on the main thread's queue 1 ms later, so
     * the release runs after super.onDestroy has returned.
     */
    protected void onDestroy() {
        boolhandler=false;
        Handler asyncHandler = new Handler();
        asyncHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                killMediaPlayer();
            }
        }, 1L);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hardware back, ignoring auto-repeat. It does the same as the back arrow but without the
        // network check, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            boolhandler=false;
            if(mediaPlayer!=null){
                mediaPlayer.pause();
            }
            AppConstants.boolean_Test=true;
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppConstants.boolean_Test = false;
        OperationAmendTime();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        // On release, the gesture is classified from the down and up points.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // Panel gestures exist only when a paragraph is available; otherwise every touch-up,
            // whether tap or swipe, falls to the last branch.
            if (discourseExist==1){
                // A tap moves less than 10 px on each axis: down at (100, 500) and up at (105,
                // 497) is a tap.
                if(x1-x2<10&&x1-x2>-10&&y1-y2<10&&y1-y2>-10){
                    // The tap opens the panel only inside tv_micro_discourse's horizontal span and
                    // with y1 greater than the root height minus the strip height minus 30; with a
                    // root 1000 px high and a strip 120 px high, y1 must exceed 850. The panel
                    // must also be closed and the front face shown.
                    if (x1>tv_micro_discourse.getX()&&x1<tv_micro_discourse.getX()+tv_micro_discourse.getWidth() && y1>(relativeRoot.getHeight()-linlay_micro_discourse.getHeight()-30)&& discourseClick != 1 && relativeLayout1.getVisibility() != View.GONE) {
                        discourseCoordinates=1;
                        discourseClick=1;
                        // Opening switches the audio URL to its paragraph form, with /mp3 becoming
                        // /paragraph, which playAudioFromCardplay then plays.
                        String add=fdata.audio.replaceAll("/mp3","/paragraph");
                        fdata.audio=add;
                        relativeLayout_2.setVisibility(View.VISIBLE);
                        relativeLayout_1.setVisibility(View.GONE);
                        Animation a1 = AnimationUtils.loadAnimation(this, R.anim.activity_open);
                        relativeLayout_2.startAnimation(a1);
                        iv_sound_play.startAnimation(startBlicking1());
                        // State 1 and the pause icon are set before the audio starts, so the tick
                        // reads the position while the file is still loading.
                        playingFlag=1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                        a1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {

                            }
                            // Paragraph playback begins only when the opening animation ends, with
                            // the word audio button hidden.
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.GONE);
                                try {
                                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                                    db.open();
                                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                    db.close();
                                    if (localdatalist != null && localdatalist.size() > 0) {
                                        for (int i = 0; i < localdatalist.size(); i++) {
                                            if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                                if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                                } else {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                }
                                                break;
                                            } else if (i == localdatalist.size() - 1) {
                                                try {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                    }
                                } catch (Exception e) {
                                    try {
                                        playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }else {
                        // Any other tap releases the player, replays the word audio unless the
                        // panel is open, and flips the card.
                        killMediaPlayer();
                        if (discourseClick !=1){

                            try {
                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                                db.open();
                                List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                db.close();
                                if (localdatalist != null && localdatalist.size() > 0) {
                                    for (int i = 0; i < localdatalist.size(); i++) {
                                        if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                            if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                            } else {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            }
                                            break;
                                        } else if(i == localdatalist.size() - 1){
                                            try {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                }
                            } catch (Exception e) {
                                try {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                        FlipAnimation flipAnimation = new FlipAnimation(relativeLayout1, relativeLayout2);
                        // The flip is reversed when relativeLayout1 is hidden, so its direction
                        // depends on which face is up.
                        if (relativeLayout1.getVisibility() == View.GONE) {
                            flipAnimation.reverse();
                        }
                        relativeRoot.startAnimation(flipAnimation);
                        // The test reduces to playingFlag == 1; that state moves to paused, with
                        // the bar at the last position.
                        if (playingFlag!=0&&playingFlag!=3&&playingFlag==1){
                            int abb=mediaPlayer.getCurrentPosition();
                            sb1.setMax(mediaPlayer.getDuration());
                            sb1.setProgress(abb);
                            playingFlag = 2;
                            iv_sound_play.setImageResource(R.drawable.weiyu_play);
                            if(mediaPlayer!=null){
                                mediaPlayer.pause();
                            }
                        }
                    }
                }else if(discourseClick==1){
                    if(y2-y1>50){
                        discourseClick=2;
                        String add=fdata.audio.replaceAll("/paragraph","/mp3");
                        fdata.audio=add;
                        relativeLayout_1.setVisibility(View.VISIBLE);
                        Animation a1 = AnimationUtils.loadAnimation(this, R.anim.activity_close);
                        relativeLayout_2.startAnimation(a1);
                        relativeLayout_2.setVisibility(View.GONE);
                        a1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {

                            }
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.VISIBLE);
                                playingFlag = 0;
                                sb1.setProgress(0);
                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                            }
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }else{
                    // With the panel closed, an upward swipe of more than 50 px opens it in the
                    // same way as the tap target, but without the tap's position and face checks.
                    if(y1-y2>50){
                        discourseClick=1;
                        String add=fdata.audio.replaceAll("/mp3","/paragraph");
                        fdata.audio=add;
                        relativeLayout_2.setVisibility(View.VISIBLE);
                        relativeLayout_1.setVisibility(View.GONE);
                        Animation a1 = AnimationUtils.loadAnimation(this, R.anim.activity_open);
                        relativeLayout_2.startAnimation(a1);
                        iv_sound_play.startAnimation(startBlicking1());
                        playingFlag=1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                        a1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {

                            }
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.GONE);
                                try {
                                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                                    db.open();
                                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                    db.close();
                                    if (localdatalist != null && localdatalist.size() > 0) {
                                        for (int i = 0; i < localdatalist.size(); i++) {
                                            if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                                if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                                } else {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                }
                                                break;
                                            } else if (i == localdatalist.size() - 1) {
                                                try {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                    }
                                } catch (Exception e) {
                                    try {
                                        playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                    }
                }
            }else{
                // No paragraph: each touch-up releases the player, replays the word audio and
                // flips the card.
                killMediaPlayer();
                try {
                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Test.this);
                    db.open();
                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                    db.close();
                    if (localdatalist != null && localdatalist.size() > 0) {
                        for (int i = 0; i < localdatalist.size(); i++) {
                            if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                    playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                } else {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                }
                                break;
                            } else if(i == localdatalist.size() - 1){
                                try {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                    }
                } catch (Exception e) {
                    try {
                        playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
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
//extends the tracked usage interval, or saves it and starts a new one
    private void OperationAmendTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        try {
            long millionSeconds = formatter.parse(str).getTime();
            // No interval is running, so both counters start at now and serverStarttimeTask is
            // started for module "5".
            if (AppConstants.OperationStarttime_Test == 0 || AppConstants.Operationendtime_Test == 0) {
                AppConstants.OperationStarttime_Test = millionSeconds;
                AppConstants.Operationendtime_Test = millionSeconds;
                new ActivityBase.serverStarttimeTask("other","5").execute();
            } else {
                // Within OperationInterval of the last end, the end simply moves to now and is
                // saved with state "0": with an interval of 60000 ms and an end of 100000, an
                // action at 130000 sets the end to 130000.
                if ((millionSeconds - AppConstants.Operationendtime_Test) <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Test = millionSeconds;
                    if (true) {
                        Submittimes(AppConstants.OperationStarttime_Test, AppConstants.Operationendtime_Test,"0",0);
                    }
                } else {
                    // A longer gap closes the interval at one interval past its last end and saves
                    // it with state "2"; Submittimes then starts a new interval at now and
                    // uploads. With an end of 100000 and now 400000, the saved end is 160000 and
                    // the new interval starts at 400000.
                    AppConstants.Operationendtime_Test = AppConstants.Operationendtime_Test + AppConstants.OperationInterval;
                    Submittimes(AppConstants.OperationStarttime_Test, AppConstants.Operationendtime_Test,"2",millionSeconds);
                    new ActivityBase.serverStarttimeTask("other","5").execute();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the interval for module "5" as a ModuleTime row, then acts on the state: "1" uploads
     * pending rows and zeroes the counters, "2" restarts the interval at millionSeconds and
     * uploads, and "0" only stores the row.
     */
    private void Submittimes(long Starttime, long endtime,String sum,long millionSeconds) {
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        // The default user supplies the unit id.
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "5";
        m.unitId = data.unitId;
        m.serverStartTime = "" + AppConstants.serverStarttime5;
        m.endTime = "" + endtime;
        // Duration in whole seconds by integer division: 100000 to 160000 gives "60", and 1999 ms
        // gives "1".
        m.duration = "" + (endtime - Starttime) / 1000;
        m.appVersion = AppConstants.appVersion;
        m.state = sum;
        // The row is written through UPDATE_TABLE_NEW_GUIDANCE; the uploads below read rows back
        // through GET_TABLE_MODULE_TIME_OK.
        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();
        if (sum.equals("1")){
            if(!NetWorkUtils.hasInternet(this)){
                showToast(getResources().getString(R.string.Please_check),1);
            }else{
                // Each row returned for the user is uploaded by its own SubmittimeTasks; offline,
                // only a toast is shown and the rows stay stored.
                List<ModuleTime> Moduletime=new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i)).execute();
                    }
                }
            }
            // The counters are zeroed whether or not an upload was attempted, so the next resume
            // or action opens a new interval.
            AppConstants.OperationStarttime_Test = 0;
            AppConstants.Operationendtime_Test = 0;
        }
        if (sum.equals("2")){
            // A zero millionSeconds skips the restart and the upload; OperationAmendTime, the only
            // caller that passes state "2", always passes the current time here.
            if (millionSeconds!=0){
                AppConstants.OperationStarttime_Test = millionSeconds;
                AppConstants.Operationendtime_Test = millionSeconds;
                if(!NetWorkUtils.hasInternet(this)){
                    showToast(getResources().getString(R.string.Please_check),1);
                }else{
                    List<ModuleTime> Moduletime=new ArrayList<ModuleTime>();
                    DBHelper dbs = DBHelper.getInstance(this);
                    dbs.open();
                    Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                    dbs.close();
                    if (Moduletime != null && Moduletime.size() > 0) {
                        for (int i = 0; i < Moduletime.size(); i++) {
                            new SubmittimeTasks(Moduletime.get(i)).execute();
                        }
                    }
                }
            }
        }
    }
    /**
     * Uploads one stored ModuleTime row in the background.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        String sessionid = "";
        ModuleTime Moduletime;

        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime=Moduletime;
        }

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before the upload; an absent jid gives an empty session id.
            sessionid = getSharedPreferences("SESSION", 0).getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // JsonParser.new_Uploaddata_time performs the request for this one row with the
            // session id read above.
            JsonParser.new_Uploaddata_time(Moduletime, sessionid,Activity_Word_Detail_Test.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private boolean boolhandlermic=false;
    int sumhandlermic = 0;
    /**
     * 1 while the finger on the mic has moved more than 100 px to the left of or above the icon, 0
     * otherwise; it decides whether releasing stops or cancels dictation.
     */
    int iv_mic_position=0;
}
