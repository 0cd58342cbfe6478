/*
 * Runs a timed vocabulary race. A chain of server calls loads batches of multiple-choice
 * questions, which are shown one at a time against a single shared countdown, and each answer is
 * scored with combo bonuses and time changes. At the end the result is posted and a summary dialog
 * is shown. Startup runs GetServerTime, SaveFunction, SaveStartTime and GetQuestionList(…, "init")
 * in strict sequence, each started from the previous task's onPostExecute, and a refusal at the
 * middle steps ends the activity through startFailed. Every tap goes through switchResult, which
 * records a MatchWordInfoBean, changes downCount and totalScore, and after a 1.6 s pause advances
 * currentNum and answerNum to the next question. The countdown timer, two elapsed-time timers and
 * four MediaPlayer fields are shared UI state, and submitResult is guarded by isOver so a result
 * is sent once however many paths reach it.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obrora.Des;
import com.obrora.MusicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.http.Http;
import module.common.http.MyHttpUtils;
import module.vocabulary.MatchQuestionBean;
import module.vocabulary.MatchWordInfoBean;

import org.apache.http.HttpEntity;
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

/**
 * Acts as its own click listener: onClick dispatches on the view id for the back arrow, the replay
 * button, the four answer options and the three prop buttons.
 */
public class Activity_Match_Answer extends SystemAtivity implements OnClickListener {

	private Context mContext;
	private String TAG = "Activity_Match_Answer";
	private SharedPreferences userDetails;
	/**
	 * Stored as a "name=value" style string. Every request that sends JSESSIONID uses
	 * split("=")[1], the text after the first '='. A value without '=' makes that index throw
	 * inside the task's try block, which leaves the task's jo null.
	 */
	private String jsessionid;
	private int userId;

	private String wordDir; // 音频文件的目录
	private File mBaseFile;// 项目在应用内部存储中的目录
	/**
	 * Parsed TermAndMedals.json, or null when the file cannot be read or parsed. Only openSound
	 * reads it, through its term.termInfo array, to build a fallback audio path.
	 */
	private JSONObject TAMObj;

	/**
	 * The 0.5 s countdown ticker from startDownCount. It is replaced for each question and
	 * cancelled in switchResult, submitResult, onStop and onDestroy.
	 */
	private Timer timer;
	/**
	 * Ticks every 100 ms and is cancelled in switchResult, so the feedback pause between questions
	 * is not counted.
	 */
	private Timer raceTimer; // 记录答题用时数据
	private Timer raceTimer1; // 记录总用时
	/**
	 * Seconds left, shared by the whole race rather than reset per question. Ticks subtract 0.5
	 * and answers, props and floor changes add or subtract whole seconds, so starting from 30 the
	 * value stays a multiple of 0.5 and can land exactly on 0, which startDownCount tests for.
	 */
	private float downCount = 30;
	/**
	 * The progress bar shows downCount / totalTime as a whole percent, so 15 s left shows as 50.
	 */
	private int totalTime = 30; // 倒计时进度条的基准时间
	/**
	 * These three owned counts are filled by GetStageProperty from propId 2, 1 and 3. The matching
	 * use* fields count how many have been spent, and each prop label shows owned minus used.
	 */
	private int skipNum; // 跳过卡数量
	private int overNum; // 延时卡数量
	private int delerrorNum; // 去除卡数量
	/**
	 * Starts at 0. It becomes 1 through the "init" load in mode "1,2,3" or through
	 * getSpellQuesByNum at answerNum 0 in mode "4", and then rises once per nine answers.
	 */
	private int currentFloor = 0; // 当前层
	private int currentBarrier = 0;// 当前关
	/**
	 * Restarts at 0 with every new batch, while answerNum keeps counting across batches. Both
	 * begin at -1, so the first successful load sets them to 0.
	 */
	private int currentNum = -1; // 当前题目在列表中的位置
	private int answerNum = -1; // 答题序号
	/**
	 * The server's questionType string. Only "1,2,3" (the cycle of two text types and one
	 * listening type) and "4" (spelling questions) are handled.
	 */
	private String modeType;
	/**
	 * Cycles 1 → 2 → 3 → 1 and changes on every third answer. It is 0 only before the first
	 * question is shown.
	 */
	private int questionType = 0; // 1、2为文字题，3为听音题
	private String currentRightAnswer; // 当前题目正确答案
	/**
	 * Text of the option just chosen. The delayed step in switchResult clears it to "". While it
	 * is still set, submitResult counts the pending answer as one more answer.
	 */
	private String selectStr;
	/**
	 * mediaPlayer plays word audio, loopPlayer plays background music, singlePlayer plays one-shot
	 * effects and downCountPlayer plays the last-seconds sound. openSound pauses the loop and
	 * countdown players while a word plays.
	 */
	private MediaPlayer mediaPlayer, loopPlayer, singlePlayer, downCountPlayer;
	private String vol_word;
	private String currentWord;
	private int currentWordId;
	private String currentTermId;
	private String currentUnitno;
	/**
	 * Scratch list reused for the type-1 distractors and for the wrong options in the remove-one
	 * prop. It is cleared before each use.
	 */
	private ArrayList<String> alternativeList = new ArrayList<String>();

	/**
	 * Grows only on right answers, by the combo table in switchResult. It is shown in the title
	 * and sent as credit.
	 */
	private int totalScore;
	/**
	 * One entry per answered question, in answer order, including answers given through the skip
	 * prop. It is sent as wordInfo and filtered into the error-word list.
	 */
	private ArrayList<MatchWordInfoBean> wordInfoList = new ArrayList<MatchWordInfoBean>();
	/**
	 * Milliseconds counted in 100 ms timer ticks rather than read from the clock. useRaceTime runs
	 * only while a question is open; useRaceTime1 runs from the first load until submitResult.
	 */
	private long useRaceTime, useRaceTime1;
	private Dialog loadDialog;
	/**
	 * Default percent format with no fraction digits. It rounds the countdown fraction to a whole
	 * percent before the progress bar gets it.
	 */
	NumberFormat format = NumberFormat.getPercentInstance();
	/**
	 * gradeId picks the word id range in getWordIdStart_end; the two race ids are packed into
	 * race_id on submission.
	 */
	private int gradeId, classRace_id, schoolRace_id;
	/**
	 * Taken from the intent. -1 or 1 shows the prop panel, 0 hides it, and any other value leaves
	 * the layout's own visibility.
	 */
	private int propType;
	/**
	 * Selects the word range (layers 1–3 against 4 and above). getQuestion raises it at answers
	 * 45, 90 and 135, so a full 180-answer run uses layers 1 to 4.
	 */
	private int layer = 1;
	/**
	 * The current batch, cleared and refilled on each successful GetQuestionList.
	 */
	private ArrayList<MatchQuestionBean> matchQuestionBeanList = new ArrayList<MatchQuestionBean>();
	/**
	 * Set once by submitResult. It stops repeat submissions and keeps onRestart from restarting
	 * the timers.
	 */
	private boolean isOver = false;
	/**
	 * Holds only the latest feedback popup from showExpressionDialog; the delayed step in
	 * switchResult dismisses it.
	 */
	private PopupWindow popupWindow;
	private String currentWordMean;
	private long OperationStarttime; // 本次操作开始时间
	private long Operationendtime;// 本次操作结束时间
	private int useOverNum;// 使用道具次数
	private int useSkipNum;
	private int useDelerrorNum;
	/**
	 * comboNum counts consecutive right answers and resets to 0 on a wrong one; comboNumMax keeps
	 * the best streak for the result dialog.
	 */
	private int comboNum, comboNumMax;
	/**
	 * Set from GetServerTime's operationCode.date when that key is present.
	 */
	private long currentServerTime;
	/**
	 * Filled by serverStarttimeTask and sent by saveTime. It stays 0 if that request yields
	 * nothing.
	 */
	private long serverStarttime = 0;

	private TextView tv_volwords, tv_option_first, tv_option_second,
			tv_option_third, tv_option_fourth, tv_word, tv_answer_wrong,
			tv_answer_right, tv_content, tv_downcount, tv_answer_floor,
			tv_answer_barrier, tv_changetime, textView_titler;

	private TextView tv_stageproperty_skip, tv_stageproperty_overtime,
			tv_stageproperty_delerror;

	private ImageButton ib_vol;
	private ImageView iv_back;
	private LinearLayout ll_stageproperty, ll_answer_skip, ll_answer_overtime,
			ll_answer_delerror;
	private View v_expression, v_third_fourth, v_last, v_zhanwei;
	private ProgressBar answer_progressBar;
	/**
	 * True means one prop may still be used on this floor. Using any prop sets it false, and the
	 * start of the next floor sets it true again.
	 */
	private boolean isUsedStageProperty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_answer);
		mContext = this;
		// Everything lives under filesDir/lordetix. mkdir creates only that one level, which is
		// enough because getFilesDir already exists.
		mBaseFile = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator + "lordetix");
		if (!mBaseFile.exists()) {
			mBaseFile.mkdir();
		}
		// Word audio is looked up as wordDir + word + ".mp3". openSound switches to a term-based
		// path when that file is missing.
		wordDir = mBaseFile.getAbsolutePath() + "/musicWord/";

		TAMObj = readJsonObj(new File(mBaseFile.getAbsolutePath()
				+ "/TermAndMedals.json"));
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// With the empty default, every split("=")[1] below throws inside its task, so startup
		// ends in startFailed.
		jsessionid = userDetails.getString("jid", "");

		// -1 when the extra is absent; the value is sent to the server unchanged.
		userId = getIntent().getIntExtra("userId", -1);

		propType = getIntent().getIntExtra("propType", -1);
		gradeId = getIntent().getIntExtra("gradeId", 0);
		classRace_id = getIntent().getIntExtra("classRace_id", 0);
		schoolRace_id = getIntent().getIntExtra("schoolRace_id", 0);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		tv_word = (TextView) findViewById(R.id.tv_word);
		tv_volwords = (TextView) findViewById(R.id.tv_volwords);
		tv_changetime = (TextView) findViewById(R.id.tv_changetime);
		answer_progressBar = (ProgressBar) findViewById(R.id.answer_progressBar);
		tv_downcount = (TextView) findViewById(R.id.tv_downcount);

		tv_answer_floor = (TextView) findViewById(R.id.tv_answer_floor);
		tv_answer_barrier = (TextView) findViewById(R.id.tv_answer_barrier);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ib_vol = (ImageButton) findViewById(R.id.ib_vol);
		tv_option_first = (TextView) findViewById(R.id.tv_option_first);
		tv_option_second = (TextView) findViewById(R.id.tv_option_second);
		tv_option_third = (TextView) findViewById(R.id.tv_option_third);
		tv_option_fourth = (TextView) findViewById(R.id.tv_option_fourth);
		tv_answer_right = (TextView) findViewById(R.id.tv_answer_right);
		tv_answer_wrong = (TextView) findViewById(R.id.tv_answer_wrong);
		v_expression = (View) findViewById(R.id.v_expression);
		v_third_fourth = (View) findViewById(R.id.v_third_fourth);
		v_last = (View) findViewById(R.id.v_last);
		v_zhanwei = (View) findViewById(R.id.v_zhanwei);

		ll_stageproperty = (LinearLayout) findViewById(R.id.ll_stageproperty);
		ll_answer_skip = (LinearLayout) findViewById(R.id.ll_answer_skip);
		ll_answer_overtime = (LinearLayout) findViewById(R.id.ll_answer_overtime);
		ll_answer_delerror = (LinearLayout) findViewById(R.id.ll_answer_delerror);

		tv_stageproperty_skip = (TextView) findViewById(R.id.tv_stageproperty_skip);
		tv_stageproperty_overtime = (TextView) findViewById(R.id.tv_stageproperty_overtime);
		tv_stageproperty_delerror = (TextView) findViewById(R.id.tv_stageproperty_delerror);

		// The title starts at score 0 and is rewritten after every answer in switchResult.
		textView_titler.setText("当前积分" + 0);
		iv_back.setOnClickListener(this);
		ib_vol.setOnClickListener(this);
		tv_option_first.setOnClickListener(this);
		tv_option_second.setOnClickListener(this);
		tv_option_third.setOnClickListener(this);
		tv_option_fourth.setOnClickListener(this);
		ll_answer_skip.setOnClickListener(this);
		ll_answer_overtime.setOnClickListener(this);
		ll_answer_delerror.setOnClickListener(this);
		// Floor and stage labels start at 1 and are rebuilt with the same coloured HTML by the
		// question methods.
		tv_answer_floor.setText(Html
				.fromHtml("\u7B2C<font color='#FFD400'>1</font>\u5c42"));
		tv_answer_barrier.setText(Html
				.fromHtml("\u7B2C<font color='#FFD400'>1</font>\u5173"));

		switch (propType) {
		case -1:
		case 1:
			ll_stageproperty.setVisibility(View.VISIBLE);
			break;
		case 0:
			ll_stageproperty.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		// The load dialog stays up until GetStageProperty parses the props, or until startFailed
		// or SubmitResult dismiss it.
		loadDialog = DialogUtils.showLoadDialog(this);
		// 拿到服务器时间开始闯关
		new GetServerTime().execute();

		// Background music starts at once and does not wait for the network chain.
		loopPlayer();
	}

	/**
	 * First step of startup. Whatever happens, including a failed request, it moves on to
	 * SaveFunction.
	 */
	class GetServerTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Every request here posts a form field "parameter" holding a JSON envelope of
				// businessCode, actionCode, actionStatus and operationCode to the same URL.
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\",\"actionCode\":\"22\",\"actionStatus\":\"0\",\"operationCode\":{}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);
				jo = new JSONObject(result);
				// currentServerTime is kept only when operationCode.date exists. Exceptions are
				// printed and otherwise ignored.
				if (jo.has("operationCode")) {
					JSONObject operationCode = jo
							.getJSONObject("operationCode");
					if (operationCode.has("date")) {
						currentServerTime = operationCode
								.getLong("date");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			new SaveFunction().execute();
		}
	}

	/**
	 * Second step. Only a User action 19 reply with resultCode 1 lets the chain continue to
	 * SaveStartTime.
	 */
	class SaveFunction extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"User\",\"actionCode\":\"19\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId + "\",\"functionId\":\"1\"}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);

				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// A null jo, a missing operationCode, a parse error or any resultCode other than 1
			// falls through to startFailed.
			try {
				if (jo != null) {
					if (jo.has("operationCode")) {
						int resultCode = jo
								.getJSONObject("operationCode")
								.getInt("resultCode");
						if (1 == resultCode) {
							new SaveStartTime().execute();
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startFailed();
		}
	}

	/**
	 * Third step. On resultCode 1 it requests the first batch with the layer-1 word range and
	 * mFrom "init"; otherwise it calls startFailed.
	 */
	class SaveStartTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\",\"actionCode\":\"24\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId + "\",\"type\":\"0\"}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);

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
					if (jo.has("operationCode")) {
						int resultCode = jo
								.getJSONObject("operationCode")
								.getInt("resultCode");
						if (1 == resultCode) {
							String start_end = getWordIdStart_end(gradeId, layer);
							new GetQuestionList(start_end, "init").execute();
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startFailed();
		}
	}

	/**
	 * Common exit for a refused startup: it closes the load dialog, shows the network toast and
	 * finishes the activity.
	 */
	private void startFailed() {
		if (loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		Toast.makeText(mContext, "您的网络环境差，请检查网络环境！",
				Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Reports a flagged or failed submission. SubmitResult starts it with the wordInfo array as
	 * content.
	 */
	class SaveErrorReason extends AsyncTask<Void, Void, Void> {
		String content;
		String errorMsg;

		public SaveErrorReason(String content, String errorMsg) {
			super();
			this.content = content;
			this.errorMsg = errorMsg;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				// content is inserted raw as a JSON value, so it must already be valid JSON such
				// as the wordInfo array. errorMsg is placed inside quotes. Unlike the other
				// requests, no JSESSIONID field is sent.
				String params = "{\"businessCode\":\"Heart\",\"actionCode\":\"4\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
						+ userId
						+ "\",\"content\":"
						+ content
						+ ",\"flg\":1,\"client\":2,\"errorMsg\":\""
						+ errorMsg + "\"}}";
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// The reply body is read and discarded.
				EntityUtils.toString(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Maps grade and layer to a "start_end" word-id range. For example, gradeId 8 with layer 4
	 * gives "6688_10173". Grades 11 and 12 ignore the layer, and any grade outside 7–12 uses grade
	 * 7's ranges.
	 */
	private String getWordIdStart_end(int gradeId, int layer) {
		String str = null;
		switch (gradeId) {
		case 7:
			if (layer <= 3) {
				str = "4716_5155";
			} else {
				str = "5156_6687";
			}
			break;
		case 8:
		case 9:
		case 10:
			if (layer <= 3) {
				str = "5156_6687";
			} else {
				str = "6688_10173";
			}
			break;
		case 11:
		case 12:
			str = "6688_10173";
			break;
		default:
			if (layer <= 3) {
				str = "4716_5155";
			} else {
				str = "5156_6687";
			}
			break;
		}
		return str;
	}

	/**
	 * mFrom is "init" for the first load, "continue" for the next batch at a layer boundary, and
	 * "again" for the single retry after a failed "continue".
	 */
	class GetQuestionList extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private String start_end;
		private String mFrom;

		public GetQuestionList(String start_end, String from) {
			super();
			this.start_end = start_end;
			this.mFrom = from;
		}

		@Override
		@SuppressLint("WrongThread")
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// The request's layer field is the fixed string "45"; the current layer reaches
				// the server only through the start_end range.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\",\"actionCode\":\"5\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId
										+ "\",\"layer\":\"45\",\"raceType\":\"0\",\"wordId_start_end\":\""
										+ start_end + "\"}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// The old connection manager is kept only when the current client is not the Http
				// singleton. It is shut down after the replacement is in place.
				ClientConnectionManager oldMgr = (AppConstants.httpclient != null
						&& AppConstants.httpclient != Http.getInstance()) ? AppConstants.httpclient
						.getConnectionManager() : null;
				AppConstants.httpclient = Http.getInstance();
				ClientConnectionManager mgr = AppConstants.httpclient
						.getConnectionManager();
				HttpParams clientparams = AppConstants.httpclient.getParams();
				// Builds a DefaultHttpClient over a ThreadSafeClientConnManager, reusing the
				// singleton's params and scheme registry. It is stored in AppConstants.httpclient,
				// so every later request in this activity goes through it.
				AppConstants.httpclient = new DefaultHttpClient(
						new ThreadSafeClientConnManager(clientparams, mgr
								.getSchemeRegistry()), clientparams);
				if (oldMgr != null) {
					oldMgr.shutdown();
				}
				// The 20 s connect, socket and pool timeouts are set on clientparams, the
				// parameter object handed to the new client.
				HttpConnectionParams.setConnectionTimeout(clientparams, 20000);
				HttpConnectionParams.setSoTimeout(clientparams, 20000);
				ConnManagerParams.setTimeout(clientparams, 20000);

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);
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
					if (jo.has("operationCode")) {
						JSONObject codeObj = jo
								.getJSONObject("operationCode");
						int resultCode = codeObj.getInt("resultCode");
						if (1 == resultCode) {
							// On the first load the owned props are fetched alongside showing the
							// first question.
							if ("init".equals(mFrom)) {
								new GetStageProperty().execute();
							}
							JSONObject dataObj = codeObj
									.optJSONObject("data");
							// A successful reply with no data object means there are no more
							// questions, so the race is submitted.
							if (dataObj == null) {
								submitResult();
							} else {
								if (dataObj.has("questionType")) {
									modeType = dataObj.getString("questionType");
									JSONArray questionArr = null;
									// The key of the question array depends on the mode. Any other
									// modeType leaves questionArr null.
									if ("1,2,3".equals(modeType)) {
										questionArr = dataObj
												.getJSONArray("questions");
									} else if ("4".equals(modeType)) {
										questionArr = dataObj
												.getJSONArray("spellQuestions");
									}
									// currentNum is reset here and raised to 0 just below, so each
									// batch is read from its start.
									matchQuestionBeanList.clear();
									currentNum = -1;
									for (int i = 0; i < questionArr.length(); i++) {
										JSONObject questionObj = questionArr
												.getJSONObject(i);
										MatchQuestionBean matchQuestionBean = new MatchQuestionBean();
										if (questionObj.has("answer")) {
											matchQuestionBean
													.setAnswer(questionObj
															.getString("answer"));
										}
										if (questionObj.has("answer1")) {
											matchQuestionBean
													.setAnswer1(questionObj
															.getString("answer1"));
										}
										if (questionObj.has("answer2")) {
											matchQuestionBean
													.setAnswer2(questionObj
															.getString("answer2"));
										}
										if (questionObj.has("answer3")) {
											matchQuestionBean
													.setAnswer3(questionObj
															.getString("answer3"));
										}
										if (questionObj.has("question")) {
											matchQuestionBean
													.setQuestion(questionObj
															.getString("question"));
										}
										if (questionObj.has("shortname")) {
											matchQuestionBean
													.setShortname(questionObj
															.getString("shortname"));
										}

										if (questionObj.has("termId")) {
											matchQuestionBean
													.setTermId(questionObj
															.getString("termId"));
										}
										if (questionObj.has("unitno")) {
											matchQuestionBean
													.setUnitno(questionObj
															.getString("unitno"));
										}
										if (questionObj.has("wordId")) {
											matchQuestionBean
													.setWordId(questionObj
															.getInt("wordId"));
										}
										if (questionObj.has("meaning")) {
											matchQuestionBean
													.setMeaning(questionObj
															.getString("meaning"));
										}
										if (questionObj.has("spell")) {
											matchQuestionBean
													.setSpell(questionObj
															.getString("spell"));
										}
										matchQuestionBeanList
												.add(matchQuestionBean);
									}
									// Worked trace at a layer boundary: getQuestion first lowered
									// answerNum from 45 to 44 and currentNum from 45 to 44. Here
									// currentNum becomes -1 + 1 = 0 and answerNum 44 + 1 = 45, so
									// answer numbering carries on across batches.
									currentNum += 1;
									answerNum += 1;

									if ("init".equals(mFrom)) {
										// The whole-race timer is started only by the first load.
										startRaceTime1();
									}

									if ("1,2,3".equals(modeType)) {
										if ("init".equals(mFrom)) {
											// In mode "1,2,3" the first floor is set here. In
											// spelling mode getSpellQuesByNum sets it when
											// answerNum is 0.
											currentFloor += 1;
										}
										getQuestionByNum(currentNum);
									} else if ("4".equals(modeType)) {
										getSpellQuesByNum(currentNum);
									}

								}
							}
						}
					}
				} else {
					// jo is null only when the request or parsing failed. For "init" only the
					// toast is shown.
					Toast.makeText(mContext, "您的网络环境差，请检查网络环境！",
							Toast.LENGTH_LONG).show();

					// A failed "continue" is retried once as "again", and a failed "again" ends
					// the race with what has been answered.
					if ("continue".equals(mFrom)) {
						String start_end = getWordIdStart_end(gradeId, layer);
						new GetQuestionList(start_end, "again").execute();
					} else if ("again".equals(mFrom)) {
						submitResult();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the user's owned props (User action 5) and fills the three counters and their
	 * labels.
	 */
	class GetStageProperty extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				String params2 = "{\"businessCode\":\"User\",\"actionCode\":\"5\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
						+ userId + "\"}}";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("parameter", params2));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);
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
					// propId 1 is the extra-time card, 2 the skip card and 3 the remove-one card.
					// Entries lacking propId or propNum are ignored.
					JSONArray dataArr = jo
							.getJSONObject("operationCode")
							.getJSONArray("data");
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject itemObj = dataArr.getJSONObject(i);
						if (itemObj.has("propId") && itemObj.has("propNum")) {
							if (itemObj.getInt("propId") == 1) {
								overNum = itemObj.getInt("propNum");
								tv_stageproperty_overtime.setText(String
										.valueOf(overNum));
							}
							if (itemObj.getInt("propId") == 2) {
								skipNum = itemObj.getInt("propNum");
								tv_stageproperty_skip.setText(String
										.valueOf(skipNum));
							}
							if (itemObj.getInt("propId") == 3) {
								delerrorNum = itemObj.getInt("propNum");
								tv_stageproperty_delerror.setText(String
										.valueOf(delerrorNum));
							}
							// propId 5 is matched, but nothing is stored for it.
							if (itemObj.getInt("propId") == 5) {
							}
						}
					}
					// The load dialog is dismissed only when a reply was parsed.
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			MusicUtils.singlePalyer(mContext, "dianji.mp3");
			showoOutDialog("立刻结束测验吗？已使用的心不会恢复哦。", R.drawable.lordetix_blink);
			break;
		case R.id.ib_vol:
			MusicUtils.singlePalyer(mContext, "dianji.mp3");
			// Replays the audio of the current word through openSound, including its fallback
			// path.
			String soundPath = wordDir + currentWord + ".mp3";
			openSound(soundPath);
			break;
		case R.id.tv_option_first:
			// The chosen option is highlighted here; the delayed step in switchResult restores the
			// grey style.
			view.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_first.setTextColor(getResources().getColor(R.color.white));
			switchResult(view);
			break;
		case R.id.tv_option_second:
			view.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_second.setTextColor(getResources().getColor(R.color.white));
			switchResult(view);
			break;
		case R.id.tv_option_third:
			view.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_third.setTextColor(getResources().getColor(R.color.white));
			switchResult(view);
			break;
		case R.id.tv_option_fourth:
			view.setBackgroundResource(R.drawable.vocabulary_button_review);
			tv_option_fourth.setTextColor(getResources().getColor(R.color.white));
			switchResult(view);
			break;
		case R.id.ll_answer_skip:
			MusicUtils.singlePalyer(mContext, "dianji.mp3");
			// A prop works only when no prop was used on this floor, at least one is owned and not
			// all owned ones are spent. If the first check fails an alert is shown; if the owned
			// or spent check fails, only the click sound plays.
			if (isUsedStageProperty) {
				if (skipNum > 0) {
					if (useSkipNum < skipNum) {
						singlePalyer("prop_zhijieguo.mp3");
						isUsedStageProperty = false;
						useSkipNum += 1;
						tv_stageproperty_skip.setText(String.valueOf(skipNum
								- useSkipNum));
						// Skip submits the option whose text equals the right answer, so it counts
						// as a correct answer with combo, score and time bonus.
						if (tv_option_first.getText().toString()
								.equals(currentRightAnswer)) {
							switchResult(tv_option_first);
						} else if (tv_option_second.getText().toString()
								.equals(currentRightAnswer)) {
							switchResult(tv_option_second);
						} else if (tv_option_third.getText().toString()
								.equals(currentRightAnswer)) {
							switchResult(tv_option_third);
						} else if (tv_option_fourth.getText().toString()
								.equals(currentRightAnswer)) {
							switchResult(tv_option_fourth);
						}
					}
				}
			} else {
				showAlertDialog("您本层已经使用过道具啦！ \n无法再用了哦。", R.drawable.lordetix_hand);
			}
			break;
		case R.id.ll_answer_overtime:
			MusicUtils.singlePalyer(mContext, "dianji.mp3");
			if (isUsedStageProperty) {
				if (overNum > 0) {
					if (useOverNum < overNum) {
						singlePalyer("prop_time.mp3");
						isUsedStageProperty = false;
						useOverNum += 1;
						// Adds 3 s to the shared countdown; the next tick shows the new value.
						downCount += 3;
						tv_stageproperty_overtime.setText(String.valueOf(overNum
								- useOverNum));
					}
				}
			} else {
				showAlertDialog("您本层已经使用过道具啦！ \n无法再用了哦。", R.drawable.lordetix_hand);
			}
			break;
		case R.id.ll_answer_delerror:
			MusicUtils.singlePalyer(mContext, "dianji.mp3");
			if (isUsedStageProperty) {
				if (delerrorNum > 0) {
					if (useDelerrorNum < delerrorNum) {
						singlePalyer("prop_boom.mp3");
						isUsedStageProperty = false;
						useDelerrorNum += 1;
						tv_stageproperty_delerror.setText(String
								.valueOf(delerrorNum - useDelerrorNum));
						String first_val = tv_option_first.getText().toString();
						String second_val = tv_option_second.getText()
								.toString();
						String third_val = tv_option_third.getText().toString();
						String fourth_val = tv_option_fourth.getText()
								.toString();
						// Collects every option text that differs from the right answer. With four
						// distinct options this gives three entries.
						alternativeList.clear();
						if (!currentRightAnswer.equals(first_val)) {
							alternativeList.add(first_val);
						}
						if (!currentRightAnswer.equals(second_val)) {
							alternativeList.add(second_val);
						}
						if (!currentRightAnswer.equals(third_val)) {
							alternativeList.add(third_val);
						}
						if (!currentRightAnswer.equals(fourth_val)) {
							alternativeList.add(fourth_val);
						}
						Random rand = new Random();
						// Picks one wrong option at random. For example, options "a","b","c","d"
						// with right answer "c" give [a,b,d], and index 2 hides the fourth option.
						int index = rand.nextInt(3);
						String errorAnswer = alternativeList.get(index);
						// The first option whose text matches, checked from first to fourth, is
						// hidden.
						if (first_val.equals(errorAnswer)) {
							tv_option_first.setVisibility(View.INVISIBLE);
						} else if (second_val.equals(errorAnswer)) {
							tv_option_second.setVisibility(View.INVISIBLE);
						} else if (third_val.equals(errorAnswer)) {
							tv_option_third.setVisibility(View.INVISIBLE);
						} else if (fourth_val.equals(errorAnswer)) {
							tv_option_fourth.setVisibility(View.INVISIBLE);
						}
					}
				}
			} else {
				showAlertDialog("您本层已经使用过道具啦！ \n无法再用了哦。", R.drawable.lordetix_hand);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reached from an option tap or from the skip prop. It grades the answer at once and queues
	 * the move to the next question 1600 ms later.
	 */
	public void switchResult(View view) {
		// Both the countdown and the question timer stop while feedback is shown; getQuestionByNum
		// and getSpellQuesByNum start them again.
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
		// Options are hidden during feedback, leaving the right answer (and the wrong choice when
		// there is one) on screen.
		tv_option_first.setVisibility(View.GONE);
		tv_option_second.setVisibility(View.GONE);
		tv_option_third.setVisibility(View.GONE);
		tv_option_fourth.setVisibility(View.GONE);
		v_third_fourth.setVisibility(View.GONE);
		v_last.setVisibility(View.GONE);
		v_zhanwei.setVisibility(View.VISIBLE);

		TextView selectView = (TextView) view;
		tv_answer_right.setVisibility(View.VISIBLE);

		selectStr = selectView.getText().toString();
		MatchWordInfoBean matchWordInfoBean = new MatchWordInfoBean();
		// Integer.valueOf needs currentTermId and currentUnitno to be numeric strings.
		matchWordInfoBean.setWord_id(String.valueOf(currentWordId));
		matchWordInfoBean.setWrodmean(currentWordMean);
		matchWordInfoBean.setSpell(currentWord);
		matchWordInfoBean.setTermId(Integer.valueOf(currentTermId));
		matchWordInfoBean.setUnitno(Integer.valueOf(currentUnitno));

		// For a listening question the spoken word is revealed with the result.
		if (questionType == 3) {
			tv_word.setText(currentWord);
			tv_word.setVisibility(View.VISIBLE);
		}

		if (selectStr.equals(currentRightAnswer)) {
			matchWordInfoBean.setRight_count(1);
			comboNum += 1;
			if (comboNum > comboNumMax) {
				comboNumMax = comboNum;
			}

			// Right-answer time bonus. Mode "1,2,3" gives +3 s on floors 1–4, +1 s on floors 5–10
			// and nothing on 11–20. Spelling mode gives +3 s on floors 1–3, +1 s on floors 4–10
			// and nothing on floor 11.
			if ("1,2,3".equals(modeType)) {
				if (currentFloor > 0 && currentFloor < 5) {
					downCount += 3;
					tv_changetime.setText("+3s");
				} else if (currentFloor > 4 && currentFloor < 11) {
					downCount += 1;
					tv_changetime.setText("+1s");
				} else if (currentFloor > 10 && currentFloor < 21) {
				}
			} else if ("4".equals(modeType)) {
				if (currentFloor > 0 && currentFloor < 4) {
					downCount += 3;
					tv_changetime.setText("+3s");
				} else if (currentFloor > 3 && currentFloor < 11) {
					downCount += 1;
					tv_changetime.setText("+1s");
				} else if (currentFloor == 11) {
				}
			}

			// Score grows with the streak. In mode "1,2,3" three right answers in a row give 15 +
			// 17 + 18 = 50, and every answer from the fifth in a streak adds 20. In spelling mode
			// the steps are 15, 16, then 17.
			if ("1,2,3".equals(modeType)) {
				matchWordInfoBean.setFlg(questionType);
				switch (comboNum) {
				case 1:
					totalScore += 15;
					break;
				case 2:
					totalScore += 17;
					break;
				case 3:
					totalScore += 18;
					break;
				case 4:
					totalScore += 19;
					break;

				default:
					totalScore += 20;
					break;
				}
			} else if ("4".equals(modeType)) {
				matchWordInfoBean.setFlg(4);
				switch (comboNum) {
				case 1:
					totalScore += 15;
					break;
				case 2:
					totalScore += 16;
					break;
				default:
					totalScore += 17;
					break;
				}
			}

			showExpressionDialog(v_expression, R.drawable.answer_right);
			// Streaks 1 to 5 each have their own sound; longer streaks pick one of three sounds at
			// random.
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
				int index3 = rand.nextInt(3);
				switch (index3) {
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
		} else {
			matchWordInfoBean.setRight_count(0);
			// A wrong answer breaks the streak, so the next right answer scores 15 again.
			comboNum = 0;

			// Wrong-answer penalty in mode "1,2,3": -3 s on floors 1–10 and -6 s on floors 11–20.
			if ("1,2,3".equals(modeType)) {
				matchWordInfoBean.setFlg(questionType);
				if (currentFloor > 0 && currentFloor < 5) {
					downCount -= 3;
					tv_changetime.setText("-3s");
				} else if (currentFloor > 4 && currentFloor < 11) {
					downCount -= 3;
					tv_changetime.setText("-3s");
				} else if (currentFloor > 10 && currentFloor < 21) {
					downCount -= 6;
					tv_changetime.setText("-6s");
				}
			} else if ("4".equals(modeType)) {
				// In spelling mode a miss reveals the meaning and the correct word. The penalty is
				// -3 s from floor 4 on.
				tv_word.setText(currentWordMean);
				tv_word.setVisibility(View.VISIBLE);
				tv_volwords.setText(currentWord);
				matchWordInfoBean.setFlg(4);
				if (currentFloor > 0 && currentFloor < 4) {
					// 前三层答错不扣时间
				} else if (currentFloor > 3 && currentFloor < 11) {
					downCount -= 3;
					tv_changetime.setText("-3s");
				} else if (currentFloor == 11) {
					downCount -= 3;
					tv_changetime.setText("-3s");
				}
			}

			tv_answer_wrong.setText(selectStr);
			tv_answer_wrong.setVisibility(View.VISIBLE);
			showExpressionDialog(v_expression, R.drawable.answer_wrong);
			singlePalyer("C_combo_cuo.mp3");
		}

		// Worked example: downCount 24.5 and totalTime 30 give 0.8167, which formats as "82%",
		// parses back to 0.82 and sets progress 82. A negative value shows as 0.
		if (downCount < 0) {
			tv_downcount.setText("0s");
			answer_progressBar.setProgress(0);
		} else {
			tv_downcount.setText(downCount + "s");
			String progress = format.format(downCount / totalTime);
			try {
				answer_progressBar.setProgress(Math.round(format.parse(progress).floatValue() * 100));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		textView_titler.setText("当前积分" + totalScore);
		// The bean is recorded after the streak and time changes; submitResult and the error list
		// read this list.
		wordInfoList.add(matchWordInfoBean);

		// A local Timer, separate from the countdown field, runs the transition after 1600 ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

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
						textView.setTextColor(getResources().getColor(
								R.color.answer_option));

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

						// Clearing selectStr tells submitResult that this answer is already
						// included in answerNum.
						selectStr = "";
						currentNum += 1;

						answerNum += 1;

						if ("1,2,3".equals(modeType)) {
							// 180 answers are four batches of 45, after which the race is
							// submitted.
							if (180 == answerNum) {
								submitResult();
							} else {
								// A floor ends when the question just finished was listening type
								// 3 and the answer count is a multiple of 3. For example,
								// answerNum 9 after the third listening question of floor 1 gives
								// +2 s and the floor dialog.
								if (answerNum % 3 == 0) {
									if (questionType == 3) {
										currentFloor += 1;
										downCount += 2;
										tv_changetime.setText("+2s");
										// The dialog shows the next floor number, but the counter
										// is put back because getQuestionByNum raises currentFloor
										// when questionType wraps to 1.
										Dialog dialog = showGoupFloor("恭喜进入第 "
												+ currentFloor + " 层");
										currentFloor -= 1;

										// The dialog is shown only while the activity is still
										// alive; the 1600 ms dismissal still runs.
										if (!isFinishing()) {
											dialog.show();
										}
										Timer timer = new Timer();
										timer.schedule(
												new TimerTask() {

													@Override
													public void run() {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																dialog.dismiss();
																getQuestion();
															}
														});
													}

												}, 1600);
									} else {
										getQuestion();
									}
								} else {
									getQuestion();
								}
							}
						} else if ("4".equals(modeType)) {
							// Spelling mode changes floor every nine answers. Here too the counter
							// is restored, and getSpellQuesByNum raises it for real.
							if (answerNum % 9 == 0) {
								currentFloor += 1;
								downCount += 2;
								tv_changetime.setText("+2s");
								Dialog dialog = showGoupFloor("恭喜进入第 " + currentFloor
										+ " 层");
								currentFloor -= 1;
								dialog.show();
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												dialog.dismiss();
												getSpellQuesByNum(currentNum);
											}
										});
									}

								}, 1600);
							} else {
								getSpellQuesByNum(currentNum);
							}
						}
					}
				});
			}
		}, 1600);
	}

	/**
	 * Next step in mode "1,2,3": submit when time is out, fetch a new batch at a layer boundary,
	 * or otherwise show the next question of the current batch.
	 */
	private synchronized void getQuestion() {
		tv_changetime.setText("");
		// Covers a countdown pushed below zero by a penalty, which the ticker itself never
		// submits.
		if (downCount == 0 || downCount < 0) {
			submitResult();
		} else {
			// At 45, 90 and 135 answers the next layer's batch is fetched. Both counters are
			// stepped back by one because GetQuestionList's success path raises them again.
			if (answerNum == 45 || answerNum == 90 || answerNum == 135) {
				layer += 1;
				currentNum -= 1;
				answerNum -= 1;
				String start_end = getWordIdStart_end(gradeId, layer);
				new GetQuestionList(start_end, "continue").execute();
			} else {
				// If the batch ran out before a boundary, nothing is shown and the race waits for
				// the countdown.
				if (currentNum < matchQuestionBeanList.size()) {
					getQuestionByNum(currentNum);
				}
			}
		}
	}

	/**
	 * Shows a right or wrong face just below TargView. A fresh popup replaces the field each time.
	 */
	public void showExpressionDialog(View TargView, int resId) {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_expression, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ImageView iv_expression = (ImageView) view
				.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);

		TextView tv_comboNum = (TextView) view.findViewById(R.id.tv_comboNum);
		// The streak badge appears from the second right answer on, for example "x3".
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
		popupWindow.showAsDropDown(TargView, 0, 0);
	}

	/**
	 * Shows spelling question num. It also ends the race when time is out or the batch is used up,
	 * since spelling mode never fetches another batch.
	 */
	private void getSpellQuesByNum(int num) {
		tv_changetime.setText("");
		if (downCount == 0 || downCount < 0
				|| num >= matchQuestionBeanList.size()) {
			submitResult();
		} else {
			MatchQuestionBean matchQuestionBean = matchQuestionBeanList.get(num);
			String question = matchQuestionBean.getQuestion();
			String answer = matchQuestionBean.getAnswer();
			String answer1 = matchQuestionBean.getAnswer1();
			String answer2 = matchQuestionBean.getAnswer2();
			String answer3 = matchQuestionBean.getAnswer3();
			currentWordId = matchQuestionBean.getWordId();
			currentWord = matchQuestionBean.getSpell();
			currentTermId = matchQuestionBean.getTermId();
			currentUnitno = matchQuestionBean.getUnitno();
			currentWordMean = matchQuestionBean.getMeaning();

			// Every ninth answer starts a new floor and resets the stage count. At answerNum 0 the
			// prop flag keeps its initial true; at answerNum 9 it becomes true again, currentFloor
			// rises to 2 and currentBarrier ends at 1.
			if (answerNum % 9 == 0) {
				if (answerNum == 0) {

				} else {
					isUsedStageProperty = true;
				}
				currentFloor += 1;
				currentBarrier = 0;
			}

			currentBarrier += 1;

			ib_vol.setVisibility(View.VISIBLE);
			tv_volwords.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			tv_volwords.setText(question);
			currentWordMean = matchQuestionBean.getMeaning();

			// The word's audio plays as the question appears, using currentWord set above.
			String soundPath2 = wordDir + currentWord + ".mp3";
			openSound(soundPath2);
			Random rand2 = new Random();
			// The right answer goes into a random slot from 0 to 3, and answer1–answer3 fill the
			// other slots in order.
			int index = rand2.nextInt(4);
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
			tv_answer_right.setText(currentRightAnswer);

			vol_word = currentWord;
			String soundPath = wordDir + vol_word + ".mp3";
			openSound(soundPath);
			tv_answer_floor.setText(Html
					.fromHtml("\u7b2c<font color='#FFD400'>" + currentFloor
							+ "</font>\u5c42"));
			tv_answer_barrier.setText(Html
					.fromHtml("\u7b2c<font color='#FFD400'>" + currentBarrier
							+ "</font>\u5173"));

			// The countdown resumes from the shared downCount, not from a fresh 30 s.
			startDownCount();
			startRaceTime();
		}
	}

	/**
	 * Shows question num of the current batch for mode "1,2,3". The guard checks currentNum, which
	 * every caller passes as num.
	 */
	public void getQuestionByNum(int num) {
		if (currentNum < matchQuestionBeanList.size()) {
			MatchQuestionBean matchQuestionBean = matchQuestionBeanList.get(num);
			String question = matchQuestionBean.getQuestion();
			String answer = matchQuestionBean.getAnswer();
			String answer1 = matchQuestionBean.getAnswer1();
			String answer2 = matchQuestionBean.getAnswer2();
			String answer3 = matchQuestionBean.getAnswer3();

			currentWordId = matchQuestionBean.getWordId();
			currentTermId = matchQuestionBean.getTermId();
			currentUnitno = matchQuestionBean.getUnitno();
			// The type advances at answers 0, 3, 6, 9 and so on: answerNum 0 gives type 1, 3 gives
			// type 2, 6 gives type 3, and 9 wraps to type 1 with a new floor, stage 1 and the prop
			// allowed again. Each floor therefore has three questions of each type.
			if (answerNum % 3 == 0) {
				if (questionType == 3) {
					isUsedStageProperty = true;
					currentFloor += 1;
					currentBarrier = 0;
					questionType = 1;
				} else {
					questionType += 1;
				}
			}

			currentBarrier += 1;

			if (questionType == 1) {
				tv_content.setVisibility(View.VISIBLE);
				ib_vol.setVisibility(View.GONE);

				// Type 1 reverses the pairing: the answer text is the prompt and the item's
				// question text is the right option.
				tv_content.setText(answer);
				alternativeList.clear();
				Random rand = new Random();
				// Draws three distinct distractor question texts from list positions 0–44,
				// skipping the right one. The loop repeats until three are found.
				while (alternativeList.size() != 3) {
					int position = rand.nextInt(45);
					String question1 = matchQuestionBeanList.get(position)
							.getQuestion();
					if (!alternativeList.contains(question1)
							&& !question.equals(question1)) {
						alternativeList.add(question1);
					}
				}
				// The right option goes into a random slot; distractors fill the others.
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
				tv_content.setVisibility(View.VISIBLE);
				ib_vol.setVisibility(View.GONE);
				tv_content.setText(question);
				Random rand = new Random();
				int index = rand.nextInt(4);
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
				ib_vol.setVisibility(View.VISIBLE);
				tv_content.setVisibility(View.GONE);
				vol_word = question;
				Random rand = new Random();
				int index = rand.nextInt(4);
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

				String soundPath = wordDir + vol_word + ".mp3";
				openSound(soundPath);
			}
			tv_answer_floor.setText(Html
					.fromHtml("\u7b2c<font color='#FFD400'>" + currentFloor
							+ "</font>\u5c42"));
			tv_answer_barrier.setText(Html
					.fromHtml("\u7b2c<font color='#FFD400'>" + currentBarrier
							+ "</font>\u5173"));

			// Restarts the 0.5 s countdown from the current downCount and resumes the per-question
			// timer.
			startDownCount();
			startRaceTime();
		}
	}

	/**
	 * Confirmation before quitting. Confirm submits the race through submitResult; cancel only
	 * closes the dialog while the countdown keeps running.
	 */
	public void showoOutDialog(String msg, int resId) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_confirm);

		ImageView iv_expression = (ImageView) d
				.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);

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

	public void showAlertDialog(String msg, int resId) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_alert);

		Window window = d.getWindow();
		LayoutParams lp = window.getAttributes();
		// The alert window's attributes are set to 84 % of screen width and 48 % of height.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		lp.width = (int) (0.84 * width);
		lp.height = (int) (0.48 * height);

		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);

		ImageView iv_expression = (ImageView) d
				.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);

		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);

		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Builds the floor-change dialog without showing it; switchResult shows it and dismisses it
	 * 1600 ms later.
	 */
	public Dialog showGoupFloor(String current_floor) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_goupfloor);

		TextView tv_current_floor = (TextView) d
				.findViewById(R.id.tv_current_floor);
		tv_current_floor.setText(current_floor);

		Window window = d.getWindow();
		LayoutParams lp = window.getAttributes();
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		lp.width = (int) (0.8 * width);
		lp.height = (int) (0.26 * height);

		return d;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the same quit confirmation as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showoOutDialog("立刻结束测验吗？已使用的心不会恢复哦。", R.drawable.lordetix_blink);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void openSound(String soundPath) {
		File soundFile = new File(soundPath); // 查看本地是否存在音乐文件,如果不存在播放在线文件
		// When the local file is missing, the path is rebuilt from the term entry whose id matches
		// currentTermId.
		if (!soundFile.exists()) {
			if (TAMObj != null && TAMObj.has("term")) {
				try {
					JSONObject termObj = TAMObj.getJSONObject("term");
					if (termObj.has("termInfo")) {
						JSONArray termInfoArr = termObj.getJSONArray("termInfo");
						for (int i = 0; i < termInfoArr.length(); i++) {
							JSONObject termInfoObj = termInfoArr
									.getJSONObject(i);
							if (termInfoObj.has("id")) {
								int termId = termInfoObj.getInt("id");
								if (Integer.valueOf(currentTermId) == termId) {
									// The word is turned into a file name. For example, "What's
									// up?" becomes "What_s_up-": spaces and apostrophes become
									// "_", "?" becomes "-", runs of three or more dots become "__"
									// and other dots become "-".
									String spell = currentWord
											.replaceAll("\\.\\.\\.+", "__")
											.replaceAll(" +", "_")
											.replaceAll("\\.+", "-")
											.replaceAll("'+", "_")
											.replaceAll("\\?+", "-")
											.replaceAll("\\!+", "-");
									// The fallback path is
									// shortname/unit<unitno>/learnword/mp3/<spell>.mp3. Without a
									// shortname the local path is kept.
									if (termInfoObj.has("shortname")) {
										soundPath = termInfoObj
												.getString("shortname")
												+ "/unit"
												+ currentUnitno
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

		// Music and the countdown sound are paused so the word is heard; they resume on
		// completion.
		if (loopPlayer != null) {
			loopPlayer.pause();
		}
		if (downCountPlayer != null) {
			downCountPlayer.pause();
		}

		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset clears the previous source so the same player can be reused for each word.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(soundPath);
			// Preparation is asynchronous and playback starts in onPrepared, so this call returns
			// before the sound plays.
			mediaPlayer.prepareAsync();

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
			// If setting up the player fails, the paused background sounds are resumed at once.
			if (loopPlayer != null) {
				loopPlayer.start();
			}
			if (downCountPlayer != null) {
				downCountPlayer.start();
			}
		}
	}

	/**
	 * Replaces any running countdown with a ticker whose first tick is 500 ms away and which then
	 * ticks every 500 ms.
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

					@Override
					public void run() {
						// Each tick removes half a second on the UI thread.
						downCount -= 0.5;
						// From 5 s down to just above 0 the countdown sound is started when no
						// countdown player exists. That player clears itself on completion, so the
						// sound repeats while the time stays in this range.
						if (downCount == 5 || downCount > 0 && downCount < 5) {
							if (downCountPlayer == null) {
								downCountPalyer("timer.mp3");
							}
						}
						// Only an exact 0 ends the race here; a value already below zero is left
						// to getQuestion or getSpellQuesByNum.
						if (downCount == 0) {
							if (timer != null) {
								try {
									timer.cancel();
								} catch (Exception e) {
								}
							}
							submitResult();
						} else if (downCount > 0) {
							tv_downcount.setText(downCount + "s");
							String progress = format.format(
									downCount / (float) totalTime);
							try {
								answer_progressBar.setProgress(Math.round(format
										.parse(progress).floatValue() * 100));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}, 500, 500);
	}

	public void submitResult() {
		// The quick check and the synchronized recheck together make sure only the first caller
		// submits.
		if (isOver) {
			return;
		}
		synchronized (this) {
			if (isOver) {
				return;
			}
			isOver = true;
			tv_downcount.setText("0s");
			answer_progressBar.setProgress(0);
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

			// The countdown sound is stopped and released; onDestroy releases the other players.
			if (downCountPlayer != null) {
				if (downCountPlayer.isPlaying()) {
					downCountPlayer.stop();
				}
				downCountPlayer.release();
				downCountPlayer = null;
			}
			try {
				// Each answer becomes {word_id, right_count, flg}, and the right answers are
				// counted along the way.
				JSONArray wordInfoArr = new JSONArray();
				int answerRight = 0;
				for (int i = 0; i < wordInfoList.size(); i++) {
					MatchWordInfoBean matchWordInfoBean = wordInfoList.get(i);
					int rightCount = matchWordInfoBean.getRight_count();
					if (rightCount == 1) {
						answerRight += 1;
					}
					JSONObject wordInfoObj = new JSONObject();
					wordInfoObj.put("word_id", matchWordInfoBean.getWord_id());
					wordInfoObj.put("right_count", rightCount);
					wordInfoObj.put("flg", matchWordInfoBean.getFlg());
					wordInfoArr.put(wordInfoObj);
				}
				String wordInfo = wordInfoArr.toString();
				// Prop usage is always sent for ids 1, 2 and 3, with a count of 0 when a prop was
				// not used.
				JSONArray propsArr = new JSONArray();
				JSONObject stagePropert1 = new JSONObject();
				stagePropert1.put("prop_id", 1);
				stagePropert1.put("num", useOverNum);
				JSONObject stagePropert2 = new JSONObject();
				stagePropert2.put("prop_id", 2);
				stagePropert2.put("num", useSkipNum);
				JSONObject stagePropert3 = new JSONObject();
				stagePropert3.put("prop_id", 3);
				stagePropert3.put("num", useDelerrorNum);
				propsArr.put(stagePropert1);
				propsArr.put(stagePropert2);
				propsArr.put(stagePropert3);
				String props = propsArr.toString();

				// Ticked milliseconds become seconds with one decimal; for example, 12300 ms gives
				// 12.3.
				BigDecimal b = new BigDecimal(useRaceTime / 1000f);
				double answertime = b.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				int answercount, answerright, answerLayer, raceTime;
				// A set selectStr means the last answer was given but its delayed step has not run
				// yet. For example, quitting during the pause after the 10th answer gives
				// answerNum 9, so 10 is sent.
				if (TextUtils.isEmpty(selectStr)) {
					answercount = answerNum;
				} else {
					answercount = answerNum + 1;
				}
				answerright = answerRight;
				answerLayer = currentFloor;

				if (raceTimer != null) {
					try {
						raceTimer.cancel();
					} catch (Exception e) {
					}
				}

				JSONObject raceObj = new JSONObject();
				raceObj.put("classRace_id", classRace_id);
				raceObj.put("schoolRace_id", schoolRace_id);
				String race_id = raceObj.toString();
				String fromWhere = "android";

				// Total race time is rounded to whole seconds; for example, 95400 ms gives 95.
				BigDecimal b1 = new BigDecimal(useRaceTime1 / 1000f);
				raceTime = b1.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				// The score submission and the usage-time report are started one after the other
				// without waiting for each other.
				new SubmitResult(totalScore, wordInfo, props, answertime,
						answercount, answerright, answerLayer, raceTime,
						race_id, fromWhere).execute();
				new saveTime().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the final result and, once it has a reply, shows the summary dialog or reports a
	 * failure.
	 */
	class SubmitResult extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private int credit;
		private String wordInfo;
		private String props;
		private double answertime;
		private int answercount;
		private int answerright;
		private int answerLayer;
		private int raceTime;
		private String race_id;
		private String fromWhere;
		private String estr = "";

		public SubmitResult(int credit, String wordInfo, String props,
				double answertime, int answercount, int answerright,
				int answerLayer, int raceTime, String race_id, String fromWhere) {
			super();
			this.credit = credit;
			this.wordInfo = wordInfo;
			this.props = props;
			this.answertime = answertime;
			this.answercount = answercount;
			this.answerright = answerright;
			this.answerLayer = answerLayer;
			this.raceTime = raceTime;
			this.race_id = race_id;
			this.fromWhere = fromWhere;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog may already be up; it is shown only when hidden.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The numeric values are each passed through Des.strEnc as strings, while
				// wordInfo, props and race_id are inserted as raw JSON.
				String params2 = "{\"businessCode\":\"Practice\",\"actionCode\":\"6\",\"actionStatus\":\"0\",\"operationCode\":{"
						+ "\"userId\":\""
						+ userId
						+ "\","
						+ "\"credit\":\""
						+ Des.strEnc(String.valueOf(credit))
						+ "\","
						+ "\"wordInfo\":"
						+ wordInfo
						+ ","
						+ "\"props\":"
						+ props
						+ ","
						+ "\"answertime\":\""
						+ Des.strEnc(String.valueOf(answertime))
						+ "\","
						+ "\"answercount\":\""
						+ Des.strEnc(String.valueOf(answercount))
						+ "\","
						+ "\"answerright\":\""
						+ Des.strEnc(String.valueOf(answerright))
						+ "\","
						+ "\"answerLayer\":\""
						+ Des.strEnc(String.valueOf(answerLayer))
						+ "\","
						+ "\"raceTime\":\""
						+ Des.strEnc(String.valueOf(raceTime))
						+ "\",\"race_id\":"
						+ race_id
						+ ",\"fromWhere\":\""
						+ fromWhere
						+ "\""
						+ "}}";

				nameValuePairs
						.add(new BasicNameValuePair("parameter", params2));
				nameValuePairs.add(new BasicNameValuePair(
						"JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);
				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				estr = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			try {
				String message = "";
				String rightRate;
				double avgtime;
				// With no answers the rate is "0%" and the average time 0, which avoids dividing
				// by zero.
				if (answercount != 0) {
					NumberFormat f = NumberFormat.getPercentInstance();
					f.setMaximumFractionDigits(2);
					rightRate = f.format(answerright / (double) answercount);
					try {
						// A whole percent gets ".00" appended: 9 of 10 gives "90%", which becomes
						// "90.00%". 2 of 3 gives "66.67%", which fails Integer.valueOf and stays
						// "66.67%".
						rightRate = rightRate.replace("%", "");
						Integer.valueOf(rightRate);
						rightRate = rightRate + ".00%";
					} catch (Exception e) {
						rightRate = rightRate + "%";
					}
					// Average seconds per answer with one decimal; for example, 25.0 s over 10
					// answers gives 2.5.
					avgtime = new BigDecimal((float) answertime / answercount)
							.setScale(1, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
				} else {
					rightRate = "0%";
					avgtime = 0;
				}
				if (jo != null) {
					if (jo.has("operationCode")) {
						int resultCode = jo.getJSONObject(
								"operationCode").getInt(
								"resultCode");
						// Result codes 2 to 5 add a notice to the dialog; any other code shows the
						// dialog without one.
						switch (resultCode) {
						case 2:
							message = "用户没有登录";
							break;
						case 3:
							message = "成绩已经保存成功，请勿重复提交";
							break;
						case 4:
							message = "系统检测本次成绩异常，如有疑问请联系客服。";
							break;
						case 5:
							message = "竞赛次数已用完,请明天再来挑战。";
							break;
						default:
							break;
						}
						// The summary is shown whenever the reply has an operationCode, whatever
						// its resultCode.
						showMatchResultDialog(R.drawable.lordetix_result,
								answerLayer, credit, answerright, answercount,
								rightRate, String.valueOf(comboNumMax),
								String.valueOf(avgtime), message);

						// A flagged result is reported with an empty errorMsg.
						if (!TextUtils.isEmpty(message)) {
							new SaveErrorReason(wordInfo, "").execute();
						}
					}
				} else {
					// With no parsed reply no dialog is shown. The error report carries the
					// exception message, or "" if only the parse failed.
					new SaveErrorReason(wordInfo, estr).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showMatchResultDialog(int resId, int floor, int currentscore,
			int rightnum, int totalnum, String rightrate, String combonummax,
			String avgtime, String exMsg) {
		// Background music is stopped and released before the success sound plays.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
		singlePalyer("practice_chenggong.mp3");
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_matchresult);

		Window window = d.getWindow();
		LayoutParams lp = window.getAttributes();
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// The dialog is 84 % of screen width and 88 % of height, anchored to the top, and its
		// picture is 73 % of screen width.
		lp.width = (int) (0.84 * width);
		lp.height = (int) (0.88 * height);
		lp.gravity = Gravity.TOP;

		ImageView iv_expression = (ImageView) d
				.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_expression
				.getLayoutParams();
		params.width = (int) (0.73 * width);
		iv_expression.setLayoutParams(params);

		TextView tv_answer_floor = (TextView) d
				.findViewById(R.id.tv_answer_floor);
		tv_answer_floor.setText(String.valueOf(floor));

		TextView tv_currentscore = (TextView) d
				.findViewById(R.id.tv_currentscore);
		tv_currentscore.setText(String.valueOf(currentscore));

		TextView tv_rightnum = (TextView) d.findViewById(R.id.tv_rightnum);
		tv_rightnum.setText(String.valueOf(rightnum));

		TextView tv_totalnum = (TextView) d.findViewById(R.id.tv_totalnum);
		tv_totalnum.setText(new StringBuilder().append("/").append(totalnum)
				.toString());

		TextView tv_rightrate = (TextView) d.findViewById(R.id.tv_rightrate);
		tv_rightrate.setText(rightrate);

		TextView tv_combonummax = (TextView) d
				.findViewById(R.id.tv_combonummax);
		tv_combonummax.setText(combonummax);

		TextView tv_avgtime = (TextView) d.findViewById(R.id.tv_avgtime);
		tv_avgtime.setText(avgtime);

		TextView tv_abnormal = (TextView) d.findViewById(R.id.tv_abnormal);
		if (!TextUtils.isEmpty(exMsg)) {
			tv_abnormal.setVisibility(View.VISIBLE);
			tv_abnormal.setText(exMsg);
		} else {
			tv_abnormal.setVisibility(View.GONE);
		}

		TextView tv_lookerror = (TextView) d.findViewById(R.id.tv_lookerror);
		TextView tv_dialog_back = (TextView) d
				.findViewById(R.id.tv_dialog_back);

		tv_lookerror.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				finish();
				// Builds the list of wrong answers with one entry per spelling, keeping the first
				// wrong bean for each word, and passes it to the error-word screen.
				ArrayList<MatchWordInfoBean> errorList = new ArrayList<MatchWordInfoBean>();
				for (int i = 0; i < wordInfoList.size(); i++) {
					MatchWordInfoBean wordInfoBean = wordInfoList.get(i);
					String word = wordInfoBean.getSpell();
					int rightCount = wordInfoBean.getRight_count();
					if (rightCount == 0) {
						boolean flag = true;
						for (int x = 0; x < errorList.size(); x++) {
							MatchWordInfoBean infoBean = errorList.get(x);
							String tmp = infoBean.getSpell();
							if (word.equals(tmp)) {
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
				finish();
			}
		});

		LinearLayout ll_partright = (LinearLayout) d
				.findViewById(R.id.ll_partright);
		LinearLayout ll_allright = (LinearLayout) d
				.findViewById(R.id.ll_allright);

		TextView tv_dialog_back1 = (TextView) d
				.findViewById(R.id.tv_dialog_back1);

		// Both spellings of a full score show the all-right layout with its own close button;
		// anything else shows the partial layout.
		if ("100%".equals(rightrate) || "100.00%".equals(rightrate)) {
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
	 * Continues the per-question total; useRaceTime is never reset, so it sums the open time of
	 * every question.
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
				// Runs on the Timer thread, adding 100 for each 100 ms tick.
				useRaceTime += 100;
			}
		}, 100, 100);
	}

	private void startRaceTime1() {
		// Started once, on the first load, and stopped only by submitResult or onDestroy, so it
		// also keeps counting while the activity is stopped.
		raceTimer1 = new Timer();
		raceTimer1.schedule(new TimerTask() {

			@Override
			public void run() {
				useRaceTime1 += 100;
			}
		}, 100, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels all three timers and releases every player, so no tick or sound survives the
		// activity.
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
		if (downCountPlayer != null) {
			downCountPlayer.release();
			downCountPlayer = null;
		}
	}

	public void loopPlayer() {
		try {
			// Background music plays only when the saved switch_bgvol flag is true, which is also
			// its default. race.wav from assets loops until stopped.
			if (userDetails.getBoolean("switch_bgvol", true)) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor fileDescriptor = getResources().getAssets()
						.openFd("race.wav");
				loopPlayer.reset();
				loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
				loopPlayer.setLooping(true);
				loopPlayer.prepare();
				loopPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void singlePalyer(String song) {
		try {
			// Plays one asset effect. A new call stops the one in progress, and completion
			// releases the player so the next call creates a fresh one.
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
			singlePlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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

	public void downCountPalyer(String song) {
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
			// On completion the player is released and set to null, which lets the next countdown
			// tick in the last five seconds start the sound again.
			downCountPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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

	@Override
	protected void onRestart() {
		super.onRestart();
		// After returning from the background, a race still in progress gets its sounds back and
		// its countdown and question timers restarted from the current values.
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
		MobclickAgent.onResume(this);
		try {
			// Formatting and parsing back drops whatever precision AppConstants.Time_format does
			// not hold. Each resume overwrites OperationStarttime and fetches the server start
			// time again.
			SimpleDateFormat formatter = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			long millionSeconds = formatter.parse(str).getTime();
			OperationStarttime = millionSeconds;

			new serverStarttimeTask().execute();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (loopPlayer != null && loopPlayer.isPlaying()) {
			loopPlayer.pause();
		}
		if (downCountPlayer != null && downCountPlayer.isPlaying()) {
			downCountPlayer.pause();
		}
		// The countdown and question timer stop while the activity is hidden; exceptions from
		// either cancel are swallowed.
		try {
			timer.cancel();
			raceTimer.cancel();
		} catch (Exception e) {
		}
	}

	public JSONObject readJsonObj(File file) {
		JSONObject jsonObj = null;
		FileInputStream inputStream = null;
		ByteArrayOutputStream outBuffer = null;
		try {
			// Reads the whole file in 1 KB chunks and parses it. Any failure returns null.
			byte[] buffer = new byte[1024];
			int len = 0;
			inputStream = new FileInputStream(file);
			outBuffer = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				outBuffer.write(buffer, 0, len);
			}
			jsonObj = new JSONObject(outBuffer.toString());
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
			if (outBuffer != null) {
				try {
					outBuffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObj;
	}

	// 分段输出过长的日志
	public static void i(String tag, String msg) {
		// Each piece is 2001 minus the tag length; for example, a 21-character tag gives
		// 1980-character pieces, all logged at error level.
		int max_str_length = 2001 - tag.length();
		for (; msg.length() > max_str_length; msg = msg
				.substring(max_str_length)) {
			Log.e(tag, msg.substring(0, max_str_length));
		}
		Log.e(tag, msg);
	}

	/**
	 * Reports how long the screen was used: from OperationStarttime, set in onResume, until this
	 * task runs, together with serverStarttime.
	 */
	class saveTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		public saveTime() {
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
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							AppConstants.Time_format);
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					long millionSeconds = formatter.parse(str).getTime();
					Operationendtime = millionSeconds;
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Duration in whole seconds; for example, times 330 500 ms apart give 330.
				long duration = (Operationendtime - OperationStarttime) / (1000);

				// moduleId 2 and client 3 are sent as fixed values, and unitId is empty.
				String params2 = "{\"businessCode\":\"Practice\",\"actionCode\":\"23\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
						+ userId
						+ "\",\"moduleId\":\"2\",\"unitId\":\"\",\"startTime\":\""
						+ OperationStarttime
						+ "\",\"endTime\":\""
						+ Operationendtime
						+ "\",\"duration\":\""
						+ duration
						+ "\",\"client\":\"3\",\"serverStartTime\":\""
						+ serverStarttime + "\"}}";

				nameValuePairs
						.add(new BasicNameValuePair("parameter", params2));
				nameValuePairs.add(new BasicNameValuePair(
						"JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);

				jo = new JSONObject(result);
			} catch (Exception e) {
			}
			// The reply is parsed but not used, and every exception here is silently ignored.
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

	public class serverStarttimeTask extends
			module.common.task.AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads serverTimes from the server-time endpoint into serverStarttime. A null reply
			// or a missing key leaves the previous value.
			String json = MyHttpUtils
					.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes");
			if (json != null) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.has("serverTimes")) {
						serverStarttime = jo.getLong("serverTimes");
						serverStarttime = serverStarttime;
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
}
