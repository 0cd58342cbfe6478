/*
 * Runs a timed vocabulary drill: it fetches one word at a time from the memory server, plays its
 * audio, lets the learner rate recognition and then confirm right or wrong, and posts each answer
 * before fetching the next word. GetMemoryWord loads a response into the activity's fields. It
 * then either redraws the screen or, depending on counts and quiz flags, hands off to one of the
 * test activities. SubmitMemoryWord posts the answer and then starts a new GetMemoryWord whether
 * or not the post worked. The answer state lives in mInitresp and mConfirmresp, which are cleared
 * for each shown word, and a Timer-driven countdown on the UI thread limits the rating time.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.Umeng.UmengUtils;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.learntime.MemoryTimeTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @类说明: 开始记忆单词
 */
public class Activity_Start_Memory extends SystemAtivity implements View.OnClickListener{

	/**
	 * ll_first, ll_second and ll_third are swapped as the learner moves from rating to confirming;
	 * the click handlers, the countdown and GetMemoryWord each leave only one of the three
	 * visible.
	 */
	private LinearLayout ll_example, ll_first, ll_second, ll_third, ll_tongbu_exercise, ll_zonghe_exercise; // 英文例句線性佈局、认识、不确定、不认识
	private ImageButton ib_play, ib_helps; // 播放音频、帮助
	private ImageView iv_level, Shut_down; // 难度等级图片、退出
	/**
	 * Remaining ticks of the current countdown; only the Timer's UI-thread runnable decrements it,
	 * and startDownCount overwrites it before each new countdown.
	 */
	private long downCount; // 倒计时
	/**
	 * difficulty starts at -1, so no level image is set until a response carries a difficulty.
	 * These values are overwritten only by response keys that are present, so a missing key keeps
	 * the previous word's value.
	 */
	private int study_id, difficulty = -1, word_id, lastQuizNum, syncNum, totalLearned, totalwordsdropped, totalwordslearned, words; // 测试id、难度等级、要学习的单词
	private FrameLayout fl_i_kown, fl_i_unsureness, fl_i_dontkown, fl_memory_right, fl_memory_wrong, fl_memory_next; // 认识、不确定、不认识、记对、记错、下一个
	private TextView tv_header, tv_hint, tv_downcount, tv_word, tv_english_example, tv_chinese_example, tv_word_mean; // 標題、提示、倒计时、单词、例句、例句翻译、单词翻译
	/**
	 * mInitresp holds the rating yes, maybe or no, and mConfirmresp holds right, wrong or next;
	 * both are null while the current word is unanswered. sessionId is read once in onCreate and
	 * is used by every GetMemoryWord.
	 */
	private String strmeaning, strspelling, soundurl, mInitresp, mConfirmresp, sessionId, chineseexample, englishexample, username, version_name, programName; // 单词翻译、单词拼写、音频地址、单词认识状态、记对状态、sessionId、中文例句、英文例句、用户名、版本名、程序名
	/**
	 * One player is reused for every fetched word and every replay; onDestroy releases it and sets
	 * it to null.
	 */
	private MediaPlayer mediaPlayer; // 音频
	private Dialog showLoadDialog; // Loading
	/**
	 * A new Timer is created on each startDownCount, because a cancelled Timer cannot be scheduled
	 * again.
	 */
	private Timer timer; // 计时器
	/**
	 * isInto stops the after-test and effect-test branches from firing twice. strQuizLast starts
	 * true, so the after test gets flag noend unless a response sets it false.
	 */
	private boolean strQuizSync, strQuizForce = false, isInto = true, strQuizLast = true; // 是否同步测试、是否要强制测试、是否进入过
	private MemoryTimeTask memoryTimeTask; // 记单词时间统计
	/**
	 * Reused by showToast, so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	private android.widget.Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_start_memory);
		UmengUtils.to_word_memory(this);
		// Shown here and dismissed by the onPostExecute of the first GetMemoryWord.
		showLoadDialog = DialogUtils.showLoadDialog(this); // 显示Loading
		// Read only here; SubmitMemoryWord reads the preference again on each call instead of
		// using this field.
		sessionId = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("memoryjid", ""); // 拿到记单词上一次成功登录存储的sessionId

		Intent intent = getIntent();
		version_name = intent.getStringExtra("version_name"); // 版本名
		programName = intent.getStringExtra("programName"); // 活动名称
		username = intent.getStringExtra("username"); // 用户名
		// words defaults to 0 when the extra is absent. Then totalLearned >= words holds on the
		// first fetch, and the after-test branch is taken unless the sync branch fires first.
		words = intent.getIntExtra("words", 0); // 要掌握的单词总量

		/* 控件 start */
		tv_header = (TextView) findViewById( R.id.textView_titler); // 頂部標題
		tv_downcount = (TextView) findViewById( R.id.tv_downcount); // 倒计时
		tv_word = (TextView) findViewById( R.id.tv_word); // 单词
		tv_word_mean = (TextView) findViewById( R.id.tv_word_mean); // 单词翻译
		tv_hint = (TextView) findViewById( R.id.tv_hint); // 提示
		iv_level = (ImageView) findViewById( R.id.iv_level); // 等级

		Shut_down = (ImageView) findViewById( R.id.Shut_down); // 退出
		ll_first = (LinearLayout) findViewById( R.id.ll_first); // 认识、不确定、不认识

		ll_second = (LinearLayout) findViewById( R.id.ll_second); // 记对、记错、下一个1
		ll_third = (LinearLayout) findViewById( R.id.ll_third); // 记对、记错、下一个2

		ll_example = (LinearLayout) findViewById( R.id.ll_example); // 例句線性佈局
		tv_english_example = (TextView) findViewById( R.id.tv_english_example); // 英文例句
		tv_chinese_example = (TextView) findViewById( R.id.tv_chinese_example); // 中文例句

		ll_tongbu_exercise = (LinearLayout) findViewById( R.id.ll_tongbu_exercise); // 同步练习
		ll_zonghe_exercise = (LinearLayout) findViewById( R.id.ll_zonghe_exercise); // 综合练习

		ib_play = (ImageButton) findViewById( R.id.ib_play); // 音频
		ib_helps = (ImageButton) findViewById( R.id.ib_helps); // 帮助
		/* 控件 end */

		tv_header.setText(version_name); // 头显示笔记本名称
		fl_i_kown = (FrameLayout) findViewById( R.id.fl_i_kown); // 认识
		fl_i_unsureness = (FrameLayout) findViewById( R.id.fl_i_unsureness); // 不确定
		fl_i_dontkown = (FrameLayout) findViewById( R.id.fl_i_dontkown); // 不认识
		fl_memory_right = (FrameLayout) findViewById( R.id.fl_memory_right); // 记对
		fl_memory_wrong = (FrameLayout) findViewById( R.id.fl_memory_wrong); // 记错
		fl_memory_next = (FrameLayout) findViewById( R.id.fl_memory_next); // 下一个

		Shut_down.setOnClickListener(new View.OnClickListener() { // 退出告知后台，然后finish掉

			@Override
			public void onClick(View v) {
				// Close does not finish directly: the exit task's onPostExecute finishes, both
				// after a reply and after a failed request, which is counted as code 500.
				new GetMemoryWord("exit", "learning", "Simplified-Chinese", programName, "learning", mInitresp, mConfirmresp).execute();
			}
		});

		ll_tongbu_exercise.setOnClickListener( this); // 同步练习
		ll_zonghe_exercise.setOnClickListener( this); // 综合练习
		ib_play.setOnClickListener( this); // 音频
		ib_helps.setOnClickListener( this); // 帮助
		fl_i_kown.setOnClickListener( this); // 认识
		fl_i_unsureness.setOnClickListener( this); // 不确定
		fl_i_dontkown.setOnClickListener( this); // 不认识
		fl_memory_right.setOnClickListener( this); // 记对
		fl_memory_wrong.setOnClickListener( this); // 记错
		fl_memory_next.setOnClickListener( this); // 下一个

		// Each tapped button disables itself, and only showEnabled(1) enables all six again, after
		// playback of a fetched word completes or fails; with no soundurl they stay as they are.
		fl_i_kown.setEnabled( false); // 必须先播放音频，然后才能进行后面的操作
		fl_i_dontkown.setEnabled( false);
		fl_i_unsureness.setEnabled( false);
		fl_memory_right.setEnabled( false);
		fl_memory_wrong.setEnabled( false);
		fl_memory_next.setEnabled( false);

		// The first fetch passes fixed yes and right as initresp and confirmresp; every later next
		// fetch passes the answer just submitted.
		new GetMemoryWord("next", "learning", "Simplified-Chinese", programName, "learning", "yes", "right").execute(); // 第一次拿数据

		// onResume, onPause and dispatchTouchEvent all use this object; onResume runs after
		// onCreate, so it is set by then.
		memoryTimeTask = new MemoryTimeTask( Activity_Start_Memory.this);
	}

	@Override
	public void onClick(View v) {

		// The network check runs before every button, so offline taps, including replay and help,
		// only show the toast.
		if (!NetWorkUtils.hasInternet(this)) {
			showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
			return;
		}
		switch (v.getId()) {
		case R.id.ll_tongbu_exercise: // 同步练习
			// At least ten words are needed, e.g. 6 dropped + 4 learned = 10. The exit command is
			// sent, but the screen finishes without waiting for its reply.
			if (totalwordsdropped + totalwordslearned > 9) { // 已经学习到了10个单词
				new GetMemoryWord("exit", "learning", "Simplified-Chinese", programName, "learning", mInitresp, mConfirmresp).execute();
				Intent intent_synchro = new Intent( Activity_Start_Memory.this, Activity_SynchroTest.class);
				intent_synchro.putExtra("version_name", version_name);
				intent_synchro.putExtra("programName", programName);
				intent_synchro.putExtra("username", username);
				intent_synchro.putExtra("words", words);
				intent_synchro.putExtra("tallyFlag", false);
				startActivity(intent_synchro);
				finish(); // 开启同步测试的Activity
			} else {
				showAlert("您必须学习10个词才能进行练习");
			}
			break;

		case R.id.ll_zonghe_exercise: // 综合练习
			// Unlike the sync exercise, no exit command is sent and no word count is required.
			Intent intent_synthetical = new Intent( Activity_Start_Memory.this, Activity_SyntheticalTest.class);
			intent_synthetical.putExtra("version_name", version_name);
			intent_synthetical.putExtra("programName", programName);
			intent_synthetical.putExtra("username", username);
			intent_synthetical.putExtra("words", words);
			startActivity(intent_synthetical);
			finish(); // 开启综合测试的Activity
			break;

		case R.id.ib_play: // 播放
			if (!TextUtils.isEmpty(soundurl)) {
				openSound(soundurl, 2); // 播放音频
			}
			break;

		case R.id.ib_helps: // 帮助
			// Help also finishes this screen and sends no exit command.
			Intent intent_helps = new Intent( Activity_Start_Memory.this, Activity_Helps.class);
			intent_helps.putExtra("version_name", version_name);
			intent_helps.putExtra("programName", programName);
			intent_helps.putExtra("username", username);
			intent_helps.putExtra("words", words);
			startActivity(intent_helps);
			finish();
			break;

		case R.id.fl_i_kown: // 认识
			// Each rating tap disables only its own button and cancels the countdown, so the
			// timeout branch cannot fire. It then reveals the meaning and the examples, with the
			// right and wrong row in ll_second.
			fl_i_kown.setEnabled( false);
			mInitresp = "yes"; // 认识
			tv_downcount.setVisibility(View.GONE); // 倒计时隐藏
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
				}
			}
			tv_hint.setVisibility( View.GONE); // 认识、不认识、不确定的提示隐藏
			ll_example.setVisibility( View.VISIBLE); // 例句線性佈局显示
			tv_word_mean.setVisibility( View.VISIBLE); // 单词翻译显示
			ll_second.setVisibility( View.VISIBLE); // 记对、记错、下一个显示2
			ll_first.setVisibility( View.GONE); // 认识、不确定、不认识隐藏
			ll_third.setVisibility( View.GONE); // 记对、记错、下一个隐藏1
			break;

		case R.id.fl_i_unsureness: // 不确定
			fl_i_unsureness.setEnabled( false);
			mInitresp = "maybe"; // 不确定
			tv_downcount.setVisibility(View.GONE); // 倒计时隐藏
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
				}
			}
			tv_hint.setVisibility( View.GONE); // 认识、不认识、不确定的提示隐藏
			ll_example.setVisibility( View.VISIBLE); // 例句線性佈局显示
			tv_word_mean.setVisibility( View.VISIBLE); // 单词翻译显示
			ll_second.setVisibility( View.VISIBLE); // 记对、记错、下一个显示2
			ll_first.setVisibility( View.GONE); // 认识、不确定、不认识隐藏
			ll_third.setVisibility( View.GONE); // 记对、记错、下一个隐藏1
			break;

		case R.id.fl_i_dontkown: // 不认识
			fl_i_dontkown.setEnabled( false);
			mInitresp = "no"; // 不认识
			// Presetting next means the submitted pair is no/next whichever confirm button is
			// tapped later, because right and wrong only write an empty mConfirmresp; ll_third is
			// shown instead of ll_second.
			mConfirmresp = "next"; // 记对、记错
			tv_downcount.setVisibility(View.GONE); // 倒计时隐藏
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
				}
			}
			tv_hint.setVisibility( View.GONE); // 认识、不认识、不确定的提示隐藏
			ll_example.setVisibility( View.VISIBLE); // 例句線性佈局显示
			tv_word_mean.setVisibility( View.VISIBLE); // 单词翻译显示
			ll_third.setVisibility( View.VISIBLE); // 记对、记错、下一个显示1
			ll_second.setVisibility( View.GONE); // 记对、记错、下一个隐藏2
			ll_first.setVisibility( View.GONE); // 认识、不确定、不认识隐藏
			break;

		case R.id.fl_memory_right: // 记对
			fl_memory_right.setEnabled( false);
			// Only fills an empty mConfirmresp, so a value already set by don't-know (next) or by
			// the timeout (wrong) is kept.
			if (TextUtils.isEmpty(mConfirmresp))
				mConfirmresp = "right"; // 记对
			v.setBackgroundResource(R.drawable.memory_yellow); // 背景转黄色
			fl_memory_wrong.setVisibility( View.GONE); // 记错隐藏
			// The countdown's first tick runs at once and drops 1 to 0. Because mConfirmresp is
			// now set, the tick takes the submit branch, so submission follows the tap almost
			// immediately.
			startDownCount(1); // 倒计时1秒
			break;

		case R.id.fl_memory_wrong: // 记错
			fl_memory_wrong.setEnabled( false);
			if (TextUtils.isEmpty(mConfirmresp))
				mConfirmresp = "wrong"; // 记错
			v.setBackgroundResource(R.drawable.memory_yellow); // 背景转黄色
			fl_memory_right.setVisibility( View.GONE); // 记对隐藏
			startDownCount(1); // 倒计时1秒
			break;

		case R.id.fl_memory_next: // 下一个
			fl_memory_next.setEnabled( false);
			// The timestamp is local time as 14 digits, year down to second, without separators.
			// The next word is fetched from SubmitMemoryWord.onPostExecute.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String operation_time = sdf.format(new Date()); // 获取时间
			new SubmitMemoryWord(username, programName, String.valueOf(study_id), operation_time, strspelling, String.valueOf(word_id), mInitresp, mConfirmresp).execute(); // 提交服务器
			break;
		}
	}

	/**
	 * @描述 倒计时
	 * @参数 num
	 * void
	 */
	public void startDownCount(long num) {
		// Ticks are posted with runOnUiThread, so downCount and the views are only touched on the
		// UI thread. Example with num 10: the first tick fires at once and shows 00:09, and the
		// tenth, about nine seconds later, reaches 0.
		downCount = num; // 給定一个数
		/*
		 * 防止重复创建计时器
		 */
		if (timer != null) {
			try {
				// Cancels any running countdown, so only one Timer ticks at a time.
				timer.cancel(); // 停止
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		timer = new Timer(); // 建实例对象
		/*
		 * 定义定时器，每秒执行一次
		 */
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() { // 更新时间

							@Override
							public void run() {

								downCount--;
								tv_downcount.setText("时间："+ secondToTime(downCount));
								// At zero, an empty mConfirmresp means nothing was confirmed in
								// time. The word is recorded as no/wrong and the don't-know layout
								// is shown without submitting; a later right or wrong tap then
								// submits no/wrong.
								if (downCount <= 0) {
									if (TextUtils.isEmpty(mConfirmresp)) { // 倒计时完了
										mInitresp = "no";
										mConfirmresp = "wrong";
										tv_downcount.setVisibility(View.GONE);
										if (timer != null) {
											try {
												timer.cancel();
											} catch (Exception e) {
											}
										}
										ll_example.setVisibility( View.VISIBLE); // 例句線性佈局显示
										ll_third.setVisibility( View.VISIBLE); // 记对、记错、下一个显示1
										ll_second.setVisibility( View.GONE); // 记对、记错、下一个隐藏2
										ll_first.setVisibility( View.GONE); // 认识、不确定、不认识隐藏
									} else { // 倒计时完了
										if (timer != null) {
											try {
												timer.cancel();
											} catch (Exception e) {
											}
										}
										SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
										String operation_time = sdf.format(new Date()); // 获取时间
										new SubmitMemoryWord(username, programName, String.valueOf(study_id), operation_time, strspelling, String.valueOf(word_id), mInitresp, mConfirmresp).execute(); // 提交服务器
									}
								}
							}
						});
			}
		}, 0, 1 * 1000);
	}

	/**
	 * @描述 （秒换成时间格式）
	 * @参数 s
	 * @返回 String
	 */
	public String secondToTime(long s) {
		// Hours are dropped: 3675 becomes 75 and gives 01:15, while 9 gives 00:09. Minutes and
		// seconds are each padded to two digits.
		s = s % 3600;
		String m = String.valueOf(s / 60);
		String sc = String.valueOf(s % 60);
		if (m.length() < 2)
			m = "0"+ m; // 分
		if (sc.length() < 2)
			sc = "0"+ sc; // 秒

		StringBuilder sb = new StringBuilder();
		sb.append(m);
		sb.append(":");
		sb.append(sc);
		return sb.toString();
	}

	/**
	 * @描述 音频 1倒计时开始 2播放音频
	 * @参数 dir, type
	 * void
	 */
	public void openSound(String dir, final int type) {

		try {
			/*
			 * 音频播放步骤
			 * 1 MediaPlayer
			 * 2 setAudioStreamType(int streamtype)设置要输出到的音频流类型
			 * 3 setDataSource( String path )设置数据源，参数为文件路径
			 * 4 prepareAsync()异步装载流媒体缓冲区
			 * 5 调用start()和stop()开始和停止媒体的回放。
			 */
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer(); // 第一步
			}
			// Stopping a clip that is still playing, e.g. on a replay tap during playback, and
			// then calling reset returns the reused player to idle, so setDataSource is allowed
			// again.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop(); // 停止播放
			}
			mediaPlayer.reset(); // 重置MediaPlayer,使其变为空闲状态为了减少再次创建MediaPlayer对象，以提高性能，可以通过reset方法把mediaPlayer对象置空。
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 输出的音频流类型 第二步
			mediaPlayer.setDataSource(dir); // 设置元数据的远程路径 第三步
			// Playback starts in onPrepared; the listeners below are registered on the same player
			// right after this call.
			mediaPlayer.prepareAsync(); // 异步装载,装载完毕会回调OnPreparedListener onPrepared方法 第四步
			/**
			 * 当装载完毕 回调onPrepare方法
			 */
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					mp.start(); // 开始播放
				}
			});
			/**
			 * 当完成完毕回调
			 */
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion( MediaPlayer mp) {
					// Only type 1, a freshly fetched word, enables the buttons and starts the
					// countdown; type 2 from the replay button changes nothing when it ends.
					showEnabled( type); // 剛剛拿數據帶的是1，不是剛剛拿數據帶的是2
				}
			});
			/**
			 * ERROR回调
			 */
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					showEnabled( type);
					// Returning false makes MediaPlayer also call the completion listener, so
					// showEnabled can run twice; startDownCount cancels the first timer, leaving
					// one countdown.
					return false;
				}
			});
		} catch (Exception e) {
			// If setDataSource or prepareAsync throws, no callback runs, so this word's playback
			// never enables the buttons or starts the countdown.
			e.printStackTrace();
		}
	}

	/**
	 * @描述 倒计时开始
	 * void
	 */
	private void showEnabled(int type) {

		// Besides enabling all six buttons, this starts the ten-tick countdown, so the rating time
		// counts from the end of the first playback.
		if (type == 1) { // 剛剛拿數據帶的是1
			startDownCount(10);
			fl_i_kown.setEnabled( true); // 音频播放完成后 才能点击功能键
			fl_i_dontkown.setEnabled( true);
			fl_i_unsureness.setEnabled( true);
			fl_memory_right.setEnabled( true);
			fl_memory_wrong.setEnabled( true);
			fl_memory_next.setEnabled( true);
		}
	}

	/**
	 * 提交服务器
	 */
	class SubmitMemoryWord extends AsyncTask<Void,Void,Void> {

		/**
		 * word_index is always sent as 0 and mode as learning.
		 */
		String user_id, program_name, study_id, operation_time, word_spell, word_id, word_index = "0", mode = "learning", initresp, confirmresp;

		public SubmitMemoryWord(String user_id, String program_name, String study_id, String operation_time, String word_spell, String word_id, String initresp, String confirmresp) {

			this.user_id = user_id;
			this.program_name = program_name;
			this.study_id = study_id;
			this.operation_time = operation_time;
			this.word_spell = word_spell;
			this.word_id = word_id;
			this.initresp = initresp;
			this.confirmresp = confirmresp;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Shown unless the activity is finishing; the chained GetMemoryWord dismisses it in
			// its onPostExecute.
			if (!isFinishing() && !showLoadDialog.isShowing()) {
				showLoadDialog.show(); // 显示Loading
			}
		}

		@Override
		protected Void doInBackground( Void... params) {

			HttpResponse response = null;
			try {
				String sessionId = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("memoryjid", "");
				// The session string is appended after & as a raw query suffix and is also sent as
				// the Cookie header; only word_spell is form-encoded, in the body.
				String URL = AppConstants.MEMO_URL + "Mintel/servlet/saveWordBuilderHTTP?user_id=" + user_id + "&program_name=" + program_name
						+ "&study_id=" + study_id + "&operation_time=" + operation_time + "&word_id=" + word_id
						+ "&word_index=" + word_index + "&mode=" + mode + "&initResp=" + initresp
						+ "&confirmResp=" + confirmresp + "&"+ sessionId;

				HttpPost httppost = new HttpPost(URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 1);
				nameValuePairs.add(new BasicNameValuePair("word_spell", word_spell)); // 单词拼写作为表单参数提交
				httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs));
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", sessionId);
				// The body is never read, only its stream is closed in finally. Status and
				// exceptions are not passed on, so onPostExecute fetches the next word in every
				// case.
				response = AppConstants.httpclient.execute(httppost); // 取回响应后的内容
				if (response == null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (response != null) {
					try {
						response.getEntity().getContent().close(); // 關閉IO流，需要再finally里面处理
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute( Void result) {

			super.onPostExecute(result);
			// This submission's answer becomes initresp and confirmresp of the next command.
			new GetMemoryWord("next", "learning", "Simplified-Chinese", programName, "learning", initresp, confirmresp).execute(); // 提交完成后拿下一个单词
		}
	}

	/**
	 * 获取服务器数据
	 */
	class GetMemoryWord extends AsyncTask<Void,Void,Void> {

		/**
		 * Starts at 500, so a null response, whose getEntity call then throws, also counts as a
		 * failure.
		 */
		int code = 500;
		String cmd, device, mode, program, natlang, initresp, confirmresp;

		public GetMemoryWord(String cmd, String device, String natlang, String program, String mode, String initresp, String confirmresp) {

			this.cmd = cmd;
			this.device = device;
			this.natlang = natlang;
			this.program = program;
			this.mode = mode;
			this.initresp = initresp;
			this.confirmresp = confirmresp;
		}

		@Override
		protected Void doInBackground( Void... params) {

			HttpEntity entity = null;
			InputStream is = null;
			// Uses the sessionId field read in onCreate, appended after & and repeated as the
			// cookie.
			String URL = AppConstants.MEMO_URL + "Mintel/MemoryPhoneWordBuilderHTTP?cmd=" + cmd + "&device=" + device
					+ "&natlang=" + natlang + "&program=" + program + "&mode=" + mode
					+ "&initresp=" + initresp + "&confirmresp=" + confirmresp + "&"+ sessionId;
			HttpGet getMethod = new HttpGet(URL); // 新建 HttpGet对象
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionId);
				HttpResponse response = AppConstants.httpclient.execute(getMethod); // 获取返回对象
				if (response != null) {
					code = response.getStatusLine().getStatusCode();
				}
				// Every field below is parsed inside one try block, so a bad value such as a
				// non-numeric difficulty counts as a server error and closes the screen.
				entity = response.getEntity();
				is = entity.getContent();

				// The whole body is buffered in 1 KB reads, decoded as UTF-8 and parsed as one
				// JSON object.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024]; // 定义字节数组
				int length;
				while ((length = is.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				JSONObject jo = new JSONObject(out.toString("UTF-8"));
				Log.e("Start_Memory", "jo = "+ jo);

				// Each key is copied only if present. An absent key keeps the previous response's
				// value, including soundurl, so a response without it replays the previous word's
				// audio.
				if (jo.has("chineseexample")) { // 例句中文
					chineseexample = jo.getString("chineseexample");
				}
				if (jo.has("difficulty")) { // 难度
					// difficulty arrives as a string and is parsed with Integer.valueOf.
					difficulty = Integer.valueOf(jo.getString("difficulty"));
				}
				if (jo.has("englishexample")) { // 例句英文
					englishexample = jo.getString("englishexample");
				}
				if (jo.has("soundurl")) { // 音频url
					soundurl = jo.getString("soundurl");
				}
				if (jo.has("strmeaning")) { // 单词翻译
					strmeaning = jo.getString("strmeaning");
				}
				if (jo.has("strspelling")) { // 单词拼写
					strspelling = jo.getString("strspelling");
				}
				if (jo.has("study_id")) { // 测试id
					study_id = jo.getInt("study_id");
				}
				if (jo.has("totalwordsdropped")) { // 达到记忆水平的词汇个数
					totalwordsdropped = jo.getInt("totalwordsdropped");
				}
				if (jo.has("totalwordslearned")) { // 需要复习单词
					totalwordslearned = jo.getInt("totalwordslearned");
				}
				// Computed after both counts are read, e.g. 30 dropped + 20 learned = 50; the test
				// branches in onPostExecute depend on it.
				totalLearned = totalwordsdropped + totalwordslearned; // 已学单词总数
				if (jo.has("word_id")) { // 单词ID
					word_id = jo.getInt("word_id");
				}
				if (jo.has("strQuizForce")) {
					strQuizForce = jo.getBoolean("strQuizForce");
				}
				if (jo.has("strQuizLast")) {
					strQuizLast = jo.getBoolean("strQuizLast");
				}
				if (jo.has("strQuizSync")) {
					strQuizSync = jo.getBoolean("strQuizSync");
				}
				if (jo.has("syncQuizNum")) {
					syncNum = jo.getInt("syncQuizNum");
				}
				if (jo.has("lastQuizNum")) {
					lastQuizNum = jo.getInt("lastQuizNum");
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
			} finally {
				if (is != null) {
					try {
						is.close(); // 關閉IO流，需要再finally里面处理
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Dismissed before any branch, so failure, exit and test hand-offs all clear it.
			if (showLoadDialog.isShowing()) {
				showLoadDialog.dismiss();
			}

			// code is set to 500 if the request or parsing throws, so this branch closes the
			// screen. Statuses 401 to 599 count as failures; 400 does not.
			if (code > 400 && code < 600) {
				Toast.makeText( Activity_Start_Memory.this, "服务器异常，请重新进入", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// Exit tasks only finish and never redraw or start tests; the exit tasks launched by
			// the test branches below just finish this already finishing activity.
			if ("exit".equals(cmd)) { // 退出学习
				finish();
				return;
			} else if (totalLearned != 0 && (syncNum + 1) == (totalLearned / 50) && totalLearned % 50 == 0 && strQuizSync) { // 强制同步测试
				new GetMemoryWord("exit", "learning", "Simplified-Chinese", programName, "learning", mInitresp, mConfirmresp).execute();
				Intent intent_synchro = new Intent( Activity_Start_Memory.this, Activity_SynchroTest.class);
				intent_synchro.putExtra("version_name", version_name);
				intent_synchro.putExtra("programName", programName);
				intent_synchro.putExtra("username", username);
				intent_synchro.putExtra("words", words);
				startActivity(intent_synchro);
				finish(); // 开启同步测试的Activity
			} else if (totalLearned >= words && isInto) { // 最后测试
				isInto = false; // 防止进入两次
				new GetMemoryWord("exit", "learning", "Simplified-Chinese", programName, "learning", initresp, confirmresp).execute();
				Intent intent_after = new Intent( Activity_Start_Memory.this, Activity_AfterTest.class);
				intent_after.putExtra("version_name", version_name);
				intent_after.putExtra("programName", programName);
				intent_after.putExtra("username", username);
				intent_after.putExtra("words", words);
				intent_after.putExtra("quizNum", lastQuizNum);
				intent_after.putExtra("flag", strQuizLast ? "noend" : "end");
				startActivity(intent_after);
				finish(); // 开启最后测试的Activity
			} else if (totalLearned > 29 && strQuizForce && isInto) { // 强制测试
				isInto = false; // 防止进入两次
				new GetMemoryWord("exit", "learning", "Simplified-Chinese", programName, "learning", initresp, confirmresp).execute();
				Intent intent_effect = new Intent( Activity_Start_Memory.this, Activity_EffectTest.class);
				intent_effect.putExtra("version_name", version_name);
				intent_effect.putExtra("programName", programName);
				intent_effect.putExtra("username", username);
				intent_effect.putExtra("words", words);
				startActivity(intent_effect);
				finish(); // 开启效果测试的Activity
			} else {
				// Resets the screen to the rating stage. The countdown text is preset to 00:10,
				// both confirm buttons get their green border back and all six buttons are made
				// visible again.
				tv_downcount.setText("时间："+ "00:10");
				tv_downcount.setVisibility(View.VISIBLE);
				tv_word_mean.setVisibility( View.INVISIBLE); // 单词翻译隐藏
				ll_first.setVisibility( View.VISIBLE); // 认识、不确定、不认识显示
				ll_second.setVisibility( View.GONE); // 记对、记错、下一个隐藏2
				ll_third.setVisibility( View.GONE); // 记对、记错、下一个隐藏1
				tv_hint.setVisibility( View.VISIBLE); // 认识、不认识、不确定的提示显示
				ll_example.setVisibility( View.GONE); // 例句線性佈局隐藏
				fl_i_kown.setVisibility( View.VISIBLE); // 认识显示
				fl_i_unsureness.setVisibility( View.VISIBLE); // 不确定显示
				fl_i_dontkown.setVisibility( View.VISIBLE); // 不认识显示
				fl_memory_right.setVisibility( View.VISIBLE); // 记对显示
				fl_memory_wrong.setVisibility( View.VISIBLE); // 记错显示
				fl_memory_next.setVisibility( View.VISIBLE); // 下一个显示
				fl_memory_right.setBackgroundResource(R.drawable.border_green); // 记对背景色还原
				fl_memory_wrong.setBackgroundResource(R.drawable.border_green); // 记错背景色还原

				// Word and meaning keep their previous text when the new value is empty; the
				// example texts below are set unconditionally.
				if (!TextUtils.isEmpty(strspelling)) { // 单词
					tv_word.setText(strspelling);
				}
				if (!TextUtils.isEmpty(strmeaning)) { // 意思
					tv_word_mean.setText(strmeaning);
				}
				// The image scale runs in reverse: difficulty 0 shows level_5 and 5 shows level_0.
				// -1 or any other value leaves the previous image.
				switch (difficulty) {
				case 0:
					iv_level.setBackgroundResource(R.drawable.level_5);
					break;
				case 1:
					iv_level.setBackgroundResource(R.drawable.level_4);
					break;
				case 2:
					iv_level.setBackgroundResource(R.drawable.level_3);
					break;
				case 3:
					iv_level.setBackgroundResource(R.drawable.level_2);
					break;
				case 4:
					iv_level.setBackgroundResource(R.drawable.level_1);
					break;
				case 5:
					iv_level.setBackgroundResource(R.drawable.level_0);
					break;
				default:
					break;
				}

				tv_english_example.setText(englishexample); // 英文
				tv_chinese_example.setText(chineseexample); // 中文

				/*
				 * 每次拿到新单词时，重置认识状态和记对状态
				 */
				mInitresp = null;
				mConfirmresp = null;

				if (!TextUtils.isEmpty(soundurl)) { // 音频
					// Type 1 makes the end of this playback enable the buttons and start the
					// countdown.
					openSound(soundurl, 1); // 剛剛拿數據带的是1，不是剛拿的是2
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 统计点击次数，并拿到当前的时间
		
		// Counts only ACTION_DOWN, before the event reaches any view, and always passes the event
		// on, so clicks still work.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			memoryTimeTask.onTouchcalculate(); // 统计点击次数，并拿到当前的时间
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// onResume calls getServerTime and onPause calls calculateTime on the same MemoryTimeTask
		// created in onCreate.
		memoryTimeTask.getServerTime();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		memoryTimeTask.calculateTime(); // 上传学习时间和点击次数
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching views or submitting after the screen is destroyed.
		if (timer != null) { // 停止当前的计时器，一旦停止了计时器，就不能重新开始
			try {
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.reset(); // 重置MediaPlayer,使其变为空闲状态
			mediaPlayer.release();
			// Setting it to null makes a later openSound build a new player instead of using the
			// released one.
			mediaPlayer = null;
		}
	}
	
	protected void showToast(String text, int duration) {
		if(toast == null) {
			toast = android.widget.Toast.makeText(this, text, duration);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
	
	/**
	 * 重写手机按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Sends exit but still returns super's result, so default back handling runs without
		// waiting for the server.
		if (KeyEvent.KEYCODE_BACK == keyCode) { // 退出
			new GetMemoryWord("exit", "learning", "Simplified-Chinese", programName, "learning", mInitresp, mConfirmresp).execute();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 模式自定义对话框
	 */
	public void showAlert(String msg) {
		
		final Dialog d = new Dialog(this, R.style.style_dialog);
		// Only the confirm button closes this dialog, since outside touches and back are both
		// disabled.
		d.setCanceledOnTouchOutside(false); // 点击外部不关闭对话框
		d.setCancelable(false); // 防止点击BACK关闭得到对话框
		d.setContentView(R.layout.dialog_word_memory_submit_alert);
		d.show();
		TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
		TextView tv_dialog_msg = (TextView) d.findViewById(R.id.tv_dialog_msg);
		tv_dialog_msg.setText(msg);
		dialog_confirm.setOnClickListener(new View.OnClickListener() { // 确定

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}
}
