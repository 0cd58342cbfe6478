/*
 * Shows a book as swipeable pages, one fragment per page image, and plays a narration MP3 for each
 * page. GetBook posts the book id to the server, fills a BookDetailBean and builds the pages. Each
 * page selection then calls getMp3Url and onStartMp3: a background GET checks the clip, and on the
 * main thread a MediaPlayer prepares and plays it while a 500 ms timer moves the progress bar.
 * When a clip ends, fails or returns no 200, a timer or callback messages mHandler, which turns to
 * the next page or, on the last page, opens the test prompt. The counter mp3Request drops stale
 * check results, and the static mActivity lets other classes reach the running instance.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.event.AudioClickEvent;
import com.obrora.CustomViewPager;
import com.obrora.DensityUtil;
import com.obrora.MyBaseFragmentAdapter;
import com.obrora.TimerUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.audioreading.AudioReadingBean;
import module.audioreading.BookDetailBean;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页面
 */
public class Activity_AudioRead_Details extends SystemAtivity implements ViewPager.OnPageChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's reference is kept.
     */
    public static Activity_AudioRead_Details mActivity;
    private Context mContext;
    private String bookId;
    private TextView textView_titler;

    /**
     * One-shot timer that sends the next-page or test-dialog message after 2 s. It is cancelled
     * when a new clip starts, in onPause and in onDestroy.
     */
    private Timer timer;
    private MediaPlayer mediaPlayer;
    /**
     * Request token. onStartMp3 and onDestroy increment it, and each background URL check keeps
     * its own value and applies its result only if the value still matches.
     */
    private int mp3Request;

    private Dialog showLoadDialog;
    private List<Fragment> fragmentList = new ArrayList<>();
    private CustomViewPager mViewPager;
    private MyBaseFragmentAdapter fragmentAdapter;
    private String TAG = "Activity_AudioRead_Details";
    /**
     * Length in milliseconds of the prepared clip and the denominator of the progress ratio. Clips
     * of 500 ms or less are neither played nor tracked.
     */
    private long currentDurtion;
    /**
     * Repeats every 500 ms while a clip plays, refreshing the played time and the bar. It is
     * nulled when cancelled so later code can test for it.
     */
    private Timer progressTimer;
    /**
     * Index of the selected page. Page 0 is labelled "首页", page 1 "扉页", and later pages are
     * numbered from 1.
     */
    private int currentIndex;
    private BookDetailBean bookDetailBean;
    private TextView tv_playedTime;
    private TextView tv_currentDurtion;
    private TextView tv_currentNum;

    private View v_progress;
    private ImageView iv_circle;
    private View v_unprogress;
    private ProgressBar progressBar;
    private AudioReadingBean audioReadingBean;
    private LinearLayout ll_title;
    private TextView tv_hscreen_hint;
    private String jsessionid;
    /**
     * Percent formatter for the default locale. The progress timer uses it to round the play ratio
     * to a whole percent.
     */
    private NumberFormat format = NumberFormat.getPercentInstance();
    private int widthPixels;
    /**
     * Last code passed to showHscreenHint, with -1 until the first call. On rotation back to
     * portrait the hint reappears only when this is 2.
     */
    private int what =-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioread_details);
        mContext = this;
        mActivity = this;
        // Sent to the server by GetBook and passed to every page fragment as "BookId".
        bookId = getIntent().getStringExtra("bookId");
        audioReadingBean = getIntent().getParcelableExtra("audioReadingBean");
        // Session id saved under "jid", or an empty string when absent. GetBook sends it as the
        // Cookie header.
        jsessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Test button: tells listeners through EventBus, pauses narration and switches the current
        // page to its pause icon before opening the test screen.
        findViewById(R.id.tv_gotest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioClickEvent audioClickEvent = new AudioClickEvent();
                EventBus.getDefault().post(audioClickEvent);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // The cast and index assume the pages exist, which holds whenever a player
                        // exists, because players are created only after initFragment.
                        Fragment_AudioRead_Details fragment = (Fragment_AudioRead_Details) fragmentList.get(currentIndex);
                        fragment.showPauseIcon();
                    }
                    // A player that reports zero length is released and nulled, so onResume on
                    // return finds no player to restart.
                    if (mediaPlayer.getDuration() == 0) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                Intent intent = new Intent(mContext, Activity_AudioRead_Test.class);
                intent.putExtra("bookDetailBean", bookDetailBean);
                intent.putExtra("audioReadingBean", audioReadingBean);
                mContext.startActivity(intent);
            }
        });
        textView_titler = (TextView) findViewById(R.id.textView_titler);
        tv_playedTime = (TextView) findViewById(R.id.tv_playedTime);
        tv_currentDurtion = (TextView) findViewById(R.id.tv_currentDurtion);
        tv_currentNum = (TextView) findViewById(R.id.tv_currentNum);
        v_progress = findViewById(R.id.v_progress);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        v_unprogress = findViewById(R.id.v_unprogress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_hscreen_hint = (TextView)findViewById(R.id.tv_hscreen_hint);
        // Created here but shown by GetBook.onPreExecute.
        showLoadDialog = DialogUtils.showLoadDialog(mContext);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
        // Side margins are 25% of screen width in landscape and 8% in portrait, plus 20 px for the
        // title row. For a 1080 px portrait screen that gives 86 px for the pager and 106 px for
        // the title.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int marighWidth = (int)(widthPixels * 0.25);
            lp.setMargins(marighWidth, 20, marighWidth, 20);
            lp1.setMargins(marighWidth + 20, 0, marighWidth + 20, 0);
        } else {
            int marighWidth = (int)(widthPixels * 0.08);
            lp.setMargins(marighWidth, 20, marighWidth, 20);
            lp1.setMargins(marighWidth + 20,0,marighWidth + 20,0);
        }
        mViewPager.setLayoutParams(lp);
        ll_title.setLayoutParams(lp1);
        //获取书籍数据
        new GetBook().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tv_hscreen_hint.setVisibility(View.GONE);

            // Here the width comes from the new configuration's dp width converted by
            // DensityUtil.dip2px, since the metrics read in onCreate belong to the old
            // orientation. The percentages match onCreate.
            int marighWidth = (int)(DensityUtil.dip2px(mContext,newConfig.screenWidthDp) * 0.25);
            lp.setMargins(marighWidth, 20, marighWidth, 20);
            lp1.setMargins(marighWidth + 20,0,marighWidth + 20,0);
        } else {
            int marighWidth = (int)(DensityUtil.dip2px(mContext,newConfig.screenWidthDp) * 0.08);
            lp.setMargins(marighWidth, 20, marighWidth, 20);
            lp1.setMargins(marighWidth + 20,0,marighWidth + 20,0);
            // The rotate hint returns in portrait only if the last request was to show it (code
            // 2). Code 3 or no request keeps it hidden.
            if (what == 2) {
                tv_hscreen_hint.setVisibility(View.VISIBLE);
            }
        }
        ll_title.setLayoutParams(lp1);
        mViewPager.setLayoutParams(lp);
    }

    /*竖屏时图片显示，要旋转屏幕才可看到内容*/
    public void showHscreenHint(int what) {
        // The code is stored for onConfigurationChanged and then posted to mHandler, which changes
        // visibility on the main thread. Code 2 shows the hint only in portrait, and code 3 hides
        // it.
        this.what = what;
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }

    //初始化
    private void initFragment() {
        // Builds one fragment per page image, each told its index and the book id. If imgNumber is
        // 0 the list stays empty, and onPostExecute then dismisses the load dialog itself.
        for (int i = 0; i < bookDetailBean.getImgNumber(); i++) {
            Fragment_AudioRead_Details newInstance = new Fragment_AudioRead_Details();
            Bundle bundle = new Bundle();
            bundle.putInt("Index", i);
            bundle.putString("BookId", bookId);
            newInstance.setArguments(bundle);
            fragmentList.add(newInstance);
        }
        fragmentAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(fragmentAdapter);

        tv_currentNum.setText("首页");
        // On the first load currentIndex is still 0, so no clip starts here. Page 0 plays only
        // through the restart paths that call getMp3Url(0).
        if (currentIndex != 0) {
            getMp3Url(currentIndex);
        }
        // The listener is attached after the adapter is set. The offscreen limit keeps up to 10
        // pages on each side alive while swiping.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(10);
    }

    /**
     * Draws progress as two weighted views on either side of a circle marker. Once the bar reads
     * 100, further calls are ignored until onPageSelected resets the bar to 0. For example, 30
     * gives weights 0.3 and 0.7 with the marker between them, 0 hides all three views, and 100
     * fills the row.
     */
    public void showProgress(int percent) {
        if (progressBar.getProgress() != 100) {
            progressBar.setProgress(percent);
            if (percent == 0) {
                v_progress.setVisibility(View.GONE);
                iv_circle.setVisibility(View.GONE);
                v_unprogress.setVisibility(View.GONE);
            } else if (percent == 100) {
                v_progress.setVisibility(View.VISIBLE);
                v_progress.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                iv_circle.setVisibility(View.GONE);
                v_unprogress.setVisibility(View.GONE);
            } else {
                v_progress.setVisibility(View.VISIBLE);
                iv_circle.setVisibility(View.VISIBLE);
                v_unprogress.setVisibility(View.VISIBLE);

                float progress = percent / 100F;
                float unprogress = (100 - percent) / 100F;
                v_progress.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, progress));
                v_unprogress.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, unprogress));
            }
        }
    }

    //    ViewPager 滚动监听
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Updates the label, clears both times and the bar, then requests the page's clip. With
        // imgNumber 12, page 5 shows "4/10", because the count leaves out the two front pages.
        currentIndex = position;
        String title;
        if (currentIndex == 0) {
            title = "首页";
        } else if (currentIndex == 1) {
            title = "扉页";
        } else {
            title = (currentIndex - 1) + "/" + (bookDetailBean.getImgNumber() - 2);
        }
        tv_currentNum.setText(title);
        tv_playedTime.setText("00:00");
        tv_currentDurtion.setText("00:00");
        // The bar must be reset before showProgress(0), because showProgress ignores any call
        // while the bar still reads 100 from the previous clip.
        progressBar.setProgress(0);
        showProgress(0);
        // Page 0 plays nothing on selection. Every other page starts its own clip, which first
        // cancels whatever was playing.
        if (position != 0) {
            getMp3Url(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //获取语音的URL地址
    public void getMp3Url(int position) {
        // Clip names are the page index minus one. For book 57, page 3 gives LAZ + "57/2-1.mp3",
        // page 1 gives "57/0-1.mp3", and page 0 uses "57/00-1.mp3". Nothing happens until the book
        // has loaded.
        String mp3 = "";
        if (bookDetailBean != null) {
            int Index = position - 1;
            if (position == 0) {
                mp3 = AppConstants.LAZ + bookDetailBean.getBookId() + "/00-1.mp3";
            } else {
                mp3 = AppConstants.LAZ + bookDetailBean.getBookId() + "/" + Index + "-1.mp3";
            }
            onStartMp3(mp3);
        }
    }

    //开始语音
    public void onStartMp3(final String url) {
        // Takes a new token, then cancels the pending timers and releases the current player
        // before checking the new URL. Otherwise a late auto-advance or progress tick from the old
        // clip could act on the new page.
        final int request = ++mp3Request;
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // The availability check runs on its own thread, since Android forbids network calls on
        // the main thread. If it throws, nothing is posted, so no player starts and nothing
        // advances.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    final int code = conn.getResponseCode();
                    conn.disconnect();
                    // The result is handled on the main thread, where onStartMp3 also runs, and is
                    // dropped if another clip was requested meanwhile.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    if (request != mp3Request) {
                        return;
                    }
                    try {
                    // A clip that returns anything other than 200 is skipped after 2 s. The timer
                    // thread messages mHandler, which advances or, on the last page, opens the
                    // test prompt.
                    if (code != 200) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                if (currentIndex + 1 == bookDetailBean.getImgNumber()) {
                                    message.what = 0;
                                } else {
                                    message.what = 1;
                                }
                                mHandler.sendMessage(message);
                            }
                        }, 2000);
                        return;
                    }
                    // The player is reset to the idle state, because setDataSource is allowed only
                    // there. prepareAsync returns at once and playback waits for the prepared
                    // callback.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Only clips longer than 500 ms get their times shown, the progress
                            // timer and playback. Shorter ones stay prepared but silent.
                            currentDurtion = mediaPlayer.getDuration();
                            if (currentDurtion > 500) {
                                tv_playedTime.setText("00:00");
                                // Milliseconds are turned into whole seconds before formatting, so
                                // 65000 ms is passed as 65.
                                tv_currentDurtion.setText(TimerUtils.secondToTimeCN(currentDurtion / 1000));
                                progressTimer = new Timer();
                                // Ticks every 500 ms starting at once, hopping to the UI thread to
                                // read the position. Any error in a tick is only logged.
                                progressTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    if (mediaPlayer != null) {
                                                        int currentPosition = mediaPlayer.getCurrentPosition();
                                                        tv_playedTime.setText(TimerUtils.secondToTimeCN(currentPosition / 1000));
                                                        // The percent formatter rounds to a whole number
                                                        // with the locale's percent sign, and the same formatter parses it back.
                                                        // For example, 1500 ms of 6000 ms formats as "25%",
                                                        // giving 25. A ratio of 0.996 formats as "100%",
                                                        // which locks the bar at full.
                                                        String precent = format.format(((float) currentPosition) / ((float) currentDurtion));
                                                        showProgress(Math.round(format.parse(precent).floatValue() * 100));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }, 0, 500);
                                mediaPlayer.start();
                            }
                        }
                    });
                    // Fills the bar. For real clips it then waits 2 s, stops the progress timer,
                    // releases the player and messages mHandler to advance or show the test
                    // prompt.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            currentDurtion = mediaPlayer.getDuration();
                            Log.e(TAG, "播放完毕");
                            showProgress(100);
                            if (currentDurtion > 500) {
                                // A pending timer is cancelled first, so only one delayed advance
                                // can be queued at a time.
                                if (timer != null) {
                                    try {
                                        timer.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                //提示测验
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (progressTimer != null) {
                                            try {
                                                progressTimer.cancel();
                                                progressTimer = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if(mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                        }
                                        mediaPlayer = null;
                                        Message message = new Message();
                                        if (currentIndex + 1 == bookDetailBean.getImgNumber()) {
                                            message.what = 0;
                                        } else {
                                            message.what = 1;
                                        }
                                        mHandler.sendMessage(message);
                                    }
                                }, 2000);
                            }
                        }
                    });
                    // On a playback error the player is released and the next page or test prompt
                    // is requested at once, with no 2 s delay.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if(mediaPlayer != null){
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            Message message = new Message();
                            if (currentIndex + 1 == bookDetailBean.getImgNumber()) {
                                message.what = 0;
                            } else {
                                message.what = 1;
                            }
                            mHandler.sendMessage(message);
                            return false;
                        }
                    });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Message codes: 0 opens the test prompt, 1 selects the page after currentIndex, 2 shows the
     * rotate hint only when not in landscape, and 3 hides it. Timer threads post here so that view
     * changes run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showTestWarnDialog();
                    break;
                case 1:
                    mViewPager.setCurrentItem(currentIndex + 1);
                    break;
                case 2:
                    if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
                        tv_hscreen_hint.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    tv_hscreen_hint.setVisibility(View.GONE);
                    break;
            }
        }
    };

    //根据服务器返回来的图片信息，展示那本书
    class GetBook extends AsyncTask<Void, Void, Void> {
        /**
         * Parsed server reply. It stays null if the request or parsing fails, and then no pages
         * are built.
         */
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The load dialog is shown here. onPostExecute dismisses it only when no pages were
            // built; otherwise hideDialog closes it later.
            showLoadDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Form-encoded POST of the book id with the session cookie, sent through the
                // shared AppConstants.httpclient.
                String URL = AppConstants.MAIN_URL + "laz/loadBook";
                HttpPost httppost = new HttpPost(URL);
                httppost.setHeader("Cookie", jsessionid);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                //传送书籍ID
                nameValuePairs.add(new BasicNameValuePair("bookId", bookId));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (jo != null) {
                    // Each field is copied only when its key is present. A reply without "bookObj"
                    // leaves bookDetailBean null, and getMp3Url then does nothing.
                    if (jo.has("bookObj")) {
                        JSONObject bookObj = jo.getJSONObject("bookObj");
                        bookDetailBean = new BookDetailBean();
                        if (bookObj.has("id")) {
                            bookDetailBean.setId(bookObj.getInt("id"));
                        }
                        if (bookObj.has("bookName")) {
                            bookDetailBean.setBookName(bookObj.getString("bookName"));
                        }
                        if (bookObj.has("bookId")) {
                            bookDetailBean.setBookId(bookObj.getInt("bookId"));
                        }
                        if (bookObj.has("imgNumber")) {
                            bookDetailBean.setImgNumber(bookObj.getInt("imgNumber"));
                        }
                        if (bookObj.has("lazLevel")) {
                            bookDetailBean.setLazLevel(bookObj.getString("lazLevel"));
                        }
                        if (bookObj.has("levelId")) {
                            bookDetailBean.setLevelId(bookObj.getInt("levelId"));
                        }
                        if (bookObj.has("topicId")) {
                            bookDetailBean.setTopicId(bookObj.getInt("topicId"));
                        }
                        if (bookObj.has("conttent")) {
                            bookDetailBean.setContent(bookObj.getString("conttent"));
                        }
                        if (bookObj.has("isfree")) {
                            bookDetailBean.setIsfree(bookObj.getInt("isfree"));
                        }
                        if (bookObj.has("wordCount")) {
                            bookDetailBean.setWordCount(bookObj.getInt("wordCount"));
                        }
                        if (bookObj.has("style")) {
                            bookDetailBean.setStyle(bookObj.getString("style"));
                        }
                        if (bookObj.has("skill")) {
                            bookDetailBean.setSkill(bookObj.getString("skill"));
                        }
                        if (bookObj.has("downName")) {
                            bookDetailBean.setDownName(bookObj.getString("downName"));
                        }
                        // Must follow the field copy above, because initFragment reads the image
                        // count from bookDetailBean.
                        initFragment();
                        textView_titler.setText(bookDetailBean.getBookName());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no pages built, the load dialog is closed here so it cannot stay up.
            if (fragmentList.isEmpty()) {
                hideDialog();
            }
        }
    }

    /**
     * 触发测验Dialog
     */
    public void showTestWarnDialog() {
        // Builds a test prompt that neither the back key nor an outside tap can close. It sets its
        // width to half the screen in landscape and 80% in portrait, so 1080 x 1920 gives 864 px.
        final Dialog d = new Dialog(this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_audioread_testwarn);
        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        if (width > height) {
            lp.width = (int) (0.5 * width);
        } else {
            lp.width = (int) (0.8 * width);
        }
        //重新开始
        d.findViewById(R.id.tv_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioClickEvent audioClickEvent = new AudioClickEvent();
                EventBus.getDefault().post(audioClickEvent);
                d.dismiss();
                mViewPager.setCurrentItem(0);
                getMp3Url(0);
            }
        });
        //关闭
        d.findViewById(R.id.fl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioClickEvent audioClickEvent = new AudioClickEvent();
                EventBus.getDefault().post(audioClickEvent);
                d.dismiss();
            }
        });
        //开始题测试
        d.findViewById(R.id.tv_starttest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioClickEvent audioClickEvent = new AudioClickEvent();
                EventBus.getDefault().post(audioClickEvent);
                Intent intent = new Intent(mContext, Activity_AudioRead_Test.class);
                intent.putExtra("bookDetailBean", bookDetailBean);
                intent.putExtra("audioReadingBean", audioReadingBean);

                // Opened for a result with request code 200. onActivityResult restarts from page 0
                // when the test returns code 200 with "isDone" set.
                startActivityForResult(intent, 200);
                d.dismiss();
            }
        });

        d.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 200. Other results leave the page and
        // playback as they are.
        if (requestCode == 200 && resultCode == 200) {
            if (data.getBooleanExtra("isDone", false)) {
                mViewPager.setCurrentItem(0);
                getMp3Url(0);
            }
        }
    }

    /*播放暂停*/
    public void onPauseMp3() {
        try {
            mViewPager.setScanScroll(false);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /*继续播放*/
    public void onContinueMp3() {
        try {
            mViewPager.setScanScroll(true);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /*播放停止*/
    public void onDestoryMp3() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //隐藏Dialog
    public void hideDialog() {
        showLoadDialog.dismiss();
    }

    /**
     * Cancels a pending auto-advance or test prompt and pauses narration. The progress timer keeps
     * ticking, and the advance that was cancelled is not scheduled again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Playback resumes only when the current page is not showing its pause icon, so a
            // pause the user chose survives leaving and returning.
            Fragment_AudioRead_Details fragment = (Fragment_AudioRead_Details) fragmentList.get(currentIndex);
            if (!fragment.isPauseIcon()) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Order matters. Bumping the token first drops any URL check still running, then the player is
     * released and both timers are cancelled so none fires after teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download check still running is dropped, so it starts no player or timer.
        mp3Request++;
        onDestoryMp3();
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mActivity == this) {
            mActivity = null;
        }
    }

    /**
     * Every exit posts the same AudioClickEvent that the page buttons send, after the activity has
     * been asked to finish.
     */
    @Override
    public void finish() {
        super.finish();
        AudioClickEvent audioClickEvent = new AudioClickEvent();
        EventBus.getDefault().post(audioClickEvent);
    }
}
