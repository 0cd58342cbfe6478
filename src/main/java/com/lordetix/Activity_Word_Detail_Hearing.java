/*
 * Shows one word's detail card and plays the word's pronunciation. When the word has a paragraph,
 * it also opens a second panel whose audio drives a seek bar that highlights the segment being
 * spoken. onCreate starts WordDetail, which stores fdata for every listener to read. If the
 * paragraph qualifies, Audio_Time fetches segment timings before the views are bound, and
 * playsound() plays the word clip. One mediaPlayer field serves both clips, and playingFlag tracks
 * the paragraph player, refreshed by a thread that posts message 291 every 100 ms. Touches, clicks
 * and lifecycle callbacks also extend or submit a usage-time session kept in static AppConstants
 * fields.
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
 * Three int fields hold the paragraph state. playingFlag is 0 idle, 1 playing, 2 paused by the
 * user, or 3 stopped with the seek bar at zero. discourseClick is 0 before the panel is first
 * opened, 1 while it is open, and 2 after it is closed. discourseExist is 0 until word data is
 * bound, 1 when the paragraph entry is shown, and 2 when the word has none.
 */
public class Activity_Word_Detail_Hearing extends ActivityBase {
    /**
     * Read from the "SESSION" preferences under "jid" in onCreate, with null as the default when
     * the key is absent. It is handed to WordDetail and to the dictation helper on each mic press.
     */
    String sessionid = "";
    /**
     * Null until WordDetail stores the parsed word. Audio_Time may later replace its audio_time
     * and paragraph. The open and close gestures rewrite its audio path between "/mp3" and
     * "/paragraph", so later playback and dictation use whichever form is current.
     */
    FlashCardBean fdata;
    ImageView image_i, iv_sound, iv_sound1, iv_star, iv_star1, iv_sound2, iv_mic;
    TextView tv_about, tv_title1, tv_desc, tv_desc1, tv_desc3;
    RelativeLayout relativeRoot;
    RelativeLayout addv;
    LayoutInflater inflater;
    LinearLayout relativeLayout1, relativeLayout2;
    private LinearLayout relativeLayout_1, relativeLayout_2, linlay_micro_discourse;
    private SeekBar sb1;
    private TextView tv_paragraphExplain, tv_paragraph;
    /**
     * Last value seen by onProgressChanged. The handler sets the seek bar max to the player's
     * duration, so this is a position in milliseconds that onStopTrackingTouch can pass straight
     * to seekTo.
     */
    private int seekbarprogress;
    private RelativeLayout iv_sound_play_lin;
    private ImageView iv_sound_play, tv_micro_discourse3, tv_micro_discourse;
    /**
     * One player is shared by word and paragraph playback. killMediaPlayer releases it and sets
     * the field to null. The next playAudioFromCard or playAudioFromCardplay call creates a fresh
     * one, so code that reads it between those two steps sees null.
     */
    private MediaPlayer mediaPlayer, md;
    open_dictation open_dictation;
    /**
     * Taken from the "wordid" intent extra and left empty when the extra is missing. It keys both
     * the word request and the local audio rows read from DBHelper.getaudiolist.
     */
    String wordid = "";
    DBHelper db;
    /**
     * True while the word clip started from iv_sound is meant to be playing. A second click on
     * iv_sound clears it, and so does either play method's completion listener.
     */
    boolean playing = false;
    //播放微语篇
    private int playingFlag = 0;
    //点击播放入口,微语篇或者发音
    private int discourseClick = 0;
    //0一开始然后发音   1 以后都是微语篇
    private int discourseExist = 0;
    //0没微入口   1有微入口
    private boolean boolhandler = false;
    boolean RECORD_AUDIO = false;
    /**
     * Built with the no-argument constructor during field initialisation, so it delivers on the
     * thread that constructs the activity. Only message code 291, posted by the ticker thread, is
     * acted on. Each tick runs the three playingFlag tests below in order, and a change made by
     * one test is seen by the next within the same tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                // While the paragraph plays with its panel visible, each tick copies duration and
                // position into the seek bar. For example, a 20000 ms clip at 6500 ms gives max
                // 20000 and progress 6500, and that progress in turn drives the highlight in
                // onProgressChanged.
                if (playingFlag == 1 && mediaPlayer != null && relativeLayout_2.getVisibility() != View.GONE) {
                    int current = mediaPlayer.getCurrentPosition();
                    sb1.setMax(mediaPlayer.getDuration());
                    sb1.setProgress(current);
                }
                // State 0 is resolved on the next tick, as follows. With the panel visible, a
                // player past 3000 ms or a null player moves the state to 3. Example: a 20 s clip
                // completes, onCompletion sets 0, this tick reads a position near 20000, and the
                // state becomes 3 with the play icon shown.
                if (playingFlag == 0) {
                    if (relativeLayout_2.getVisibility() != View.GONE && mediaPlayer != null && mediaPlayer.getCurrentPosition() > 3000) {
                        sb1.setProgress(0);
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        playingFlag = 3;
                    }
                    if (relativeLayout_2.getVisibility() != View.GONE && mediaPlayer == null) {
                        sb1.setProgress(0);
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        playingFlag = 3;
                    }
                    // Any state 0 that the two tests above did not change becomes 1 when a player
                    // exists, even with the panel hidden. Right after onCreate the panel is hidden
                    // and the player from onCreate exists, so the first tick already moves 0 to 1.
                    if (mediaPlayer != null & playingFlag != 3) {
                        playingFlag = 1;
                    }
                }
                // State 3 pins the seek bar at zero and the play icon on every tick, until an
                // iv_sound_play_lin click moves it to 1.
                if (playingFlag == 3) {
                    sb1.setProgress(0);
                    iv_sound_play.setImageResource(R.drawable.weiyu_play);
                }
            }
        }
    };
    /**
     * Credential rows read once in onCreate. The username of the last row is passed to the
     * dictation helper, and it stays null when the list is null or empty.
     */
    private List<LoginBean> credlist;
    private String username;
    /**
     * x1 and y1 are stored on ACTION_DOWN, x2 and y2 on ACTION_UP. onTouchEvent compares them to
     * tell a tap, which moves under 10 px on both axes, from a vertical swipe of more than 50 px.
     */
    float x1, y1, x2, y2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Resets the shared static counter to zero each time this screen is created.
        AppConstants.audio_learning_sum = 0;
        inflater = getLayoutInflater();
        // The detail layout is inflated without a parent and then added to the wrapper, so its
        // root layout parameters come from the wrapper rather than from the inflater.
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_word_detail, null);
        RelativeLayoutwrapper.addView(addv);
        textViewheader.setText(getResources().getString(R.string.word_detail));
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        // Created before any touch can arrive. Because of this the ticker's first messages find a
        // non-null player, and the state-0 test promotes playingFlag to 1 as described in the
        // handler.
        mediaPlayer = new MediaPlayer();
        image_i = (ImageView) findViewById(R.id.image_i);
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        iv_sound1 = (ImageView) findViewById(R.id.iv_sound1);
        iv_sound2 = (ImageView) findViewById(R.id.iv_sound2);
        iv_star = (ImageView) findViewById(R.id.star);
        // Both star views are hidden here. The favorite icon is still written to them when data is
        // bound, but it is not visible.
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
        // Both card faces stay hidden until word data is bound. The bind step makes
        // relativeLayout1 visible, and FlipAnimation is later given both faces to switch between.
        relativeLayout1.setVisibility(View.GONE);
        relativeLayout2.setVisibility(View.GONE);
        iv_mic = (ImageView) findViewById(R.id.mic);

        linlay_micro_discourse = (LinearLayout) findViewById(R.id.linlay_micro_discourse);
        relativeLayout_1 = (LinearLayout) findViewById(R.id.relativeLayout_1);
        relativeLayout_2 = (LinearLayout) findViewById(R.id.relativeLayout_2);
        tv_micro_discourse3 = (ImageView) findViewById(R.id.tv_micro_discourse3);
        tv_micro_discourse = (ImageView) findViewById(R.id.tv_micro_discourse);
        // The paragraph entry stays hidden until the bind step finds a paragraph and an
        // explanation that are both longer than 4 characters.
        tv_micro_discourse.setVisibility(View.GONE);
        tv_paragraph = (TextView) findViewById(R.id.tv_paragraph3);
        tv_paragraphExplain = (TextView) findViewById(R.id.tv_paragraphExplain3);
        iv_sound_play_lin = (RelativeLayout) findViewById(R.id.iv_sound_play_lin);
        iv_sound_play = (ImageView) findViewById(R.id.iv_sound_play);
        sb1 = (SeekBar) findViewById(R.id.sb1);


        if (getIntent().hasExtra("wordid")) {
            wordid = getIntent().getStringExtra("wordid");
        }
        // Header back arrow. Without internet it only shows a toast, and the screen stays open.
        // Online it stops the ticker loop, pauses the player, sets boolean_Hearing to true so
        // onStop amends rather than submits, and finishes. The back key in onKeyDown does the same
        // steps but skips the internet check.
        imageViewback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean hasInternet = NetWorkUtils.hasInternet(Activity_Word_Detail_Hearing.this);
                if (!hasInternet) {

                    showToast(getResources().getString(R.string.Please_check), 1);

                } else {
                    boolhandler = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    AppConstants.boolean_Hearing = true;
                    finish();

                }
            }
        });
        // Mode 0 is MODE_PRIVATE. The default here is null, while SubmittimeTasks reads the same
        // key with an empty string as its default.
        SharedPreferences preferences = getSharedPreferences("SESSION", 0);
        sessionid = preferences.getString("jid", null);

        // boolhandler is also the ticker thread's loop condition. It is cleared by the two back
        // paths (header arrow and back key) and in onDestroy, so the thread keeps posting while
        // the activity is merely stopped.
        if (!boolhandler) {
            boolhandler = true;
            // Sleeps 100 ms and then posts message 291, for as long as boolhandler stays true. The
            // flag is tested only after each post, so clearing it mid-sleep still lets one more
            // message through. An interrupt is only logged and the loop goes on. The thread holds
            // the handler and, through it, the activity until the loop ends.
            new Thread() {
                @Override
                public void run() {

                    while (boolhandler) {
                        try {
                            Thread.sleep(100);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 291;
                        handler.sendMessage(msg);

                    }
                }
            }.start();
        }
        // The open, read and close calls bracket a single read, so the database is not held open
        // while the screen runs. username remains null when no credential row exists.
        db = DBHelper.getInstance(this);
        db.open();
        credlist = db.getCredential();
        db.close();
        if (credlist != null && credlist.size() > 0) {
            username = credlist.get(credlist.size() - 1).username;
        }
        // onProgressChanged fires for the handler's setProgress calls as well as for the user's
        // drags. That is why the paragraph highlight follows playback with no separate timer.
        sb1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                seekbarprogress = progress;


                // Highlights the segment whose start time brackets the progress. Segment i matches
                // when starttime(i) <= progress < starttime(i+1), so progress exactly on a start
                // time matches the segment that starts there. Example: start times 0, 1200, 2500;
                // progress 1800 highlights segment 1, progress 1200 highlights segment 1. Progress
                // below the first start shows the plain paragraph. get(0) is read only when
                // audio_time holds at least one entry.
                if (fdata.audio_time != null && fdata.audio_time.size() > 0) {
                    if (progress < fdata.audio_time.get(0).starttime) {
                        tv_paragraph.setText(fdata.paragraph);
                    } else {
                        for (int i = 0; i < fdata.audio_time.size(); i++) {
                            if (i != fdata.audio_time.size() - 1) {
                                if (progress >= fdata.audio_time.get(i).starttime && progress < fdata.audio_time.get(i + 1).starttime) {

                                    // indexOf returns the first occurrence. A segment text that
                                    // also appears earlier in the paragraph therefore highlights
                                    // the earlier copy. Example: in "go and go", the second "go"
                                    // segment marks characters 0 to 2.
                                    String str = fdata.paragraph;
                                    //找出指定的字符串在字符串中的位置
                                    int bstart = str.indexOf(fdata.audio_time.get(i).text);
                                    //结束位置
                                    int bend = bstart + fdata.audio_time.get(i).text.length();
                                    //找到的字符颜色改变
                                    SpannableStringBuilder style = new SpannableStringBuilder(str);
                                    // The span covers bstart up to bend, with bend excluded. For
                                    // paragraph "ab cd" and segment "cd", bstart is 3 and bend is
                                    // 5, so exactly "cd" is marked.
                                    style.setSpan(new BackgroundColorSpan(0xffC7F383), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_paragraph.setText(style);
                                    // The return ends the scan at the first match, so the
                                    // last-segment branch below is reached only when no earlier
                                    // segment's window holds the progress.
                                    return;
                                }


                            } else {

                                // Reached only when no earlier segment matched: progress at or past
                                // the last start time.
                                String str = fdata.paragraph;
                                //找出指定的字符串在字符串中的位置
                                int bstart = str.indexOf(fdata.audio_time.get(fdata.audio_time.size() - 1).text);
                                //结束位置
                                int bend = bstart + fdata.audio_time.get(fdata.audio_time.size() - 1).text.length();
                                //找到的字符颜色改变
                                SpannableStringBuilder style = new SpannableStringBuilder(str);
                                style.setSpan(new BackgroundColorSpan(0xffC7F383), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_paragraph.setText(style);
                            }
                        }
                    }


                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses only while the paragraph is actually playing, so the player does not run
                // on while the thumb is being dragged.
                if (playingFlag == 1) {
                    mediaPlayer.pause();

                }


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // In state 1 the clip resumes from the dropped position. In state 2 it only seeks,
                // so a later resume from iv_sound_play_lin continues there. States 0 and 3 ignore
                // the drag.
                if (playingFlag == 1) {
                    mediaPlayer.seekTo(seekbarprogress);
                    mediaPlayer.start();

                }
                if (playingFlag == 2) {
                    mediaPlayer.seekTo(seekbarprogress);

                }
            }
        });

        // Created once per activity. The mic listener feeds it word data on each press, and onStop
        // cancels any dictation still running.
        open_dictation = new open_dictation(Activity_Word_Detail_Hearing.this);
        // Started after every listener above is attached. fdata stays null until this task has
        // stored the parsed word, and the seek bar and touch handlers read fdata.
        new WordDetail(Activity_Word_Detail_Hearing.this, sessionid).execute();

//友盟统计模块使用次数和时长 +1
        UmengUtils.to_word_details(Activity_Word_Detail_Hearing.this);
    }

    /**
     * Does nothing beyond the superclass. Time accounting happens in onResume and onStop, and
     * audio keeps playing while paused.
     */
    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Plays the word clip once word data is bound. It scans the local audio rows for the one whose
     * audioid matches fdata.id. A matching row with a non-empty localaudio plays that path. A
     * matching row with an empty one, no match, an empty list or a null list plays fdata.audio.
     */
    public void playsound() {

        try {
            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
            db.open();
            List<FlashCardBean> localdatalist = db.getaudiolist(wordid);

            db.close();
            if (localdatalist != null && localdatalist.size() > 0) {
                for (int i = 0; i < localdatalist.size(); i++) {
                    // The comparison ignores case, so a row audioid of "AB12" matches an fdata.id
                    // of "ab12".
                    if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                        if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                            playAudioFromCard(localdatalist.get(i).localaudio, iv_sound, fdata.id, false);
                        } else {
                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                        }
                        return;
                    } else if (i == localdatalist.size() - 1) {

                        try {
                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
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
     * Starts playback on the main thread. The player is created if
     * absent, reset, given the resolved path and prepared asynchronously; start() runs in the
     * prepared listener. Completion clears playing and posts the vol icon to the main thread.
     */
    private void playAudioFromCard(String url_, final ImageView iv, String audioid, boolean download) throws Exception {
        // Resolves the path and hands it to the player for word playback. The iv view receives the
        // vol icon when the clip completes.
        final String url = url_;
        // The path is resolved by ResourceUtils before the player is set up; only the resolved
        // path is handed to the player.
        final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail_Hearing.this, url);
        // runOnUiThread runs the Runnable at once when the caller is already on the main thread,
        // as touch and click handlers are. In that case the player is created and preparing before
        // this method returns. From any other thread the Runnable is queued instead.
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (mediaPlayer == null) {

                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        }

                        if (mediaPlayer != null) {
                            // reset returns the player to the Idle state, the only state in which
                            // setDataSource is accepted. So one player can be reused whatever it
                            // played before.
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
                            // The listeners are attached after prepareAsync. This still works
                            // because a player made on the main thread reports preparation through
                            // that thread's queue, and the queue cannot run until this Runnable
                            // returns.
                            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                }
                            });

                            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // playing is cleared in the callback itself. Only the icon
                                    // change is posted to the main thread.
                                    playing = false;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            iv.setImageResource(R.drawable.vol);
                                        }
                                    });
                                }
                            });

                        }
                    } catch (Exception e) {

                        // A failed attempt starts another attempt with the resolved path passed
                        // in as the url, unless that path is the url that just failed.
                        try {
                            if (!local_url.equals(url))
                                playAudioFromCard(local_url, iv, audioid, true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow for the paragraph player. It acts when download is true or the resolver
     * returned a path. Completion sets state 0 and the weiyu_pause icon.
     */
    private void playAudioFromCardplay(String url_, final ImageView iv, String audioid, boolean download) throws Exception {
        final String url = url_;
        final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail_Hearing.this, url);
        // Example of the gate: fdata.audio with download false and a null resolved path. Nothing
        // is queued, so playingFlag stays whatever the caller set, for instance 1 with the pause
        // icon showing.
        if (download || local_url != null) {
            try {
                runOnUiThread(new Runnable() {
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
                                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }
                                    }
                                });

                                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playing = false;

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Setting 0 here hands control to the handler. A
                                                // finished clip longer than 3000 ms is then moved to
                                                // state 3 on the next tick, with the seek bar reset.
                                                playingFlag = 0;
                                                iv.setImageResource(R.drawable.weiyu_pause);

                                            }
                                        });
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // A failure here retries the paragraph clip once with the resolved
                            // path, unless that path is the url that just failed.
                            try {
                                if (!local_url.equals(url))
                                    playAudioFromCardplay(local_url, iv, audioid, true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases both players and nulls the fields. Each player is re-prepared and stopped in one
     * try and reset and released in a second, so a failure in the first does not keep the old
     * player.
     */
    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepareAsync();
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                // Clearing the field is what the play methods and the handler's null checks depend
                // on. The next playback builds a new player, and with the panel visible a null
                // player moves state 0 to 3.
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (md != null) {
            try {
                md.prepareAsync();
                md.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                md.reset();
                md.release();
                md = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Clearing the flag ends the ticker thread after its current sleep. The release is posted
        // through a new Handler on the main thread with a 1 ms delay, so it runs after onDestroy
        // has returned.
        boolhandler = false;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                killMediaPlayer();
            }
        }, 1);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every event of a gesture, including each move. Any touch therefore marks
        // interaction and extends or restarts the time session before the gesture is classified.
        AppConstants.boolean_Hearing = false;
        OperationAmendTime();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            x1 = event.getX();
            y1 = event.getY();


        }
        if (event.getAction() == MotionEvent.ACTION_UP) {

            x2 = event.getX();
            y2 = event.getY();
            // Gestures are classified only on release. With a paragraph entry: a tap on the entry
            // opens the panel, any other tap flips the card, a swipe down closes an open panel,
            // and a swipe up opens a closed one. Without an entry, any release flips the card and
            // replays the word.
            if (discourseExist == 1) {
                // A tap means both deltas lie strictly inside ±10 px. Down at (100, 200) and up at
                // (105, 195) is a tap. Up at (100, 260) is not, and there y2 - y1 = 60 counts as a
                // swipe down.
                if (((x1 - x2 < 10) && (x1 - x2 > -10) && (y1 - y2 < 10) && (y1 - y2 > -10))) {
                    // The hit test uses the down point. x1 must lie within tv_micro_discourse's
                    // horizontal span, and y1 within the bottom band of the root. Example: root
                    // height 1600 and linlay height 120 need y1 > 1450. It also needs the panel
                    // closed and the front face shown.
                    if (x1 > tv_micro_discourse.getX() && x1 < tv_micro_discourse.getX() + tv_micro_discourse.getWidth()
                            && y1 > (relativeRoot.getHeight() - (linlay_micro_discourse.getHeight() + 30)) && discourseClick != 1 && relativeLayout1.getVisibility() != View.GONE) {
                        discourseClick = 1;
                        //存在微入口
                        String add = fdata.audio.replaceAll("/mp3", "/paragraph");
                        fdata.audio = add;
                        relativeLayout_2.setVisibility(View.VISIBLE);
                        relativeLayout_1.setVisibility(View.GONE);
                        Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Hearing.this, R.anim.activity_open);
                        relativeLayout_2.startAnimation(animation1);
                        iv_sound_play.startAnimation(startBlicking1());

                        // The state and pause icon are set before the animation runs, but the
                        // paragraph clip only starts in onAnimationEnd. Until then the handler
                        // reads whatever the player last held.
                        playingFlag = 1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);

                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // At the end of the animation the word button is hidden and the
                                // paragraph clip is started. The row lookup only picks the
                                // download flag, and both branches pass the rewritten fdata.audio.
                                iv_sound.setVisibility(View.GONE);

                                try {
                                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
                                    db.open();
                                    List<FlashCardBean> localdatalist = db.getaudiolist(wordid);

                                    db.close();
                                    if (localdatalist != null && localdatalist.size() > 0) {
                                        for (int i = 0; i < localdatalist.size(); i++) {
                                            if (localdatalist.get(i).audioid.equalsIgnoreCase(fdata.id)) {
                                                if (localdatalist.get(i).localaudio != null && localdatalist.get(i).localaudio.length() > 0) {
                                                    // Both calls pass fdata.audio, not the row's
                                                    // localaudio, so the match affects playback only
                                                    // when the resolver returns null.
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, false);
                                                } else {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                }
                                                return;
                                            } else if (i == localdatalist.size() - 1) {

                                                try {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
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

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        //单词与微语篇切换动画

                        killMediaPlayer();
                        // killMediaPlayer has just released the player. The word clip is replayed
                        // only when the panel is not open, that is when discourseClick is 0 or 2.
                        // Because this runs on the main thread, playAudioFromCard rebuilds the
                        // player before the flip starts.
                        if (discourseClick != 1) {
                            try {
                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                                        } else if (i == localdatalist.size() - 1) {

                                            try {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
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
                        // The flip is reversed when the front face is hidden, so each tap turns
                        // the card toward whichever face is not showing.
                        FlipAnimation flipAnimation = new FlipAnimation(relativeLayout1, relativeLayout2);
                        if (relativeLayout1.getVisibility() == View.GONE) {
                            flipAnimation.reverse();
                        }
                        relativeRoot.startAnimation(flipAnimation);
                        // If the paragraph was playing, its position is copied to the seek bar and
                        // playback pauses in state 2. The play icon then lets iv_sound_play_lin
                        // resume from the same point.
                        if (playingFlag == 1) {
                            int abb = mediaPlayer.getCurrentPosition();
                            sb1.setMax(mediaPlayer.getDuration());
                            sb1.setProgress(abb);
                            playingFlag = 2;
                            iv_sound_play.setImageResource(R.drawable.weiyu_play);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                    }
                } else if (discourseClick == 1) {
                    // A swipe down of more than 50 px closes the panel. Shorter or upward moves
                    // while it is open do nothing beyond the time amend.
                    if (y2 - y1 > 50) {
                        discourseClick = 2;
                        // Reverses the open substitution, so "x/paragraph/y.mp3" goes back to
                        // "x/mp3/y.mp3" and word playback and dictation get the word path again.
                        String add = fdata.audio.replaceAll("/paragraph", "/mp3");
                        fdata.audio = add;
                        relativeLayout_1.setVisibility(View.VISIBLE);
                        Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Hearing.this, R.anim.activity_close);
                        relativeLayout_2.startAnimation(animation1);
                        // The panel is set to gone right after its close animation starts. The
                        // word button, the state reset and the pause wait until the animation
                        // ends.
                        relativeLayout_2.setVisibility(View.GONE);

                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.VISIBLE);
                                // Returning to state 0 with the seek bar at zero lets the handler
                                // move the state to 1 on its next tick while the player exists,
                                // because the panel is now hidden.
                                playingFlag = 0;
                                sb1.setProgress(0);
                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                } else {

                    // A swipe up of more than 50 px opens the panel. Unlike the tap path, it
                    // checks neither the entry's position nor which card face is showing.
                    if (y1 - y2 > 50) {
                        discourseClick = 1;
                        //存在微入口
                        String add = fdata.audio.replaceAll("/mp3", "/paragraph");
                        fdata.audio = add;
                        relativeLayout_2.setVisibility(View.VISIBLE);
                        relativeLayout_1.setVisibility(View.GONE);
                        Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Hearing.this, R.anim.activity_open);
                        relativeLayout_2.startAnimation(animation1);
                        iv_sound_play.startAnimation(startBlicking1());

                        playingFlag = 1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);

                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.GONE);

                                try {
                                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                                                return;
                                            } else if (i == localdatalist.size() - 1) {

                                                try {
                                                    playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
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

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            } else {

                // With no paragraph entry, which is discourseExist 0 before data or 2 without a
                // paragraph, every release counts, tap or swipe. Each one restarts the word clip
                // on a fresh player and flips the card.
                killMediaPlayer();
                try {
                    DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                            } else if (i == localdatalist.size() - 1) {

                                try {
                                    playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first key-down of a press, so auto-repeat does not call finish twice.
        // The steps match the header arrow, minus its internet check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            boolhandler = false;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            AppConstants.boolean_Hearing = true;
            finish();
            // Returning true consumes the key, so the superclass's default back handling does not
            // also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        /**
         *  Activity更长操作时间，开始时间，结束时间，
         *  用来区别页面嵌套。
         */
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format); //设置时间格式;
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        // true marks "no interaction since resume". Every touch or click sets it to false, and
        // onStop uses it to choose between submitting the session and only amending it.
        AppConstants.boolean_Hearing = true;

        // Either timestamp being zero means no open session, for example after onStop or
        // Submittimes state "1" cleared both. A fresh session then starts at the current time.
        if ((AppConstants.OperationStarttime_Hearing == 0) || (AppConstants.Operationendtime_Hearing == 0)) {
            AppConstants.boolean_Hearing = false;
            //停止计时	。
            //获秒
            try {
                // Formatting the current time and parsing it back cuts the value to the precision
                // AppConstants.Time_format keeps. All session timestamps are built the same way,
                // so their differences stay consistent.
                AppConstants.OperationStarttime_Hearing = (formatter.parse(str)).getTime();
                AppConstants.Operationendtime_Hearing = AppConstants.OperationStarttime_Hearing;
                new serverStarttimeTask("other", "8").execute();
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


        sumhandlermic = 999;
        // After interaction, the session is closed: end moves to now if the gap is within
        // OperationInterval, otherwise it moves forward by one interval. The record is then saved
        // with state "1", an upload is attempted, and both timestamps are zeroed. Without
        // interaction the session is only amended, and the flag is cleared for the next stop.
        if (!AppConstants.boolean_Hearing) {
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format); //设置时间格式;
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            //获秒
            try {

                // Example with a 60000 ms interval: end 1000000 and now 1040000 give a gap of
                // 40000, so end becomes 1040000. If now is 1200000 instead, end becomes 1060000,
                // and idle time beyond one interval is not counted.
                if ((formatter.parse(str).getTime() - AppConstants.Operationendtime_Hearing) <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Hearing = (formatter.parse(str)).getTime();

                } else {
                    AppConstants.Operationendtime_Hearing = AppConstants.Operationendtime_Hearing + AppConstants.OperationInterval;

                }
                Submittimes(AppConstants.OperationStarttime_Hearing, AppConstants.Operationendtime_Hearing, "1", 0);
                AppConstants.OperationStarttime_Hearing = 0;
                AppConstants.Operationendtime_Hearing = 0;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            OperationAmendTime();
            AppConstants.boolean_Hearing = false;

        }
        // Cancels any dictation still running when the screen leaves view, so recording does not
        // outlive the visible activity.
        if (open_dictation != null) {
            open_dictation.cancel_dictation();
        }
        super.onStop();
    }

    /**
     * Extends or splits the current session. When the gap since the last activity fits in
     * OperationInterval, the end moves to now and the record is saved with state "0". A longer gap
     * closes the session one interval past its end, saves it as "2", and restarts it at now. With
     * no open session, one starts at now.
     */
    private void OperationAmendTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format); //设置时间格式;
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        //获秒
        try {
            long millionSeconds = (formatter.parse(str)).getTime();
            if (AppConstants.OperationStarttime_Hearing != 0 && AppConstants.Operationendtime_Hearing != 0) {
                // Example with a 60000 ms interval: start 1000000, end 1030000 and now 1200000
                // give a gap of 170000. End becomes 1090000, 90 s is saved as state "2", and
                // Submittimes restarts the session at 1200000.
                if ((millionSeconds - AppConstants.Operationendtime_Hearing) <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Hearing = millionSeconds;
                    Submittimes(AppConstants.OperationStarttime_Hearing, AppConstants.Operationendtime_Hearing, "0", 0);

                } else {
                    //提交时间，开始服务器时间
                    AppConstants.Operationendtime_Hearing = AppConstants.Operationendtime_Hearing + AppConstants.OperationInterval;
                    Submittimes(AppConstants.OperationStarttime_Hearing, AppConstants.Operationendtime_Hearing, "2", millionSeconds);
                    new serverStarttimeTask("other", "8").execute();
                }
            } else {
                // Both timestamps start equal, so the first amend that finds a short gap saves a
                // duration of zero or more seconds from this point.
                AppConstants.OperationStarttime_Hearing = millionSeconds;
                AppConstants.Operationendtime_Hearing = millionSeconds;
                new serverStarttimeTask("other", "8").execute();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one usage record for module "8" through UPDATE_TABLE_NEW_GUIDANCE, whatever the
     * state. State "1" then uploads and clears the session, state "2" restarts the session at
     * millionSeconds and uploads, and state "0" only writes.
     */
    private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {
        DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
        db.open();
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "8";
        m.unitId = data.unitId;
        m.serverStartTime = AppConstants.serverStarttime8 + "";
        m.endTime = endtime + "";
        // The duration is in whole seconds, truncated by integer division. For example, 90000 ms
        // gives 90 and 1500 ms gives 1.
        m.duration = ((endtime - Starttime) / 1000) + "";
        m.appVersion = AppConstants.appVersion;

        m.state = sum;

        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();
        // On a final submit, each row returned by GET_TABLE_MODULE_TIME_OK gets its own
        // SubmittimeTasks. Offline, only a toast is shown, and the session is still cleared below.
        if (sum.equals("1")) {

            boolean hasInternet = NetWorkUtils.hasInternet(Activity_Word_Detail_Hearing.this);
            if (!hasInternet) {

                showToast(getResources().getString(R.string.Please_check), 1);

            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
                db.open();
                Moduletime = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                db.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i)).execute();
                    }

                }

            }

            // Zeroed even when offline, so the next onResume starts a new session rather than
            // extending this one.
            AppConstants.OperationStarttime_Hearing = 0;
            AppConstants.Operationendtime_Hearing = 0;
        }

        if (sum.equals("2")) {
            // A zero millionSeconds skips the restart and upload, leaving the timestamps as
            // OperationAmendTime set them.
            if (millionSeconds != 0) {
                AppConstants.OperationStarttime_Hearing = millionSeconds;
                AppConstants.Operationendtime_Hearing = millionSeconds;

                boolean hasInternet = NetWorkUtils.hasInternet(Activity_Word_Detail_Hearing.this);
                if (!hasInternet) {

                    showToast(getResources().getString(R.string.Please_check), 1);

                } else {
                    List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                    db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
                    db.open();
                    Moduletime = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                    db.close();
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
     * Uploads a single ModuleTime record. Submittimes creates one task per stored row, and each
     * task reads the session id again before it sends.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        ModuleTime Moduletime;
        String sessionid;


        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {
            // 从SharedPreferences中获取会话id
            SharedPreferences prefs = getSharedPreferences("SESSION", 0);
            sessionid = prefs.getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The record, the session id and this activity are handed to
            // JsonParser.new_Uploaddata_time, and the result is not examined.
            JsonParser.new_Uploaddata_time(Moduletime, sessionid, Activity_Word_Detail_Hearing.this);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the timing list for the paragraph and then binds the word views. It is used instead
     * of WordDetail's own binding whenever the paragraph qualifies and a category is present.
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
            // Example: for name "apple" in the primary category the path is WEIYUPIAN_DATA +
            // "apple.json". Any other category gives WEIYUPIAN_DATA + "chuzhong/apple.json".
            if (category.equals(AppConstants.category_primary)) {
                getUrl = AppConstants.WEIYUPIAN_DATA + fdata.name + ".json";
            } else {
                getUrl = AppConstants.WEIYUPIAN_DATA + "chuzhong/" + fdata.name + ".json";
            }
            try {
                // Encoding as UTF-8 and decoding back gives the same text for ordinary strings, so
                // the URL fetched is the one built above.
                String result = new String(getUrl.getBytes("UTF-8"), "UTF-8");
                String json = "";
                json = MyHttpUtils.getTextFromUrl(result);
                if (json != null) {
                    JSONArray jo = new JSONArray(json);
                    int n = jo.length();
                    List<audio_time> audio_time1 = new ArrayList<audio_time>();
                    // Each JSON object becomes one entry, kept in array order. A missing "text" or
                    // "starttime" leaves that field at audio_time's default. The highlight scan
                    // compares neighbouring start times, so it expects them in ascending order.
                    for (int i = 0; i < n; i++) {
                        audio_time time = new audio_time();
                        JSONObject ja = jo.getJSONObject(i);
                        if (ja.has("text")) {
                            time.text = ja.getString("text");
                        }
                        if (ja.has("starttime")) {
                            time.starttime = ja.getInt("starttime");
                        }
                        audio_time1.add(time);
                    }
                    // Assigned only after the whole array has parsed. A null response or any parse
                    // or network exception leaves fdata.audio_time as WordDetail set it.
                    fdata.audio_time = audio_time1;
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
            // The paragraph is rebuilt as the segment texts joined in order, so the seek bar
            // highlight finds each one. An empty array gives an empty paragraph, which fails the
            // > 4 test below.
            if (fdata.audio_time != null) {
                String paragraph = "";
                for (int i = 0; i < fdata.audio_time.size(); i++) {
                    paragraph += fdata.audio_time.get(i).text;
                }
                fdata.paragraph = paragraph;
            }
            // The front face is shown whether or not the timing fetch succeeded.
            relativeLayout1.setVisibility(View.VISIBLE);
            // The entry appears when the paragraph and paragraphExplain are both longer than 4.
            // The paragraph text itself is shown only when longer than 4.
            // WordDetail.onPostExecute applies the same rules.
            if (fdata.paragraph != null && fdata.paragraph.length() > 4 && fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4) {
                //微语篇不为空
                //有微语篇
                tv_micro_discourse.setVisibility(View.VISIBLE);
                discourseExist = 1;
            } else {
                discourseExist = 2;
                tv_micro_discourse.setVisibility(View.GONE);
            }
            if (fdata.paragraph != null && fdata.paragraph.length() > 4) {
                tv_paragraph.setText(fdata.paragraph);
            }
            if (fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4) {
                tv_paragraphExplain.setText(fdata.paragraphExplain);
            }
            // Closes the paragraph panel the same way as a swipe down, but without checking
            // discourseClick. It also marks interaction and amends the session time first.
            tv_micro_discourse3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.boolean_Hearing = false;
                    OperationAmendTime();
                    discourseClick = 2;
                    //存在微入口
                    String add = fdata.audio.replaceAll("/paragraph", "/mp3");
                    fdata.audio = add;
                    relativeLayout_1.setVisibility(View.VISIBLE);
                    Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Hearing.this, R.anim.activity_close);
                    relativeLayout_2.startAnimation(animation1);
                    relativeLayout_2.setVisibility(View.GONE);

                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_sound.setVisibility(View.VISIBLE);
                            playingFlag = 0;
                            sb1.setProgress(0);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
            // Paragraph play button. State 0 or 3 starts the clip and moves to 1. State 1 copies
            // the position to the seek bar, pauses, and moves to 2. State 2 resumes and moves back
            // to 1.
            iv_sound_play_lin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AppConstants.boolean_Hearing = false;
                    OperationAmendTime();
                    iv_sound_play.startAnimation(startBlicking1());
                    if (playingFlag == 0 || playingFlag == 3) {
                        playingFlag = 1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                        try {
                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                                        return;
                                    } else if (i == localdatalist.size() - 1) {

                                        try {
                                            playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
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
                        // The position is copied into the seek bar before pausing, so the
                        // highlight shows the paused point even though the handler only refreshes
                        // in state 1.
                        int abb = mediaPlayer.getCurrentPosition();
                        sb1.setMax(mediaPlayer.getDuration());
                        sb1.setProgress(abb);
                        playingFlag = 2;
                        iv_sound_play.setImageResource(R.drawable.weiyu_play);
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    } else if (playingFlag == 2) {
                        playingFlag = 1;
                        iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                }
            });

            // Press-and-hold dictation. Pressing starts dictation with the current word data and
            // releases the player so the two do not overlap. Releasing ends it one of two ways,
            // chosen by iv_mic_position. Returning true keeps the rest of the gesture coming to
            // this listener.
            iv_mic.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Coordinates are relative to the mic view, so x or y below -100 means the
                    // finger moved more than 100 px left of or above it. The helper is told this
                    // position on every event.
                    if (event.getX() < -100
                            || event.getY() < -100) {
                        iv_mic_position = 1;
                    } else {
                        iv_mic_position = 0;
                    }
                    if (open_dictation != null) {
                        open_dictation.mic_position(iv_mic_position);
                    }
                    // fdata.audio is whichever form the panel gestures last left, "/mp3" or
                    // "/paragraph".
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (open_dictation != null) {
                            open_dictation.update_data(username, fdata.name, sessionid, fdata.audio, iv_mic);
                            open_dictation.start_dictation();

                            killMediaPlayer();
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Releasing inside the threshold calls cancel_stopListening. Releasing
                        // outside it calls cancel_dictation.
                        iv_mic.setImageResource(R.drawable.mic);
                        if (iv_mic_position == 0) {
                            if (open_dictation != null) {
                                open_dictation.cancel_stopListening();
                            }
                        } else {
                            if (open_dictation != null) {
                                open_dictation.cancel_dictation();
                            }
                        }


                    } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        // Any other action except a move, such as a cancel, ends dictation through
                        // cancel_dictation.
                        if (open_dictation != null) {
                            open_dictation.cancel_dictation();
                        }
                    }
                    return true;
                }

            });

            // Word button toggle. When not playing it sets playing, shows the active icon, and
            // picks the local or remote path as playsound does. When playing it clears the flag,
            // restores both vol icons, and releases the player.
            iv_sound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AppConstants.boolean_Hearing = false;
                    OperationAmendTime();
                    iv_sound.startAnimation(startBlicking1());
                    if (!playing) {
                        playing = true;
                        iv_sound.setImageResource(R.drawable.spk_blue);
                        iv_sound.setImageResource(R.drawable.spk_blue);
                        try {
                            DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                                        return;
                                    } else if (i == localdatalist.size() - 1) {

                                        try {
                                            playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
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
                        // Releasing the player stops playback at once. The completion listener
                        // never fires for this stop, so the icons are reset here.
                        playing = false;
                        iv_sound.setImageResource(R.drawable.vol);
                        iv_sound1.setImageResource(R.drawable.vol);
                        killMediaPlayer();
                    }
                }
            });
            // A bitmap already stored on the device is used first. Otherwise Picasso loads
            // imagepath into the view.
            if (fdata.imagepath != null && fdata.imagepath.length() > 0) {
                Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail_Hearing.this, fdata.imagepath);
                if (image_bmp != null) {
                    image_i.setImageBitmap(image_bmp);
                } else {
                    Picasso.with(Activity_Word_Detail_Hearing.this).load(fdata.imagepath).into(image_i);
                }


            }
            if (fdata.meaning != null && fdata.meaning.length() > 0) {
                tv_title1.setText(fdata.meaning);
            }
            if (fdata.name != null && fdata.name.length() > 0) {
                tv_about.setText(fdata.name);
            }
            if (fdata.example != null && fdata.example.length() > 0) {
                tv_desc.setText(fdata.example);
                tv_desc1.setText(fdata.example);
            }
            if (fdata.exampleExplain != null && fdata.exampleExplain.length() > 0) {
                tv_desc3.setText(fdata.exampleExplain);
            }
            // The comparison ignores case, so "TRUE" counts as favorite. Any other value,
            // including an empty string, shows the plain star.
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
     * Requests the word detail for wordid with the session id, then binds the card. When the
     * paragraph qualifies, it chains Audio_Time instead of binding directly.
     */
    public class WordDetail extends AsyncTask<Void, Void, Void> {
        Context c;
        String URL, jsessionid, responsestring;

        public WordDetail(Context con, String jsessionid) {
            c = con;
            this.jsessionid = jsessionid;
            // The endpoint is AppConstants.MAIN_URL followed by the WORD_DETAIL file name. It is
            // fixed when the task is built.
            URL = AppConstants.MAIN_URL + HttpRequester.WORD_DETAIL.getFileName();
            this.jsessionid = jsessionid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The parsed result replaces fdata wholesale. Every later reader, such as the
            // listeners and Audio_Time, sees this object.
            fdata = JsonParser.wordDetail(jsessionid, URL, wordid);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // The timing fetch runs only when the name, the category, and a paragraph and
            // explanation both longer than 4 characters are all present. Its URL needs the name
            // and the category.
            if (fdata != null && fdata.name != null && fdata.paragraph != null && fdata.paragraph.length() > 4 && fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4 && fdata.category != null) {
                new Audio_Time(fdata.category).execute();
            } else if (fdata != null) {
                relativeLayout1.setVisibility(View.VISIBLE);
                if (fdata.paragraph != null && fdata.paragraph.length() > 4 && fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4) {
                    //微语篇不为空
                    //有微语篇
                    tv_micro_discourse.setVisibility(View.VISIBLE);
                    discourseExist = 1;
                } else {
                    discourseExist = 2;
                    tv_micro_discourse.setVisibility(View.GONE);
                }
                if (fdata.paragraph != null && fdata.paragraph.length() > 4) {
                    tv_paragraph.setText(fdata.paragraph);
                }
                if (fdata.paragraphExplain != null && fdata.paragraphExplain.length() > 4) {
                    tv_paragraphExplain.setText(fdata.paragraphExplain);
                }
                tv_micro_discourse3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.boolean_Hearing = false;
                        OperationAmendTime();
                        discourseClick = 2;
                        //存在微入口
                        String add = fdata.audio.replaceAll("/paragraph", "/mp3");
                        fdata.audio = add;
                        relativeLayout_1.setVisibility(View.VISIBLE);
                        Animation animation1 = AnimationUtils.loadAnimation(Activity_Word_Detail_Hearing.this, R.anim.activity_close);
                        relativeLayout_2.startAnimation(animation1);
                        relativeLayout_2.setVisibility(View.GONE);

                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                iv_sound.setVisibility(View.VISIBLE);
                                playingFlag = 0;
                                sb1.setProgress(0);
                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
                iv_sound_play_lin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AppConstants.boolean_Hearing = false;
                        OperationAmendTime();
                        iv_sound_play.startAnimation(startBlicking1());
                        // States 0 and 3 both start the paragraph from the beginning, because
                        // playAudioFromCardplay resets the player before loading the clip.
                        if (playingFlag == 0 || playingFlag == 3) {
                            playingFlag = 1;
                            iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                            try {
                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                                            return;
                                        } else if (i == localdatalist.size() - 1) {

                                            try {
                                                playAudioFromCardplay(fdata.audio, iv_sound_play, fdata.id, true);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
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
                            int abb = mediaPlayer.getCurrentPosition();
                            sb1.setMax(mediaPlayer.getDuration());
                            sb1.setProgress(abb);
                            playingFlag = 2;
                            iv_sound_play.setImageResource(R.drawable.weiyu_play);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        } else if (playingFlag == 2) {
                            playingFlag = 1;
                            iv_sound_play.setImageResource(R.drawable.weiyu_pause);
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                    }
                });
                // Same dictation handling as the listener bound after the timing fetch. Only one
                // of the two is attached for a given word.
                iv_mic.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getX() < -100
                                || event.getY() < -100) {
                            iv_mic_position = 1;
                        } else {
                            iv_mic_position = 0;
                        }

                        if (open_dictation != null) {
                            open_dictation.mic_position(iv_mic_position);
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (open_dictation != null) {
                                open_dictation.update_data(username, fdata.name, sessionid, fdata.audio, iv_mic);
                                open_dictation.start_dictation();
                                killMediaPlayer();
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            iv_mic.setImageResource(R.drawable.mic);
                            if (iv_mic_position == 0) {
                                if (open_dictation != null) {
                                    open_dictation.cancel_stopListening();
                                }
                            } else {
                                if (open_dictation != null) {
                                    open_dictation.cancel_dictation();
                                }
                            }


                        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            if (open_dictation != null) {
                                open_dictation.cancel_dictation();
                            }
                        }
                        return true;
                    }

                });
                // Same word-button toggle as the Audio_Time binding, attached on the direct path.
                iv_sound.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AppConstants.boolean_Hearing = false;
                        OperationAmendTime();
                        iv_sound.startAnimation(startBlicking1());
                        if (!playing) {
                            playing = true;
                            iv_sound.setImageResource(R.drawable.spk_blue);
                            iv_sound.setImageResource(R.drawable.spk_blue);
                            try {
                                DBHelper db = DBHelper.getInstance(Activity_Word_Detail_Hearing.this);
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
                                            return;
                                        } else if (i == localdatalist.size() - 1) {

                                            try {
                                                playAudioFromCard(fdata.audio, iv_sound, fdata.id, true);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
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
                    Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail_Hearing.this, fdata.imagepath);
                    if (image_bmp != null) {
                        image_i.setImageBitmap(image_bmp);
                    } else {
                        Picasso.with(Activity_Word_Detail_Hearing.this).load(fdata.imagepath).into(image_i);
                    }


                }
                if (fdata.meaning != null && fdata.meaning.length() > 0) {
                    tv_title1.setText(fdata.meaning);
                }
                if (fdata.name != null && fdata.name.length() > 0) {
                    tv_about.setText(fdata.name);
                }
                if (fdata.example != null && fdata.example.length() > 0) {
                    tv_desc.setText(fdata.example);
                    tv_desc1.setText(fdata.example);
                }

                if (fdata.exampleExplain != null && fdata.exampleExplain.length() > 0) {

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
            // Called on both paths and for a null fdata too. When Audio_Time was chained, the word
            // clip starts before that task has bound the views.
            playsound();

        }

    }

    /**
     * Set to 999 in onStop.
     */
    int sumhandlermic = 0;
    /**
     * 0 while the finger stays within 100 px of the mic view, 1 once it moves beyond. It decides
     * how dictation ends on release.
     */
    int iv_mic_position = 0;
}
