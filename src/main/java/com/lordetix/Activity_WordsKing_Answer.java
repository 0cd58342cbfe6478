/*
 * Runs a timed vocabulary quiz round. It fetches a question list from the server, shows one
 * four-option question at a time, scores answers with a combo bonus, and posts the round's results
 * when the clock runs out or the player quits. Startup is a chain of AsyncTasks, GetServerTime
 * then SaveFunction then GetQuestionList, and only the first successful list load starts the
 * 100-second countdown and the race stopwatch. Each tap goes through switchResult, which records a
 * MatchWordInfoBean in wordInfoList and, 1600 ms later, advances currentNum and renders the next
 * question, reloading the batch at 50, 100 and 150. submitResult turns wordInfoList, totalScore
 * and the timers into a SubmitResult request, and its reply drives the result dialog. A background
 * loop, a countdown sound, one-shot effects and a pronunciation player share the audio, and
 * openSound pauses the first two while a word is spoken.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrora.Des;
import com.obrora.MusicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.http.Http;
import module.vocabulary.MatchQuestionBean;
import module.vocabulary.MatchWordInfoBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_WordsKing_Answer extends SystemAtivity implements OnClickListener {
    private String TAG = "Activity_WordsKing_Answer";
    private Context mContext;
    private ImageView iv_back;
    private TextView textView_titler;
    private TextView tv_word;
    private TextView tv_volwords;
    private ProgressBar answer_progressBar;
    private TextView tv_downcount;
    private TextView tv_wordsking_stage;
    private TextView tv_wordsking_score;
    private TextView tv_content;
    private ImageButton ib_vol;
    private TextView tv_option_first;
    private TextView tv_option_second;
    private TextView tv_option_third;
    private TextView tv_option_fourth;
    private TextView tv_answer_right;
    private TextView tv_answer_wrong;
    private int userId;
    private String jsessionid;
    private SharedPreferences userDetails;
    /**
     * Countdown ticker created by startDownCount. It stays null until the first question batch
     * loads, which is why onStop wraps its cancel in a try/catch.
     */
    private Timer timer;
    /**
     * Seconds left in the round, lowered by 0.5 on each 500 ms tick. 0.5 is exact in binary
     * floating point, so subtracting it 200 times from 100 lands exactly on 0, and the == 0 test
     * in startDownCount fires.
     */
    private float downCount = 100;
    /**
     * Full round length in seconds. It is the denominator when the remaining time is turned into a
     * progress-bar percentage.
     */
    private int totalTime = 100;
    private int gradeId;
    /**
     * Text of the correct option for the question on screen. switchResult compares the tapped
     * option's text against it, so any option showing the same text also counts as right.
     */
    private String currentRightAnswer;
    /**
     * Current batch parsed by GetQuestionList. It is cleared and refilled on each successful load,
     * and currentNum indexes into it.
     */
    private ArrayList<MatchQuestionBean> matchQuestionBeanList = new ArrayList<MatchQuestionBean>();
    /**
     * One entry per answered question in answer order, repeats of the same word included.
     * submitResult serialises it and the error-review button filters it.
     */
    private ArrayList<MatchWordInfoBean> wordInfoList = new ArrayList<MatchWordInfoBean>();
    /**
     * Index of the question on screen. It starts at -1 so the first successful load's increment
     * makes it 0. Once N answers have been fully processed it equals N, which submitResult uses to
     * count answered questions.
     */
    private int currentNum = -1;
    /**
     * Default percent formatter with no fraction digits. It turns the remaining-time ratio into a
     * whole percentage for the progress bar.
     */
    NumberFormat format = NumberFormat.getPercentInstance();
    /**
     * Batch counter starting at 1. It picks the word-id range and is sent to the server multiplied
     * by 50, and it goes up by one each time currentNum reaches 50, 100 or 150.
     */
    private int layer = 1;
    /**
     * Question mode from the launching intent: 1 shows a meaning and asks for the word, 2 shows
     * the word and asks for the meaning, 3 plays the word's audio, and 4 uses the spelling
     * questions. A missing extra gives -1, which matches none of the render branches.
     */
    private int questionType;
    /**
     * Scratch list holding the three distractor words picked in mode 1. It is cleared for each
     * question.
     */
    private ArrayList<String> alternativeList = new ArrayList<String>();
    private int monthlySpell;
    private int currentphase;
    private View v_expression;
    private View v_third_fourth;
    private View v_last;
    private View v_zhanwei;
    /**
     * App-private directory named lordetix under getFilesDir, created in onCreate if absent. Word
     * audio and TermAndMedals.json are looked up inside it.
     */
    private File mBaseFile;
    /**
     * Directory prefix for cached pronunciation files. A word's clip is expected at wordDir + word
     * + ".mp3".
     */
    private String wordDir;
    /**
     * Parsed TermAndMedals.json, or null when the file is missing or unreadable. openSound uses it
     * to build a fallback audio path.
     */
    private JSONObject TAMObj;
    private String namephase;
    /**
     * Text of the option tapped for the current question. switchResult sets it and clears it to ""
     * when the next question is shown, so a non-empty value means an answer is still in its 1600
     * ms feedback window.
     */
    private String selectStr;
    private int raceId;
    private int checkpoint;
    private int bestsorce;
    /**
     * Feedback popup from showExpressionDialog, kept so the delayed step in switchResult can
     * dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Current run of consecutive correct answers. Any wrong answer sets it back to 0.
     */
    private int comboNum;
    /**
     * Running score for the round. Each correct answer adds 15 to 20 points depending on comboNum.
     */
    private int totalScore;
    // 最大连对数量
    private int comboNumMax;
    /**
     * Looping background music from the race.wav asset. It is null when the background-sound
     * preference is off and after the result dialog releases it.
     */
    private MediaPlayer loopPlayer;
    /**
     * Player for one-shot effect sounds. It releases itself and nulls this field when a clip ends.
     */
    private MediaPlayer singlePlayer;
    /**
     * Player for the last-seconds countdown sound. It is nulled on completion, which lets
     * startDownCount start the sound again.
     */
    private MediaPlayer downCountPlayer;
    private Dialog loadDialog;
    /**
     * Player for word pronunciations, reused across questions through reset().
     */
    private MediaPlayer mediaPlayer;
    /**
     * Elapsed round time in milliseconds, advanced by 100 on each raceTimer tick.
     */
    private long useRaceTime;
    private Timer raceTimer;
    private long currentServerTime;
    private String currentTermId;
    private String currentUnitno;
    private int currentWordId;
    private String currentWord;
    private String currentWordMean;
    /**
     * Set by submitResult so onRestart does not resume the music or the countdown after the round
     * has ended.
     */
    private boolean isOver;
    /**
     * Word whose pronunciation file is played for audio and spelling questions.
     */
    private String vol_word;

    /**
     * Reads the round settings from the intent extras and wires the back, replay and four option
     * views to onClick. It then shows the loading dialog and starts the GetServerTime →
     * SaveFunction → GetQuestionList chain. The countdown does not start here but only after the
     * first batch arrives, while background music starts at once through loopPlayer().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordsking_answer);
        mContext = this;
        mBaseFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "lordetix");
        // The base directory must exist before TermAndMedals.json or cached word audio can be
        // found in it. Only this one level is created.
        if (!mBaseFile.exists()) {
            mBaseFile.mkdir();
        }
        wordDir = mBaseFile.getAbsolutePath() + "/musicWord/";
        // readJsonObj returns null when the file is absent, so TAMObj may be null, and openSound
        // checks for that.
        TAMObj = readJsonObj(new File(mBaseFile.getAbsolutePath() + "/TermAndMedals.json"));
        gradeId = getIntent().getIntExtra("gradeId", 0);
        userId = getIntent().getIntExtra("userId", -1);
        bestsorce = getIntent().getIntExtra("bestsorce", 0);
        questionType = getIntent().getIntExtra("questionType", -1);
        monthlySpell = getIntent().getIntExtra("monthlySpell", -1);
        currentphase = getIntent().getIntExtra("currentphase", 0);
        namephase = getIntent().getStringExtra("namephase");
        raceId = getIntent().getIntExtra("raceId", -1);
        checkpoint = getIntent().getIntExtra("checkpoint", 0);
        userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        // The stored value is expected in name=value form, because the network tasks send only the
        // part after the '='.
        jsessionid = userDetails.getString("jid", "");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        textView_titler = (TextView) findViewById(R.id.textView_titler);
        tv_word = (TextView) findViewById(R.id.tv_word);
        tv_volwords = (TextView) findViewById(R.id.tv_volwords);
        answer_progressBar = (ProgressBar) findViewById(R.id.answer_progressBar);
        tv_downcount = (TextView) findViewById(R.id.tv_downcount);
        tv_wordsking_stage = (TextView) findViewById(R.id.tv_wordsking_stage);
        tv_wordsking_score = (TextView) findViewById(R.id.tv_wordsking_score);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ib_vol = (ImageButton) findViewById(R.id.ib_vol);
        tv_option_first = (TextView) findViewById(R.id.tv_option_first);
        tv_option_second = (TextView) findViewById(R.id.tv_option_second);
        tv_option_third = (TextView) findViewById(R.id.tv_option_third);
        tv_option_fourth = (TextView) findViewById(R.id.tv_option_fourth);
        tv_answer_right = (TextView) findViewById(R.id.tv_answer_right);
        tv_answer_wrong = (TextView) findViewById(R.id.tv_answer_wrong);
        v_expression = findViewById(R.id.v_expression);
        v_third_fourth = findViewById(R.id.v_third_fourth);
        v_last = findViewById(R.id.v_last);
        v_zhanwei = findViewById(R.id.v_zhanwei);
        textView_titler.setText(namephase);
        iv_back.setOnClickListener(Activity_WordsKing_Answer.this);
        ib_vol.setOnClickListener(Activity_WordsKing_Answer.this);
        tv_option_first.setOnClickListener(Activity_WordsKing_Answer.this);
        tv_option_second.setOnClickListener(Activity_WordsKing_Answer.this);
        tv_option_third.setOnClickListener(Activity_WordsKing_Answer.this);
        tv_option_fourth.setOnClickListener(Activity_WordsKing_Answer.this);
        // Html.fromHtml is used so the phase number and, below, the score can be coloured inside
        // the label.
        tv_wordsking_stage.setText(Html.fromHtml("第<font color='#FFD400'>" + currentphase + "</font>阶段"));
        tv_wordsking_score.setText(Html.fromHtml("当前分数：<font color='#FFD400'>0</font>"));
        loadDialog = DialogUtils.showLoadDialog(this);
        GetServerTime getServerTime = new GetServerTime();
        getServerTime.execute();
        loopPlayer();
    } 

    // 开始赛程时间计时
    private void startRaceTime() {
        // Stopwatch for the whole round. After a first delay of 100 ms it adds 100 to useRaceTime
        // every 100 ms, so the total has 100 ms resolution. It runs on the Timer's own thread and
        // is cancelled only in onDestroy, not in onStop.
        raceTimer = new Timer();
        raceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                useRaceTime += 100;
            }
        }, 100, 100);
    }

    /**
     * Renders question num of a spelling batch (mode 4). The prompt goes into tv_volwords, the
     * replay button is shown, the word's clip from wordDir is played, and the correct answer plus
     * three alternatives from the bean fill the four options. It also copies the word id,
     * spelling, meaning, term id and unit number into the current-question fields that
     * switchResult and openSound read.
     */
    private void getSpellQuesByNum(int num) {
        MatchQuestionBean matchQuestionBean = matchQuestionBeanList.get(num);
        String question = matchQuestionBean.getQuestion();
        String answer = matchQuestionBean.getAnswer();
        String answer1 = matchQuestionBean.getAnswer1();
        String answer2 = matchQuestionBean.getAnswer2();
        String answer3 = matchQuestionBean.getAnswer3();
        currentWordId = matchQuestionBean.getWordId();
        currentWord = matchQuestionBean.getSpell();
        currentWordMean = matchQuestionBean.getMeaning();
        currentTermId = matchQuestionBean.getTermId();
        currentUnitno = matchQuestionBean.getUnitno();
        ib_vol.setVisibility(View.VISIBLE);
        tv_volwords.setVisibility(View.VISIBLE);
        tv_content.setVisibility(View.GONE);
        tv_volwords.setText(question);
        currentWordMean = matchQuestionBean.getMeaning();
        String soundPath2 = wordDir + currentWord + ".mp3";
        openSound(soundPath2);
        // Picks which of the four slots holds the correct answer, and the three wrong answers fill
        // the other slots in bean order. For example, index 2 puts answer in the third option and
        // answer1, answer2 and answer3 in the first, second and fourth.
        int index = new Random().nextInt(4);
        switch (index) {
            case 0:
                tv_option_first.setText(answer);
                tv_option_second.setText(answer1);
                tv_option_third.setText(answer2);
                tv_option_fourth.setText(answer3);
                break;
            case 1:
                tv_option_second.setText(answer);
                tv_option_first.setText(answer1);
                tv_option_third.setText(answer2);
                tv_option_fourth.setText(answer3);
                break;
            case 2:
                tv_option_third.setText(answer);
                tv_option_first.setText(answer1);
                tv_option_second.setText(answer2);
                tv_option_fourth.setText(answer3);
                break;
            case 3:
                tv_option_fourth.setText(answer);
                tv_option_first.setText(answer1);
                tv_option_second.setText(answer2);
                tv_option_third.setText(answer3);
                break;
            default:
                break;
        }
        // Set after the options are filled so switchResult can compare the tapped text.
        // tv_answer_right stays hidden until an answer is chosen.
        currentRightAnswer = answer;
        tv_answer_right.setText(currentRightAnswer);
        vol_word = currentWord;
        String soundPath = wordDir + vol_word + ".mp3";
        openSound(soundPath);
        // The score label is refreshed when each question is shown, because switchResult only
        // changes totalScore.
        tv_wordsking_score.setText(Html.fromHtml("当前分数：<font color='#FFD400'>" + totalScore + "</font>"));
    }

    /**
     * Renders question num for modes 1 to 3, setting the current-word fields and the four options,
     * and for mode 3 it also plays the word's clip. For any other questionType only the shared
     * fields and the score label change.
     */
    public void getQuestionByNum(int num) {
        MatchQuestionBean matchQuestionBean = matchQuestionBeanList.get(num);
        String question = matchQuestionBean.getQuestion();
        String answer = matchQuestionBean.getAnswer();
        String answer1 = matchQuestionBean.getAnswer1();
        String answer2 = matchQuestionBean.getAnswer2();
        String answer3 = matchQuestionBean.getAnswer3();
        currentWordId = matchQuestionBean.getWordId();
        currentTermId = matchQuestionBean.getTermId();
        currentUnitno = matchQuestionBean.getUnitno();
        currentWord = question;
        // In mode 1 the bean's answer field is the prompt and its question field is the correct
        // option, so the two fields swap roles compared with modes 2 and 3.
        if (questionType == 1) {
            // 题干是释义，选项是单词
            tv_content.setVisibility(View.VISIBLE);
            ib_vol.setVisibility(View.GONE);
            tv_content.setText(answer);
            alternativeList.clear();
            Random rand = new Random();
            // Draws distractor words from other questions until three distinct ones that differ
            // from the correct word are found. Draws cover indices 0 to 44 only, so the batch must
            // hold at least 45 questions, with at least three distinct words other than the
            // correct one among them.
            while (alternativeList.size() != 3) {
                int position = rand.nextInt(45);
                String question1 = matchQuestionBeanList.get(position).getQuestion();
                if (!alternativeList.contains(question1) && !question.equals(question1)) {
                    alternativeList.add(question1);
                }
            }
            // Same slot scheme as the other modes: index picks the slot for the correct word, and
            // the distractors fill the rest.
            int index = rand.nextInt(4);
            switch (index) {
                case 0:
                    tv_option_first.setText(question);
                    tv_option_second.setText(alternativeList.get(0));
                    tv_option_third.setText(alternativeList.get(1));
                    tv_option_fourth.setText(alternativeList.get(2));
                    break;
                case 1:
                    tv_option_second.setText(question);
                    tv_option_first.setText(alternativeList.get(0));
                    tv_option_third.setText(alternativeList.get(1));
                    tv_option_fourth.setText(alternativeList.get(2));
                    break;
                case 2:
                    tv_option_third.setText(question);
                    tv_option_first.setText(alternativeList.get(1));
                    tv_option_second.setText(alternativeList.get(0));
                    tv_option_fourth.setText(alternativeList.get(2));
                    break;
                case 3:
                    tv_option_fourth.setText(question);
                    tv_option_first.setText(alternativeList.get(0));
                    tv_option_second.setText(alternativeList.get(1));
                    tv_option_third.setText(alternativeList.get(2));
                    break;
                default:
                    break;
            }
            currentRightAnswer = question;
            currentWord = question;
            currentWordMean = answer;
            tv_answer_right.setText(currentRightAnswer);
        } else if (questionType == 2) {
            // 题干是单词
            tv_content.setVisibility(View.VISIBLE);
            ib_vol.setVisibility(View.GONE);
            // In mode 2 the prompt is the word itself, and the bean's answer is the correct
            // meaning.
            tv_content.setText(question);
            int index = new Random().nextInt(4);
            switch (index) {
                case 0:
                    tv_option_first.setText(answer);
                    tv_option_second.setText(answer1);
                    tv_option_third.setText(answer2);
                    tv_option_fourth.setText(answer3);
                    break;
                case 1:
                    tv_option_second.setText(answer);
                    tv_option_first.setText(answer1);
                    tv_option_third.setText(answer2);
                    tv_option_fourth.setText(answer3);
                    break;
                case 2:
                    tv_option_third.setText(answer);
                    tv_option_first.setText(answer1);
                    tv_option_second.setText(answer2);
                    tv_option_fourth.setText(answer3);
                    break;
                case 3:
                    tv_option_fourth.setText(answer);
                    tv_option_first.setText(answer1);
                    tv_option_second.setText(answer2);
                    tv_option_third.setText(answer3);
                    break;
                default:
                    break;
            }
            currentRightAnswer = answer;
            currentWord = question;
            currentWordMean = answer;
            tv_answer_right.setText(currentRightAnswer);
        } else if (questionType == 3) {
            // 语音是单词
            ib_vol.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            vol_word = question;
            int index = new Random().nextInt(4);
            switch (index) {
                case 0:
                    tv_option_first.setText(answer);
                    tv_option_second.setText(answer1);
                    tv_option_third.setText(answer2);
                    tv_option_fourth.setText(answer3);
                    break;
                case 1:
                    tv_option_second.setText(answer);
                    tv_option_first.setText(answer1);
                    tv_option_third.setText(answer2);
                    tv_option_fourth.setText(answer3);
                    break;
                case 2:
                    tv_option_third.setText(answer);
                    tv_option_first.setText(answer1);
                    tv_option_second.setText(answer2);
                    tv_option_fourth.setText(answer3);
                    break;
                case 3:
                    tv_option_fourth.setText(answer);
                    tv_option_first.setText(answer1);
                    tv_option_second.setText(answer2);
                    tv_option_third.setText(answer3);
                    break;
                default:
                    break;
            }
            currentRightAnswer = answer;
            currentWord = question;
            currentWordMean = answer;
            tv_answer_right.setText(currentRightAnswer);
            // The clip is looked up in wordDir first, and openSound falls back to a per-term path
            // when the file is not there.
            String soundPath = wordDir + vol_word + ".mp3";
            openSound(soundPath);
        }
        tv_wordsking_score.setText(Html.fromHtml("当前分数：<font color='#FFD400'>" + totalScore + "</font>"));

    }

    /**
     * Maps a grade and a batch number to one of three fixed range strings that are sent with the
     * question request. Grades 8, 9 and 10 share one mapping, 11 and 12 always get the same
     * string, and any other grade behaves like grade 7. The result changes between layer 3 and
     * layer 4, and since layer rises by one at each reload, that first happens when index 150 is
     * reached. Example: gradeId 9 with layer 2 gives "5156_6687".
     */
    private String getWordIdStart_end(int gradeId, int layer) {
        String wordId_start_end = "";
        switch (gradeId) {
            case 7:
                if (layer <= 3) {
                    wordId_start_end = "4716_5155";
                } else {
                    wordId_start_end = "5156_6687";
                }
                break;
            case 8:
            case 9:
                if (layer <= 3) {
                    wordId_start_end = "5156_6687";
                } else {
                    wordId_start_end = "6688_10173";
                }
                break;
            case 10:
                if (layer <= 3) {
                    wordId_start_end = "5156_6687";
                } else {
                    wordId_start_end = "6688_10173";
                }
                break;
            case 11:
            case 12:
                wordId_start_end = "6688_10173";
                break;
            default:
                if (layer <= 3) {
                    wordId_start_end = "4716_5155";
                } else {
                    wordId_start_end = "5156_6687";
                }
                break;
        }
        return wordId_start_end;
    }

    /**
     * Routes taps: back asks for confirmation, the speaker replays the current word, and an option
     * tap colours the chosen option before handing it to switchResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                MusicUtils.singlePalyer(mContext, "dianji.mp3");
                showoOutDialog("立刻结束测验吗？已使用的月票不会恢复哦。", R.drawable.lordetix_blink);
                break;
            case R.id.ib_vol:
                MusicUtils.singlePalyer(mContext, "dianji.mp3");
                // The path is wordDir + currentWord, and openSound may swap in a term-based path
                // when that file is not cached.
                String soundPath = wordDir + currentWord + ".mp3";
                openSound(soundPath);
                break;
            case R.id.tv_option_first:
                // 选择褐色
                v.setBackgroundResource(R.drawable.vocabulary_button_review);
                tv_option_first.setTextColor(getResources().getColor(R.color.white));
                switchResult(v);
                break;
            case R.id.tv_option_second:
                v.setBackgroundResource(R.drawable.vocabulary_button_review);
                tv_option_second.setTextColor(getResources().getColor(R.color.white));
                switchResult(v);
                break;
            case R.id.tv_option_third:
                v.setBackgroundResource(R.drawable.vocabulary_button_review);
                tv_option_third.setTextColor(getResources().getColor(R.color.white));
                switchResult(v);
                break;
            case R.id.tv_option_fourth:
                v.setBackgroundResource(R.drawable.vocabulary_button_review);
                tv_option_fourth.setTextColor(getResources().getColor(R.color.white));
                switchResult(v);
                break;
            default:
                break;
        }
    }

    /**
     * Grades the tapped option, records it, updates score and combo, and plays feedback. After
     * 1600 ms it resets the screen and shows the next question. All four options are hidden while
     * the feedback is up, so a second answer cannot be given for the same question.
     */
    public void switchResult(final View view) {
        tv_option_first.setVisibility(View.GONE);
        tv_option_second.setVisibility(View.GONE);
        tv_option_third.setVisibility(View.GONE);
        tv_option_fourth.setVisibility(View.GONE);
        v_third_fourth.setVisibility(View.GONE);
        v_last.setVisibility(View.GONE);
        v_zhanwei.setVisibility(View.VISIBLE);
        TextView selectView = (TextView) view;
        tv_answer_right.setVisibility(View.VISIBLE);
        // Grading compares display text: the tapped option's text against currentRightAnswer.
        selectStr = selectView.getText().toString();
        // Every answer, right or wrong, is appended to wordInfoList. Its right_count of 0 or 1
        // later decides the correct count and the error-review list.
        MatchWordInfoBean matchWordInfoBean = new MatchWordInfoBean();
        matchWordInfoBean.setWord_id(String.valueOf(currentWordId));
        matchWordInfoBean.setSpell(currentWord);
        matchWordInfoBean.setFlg(questionType);
        matchWordInfoBean.setWrodmean(currentWordMean);
        // In audio mode the heard word is revealed once an answer is chosen.
        if (questionType == 3) {
            tv_word.setText(currentWord);
            tv_word.setVisibility(View.VISIBLE);
        }
        // In spelling mode the meaning and the word are both revealed after answering.
        if (questionType == 4) {
            tv_word.setText(currentWordMean);
            tv_word.setVisibility(View.VISIBLE);
            tv_volwords.setText(currentWord);
        }
        // A wrong pick resets the combo and shows the picked text next to the correct one.
        if (!selectStr.equals(currentRightAnswer)) {
            matchWordInfoBean.setRight_count(0);
            comboNum = 0;
            tv_answer_wrong.setText(selectStr);
            tv_answer_wrong.setVisibility(View.VISIBLE);
            showExpressionDialog(v_expression, R.drawable.answer_wrong);
            singlePalyer("C_combo_cuo.mp3");
        } else {
            // Points follow the position in the current run: first correct 15, second 17, third
            // 18, fourth 19, fifth and later 20. For example, right, right, right, wrong, right
            // gives 15+17+18+0+15 = 65. comboNumMax keeps the longest run for the result dialog.
            matchWordInfoBean.setRight_count(1);
            comboNum++;
            if (comboNum > comboNumMax) {
                comboNumMax = comboNum;
            }
            switch (comboNum) {
                case 0:
                    break;
                case 1:
                    totalScore = totalScore + 15;
                    break;
                case 2:
                    totalScore = totalScore + 17;
                    break;
                case 3:
                    totalScore = totalScore + 18;
                    break;
                case 4:
                    totalScore = totalScore + 19;
                    break;
                default:
                    totalScore = totalScore + 20;
                    break;
            }
            showExpressionDialog(v_expression, R.drawable.answer_right);
            // Combo sounds 1 to 5 are fixed. From the sixth correct answer in a row, one of three
            // sounds is picked at random each time.
            switch (comboNum) {
                case 1:
                    singlePalyer("C_combo1.mp3");
                    break;
                case 2:
                    singlePalyer("C_combo2.mp3");
                    break;
                case 3:
                    singlePalyer("C_combo3.mp3");
                    break;
                case 4:
                    singlePalyer("C_combo4.mp3");
                    break;
                case 5:
                    singlePalyer("C_combo5.mp3");
                    break;
                default:
                    Random rand = new Random();
                    int i = rand.nextInt(3);
                    switch (i) {
                        case 0:
                            singlePalyer("C_combo6.mp3");
                            break;
                        case 1:
                            singlePalyer("C_combo7.mp3");
                            break;
                        case 2:
                            singlePalyer("C_combo8.mp3");
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        wordInfoList.add(matchWordInfoBean);
        // The reset runs on a Timer thread after 1600 ms and moves to the UI thread through
        // runOnUiThread, because views may only be changed there.
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        TextView textView = (TextView) view;
                        textView.setBackgroundResource(R.drawable.vocabulary_gary);
                        textView.setTextColor(getResources().getColor(R.color.answer_option));
                        tv_option_first.setVisibility(View.VISIBLE);
                        tv_option_second.setVisibility(View.VISIBLE);
                        tv_option_third.setVisibility(View.VISIBLE);
                        tv_option_fourth.setVisibility(View.VISIBLE);
                        v_third_fourth.setVisibility(View.VISIBLE);
                        v_last.setVisibility(View.VISIBLE);
                        v_zhanwei.setVisibility(View.GONE);
                        tv_answer_wrong.setVisibility(View.GONE);
                        tv_answer_right.setVisibility(View.GONE);
                        tv_word.setVisibility(View.GONE);
                        tv_volwords.setVisibility(View.GONE);
                        tv_content.setText("");
                        tv_option_first.setText("");
                        tv_option_second.setText("");
                        tv_option_third.setText("");
                        tv_option_fourth.setText("");
                        tv_answer_wrong.setText("");
                        tv_answer_right.setText("");
                        tv_word.setText("");
                        tv_volwords.setText("");
                        // Clearing selectStr marks the answer as fully processed, which decides
                        // whether submitResult counts currentNum or currentNum + 1.
                        selectStr = "";
                        currentNum++;
                        // At indices 50, 100 and 150 a new batch is fetched instead of reading
                        // further into the list. The index is stepped back by one here and
                        // GetQuestionList increments it again after loading, so the next question
                        // is read at the same index from the new batch. Example: after the 50th
                        // answer currentNum goes 50 → 49, layer becomes 2, and the reload shows
                        // index 50.
                        if (currentNum == 50 || currentNum == 100 || currentNum == 150) {
                            layer++;
                            currentNum = --currentNum;
                            String wordId_start_end = getWordIdStart_end(gradeId, layer);
                            GetQuestionList getQuestionList = new GetQuestionList(wordId_start_end, "continue");
                            getQuestionList.execute();
                        } else {
                            // Modes 1 to 3 and mode 4 read different question fields, so they
                            // render through different methods.
                            if (questionType == 1 || questionType == 2 || questionType == 3) {
                                getQuestionByNum(currentNum);
                            } else if (questionType == 4) {
                                getSpellQuesByNum(currentNum);
                            }
                        }
                    }
                });
            } 
        }, 1600);
    } 

    /**
     * 退出确认弹层
     */
    public void showoOutDialog(String msg, int resourceId) {
        // Builds a non-cancellable confirmation dialog with an icon and a message. Cancel only
        // closes it, while confirm closes it and calls submitResult, which ends the round and
        // posts results. Both the back icon and the hardware back key use it.
        final Dialog d = new Dialog(Activity_WordsKing_Answer.this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false); // 外面不可点击
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_vocabulary_confirm);
        ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
        iv_expression.setBackgroundResource(resourceId);
        TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        TextView tv_cancle = (TextView) d.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.singlePalyer(mContext, "dianji.mp3");
                d.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.singlePalyer(mContext, "dianji.mp3");
                d.dismiss();
                submitResult();
            }
        });
        d.show();
    }

    /**
     * Replaces the default back behaviour with the quit confirmation, so the round is not left
     * without submitting. Other keys fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showoOutDialog("立刻结束测验吗？已使用的月票不会恢复哦。", R.drawable.lordetix_blink);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plays a pronunciation file through mediaPlayer. When the given path does not exist, it finds
     * the entry in TAMObj's term.termInfo whose id equals currentTermId and, if that entry has a
     * shortname, replaces the path with shortname/unit<currentUnitno>/learnword/mp3/<spell>.mp3.
     * That path is handed to setDataSource as built. The background and countdown sounds are
     * paused during playback and restarted on completion or on a setup exception.
     */
    public void openSound(String soundPath) {
        if (!new File(soundPath).exists()) {
            if (TAMObj != null && TAMObj.has("term")) {
                try {
                    JSONObject termObj = TAMObj.getJSONObject("term");
                    if (termObj.has("termInfo")) {
                        JSONArray termInfoArr = termObj.getJSONArray("termInfo");
                        for (int i = 0; i < termInfoArr.length(); i++) {
                            JSONObject termInfoObj = termInfoArr.getJSONObject(i);
                            if (termInfoObj.has("id")) {
                                int id = termInfoObj.getInt("id");
                                if (Integer.valueOf(currentTermId) == id) {
                                    // Turns the word into a file name in this order: runs of three
                                    // or more dots become "__", runs of spaces "_", remaining dot
                                    // runs "-", apostrophe runs "_", and runs of ? or ! become
                                    // "-". For example, "What's up?" becomes "What_s_up-" and
                                    // "go..." becomes "go__". The three-dot rule has to come
                                    // before the dot rule, or "go..." would become "go-".
                                    String spell = currentWord.replaceAll("\\.\\.\\.+", "__")
                                            .replaceAll(" +", "_").replaceAll("\\.+", "-").replaceAll("'+", "_")
                                            .replaceAll("\\?+", "-").replaceAll("\\!+", "-");
                                    if (termInfoObj.has("shortname")) {
                                        soundPath = termInfoObj.getString("shortname") + "/unit" + currentUnitno + "/learnword/mp3/" + spell + ".mp3";
                                    }
                                    // The loop stops at the first matching term even when that
                                    // entry has no shortname, which leaves the original path in
                                    // place.
                                    break;
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // pause() keeps each clip's position, so start() in the completion listener resumes where
        // it stopped.
        if (loopPlayer != null) {
            loopPlayer.pause();
        }
        if (downCountPlayer != null) {
            downCountPlayer.pause();
        }
        try {
            // One player is reused for every word. reset() returns it to the idle state, so a new
            // source can be set whether the previous clip was playing or had finished.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(soundPath);
            // Preparation is asynchronous, so playback starts in the prepared listener rather than
            // after this call.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (loopPlayer != null) {
                        loopPlayer.start();
                    }
                    if (downCountPlayer != null) {
                        downCountPlayer.start();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws, no completion callback will come, so the paused players are
            // restarted here.
            if (loopPlayer != null) {
                loopPlayer.start();
            }
            if (downCountPlayer != null) {
                downCountPlayer.start();
            }
        }
    }

    /**
     * Starts or restarts the 500 ms countdown tick from the current downCount, cancelling any
     * earlier ticker first so only one stays scheduled. Each tick runs on the UI thread, updates
     * the seconds label and the progress bar, and at zero submits the round. It is called after
     * the first batch loads and from onRestart, so a paused round resumes from the stored time.
     */
    public void startDownCount() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        downCount = (float) (downCount - 0.5);
                        // During the last five seconds (5 down to 0.5) the countdown sound is
                        // started whenever no countdown player exists. That player nulls itself
                        // when its clip ends, so a later tick can start the sound again.
                        if (downCount == 5 || (downCount > 0 && downCount < 5)) {
                            if (downCountPlayer == null) {
                                downCountPalyer("timer.mp3");
                            }
                        }
                        // The exact comparison works because every value downCount takes is a
                        // multiple of 0.5.
                        if (downCount == 0) {
                            if (timer != null) {
                                try {
                                    timer.cancel();
                                } catch (Exception e) {
                                }
                            }
                            tv_downcount.setText("0s");
                            answer_progressBar.setProgress(0);
                            submitResult();
                        } else {
                            tv_downcount.setText(downCount + "s");
                            // Formats the remaining ratio as a whole percentage, parses it back
                            // and scales it to 0–100 for the bar. For example, 37.5 s left gives
                            // 0.375, formatted as "38%", parsed to 0.38, and set as progress 38.
                            String progress = format.format(downCount / totalTime);
                            try {
                                answer_progressBar.setProgress(Math.round(format.parse(progress).floatValue() * 100));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * Ends the round and posts results. It stops the countdown and its sound, sets isOver, derives
     * the answered count, race time and answer time, serialises wordInfoList, and starts
     * SubmitResult. The countdown reaching zero, the quit dialog and a failed batch retry all lead
     * here.
     */
    public void submitResult() {
        try {

            if (timer != null) {
                try {
                    timer.cancel();
                } catch (Exception e) {
                }
            }
            isOver = true;
            if (downCountPlayer != null) {
                if (downCountPlayer.isPlaying()) {
                    downCountPlayer.stop();
                }
                downCountPlayer.release();
                downCountPlayer = null;
            }
            int sumAnswerNum;
            // An empty selectStr (no tap yet, or the last answer already processed) means
            // currentNum equals the number answered. During a feedback window the tapped question
            // is not yet in currentNum, so one is added. Example: after three answers currentNum
            // is 3, and if time runs out 1 s after the third tap it is still 2 with selectStr set,
            // so both cases give 3.
            if (TextUtils.isEmpty(selectStr)) {
                sumAnswerNum = currentNum;
            } else {
                sumAnswerNum = currentNum + 1;
            }
            Log.e(TAG, useRaceTime + "");
            // Rounds the stopwatch to whole seconds, half up: 65,450 ms gives 65.45 → 65, and
            // 65,500 ms gives 66.
            int raceTime = new BigDecimal(useRaceTime / 1000f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // Seconds used out of 100, truncated: 37.5 s left gives 62.5 → 62.
            int answerTime = (int) (100 - downCount);
            JSONArray wordInfoArr = new JSONArray();
            int answerRight = 0;
            // Counts the correct answers and builds one JSON object per answer holding word id,
            // 0/1 result, mode and spelling.
            for (int i = 0; i < wordInfoList.size(); i++) {
                MatchWordInfoBean matchWordInfoBean = wordInfoList.get(i);
                int rightCount = matchWordInfoBean.getRight_count();
                if (rightCount == 1) {
                    answerRight = answerRight + 1;
                }
                JSONObject wordInfoObj = new JSONObject();
                wordInfoObj.put("word_id", matchWordInfoBean.getWord_id());
                wordInfoObj.put("isRight", rightCount);
                wordInfoObj.put("flg", matchWordInfoBean.getFlg());
                wordInfoObj.put("spell", matchWordInfoBean.getSpell());
                wordInfoArr.put(wordInfoObj);
            }
            String wordInfo = wordInfoArr.toString();
            SubmitResult submitResult = new SubmitResult(checkpoint, totalScore, answerRight, answerTime,
                    sumAnswerNum, wordInfo, raceTime);
            submitResult.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the end-of-round dialog. It stops and releases the background loop, plays a success
     * sound, and fills in best and current score, right and total counts, rate, longest combo and
     * average time. exMsg is shown only when it is non-empty. The back buttons and the
     * error-review button each close the dialog and finish the activity.
     */
    public void showMatchResultDialog(int resId, int currentscore, int rightnum, int totalnum,
            String rightrate, String combonummax, String avgtime, String exMsg) {
        if (loopPlayer != null) {
            if (loopPlayer.isPlaying()) {
                loopPlayer.stop();
            }
            loopPlayer.release();
            loopPlayer = null;
        }
        singlePalyer("practice_chenggong.mp3");
        final Dialog d = new Dialog(Activity_WordsKing_Answer.this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false); // 外面不可点击
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_wordsking_matchresult);
        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The dialog is sized to 84% of screen width and 88% of screen height and pinned to the
        // top. Its image is set to 73% of the screen width.
        lp.width = (int) (width * 0.84); // 宽度
        lp.height = (int) (height * 0.88); // 高度
        lp.gravity = Gravity.TOP;
        ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
        iv_expression.setBackgroundResource(resId);
        LayoutParams params = (LayoutParams) iv_expression.getLayoutParams();
        params.width = (int) (width * 0.73);
        iv_expression.setLayoutParams(params);
        TextView tv_bestscore = (TextView) d.findViewById(R.id.tv_bestscore);
        tv_bestscore.setText(String.valueOf(bestsorce));
        TextView tv_currentscore = (TextView) d.findViewById(R.id.tv_currentscore);
        tv_currentscore.setText(String.valueOf(currentscore));
        TextView tv_rightnum = (TextView) d.findViewById(R.id.tv_rightnum);
        tv_rightnum.setText(String.valueOf(rightnum));
        TextView tv_totalnum = (TextView) d.findViewById(R.id.tv_totalnum);
        tv_totalnum.setText("/" + totalnum);
        TextView tv_rightrate = (TextView) d.findViewById(R.id.tv_rightrate);
        tv_rightrate.setText(rightrate);
        TextView tv_combonummax = (TextView) d.findViewById(R.id.tv_combonummax);
        tv_combonummax.setText(combonummax);
        TextView tv_avgtime = (TextView) d.findViewById(R.id.tv_avgtime);
        tv_avgtime.setText(avgtime);
        TextView tv_exmsg = (TextView) d.findViewById(R.id.tv_abnormal);
        if (!TextUtils.isEmpty(exMsg)) {
            tv_exmsg.setVisibility(View.VISIBLE);
            tv_exmsg.setText(exMsg);
        } else {
            tv_exmsg.setVisibility(View.GONE);
        }
        TextView tv_lookerror = (TextView) d.findViewById(R.id.tv_lookerror);
        TextView tv_dialog_back = (TextView) d.findViewById(R.id.tv_dialog_back);
        tv_lookerror.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.singlePalyer(mContext, "dianji.mp3");
                d.dismiss();
                finish();
                // Collects wrong answers for review and keeps only the first wrong entry for each
                // spelling. For example, wrong answers on cat, dog and cat give a list of cat and
                // dog, which is passed to the review screen as the errorList extra.
                ArrayList<MatchWordInfoBean> errorList = new ArrayList<>();
                for (int i = 0; i < wordInfoList.size(); i++) {
                    MatchWordInfoBean wordInfoBean = wordInfoList.get(i);
                    String word = wordInfoBean.getSpell();
                    int isRight = wordInfoBean.getRight_count();
                    if (isRight == 0) {
                        boolean flag = true;
                        for (int x = 0; x < errorList.size(); x++) {
                            MatchWordInfoBean infoBean = errorList.get(x);
                            String spell = infoBean.getSpell();
                            if (word.equals(spell)) {
                                flag = false;
                            }
                        }
                        if(flag) {
                            errorList.add(wordInfoBean);
                        }
                    }
                }
                Intent intent_errorwords = new Intent(mContext, Activity_Vocabulary_ErrorWords.class);
                intent_errorwords.putExtra("errorList", errorList);
                startActivity(intent_errorwords);
            }
        });
        tv_dialog_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.singlePalyer(mContext, "dianji.mp3");
                d.dismiss();
                finish();
            }
        });
        LinearLayout ll_partright = (LinearLayout) d.findViewById(R.id.ll_partright);
        LinearLayout ll_allright = (LinearLayout) d.findViewById(R.id.ll_allright);
        TextView tv_dialog_back1 = (TextView) d.findViewById(R.id.tv_dialog_back1);
        // 正确率可能带两位小数
        if ("100%".equals(rightrate) || "100.00%".equals(rightrate)) {
            // The rate string is compared as text, which is why both the plain and the two-decimal
            // form of a full score are checked. A full score shows the all-right section with its
            // own back button, and any other rate shows the partial section instead.
            ll_allright.setVisibility(View.VISIBLE);
            tv_dialog_back1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicUtils.singlePalyer(mContext, "dianji.mp3");
                    d.dismiss();
                    finish();
                }
            });
        } else {
            ll_partright.setVisibility(View.VISIBLE);
        }
        d.show();
    }

    /**
     * Shows the right or wrong feedback image in a full-width popup anchored below TargView. An
     * "xN" combo badge is added when the run is longer than one. The popup is stored in
     * popupWindow so switchResult can dismiss it after 1600 ms.
     */
    public void showExpressionDialog(View TargView, int resId) {
        View view = getLayoutInflater().inflate(R.layout.dialog_expression, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView iv_expression = (ImageView) view.findViewById(R.id.iv_expression);
        iv_expression.setBackgroundResource(resId);
        TextView tv_comboNum = (TextView) view.findViewById(R.id.tv_comboNum);
        if (comboNum > 1) {
            tv_comboNum.setVisibility(View.VISIBLE);
            tv_comboNum.setText("x" + comboNum);
        } else {
            tv_comboNum.setVisibility(View.GONE);
        }
        // 设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.dialog_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // PopupWindow弹出菜单的位置
        popupWindow.showAsDropDown(TargView, 0, 0);
    }

    /**
     * Cancels both timers and releases every MediaPlayer when the screen is destroyed. Each player
     * field is set to null after release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        if (raceTimer != null) {
            try {
                raceTimer.cancel();
            } catch (Exception e) {
            }
        }
        if (loopPlayer != null) {
            if (loopPlayer.isPlaying()) {
                loopPlayer.stop();
            }
            loopPlayer.release();
            loopPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (singlePlayer != null) {
            singlePlayer.release();
            singlePlayer = null;
        }
        if (downCountPlayer != null) {
            downCountPlayer.release();
            downCountPlayer = null;
        }
    }

    /**
     * Plays race.wav from the assets as looping background music when the switch_bgvol preference
     * is true, which is the default. When the preference is false, loopPlayer stays null and every
     * other use of it is skipped.
     */
    public void loopPlayer() {
        try {
            boolean switch_bgvol = userDetails.getBoolean("switch_bgvol", true);
            if (switch_bgvol) {
                if (loopPlayer == null) {
                    loopPlayer = new MediaPlayer();
                }
                if (loopPlayer.isPlaying()) {
                    loopPlayer.stop();
                }
                // The asset is read through its file descriptor with an offset and length. The
                // descriptor is closed once setDataSource has been given it.
                AssetFileDescriptor assetFD = getResources().getAssets().openFd("race.wav");
                loopPlayer.reset();
                loopPlayer.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
                assetFD.close();
                // prepare() is synchronous here, so start() can follow it directly.
                loopPlayer.setLooping(true);
                loopPlayer.prepare();
                loopPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a one-shot effect from the assets on singlePlayer, stopping any effect that is still
     * playing so effects do not overlap. On completion the player releases itself and the field is
     * nulled, so the next call builds a fresh player.
     */
    public void singlePalyer(String song) {
        try {
            if (singlePlayer == null) {
                singlePlayer = new MediaPlayer();
            }
            if (singlePlayer.isPlaying()) {
                singlePlayer.stop();
            }
            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor assetFD;

            assetFD = assetManager.openFd(song);

            singlePlayer.reset();
            singlePlayer.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
            assetFD.close();
            singlePlayer.prepare();
            singlePlayer.start();
            singlePlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    singlePlayer.stop();
                    singlePlayer.release();
                    singlePlayer = null;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works like singlePalyer but on downCountPlayer, which keeps the countdown sound separate so
     * openSound and onStop can pause it alone. When the clip finishes the field becomes null,
     * which lets startDownCount start it again.
     */
    public void downCountPalyer(String song) {
        try {
            if (downCountPlayer == null) {
                downCountPlayer = new MediaPlayer();
            }
            if (downCountPlayer.isPlaying()) {
                downCountPlayer.stop();
            }
            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor assetFD;

            assetFD = assetManager.openFd(song);

            downCountPlayer.reset();
            downCountPlayer.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
            assetFD.close();
            downCountPlayer.prepare();
            downCountPlayer.start();
            downCountPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (downCountPlayer.isPlaying()) {
                        downCountPlayer.stop();                        
                    }
                    downCountPlayer.release();
                    downCountPlayer = null;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the music, the countdown sound and the countdown tick when the screen comes back,
     * unless the round has already ended. startDownCount continues from the stored downCount.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isOver) {
            if(loopPlayer != null) {
                loopPlayer.start();
            }
            if(downCountPlayer != null) {
                downCountPlayer.start();
            }
            startDownCount();
        }
    }
    
    /**
     * Pauses the music and the countdown sound and cancels the tick while the screen is hidden.
     * The try/catch covers a timer that is still null before the first batch loads. raceTimer is
     * not touched, so the stopwatch keeps counting.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(loopPlayer != null && loopPlayer.isPlaying()) {
            loopPlayer.pause();
        }
        if(downCountPlayer != null && downCountPlayer.isPlaying()) {
            downCountPlayer.pause();
        }
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }
    
    /**
     * Reads the whole file into memory and parses it as one JSON object. Any failure (missing
     * file, read error or invalid JSON) is caught, and null is returned. Both streams are closed
     * in finally.
     */
    public JSONObject readJsonObj(File file) {
        ByteArrayOutputStream bos = null;
        FileInputStream inputStream = null;
        JSONObject jsonObject = null;
        try {
            byte[] buffer = new byte[1024];
            inputStream = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // bos.toString() decodes the bytes with the platform default charset.
            String str = new String(bos.toString());
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }
    
    /**
     * First startup step: shows the loading dialog, posts actionCode 22 and stores
     * operationCode.data in currentServerTime when present. Whatever the outcome, onPostExecute
     * starts SaveFunction.
     */
    class GetServerTime extends AsyncTask<Void, Void, Void> {
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);// 参数名 参数值
                nameValuePairs.add(new BasicNameValuePair("parameter",
                        "{\"businessCode\":\"Practice\",\"actionCode\":\"22\",\"actionStatus\":\"0\",\"operationCode\":{}}"));
                // split("=")[1] throws when the stored session string has no '=', and the catch
                // below then skips the request.
                nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
                if (jo.has("operationCode")) {
                    JSONObject operationCode = jo.getJSONObject("operationCode");
                    if (operationCode.has("data")) {
                        currentServerTime = operationCode.getLong("data");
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
            SaveFunction saveFunction = new SaveFunction();
            saveFunction.execute();
        }
    }

    // 存储功能
    class SaveFunction extends AsyncTask<Void, Void, Void> {
        /**
         * Second startup step: posts actionCode 24 with the user id and type 1. Only a resultCode
         * of 1 starts GetQuestionList in init mode and sets started. Any other outcome, including
         * a network or parse failure, closes the loading dialog and shows a load-failure toast.
         */
        JSONObject jo;
        boolean started;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);// 参数名 参数值
                nameValuePairs.add(new BasicNameValuePair(
                        "parameter",
                        "{\"businessCode\":\"Practice\",\"actionCode\":\"24\",\"actionStatus\":\"0\","
                                + "\"operationCode\":{\"userId\":"+ userId + ",\"type\":1}}"));
                nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
                if (jo.has("operationCode")) {
                    JSONObject operationCode = jo.getJSONObject("operationCode");
                    int resultCode = operationCode.getInt("resultCode");
                    if (resultCode == 1) {
                        String wordId_start_end = getWordIdStart_end(gradeId, layer);
                        GetQuestionList getQuestionList = new GetQuestionList(wordId_start_end, "init");
                        getQuestionList.execute();
                        started = true;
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
            if (!started) {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                Toast.makeText(mContext, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 获取题目列表
    class GetQuestionList extends AsyncTask<Void, Void, Void> {
        /**
         * Fetches a question batch (actionCode 5) for the current layer and word-id range, then
         * renders the next question. mFrom tells why it runs: "init" at startup, "continue" for a
         * 50-question reload, or "again" for the single retry of a failed reload. A failed
         * "continue" retries once, a failed "again" submits the round, and a failed "init" shows a
         * toast.
         */
        JSONObject jo;
        private String mFrom;
        private String start_end;

        public GetQuestionList(String start_end, String from) {
            this.start_end = start_end;
            this.mFrom = from;
        };

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);// 参数名 参数值
                // layer is sent multiplied by 50, so layer 3 is sent as "150".
                nameValuePairs.add(new BasicNameValuePair("parameter",
                        "{\"businessCode\":\"Practice\",\"actionCode\":\"5\",\"actionStatus\":\"0\","
                                + "\"operationCode\":{\"userId\":\"" + userId + "\",\"layer\":\"" + layer * 50
                                + "\",\"raceType\":\"1\",\"wordId_start_end\":\"" + start_end + "\",\"monthlySpell\":"
                                + monthlySpell + "}}"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Replaces the shared AppConstants.httpclient with a new DefaultHttpClient on a
                // ThreadSafeClientConnManager. The new client reuses the old client's params and
                // scheme registry. The 20-second connect, socket and pool-wait timeouts are set on
                // that same params object, so they also apply to later requests sent through the
                // shared client.
                AppConstants.httpclient = Http.getInstance();
                // 修改httpclient超时时间
                ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
                HttpParams params = AppConstants.httpclient.getParams();
                AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                        mgr.getSchemeRegistry()), params);
                HttpConnectionParams.setConnectionTimeout(params, 20000);
                HttpConnectionParams.setSoTimeout(params, 20000);
                ConnManagerParams.setTimeout(params, 20000);

                HttpResponse response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);

            } catch (Exception e) {
                // Only network or parse failures reach this catch. A reply whose resultCode is not
                // 1 leaves jo set and is ignored in onPostExecute.
                if ("continue".equals(mFrom)) {
                    String wordId_start_end = getWordIdStart_end(gradeId, layer);
                    GetQuestionList getQuestionList = new GetQuestionList(wordId_start_end, "again");
                    getQuestionList.execute();
                } else if ("again".equals(mFrom)) {
                    // submitResult changes views and starts an AsyncTask, so it is posted to the
                    // UI thread from this background method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitResult();
                        }
                    });
                }
            }
            return null;
        }

        /**
         * Parses the batch into new MatchQuestionBean objects that replace matchQuestionBeanList,
         * then advances currentNum and renders. Only the init load starts the countdown and the
         * stopwatch, so reloads keep the running clock.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                // After a failed reload jo is also null, but no toast is shown, because the retry
                // or submitResult has already been started.
                if (jo == null) {
                    if ("init".equals(mFrom)) {
                        Toast.makeText(mContext, "题目加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } else if (jo.has("operationCode")) {
                    JSONObject operationCode = jo.getJSONObject("operationCode");
                    int resultCode = operationCode.getInt("resultCode");
                    if (resultCode == 1) {
                        JSONObject dataObj = operationCode.getJSONObject("data");
                        JSONArray questionArr = null;
                        // Modes 1 to 3 read the questions array and mode 4 reads spellQuestions. A
                        // field missing from a question object is left unset on its bean.
                        if (questionType == 1 || questionType == 2 || questionType == 3) {
                            questionArr = dataObj.getJSONArray("questions");
                        } else if (questionType == 4) {
                            questionArr = dataObj.getJSONArray("spellQuestions");
                        }
                        // The list is cleared only after a successful response, so a failed load
                        // keeps the old batch in place.
                        matchQuestionBeanList.clear();
                        for (int i = 0; i < questionArr.length(); i++) {
                            JSONObject questionObj = questionArr.getJSONObject(i);
                            MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
                            if (questionObj.has("answer")) {
                                matchQuestionBean.setAnswer(questionObj.getString("answer"));
                            }
                            if (questionObj.has("answer1")) {
                                matchQuestionBean.setAnswer1(questionObj.getString("answer1"));
                            }
                            if (questionObj.has("answer2")) {
                                matchQuestionBean.setAnswer2(questionObj.getString("answer2"));
                            }
                            if (questionObj.has("answer3")) {
                                matchQuestionBean.setAnswer3(questionObj.getString("answer3"));
                            }
                            if (questionObj.has("question")) {
                                matchQuestionBean.setQuestion(questionObj.getString("question"));
                            }
                            if (questionObj.has("shortname")) {
                                matchQuestionBean.setShortname(questionObj.getString("shortname"));
                            }
                            if (questionObj.has("termId")) {
                                matchQuestionBean.setTermId(questionObj.getString("termId"));
                            }
                            if (questionObj.has("unitno")) {
                                matchQuestionBean.setUnitno(questionObj.getString("unitno"));
                            }
                            if (questionObj.has("wordId")) {
                                matchQuestionBean.setWordId(questionObj.getInt("wordId"));
                            }
                            if (questionObj.has("meaning")) {
                                matchQuestionBean.setMeaning(questionObj.getString("meaning"));
                            }
                            if (questionObj.has("spell")) {
                                matchQuestionBean.setSpell(questionObj.getString("spell"));
                            }                            
                            matchQuestionBeanList.add(matchQuestionBean);
                        }
                        // 至此题库缓存完毕
                        currentNum++;
                        if (questionType == 1 || questionType == 2 || questionType == 3) {
                            getQuestionByNum(currentNum);
                        } else if (questionType == 4) {
                            getSpellQuesByNum(currentNum);
                        }
                        if ("init".equals(mFrom)) {
                            // 单词题 题目获取成功后开始倒计时
                            startDownCount();
                            // 开始计算赛程使用时间
                            startRaceTime();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the finished round (MonthlyRace actionCode 5) and then shows the result dialog.
     * Checkpoint, score, correct count, answer time, answered count and race time are each turned
     * into a string and passed through Des.strEnc, while wordInfo is inserted as raw JSON.
     */
    class SubmitResult extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        int checkpoint;
        int score;
        int rightNum;
        int answerTime;
        int sumAnswerNum;
        String wordInfo;
        private int raceTime;

        public SubmitResult(int checkpoint, int score, int rightNum, int answerTime, int sumAnswerNum,
                String wordInfo, int raceTime) {
            this.checkpoint = checkpoint;
            this.score = score;
            this.rightNum = rightNum;
            this.answerTime = answerTime;
            this.sumAnswerNum = sumAnswerNum;
            this.wordInfo = wordInfo;
            this.raceTime = raceTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!loadDialog.isShowing()) {
                loadDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);// 参数名 参数值(加密后)
                nameValuePairs.add(new BasicNameValuePair("parameter", "{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"5\",\"actionStatus\":\"0\","
                        + "\"operationCode\":{\"raceId\":" + raceId + ",\"userId\":" + userId + ",\"checkpoint\":\""
                        + Des.strEnc(String.valueOf(checkpoint)) + "\",\"score\":\""
                        + Des.strEnc(String.valueOf(score)) + "\",\"correctNum\":\""
                        + Des.strEnc(String.valueOf(rightNum)) + "\",\"answerTime\":\""
                        + Des.strEnc(String.valueOf(answerTime)) + "\",\"sumAnswerNum\":\""
                        + Des.strEnc(String.valueOf(sumAnswerNum)) + "\",\"wordInfo\":" + wordInfo
                        + ",\"fromWhere\":\"android"
                        + "\",\"raceTime\":\"" + Des.strEnc(String.valueOf(raceTime)) + "\"}}"));
                
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed submission also sends the word list and the exception message through
                // SaveErrorReason, started from this background thread.
                new SaveErrorReason(wordInfo, e.getMessage()).execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                String rightRate;
                double avgtime;
                // Builds the displayed rate and average, padding whole percentages with ".00". For
                // example, 9 right of 10 formats as "90%", which parses as an integer and becomes
                // "90.00%", while 7 of 9 gives "77.78%" and is kept as is. The average is seconds
                // per answer rounded half up to one decimal, so 62 s over 9 answers gives 6.9.
                // With no answers both values show zero.
                if (sumAnswerNum != 0) {
                    NumberFormat percent = NumberFormat.getPercentInstance();
                    percent.setMaximumFractionDigits(2);
                    rightRate = percent.format((double) rightNum / sumAnswerNum);
                    try {
                        rightRate = rightRate.replace("%", "");
                        Integer.valueOf(rightRate);
                        rightRate = rightRate + ".00%";
                    } catch (Exception e) {
                        rightRate = rightRate + "%";
                    }
                    avgtime = new BigDecimal((float) answerTime / sumAnswerNum).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                } else {
                    rightRate = "0%";
                    avgtime = 0;
                }
                // With no reply at all, the scores are shown with the save-failure notice.
                // resultCode 1 shows them with no notice, and resultCode 0 picks the notice from
                // mess and also reports mess through SaveErrorReason. Any other code, or a reply
                // without operationCode, shows no dialog.
                if (jo == null) {
                    showMatchResultDialog(R.drawable.lordetix_result, score, rightNum, sumAnswerNum, rightRate,
                            String.valueOf(comboNumMax), String.valueOf(avgtime), "抱歉，成绩保存异常，请联系客服处理！");
                } else if (jo.has("operationCode")) {
                    JSONObject operationCode = jo.getJSONObject("operationCode");
                    int resultCode = operationCode.getInt("resultCode");
                    if (resultCode == 1) {
                        showMatchResultDialog(R.drawable.lordetix_result, score, rightNum, sumAnswerNum, rightRate,
                                String.valueOf(comboNumMax), String.valueOf(avgtime), "");
                    } else if (resultCode == 0) {
                        String mess = operationCode.getString("mess");
                        if("cheating".equals(mess)) {
                            showMatchResultDialog(R.drawable.lordetix_result, score, rightNum, sumAnswerNum, rightRate,
                                    String.valueOf(comboNumMax), String.valueOf(avgtime), "抱歉，您的成绩存在异常，本次成绩不做记录！");
                        } else {
                            showMatchResultDialog(R.drawable.lordetix_result, score, rightNum, sumAnswerNum, rightRate,
                                    String.valueOf(comboNumMax), String.valueOf(avgtime), "抱歉，成绩保存异常，请联系客服处理！");
                        }
                        new SaveErrorReason(wordInfo, mess).execute();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an error report (Heart actionCode 4) holding the submitted word list and the error
     * text. The reply is read and then discarded.
     */
    class SaveErrorReason extends AsyncTask<Void, Void, Void> {
        String content;
        String errorMsg;

        public SaveErrorReason(String content, String errorMsg) {
            this.content = content;
            this.errorMsg = errorMsg;
        };

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
                // content is inserted unquoted because it is already a JSON array. String.valueOf
                // turns a null errorMsg into the text null before JSONObject.quote escapes it, so
                // the JSON stays well formed.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);// 参数名 参数值
                // errorMsg 需转义后再拼入 JSON
                String params = "{\"businessCode\":\"Heart\",\"actionCode\":\"4\",\"actionStatus\":\"0\","
                        + "\"operationCode\":{\"userId\":\""
                        + userId + "\",\"content\":" + content + ",\"flg\":3,\"client\":2,\"errorMsg\":"
                        + JSONObject.quote(String.valueOf(errorMsg))
                        + "}}";
                nameValuePairs.add(new BasicNameValuePair("parameter", params));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                // The body is read only to consume the response entity. Its content is not used.
                EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
