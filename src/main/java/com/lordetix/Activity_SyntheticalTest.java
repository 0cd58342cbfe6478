/*
 * Runs a timed multiple-choice quiz. On creation it fetches the questions from the server on a
 * background task, fills testBeanList and binds it to a list adapter; the start button then
 * reveals the list and begins a three-minute countdown. Each radio choice is recorded in the
 * adapter and scored at once on its TestBean: a choice is wrong when its def value starts with
 * "error". Submitting, whether by button, through the confirm dialog or when the timer ends,
 * counts the correct answers and sends a percentage score to the server. On success it sets
 * isDone, so the list redraws read-only with answers and right/wrong marks, and the continue
 * button opens a next screen chosen by flag.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.Umeng.UmengUtils;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.learntime.MemoryTimeTask;
import module.pretest.TestBean;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 固考　综合测验
 * 
 */
public class Activity_SyntheticalTest extends SystemAtivity implements OnClickListener {

	/**
	 * Used only as the log tag for each checked radio id in the adapter.
	 */
	private String TAG = "Activity_PreTest";

	private ImageView shut_down;
	private ListView list_test;
	private TextView tv_start_test, tv_header, tv_submit, tv_downcount,
			tv_continuestudy, tv_waring;
	private LinearLayout ll_start_hint, ll_test_waring;
	private FrameLayout fl_preTest;
	private TestAdpater testAdpater;
	private Dialog showLoadDialog;
	/**
	 * Filled on the background thread by GetTestList and read by the adapter and SubmitTest; the
	 * adapter is created only after loading finishes, so it never binds a half-filled list.
	 */
	private List<TestBean> testBeanList = new ArrayList<TestBean>();
	private String version_name, programName, userName;// 课本名称,programName,用户名称

	/**
	 * Number of loaded questions, set once after parsing; both the unanswered check in onClick and
	 * the scoring loop in SubmitTest run up to it.
	 */
	private int totalSize;
	private MediaPlayer mediaPlayer;
	private MyCountDownTimer downTimer;
	/**
	 * Stays -1 until a submission path sets it: the timer and both dialogs write 0, the submit
	 * button writes 1.
	 */
	private int submitType = -1;
	/**
	 * Passed in by the caller and forwarded unchanged to whichever screen follows the test.
	 */
	private int words, quizNum;
	/**
	 * flag picks the screen that follows the test, with "end" leading to the after-test screen;
	 * type is only forwarded.
	 */
	private String flag, type;

	/**
	 * A single reused Toast, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast;
	/**
	 * Count of questions marked right; it is recomputed from zero at each submission and reused in
	 * the result dialog text.
	 */
	private int rightSize = 0;

	/**
	 * Once true, the adapter shows answers and right/wrong icons and disables the choices; it is
	 * set only after a successful save.
	 */
	private boolean isDone = false;// 当前测试是否提交
	/**
	 * Blocks a second SubmitTest while one is running or after one has succeeded; it is cleared
	 * again only when saving fails.
	 */
	private boolean isSubmit = false;
	/**
	 * Receives this screen's touch, resume and pause callbacks.
	 */
	private MemoryTimeTask memoryTimeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syntheticaltest);
		UmengUtils.to_word_memory(this);
		// Each extra is read once here; missing int extras fall back to 0 and missing strings stay
		// null.
		version_name = getIntent().getStringExtra("version_name");
		programName = getIntent().getStringExtra("programName");
		userName = getIntent().getStringExtra("username");
		words = getIntent().getIntExtra("words", 0);
		quizNum = getIntent().getIntExtra("quizNum", 0);
		flag = getIntent().getStringExtra("flag");
		type = getIntent().getStringExtra("type");
		tv_header = (TextView) findViewById(R.id.textView_titler);
		tv_downcount = (TextView) findViewById(R.id.tv_downcount);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_continuestudy = (TextView) findViewById(R.id.tv_continuestudy);
		tv_waring = (TextView) findViewById(R.id.tv_waring);
		shut_down = (ImageView) findViewById(R.id.Shut_down);
		shut_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_start_hint = (LinearLayout) findViewById(R.id.ll_start_hint);
		ll_test_waring = (LinearLayout) findViewById(R.id.ll_test_waring);
		fl_preTest = (FrameLayout) findViewById(R.id.fl_preTest);
		tv_start_test = (TextView) findViewById(R.id.tv_start_test);
		list_test = (ListView) findViewById(R.id.list_test);
		tv_header.setText(version_name);

		tv_start_test.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_continuestudy.setOnClickListener(this);
		// One load dialog serves both background tasks: each shows it in onPreExecute and
		// dismisses it in onPostExecute.
		showLoadDialog = DialogUtils
				.showLoadDialog(Activity_SyntheticalTest.this);
		// Questions are fetched at once while the start hint is still showing; the list and the
		// timer appear only after the user taps start.
		new GetTestList().execute();
		// Created within onCreate, so it exists before onResume and dispatchTouchEvent call into
		// it.
		memoryTimeTask = new MemoryTimeTask(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_test:
			// The list is revealed and the timer started in the same tap, so the countdown
			// measures only the time the questions are visible.
			ll_start_hint.setVisibility(View.GONE);
			fl_preTest.setVisibility(View.VISIBLE);
			startDownCount();
			break;
		case R.id.tv_submit:
			// Submitting needs the network; without it the user is warned and no state changes.
			if (!NetWorkUtils.hasInternet(Activity_SyntheticalTest.this)) {
				showToast(getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG);
				return;
			}
			submitType = 1;//1=当前测验是手动提交,0=当前测验是自动提交　
			if (submitType == 1) {
				// Any question without a recorded choice sends the user to the confirm dialog
				// instead; that dialog can still submit with gaps.
				for (int x = 0; x < totalSize; x++) {
					TestBean testBean = testBeanList.get(x);
					if (!testBean.isDoneOrNoDone()) {
						showConfirmDialog();
						return;
					}
				}
			}
			// Stops a double tap from starting a second SubmitTest while the first is running.
			if (isSubmit) {
				return;
			}
			isSubmit = true;
			tv_submit.setEnabled(false);
			new SubmitTest().execute();
			break;
		case R.id.tv_continuestudy:
			if (!NetWorkUtils.hasInternet(Activity_SyntheticalTest.this)) {
				showToast(getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG);
				return;
			}
			// A flag equal to "end" routes to the after-test screen with quizNum; any other value,
			// including a missing flag, goes back to the memory screen.
			if (!"end".equals(flag)) {
				Intent intent_startmemory = new Intent(
						Activity_SyntheticalTest.this,
						Activity_Start_Memory.class);
				intent_startmemory.putExtra("version_name", version_name);
				intent_startmemory.putExtra("programName", programName);
				intent_startmemory.putExtra("username", userName);
				intent_startmemory.putExtra("type", type);
				intent_startmemory.putExtra("words", words);
				startActivity(intent_startmemory);
				this.finish();
			} else {
				Intent intent_aftertest = new Intent(
						Activity_SyntheticalTest.this,
						Activity_AfterTest.class);
				intent_aftertest.putExtra("version_name", version_name);
				intent_aftertest.putExtra("programName", programName);
				intent_aftertest.putExtra("username", userName);
				intent_aftertest.putExtra("quizNum", quizNum);
				intent_aftertest.putExtra("flag", "end");
				intent_aftertest.putExtra("words", words);
				startActivity(intent_aftertest);
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	public void startDownCount() {
		// 1000 * 60 * 3 = 180000 ms, three minutes, ticking once per second.
		downTimer = new MyCountDownTimer(1000 * 60 * 3, 1000l);
		downTimer.startDount();
	}

	/**
	 * Countdown whose ticks write the remaining time as mm:ss into tv_downcount and whose finish
	 * raises the auto-submit dialog.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public void startDount() {
			start();
		}

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			// The extra 500 ms keeps the whole-second value at 180 for the first tick, which
			// arrives slightly after start, so the display opens at 03:00 rather than 02:59.
			super(millisInFuture + 500, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the partial second, e.g. 179600 ms remaining shows 02:59.
			tv_downcount.setText(secondToTime(millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Hides the clock and prompts the user; the submission itself starts from the dialog's
			// button, not here.
			tv_downcount.setVisibility(View.GONE);
			submitType = 0;
			showAutoAlert("时间到了，请点击确定键.\n\n系统将会自动提交您的试卷.");
		}

	}

	/** 获取综合测试题列表 **/
	class GetTestList extends AsyncTask<Void, Void, Void> {
		/**
		 * Becomes true only when the server answers "success" and every question parses; any
		 * exception leaves it false, and onPostExecute then closes the screen.
		 */
		boolean loaded = false;

		public GetTestList() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The stored session string is sent twice, appended to the query and as the Cookie
			// header; when nothing is stored it is empty.
			String sessionId = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("memoryjid", "");
			// type is always 0 here, and programName is URI-encoded so spaces or non-ASCII titles
			// survive in the query.
			String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneCoreServlet?Pid=test_zongh&type=" + 0 + "&program=" + Uri.encode(programName) + "&" + sessionId;
			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionId);
				HttpResponse httpResponse = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jo = new JSONObject(result);
                // A reply whose message is not "success" is handled like a failure: loaded stays
                // false.
                if(jo.has("message") && "success".equals(jo.getString("message"))){
                    JSONArray joJSONArray = jo.getJSONArray("data");
                    // Clearing first means a repeated load replaces the questions rather than
                    // appending to them.
                    testBeanList.clear();
					for (int i = 0; i < joJSONArray.length(); i++) {
						JSONObject jsonObject = joJSONArray.getJSONObject(i);
						TestBean testBean = new TestBean();
						// 题号
						int questionNumber = -1;
						// Without a questionNumber the keys below are built from -1, e.g.
						// "worddef-1_0"; with 12 the first choice is read from "worddef12_0" and
						// "def12_0".
						if (jsonObject.has("questionNumber")) {
							questionNumber = jsonObject
									.getInt("questionNumber");
							testBean.setQuestionNumber(questionNumber);
						}
						// 选项1
						if (jsonObject.has("choice1")) {
							// Choice keys take the suffixes _0 to _3 for choice1 to choice4; each
							// map gets "worddef" (the label for type 0) and "def" (the label for
							// types 1 and 2 and the correctness marker), and either entry is
							// omitted when its key is absent.
							JSONObject choice1 = jsonObject
									.getJSONObject("choice1");
							// 词义
							String worderf = "worddef" + questionNumber + "_0";
							HashMap<String, Object> choice1Map = new HashMap<String, Object>();
							if (choice1.has(worderf)) {
								String choice1Word = choice1.getString(worderf);
								choice1Map.put("worddef", choice1Word);
							}
							// answer
							String def = "def" + questionNumber + "_0";
							if (choice1.has(def)) {
								String choice1def = choice1.getString(def);
								choice1Map.put("def", choice1def);
							}
							testBean.setChoice1(choice1Map);
						}
						// 选项2
						if (jsonObject.has("choice2")) {
							JSONObject choice2 = jsonObject
									.getJSONObject("choice2");
							// 词义
							String worderf = "worddef" + questionNumber + "_1";
							HashMap<String, Object> choice2Map = new HashMap<String, Object>();
							if (choice2.has(worderf)) {
								String choice2Word = choice2.getString(worderf);
								choice2Map.put("worddef", choice2Word);
							}
							// answer
							String def = "def" + questionNumber + "_1";
							if (choice2.has(def)) {
								String choice2def = choice2.getString(def);
								choice2Map.put("def", choice2def);
							}
							testBean.setChoice2(choice2Map);
						}
						// 选项3
						if (jsonObject.has("choice3")) {
							JSONObject choice3 = jsonObject
									.getJSONObject("choice3");
							// 词义
							String worderf = "worddef" + questionNumber + "_2";
							HashMap<String, Object> choice3Map = new HashMap<String, Object>();
							if (choice3.has(worderf)) {
								String choice3Word = choice3.getString(worderf);
								choice3Map.put("worddef", choice3Word);
							}
							// answer
							String def = "def" + questionNumber + "_2";
							if (choice3.has(def)) {
								String choice3def = choice3.getString(def);
								choice3Map.put("def", choice3def);
							}
							testBean.setChoice3(choice3Map);
						}
						// 选项4
						if (jsonObject.has("choice4")) {
							JSONObject choice4 = jsonObject
									.getJSONObject("choice4");
							// 词义
							String worderf = "worddef" + questionNumber + "_3";
							HashMap<String, Object> choice4Map = new HashMap<String, Object>();
							if (choice4.has(worderf)) {
								String choice4Word = choice4.getString(worderf);
								choice4Map.put("worddef", choice4Word);
							}
							// answer
							String def = "def" + questionNumber + "_3";
							if (choice4.has(def)) {
								String choice4def = choice4.getString(def);
								choice4Map.put("def", choice4def);
							}
							testBean.setChoice4(choice4Map);
						}
						// questionType
						if (jsonObject.has("questionType")) {
							int questionType = jsonObject
									.getInt("questionType");
							testBean.setQuestionType(questionType);
						}
						// content
						if (jsonObject.has("content")) {
							String content = jsonObject.getString("content");
							testBean.setContent(content);
						}
						testBeanList.add(testBean);
					}
					// Taken after the loop so it matches the list the adapter will show.
					totalSize = testBeanList.size();
					loaded = true;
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
			// A failed load shows the network toast and closes the screen, since there is nothing
			// to test.
			if (!loaded) {
				showToast(getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG);
				finish();
				return;
			}
			// The warning text embeds the number of loaded questions.
			tv_waring
					.setText("注意,你必须在3分钟内完成本测试的"
							+ totalSize
							+ "道选择题.在你进入测试页后3分钟，该页面将自动提交.");
			testAdpater = new TestAdpater();
			list_test.setAdapter(testAdpater);

		}

	}

	/**
	 * Draws one question per row and keeps the user's choices outside the recycled views, so
	 * scrolling neither loses nor moves answers.
	 */
	class TestAdpater extends BaseAdapter {
		/**
		 * Maps row position to the checked RadioButton id; it is the only record of which option
		 * was picked and is restored into each row on every getView.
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder mHolder = null;
			// New rows inflate the item layout and cache its views in a ViewHolder; recycled rows
			// reuse that holder.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(Activity_SyntheticalTest.this)
						.inflate(R.layout.list_item_test, null);
				mHolder.ll_bg = (LinearLayout) convertView
						.findViewById(R.id.ll_bg);
				mHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				mHolder.rg_answer = (RadioGroup) convertView
						.findViewById(R.id.rg_answer);
				mHolder.choice1 = (RadioButton) convertView
						.findViewById(R.id.choice1);
				mHolder.choice2 = (RadioButton) convertView
						.findViewById(R.id.choice2);
				mHolder.choice3 = (RadioButton) convertView
						.findViewById(R.id.choice3);
				mHolder.choice4 = (RadioButton) convertView
						.findViewById(R.id.choice4);
				mHolder.rg_answer.setTag(position);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
				mHolder.rg_answer.setTag(position);
			}

			final TestBean testBean =  testBeanList.get(position);
			final int questionType = testBean.getQuestionType();
			final String content = testBean.getContent();
			final HashMap<String, Object> choice1Map = testBean.getChoice1();
			final HashMap<String, Object> choice2Map = testBean.getChoice2();
			final HashMap<String, Object> choice3Map = testBean.getChoice3();
			final HashMap<String, Object> choice4Map = testBean.getChoice4();
			// Type 0 labels the choices with worddef text; types 1 and 2 use the part of def after
			// the first underscore, e.g. "error_apple" shows "apple"; other types keep whatever
			// text the recycled row had.
			switch (questionType) {
			case 0:
				mHolder.tv_content.setText(String.valueOf(position + 1) + "."
						+ content);
				String worddef1 = (String) choice1Map.get("worddef");
				mHolder.choice1.setText(worddef1);
				String worddef2 = (String) choice2Map.get("worddef");
				mHolder.choice2.setText(worddef2);
				String worddef3 = (String) choice3Map.get("worddef");
				mHolder.choice3.setText(worddef3);
				String worddef4 = (String) choice4Map.get("worddef");
				mHolder.choice4.setText(worddef4);
				// After submission the answer shown is the first choice whose def does not start
				// with "error", appended to the question text.
				if (isDone) {
					if (!((String) choice1Map.get("def")).startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+worddef1+")");
					} else if (!((String) choice2Map.get("def"))
							.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+worddef2+")");
					} else if (!((String) choice3Map.get("def"))
							.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+worddef3+")");
					} else if (!((String) choice4Map.get("def"))
							.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+worddef4+")");
					}
				}
				break;
			case 1:
				// Type 1 questions are audio: the row shows the number followed by a speaker icon,
				// and tapping the text plays content as a sound source.
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.drawable.vol);// 获取资源图片
				ImageSpan imgSpan = new ImageSpan(Activity_SyntheticalTest.this, b);
				// 用图标替换试题号后的占位字符
				String showStr = String.valueOf(position + 1) + ".0";
				SpannableString spanString = new SpannableString(showStr);
				spanString.setSpan(imgSpan, showStr.length() == 3 ? 2 : 3,
						showStr.length() == 3 ? 3 : 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolder.tv_content.setText(spanString);
				String def1 = (String) choice1Map.get("def");
				String def2 = (String) choice2Map.get("def");
				String def3 = (String) choice3Map.get("def");
				String def4 = (String) choice4Map.get("def");
				mHolder.choice1.setText(def1.split("_")[1]);
				mHolder.choice2.setText(def2.split("_")[1]);
				mHolder.choice3.setText(def3.split("_")[1]);
				mHolder.choice4.setText(def4.split("_")[1]);
				// Here the answer is appended to the spannable already set, so the icon stays in
				// place.
				if (isDone) {
					if (!((String) choice1Map.get("def")).startsWith("error")) {
						mHolder.tv_content.append("\t\t\t\t("+"答案："+def1.split("_")[1]+")");
					} else if (!((String) choice2Map.get("def"))
							.startsWith("error")) {
						mHolder.tv_content.append("\t\t\t\t("+"答案："+def2.split("_")[1]+")");
					} else if (!((String) choice3Map.get("def"))
							.startsWith("error")) {
						mHolder.tv_content.append("\t\t\t\t("+"答案："+def3.split("_")[1]+")");
					} else if (!((String) choice4Map.get("def"))
							.startsWith("error")) {
						mHolder.tv_content.append("\t\t\t\t("+"答案："+def4.split("_")[1]+")");
					}
				}
				break;
			case 2:
				mHolder.tv_content.setText(String.valueOf(position + 1) + "."
						+ content);
				def1 = (String) choice1Map.get("def");
				def2 = (String) choice2Map.get("def");
				def3 = (String) choice3Map.get("def");
				def4 = (String) choice4Map.get("def");
				mHolder.choice1.setText(def1.split("_")[1]);
				mHolder.choice2.setText(def2.split("_")[1]);
				mHolder.choice3.setText(def3.split("_")[1]);
				mHolder.choice4.setText(def4.split("_")[1]);
				if (isDone) {
					if (!def1.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+def1.split("_")[1]+")");
					} else if (!def2.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+def2.split("_")[1]+")");
					} else if (!def3.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+def3.split("_")[1]+")");
					} else if (!def4.startsWith("error")) {
						mHolder.tv_content.setText(String.valueOf(position + 1) + "." + content+ "\t\t\t\t("+"答案："
								+def4.split("_")[1]+")");
					}
				}
				break;
			default:
				break;
			}
			mHolder.rg_answer.setTag(position);
			// The listener is removed before clearCheck and the restore below, so resetting a
			// recycled row does not record a choice for the wrong position.
			mHolder.rg_answer.setOnCheckedChangeListener(null);
			mHolder.rg_answer.clearCheck();
			// Every row gets this click listener, but only type 1 questions react to it.
			mHolder.tv_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (questionType == 1) {
						openSound(content);
					}

				}
			});

			// 为choice设置可选状态
			if (checked.indexOfKey(position) > -1) {
				// The saved id is restored while no listener is attached, so restoring does not
				// score the question again.
				mHolder.rg_answer.check(checked.get(position));
				// After submission every option gets a blank 40x40 icon, and only the picked one
				// shows right or wrong according to the stored result.
				if (isDone) {
					boolean rightOrWrong = testBean.isRightOrWrong();
					Drawable drawableRight = getResources().getDrawable(R.drawable.memory_right);
					Drawable drawableWrong = getResources().getDrawable(R.drawable.memory_wrong);
					Drawable drawableNone = getResources()
							.getDrawable(R.drawable.tick_none);
					drawableRight.setBounds(0, 0, 40, 40);
					drawableWrong.setBounds(0, 0, 40, 40);
					drawableNone.setBounds(0, 0, 40, 40);
					mHolder.choice1.setCompoundDrawables(null, null, drawableNone, null);
					mHolder.choice2.setCompoundDrawables(null, null, drawableNone, null);
					mHolder.choice3.setCompoundDrawables(null, null, drawableNone, null);
					mHolder.choice4.setCompoundDrawables(null, null, drawableNone, null);
					switch (checked.get(position)) {
					case R.id.choice1:
						if (rightOrWrong) {
							mHolder.choice1.setCompoundDrawables(null, null,
									drawableRight, null);
						} else {
							mHolder.choice1.setCompoundDrawables(null, null,
									drawableWrong, null);
						}
						break;
					case R.id.choice2:
						if (rightOrWrong) {
							mHolder.choice2.setCompoundDrawables(null, null,
									drawableRight, null);
						} else {
							mHolder.choice2.setCompoundDrawables(null, null,
									drawableWrong, null);
						}
						break;
					case R.id.choice3:
						if (rightOrWrong) {
							mHolder.choice3.setCompoundDrawables(null, null,
									drawableRight, null);
						} else {
							mHolder.choice3.setCompoundDrawables(null, null,
									drawableWrong, null);
						}
						break;
					case R.id.choice4:
						if (rightOrWrong) {
							mHolder.choice4.setCompoundDrawables(null, null,
									drawableRight, null);
						} else {
							mHolder.choice4.setCompoundDrawables(null, null,
									drawableWrong, null);
						}
						break;
					default:
						break;
					}
				}
			} else {
				// Rows without a saved choice reset all icons to blank, so a recycled row does not
				// keep another question's marks.
				Drawable drawableRight = getResources().getDrawable(R.drawable.memory_right);
				Drawable drawableWrong = getResources().getDrawable(R.drawable.memory_wrong);
				Drawable drawableNone = getResources().getDrawable(R.drawable.tick_none);
				drawableRight.setBounds(0, 0, 40, 40);
				drawableWrong.setBounds(0, 0, 40, 40);
				drawableNone.setBounds(0, 0, 40, 40);
				mHolder.choice1.setCompoundDrawables(null, null, drawableNone, null);
				mHolder.choice2.setCompoundDrawables(null, null, drawableNone, null);
				mHolder.choice3.setCompoundDrawables(null, null, drawableNone, null);
				mHolder.choice4.setCompoundDrawables(null, null, drawableNone, null);
				mHolder.rg_answer.clearCheck();
			}
			// Once submitted, choices are disabled; nothing here re-enables them, because isDone
			// never goes back to false.
			if (isDone) {
				mHolder.choice1.setEnabled(false);
				mHolder.choice2.setEnabled(false);
				mHolder.choice3.setEnabled(false);
				mHolder.choice4.setEnabled(false);
			}
			// The green border is applied to every row regardless of its state.
			mHolder.ll_bg.setBackgroundResource(R.drawable.border_green);
			final RadioGroup radioGroup = mHolder.rg_answer;
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each change records the new id, marks the question done and recomputes
					// correctness from the picked option's def: a value starting with "error"
					// means wrong, anything else means right.
					checked.put(position, checkedId);
					Log.e(TAG, checkedId + "");
					testBean.setDoneOrNoDone(true);
					switch (checkedId) {
					case R.id.choice1:
						for (Map.Entry<String, Object> entry : choice1Map
								.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue())
										.startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}
						}
						break;
					case R.id.choice2:
						for (Map.Entry<String, Object> entry : choice2Map
								.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue())
										.startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}
						}
						break;
					case R.id.choice3:
						for (Map.Entry<String, Object> entry : choice3Map
								.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue())
										.startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}

						}
						break;
					case R.id.choice4:
						for (Map.Entry<String, Object> entry : choice4Map
								.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue())
										.startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}
						}
						break;

					default:
						break;
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's views so getView finds them without repeated lookups.
		 */
		class ViewHolder {
			TextView tv_content;
			RadioGroup rg_answer;
			RadioButton choice1;
			RadioButton choice2;
			RadioButton choice3;
			RadioButton choice4;
			LinearLayout ll_bg;
		}
	}

	/**
	 * 提交试卷处理
	 **/
	class SubmitTest extends AsyncTask<Void, Void, Void> {
		/**
		 * Percentage computed in doInBackground and read in onPostExecute to pick the result
		 * message.
		 */
		int score;
		/**
		 * True only if the score request was sent without an exception; the response body is not
		 * examined.
		 */
		boolean saved = false;

		public SubmitTest() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Unanswered questions count as wrong, because correctness is set only when a
				// choice is made.
				rightSize = 0;
				for (int i = 0; i < totalSize; i++) {
					TestBean testBean = testBeanList.get(i);
					if (testBean.isRightOrWrong()) {
						rightSize++;
					}
				}
				// Rounds the percentage to a whole number, e.g. 7 right of 9 gives 77.78,
				// formatted as "78" and parsed to 78.
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				String calculate = numberFormat.format((float) rightSize / (float) totalSize * 100);
				score = Integer.valueOf(calculate);
				String sessionId = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("memoryjid", "");
				// Sends the right count and the score as query parameters, with the same session
				// string as the question request.
				String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneSaveServlet?Pid=saveZongH&program=" + programName + "&wordCount=" + rightSize + "&score=" + score + "&" + sessionId;
				HttpGet getMethod = new HttpGet(URL);
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionId);
				AppConstants.httpclient.execute(getMethod);
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showLoadDialog.dismiss();
			// After a failure the user can retry: the button is re-enabled and isSubmit is
			// cleared.
			if (!saved) {
				showToast(getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG);
				tv_submit.setEnabled(true);
				isSubmit = false;
				return;
			}
			// A score of 90 or more gets the congratulation text and anything lower gets the
			// advice text; both show rightSize as the reward.
			if (score > 89) {
				DialogUtils.showMemoryTestResult(Activity_SyntheticalTest.this,
						"正确率=" + score + "%&gt;=90%" + "  <br/>祝贺你成绩达标！<br/>"
						+ "<font color='#FF0000'>+" + rightSize + "葵花币" + "<font/>");
			} else {
				DialogUtils
						.showMemoryTestResult(
								Activity_SyntheticalTest.this,
								"正确率=" + score
								+ "%&lt;90%"
								+ "您的成绩偏低，还需要努力，综合练习偏低，往往是因为没有以正确的方法使用记忆引擎，请一定要每个单词大声跟读2遍，说出中文意思，并真实判断自己是否认识。"
								+ "<br/>"
								+ "<font color='#FF0000'>+" + rightSize + "葵花币"
								+ "<font/>");
			}
			// Replaces submit with continue, and hides and cancels the countdown so onFinish
			// cannot prompt another submission.
			tv_submit.setVisibility(View.GONE);
			tv_continuestudy.setVisibility(View.VISIBLE);
			tv_downcount.setVisibility(View.GONE);
			if (downTimer != null) {
				downTimer.cancel();
			}
			// isDone is set before notifyDataSetChanged, so every visible row redraws with
			// answers, icons and disabled choices.
			isDone = true;
			// 刷新列表
			if (testAdpater != null) {
				testAdpater.notifyDataSetChanged();
			}
		}
	}

	/** 初始化MediaPlayer **/
	public void openSound(String soundPath) {
		// One MediaPlayer is reused: a playing clip is stopped and the player reset before the new
		// source is set, so taps on different rows switch sounds instead of overlapping.
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(soundPath);
			// Preparation runs asynchronously and playback begins in onPrepared; errors such as a
			// bad path are only printed.
			mediaPlayer.prepareAsync();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							mediaPlayer.start();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String secondToTime(long second) {
		// Drops whole hours and pads minutes and seconds to two digits, e.g. 185 gives "03:05" and
		// 3725 gives "02:05".
		long temp = second % 3600;
		String minute = String.valueOf(temp / 60);
		String sec = String.valueOf(temp % 60);
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		if (sec.length() < 2) {
			sec = "0" + sec;
		}
		return minute + ":" + sec;
	}

	/** 提交测试确认对话框 **/
	public void showConfirmDialog() {
		// Modal dialog for submitting with unanswered questions; back and outside touches are
		// ignored, so only its two buttons close it.
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_word_memory_submit_confirm);
		d.show();

		TextView dialog_confirm = (TextView) d
				.findViewById(R.id.dialog_confirm);
		TextView dialog_cancel = (TextView) d.findViewById(R.id.dialog_cancel);

		/**提交测验**/
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Confirming submits through the same isSubmit guard; cancelling just returns to
				// the test.
				submitType = 0;
				if (!isSubmit) {
					isSubmit = true;
					new SubmitTest().execute();
				}
			}
		});

		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	/**时间用尽自动提交的对话框　**/
	public void showAutoAlert(String msg) {
		// Shown when the timer ends; its single button is the only way out, so the test can only
		// move on to a submission.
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
				// Skips submitting if a manual submission has already started or succeeded.
				if (!isSubmit) {
					isSubmit = true;
					new SubmitTest().execute();
				}

			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reports only ACTION_DOWN, once per touch gesture, and always passes the event on to
		// normal dispatch.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			memoryTimeTask.onTouchcalculate();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause: one call each time the screen becomes visible and one each time it
		// leaves.
		memoryTimeTask.getServerTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		memoryTimeTask.calculateTime();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps onFinish from opening a dialog on a destroyed screen; the
		// player is released and nulled, so a later openSound would build a new one.
		super.onDestroy();
		if (downTimer!=null) {
			downTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	protected void showToast(String msg, int length) {
		// The first call fixes the Toast's duration; later calls change only its text, so that
		// first duration is kept.
		if (toast == null) {
			toast = Toast.makeText(this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
