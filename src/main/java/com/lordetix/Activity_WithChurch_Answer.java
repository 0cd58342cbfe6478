/*
 * Runs a timed multiple-choice vocabulary round and reports its score to the vocabulary server.
 * onCreate chains three background requests: server time, a user function record, then the
 * question list. The parsed question list drives getQuestionByNum, which shows one question with
 * shuffled options and starts a countdown and an answer timer. Every tap or expired countdown
 * passes through switchResult, which records the answer, updates combo and accuracy, and after 1.6
 * s shows the next question or calls submitResult. submitResult sends the score once, guarded by
 * isOver. Four MediaPlayers (background, effect, word, countdown) are paused, resumed and released
 * around these steps and the lifecycle callbacks.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obrora.FileUtils;
import com.obrora.MusicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.http.MyHttpUtils;
import module.vocabulary.MatchQuestionBean;
import module.vocabulary.MatchWordInfoBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back icon, the replay button and all four option views, dispatched by
 * view id.
 */
public class Activity_WithChurch_Answer extends SystemAtivity implements
		OnClickListener {
	private String TAG = Activity_WithChurch_Answer.class.getSimpleName();
	private SharedPreferences userDetails;
	private String jsessionid;
	private Context mContext;
	private Dialog loadDialog;
	/**
	 * Number of parsed questions, set once the list arrives; the progress label shows currentNum +
	 * 1 over this value.
	 */
	private int totalNum;
	private Timer timer;
	/**
	 * Seconds left on the current question: getQuestionByNum sets it to 4, or to 7 for spell
	 * questions, and startDownCount lowers it once per second.
	 */
	private int downCount;
	/**
	 * Index into matchQuestionBeanList of the question on screen; it advances only in the delayed
	 * task at the end of switchResult.
	 */
	private int currentNum = 0;
	private ImageView iv_back;
	private TextView textView_titler;
	private TextView tv_word;
	private TextView tv_volwords;
	private ProgressBar answer_progressBar;
	private TextView tv_current_total;
	private TextView tv_downcount;
	private TextView tv_content;
	private TextView tv_current_rightrate;
	private TextView tv_maxcombo;
	private ImageButton ib_vol;
	private TextView tv_option_first;
	private TextView tv_option_second;
	private TextView tv_option_third;
	private TextView tv_option_fourth;
	private TextView tv_answer_right;
	private TextView tv_answer_wrong;
	private ArrayList<MatchQuestionBean> matchQuestionBeanList = new ArrayList<MatchQuestionBean>();
	/**
	 * Starting value of downCount for the current question, kept as the denominator of the
	 * progress bar.
	 */
	private int totalTime;
	/**
	 * The answer text of the current question; a choice counts as right only when its option text
	 * equals this string exactly.
	 */
	private String currentRightAnswer;
	private int type;// 1cte 2etc 3listen 5spell
	private int raceId;
	private int userId;
	private int gradeId;
	private String vol_word;
	private String currentWord;
	private String currentWordMean;
	private int currentWordId;
	private int classId;
	private String currentTermId;
	private String currentUnitno;
	/**
	 * One entry per answered question, in answer order, with right_count 1 or 0; the accuracy
	 * label, the submitted wordInfo array and the error-word list are all built from it.
	 */
	private ArrayList<MatchWordInfoBean> wordInfoList = new ArrayList<MatchWordInfoBean>();
	/**
	 * Submit request body, built by submitResult and read by SubmitResult both for the post and
	 * for the FileUtils write on failure.
	 */
	private String params;
	/**
	 * Parsed TermAndMedals.json from the cache folder, or null when it could not be read;
	 * openSound searches its term list for a fallback sound path.
	 */
	private JSONObject TAMObj;
	private String wordDir;
	/**
	 * Current run of right answers, reset to 0 by a wrong or timed-out answer; comboNumMax keeps
	 * the longest run reached so far.
	 */
	private int comboNum;
	private int comboNumMax;
	private View v_expression;
	private PopupWindow popupWindow;
	private long startTime;
	private long endTime;
	/**
	 * Milliseconds counted by startRaceTime in 100 ms steps while a question is open; this is the
	 * basis of answer_time in submitResult.
	 */
	private long useRaceTime;
	/**
	 * Percent formatter with default fraction digits, used by the countdown to turn the remaining
	 * fraction into a whole progress value.
	 */
	NumberFormat format = NumberFormat.getPercentInstance();
	private Timer raceTimer;
	private String raceName;
	private View v_third_fourth;
	private View v_last;
	private View v_zhanwei;
	/**
	 * Server clock value fetched on each onResume by serverStarttimeTask and sent with
	 * SaveUserTime.
	 */
	private long serverStarttime;
	/**
	 * Set once by submitResult so the score is sent once; onRestart and the exit dialog's cancel
	 * button also check it before restarting timers.
	 */
	private boolean isOver = false;
	private MediaPlayer mediaPlayer;
	private MediaPlayer loopPlayer;
	private String raceTyp;
	private String wordIds;
	private MediaPlayer singlePlayer;
	private MediaPlayer downCountPlayer;
	private long currentServerTime;
	private File mBaseFile;
	/**
	 * True while a word sound asked for by the replay button is loading or playing, so repeated
	 * taps do not restart it; cleared on completion or on failure.
	 */
	private boolean isPalyer = false;
	private long useRaceTime1;
	private Timer raceTimer1;
	/**
	 * Picks the question request and reply shape: 1 uses the raceTyp flag and an object of arrays,
	 * 2 a flat array; other values send an empty parameter.
	 */
	private int mType;

	/**
	 * Sets up the screen and starts the loading chain; background music starts at once, before any
	 * question has arrived.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		userDetails = this.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// The stored session value must contain an '='; each request sends the second piece of a
		// split on '=' as JSESSIONID.
		jsessionid = userDetails.getString("jid", "");
		setContentView(R.layout.activity_withchurch_answer);
		// 缓存数据目录
		mBaseFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "lordetix");
		// mkdir creates only the last folder, which is enough because the app files directory
		// already exists.
		if (!mBaseFile.exists()) {
			mBaseFile.mkdir();
		}
		wordDir = mBaseFile.getAbsolutePath() + "/musicWord/";
		// A missing or malformed file leaves TAMObj null, which only disables the fallback sound
		// path in openSound.
		TAMObj = readJsonObj(new File(mBaseFile.getAbsolutePath() + "/TermAndMedals.json"));
		if (TAMObj == null) {
			Log.e(TAG, "null");
		} else {
			Log.e(TAG, TAMObj.toString());
		}
		// Missing extras fall back to -1 for the ids and 0 for mType; raceTyp and wordIds are
		// pasted into request text unchanged.
		raceId = getIntent().getIntExtra("raceId", -1);
		userId = getIntent().getIntExtra("userId", -1);
		gradeId = getIntent().getIntExtra("gradeId", -1);
		classId = getIntent().getIntExtra("classId", -1);
		raceName = getIntent().getStringExtra("raceName");
		raceTyp = getIntent().getStringExtra("raceTyp");
		wordIds = getIntent().getStringExtra("wordIds");
		mType = getIntent().getIntExtra("mType", 0);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		tv_word = (TextView) findViewById(R.id.tv_word);
		tv_volwords = (TextView) findViewById(R.id.tv_volwords);
		answer_progressBar = (ProgressBar) findViewById(R.id.answer_progressBar);
		tv_current_total = (TextView) findViewById(R.id.tv_current_total);
		tv_downcount = (TextView) findViewById(R.id.tv_downcount);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_current_rightrate = (TextView) findViewById(R.id.tv_current_rightrate);
		tv_maxcombo = (TextView) findViewById(R.id.tv_maxcombo);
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
		textView_titler.setText(raceName);
		iv_back.setOnClickListener(this);
		ib_vol.setOnClickListener(this);
		tv_option_first.setOnClickListener(this);
		tv_option_second.setOnClickListener(this);
		tv_option_third.setOnClickListener(this);
		tv_option_fourth.setOnClickListener(this);
		// The user may dismiss the loading dialog; GetQuestionList shows it again before its
		// request if it is hidden.
		loadDialog = DialogUtils.showLoadDialog(this);
		loadDialog.setCancelable(true);
		loadDialog.setCanceledOnTouchOutside(true);
		// Starts the request chain; each task starts the next from onPostExecute, so the steps run
		// in order even when one of them fails.
		new GetServerTime().execute();
		// 播放背景音
		loopPlayer();
	}

	/**
	 * First request of the chain: it reads operationCode.date into currentServerTime, then starts
	 * SaveFunction whether or not the read worked.
	 */
	class GetServerTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\",\"actionCode\":\"22\",\"actionStatus\":\"0\",\"operationCode\":{}}"));
				// If the session value has no '=', split yields one piece and index 1 throws; the
				// catch swallows it, so no request is sent but the chain still continues.
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				if (jo.has("operationCode")) {
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("date")) {
						currentServerTime = operationCode.getLong("date");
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
			new SaveFunction().execute();
		}
	}

	/**
	 * Second request of the chain: posts a User action for the current userId with functionId 2,
	 * then starts GetQuestionList whatever the reply was.
	 */
	class SaveFunction extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"User\",\"actionCode\":\"19\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId
										+ "\",\"functionId\":\"2\"}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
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
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new GetQuestionList().execute();
		}
	}

	/**
	 * Last request of the chain: fetches the questions, fills matchQuestionBeanList and shows the
	 * first one.
	 */
	class GetQuestionList extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// This local params shadows the field that submitResult fills.
				String params = "";
				// mType 1 sends raceTyp unquoted as flg, so it must be numeric text; mType 2 sends
				// only the word ids. Unlike the two earlier requests, no JSESSIONID field is
				// posted.
				if (mType == 1) {
					params = "{\"businessCode\":\"Practice\",\"actionCode\":\"19\",\"actionStatus\":\"0\",\"operationCode\":{\"flg\":"
							+ raceTyp + ",\"wordId\":\"" + wordIds + "\"}}";
				} else if (mType == 2) {
					params = "{\"businessCode\":\"Practice\",\"actionCode\":\"25\",\"operationCode\":{\"wordId\":\""
							+ wordIds + "\"}}";
				}
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A failed request leaves jo null, so nothing is parsed and only the loading
				// dialog is dismissed.
				if (jo != null) {
					if (jo.has("operationCode")) {
						JSONObject codeObj = jo.getJSONObject("operationCode");
						if (codeObj.has("data")) {
							if (mType == 1) {
								JSONObject dataObj = codeObj.getJSONObject("data");
								String flag = "";
								// raceTyp picks which array of data is read. Integer.valueOf
								// throws on null or non-numeric text, and the outer catch then
								// leaves the round empty.
								switch (Integer.valueOf(raceTyp)) {
								case 1:
									flag = "cte";
									break;
								case 2:
									flag = "etc";
									break;
								case 3:
									flag = "listen";
									break;
								case 4:
									flag = "";
									break;
								case 5:
									flag = "spell";
									break;
								default:
									break;
								}
								// An empty flag, from raceTyp 4 or any number not listed, builds a
								// mixed round: all cte questions, then etc, then listen, each
								// tagged with its own racetype 1, 2 or 3 so getQuestionByNum
								// switches layout per question.
								if (TextUtils.isEmpty(flag)) {
									if (dataObj.has("cte")) {
										JSONArray questionArr = dataObj.getJSONArray("cte");
										for (int i = 0; i < questionArr.length(); i++) {
											JSONObject questionObj = questionArr.getJSONObject(i);
											MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
											matchQuestionBean.setRacetype(1);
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
											matchQuestionBeanList.add(matchQuestionBean);
										}
									}
									if (dataObj.has("etc")) {
										JSONArray questionArr = dataObj.getJSONArray("etc");
										for (int i = 0; i < questionArr.length(); i++) {
											JSONObject questionObj = questionArr.getJSONObject(i);
											MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
											matchQuestionBean.setRacetype(2);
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
											matchQuestionBeanList.add(matchQuestionBean);
										}
									}
									if (dataObj.has("listen")) {
										JSONArray questionArr = dataObj.getJSONArray("listen");
										for (int i = 0; i < questionArr.length(); i++) {
											JSONObject questionObj = questionArr.getJSONObject(i);
											MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
											matchQuestionBean.setRacetype(3);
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
											matchQuestionBeanList.add(matchQuestionBean);
										}
									}
								} else if ("spell".equals(flag)) {
									if (dataObj.has(flag)) {
										JSONArray questionArr = dataObj.getJSONArray(flag);
										for (int i = 0; i < questionArr.length(); i++) {
											JSONObject questionObj = questionArr.getJSONObject(i);
											MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
											matchQuestionBean.setRacetype(Integer.valueOf(raceTyp));
											if (questionObj.has("correctAnswer")) {
												matchQuestionBean.setAnswer(questionObj.getString("correctAnswer"));
											}
											if (questionObj.has("errorAnswer1")) {
												matchQuestionBean.setAnswer1(questionObj.getString("errorAnswer1"));
											}
											if (questionObj.has("errorAnswer2")) {
												matchQuestionBean.setAnswer2(questionObj.getString("errorAnswer2"));
											}
											if (questionObj.has("errorAnswer3")) {
												matchQuestionBean.setAnswer3(questionObj.getString("errorAnswer3"));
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
									}
								} else {
									if (dataObj.has(flag)) {
										JSONArray questionArr = dataObj.getJSONArray(flag);
										for (int i = 0; i < questionArr.length(); i++) {
											JSONObject questionObj = questionArr.getJSONObject(i);
											MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
											matchQuestionBean.setRacetype(Integer.valueOf(raceTyp));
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
									}
								}
							} else if (mType == 2) {
								JSONArray codeArr = codeObj.getJSONArray("data");
								for (int i = 0; i < codeArr.length(); i++) {
									JSONObject dataObj = codeArr.getJSONObject(i);
									MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
									matchQuestionBean.setRacetype(Integer.valueOf(raceTyp));
									if (dataObj.has("answerRight")) {
										matchQuestionBean.setAnswer(dataObj.getString("answerRight"));
									}
									if (dataObj.has("answer2")) {
										matchQuestionBean.setAnswer1(dataObj.getString("answer2"));
									}
									if (dataObj.has("answer3")) {
										matchQuestionBean.setAnswer2(dataObj.getString("answer3"));
									}
									if (dataObj.has("answer1")) {
										matchQuestionBean.setAnswer3(dataObj.getString("answer1"));
									}
									if (dataObj.has("grade")) {
										
									}
									if (dataObj.has("id")) {
										
									}
									if (dataObj.has("question")) {
										matchQuestionBean.setQuestion(dataObj.getString("question"));
									}
									if (dataObj.has("term")) {
										matchQuestionBean.setTermId(dataObj.getString("term"));
									}
									if (dataObj.has("unit")) {
										matchQuestionBean.setUnitno(dataObj.getString("unit"));
									}
									if (dataObj.has("version")) {
										
									}
									matchQuestionBeanList.add(matchQuestionBean);
								}
							}
							// startTime marks the round start for SaveUserTime; it is taken here,
							// after parsing, not when the activity opened.
							totalNum = matchQuestionBeanList.size();
							startTime = System.currentTimeMillis();
							// With an empty list no question is shown and no timer starts.
							if (totalNum > 0) {
								getQuestionByNum(currentNum);
								// startRaceTime1 runs once per round, while getQuestionByNum
								// starts the per-question timers itself.
								startRaceTime1();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		}
	}

	/**
	 * Shows question i: sets timing and visibility for its type, places the options and starts the
	 * countdown and answer timer. i must be a valid index into matchQuestionBeanList.
	 */
	@SuppressWarnings("deprecation")
	private void getQuestionByNum(int i) {
		MatchQuestionBean matchQuestionBean = matchQuestionBeanList.get(i);
		String question = matchQuestionBean.getQuestion();
		String answer = matchQuestionBean.getAnswer();
		String answer1 = matchQuestionBean.getAnswer1();
		String answer2 = matchQuestionBean.getAnswer2();
		String answer3 = matchQuestionBean.getAnswer3();
		currentWordId = matchQuestionBean.getWordId();
		currentTermId = matchQuestionBean.getTermId();
		currentUnitno = matchQuestionBean.getUnitno();
		tv_content.setText(question);
		// The racetype stored on each question, not raceTyp, decides the layout, so a mixed round
		// changes mode question by question.
		type = matchQuestionBean.getRacetype();
		switch (type) {
		// Type 1 shows the meaning and asks for the word, so the answer is the word and the
		// question is its meaning.
		case 1:
			downCount = 4;
			totalTime = 4;
			ib_vol.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			currentWord = answer;
			currentWordMean = question;
			break;
		// Type 2 is the reverse: the word is shown and the answer is its meaning.
		case 2:
			downCount = 4;
			totalTime = 4;
			ib_vol.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			currentWord = question;
			currentWordMean = answer;
			break;
		// Listening questions hide the text and play the word's sound; the replay button later
		// builds the same file path from currentWord.
		case 3:
			downCount = 4;
			totalTime = 4;
			ib_vol.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			vol_word = question;
			currentWord = question;
			currentWordMean = answer;
			String soundPath = wordDir + vol_word + ".mp3";
			openSound(soundPath);
			break;
		// Spell questions get 7 seconds instead of 4; the question text goes to tv_volwords and
		// the sound is looked up by the spell field, not by the question.
		case 5:
			downCount = 7;
			totalTime = 7;
			ib_vol.setVisibility(View.VISIBLE);
			tv_volwords.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			tv_volwords.setText(question);
			currentWord = matchQuestionBean.getSpell();
			currentWordMean = matchQuestionBean.getMeaning();
			String soundPath2 = wordDir + currentWord + ".mp3";
			openSound(soundPath2);
			break;
		// Any other racetype keeps downCount, totalTime and the words left from the previous
		// question.
		default:
			break;
		}

		// The right answer goes to a random slot 0 to 3 and the three distractors fill the other
		// slots in order; for example i2 = 2 puts answer third and answer1, answer2, answer3
		// first, second and fourth.
		Random rand = new Random();
		int i2 = rand.nextInt(4);
		switch (i2) {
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
		// tv_answer_right now holds the right answer but stays hidden until switchResult shows it.
		currentRightAnswer = answer;
		tv_answer_right.setText(currentRightAnswer);
		// Example: the third of ten questions shows 3/10.
		tv_current_total.setText((currentNum + 1) + "/" + totalNum);
		tv_downcount.setText(downCount + "s");
		// Progress starts full and the countdown lowers it once per second.
		answer_progressBar.setProgress(100);
		startDownCount();
		startRaceTime();
	}

	/**
	 * Option taps highlight the tapped view and score it; the delayed reset at the end of
	 * switchResult restores the grey background and text colour.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unlike the hardware back key, this path opens the exit dialog without stopping the
		// countdown.
		case R.id.iv_back:
			MusicUtils.singlePalyer(mContext, "dianji.mp3");
			showoOutDialog("答题过程中退出，成绩将不会保存。 \n确定退出吗？",
					R.drawable.lordetix_cry);
			break;
		case R.id.ib_vol:
			// isPalyer blocks further taps until openSound finishes or fails.
			if (!isPalyer) {
				isPalyer = true;
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				String soundPath = wordDir + currentWord + ".mp3";
				openSound(soundPath);
			}
			break;
		case R.id.tv_option_first:
			v.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_first.setTextColor(getResources().getColor(R.color.white));
			switchResult(v, "select");
			break;
		case R.id.tv_option_second:
			v.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_second.setTextColor(getResources().getColor(R.color.white));
			switchResult(v, "select");
			break;
		case R.id.tv_option_third:
			v.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_third.setTextColor(getResources().getColor(R.color.white));
			switchResult(v, "select");
			break;
		case R.id.tv_option_fourth:
			v.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_fourth.setTextColor(getResources().getColor(R.color.white));
			switchResult(v, "select");
			break;
		default:
			break;
		}
	}

	/**
	 * Scores one answer, from a tap ("select") or an expired countdown ("downcount"), then
	 * schedules the move on. Both per-question timers stop first, so the countdown cannot also
	 * fire for a question already answered.
	 */
	public void switchResult(final View v, String from) {
		// Without a term and a unit the answer is dropped: nothing is recorded and the timers keep
		// running. Otherwise both must be numeric text, since they are parsed below.
		if (currentTermId == null || currentUnitno == null) {
			return;
		}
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
		// Hiding the options also keeps a second tap from scoring the same question during the 1.6
		// s feedback pause.
		tv_option_first.setVisibility(View.GONE);
		tv_option_second.setVisibility(View.GONE);
		tv_option_third.setVisibility(View.GONE);
		tv_option_fourth.setVisibility(View.GONE);
		v_third_fourth.setVisibility(View.GONE);
		v_last.setVisibility(View.GONE);
		v_zhanwei.setVisibility(View.VISIBLE);
		// v must be a TextView; on a timeout the caller passes the fourth option, and its text is
		// replaced by an empty answer below.
		TextView useropt = (TextView) v;
		tv_answer_right.setVisibility(View.VISIBLE);
		String useropt_answer = useropt.getText().toString();
		MatchWordInfoBean matchWordInfoBean = new MatchWordInfoBean();
		matchWordInfoBean.setWord_id(String.valueOf(currentWordId));
		matchWordInfoBean.setSpell(currentWord);
		matchWordInfoBean.setTermId(Integer.valueOf(currentTermId));
		matchWordInfoBean.setUnitno(Integer.valueOf(currentUnitno));
		matchWordInfoBean.setWrodmean(currentWordMean);
		// flg records the question type for the submitted wordInfo; listening and spell questions
		// also reveal the word or its meaning, which was not on screen.
		switch (type) {
		case 1://cte
			matchWordInfoBean.setFlg(1);
			break;
		case 2://etc
			matchWordInfoBean.setFlg(2);
			break;
		case 3://listen
			tv_word.setText(currentWord);
			tv_word.setVisibility(View.VISIBLE);
			matchWordInfoBean.setFlg(3);
			break;
		case 5://spell
			tv_word.setText(currentWordMean);
			tv_word.setVisibility(View.VISIBLE);
			tv_volwords.setText(currentWord);
			matchWordInfoBean.setFlg(5);
			break;
		default:
			break;
		}
		// A timeout is scored as an empty answer, and its wrong-answer label stays hidden.
		if ("downcount".equals(from)) {
			useropt_answer = "";
		}
		// The check is exact text equality with currentRightAnswer, so any option whose text
		// matches it also counts as right.
		if (!useropt_answer.equals(currentRightAnswer)) {
			matchWordInfoBean.setRight_count(0);
			comboNum = 0;
			tv_answer_wrong.setText(useropt_answer);
			if (!"downcount".equals(from)) {
				tv_answer_wrong.setVisibility(View.VISIBLE);
			}
			showExpressionDialog(v_expression, R.drawable.answer_wrong);
			singlePalyer("C_combo_cuo.mp3");
		} else {
			matchWordInfoBean.setRight_count(1);
			comboNum++;
			// comboNumMax only grows, and its label changes only when a new maximum is reached.
			if (comboNum > comboNumMax) {
				comboNumMax = comboNum;
				tv_maxcombo.setText("最大连对数：" + comboNumMax);
			}
			showExpressionDialog(v_expression, R.drawable.answer_right);
			// Runs of 1 to 5 each have their own sound; from 6 on, one of three sounds is picked
			// at random.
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
				int mode = rand.nextInt(3);
				switch (mode) {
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
		// Accuracy is recounted over every answer so far rather than updated step by step.
		int trueNum = 0;
		for (int i = 0; i < wordInfoList.size(); i++) {
			MatchWordInfoBean matchWordInfo = wordInfoList.get(i);
			int answer = matchWordInfo.getRight_count();
			if (answer == 1) {
				trueNum++;
			}
		}
		// Formats the ratio as a percent with up to two decimals, then pads whole results to two
		// decimals. Example: 2 of 3 gives "66.67%", whose "66.67" fails Integer.valueOf, so "%" is
		// put back; 1 of 2 gives "50%", "50" parses and it becomes "50.00%".
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMaximumFractionDigits(2);
		rightRate = numberFormat.format((double) trueNum
				/ (double) wordInfoList.size());
		try {
	        rightRate=rightRate.replace("%", "");
	        int i = Integer.valueOf(rightRate);
	        rightRate += ".00%";
	    } catch (Exception e) {
	        rightRate += "%";
	    }
		tv_current_rightrate.setText("当前正确率：" + rightRate);
		// After 1.6 s the feedback is cleared and the round moves on; the work is posted to the UI
		// thread because TimerTask runs on the timer's own thread.
		Timer timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Skips the step once the activity is finishing, so no new question or
						// submit starts after finish.
						if (isFinishing()) {
							return;
						}
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						TextView textView = (TextView) v;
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
						// Reaching the list size disables the options and submits; a value past
						// the size does nothing.
						currentNum++;
						if (currentNum == matchQuestionBeanList.size()) {
							tv_option_first.setEnabled(false);
							tv_option_second.setEnabled(false);
							tv_option_third.setEnabled(false);
							tv_option_fourth.setEnabled(false);
							submitResult();
						} else if (currentNum < matchQuestionBeanList.size()) {
							getQuestionByNum(currentNum);
						}
					}
				});
			}
		}, 1600);
	}

	/**
	 * Confirms leaving mid-round. The dialog cannot be closed by touch or back, so one of its two
	 * buttons must be used, and confirming finishes the activity without submitting anything.
	 */
	public void showoOutDialog(String msg, int showImg) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_confirm);
		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(showImg);
		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView tv_cancle = (TextView) d.findViewById(R.id.tv_cancle);
		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				// The back key stopped the countdown; staying in the round starts it again.
				if (!isOver && downCount > 0) {
					startDownCount();
				}
			}
		});
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				Activity_WithChurch_Answer.this.finish();
			}
		});
		d.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops only the countdown; raceTimer keeps counting answer time while the dialog is
		// open. Returning true keeps the default back handling from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showoOutDialog("答题过程中退出，成绩将不会保存。 \n确定退出吗？",
					R.drawable.lordetix_cry);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plays a word's sound from the local file if it exists. Otherwise it uses a path built from
	 * the matching term's shortname and currentUnitno. If TermAndMedals.json was not read, nothing
	 * is played; if no term matches, soundPath stays the local path and is passed on unchanged.
	 */
	public void openSound(String soundPath) {
		File soundFile = new File(soundPath);
		if (!soundFile.exists()) {
			if (TAMObj == null) {
				isPalyer = false;
				return;
			}
			if (TAMObj.has("term")) {
				try {
					JSONObject termObj = TAMObj.getJSONObject("term");
					if (termObj.has("termInfo")) {
						JSONArray termInfoArr = termObj.getJSONArray("termInfo");
						for (int j = 0; j < termInfoArr.length(); j++) {
							JSONObject termInfoObj = termInfoArr.getJSONObject(j);
							if (termInfoObj.has("id")) {
								int termId = termInfoObj.getInt("id");
								// currentTermId must be numeric text here; the first term whose id
								// matches ends the search.
								if (Integer.valueOf(currentTermId) == termId) {
									// Turns the word into a file name; runs of three or more dots
									// are replaced first so they become "__" instead of "-".
									// Example: "What's up?" becomes "What_s_up-" and "go..."
									// becomes "go__".
									String spell = currentWord
											.replaceAll("\\.\\.\\.+", "__")
											.replaceAll(" +", "_")
											.replaceAll("\\.+", "-")
											.replaceAll("'+", "_")
											.replaceAll("\\?+", "-")
											.replaceAll("\\!+", "-");
									if (termInfoObj.has("shortname")) {
										// The fallback path is built from the term's shortname
										// rather than from wordDir, as shortname/unit plus
										// unitno/learnword/mp3/name.mp3, and goes straight to
										// setDataSource.
										soundPath = termInfoObj
												.getString("shortname")
												+ "/unit" + currentUnitno
												+ "/learnword/mp3/" + spell
												+ ".mp3";
									}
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
		// Background and countdown sounds pause while the word plays, and resume in the completion
		// listener or in the catch below.
		if (loopPlayer != null) {
			loopPlayer.pause();
		}
		if (downCountPlayer != null) {
			downCountPlayer.pause();
		}
		try {
			// mediaPlayer is reused across words; reset clears the previous source before the new
			// one is set.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(soundPath);
			// prepareAsync returns at once; playback starts in the prepared listener.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (loopPlayer != null) {
						loopPlayer.start();
					}
					if (downCountPlayer != null) {
						downCountPlayer.start();
					}
					isPalyer = false;
				}
			});
		} catch (Exception e) {
			// A failed setDataSource or prepare resumes the other players and re-enables the
			// replay button.
			e.printStackTrace();
			if (loopPlayer != null) {
				loopPlayer.start();
			}
			if (downCountPlayer != null) {
				downCountPlayer.start();
			}
			isPalyer = false;
		}
	}

	/**
	 * Restarts the per-second countdown from the current downCount, replacing any earlier timer.
	 * With downCount 4 it fires after 1, 2, 3 and 4 seconds, showing 3s, 2s, 1s and then timing
	 * out.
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
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						downCount--;
						// At zero the question times out and is scored through switchResult; the
						// isFinishing check keeps a closing activity from scoring.
						if (downCount == 0) {
							if (timer != null) {
								try {
									timer.cancel();
								} catch (Exception e) {
								}
							}
							tv_downcount.setText("0s");
							answer_progressBar.setProgress(0);
							if (!isFinishing()) {
								switchResult(tv_option_fourth, "downcount"); 
							}
						} else if (downCount < 0) {
							if (timer != null) {
								try {
									timer.cancel();
								} catch (Exception e) {
								}
							}
							tv_downcount.setText("0s");
							answer_progressBar.setProgress(0);
						} else {
							tv_downcount.setText(downCount + "s");
							// Progress is the remaining fraction as a whole percent: downCount 3
							// of totalTime 4 gives 0.75, formatted "75%", so 75; 6 of 7 gives
							// about 0.857, shown as 86.
							String progress = format.format((float) downCount
									/ (float) totalTime).replace("%", "");
							answer_progressBar.setProgress(Integer
									.valueOf(progress));
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Latest accuracy text from switchResult, such as "66.67%" or "50.00%"; submitResult parses it
	 * back to a number and the result dialog shows it as is.
	 */
	private String rightRate;

	/**
	 * Builds and sends the final score once; isOver is set first, so later calls return at once
	 * even if a step below throws.
	 */
	public void submitResult() {
		try {
			if (!isOver) {
				isOver = true;
				endTime = System.currentTimeMillis();
				try {
					if (raceTimer != null) {
						raceTimer.cancel();
					}
					if (raceTimer1 != null) {
						raceTimer1.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONArray wordInfoArr = new JSONArray();
				int answerRight = 0;
				// This local count of answered questions shadows the field totalNum, which
				// SubmitResult shows in the dialog.
				int totalNum = wordInfoList.size();
				for (int i = 0; i < totalNum; i++) {
					MatchWordInfoBean matchWordInfoBean = wordInfoList.get(i);
					int rightCount = matchWordInfoBean.getRight_count();
					if (rightCount == 1) {
						answerRight++;
					}
					JSONObject wordInfoObj = new JSONObject();
					wordInfoObj.put("word_id", matchWordInfoBean.getWord_id());
					wordInfoObj.put("isRight", rightCount);
					wordInfoObj.put("flg", matchWordInfoBean.getFlg());
					wordInfoObj.put("spell", matchWordInfoBean.getSpell());
					wordInfoArr.put(wordInfoObj);
				}
				String wordInfo = wordInfoArr.toString();
				// Times are seconds rounded half-up to one decimal. Example: useRaceTime 12300 ms
				// gives 12.3; over 5 answers the float quotient lies just above 2.46 and rounds to
				// 2.5. With no answers the quotient is not finite, BigDecimal throws, and the
				// outer catch ends the method before anything is sent.
				float answer_time = new BigDecimal((float) useRaceTime / 1000)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				float answer_time_avg = new BigDecimal(answer_time / totalNum)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				// correctRate is rightRate without "%", e.g. 66.67, and wordInfo is inserted as a
				// raw JSON array, not a quoted string; the body is kept in the field so
				// SubmitResult can send it and keep it on failure.
				params = "{\"businessCode\":\"Practice\",\"actionCode\":\"15\",\"actionStatus\":\"0\",\"operationCode\":{\"raceId\":"
						+ raceId
						+ ",\"userId\":"
						+ userId
						+ ",\"correctNum\":"
						+ answerRight
						+ ",\"correctRate\":"
						+ Double.valueOf(rightRate.replace("%", ""))
						+ ",\"topComboNum\":"
						+ comboNumMax
						+ ",\"answer_time\":"
						+ answer_time
						+ ",\"answer_time_avg\":"
						+ answer_time_avg
						+ ",\"classId\":"
						+ classId
						+ ",\"gradeId\":"
						+ gradeId
						+ ",\"wordInfo\":"
						+ wordInfo
						+ ",\"fromWhere\":\"android\"" + "}}";
				new SubmitResult(answerRight, Double.valueOf(rightRate
						.replace("%", "")), answer_time, answer_time_avg,
						wordInfo).execute();
				// SaveUserTime is started right after SubmitResult, and its outcome is not
				// checked.
				new SaveUserTime().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发送服务器开始时间和结束时间
	class SaveUserTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		public SaveUserTime() {
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// duration is whole seconds, truncated: 95400 ms gives 95. startTime was set when
				// the questions arrived and endTime in submitResult, so the span covers the whole
				// round.
				long duration = (endTime - startTime) / 1000;
				String params = "{\"businessCode\":\"Practice\",\"actionCode\":\"23\",\"actionStatus\":\"0\",\"operationCode\":{\"moduleId\":\"15\",\"userId\":"
						+ userId
						+ ",\"unitId\":\"\",\"startTime\":"
						+ startTime
						+ ",\"endTime\":"
						+ endTime
						+ ",\"duration\":"
						+ duration
						+ ",\"client\":3"
						+ ",\"serverStartTime\":"
						+ serverStarttime + "}}";
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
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
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the stored params and shows the result dialog with any server message; the constructor
	 * values are only for that dialog and the error report.
	 */
	class SubmitResult extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private int correctNum;
		private double correctRate;
		private float answer_time;
		private float answer_time_avg;
		private String wordInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		public SubmitResult(int correctNum, double correctRate,
				float answer_time, float answer_time_avg, String wordInfo) {
			super();
			this.correctNum = correctNum;
			this.correctRate = correctRate;
			this.answer_time = answer_time;
			this.answer_time_avg = answer_time_avg;
			this.wordInfo = wordInfo;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				// On a network or parse failure, params is handed to FileUtils.writeFile together
				// with userId and raceId.
				FileUtils fileUtils = new FileUtils(mContext);
				fileUtils
						.writeFile(new String[] { String.valueOf(userId) },
								String.valueOf(raceId), params);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// With no reply the user is told the upload failed, params goes to FileUtils
				// again, and the result dialog still appears without a server message.
				if (jo == null) {
					Toast.makeText(mContext, "上传失败，请检查你的网络设置", Toast.LENGTH_LONG)
							.show();
					FileUtils fileUtils = new FileUtils(mContext);
					fileUtils
							.writeFile(new String[] { String.valueOf(userId) },
									String.valueOf(raceId), params);
					showMatchResultDialog(R.drawable.lordetix_result,
							correctNum + "", totalNum + "",
							answer_time_avg + "",
							"");
				} else {
					// A reply without operationCode shows no dialog at all.
					if (jo.has("operationCode")) {
						JSONObject operationCode = jo
								.getJSONObject("operationCode");
						// getInt throws when resultCode is missing, and the catch then skips the
						// dialog. Codes 2 to 5 map to messages shown in the dialog and reported
						// through SaveErrorReason; any other code shows the dialog with no
						// message.
						int resultCode = operationCode.getInt("resultCode");
						String msg = "";
						switch (resultCode) {
						case 2:
							msg = "用户没有登录";
							break;
						case 3:
							msg = "成绩已经保存成功，请勿重复提交";
							break;
						case 4:
							msg = "系统检测本次成绩异常，如有疑问请联系客服。";
							break;
						case 5:
							msg = "竞赛次数已用完,请明天再来挑战。";
							break;
						default:
							break;
						}
						showMatchResultDialog(R.drawable.lordetix_result,
								correctNum + "", totalNum + "",
								answer_time_avg + "", msg);
						if (!TextUtils.isEmpty(msg)) {
							new SaveErrorReason(wordInfo, msg).execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Shows the final score and the ways out; each of its buttons finishes the activity.
	 */
	public void showMatchResultDialog(int showImg, String rightNum,
			String totalNum, String avgtime, String msg) {
		// 停止背景音
        if (loopPlayer != null) {
            if(loopPlayer.isPlaying()) {
                loopPlayer.stop();
            }
            // 释放资源
            loopPlayer.release();
            // Nulling the released player keeps openSound, onStop and onRestart from touching it
            // later.
            loopPlayer = null;
        }
		//成功背景音
		singlePalyer("practice_chenggong.mp3");
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		// Because the dialog cannot be cancelled, the user leaves only through its buttons.
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_withchurch_result);
		Window window = d.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// The window is set to 84% of screen width and 74% of height, anchored at the top; the
		// face image is then widened to 73% of the screen.
		lp.width = (int) (screenWidth * 0.84);
		lp.height = (int) (screenHeight * 0.74);
		lp.gravity = Gravity.TOP;
		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(showImg);
		TextView tv_rightnum = (TextView) d.findViewById(R.id.tv_rightnum);
		tv_rightnum.setText(rightNum);
		TextView tv_totalnum = (TextView) d.findViewById(R.id.tv_totalnum);
		tv_totalnum.setText("/" + totalNum);
		TextView tv_rightrate = (TextView) d.findViewById(R.id.tv_rightrate);
		// rightRate comes from the field, not from a parameter, so it shows the last value set by
		// switchResult.
		tv_rightrate.setText(rightRate);
		TextView tv_maxcombo = (TextView) d.findViewById(R.id.tv_maxcombo);
		tv_maxcombo.setText(String.valueOf(comboNumMax));
		TextView tv_avgtime = (TextView) d.findViewById(R.id.tv_avgtime);
		tv_avgtime.setText(avgtime);
		TextView tv_abnormal = (TextView) d.findViewById(R.id.tv_abnormal);
		if (TextUtils.isEmpty(msg)) {
			tv_abnormal.setVisibility(View.GONE);
		} else {
			tv_abnormal.setVisibility(View.VISIBLE);
			tv_abnormal.setText(msg);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_expression
				.getLayoutParams();
		params.width = (int) (screenWidth * 0.73);
		iv_expression.setLayoutParams(params);
		TextView tv_lookerror = (TextView) d.findViewById(R.id.tv_lookerror);
		TextView tv_dialog_back = (TextView) d.findViewById(R.id.tv_dialog_back);
		tv_lookerror.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				Activity_WithChurch_Answer.this.finish();
				// Builds the error list from wrong answers, keeping only the first entry for each
				// spell, so a word missed twice appears once. finish() only schedules the close,
				// so starting the next screen afterwards still works.
				ArrayList<MatchWordInfoBean> errorList = new ArrayList<MatchWordInfoBean>();
				for (int i = 0; i < wordInfoList.size(); i++) {
					MatchWordInfoBean wordInfoBean = wordInfoList.get(i);
					String word = wordInfoBean.getSpell();
					int right = wordInfoBean.getRight_count();
					if (right == 0) {
						boolean flag = true;
						for (int x = 0; x < errorList.size(); x++) {
							MatchWordInfoBean infoBean = errorList.get(x);
							if (word.equals(infoBean.getSpell())) {
								flag = false;
							}
						}
						if (flag) {
							errorList.add(wordInfoBean);
						}
					}
				}
				Intent intent_errorwords = new Intent(mContext,
						Activity_Vocabulary_ErrorWords.class);
				intent_errorwords.putExtra("errorList", errorList);
				startActivity(intent_errorwords);
			}
		});
		tv_dialog_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				Activity_WithChurch_Answer.this.finish();
			}
		});
		LinearLayout ll_partright = (LinearLayout) d.findViewById(R.id.ll_partright);
		LinearLayout ll_allright = (LinearLayout) d.findViewById(R.id.ll_allright);
		TextView tv_dialog_back1 = (TextView) d.findViewById(R.id.tv_dialog_back1);
		// switchResult turns a whole 100 into "100.00%". A perfect round shows the all-right
		// layout with its own back button; any other rate shows the other layout.
		if ("100%".equals(rightRate) || "100.00%".equals(rightRate)) {
			ll_allright.setVisibility(View.VISIBLE);
			tv_dialog_back1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicUtils.singlePalyer(mContext, "dianji.mp3");
					d.dismiss();
					Activity_WithChurch_Answer.this.finish();
				}
			});
		} else {
			ll_partright.setVisibility(View.VISIBLE);
		}
		d.show();
	}

	/**
	 * Reports a rejected result: the wordInfo array goes in raw as content and the server message
	 * as a quoted errorMsg; the reply is read and dropped.
	 */
	class SaveErrorReason extends AsyncTask<Void, Void, Void> {
		String content;
		String errorMsg;

		public SaveErrorReason(String content, String errorMsg) {
			this.content = content;
			this.errorMsg = errorMsg;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				String params = "{\"businessCode\":\"Heart\",\"actionCode\":\"4\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
						+ userId
						+ "\",\"content\":"
						+ content
						+ ",\"flg\":2"
						+ ",\"client\":2"
						+ ",\"errorMsg\":\""
						+ errorMsg
						+ "\"" + "}}";
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Pops a right or wrong face below v, first closing any face still showing; switchResult's
	 * delayed task also dismisses it.
	 */
	public void showExpressionDialog(View v, int showImg) {
		View view = getLayoutInflater().inflate(R.layout.dialog_expression,
				null);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView iv_expression = (ImageView) view.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(showImg);
		TextView tv_comboNum = (TextView) view.findViewById(R.id.tv_comboNum);
		// The combo badge appears only for runs of two or more, so a wrong answer, which resets
		// comboNum before this call, never shows it.
		if (comboNum > 1) {
			tv_comboNum.setVisibility(View.VISIBLE);
			tv_comboNum.setText("x" + comboNum);
		} else {
			tv_comboNum.setVisibility(View.GONE);
		}
		popupWindow.setAnimationStyle(R.style.dialog_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(v, 0, 0);
	}

	/**
	 * Counts answer time in 100 ms steps on the timer's thread. It restarts with each question and
	 * stops on each answer, so the 1.6 s feedback pause is not counted, and useRaceTime is never
	 * reset, so it totals the round.
	 */
	private void startRaceTime() {
		if (raceTimer != null) {
			try {
				raceTimer.cancel();
			} catch (Exception e) {
			}
		}
		raceTimer = new Timer();
		raceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				useRaceTime += 100;
			}
		}, 100, 100);
	}
	
	/**
	 * Unlike startRaceTime, this timer starts once per round, after the first question is shown,
	 * and is cancelled in submitResult and onDestroy. useRaceTime1 therefore counts the whole round,
	 * feedback pauses included.
	 */
	private void startRaceTime1() {
		raceTimer1 = new Timer();
		raceTimer1.schedule(new TimerTask() {
			@Override
			public void run() {
				useRaceTime1 += 100;
			}
		}, 100, 100);
	}

	/**
	 * Stops all three timers and releases every player, nulling each field after release.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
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
		if (raceTimer1 != null) {
			try {
				raceTimer1.cancel();
			} catch (Exception e) {
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (singlePlayer != null) {
			singlePlayer.release();
			singlePlayer = null;
		}
		if (loopPlayer != null) {
        	if(loopPlayer.isPlaying()) {
        		loopPlayer.stop();
            }
            // 释放资源
            loopPlayer.release();
            loopPlayer = null;
        }
		if (downCountPlayer != null) {
        	if(downCountPlayer.isPlaying()) {
        		downCountPlayer.stop();
            }
            // 释放资源
            downCountPlayer.release();
            downCountPlayer = null;
        }
	}

	// 背景音
	public void loopPlayer() {
		try {
			// The background loop plays only while the switch_bgvol preference is on, which is the
			// default; otherwise loopPlayer stays null and every resume call skips it.
			boolean bgFlag = userDetails.getBoolean("switch_bgvol", true);
			if (bgFlag) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				if(loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor fileDescriptor = getResources()
						.getAssets().openFd("race.wav");
				loopPlayer.reset();
				loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// Closing the descriptor right after setDataSource is allowed; the player keeps
				// its own reference to the data.
				fileDescriptor.close();
				loopPlayer.setLooping(true);
				loopPlayer.prepare();
				loopPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 音效
	public void singlePalyer(String song) {
		// Plays one asset sound effect, stopping any effect still playing; on completion the
		// player is released and nulled, so the next call creates a new one.
		try {
			if (singlePlayer == null) {
				singlePlayer = new MediaPlayer();
			}
			if (singlePlayer.isPlaying()) {
				singlePlayer.stop();
			}
			AssetManager assetManager = getResources().getAssets();
			AssetFileDescriptor fileDescriptor = assetManager.openFd(song);
			singlePlayer.reset();
			singlePlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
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
	
	//倒计时音效
		public void downCountPalyer(String song) {
			// Same pattern as singlePalyer for the countdown sound; openSound, onStop and
			// onRestart pause or resume it only while it exists.
			try {
				if (downCountPlayer == null) {
					downCountPlayer = new MediaPlayer();
				}
				if (downCountPlayer.isPlaying()) {
					downCountPlayer.stop();
				}
				AssetManager assetManager = getResources().getAssets();
				AssetFileDescriptor fileDescriptor = assetManager.openFd(song);
				downCountPlayer.reset();
				downCountPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
				downCountPlayer.prepare();
				downCountPlayer.start();
				downCountPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(downCountPlayer.isPlaying()) {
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

	@Override
	protected void onRestart() {
		// Coming back mid-round resumes the sounds and restarts both per-question timers; the
		// countdown carries on from the seconds left rather than starting over.
		super.onRestart();
		if (!isOver) {
			if (loopPlayer != null) {
				loopPlayer.start();
			}
			if (downCountPlayer != null) {
				downCountPlayer.start();
			}
			startDownCount();
			startRaceTime();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Forwards resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
		// Every resume refreshes serverStarttime, so SaveUserTime sends the value from the latest
		// finished fetch.
		new serverStarttimeTask().execute();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Leaving the screen pauses the sounds and stops the countdown and the answer timer; any
		// exception from the cancels is ignored.
		super.onStop();
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.pause();
			}
		}
		if (downCountPlayer != null) {
			if (downCountPlayer.isPlaying()) {
				downCountPlayer.pause();
			}
		}
		try {
			timer.cancel();
			raceTimer.cancel();
		} catch (Exception e) {
		}
	}
	//获取服务器的开始时间
		public class serverStarttimeTask extends module.common.task.AsyncTask<Void, Void, Void>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// A null reply or unparsable JSON leaves serverStarttime at its previous value, 0
				// before the first fetch.
				String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes");
				if (json!=null){
					try {
						JSONObject jo=new JSONObject(json);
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
			protected void onPostExecute(Void result) {
			}
		}
		
		/**
		 * Reads the whole file into memory in 1 KB chunks and parses it as one JSON object,
		 * decoded with the platform default charset; any failure, such as a missing file, returns
		 * null.
		 */
		public JSONObject readJsonObj(File file) {
			FileInputStream fis = null;
			ByteArrayOutputStream stream = null;
			JSONObject jsonObj = null;
			try {
				byte[] buffer = new byte[1024];
				int len = 0;
				fis = new FileInputStream(file);
				stream = new ByteArrayOutputStream();
				while ((len = fis.read(buffer)) != -1) {
					stream.write(buffer, 0, len);
				}
				jsonObj = new JSONObject(stream.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return jsonObj;
		}
}
