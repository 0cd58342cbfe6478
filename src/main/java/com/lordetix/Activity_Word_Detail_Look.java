/*
 * Shows the detail card for one word fetched from the server by wordid: image, meaning, example
 * sentences, pronunciation audio, a short paragraph whose audio is highlighted segment by segment,
 * and a press-and-hold microphone handed to open_dictation. WordDetail loads fdata in the
 * background. When a paragraph and category are present it chains to Audio_Time for per-segment
 * start times. Either WordDetail or Audio_Time then binds the views and wires the listeners, and
 * WordDetail calls playsound. One shared MediaPlayer serves both the word clip and the paragraph
 * clip, while playingFlag, discourseClick and a 100 ms ticker thread drive the seek bar and
 * highlight through handler. Touch gestures flip the card or open and close the paragraph panel,
 * and each interaction updates the study-time window kept in AppConstants, which
 * OperationAmendTime and Submittimes store locally and upload through SubmittimeTasks.
 */
package com.lordetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
 * Extends ActivityBase and uses its inherited RelativeLayoutwrapper, textViewheader, lin_bottom,
 * line_bottom, imageViewback, showToast, startBlicking1 and serverStarttimeTask. The word-detail
 * layout is inflated into that wrapper rather than set as the content view.
 */
public class Activity_Word_Detail_Look extends ActivityBase {
    RelativeLayout addv;
    LayoutInflater inflater;
    ImageView iv_sound,image_i,iv_sound1,iv_sound2,iv_star,iv_star1;
    private LinearLayout relativeLayout_1,relativeLayout_2;
    LinearLayout relativeLayout1,relativeLayout2;

    ImageView iv_mic;

    DBHelper db;
    private List<LoginBean> credlist;
    private String username;

    open_dictation open_dictation;

    /**
     * Read from the SESSION preferences under jid in onCreate, null when absent, and sent with the
     * word-detail request and with each dictation.
     */
    String sessionid = "";
    /**
     * Comes from the wordid intent extra and stays empty when the extra is missing; it keys both
     * the server request and every local audio lookup.
     */
    String wordid="";
    /**
     * Written by WordDetail on its background thread, then changed by Audio_Time (paragraph and
     * timings) and by the panel open and close code, which swaps /mp3 and /paragraph inside
     * fdata.audio. The word clip and the paragraph clip therefore share one URL field, and each
     * listener reads its current value.
     */
    FlashCardBean fdata;
    TextView tv_about, tv_desc, tv_desc1, tv_desc3,tv_title1;
    RelativeLayout relativeRoot;
    /**
     * Touch coordinates from the last ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2) in onTouchEvent,
     * compared there to tell taps from swipes.
     */
    float x1, y1,x2,y2;
    /**
     * True while the word clip started from iv_sound is playing; cleared by a second click on that
     * button and by the completion listener in playAudioFromCard.
     */
    boolean playing=false;
    /**
     * mediaPlayer is shared by the word and paragraph clips; killMediaPlayer releases it and sets
     * it to null, and both play methods build a new one on demand.
     */
    private MediaPlayer mediaPlayer,md;
    /**
     * handler moves 0 to 3 once a finished paragraph clip sits past 3000 ms or the player is gone,
     * and the paragraph play control treats 0 and 3 alike by starting the clip from the beginning.
     */
    private int playingFlag = 0;// 0 idle,1 playing,2 paused,3 reset
    private TextView tv_paragraph,tv_paragraphExplain;
    private ImageView tv_micro_discourse,tv_micro_discourse3;
    private LinearLayout linlay_micro_discourse;
    /**
     * 0 until the paragraph panel is first opened, 1 while it is open, 2 after it has been closed
     * again; the code only ever tests for 1.
     */
    private int discourseClick = 0;
    /**
     * Stays 0 until the word details are bound, and onTouchEvent treats 0 the same as 2.
     */
    private int discourseExist = 0;// discourse exist;1 have;2 don't have
    private SeekBar sb1;
    /**
     * Last progress reported by sb1, kept so onStopTrackingTouch can seek the player to where the
     * user let go of the thumb.
     */
    private int seekbarprogress;
    /**
     * Written on the main thread and read in the ticker thread's loop; volatile makes the cleared
     * value visible to that thread so the loop ends.
     */
    private volatile boolean boolhandler=false;

    boolean RECORD_AUDIO=false;

    /**
     * Builds the screen, starts the progress ticker, loads the user name and starts WordDetail.
     * The views and listeners that need fdata are wired later in WordDetail or Audio_Time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.audio_learning_sum=0;

        inflater = getLayoutInflater();
        // Inflated without a parent and added to the base wrapper, so the findViewById calls below
        // resolve inside it through the activity.
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_word_detail, null);
        RelativeLayoutwrapper.addView(addv);

        textViewheader.setText(getResources().getString(R.string.word_detail));

        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);

        // Created up front so handler and the seek bar see a player before any clip is requested;
        // the play methods also recreate it after killMediaPlayer has set it to null.
        mediaPlayer=new MediaPlayer();

        image_i=(ImageView)findViewById(R.id.image_i);

        iv_sound=(ImageView)findViewById(R.id.iv_sound);
        iv_sound1=(ImageView)findViewById(R.id.iv_sound1);
        iv_sound2=(ImageView)findViewById(R.id.iv_sound2);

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
        // Both card faces start hidden. Binding later shows relativeLayout1, and onTouchEvent
        // needs that face visible before a tap can open the paragraph panel.
        relativeLayout1.setVisibility(View.GONE);
        relativeLayout2.setVisibility(View.GONE);

        iv_mic = (ImageView) findViewById(R.id.mic);
        linlay_micro_discourse = (LinearLayout) findViewById(R.id.linlay_micro_discourse);
        relativeLayout_1 = (LinearLayout) findViewById(R.id.relativeLayout_1);
        relativeLayout_2 = (LinearLayout) findViewById(R.id.relativeLayout_2);
        tv_micro_discourse3 = (ImageView) findViewById(R.id.tv_micro_discourse3);
        tv_micro_discourse = (ImageView) findViewById(R.id.tv_micro_discourse);
        // Hidden until binding decides discourseExist; its on-screen span is also the tap target
        // that onTouchEvent uses to open the paragraph panel.
        tv_micro_discourse.setVisibility(View.GONE);
        tv_paragraph = (TextView) findViewById(R.id.tv_paragraph3);
        tv_paragraphExplain = (TextView) findViewById(R.id.tv_paragraphExplain3);

        iv_sound_play_lin = (RelativeLayout) findViewById(R.id.iv_sound_play_lin);
        iv_sound_play = (ImageView) findViewById(R.id.iv_sound_play);
        sb1=(SeekBar)findViewById(R.id.sb1);


        if (getIntent().hasExtra("wordid"))
            wordid=getIntent().getStringExtra("wordid");

        // Leaving through the back image is refused with a toast when offline. Otherwise it stops
        // the ticker, pauses playback and sets boolean_Look_Picture to true, so onStop amends the
        // time window instead of submitting it.
        imageViewback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtils.hasInternet(Activity_Word_Detail_Look.this)) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                    return;
                }
                else {
                    boolhandler=false;
                    if (mediaPlayer!=null) {
                        mediaPlayer.pause();
                    }
                    AppConstants.boolean_Look_Picture = true;
                    finish();
                }
            }
        });

        sessionid = getSharedPreferences("SESSION",
                Context.MODE_PRIVATE).getString("jid", null);

        // The back key, the back image and onDestroy clear boolhandler. The loop checks it once
        // per 100 ms tick.
        if (!boolhandler) {
            // Set before the thread starts so its while condition holds on the first check.
            boolhandler = true;

            new Thread() {
                @Override
                public void run() {
                    while (boolhandler) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Messages go through handler, so the progress work in handleMessage runs
                        // on the main thread even though the tick comes from this worker thread.
                        Message msg = handler.obtainMessage();
                        msg.what = 291;//计算进度
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }

        db = DBHelper.getInstance(this);
        db.open();
        credlist = db.getCredential();
        db.close();

        // Credentials are read once. With several rows the last one supplies username, and with
        // none username stays null when passed to open_dictation.
        if (credlist != null && credlist.size() > 0) {
            username = credlist.get(credlist.size() - 1).username;
        }

        // Each progress change, whether from the user dragging or from handler's 100 ms sync,
        // redraws the paragraph with the current segment highlighted.
        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Stored before any early return so onStopTrackingTouch always seeks to the latest
                // value.
                seekbarprogress=progress;
                // Relies on fdata having been filled by WordDetail. Without timings from
                // Audio_Time nothing is highlighted and the paragraph keeps the text it already
                // has. A position before the first start time restores the plain paragraph.
                if (fdata.audio_time!=null && fdata.audio_time.size()>0) {
                    if (progress < fdata.audio_time.get(0).starttime) {
                        tv_paragraph.setText(fdata.paragraph);
                        return;
                    }
                    // Highlights the segment whose start is at or below the position and whose
                    // successor's start is strictly above it. Example with starts 0, 1200 and 2500
                    // ms: a position of 1800 or of exactly 1200 highlights segment 1. Anything from
                    // 2500 on falls through to the last segment.
                    for (int j = 0; j < fdata.audio_time.size(); j++) {
                        if (j != fdata.audio_time.size() - 1) {
                            if (progress >= fdata.audio_time.get(j).starttime && progress < fdata.audio_time.get(j + 1).starttime) {
                                String text = fdata.paragraph;
                                int bstart = text.indexOf(fdata.audio_time.get(j).text);
                                int bend = bstart + fdata.audio_time.get(j).text.length();
                                // A fresh builder is made for each change, so only the current
                                // segment carries a highlight.
                                SpannableStringBuilder style = new SpannableStringBuilder(text);
                                style.setSpan(new BackgroundColorSpan(0xffc7f383), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_paragraph.setText(style);
                                break;
                            }
                        } else {
                            String text = fdata.paragraph;
                            int bstart = text.indexOf(fdata.audio_time.get(fdata.audio_time.size() - 1).text);
                            int bend = bstart + fdata.audio_time.get(fdata.audio_time.size() - 1).text.length();
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            style.setSpan(new BackgroundColorSpan(0xffc7f383), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_paragraph.setText(style);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only a paragraph clip that is playing (flag 1) is paused during the drag. Flag 2
                // is already paused, and flags 0 and 3 leave the player untouched.
                if (playingFlag == 1) {
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release a playing clip resumes from the dropped position. A paused clip only
                // has its position moved, so it stays paused until the play control is used.
                if (playingFlag == 1) {
                    mediaPlayer.seekTo(seekbarprogress);
                    mediaPlayer.start();
                }
                if (playingFlag == 2) {
                    mediaPlayer.seekTo(seekbarprogress);
                }
            }

        });
        // Created once per activity. Each mic listener checks it for null before use, and onStop
        // cancels it.
        open_dictation=new open_dictation(this);

        // Starts the data load; everything that depends on fdata is wired in its onPostExecute.
        new WordDetail(this, sessionid).execute();


        UmengUtils.to_word_details(this);

    }

    /**
     * Opens or continues the study-time window held in AppConstants; a zero start or end means no
     * window is open.
     */
    @Override
    public void onResume() {
        // Formatting the clock with Time_format and parsing it back drops any precision the format
        // does not keep, so these times match the ones onStop and OperationAmendTime compute the
        // same way.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        String dateText = sDateFormat.format(curDate);

        // Set true first and left true only when an existing window is continued. In that case
        // onStop amends rather than submits, unless a touch or click clears the flag before then.
        AppConstants.boolean_Look_Picture=true;
        if (AppConstants.OperationStarttime_Look_Picture == 0 || AppConstants.Operationendtime_Look_Picture == 0) {
            AppConstants.boolean_Look_Picture=false;
            try {
                AppConstants.OperationStarttime_Look_Picture = sDateFormat.parse(dateText).getTime();
                AppConstants.Operationendtime_Look_Picture = sDateFormat.parse(dateText).getTime();
                // A newly opened window also starts serverStarttimeTask with the same "12" that
                // Submittimes writes as moduleId.
                new serverStarttimeTask("other", "12").execute();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            OperationAmendTime();
        }
        super.onResume();
    }

    /**
     * Closes out the study-time window and then cancels any dictation in progress.
     */
    @Override
    protected void onStop() {
        sumhandlermic=999;

        // With the flag false the window is finished with state "1". The end moves to now if the
        // gap since the last end is at most OperationInterval, otherwise it is capped at end plus
        // the interval. Example with a 60000 ms interval and end 100000: stopping at 130000 ends
        // at 130000, stopping at 400000 ends at 160000. Submittimes then uploads and sets both
        // bounds to zero.
        if (AppConstants.boolean_Look_Picture==false) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis());
            String dateText = sDateFormat.format(curDate);
            try {
                if ((sDateFormat.parse(dateText).getTime() - AppConstants.Operationendtime_Look_Picture) <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Look_Picture = sDateFormat.parse(dateText).getTime();
                } else {
                    AppConstants.Operationendtime_Look_Picture = AppConstants.Operationendtime_Look_Picture + AppConstants.OperationInterval;
                }
                Submittimes(AppConstants.OperationStarttime_Look_Picture, AppConstants.Operationendtime_Look_Picture, "1", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            OperationAmendTime();
            AppConstants.boolean_Look_Picture=false;
        }

        // Cancelled here so dictation does not keep running after the screen is hidden.
        if (open_dictation!=null)
            open_dictation.cancel_dictation();

        super.onStop();
    }

    @Override
    public void onPause(){

        super.onPause();
    }

    /**
     * Plays the word clip for fdata.id, preferring a stored local file. The rows from
     * getaudiolist(wordid) are scanned for an audioid equal to fdata.id, ignoring case. A match
     * with a non-empty localaudio plays that path; any other outcome plays fdata.audio. Example
     * with rows A and B: id "b" matches on the second pass, while id "c" reaches the final row
     * without a match and falls back to fdata.audio.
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
                            playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                            break;
                        } else {
                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                            break;
                        }
                    } else {
                        try {
                            // Reached only on the final row, so the remote fallback runs once,
                            // after every row has failed to match.
                            if (i == localdatalist.size() - 1) {
                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                            }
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Plays url through the shared player on a worker thread and puts the vol icon back on iv when
     * the clip ends. The path is mapped by ResourceUtils.getLocalSoundFileUrl before the thread
     * starts. The thread creates the player if killMediaPlayer left it null, resets it, sets the
     * source and prepares asynchronously; the prepared listener then starts playback.
     */
    private void playAudioFromCard(final String url, final ImageView iv, final String audioid, final boolean download) throws Exception {

        final String local_url = ResourceUtils.getLocalSoundFileUrl(this, url);
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        if (mediaPlayer != null) {
                            // reset returns the player to its idle state, the only state in which
                            // MediaPlayer accepts setDataSource, whatever the previous clip left
                            // behind.
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null)
                            mediaPlayer.setDataSource(local_url);
                        try {
                            // prepareAsync returns at once; playback begins later in onPrepared,
                            // not on this thread.
                            if (mediaPlayer != null)
                                mediaPlayer.prepareAsync();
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

                                    // Clearing playing lets the next iv_sound click start the clip
                                    // again instead of stopping it.
                                    playing = false;

                                    // The icon change is posted with runOnUiThread so it runs on
                                    // the main thread whichever thread delivers the callback.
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
                        // A failure during setup starts the call again with the mapped path, only
                        // when mapping changed the path.
                        try {
                            if (!local_url.equals(url))
                                playAudioFromCard(local_url, iv, audioid, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
     * Same flow as playAudioFromCard, used for the paragraph clip. On completion it sets
     * playingFlag to 0 and shows weiyu_pause on iv, and handler turns that 0 into 3 or 1 on its
     * next tick.
     */
    private void playAudioFromCardplay(final String url, final ImageView iv, final String audioid, final boolean download) throws Exception {

        final String local_url = ResourceUtils.getLocalSoundFileUrl(this, url);

        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null)
                            mediaPlayer.setDataSource(local_url);
                        try {
                            if (mediaPlayer != null)
                                mediaPlayer.prepareAsync();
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
                                            // This 0 is transient. On the next tick handler sees
                                            // the finished position and, for a clip longer than
                                            // 3000 ms, moves the flag to 3 and shows the play
                                            // icon.
                                            playingFlag = 0;
                                            iv.setImageResource(R.drawable.weiyu_pause);
                                        }
                                    });
                                }
                            });
                        }

                    } catch (Exception e) {
                        // A failure retries the discourse clip with the mapped path, only when
                        // mapping changed the path.
                        try {
                            if (!local_url.equals(url))
                                playAudioFromCardplay(local_url, iv, audioid, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
     * Stops and frees the players and sets the fields to null. Later play calls then build a fresh
     * MediaPlayer, and handler and the panel code see no player.
     */
    private void killMediaPlayer() {

        if (mediaPlayer != null) {
            try {
                // An IllegalStateException from prepareAsync or stop is caught here, so reset,
                // release and the null assignment below still run.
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
     * Stops the ticker loop, then posts killMediaPlayer with a 1 ms delay on a main-thread
     * Handler, so it runs after super.onDestroy has returned.
     */
    @Override
    protected void onDestroy() {
        boolhandler=false;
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
     * A first back press (repeat count 0) leaves like the back image but without the network
     * check: it stops the ticker, pauses playback, sets boolean_Look_Picture and finishes. It
     * returns true to consume the key; repeats and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return_kkyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            boolhandler=false;
            if (mediaPlayer!=null) {
                mediaPlayer.pause();
            }
            AppConstants.boolean_Look_Picture=true;
            finish();
        } else {
            return_kkyDown = super.onKeyDown(keyCode, event);
        }
        return return_kkyDown;
    }

    /**
     * Handles touches that reach the activity and are not consumed by a view. Every event marks an
     * interaction and amends the study-time window, and the gesture is decided on ACTION_UP from
     * the stored down and up points.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        AppConstants.boolean_Look_Picture=false;
        OperationAmendTime();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // With a paragraph (discourseExist 1), gestures control the panel. With none (0 or 2),
            // any release flips the card and replays the word clip.
            if (discourseExist == 1) {
                // A tap means the finger moved less than 10 px on each axis. Example: down at
                // (200,800) and up at (205,795) is a tap; up at (200,700) is a 100 px upward
                // swipe.
                if (x1 - x2 < 10 && x1 - x2 > -10 && y1 - y2 < 10
                        && y1 - y2 > -10) {
                    if ((x1 > tv_micro_discourse.getX() && x1 < (tv_micro_discourse
                            .getX() + tv_micro_discourse.getWidth()))
                            && (y1 > relativeRoot.getHeight()
                            - linlay_micro_discourse.getHeight() - 30)
                            && discourseClick != 1 && relativeLayout1.getVisibility()!=View.GONE) {
                        discourseClick = 1;
                        // Switching the /mp3 segment to /paragraph makes fdata.audio address the
                        // paragraph clip, and each close path switches it back. replaceAll takes a
                        // regex, and these patterns contain no special characters.
                        String add=fdata.audio;
                        add=add.replaceAll("/mp3","/paragraph");
                        fdata.audio=add;

                        relativeLayout_2.setVisibility(View.VISIBLE);
                        relativeLayout_1.setVisibility(View.GONE);

                        final Animation animation1 = AnimationUtils.loadAnimation(
                                this, R.anim.activity_open);
                        relativeLayout_2
                                .startAnimation(animation1);

                        iv_sound_play.startAnimation(startBlicking1());
                        // The flag is set to 1 now, before the clip is requested in
                        // onAnimationEnd, so handler begins syncing sb1 as soon as a player
                        // reports a position.
                        playingFlag=1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);

                        animation1
                                .setAnimationListener(new AnimationListener() {
                                    public void onAnimationEnd(
                                            Animation animation) {

                                        // Playback waits for the opening animation to end.
                                        // iv_sound is hidden while the panel covers the card.
                                        iv_sound.setVisibility(View.GONE);

                                        try {
                                            // Paragraph lookup: every branch passes fdata.audio,
                                            // now pointing at /paragraph, to
                                            // playAudioFromCardplay. The row match only changes
                                            // the final argument, and the local path is not used.
                                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Look.this);
                                            db.open();

                                            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);

                                            db.close();
                                            if (localdatalist != null && localdatalist.size() > 0) {
                                                for (int i = 0; i < localdatalist.size(); i++) {
                                                    if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                                        if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                                            break;
                                                        } else {
                                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                            break;
                                                        }
                                                    } else {
                                                        try {
                                                            if (i == localdatalist.size() - 1) {
                                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                            }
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
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            e.printStackTrace();
                                        }
                                    }

                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    public void onAnimationStart(
                                            Animation animation) {
                                    }
                                });
                    } else {

                        // Any other tap first stops current audio. The word clip is replayed only
                        // while the paragraph panel is not open, through the same lookup as
                        // playsound.
                        killMediaPlayer();


                        if (discourseClick != 1) {
                            try {
                                DBHelper db = DBHelper.getInstance(this);
                                db.open();

                                List<FlashCardBean> localdatalist = db.getaudiolist(wordid);

                                db.close();
                                if (localdatalist != null && localdatalist.size() > 0) {
                                    for (int i = 0; i < localdatalist.size(); i++) {
                                        if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                            if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                                break;
                                            } else {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                                break;
                                            }
                                        } else {
                                            try {
                                                if (i == localdatalist.size() - 1) {
                                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                                }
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
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }


                        // The card is flipped between relativeLayout1 and relativeLayout2. The
                        // animation is reversed when relativeLayout1 is currently hidden and is
                        // run on the root view.
                        FlipAnimation flipAnimation = new FlipAnimation(
                                relativeLayout1, relativeLayout2);
                        if (relativeLayout1.getVisibility() == View.GONE) {
                            flipAnimation.reverse();
                        }

                        relativeRoot.startAnimation(flipAnimation);



                        // A paragraph clip still playing at the flip is paused where it is, with
                        // the bar set to that position. The flag becomes 2 so the play control
                        // resumes the clip.
                        if (playingFlag!=0&&playingFlag!=3) {
                            if (playingFlag==1) {
                                int i = mediaPlayer.getCurrentPosition();
                                sb1.setMax(mediaPlayer.getDuration());
                                sb1.setProgress(i);
                                playingFlag=2;
                                iv_sound_play
                                        .setImageResource(R.drawable.weiyu_play);
                                if (mediaPlayer!=null)
                                    mediaPlayer.pause();
                            }
                        }
                    }
                } else {
                    // Not a tap. A downward swipe of more than 50 px closes an open panel, an
                    // upward swipe of more than 50 px opens a closed one, and shorter swipes do
                    // nothing. Example: down at y 900 and up at y 820 gives y1 - y2 = 80, which
                    // opens the panel.
                    if (discourseClick == 1) {
                        if (y2 - y1 > 50) {
                            discourseClick = 2;
                            // Reverses the /paragraph switch so fdata.audio addresses the word
                            // clip again before the panel hides.
                            String add=fdata.audio;
                            add=add.replaceAll("/paragraph","/mp3");
                            fdata.audio=add;

                            relativeLayout_1
                                    .setVisibility(View.VISIBLE);

                            final Animation animation1 = AnimationUtils.loadAnimation(
                                    this, R.anim.activity_close);
                            relativeLayout_2
                                    .startAnimation(animation1);
                            relativeLayout_2
                                    .setVisibility(View.GONE);

                            // When the close animation ends, iv_sound is shown again, the flag set
                            // to 0, the bar zeroed and the player paused, so the paragraph clip
                            // does not keep playing under the card.
                            animation1
                                    .setAnimationListener(new AnimationListener() {
                                        public void onAnimationEnd(
                                                Animation animation) {


                                            iv_sound.setVisibility(View.VISIBLE);
                                            playingFlag = 0;
                                            sb1.setProgress(0);
                                            if (mediaPlayer != null)
                                                mediaPlayer.pause();

                                        }

                                        public void onAnimationRepeat(
                                                Animation animation) {
                                        }

                                        public void onAnimationStart(
                                                Animation animation) {
                                        }
                                    });
                        }
                    } else {
                        // Same opening steps as the tap, without the icon-position and front-face
                        // checks.
                        if (y1 - y2 > 50) {
                            discourseClick = 1;
                            String add=fdata.audio;
                            add=add.replaceAll("/mp3","/paragraph");
                            fdata.audio=add;

                            relativeLayout_2.setVisibility(View.VISIBLE);
                            relativeLayout_1.setVisibility(View.GONE);

                            final Animation animation1 = AnimationUtils.loadAnimation(
                                    this, R.anim.activity_open);
                            relativeLayout_2
                                    .startAnimation(animation1);

                            iv_sound_play.startAnimation(startBlicking1());
                            playingFlag=1;
                            iv_sound_play.setImageResource(R.drawable.weiyu_pause);

                            animation1
                                    .setAnimationListener(new AnimationListener() {
                                        public void onAnimationEnd(
                                                Animation animation) {

                                            iv_sound.setVisibility(View.GONE);

                                            try {
                                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Look.this);
                                                db.open();

                                                List<FlashCardBean> localdatalist = db.getaudiolist(wordid);

                                                db.close();
                                                if (localdatalist != null && localdatalist.size() > 0) {
                                                    for (int i = 0; i < localdatalist.size(); i++) {
                                                        if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                                            if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                                                break;
                                                            } else {
                                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                                break;
                                                            }
                                                        } else {
                                                            try {
                                                                if (i == localdatalist.size() - 1) {
                                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                                }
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
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                e.printStackTrace();
                                            }
                                        }

                                        public void onAnimationRepeat(
                                                Animation animation) {
                                        }

                                        public void onAnimationStart(
                                                Animation animation) {
                                        }
                                    });

                        }
                    }
                }
            } else {


                // Without a paragraph, every release (tap or swipe) stops audio, replays the word
                // clip through the playsound lookup and flips the card.
                killMediaPlayer();
                try {
                    DBHelper db = DBHelper.getInstance(this);
                    db.open();

                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);

                    db.close();
                    if (localdatalist != null && localdatalist.size() > 0) {
                        for (int i = 0; i < localdatalist.size(); i++) {
                            if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                    playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                    break;
                                } else {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                    break;
                                }
                            } else {
                                try {
                                    if (i == localdatalist.size() - 1) {
                                        playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                    }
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
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                }
                FlipAnimation flipAnimation = new FlipAnimation(
                        relativeLayout1, relativeLayout2);
                if (relativeLayout1.getVisibility() == View.GONE) {
                    flipAnimation.reverse();
                }
                relativeRoot.startAnimation(flipAnimation);
            }
        }


        return super.onTouchEvent(event);
    }

    private boolean boolhandlermic=false;
    int sumhandlermic=0;
    int iv_mic_position=0;

    /**
     * Runs on the main thread for each 291 tick from the onCreate thread, keeping sb1 and the
     * paragraph control in step with the player.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {

                // While the paragraph clip plays and the panel shows, the bar's max and progress
                // follow the player. That progress change then drives the highlight in
                // onProgressChanged.
                if (playingFlag == 1 && mediaPlayer != null && relativeLayout_2.getVisibility() != View.GONE) {
                    int i = mediaPlayer.getCurrentPosition();
                    sb1.setMax(mediaPlayer.getDuration());
                    sb1.setProgress(i);
                }
                // Flag 0 is settled on the next tick. With the panel shown, a player past 3000 ms
                // or no player at all moves it to 3; otherwise any existing player moves it to 1.
                // Example: after a 12000 ms clip completes its position stays past 3000, so the
                // flag becomes 3 and the play icon returns.
                if (playingFlag == 0) {
                    if (relativeLayout_2.getVisibility() != View.GONE && mediaPlayer != null) {
                        if (mediaPlayer.getCurrentPosition() > 3000) {
                            sb1.setProgress(0);
                            iv_sound_play.setImageResource(R.drawable.weiyu_play);
                            playingFlag = 3;
                        }
                    }
                    if (relativeLayout_2.getVisibility() != View.GONE && mediaPlayer == null) {
                        sb1.setProgress(0);
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        playingFlag = 3;
                    }
                    if (mediaPlayer != null & playingFlag != 3)
                        playingFlag = 1;

                }

                // Flag 3 pins the bar at 0 and the play icon on every tick until the play control
                // starts the clip again.
                if (playingFlag == 3) {
                    sb1.setProgress(0);
                    iv_sound_play.setImageResource(R.drawable.weiyu_play);
                }
            }

        }
    };

    /**
     * Returns the stored first-recording value for username and fdataname, opening and closing the
     * shared DBHelper around the single query.
     */
    public int getHekper(String username, String fdataname, Context context) {
        DBHelper db = DBHelper.getInstance(context);
        db.open();
        int firstrecordings = db.getfirstrecording(username, fdataname);
        db.close();
        return firstrecordings;
    }

    /**
     * Uploads one ModuleTime row in the background; Submittimes starts one of these for each row
     * returned by GET_TABLE_MODULE_TIME_OK.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        ModuleTime Moduletime;
        String sessionid;
        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {

            // Read on the main thread before the upload; the default here is an empty string, not
            // the null used in onCreate.
            sessionid = getSharedPreferences("SESSION",
                    Context.MODE_PRIVATE).getString("jid", "");

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JsonParser.new_Uploaddata_time(Moduletime, sessionid,Activity_Word_Detail_Look.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Extends or rolls over the study-time window on each interaction. A zero bound opens a window
     * at now. Otherwise, a gap from the last end of at most OperationInterval moves the end to now
     * and stores state "0". A longer gap closes the old window at end plus the interval and stores
     * state "2", and Submittimes reopens the window at now and uploads. Example with a 60000 ms
     * interval and end 100000: now 130000 gives end 130000; now 200000 gives end 160000 and a new
     * window from 200000.
     */
    private void OperationAmendTime(){
        SimpleDateFormat sDateFormat = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        String dateText = sDateFormat.format(curDate);
        try {
            long millionSeconds = sDateFormat.parse(dateText).getTime(); //毫秒
            if ((AppConstants.Operationendtime_Look_Picture == 0 || AppConstants.OperationStarttime_Look_Picture == 0)){
                AppConstants.OperationStarttime_Look_Picture = millionSeconds;
                AppConstants.Operationendtime_Look_Picture = millionSeconds;
                new serverStarttimeTask("other", "12").execute();
            }else {
                if (millionSeconds - AppConstants.Operationendtime_Look_Picture <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Look_Picture = millionSeconds;
                    Submittimes(AppConstants.OperationStarttime_Look_Picture, AppConstants.Operationendtime_Look_Picture, "0", 0);
                } else {
                    AppConstants.Operationendtime_Look_Picture = AppConstants.Operationendtime_Look_Picture + AppConstants.OperationInterval;
                    Submittimes(AppConstants.OperationStarttime_Look_Picture, AppConstants.Operationendtime_Look_Picture, "2", millionSeconds);
                    // A rolled-over window starts its own serverStarttimeTask, just as a newly
                    // opened one does.
                    new serverStarttimeTask("other", "12").execute();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the window as a ModuleTime row, then acts on the state in sum. "1" uploads pending
     * rows and sets the window to zero; "2" with a nonzero time reopens the window at that time
     * and uploads; "0" only stores. Duration is whole seconds from integer division: start 100000
     * and end 195500 store 95.
     */
    private void Submittimes(long Starttime, long endtime , String sum,long millionSeconds){
       /*
        * 错距保存数据，
        * userId：用户的id
        * moduleId：学习的模块id
        * serverStartTime：the start time on the server
        */
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        // unitId comes from the default user row, and serverStartTime from
        // AppConstants.serverStarttime12, not from the Starttime argument.
        LoginBean data=db.getUser_default();
        ModuleTime Moduletime=new ModuleTime();
        Moduletime.userId = AppConstants.ID;
        Moduletime.moduleId = "12";
        Moduletime.unitId = data.unitId;
        Moduletime.serverStartTime = ""+AppConstants.serverStarttime12;
        Moduletime.endTime = ""+endtime;
        Moduletime.duration = ""+(endtime-Starttime)/1000;
        Moduletime.appVersion = AppConstants.appVersion;
        Moduletime.state = sum;
        db.UPDATE_TABLE_NEW_GUIDANCE(Moduletime);
        db.close();

        // With state "1" the window is set to zero whether or not the upload could start, so the
        // next onResume or interaction opens a new one.
        if (sum.equals("1")){
            if (!NetWorkUtils.hasInternet(this)) {
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
            }else {
                List<ModuleTime> Moduletime1 = new ArrayList<ModuleTime>();
                db = DBHelper.getInstance(this);
                db.open();
                Moduletime1 = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                db.close();
                // Every row returned for AppConstants.ID gets its own SubmittimeTasks, not only
                // the row just stored.
                if (Moduletime1 != null && Moduletime1.size() > 0) {
                    for (int i = 0; i < Moduletime1.size(); i++) {
                        new SubmittimeTasks(Moduletime1.get(i)).execute();
                    }
                }

            }
            AppConstants.OperationStarttime_Look_Picture=0;
            AppConstants.Operationendtime_Look_Picture=0;
        }
        // State "2" moves both bounds to the given time before the network check, so the new
        // window stays open even when the offline toast returns early.
        if (sum.equals("2")&&millionSeconds!=0){
            AppConstants.OperationStarttime_Look_Picture = millionSeconds;
            AppConstants.Operationendtime_Look_Picture = millionSeconds;

            if (!NetWorkUtils.hasInternet(this)) {
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                return;
            }else {
                List<ModuleTime> Moduletime1 = new ArrayList<ModuleTime>();
                db = DBHelper.getInstance(this);
                db.open();
                Moduletime1 = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                db.close();
                if (Moduletime1 != null && Moduletime1.size() > 0) {
                    for (int i = 0; i < Moduletime1.size(); i++) {
                        new SubmittimeTasks(Moduletime1.get(i)).execute();
                    }
                }
            }
        }
    }

    /**
     * Fetches the word's FlashCardBean into fdata on a background thread. On the main thread it
     * then either hands off to Audio_Time or binds the screen itself, and finally calls playsound.
     */
    public class WordDetail extends AsyncTask<Void, Void, Void> {
        String URL;
        Context context;
        String jsessionid;
        String responsestring;
        public WordDetail(Context con, String jsessionid) {
            this.context = con;
            // The endpoint is MAIN_URL plus the WORD_DETAIL file name; wordid is read from the
            // activity field when the request runs.
            URL = AppConstants.MAIN_URL + HttpRequester.WORD_DETAIL.getFileName();
            this.jsessionid = jsessionid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Replaces fdata wholesale; a null result skips all binding in onPostExecute.
            fdata = JsonParser.wordDetail(jsessionid, URL , wordid);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (fdata != null) {
                // A name, a category and both paragraph texts longer than 4 characters send
                // binding to Audio_Time so the paragraph can be timed. Otherwise the views are
                // bound here without timings. Example: a 3-character paragraph takes the else
                // branch and sets discourseExist to 2.
                if (fdata.name!=null
                        && fdata.paragraph!=null && fdata.paragraph.length()>4
                        &&fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4
                        &&fdata.category!=null) {
                    // category is captured now, but Audio_Time reads fdata.name when it runs.
                    new Audio_Time(fdata.category).execute();
                }else {
                    // Showing the front face here is what enables the tap-to-open test in
                    // onTouchEvent, which requires relativeLayout1 to be visible.
                    relativeLayout1.setVisibility(View.VISIBLE);
                    if (fdata.paragraph!=null && fdata.paragraph.length()>4
                            &&fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4) {
                        tv_micro_discourse.setVisibility(View.VISIBLE);
                        discourseExist = 1;
                    } else {
                        discourseExist = 2;
                        tv_micro_discourse.setVisibility(View.GONE);
                    }
                    if (fdata.paragraph!=null && fdata.paragraph.length()>4)
                        tv_paragraph.setText(fdata.paragraph);

                    if (fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4)
                        tv_paragraphExplain.setText(fdata.paragraphExplain);

                    // Closes the panel the same way as a downward swipe, after recording the
                    // interaction in the time window.
                    tv_micro_discourse3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AppConstants.boolean_Look_Picture=false;
                            OperationAmendTime();

                            discourseClick = 2;
                            String add = fdata.audio;
                            add = add.replaceAll("/paragraph", "/mp3");
                            fdata.audio = add;

                            relativeLayout_1.setVisibility(View.VISIBLE);

                            final Animation animation1 = AnimationUtils.loadAnimation(
                                    Activity_Word_Detail_Look.this, R.anim.activity_close);
                            relativeLayout_2
                                    .startAnimation(animation1);
                            relativeLayout_2
                                    .setVisibility(View.GONE);

                            animation1
                                    .setAnimationListener(new AnimationListener() {
                                        public void onAnimationEnd(
                                                Animation animation) {

                                            iv_sound.setVisibility(View.VISIBLE);
                                            playingFlag = 0;
                                            sb1.setProgress(0);
                                            if (mediaPlayer != null)
                                                mediaPlayer.pause();

                                        }

                                        public void onAnimationRepeat(
                                                Animation animation) {
                                        }

                                        public void onAnimationStart(
                                                Animation animation) {
                                        }
                                    });

                        }
                    });

                    // Play control for the paragraph clip. Flag 1 pauses at the current position
                    // and moves to 2, flag 2 resumes and moves to 1, and flags 0 and 3 start the
                    // clip afresh through the same lookup used when the panel opens.
                    iv_sound_play_lin.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AppConstants.boolean_Look_Picture=false;
                            OperationAmendTime();

                            iv_sound_play.startAnimation(startBlicking1());
                            if (playingFlag != 0&&playingFlag != 3) {
                                if (playingFlag == 1) {
                                    int i = mediaPlayer.getCurrentPosition();
                                    sb1.setMax(mediaPlayer.getDuration());
                                    sb1.setProgress(i);
                                    playingFlag = 2;
                                    iv_sound_play
                                            .setImageResource(R.drawable.weiyu_play);
                                    if (mediaPlayer != null)
                                        mediaPlayer.pause();
                                } else if (playingFlag == 2) {
                                    playingFlag = 1;
                                    iv_sound_play
                                            .setImageResource(R.drawable.weiyu_pause);
                                    if (mediaPlayer != null)
                                        mediaPlayer.start();
                                }
                            } else {
                                playingFlag = 1;
                                iv_sound_play
                                        .setImageResource(R.drawable.weiyu_pause);
                                try {
                                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Look.this);
                                    db.open();

                                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                    db.close();
                                    if (localdatalist != null && localdatalist.size() > 0) {
                                        for (int j = 0; j < localdatalist.size(); j++) {
                                            if (localdatalist.get(j).audioid.equalsIgnoreCase(fdata.id)) {
                                                if (localdatalist.get(j).localaudio != null && localdatalist.get(j).localaudio.length() > 0) {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                                    break;
                                                } else {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                    break;
                                                }
                                            } else {
                                                try {
                                                    if (j == localdatalist.size() - 1) {
                                                        playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                    }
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
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Press-and-hold control for open_dictation. Each event first reports whether
                    // the finger has moved more than 100 px left of or above the icon's top-left
                    // corner.
                    iv_mic.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getX() < -100 || event.getY() < -100)
                                iv_mic_position = 1;
                            else
                                iv_mic_position = 0;
                            if (open_dictation!=null)
                                open_dictation.mic_position(iv_mic_position);

                            // A press hands username, the word, the session and the current audio
                            // URL to open_dictation, starts it, and releases the player so no clip
                            // keeps playing while it runs.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (open_dictation!=null) {
                                    open_dictation.update_data(username, fdata.name, sessionid, fdata.audio,iv_mic);
                                    open_dictation.start_dictation();
                                    killMediaPlayer();
                                }

                            }
                            // On release the icon is reset, then cancel_stopListening is called
                            // when the finger is still near the icon, or cancel_dictation when it
                            // was dragged away.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                iv_mic.setImageResource(R.drawable.mic);
                                if (iv_mic_position == 0) {
                                    if (open_dictation!=null)
                                        open_dictation.cancel_stopListening();
                                } else {
                                    if (open_dictation!=null)
                                        open_dictation.cancel_dictation();
                                }

                            }
                            // Any action other than down, up or move, such as a cancel, calls
                            // cancel_dictation.
                            if (!(event.getAction() == MotionEvent.ACTION_DOWN) &&
                                    !(event.getAction() == MotionEvent.ACTION_UP) &&
                                    !(event.getAction() == MotionEvent.ACTION_MOVE)) {
                                if (open_dictation!=null)
                                    open_dictation.cancel_dictation();
                            }

                            // Returning true keeps the following move and up events coming to this
                            // listener.
                            return true;
                        }
                    });

                    // Toggles the word clip. The first click plays it with the spk_blue icon
                    // through the same lookup as playsound; the next click stops it, restores the
                    // vol icons and releases the player.
                    iv_sound.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AppConstants.boolean_Look_Picture=false;
                            OperationAmendTime();


                            iv_sound.startAnimation(startBlicking1());
                            if (!playing) {
                                playing = true;
                                iv_sound.setImageResource(R.drawable.spk_blue);
                                iv_sound.setImageResource(R.drawable.spk_blue);


                                try {
                                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Look.this);
                                    db.open();

                                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                                    db.close();
                                    if (localdatalist != null && localdatalist.size() > 0) {
                                        for (int i = 0; i < localdatalist.size(); i++) {
                                            if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                                if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                    playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                                    break;
                                                } else {
                                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                                    break;
                                                }
                                            } else {
                                                try {
                                                    if (i == localdatalist.size() - 1) {
                                                        playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                                    }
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
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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
                    // A cached bitmap from ResourceUtils is used when present; otherwise Picasso
                    // loads imagepath into image_i.
                    if (fdata.imagepath!= null && fdata.imagepath.length() > 0) {
                        Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail_Look.this, fdata.imagepath);
                        if (image_bmp != null) {
                            image_i.setImageBitmap(image_bmp);
                        } else {
                            Picasso.with(Activity_Word_Detail_Look.this)
                                    .load(fdata.imagepath).into(image_i);
                        }
                    }
                    if (fdata.meaning != null && fdata.meaning.length() > 0)
                        tv_title1.setText(fdata.meaning);

                    if (fdata.name != null && fdata.name.length() > 0)
                        tv_about.setText(fdata.name);

                    // The example sentence fills both tv_desc and tv_desc1, and exampleExplain
                    // goes to tv_desc3.
                    if (fdata.example != null && fdata.example.length() > 0) {
                        tv_desc.setText(fdata.example);
                        tv_desc1.setText(fdata.example);
                    }
                    if (fdata.exampleExplain != null && fdata.exampleExplain.length() > 0)
                        tv_desc3.setText(fdata.exampleExplain);
                    // Any favorite value other than "true", in any letter case, shows the plain
                    // star on both star views.
                    if (fdata.favorite.equalsIgnoreCase("true")) {
                        iv_star.setImageResource(R.drawable.top4);
                        iv_star1.setImageResource(R.drawable.top4);
                    } else {
                        iv_star.setImageResource(R.drawable.star);
                        iv_star1.setImageResource(R.drawable.star);
                    }
                }
            }

            // Runs on both paths, so the word clip can start while Audio_Time is still fetching
            // timings.
            playsound();
        }
    }


    private RelativeLayout iv_sound_play_lin;
    /**
     * Assigned in onCreate. iv_sound_play shows weiyu_pause while the paragraph clip plays and
     * weiyu_play while it is paused or reset.
     */
    private ImageView iv_sound_play;

    /**
     * Downloads the paragraph's timing list for the word, then binds the whole screen. The JSON is
     * an array of objects with optional text and starttime. The list replaces fdata.audio_time
     * only when the download and every element parse, and onPostExecute rebuilds fdata.paragraph
     * from the texts so onProgressChanged can find each segment.
     */
    public class Audio_Time extends AsyncTask<Void, Void, Void> {
        String  category;
        public Audio_Time(String category){
            this.category=category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String getUrl;
            // A category equal to category_primary reads name.json directly under WEIYUPIAN_DATA;
            // any other category reads it under chuzhong/. Example: name "apple" gives
            // WEIYUPIAN_DATA + "apple.json" or WEIYUPIAN_DATA + "chuzhong/apple.json".
            if (category.equals(AppConstants.category_primary)){
               getUrl = AppConstants.WEIYUPIAN_DATA+fdata.name+".json";
            }else {
                getUrl = AppConstants.WEIYUPIAN_DATA+"chuzhong/"+fdata.name+".json";
            }

            try {
                String UTF8 = "UTF-8";
                String result = new String(getUrl.getBytes("UTF-8"), UTF8);

                String json = MyHttpUtils.getTextFromUrl(result);
                // A null response leaves audio_time as it was. Parse errors are caught below with
                // the same result, and the binding in onPostExecute still runs.
                if (json != null) {
                    JSONArray jo = new JSONArray(json);
                    int n = jo.length();
                    List<audio_time> audio_time1 = new ArrayList<audio_time>();
                    for (int i = 0; i < n; i++) {
                        audio_time time = new audio_time();
                        JSONObject ja = jo.getJSONObject(i);
                        if (ja.has("text")) {
                            time.text = ja.getString("text");
                        }
                        if (ja.has("starttime")) {
                            // starttime is compared with player positions in milliseconds in
                            // onProgressChanged.
                            time.starttime = ja.getInt("starttime");
                        }

                        audio_time1.add(time);

                    }
                    // Assigned only after the loop, so a failure partway through never leaves a
                    // partial list in fdata.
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
            // Timed text replaces the server paragraph, so the displayed paragraph is exactly the
            // segment texts joined in list order. An empty list yields an empty paragraph, and
            // discourseExist becomes 2 below.
            if (fdata.audio_time!=null){
                String paragraph="";
                for (int i=0;i<fdata.audio_time.size();i++){
                    paragraph+=fdata.audio_time.get(i).text;
                }
                fdata.paragraph=paragraph;
            }

            // From here the binding is the same as WordDetail's else branch; only one of the two
            // runs for a given load.
            relativeLayout1.setVisibility(View.VISIBLE);

            if (fdata.paragraph!=null && fdata.paragraph.length()>4
                    &&fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4) {
                tv_micro_discourse.setVisibility(View.VISIBLE);
                discourseExist = 1;
            } else {
                discourseExist = 2;
                tv_micro_discourse.setVisibility(View.GONE);
            }
            if (fdata.paragraph!=null && fdata.paragraph.length()>4)
                tv_paragraph.setText(fdata.paragraph);

            if (fdata.paragraphExplain!=null && fdata.paragraphExplain.length()>4)
                tv_paragraphExplain.setText(fdata.paragraphExplain);

            // Same close behaviour as the swipe down: restores the /mp3 URL, shows the front
            // content and, once the animation ends, resets the flag, bar and player.
            tv_micro_discourse3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppConstants.boolean_Look_Picture=false;
                    OperationAmendTime();

                    discourseClick = 2;
                    String add = fdata.audio;
                    add = add.replaceAll("/paragraph", "/mp3");
                    fdata.audio = add;

                    relativeLayout_1.setVisibility(View.VISIBLE);

                    final Animation animation1 = AnimationUtils.loadAnimation(
                            Activity_Word_Detail_Look.this, R.anim.activity_close);
                    relativeLayout_2
                            .startAnimation(animation1);
                    relativeLayout_2
                            .setVisibility(View.GONE);

                    animation1
                            .setAnimationListener(new AnimationListener() {
                                public void onAnimationEnd(
                                        Animation animation) {


                                    iv_sound.setVisibility(View.VISIBLE);
                                    playingFlag = 0;
                                    sb1.setProgress(0);
                                    if (mediaPlayer != null)
                                        mediaPlayer.pause();

                                }

                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                public void onAnimationStart(
                                        Animation animation) {
                                }
                            });
                }
            });

            // Same three-way toggle on playingFlag as the WordDetail version, starting the
            // paragraph clip through playAudioFromCardplay when the flag is 0 or 3.
            iv_sound_play_lin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppConstants.boolean_Look_Picture=false;
                    OperationAmendTime();

                    iv_sound_play.startAnimation(startBlicking1());
                    if (playingFlag != 0&&playingFlag != 3) {
                        if (playingFlag == 1) {
                            int i = mediaPlayer.getCurrentPosition();
                            sb1.setMax(mediaPlayer.getDuration());
                            sb1.setProgress(i);
                            playingFlag = 2;
                            iv_sound_play
                                    .setImageResource(R.drawable.weiyu_play);
                            if (mediaPlayer != null)
                                mediaPlayer.pause();
                        } else if (playingFlag == 2) {
                            playingFlag = 1;
                            iv_sound_play
                                    .setImageResource(R.drawable.weiyu_pause);
                            if (mediaPlayer != null)
                                mediaPlayer.start();
                        }
                    } else {
                        playingFlag = 1;
                        iv_sound_play
                                .setImageResource(R.drawable.weiyu_pause);
                        try {
                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Look.this);
                            db.open();

                            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                            db.close();
                            if (localdatalist != null && localdatalist.size() > 0) {
                                for (int j = 0; j < localdatalist.size(); j++) {
                                    if (localdatalist.get(j).audioid.equalsIgnoreCase(fdata.id)) {
                                        if (localdatalist.get(j).localaudio != null && localdatalist.get(j).localaudio.length() > 0) {
                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                            break;
                                        } else {
                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                            break;
                                        }
                                    } else {
                                        try {
                                            if (j == localdatalist.size() - 1) {
                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                            }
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
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Same press-and-hold dictation handling as the WordDetail version, including the 100
            // px drag-away test that picks the call made on release.
            iv_mic.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getX() < -100 || event.getY() < -100)
                        iv_mic_position = 1;
                    else
                        iv_mic_position = 0;
                    if (open_dictation!=null)
                        open_dictation.mic_position(iv_mic_position);

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (open_dictation!=null) {
                            open_dictation.update_data(username, fdata.name, sessionid, fdata.audio, iv_mic);
                            open_dictation.start_dictation();
                            killMediaPlayer();
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        iv_mic.setImageResource(R.drawable.mic);
                        if (iv_mic_position == 0) {
                            if (open_dictation!=null)
                                open_dictation.cancel_stopListening();
                        } else {
                            if (open_dictation!=null)
                                open_dictation.cancel_dictation();
                        }

                    }
                    if (!(event.getAction() == MotionEvent.ACTION_DOWN) &&
                            !(event.getAction() == MotionEvent.ACTION_UP) &&
                            !(event.getAction() == MotionEvent.ACTION_MOVE)) {
                        if (open_dictation!=null)
                            open_dictation.cancel_dictation();
                    }

                    return true;
                }
            });

            // Same word-clip toggle as the WordDetail version, driven by the playing field that
            // the completion listener also clears.
            iv_sound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppConstants.boolean_Look_Picture=false;
                    OperationAmendTime();


                    iv_sound.startAnimation(startBlicking1());
                    if (!playing) {
                        playing = true;
                        iv_sound.setImageResource(R.drawable.spk_blue);
                        iv_sound.setImageResource(R.drawable.spk_blue);


                        try {
                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Look.this);
                            db.open();

                            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);
                            db.close();
                            if (localdatalist != null && localdatalist.size() > 0) {
                                for (int i = 0; i < localdatalist.size(); i++) {
                                    if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                        if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                            playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                                            break;
                                        } else {
                                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            break;
                                        }
                                    } else {
                                        try {
                                            if (i == localdatalist.size() - 1) {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            }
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
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
            // Image, meaning, name and example texts are set only when present and non-empty, so
            // missing fields keep the layout's defaults.
            if (fdata.imagepath!= null && fdata.imagepath.length() > 0) {
                Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail_Look.this, fdata.imagepath);
                if (image_bmp != null) {
                    image_i.setImageBitmap(image_bmp);
                } else {
                    Picasso.with(Activity_Word_Detail_Look.this)
                            .load(fdata.imagepath).into(image_i);
                }
            }
            if (fdata.meaning != null && fdata.meaning.length() > 0)
                tv_title1.setText(fdata.meaning);

            if (fdata.name != null && fdata.name.length() > 0)
                tv_about.setText(fdata.name);

            if (fdata.example != null && fdata.example.length() > 0) {
                tv_desc.setText(fdata.example);
                tv_desc1.setText(fdata.example);
            }
            if (fdata.exampleExplain != null && fdata.exampleExplain.length() > 0)
                tv_desc3.setText(fdata.exampleExplain);
            // A favorite of "true" in any letter case shows top4 on both stars; every other value
            // shows the plain star.
            if (fdata.favorite.equalsIgnoreCase("true")) {
                iv_star.setImageResource(R.drawable.top4);
                iv_star1.setImageResource(R.drawable.top4);
            } else {
                iv_star.setImageResource(R.drawable.star);
                iv_star1.setImageResource(R.drawable.star);
            }

        }
    }

}
