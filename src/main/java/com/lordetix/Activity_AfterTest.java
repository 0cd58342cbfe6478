/*
 * Runs a timed after-study word quiz. GetTestList fetches questions from the memory server into
 * TestBean objects. TestAdpater shows each one as a four-option radio group and records the picks,
 * and SubmitTest scores the answers, shows a result message and reads back quizNum and qualify
 * from the server. A three-minute MyCountDownTimer starts with each loaded quiz and, when it runs
 * out, prompts for an automatic submit. The flags isDone and isSubmit, the fields quizNum, qualify
 * and score, and the session string kept in the "SESSION" preferences are shared by these tasks
 * and decide which panel the buttons show or which screen they open; ResetSchedule and
 * GetPagetoWhere reset progress and may send the user back to the pre-test.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import module.Umeng.UmengUtils;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.learntime.MemoryTimeTask;
import module.pretest.TestBean;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the start, submit, continue and both after-study
 * buttons; the close icon has its own listener that only finishes. Background tasks are inner
 * classes, so they read and write these fields directly.
 */
public class Activity_AfterTest extends SystemAtivity implements View.OnClickListener {

    private String TAG = "Activity_AfterTest";
    private ImageView shut_down;
    private TextView tv_header, tv_downcount, tv_submit, tv_continuestudy, tvAfterhint;
    private RelativeLayout rl_start_preTest, rl_study_after, rl_tongbu, rl_zonghe;
    private TextView tvTongbu, tvZonghe;
    private ListView list_test;
    private FrameLayout fl_preTest;
    private LinearLayout ll_start_hint;
    /**
     * Replaced as a whole by GetTestList.onPostExecute; the adapter and SubmitTest index into it
     * up to totalSize, so the list and totalSize must be updated together.
     */
    private List<TestBean> testBeanList = new ArrayList<>();
    /**
     * Set only after a successful submit. While true, the adapter shows each correct answer, marks
     * the chosen option with a tick or cross and disables the options. A new GetTestList clears
     * it.
     */
    private boolean isDone;//是否已经提交
    private int totalSize;//测试题目总数量
    private Dialog showLoadDialog;
    private MyCountDownTimer downTimer;
    private int submitType = -1;//0 自动提交 1:手动提交
    private TestAdpater testAdpater;
    /**
     * Keeps SubmitTest from being sent twice: every submit path checks and sets it before
     * executing the task, and the GetTestList constructor clears it for the next round.
     */
    private boolean isSubmit;
    private MediaPlayer mediaPlayer;//播放音频文件
    /**
     * Number of beans marked right, recounted from zero at each submit; it also appears as the
     * coin count in the result messages.
     */
    private int rightSize = 0;
    /**
     * Whole-number percentage from the last submit. The default branch of the continue button
     * compares it with 89.
     */
    private int score;
    private String flag, type;
    private Toast toast;
    private String sessionId, username;
    /**
     * Starts true only when the intent's flag is "end", then is overwritten by the server's
     * qualify value after each submit. It decides whether the two after-study buttons move on to
     * other tests or retry here.
     */
    private boolean qualify;
    private MemoryTimeTask memoryTimeTask;
    /**
     * Round number, first taken from the intent and then from the server after each submit. It
     * picks the start layout, the result message and what continue does.
     */
    private int quizNum;
    private String version_name;
    private String programName;
    private int words;
    /**
     * Set in onDestroy so that GetTestList.onPostExecute can drop its result instead of touching
     * views of a dead activity.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftertest);
        UmengUtils.to_word_memory(this);
        version_name = getIntent().getStringExtra("version_name");
        programName = getIntent().getStringExtra("programName");
        username = getIntent().getStringExtra("username");
        flag = getIntent().getStringExtra("flag");
        // A missing extra reads as 0 for words and quizNum, which takes the case-0 branch below
        // and keeps the start hint visible.
        words = getIntent().getIntExtra("words", 0);
        quizNum = getIntent().getIntExtra("quizNum", 0);
        type = getIntent().getStringExtra("type");

        tv_header = (TextView) findViewById(R.id.textView_titler);
        tv_downcount = (TextView) findViewById(R.id.tv_downcount);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_continuestudy = (TextView) findViewById(R.id.tv_continuestudy);
        shut_down = (ImageView) findViewById(R.id.Shut_down);
        ll_start_hint = (LinearLayout) findViewById(R.id.ll_start_hint);
        fl_preTest = (FrameLayout) findViewById(R.id.fl_preTest);
        rl_start_preTest = (RelativeLayout) findViewById(R.id.rl_start_test);
        rl_study_after = (RelativeLayout) findViewById(R.id.rl_study_after);
        tvAfterhint = (TextView) findViewById(R.id.tv_afterhint);
        tvTongbu = (TextView) findViewById(R.id.tv_tongbu);
        tvZonghe = (TextView) findViewById(R.id.tv_zonghe);
        rl_tongbu = (RelativeLayout) findViewById(R.id.rl_tongbu);
        rl_zonghe = (RelativeLayout) findViewById(R.id.rl_zonghe);
        list_test = (ListView) findViewById(R.id.list_test);
        tv_header.setText(version_name);
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_start_preTest.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_continuestudy.setOnClickListener(this);
        rl_tongbu.setOnClickListener(this);
        rl_zonghe.setOnClickListener(this);
        showLoadDialog = DialogUtils.showLoadDialog(this);
        memoryTimeTask = new MemoryTimeTask(this);
        // Any flag other than "end", null included, leaves qualify false.
        if ("end".equals(flag)) {
            qualify = true;
        } else {
            qualify = false;
        }
        // The stored session string is read once into this field and appended to the submit and
        // reset URLs. A later value written by GetPagetoWhere reaches GetTestList, which rereads
        // the preferences, but not this field.
        SharedPreferences preferences = getSharedPreferences("SESSION", MODE_PRIVATE);
        sessionId = preferences.getString("memoryjid", "");
        // Chooses the first panel. Rounds 0 and 2 keep the start hint. Round 1 and rounds above 3
        // jump to the after-study panel only when flag is "end". Round 3 always shows that panel,
        // and switches its text to the not-qualified wording and retry labels when flag is not
        // "end".
        switch (quizNum) {
            case 0:
                break;
            case 1:
                if ("end".equals(flag)) {
                    ll_start_hint.setVisibility(View.GONE);
                    fl_preTest.setVisibility(View.GONE);
                    rl_study_after.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                break;
            case 3:
                ll_start_hint.setVisibility(View.GONE);
                fl_preTest.setVisibility(View.GONE);
                if (!"end".equals(flag)) {
                    tvAfterhint.setText("您测试的综合成绩\n没有达标，还需要努力！");
                    tvTongbu.setText("重新学习");
                    tvZonghe.setText("学后测试");
                }
                rl_study_after.setVisibility(View.VISIBLE);
                break;
            default:
                if ("end".equals(flag)) {
                    ll_start_hint.setVisibility(View.GONE);
                    fl_preTest.setVisibility(View.GONE);
                    rl_study_after.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Every finger-down anywhere on the screen is reported to memoryTimeTask first. The event
     * still goes through normal dispatch, and the superclass's result is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            memoryTimeTask.onTouchcalculate();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onResume and onPause bracket the visible period with getServerTime and calculateTime on the
     * same MemoryTimeTask.
     */
    @Override
    protected void onResume() {
        super.onResume();
        memoryTimeTask.getServerTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        memoryTimeTask.calculateTime();
    }

    /**
     * Swaps the start hint for the quiz frame at once. The list fills and the timer starts only
     * when GetTestList finishes.
     */
    public void showTestlayout() {
        new GetTestList().execute();
        ll_start_hint.setVisibility(View.GONE);
        fl_preTest.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every button handled here needs the server, so without a connection only a long toast is
        // shown and the tap does nothing else.
        if (!NetWorkUtils.hasInternet(this)) {
            showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
            return;
        }
        switch (v.getId()) {
            case R.id.rl_tongbu:
                // A qualified user moves on to the synchronous test with flag "end", and this
                // screen closes. Others have their progress reset through ResetSchedule, which on
                // success asks GetPagetoWhere where to go next.
                if (qualify) {
                    Intent intent_synchro = new Intent(Activity_AfterTest.this, Activity_SynchroTest.class);
                    intent_synchro.putExtra("version_name", version_name);
                    intent_synchro.putExtra("programName", programName);
                    intent_synchro.putExtra("username", username);
                    intent_synchro.putExtra("words", words);
                    intent_synchro.putExtra("quizNum", quizNum);
                    intent_synchro.putExtra("flag", "end");
                    startActivity(intent_synchro);
                    finish();
                } else {
                    new ResetSchedule().execute();
                }
                break;
            case R.id.rl_start_test:
                showTestlayout();
                break;

            case R.id.rl_zonghe:
                // A non-qualified user retakes this quiz in place with a fresh question set. A
                // qualified one opens the synthetical test, and this screen closes.
                if (!qualify) {
                    new GetTestList().execute();
                    ll_start_hint.setVisibility(View.GONE);
                    rl_study_after.setVisibility(View.GONE);
                    fl_preTest.setVisibility(View.VISIBLE);
                } else {
                    Intent intent_synthetical = new Intent(Activity_AfterTest.this, Activity_SyntheticalTest.class);
                    intent_synthetical.putExtra("version_name", version_name);
                    intent_synthetical.putExtra("programName", programName);
                    intent_synthetical.putExtra("username", username);
                    intent_synthetical.putExtra("words", words);
                    intent_synthetical.putExtra("quizNum", quizNum);
                    intent_synthetical.putExtra("flag", "end");
                    startActivity(intent_synthetical);
                    finish();
                }
                break;
            case R.id.tv_submit://提交
                submitType = 1;//手动提交
                // submitType was just set to 1, so this scan always runs. The first unanswered
                // question opens the confirm dialog and ends the tap there, which lets the user
                // choose to submit incomplete answers.
                if (submitType == 1) {
                    for (int x = 0; x < totalSize; x++) {
                        TestBean testBean = testBeanList.get(x);
                        boolean doneOrNoDone = testBean.isDoneOrNoDone();
                        if (!doneOrNoDone) {
                            showConfirmDialog();
                            return;
                        }
                    }
                }
                // isSubmit blocks a second SubmitTest while one is running or after one has
                // finished. The button also stays disabled until the next GetTestList result
                // enables it.
                if (isSubmit) {
                    return;
                }
                isSubmit = true;
                tv_submit.setEnabled(false);
                new SubmitTest().execute();
                break;

            case R.id.tv_continuestudy://继续学习
                // quizNum here is the value SubmitTest read back from the server. Round 1 shows
                // the after-study panel if qualified and reloads otherwise. Round 2 always
                // reloads. Round 3 shows the panel, with retry wording when not qualified. Any
                // other round shows the completion panel at a score of 90 or more and reloads
                // below that.
                switch (quizNum) {
                    case 1:
                        if (qualify) {
                            fl_preTest.setVisibility(View.GONE);
                            rl_study_after.setVisibility(View.VISIBLE);
                        } else {
                            new GetTestList().execute();
                        }
                        break;
                    case 2:
                        new GetTestList().execute();
                        break;
                    case 3:
                        fl_preTest.setVisibility(View.GONE);
                        if (!qualify) {
                            tvAfterhint.setText("您测试的综合成绩\n没有达标，还需要努力！");
                            tvTongbu.setText("重新学习");
                            tvZonghe.setText("学后测试");
                        }
                        rl_study_after.setVisibility(View.VISIBLE);
                        break;
                    default:
                        if (score > 89) {
                            tvAfterhint.setText("您已完成本课程的学习\n请选择其他课程进行学习");
                            tvTongbu.setText("同步练习");
                            tvZonghe.setText("综合练习");
                            fl_preTest.setVisibility(View.GONE);
                            rl_study_after.setVisibility(View.VISIBLE);
                        } else {
                            new GetTestList().execute();
                        }
                }
                break;
        }
    }


    //开始3分钟倒数
    public void startDownCount() {
        // 1000 * 60 * 3 is 180000 ms with a tick every 1000 ms; MyCountDownTimer adds half a
        // second on top of this.
        downTimer = new MyCountDownTimer(1000 * 60 * 3, 1000);
        downTimer.startDount();
    }

    //将秒转化为 分秒
    public String secondToTime(long second) {
        // The modulo drops whole hours, so only minutes and seconds up to 59:59 are shown. For
        // example, 185 gives "03:05", while 3725 becomes 125 and gives "02:05". Each part is
        // left-padded to two digits.
        long hours = second % (60 * 60);
        String minute = String.valueOf(hours / 60);
        String second1 = String.valueOf(hours % 60);
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        if (second1.length() < 2) {
            second1 = "0" + second1;
        }
        return minute + ":" + second1;
    }

    /**
     * Plays the given path; listening questions pass their content here. One MediaPlayer is
     * reused. A playing clip is stopped and the player is reset to the idle state, which
     * setDataSource requires. Preparation then runs asynchronously, and playback starts in the
     * prepared callback. Any exception, such as a bad path, is only logged.
     */
    public void openSound(String path) {

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //手动提交的确认弹出窗口
    public void showConfirmDialog() {

        // The dialog can't be dismissed with back or an outside touch, so the user must pick
        // confirm or cancel. Confirm submits the incomplete answers as an automatic submit
        // (submitType 0); cancel only closes the dialog and leaves the quiz open.
        final Dialog d = new Dialog(this, R.style.style_dialog);

        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_word_memory_submit_confirm);
        d.show();

        TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
        TextView dialog_cancel = (TextView) d.findViewById(R.id.dialog_cancel);

        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                submitType = 0;

                // If a submit already ran, confirming here sends nothing more.
                if (!isSubmit) {
                    isSubmit = true;
                    new SubmitTest().execute();
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

    }

    /**
     * Single-button alert used when time runs out. It can only be closed through confirm, so the
     * quiz is submitted as soon as the user taps it, unless a submit already ran.
     */
    public void showAutoAlert(String msg) {
        final Dialog d = new Dialog(this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_word_memory_submit_alert);
        d.show();
        TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
        TextView tv_dialog_msg = (TextView) d.findViewById(R.id.tv_dialog_msg);
        tv_dialog_msg.setText(msg);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                submitType = 0;
                if (!isSubmit) {
                    isSubmit = true;
                    new SubmitTest().execute();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Marks the activity as gone for any pending GetTestList result and cancels the timer so
        // onFinish can't show its alert afterwards. It also releases the media player and drops
        // the reference, so a later openSound would build a new one.
        super.onDestroy();
        destroyed = true;
        if (downTimer != null) {
            downTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the current text instead of queuing. Only the
     * first call's length is applied; later calls change just the text.
     */
    protected void showToast(String msg, int length) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Builds one row per TestBean. Each row's selection is kept in checked, keyed by list
     * position, because ListView recycles row views and a RadioGroup's checked state would
     * otherwise move to other rows.
     */
    class TestAdpater extends BaseAdapter {

        /**
         * Maps a list position to the id of the chosen RadioButton (choice1 to choice4). A new
         * GetTestList result builds a new adapter and so starts with an empty map.
         */
        private SparseIntArray checked = new SparseIntArray();

        @Override
        public int getCount() {
            return testBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return testBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Views are looked up once per inflated row and reused through the holder when
            // ListView hands back a recycled row.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(Activity_AfterTest.this).inflate(R.layout.list_item_test, null);
                mHolder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
                mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder.rg_answer = (RadioGroup) convertView.findViewById(R.id.rg_answer);
                mHolder.choice1 = (RadioButton) convertView.findViewById(R.id.choice1);
                mHolder.choice2 = (RadioButton) convertView.findViewById(R.id.choice2);
                mHolder.choice3 = (RadioButton) convertView.findViewById(R.id.choice3);
                mHolder.choice4 = (RadioButton) convertView.findViewById(R.id.choice4);
                mHolder.rg_answer.setTag(position);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                mHolder.rg_answer.setTag(position);
            }

            mHolder.ll_bg.setBackgroundResource(R.drawable.border_purple);

            final TestBean testBean = testBeanList.get(position);
            final int questionType = testBean.getQuestionType();
            final String content = testBean.getContent();
            final HashMap<String, Object> choice1Map = testBean.getChoice1();
            final HashMap<String, Object> choice2Map = testBean.getChoice2();
            final HashMap<String, Object> choice3Map = testBean.getChoice3();
            final HashMap<String, Object> choice4Map = testBean.getChoice4();

            // questionType sets how the stem and options render. Type 0 shows numbered text and
            // each option's worddef. Type 1 shows the number with a speaker icon and the part of
            // each def after its first underscore. Type 2 shows numbered text with those def
            // parts. Any other type leaves the recycled row's old text in place.
            switch (questionType) {
                case 0:
                    mHolder.tv_content.setText((position + 1) + "." + content);
                    String worddef1 = (String) choice1Map.get("worddef");
                    mHolder.choice1.setText(worddef1);
                    String worddef2 = (String) choice2Map.get("worddef");
                    mHolder.choice2.setText(worddef2);
                    String worddef3 = (String) choice3Map.get("worddef");
                    mHolder.choice3.setText(worddef3);
                    String worddef4 = (String) choice4Map.get("worddef");
                    mHolder.choice4.setText(worddef4);

                    if (isDone) {
                        // After submit, the options are checked in order from 1 to 4, and the
                        // first whose def does not start with "error" is appended as the answer.
                        // Options prefixed "error" are the wrong ones.
                        if (!((String) choice1Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + worddef1 + ")");
                        } else if (!((String) choice2Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + worddef2 + ")");
                        } else if (!((String) choice3Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + worddef3 + ")");
                        } else if (!((String) choice4Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + worddef4 + ")");
                        }
                    }
                    break;
                case 1:
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.vol);
                    ImageSpan imgSpan = new ImageSpan(Activity_AfterTest.this, b);
                    // The string is "1.0" (length 3) for position 0, and the span covers index 2.
                    // For position 11 it is "12.0" (length 4) and covers index 3. In both cases
                    // the trailing 0 is drawn as the vol image.
                    String showStr = (position + 1) + ".0";//用图片替换序号后的占位字符
                    SpannableString spanString = new SpannableString(showStr);
                    spanString.setSpan(imgSpan, showStr.length() == 3 ? 2 : 3, showStr.length() == 3 ? 3 : 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mHolder.tv_content.setText(spanString);

                    String def1 = (String) choice1Map.get("def");
                    String def2 = (String) choice2Map.get("def");
                    String def3 = (String) choice3Map.get("def");
                    String def4 = (String) choice4Map.get("def");

                    // split("_")[1] keeps the text between the first and second underscore, so
                    // "a_b" shows "b". A def without an underscore would throw
                    // ArrayIndexOutOfBoundsException here, and a missing def would throw
                    // NullPointerException.
                    mHolder.choice1.setText(def1.split("_")[1]);
                    mHolder.choice2.setText(def2.split("_")[1]);
                    mHolder.choice3.setText(def3.split("_")[1]);
                    mHolder.choice4.setText(def4.split("_")[1]);

                    if (isDone) {
                        if (!((String) choice1Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.append("\t\t\t\t(答案：" + def1.split("_")[1] + ")");
                        } else if (!((String) choice2Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.append("\t\t\t\t(答案：" + def2.split("_")[1] + ")");
                        } else if (!((String) choice3Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.append("\t\t\t\t(答案：" + def3.split("_")[1] + ")");
                        } else if (!((String) choice4Map.get("def")).startsWith("error")) {
                            mHolder.tv_content.append("\t\t\t\t(答案：" + def4.split("_")[1] + ")");
                        }
                    }
                    break;
                case 2:
                    mHolder.tv_content.setText((position + 1) + "." + content);
                    String def11 = (String) choice1Map.get("def");
                    String def22 = (String) choice2Map.get("def");
                    String def33 = (String) choice3Map.get("def");
                    String def44 = (String) choice4Map.get("def");

                    mHolder.choice1.setText(def11.split("_")[1]);
                    mHolder.choice2.setText(def22.split("_")[1]);
                    mHolder.choice3.setText(def33.split("_")[1]);
                    mHolder.choice4.setText(def44.split("_")[1]);

                    if (isDone) {
                        if (!def11.startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + def11.split("_")[1] + ")");
                        } else if (!def22.startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + def22.split("_")[1] + ")");
                        } else if (!def33.startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + def33.split("_")[1] + ")");
                        } else if (!def44.startsWith("error")) {
                            mHolder.tv_content.setText((position + 1) + "." + content + "\t\t\t\t(答案：" + def44.split("_")[1] + ")");
                        }
                    }
                    break;
            }

            // The listener is removed before clearCheck, so resetting a recycled row doesn't write
            // its old selection into checked or mark this bean as answered.
            mHolder.rg_answer.setTag(position);
            mHolder.rg_answer.setOnCheckedChangeListener(null);
            mHolder.rg_answer.clearCheck();
            mHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only listening questions respond to a tap on the stem, by playing the clip
                    // at the content path.
                    if (questionType == 1) {
                        openSound(content);
                    }
                }
            });

            // Restores this row's saved choice. The listener is still null at this point, so check
            // doesn't record the choice again.
            if (checked.indexOfKey(position) > -1) {
                mHolder.rg_answer.check(checked.get(position));
                if (isDone) {
                    boolean right = testBean.isRightOrWrong();
                    // setCompoundDrawables draws each drawable at its own bounds, which start
                    // empty, so each one is sized 40×40 first or the markers would not appear.
                    Drawable drawable_true = Activity_AfterTest.this.getResources().getDrawable(R.drawable.memory_right);
                    Drawable drawable_false = Activity_AfterTest.this.getResources().getDrawable(R.drawable.memory_wrong);
                    Drawable drawable_none = Activity_AfterTest.this.getResources().getDrawable(R.drawable.tick_none);
                    drawable_true.setBounds(0, 0, 40, 40);
                    drawable_false.setBounds(0, 0, 40, 40);
                    drawable_none.setBounds(0, 0, 40, 40);

                    //默认设成空的
                    mHolder.choice1.setCompoundDrawables(null, null, drawable_none, null);
                    mHolder.choice2.setCompoundDrawables(null, null, drawable_none, null);
                    mHolder.choice3.setCompoundDrawables(null, null, drawable_none, null);
                    mHolder.choice4.setCompoundDrawables(null, null, drawable_none, null);

                    // Only the chosen option gets a tick or cross, according to the bean's
                    // rightOrWrong; the other three keep the empty marker. The correct option is
                    // shown only through the answer text added to the stem.
                    switch (checked.get(position)) {
                        case R.id.choice1:
                            if (right) {
                                mHolder.choice1.setCompoundDrawables(null, null, drawable_true, null);
                            } else {
                                mHolder.choice1.setCompoundDrawables(null, null, drawable_false, null);
                            }
                            break;
                        case R.id.choice2:
                            if (right) {
                                mHolder.choice2.setCompoundDrawables(null, null, drawable_true, null);
                            } else {
                                mHolder.choice2.setCompoundDrawables(null, null, drawable_false, null);
                            }
                            break;
                        case R.id.choice3:
                            if (right) {
                                mHolder.choice3.setCompoundDrawables(null, null, drawable_true, null);
                            } else {
                                mHolder.choice3.setCompoundDrawables(null, null, drawable_false, null);
                            }
                            break;
                        case R.id.choice4:
                            if (right) {
                                mHolder.choice4.setCompoundDrawables(null, null, drawable_true, null);
                            } else {
                                mHolder.choice4.setCompoundDrawables(null, null, drawable_false, null);
                            }
                            break;
                    }
                }
            } else {
                // Unanswered row: all four markers are empty and no option is checked.
                Drawable drawable_true = Activity_AfterTest.this.getResources().getDrawable(R.drawable.memory_right);
                Drawable drawable_false = Activity_AfterTest.this.getResources().getDrawable(R.drawable.memory_wrong);
                Drawable drawable_none = Activity_AfterTest.this.getResources().getDrawable(R.drawable.tick_none);
                drawable_true.setBounds(0, 0, 40, 40);
                drawable_false.setBounds(0, 0, 40, 40);
                drawable_none.setBounds(0, 0, 40, 40);
                //默认设成空的
                mHolder.choice1.setCompoundDrawables(null, null, drawable_none, null);
                mHolder.choice2.setCompoundDrawables(null, null, drawable_none, null);
                mHolder.choice3.setCompoundDrawables(null, null, drawable_none, null);
                mHolder.choice4.setCompoundDrawables(null, null, drawable_none, null);
                mHolder.rg_answer.clearCheck();
            }

            // After submit, the options are locked so the answers can no longer change.
            if (isDone) {
                mHolder.choice1.setEnabled(false);
                mHolder.choice2.setEnabled(false);
                mHolder.choice3.setEnabled(false);
                mHolder.choice4.setEnabled(false);
            }

            RadioGroup radioGroup = mHolder.rg_answer;
            // The listener is attached last, so only user taps reach it. Each tap records the
            // chosen id, marks the bean answered, and sets it right unless that option's "def"
            // value starts with "error". The "worddef" key doesn't start with "def", so only the
            // def entry decides.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    checked.put(position, checkedId);
                    Log.e(TAG, checkedId + "");
                    testBean.setDoneOrNoDone(true);
                    switch (checkedId) {
                        case R.id.choice1:
                            Set<Map.Entry<String, Object>> entrySet1 = choice1Map.entrySet();
                            Iterator<Map.Entry<String, Object>> iterator = entrySet1.iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Object> next = iterator.next();
                                if (next.getKey().startsWith("def")) {
                                    if (((String) next.getValue()).startsWith("error")) {
                                        testBean.setRightOrWrong(false);
                                    } else {
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }
                            break;
                        case R.id.choice2:
                            Set<Map.Entry<String, Object>> entrySet2 = choice2Map.entrySet();
                            Iterator<Map.Entry<String, Object>> iterator2 = entrySet2.iterator();
                            while (iterator2.hasNext()) {
                                Map.Entry<String, Object> next = iterator2.next();
                                if (next.getKey().startsWith("def")) {
                                    if (((String) next.getValue()).startsWith("error")) {
                                        testBean.setRightOrWrong(false);
                                    } else {
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }
                            break;
                        case R.id.choice3:
                            Set<Map.Entry<String, Object>> entrySet3 = choice3Map.entrySet();
                            Iterator<Map.Entry<String, Object>> iterator3 = entrySet3.iterator();
                            while (iterator3.hasNext()) {
                                Map.Entry<String, Object> next = iterator3.next();
                                if (next.getKey().startsWith("def")) {
                                    if (((String) next.getValue()).startsWith("error")) {
                                        testBean.setRightOrWrong(false);
                                    } else {
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }
                            break;
                        case R.id.choice4:
                            Set<Map.Entry<String, Object>> entrySet4 = choice4Map.entrySet();
                            Iterator<Map.Entry<String, Object>> iterator4 = entrySet4.iterator();
                            while (iterator4.hasNext()) {
                                Map.Entry<String, Object> next = iterator4.next();
                                if (next.getKey().startsWith("def")) {
                                    if (((String) next.getValue()).startsWith("error")) {
                                        testBean.setRightOrWrong(false);
                                    } else {
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }
                            break;
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            LinearLayout ll_bg;
            TextView tv_content;
            RadioGroup rg_answer;
            RadioButton choice1;
            RadioButton choice2;
            RadioButton choice3;
            RadioButton choice4;
        }

    }

    //提交完成测试任务
    class SubmitTest extends AsyncTask<Void, Void, Void> {


        /**
         * code holds the HTTP status. failed marks any exception in the background work, including
         * a score that cannot be parsed or a reply that is not JSON.
         */
        private int code;
        private boolean failed;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // rightSize is reset here so that a retake counts from zero instead of adding to
                // the previous round.
                rightSize = 0;

                for (int i = 0; i < totalSize; i++) {
                    TestBean testBean = testBeanList.get(i);
                    boolean rightOrWrong = testBean.isRightOrWrong();
                    if (rightOrWrong) {
                        rightSize += 1;
                    }
                }
                // NumberFormat rounds the percentage to a whole number, half-even by default. For
                // example, 7 right out of 8 gives 87.5, formatted "88", so score becomes 88. With
                // totalSize 0 the division gives NaN, Integer.valueOf can't parse the formatted
                // text, and the task ends as failed.
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(0);
                String calculate = numberFormat.format((float) rightSize / (float) totalSize * 100);
                score = Integer.valueOf(calculate);

                // Sends the program, the right count and the score; the session string is appended
                // as a raw query segment.
                String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneSaveServlet?Pid=saveXueH&program=" + programName
                        + "&wordCount=" + rightSize + "&score=" + score + "&" + sessionId;

                HttpGet getMethod = new HttpGet(URL);

                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");

                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                code = response.getStatusLine().getStatusCode();

                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);
                // The reply updates quizNum and qualify, which onPostExecute and the continue
                // button then use. A missing key keeps the old value.
                if (obj.has("quizNum")) {
                    quizNum = obj.getInt("quizNum");
                }
                if (obj.has("qualify")) {
                    qualify = obj.getBoolean("qualify");
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // An exception or any 4xx or 5xx status closes the screen with an error toast, and no
            // result message is shown.
            if (failed || (code >= 400 && code < 600)) {
                Toast.makeText(Activity_AfterTest.this, "服务器异常，请重新进入", Toast.LENGTH_LONG).show();
                Activity_AfterTest.this.finish();

            } else {
                try {
                    // Picks the message by round. Round 1 praises 100% or says two more tests are
                    // needed. Round 2 passes at 90 or more. Round 3 checks the server's qualify
                    // first and then the 90 line. Any other round uses only the 90 line. For
                    // example, quizNum 2 with score 87 takes the below-90 branch. Every message
                    // except the first adds rightSize coins.
                    if (score == 100 && quizNum == 1) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=100% 成绩达标！\n同学加油！");
                    } else if (score < 100 && quizNum == 1) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&lt;100%，还需要测试两次，来检验的学习成果！加油！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else if (quizNum == 2 && score > 89) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&gt;=90% 祝贺你成绩达标！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else if (quizNum == 2 && score < 90) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&lt;90% 您的成绩没有达标，还需要努力！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else if (quizNum == 3 && qualify) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&gt;=90% 祝贺你的综合成绩已经达标！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else if (quizNum == 3 && !qualify && score > 89) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&gt;=90% 很好！但您的综合成绩没有达标，还需要努力！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else if (quizNum == 3 && !qualify && score < 90) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&lt;90% 您的综合成绩没有达标，还需要努力！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else if (score > 89) {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&gt;=90% 祝贺你的综合成绩已经达标！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    } else {
                        DialogUtils.showMemoryTestResult(Activity_AfterTest.this,
                                "正确率=" + score + "%&lt;90% 您的综合成绩没有达标，还需要努力！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
                    }
                    // Switches to review mode: the countdown is hidden and cancelled, submit gives
                    // way to continue, isDone is set, and the list is redrawn so the answers and
                    // marks appear.
                    tv_downcount.setVisibility(View.GONE);
                    if (downTimer != null) {
                        downTimer.cancel();
                    }

                    tv_submit.setVisibility(View.GONE);
                    tv_continuestudy.setVisibility(View.VISIBLE);
                    isDone = true;

                    if (testAdpater != null) {
                        testAdpater.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Loads a new question set and restarts the round. The constructor runs on the UI thread when
     * the task is created, so isDone and isSubmit are cleared even before the data arrives.
     */
    class GetTestList extends AsyncTask<Void, Void, Void> {

        private List<TestBean> loaded;

        public GetTestList() {
            isDone = false;
            isSubmit = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                showLoadDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Rereads the session from the preferences instead of using the sessionId field, so a
            // value stored by GetPagetoWhere after onCreate is used here.
            SharedPreferences preferences = getSharedPreferences("SESSION", MODE_PRIVATE);
            String sessionId = preferences.getString("memoryjid", "");

            String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneCoreServlet?Pid=test_xueh&program=" + Uri.encode(programName)
                    + "&type=viewed&" + sessionId;

            HttpGet getMethod = new HttpGet(URL);

            try {
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(response.getEntity());

                JSONObject jo = new JSONObject(result);

                // loaded is set only when message is "success". Any other reply, a missing message
                // or an exception leaves it null, and onPostExecute treats that as a server error
                // and closes the screen.
                if (jo.has("message")) {
                    String message = jo.getString("message");

                    if ("success".equals(message)) {
                        JSONArray joJSONArray = jo.getJSONArray("data");
                        List<TestBean> list = new ArrayList<>();
                        for (int i = 0; i < joJSONArray.length(); i++) {

                            JSONObject jsonObject = joJSONArray.getJSONObject(i);

                            TestBean testBean = new TestBean();

                            // Option keys combine the question number with a zero-based option
                            // index: question 5's second option reads "worddef5_1" and "def5_1".
                            // Without a questionNumber the keys use -1. Each map holds only the
                            // keys found, stored under the fixed names "worddef" and "def".
                            int questionNumber = -1;
                            if (jsonObject.has("questionNumber")) {
                                questionNumber = jsonObject.getInt("questionNumber");
                                testBean.setQuestionNumber(questionNumber);
                            }
                            if (jsonObject.has("choice1")) {
                                JSONObject choice1 = jsonObject.getJSONObject("choice1");

                                String worderf = "worddef" + questionNumber + "_0";
                                HashMap<String, Object> choice1Map = new HashMap<>();
                                if (choice1.has(worderf)) {
                                    String choice1Word = choice1.getString(worderf);
                                    choice1Map.put("worddef", choice1Word);
                                }

                                String def = "def" + questionNumber + "_0";
                                if (choice1.has(def)) {
                                    String choice1def = choice1.getString(def);
                                    choice1Map.put("def", choice1def);
                                }
                                testBean.setChoice1(choice1Map);
                            }
                            if (jsonObject.has("choice2")) {
                                JSONObject choice2 = jsonObject.getJSONObject("choice2");

                                String worderf = "worddef" + questionNumber + "_1";
                                HashMap<String, Object> choice2Map = new HashMap<>();
                                if (choice2.has(worderf)) {
                                    String choice2Word = choice2.getString(worderf);
                                    choice2Map.put("worddef", choice2Word);
                                }
                                String def = "def" + questionNumber + "_1";
                                if (choice2.has(def)) {
                                    String choice2def = choice2.getString(def);
                                    choice2Map.put("def", choice2def);
                                }
                                testBean.setChoice2(choice2Map);
                            }
                            if (jsonObject.has("choice3")) {
                                JSONObject choice3 = jsonObject.getJSONObject("choice3");
                                String worderf = "worddef" + questionNumber + "_2";
                                HashMap<String, Object> choice3Map = new HashMap<>();
                                if (choice3.has(worderf)) {
                                    String choice3Word = choice3.getString(worderf);
                                    choice3Map.put("worddef", choice3Word);
                                }
                                String def = "def" + questionNumber + "_2";
                                if (choice3.has(def)) {
                                    String choice3def = choice3.getString(def);
                                    choice3Map.put("def", choice3def);
                                }
                                testBean.setChoice3(choice3Map);
                            }
                            if (jsonObject.has("choice4")) {
                                JSONObject choice4 = jsonObject.getJSONObject("choice4");

                                String worderf = "worddef" + questionNumber + "_3";
                                HashMap<String, Object> choice4Map = new HashMap<>();
                                if (choice4.has(worderf)) {
                                    String choice4Word = choice4.getString(worderf);
                                    choice4Map.put("worddef", choice4Word);
                                }
                                String def = "def" + questionNumber + "_3";
                                if (choice4.has(def)) {
                                    String choice4def = choice4.getString(def);
                                    choice4Map.put("def", choice4def);
                                }
                                testBean.setChoice4(choice4Map);
                            }
                            if (jsonObject.has("questionType")) {
                                int questionType = jsonObject.getInt("questionType");
                                testBean.setQuestionType(questionType);

                            }
                            if (jsonObject.has("content")) {
                                String content = jsonObject.getString("content");
                                testBean.setContent(content);
                            }
                            if (jsonObject.has("index")) {
                                String index = jsonObject.getString("index");
                                testBean.setIndex(index);
                            }

                            list.add(testBean);
                        }

                        loaded = list;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the activity was destroyed while loading, the result is dropped without touching
            // views or the dialog.
            if (destroyed) {
                return;
            }

            if (showLoadDialog.isShowing()) {
                showLoadDialog.dismiss();
            }
            if (loaded == null) {
                Toast.makeText(Activity_AfterTest.this, "服务器异常，请重新进入", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The new list and a fresh adapter replace the old ones, which also throws away the
            // previous round's saved selections. The timer restarts and the submit button is
            // enabled again for this round.
            testBeanList = loaded;
            totalSize = testBeanList.size();
            int size = testBeanList.size();

            testAdpater = new TestAdpater();
            list_test.setAdapter(testAdpater);
            startDownCount();
            tv_submit.setEnabled(true);
            tv_downcount.setVisibility(View.VISIBLE);
            tv_submit.setVisibility(View.VISIBLE);
            tv_continuestudy.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the on-screen countdown and triggers the time-up submit prompt.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // The extra 500 ms keeps the truncating millisUntilFinished / 1000 in onTick from
            // showing 02:59 on the first tick of a three-minute run.
            super(millisInFuture + 500, countDownInterval);
        }

        public void startDount() {
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 95000 ms left becomes 95 seconds and shows "01:35".
            tv_downcount.setText(secondToTime(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Time is up: the countdown hides, and the alert's confirm submits whatever answers
            // have been given.
            tv_downcount.setVisibility(View.GONE);
            submitType = 0;//自动交卷
            showAutoAlert("时间到了，请点击确定键.\n\n系统将会自动提交您的试卷.");
        }
    }

    /**
     * Asks the server which page this user and program should go to. A success reply stores the
     * returned session as a JSESSIONID cookie string. For page "alert-pre-test1" it opens the
     * pre-test with the words and type the server sent, then closes this screen.
     */
    class GetPagetoWhere extends AsyncTask<Void, Void, Void> {
        private String userName;
        private String programName;
        JSONObject jo;
        JSONObject dataObject;

        public GetPagetoWhere(String userName, String programName) {
            this.userName = userName;
            this.programName = programName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!showLoadDialog.isShowing()) {
                showLoadDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneCoreServlet?Pid=alert_pre_test&userName="
                    + Uri.encode(userName) + "&program=" + Uri.encode(programName);

            HttpGet getMethod = new HttpGet(URL);

            try {
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(response.getEntity());

                jo = new JSONObject(result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (showLoadDialog.isShowing()) {
                showLoadDialog.dismiss();
            }

            try {
                // If the request failed, jo is null and the exception from jo.has is caught below,
                // so only the loading dialog is dismissed and the screen stays as it is.
                if (jo.has("message")) {
                    String c = jo.getString("message");
                    if ("success".equals(c)) {
                        dataObject = jo.getJSONObject("data");
                        // Stored under the same "memoryjid" key that onCreate and GetTestList
                        // read; commit writes it synchronously.
                        String session = "JSESSIONID=" + jo.getString("sessionId");
                        SharedPreferences preferences = getSharedPreferences("SESSION", MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("memoryjid", session);
                        edit.commit();

                        if (dataObject.has("page")) {
                            String page = dataObject.getString("page");
                            type = dataObject.getString("type");
                            if (dataObject.has("words")) {
                                // words arrives as a string and is parsed here; a non-numeric
                                // value throws, and the handler ends in the catch.
                                words = Integer.valueOf(dataObject.getString("words"));
                            }

                            if ("alert-pre-test1".equals(page)) {
                                Intent intent_preTest = new Intent(Activity_AfterTest.this, Activity_PreTest.class);
                                intent_preTest.putExtra("version_name", version_name);
                                intent_preTest.putExtra("programName", programName);
                                intent_preTest.putExtra("username", username);

                                intent_preTest.putExtra("words", words);
                                intent_preTest.putExtra("type", type);
                                startActivity(intent_preTest);
                                finish();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //重置学习进度
    class ResetSchedule extends AsyncTask<Void, Void, Void> {

        /**
         * success keeps the reply's "success" text. code holds the HTTP status and stays 0 if the
         * request threw.
         */
        private String success;
        private int code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                showLoadDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            String URL = AppConstants.MEMO_URL + "Mintel/memory/refresh.jsp?programName="
                    + Uri.encode(programName) + "&" + sessionId;

            HttpPost post = new HttpPost(URL);

            try {
                post.setHeader("X-Requested-With", "XMLHttpRequest");
                // The session string is sent both in the URL and as the Cookie header.
                post.setHeader("Cookie", sessionId);

                HttpResponse response = AppConstants.httpclient.execute(post);
                code = response.getStatusLine().getStatusCode();
                String result = EntityUtils.toString(response.getEntity());

                JSONObject jo = new JSONObject(result);

                if (jo.has("success")) {
                    success = jo.getString("success");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showLoadDialog.dismiss();
            // A status from 401 to 599 closes the screen. A status of exactly 400, or 0 after a
            // failed request, falls through to the checks below. Only a "true" success string goes
            // on to GetPagetoWhere; anything else shows a reset-failed toast and stays.
            if (code > 400 && code < 600) {
                Toast.makeText(Activity_AfterTest.this, "服务器异常，请重新进入", Toast.LENGTH_SHORT).show();
                finish();
            } else if ("true".equals(success)) {
                new GetPagetoWhere(username, programName).execute();
            } else {
                showToast("重置失败", Toast.LENGTH_LONG);
            }

        }
    }

}
