/*
 * Runs a timed multiple-choice test against a server. On creation a background task downloads the
 * questions into TestBean objects. Tapping start reveals the list and a three-minute countdown.
 * TestAdpater records each chosen answer and whether it is right into the matching bean.
 * Submitting happens by button (after a confirm dialog if questions are unanswered) or through the
 * alert shown when the timer ends. SubmitTest then scores the beans, sends the score, shows the
 * result and sets isDone so the list redraws with answers, marks and locked choices. Touch-down
 * events and the resume/pause lifecycle are forwarded to MemoryTimeTask.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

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

public class Activity_EffectTest extends SystemAtivity implements OnClickListener {
	private String TAG = "Activity_EffectTest";

	private String version_name;
	private String programName;
	private String username;
	/**
	 * Read with a default of 0 and passed on unchanged to the next screen.
	 */
	private int words;
	private String type;

	private TextView tv_header, tv_downcount, tv_submit, tv_continuestudy;
	private ImageView shut_down;
	private LinearLayout ll_start_hint;
	private FrameLayout fl_preTest;
	private RelativeLayout rl_start_preTest;
	private ListView list_test;
	private TestAdpater testAdpater;
	private Dialog showLoadDialog;
	private List<TestBean> testBeanList = new ArrayList<TestBean>();
	private int submitType = -1;// 0自动提交,1正常提交
	/**
	 * Reset to zero and recounted on each SubmitTest run, then read in onPostExecute for the coin
	 * count in the result message.
	 */
	private int rightSize = 0;
	/**
	 * Becomes true only after a successful submit; the adapter reads it to show the correct
	 * answer, draw right/wrong marks and disable the choices.
	 */
	private boolean isDone = false;
	/**
	 * Prevents a second SubmitTest from the dialogs once any submit has started; the submit button
	 * sets it as well.
	 */
	private boolean isSubmit = false;

	private Toast toast;
	private MediaPlayer mediaPlayer;

	private MyCountDownTimer downTimer;

	/**
	 * Set only when the question list loads successfully and stays 0 otherwise; both the
	 * unanswered check and the scoring loop count up to this value rather than the list size.
	 */
	private int totalSize;
	/**
	 * Sent both as a raw query-string suffix and as the Cookie header of every request.
	 */
	private String sessionId;

	private MemoryTimeTask memoryTimeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effecttest);
		// 友盟统计
		UmengUtils.to_word_memory(this);
		version_name = getIntent().getStringExtra("version_name");
		programName = getIntent().getStringExtra("programName");
		username = getIntent().getStringExtra("username");
		// Defaults to 0 when the extra is absent.
		words = getIntent().getIntExtra("words", 0);
		type = getIntent().getStringExtra("type");

		tv_header = (TextView) findViewById(R.id.textView_titler);
		tv_downcount = (TextView) findViewById(R.id.tv_downcount);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_continuestudy = (TextView) findViewById(R.id.tv_continuestudy);
		shut_down = (ImageView) findViewById(R.id.Shut_down);
		ll_start_hint = (LinearLayout) findViewById(R.id.ll_start_hint);
		fl_preTest = (FrameLayout) findViewById(R.id.fl_preTest);
		rl_start_preTest = (RelativeLayout) findViewById(R.id.rl_start_test);
		list_test = (ListView) findViewById(R.id.list_test);
		tv_header.setText(version_name);

		shut_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		rl_start_preTest.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_continuestudy.setOnClickListener(this);

		// Kept in a field so SubmitTest can show and dismiss it around the upload.
		showLoadDialog = DialogUtils.showLoadDialog(this);
		// Falls back to an empty string when no session value is stored.
		sessionId = getSharedPreferences("SESSION", 0).getString("memoryjid", "");
		// The list is filled later, on the main thread, when this task finishes; until then the
		// ListView has no adapter.
		new GetTestList().execute();

		memoryTimeTask = new MemoryTimeTask(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Hides the start hint, shows the question list and starts a new countdown each time this
		// view is tapped.
		case R.id.rl_start_test:
			ll_start_hint.setVisibility(View.GONE);
			fl_preTest.setVisibility(View.VISIBLE);
			startDownCount();
			break;

		case R.id.tv_continuestudy:
			if (!NetWorkUtils.hasInternet(this)) {
				showToast(getResources().getString(R.string.Please_check), 1);
				break;
			}
			// Forwards the same five extras this screen received, then closes this screen.
			Intent intent_startmemory = new Intent(this, Activity_Start_Memory.class);
			intent_startmemory.putExtra("version_name", version_name);
			intent_startmemory.putExtra("programName", programName);
			intent_startmemory.putExtra("username", username);
			intent_startmemory.putExtra("words", words);
			intent_startmemory.putExtra("type", type);
			startActivity(intent_startmemory);
			finish();
			break;
		case R.id.tv_submit:
			if (!NetWorkUtils.hasInternet(this)) {
				showToast(getResources().getString(R.string.Please_check), 1);
				break;
			}
			// The loop stops at the first unanswered question and asks for confirmation instead of
			// submitting. For example, with 10 questions and question 4 unanswered, the dialog
			// opens at x = 3 and the method returns with the button still enabled.
			submitType = 1;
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

			// Disabled before the task starts, so a second tap cannot queue another upload.
			tv_submit.setEnabled(false);
			isSubmit = true;
			new SubmitTest().execute();

			break;
		}
	}

	public void startDownCount() {
		// 180 * 1000 ms is three minutes; MyCountDownTimer adds 500 ms on top of this.
		downTimer = new MyCountDownTimer(180 * 1000, 1000);
		downTimer.startDount();
	}

	/**
	 * Drops whole hours with % 3600, then zero-pads minutes and seconds to two digits. For
	 * example, 185 gives "03:05", and 3725 becomes 125 and also gives "02:05".
	 */
	public String secondToTime(long second) {
		second = second % 3600;
		String mintuestr = String.valueOf(second / 60);
		String secondstr = String.valueOf(second % 60);
		if (mintuestr.length() < 2) {
			mintuestr = "0" + mintuestr;
		}
		if (secondstr.length() < 2) {
			secondstr = "0" + secondstr;
		}
		return mintuestr + ":" + secondstr;
	}

	/**
	 * Reuses one MediaPlayer: it stops any playback, resets, sets the new source and prepares
	 * asynchronously, and the prepared listener starts playback. Any exception is printed and
	 * swallowed, so a bad path just produces no sound.
	 */
	public void openSound(String soundPath) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(soundPath);
			mediaPlayer.prepareAsync();// prepare之后自动播放
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showConfirmDialog() {
		// Back and outside touches are disabled, so only the two buttons close this dialog.
		final Dialog d = new Dialog(Activity_EffectTest.this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_word_memory_submit_confirm);
		d.show();

		TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
		TextView dialog_cancel = (TextView) d.findViewById(R.id.dialog_cancel);
		dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isSubmit check stops a second upload if the timer's alert is also confirmed
				// later.
				d.dismiss();
				// 强制提交
				submitType = 0;
				if (!isSubmit) {
					isSubmit = true;
					new SubmitTest().execute();
				}
			}
		});

		dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only closes the dialog; the submit button stays enabled, so the user can keep
				// answering and submit again.
				d.dismiss();
			}
		});
	}

	/**
	 * The dialog has one button and cannot be cancelled, so confirming it, which submits, is the
	 * only way out.
	 */
	public void showAutoAlert(String msg) {
		final Dialog d = new Dialog(Activity_EffectTest.this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_word_memory_submit_alert);
		d.show();

		TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
		TextView tv_dialog_msg = (TextView) d.findViewById(R.id.tv_dialog_msg);
		tv_dialog_msg.setText(msg);
		dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				// 强制提交
				submitType = 0;
				if (!isSubmit) {
					isSubmit = true;
					new SubmitTest().execute();
				}
			}
		});
	}

	/**
	 * Binds each TestBean to a recycled row. It keeps the chosen RadioButton id per position in
	 * `checked`, because recycled views would otherwise show another row's selection.
	 */
	class TestAdpater extends BaseAdapter {

		/**
		 * Maps a list position to the id of the RadioButton chosen there; an absent key means the
		 * question is unanswered.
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
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder mHolder;
			// Inflates and caches child views only for a new row; a reused row only gets its
			// RadioGroup tag updated to the new position.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(Activity_EffectTest.this).inflate(R.layout.list_item_test, null);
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

			mHolder.ll_bg.setBackgroundResource(R.drawable.border_yellow_selected);

			final TestBean testBean = testBeanList.get(position);
			// Type 0 labels choices with "worddef", type 2 with the part of "def" after the
			// underscore, and type 1 does the same but shows a speaker image and plays content as
			// a sound path when tapped. Any other type leaves the text from whatever row the view
			// showed before.
			final int questionType = testBean.getQuestionType();// 1为语音题，点击题目播放
			final String content = testBean.getContent();
			final HashMap<String, Object> choice1Map = testBean.getChoice1();
			final HashMap<String, Object> choice2Map = testBean.getChoice2();
			final HashMap<String, Object> choice3Map = testBean.getChoice3();
			final HashMap<String, Object> choice4Map = testBean.getChoice4();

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

				// After submit, the first choice whose "def" does not start with "error" is
				// treated as the correct one, and its label is added to the question text.
				if (isDone) {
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
				// For position 2, showStr is "3.0", of length 3, so characters 2 to 3 (the "0")
				// are replaced by the speaker image. For position 9, "10.0" has length 4 and the
				// span covers characters 3 to 4.
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.vol);
				ImageSpan imgSpan = new ImageSpan(Activity_EffectTest.this, b);
				String showStr = (position + 1) + ".0";
				SpannableString spanString = new SpannableString(showStr);
				spanString.setSpan(imgSpan, showStr.length() == 3 ? 2 : 3, showStr.length() == 3 ? 3 : 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolder.tv_content.setText(spanString);

				String def1 = (String) choice1Map.get("def");
				String def2 = (String) choice2Map.get("def");
				String def3 = (String) choice3Map.get("def");
				String def4 = (String) choice4Map.get("def");

				// split("_")[1] takes the text after the first underscore, so "a_b" shows "b". A
				// def without an underscore would throw here.
				mHolder.choice1.setText(def1.split("_")[1]);
				mHolder.choice2.setText(def2.split("_")[1]);
				mHolder.choice3.setText(def3.split("_")[1]);
				mHolder.choice4.setText(def4.split("_")[1]);

				// Uses append rather than setText so the speaker ImageSpan already in the text is
				// kept.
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

			// The listener is removed before clearCheck and the restore below, so these
			// programmatic changes do not fire the previous position's listener and overwrite its
			// saved answer.
			mHolder.rg_answer.setTag(position);
			mHolder.rg_answer.setOnCheckedChangeListener(null);
			mHolder.rg_answer.clearCheck();

			// Only type 1 questions react to a tap, passing content straight to openSound as the
			// data source.
			mHolder.tv_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (questionType == 1) {
						openSound(content);
					}
				}
			});
			// Restores the saved choice while no listener is attached. After submit, all four
			// choices get the blank icon first, then only the checked one gets a right or wrong
			// icon from the bean's stored result.
			if (checked.indexOfKey(position) > -1) {
				mHolder.rg_answer.check(checked.get(position));
				if (isDone) {
					boolean rightOrWrong = testBean.isRightOrWrong();

					Drawable drawableRight = getResources().getDrawable(R.drawable.memory_right);
					Drawable drawableWrong = getResources().getDrawable(R.drawable.memory_wrong);
					Drawable drawableNone = getResources().getDrawable(R.drawable.tick_none);

					// Bounds are required because setCompoundDrawables draws using the drawable's
					// own bounds; without them the icons would have no size.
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
							mHolder.choice1.setCompoundDrawables(null, null, drawableRight, null);
						} else {
							mHolder.choice1.setCompoundDrawables(null, null, drawableWrong, null);
						}
						break;
					case R.id.choice2:
						if (rightOrWrong) {
							mHolder.choice2.setCompoundDrawables(null, null, drawableRight, null);
						} else {
							mHolder.choice2.setCompoundDrawables(null, null, drawableWrong, null);
						}
						break;
					case R.id.choice3:
						if (rightOrWrong) {
							mHolder.choice3.setCompoundDrawables(null, null, drawableRight, null);
						} else {
							mHolder.choice3.setCompoundDrawables(null, null, drawableWrong, null);
						}
						break;
					case R.id.choice4:
						if (rightOrWrong) {
							mHolder.choice4.setCompoundDrawables(null, null, drawableRight, null);
						} else {
							mHolder.choice4.setCompoundDrawables(null, null, drawableWrong, null);
						}
						break;
					}

				}
			} else {
				// An unanswered row gets blank icons on all choices, which clears any marks left
				// from the recycled view's previous question.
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
			// After submit, choices are locked so answers can no longer change.
			if (isDone) {
				mHolder.choice1.setEnabled(false);
				mHolder.choice2.setEnabled(false);
				mHolder.choice3.setEnabled(false);
				mHolder.choice4.setEnabled(false);
			}
			// Attached last, so only user taps reach it.
			mHolder.rg_answer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Saves the choice, marks the question answered, and sets rightOrWrong from
					// the chosen map's "def" value: wrong if it starts with "error", right
					// otherwise. "worddef" does not start with "def", so only the "def" entry
					// decides.
					checked.put(position, checkedId);
					Log.e(TAG, checkedId + "");
					testBean.setDoneOrNoDone(true);
					switch (checkedId) {
					case R.id.choice1:
						for (Entry<String, Object> entry : choice1Map.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue()).startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}
						}
						break;
					case R.id.choice2:
						for (Entry<String, Object> entry : choice2Map.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue()).startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}
						}
						break;
					case R.id.choice3:
						for (Entry<String, Object> entry : choice3Map.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue()).startsWith("error")) {
									testBean.setRightOrWrong(false);
								} else {
									testBean.setRightOrWrong(true);
								}
							}
						}
						break;
					case R.id.choice4:
						for (Entry<String, Object> entry : choice4Map.entrySet()) {
							if (entry.getKey().startsWith("def")) {
								if (((String) entry.getValue()).startsWith("error")) {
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
			RadioButton choice1, choice2, choice3, choice4;
		}
	}

	/**
	 * Builds the questions into a local list off the main thread and hands it over in
	 * onPostExecute, so testBeanList is only replaced on the main thread.
	 */
	class GetTestList extends AsyncTask<Void, Void, Void> {
		boolean loadFailed;
		List<TestBean> loaded;

		@Override
		protected Void doInBackground(Void... params) {
			// The program name is URL-encoded; sessionId is appended as-is after the final "&".
			String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneCoreServlet?Pid=test_xiaog&program=" + Uri.encode(programName)
					+ "&type=viewed&" + sessionId;
			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionId);
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				// Only a reply whose "message" equals "success" is parsed; any other reply sets
				// loadFailed.
				if (jo.has("message") && "success".equals(jo.getString("message"))) {
					JSONArray joJSONArray = null;
					joJSONArray = jo.getJSONArray("data");
					List<TestBean> list = new ArrayList<TestBean>();
					for (int i = 0; i < joJSONArray.length(); i++) {
						JSONObject jsonObject = joJSONArray.getJSONObject(i);
						TestBean testBean = new TestBean();
						// Stays -1 if the field is missing. Choice keys are built from this
						// number: with questionNumber 7, choice1 reads "worddef7_0" and "def7_0",
						// and choice2 to choice4 use suffixes _1 to _3.
						int questionNumber = -1;
						if (jsonObject.has("questionNumber")) {
							questionNumber = jsonObject.getInt("questionNumber");
							testBean.setQuestionNumber(questionNumber);
						}
						if (jsonObject.has("choice1")) {
							JSONObject choice1 = jsonObject.getJSONObject("choice1");
							String worderf = "worddef" + questionNumber + "_0";
							HashMap<String, Object> choice1Map = new HashMap<String, Object>();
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
							HashMap<String, Object> choice2Map = new HashMap<String, Object>();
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
							HashMap<String, Object> choice3Map = new HashMap<String, Object>();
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
							HashMap<String, Object> choice4Map = new HashMap<String, Object>();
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
					// Assigned only after every item parses; an exception partway through leaves
					// loaded null and sets loadFailed.
					loaded = list;
				} else {
					loadFailed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// On failure testBeanList remains the initial empty list and totalSize remains 0; the
			// adapter is still set before the screen finishes.
			if (loaded != null) {
				testBeanList = loaded;
				totalSize = testBeanList.size();
			}
			int size = testBeanList.size();
			testAdpater = new TestAdpater();
			list_test.setAdapter(testAdpater);
			if (loadFailed) {
				Toast.makeText(Activity_EffectTest.this, "服务器异常，请重新进入", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	class SubmitTest extends AsyncTask<Void, Void, Void> {
		int code;
		int score;
		boolean submitFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader is shown unless the activity is finishing or the loader is already
			// visible.
			if (!isFinishing() && !showLoadDialog.isShowing()) {
				showLoadDialog.show();
			}
		}

		String result;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// rightSize counts beans marked right. vIndex collects the index of each
				// answered-but-wrong bean, each followed by a comma. Unanswered beans appear in
				// neither.
				rightSize = 0;
				String vIndex = "";
				for (int i = 0; i < totalSize; i++) {
					TestBean testBean = testBeanList.get(i);
					boolean rightOrWrong2 = testBean.isRightOrWrong();
					if (rightOrWrong2) {
						rightSize++;
					}
					if (!rightOrWrong2 && testBean.isDoneOrNoDone()) {
						vIndex += testBean.getIndex() + ",";
					}
				}
				// Rounds the percentage to a whole number. For example, 7 right of 9 gives 77.77…,
				// formatted "78", so score is 78. With totalSize 0 the division gives NaN,
				// Integer.valueOf fails on the formatted text, and the catch marks the submit as
				// failed.
				NumberFormat numberFormat = NumberFormat.getInstance();
				// 不保留小数
				numberFormat.setMaximumFractionDigits(0);
				String calculate = numberFormat.format((float) rightSize / (float) totalSize * 100);
				score = Integer.valueOf(calculate);
				// The score, the right count and the wrong indexes go in the query string;
				// sessionId is appended and also sent as the cookie below.
				String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneSaveServlet?Pid=saveXiaoG&program="
						+ programName + "&score=" + score + "&wordCount=" + rightSize + "&vIndex=" + vIndex + "&"
						+ sessionId;
				HttpGet getMethod = new HttpGet(URL);
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionId);
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				// The HTTP status is kept so onPostExecute can treat 4xx and 5xx replies as
				// failures.
				code = response.getStatusLine().getStatusCode();
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				submitFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (showLoadDialog.isShowing()) {
				showLoadDialog.dismiss();
			}
			// An exception or any status from 400 to 599 ends the screen with a server-error toast
			// instead of showing a result.
			if (submitFailed || (code >= 400 && code < 600)) {
				Toast.makeText(Activity_EffectTest.this, "服务器异常，请重新进入", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// A score of 70 or more selects the pass message, otherwise the low-score message;
				// both are HTML and award rightSize coins.
				if (score >= 70) {
					DialogUtils.showMemoryTestResult(Activity_EffectTest.this, "正确率=" + score + "%&gt;=70% <br/> 祝贺你成绩达标！<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
				} else {
					DialogUtils.showMemoryTestResult(Activity_EffectTest.this, "正确率=" + score + "%&lt;70%  您的成绩偏低，还需努力。效果测试成绩偏低，往往是因为没有以正确的方法使用记忆引擎，请一定要每个单词大声跟读2遍，说出中文意思，并真实判断自己是否认识。<br/><font color='#FF0000'>+" + rightSize + "葵花币<font/>");
				}
				// The button swap, countdown hide and timer cancel keep onFinish from firing later
				// and prompting another forced submit. isDone plus notifyDataSetChanged then
				// redraw every row in review mode.
				tv_submit.setVisibility(View.GONE);
				tv_continuestudy.setVisibility(View.VISIBLE);
				tv_downcount.setVisibility(View.GONE);
				if (downTimer != null) {
					downTimer.cancel();
				}
				isDone = true;
				if (testAdpater != null) {
					testAdpater.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is counted, once per gesture; the event is passed on unchanged either
		// way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			memoryTimeTask.onTouchcalculate();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with calculateTime in onPause, so each visible period of the screen is timed.
		memoryTimeTask.getServerTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		memoryTimeTask.calculateTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from updating views and opening a dialog after the activity is
		// gone. Releasing frees the player's native resources.
		if (downTimer != null) {
			downTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * One Toast is reused so a new message replaces the text of the current one instead of
	 * queueing another. Callers pass 1, the value of Toast.LENGTH_LONG.
	 */
	protected void showToast(String msg, int length) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	class MyCountDownTimer extends CountDownTimer {

		public void startDount() {
			start();
		}

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			// The extra 500 ms makes the first tick compute 180500 / 1000 = 180 seconds and show
			// "03:00" rather than "02:59".
			super(millisInFuture + 500, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds the remaining milliseconds down to whole seconds before
			// formatting.
			tv_downcount.setText(secondToTime(millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Nothing is submitted here directly; the upload starts only when the user confirms
			// the alert.
			tv_downcount.setVisibility(View.GONE);
			// 强制提交
			submitType = 0;
			showAutoAlert("时间到了，请点击确定键.\n\n系统将会自动提交您的试卷.");
		}
	}
}
