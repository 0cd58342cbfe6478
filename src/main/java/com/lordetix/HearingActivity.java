/*
 * Runs a listening quiz. It fetches one question at a time from the server (a word's audio plus
 * answer options), plays the audio and lets the user pick an option. It marks the pick right or
 * wrong, submits each answer and opens the result screen after the last question. TestTask loads a
 * question and advances seqno. The next button compares seqno with total to either load the
 * following question or send the final SubmitTaskTest, whose success opens ActivityHearingResult.
 * The loading task writes the fields correct, answer, seqno, total, ID and result_name, and the
 * list's click handlers read them later. Time spent in the module is tracked in static
 * AppConstants fields: onResume opens a session, OperationAmendTime extends or splits it on each
 * interaction, and onStop closes it, with Submittimes saving records locally and uploading them.
 */
package com.lordetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CheckableRelativeLayout;
import com.custom.view.InertCheckBox;
import com.download.ResourceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.indicator.CirclePageIndicator;
import module.indicator.PageIndicator;
import module.spell.spellBean;
import module.test.TestBean;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HearingActivity extends ActivityBase {
	/**
	 * Name of the private preferences file. Its one key in this code is "unit_id", written with
	 * the parsed unitId when moving to the next question and when the result screen opens.
	 */
	public static final String MyPREFERENCES = "MyHearingPrefs";
	LinearLayout ll_next, progressLayout, LinearLayoutheader;
	private MediaPlayer mediaPlayer;
	private ImageView soundImageView;
	ListView listView1;
	SharedPreferences sharedpreferences;
	TextView tv_correct, tv_right, tv_wrong, textViewprogress;
	public TextView textViewReview;
	TestTask task;
	ProgressBar pb, pbar;
	TestBean data;
	private Toast toast;
	ScrollView ScrollView11;
	RelativeLayout addv;
	LayoutInflater inflater;
	/**
	 * After a question loads, onPostExecute increments this, so it holds one past the question on
	 * screen; while question 4 is shown it is 5.
	 */
	public int seqno = 1;
	ImageView imageViewwrong, imageView_right;
	/**
	 * correct and answer are 1-based option numbers (row position plus one), with -1 meaning
	 * nothing picked or loaded. pagerIndex is the next page the indicator pager moves to and count
	 * is its page total.
	 */
	int correct = -1, answer = -1, iRightCount = 0, iWrongCount = 0,
			pagerIndex = 1, count = 12, unit_id;
	/**
	 * totalCount holds total minus seqno as text and is handed to playAudio as its id argument.
	 */
	String unitId = "", jsessionid = "", totalCount;
	private String result_name;
	private String ID;
	/**
	 * total is the question count taken from the server's totalCount field.
	 */
	int playingFlag = 0, total;
	SharedPreferences.Editor editortestnew;
	private MyPagerAdapter myPagerAdapter;
	PageIndicator mIndicator;
	ViewPager mPager;
	private TextView kuihuaTextView;
	spellBean submitdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// The layout is added into RelativeLayoutwrapper, a view inherited from ActivityBase,
		// instead of being set as the content view.
		addv = (RelativeLayout) inflater.inflate(R.layout.hearing, null);
		RelativeLayoutwrapper.addView(addv);

		// The default user's unitId is read once here. It is sent with every question and answer
		// request and parsed as an int for the stored unit_id, so a non-numeric value makes those
		// parseInt calls throw.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId = ldata.unitId;
		db.close();
		ldata.release();

		listView1 = (ListView) findViewById(R.id.listView1);
		textViewheader.setText(getResources().getString(R.string.hearing_title));

		// Session id from the SESSION preferences, sent with each question and answer request.
		jsessionid = getSharedPreferences("SESSION", 0).getString("jid", "");
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		textViewprogress = (TextView) findViewById(R.id.textViewprogress);
		soundImageView = (ImageView) findViewById(R.id.iv_sound);

		tv_correct = (TextView) findViewById(R.id.textViewcorrect);
		tv_correct.setText("");
		tv_correct.setVisibility(View.INVISIBLE);

		kuihuaTextView = (TextView) findViewById(R.id.kuihua);
		kuihuaTextView.setVisibility(View.INVISIBLE);

		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		ll_next.setVisibility(View.INVISIBLE);
		tv_right = (TextView) findViewById(R.id.textRight);
		tv_wrong = (TextView) findViewById(R.id.textWrong);
		pb = (ProgressBar) findViewById(R.id.progressBar_test);

		textViewReview = (TextView) findViewById(R.id.textViewReview);

		mPager = (ViewPager) findViewById(R.id.pager_test);
		myPagerAdapter = new MyPagerAdapter(this);
		mPager.setAdapter(myPagerAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_test);
		imageViewwrong = (ImageView) findViewById(R.id.imageViewwrong);
		imageView_right = (ImageView) findViewById(R.id.imageView2);
		ScrollView11 = (ScrollView) findViewById(R.id.ScrollView11);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new PageListener());
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);

		// A stored unit_id wins over the parsed default. If unitId is not numeric, parseInt
		// throws, the exception is swallowed and unit_id keeps its default of 0.
		try {
			unit_id = sharedpreferences.getInt("unit_id",
					Integer.parseInt(unitId));
		} catch (Exception e) {

		}

		// The first load sends no seqNo, so postData adopts the question number the server
		// returns.
		task = new TestTask(this, pb, listView1, false);
		task.execute();

		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		// boolean_Hearing is cleared before finishing so onStop treats the exit as leaving the
		// module and closes the timing session.
		imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageViewback.startAnimation(startBlicking1());
				AppConstants.boolean_Hearing = false;
				finish();
			}
		});
		ll_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is recorded as activity for the time tracker before the network check,
				// so it counts even when offline.
				AppConstants.boolean_Hearing = false;
				OperationAmendTime();
				if (!NetWorkUtils.hasInternet(HearingActivity.this)) {
					showToast(
							getResources().getString(R.string.Please_check), 1);
				} else {
					ll_next.startAnimation(startBlicking1());
					Handler handler = new Handler();
					// The Handler is created on the UI thread, so the reset below runs there 200
					// ms after the tap.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							result_name = "";
							tv_correct.setVisibility(View.GONE);

							tv_correct.clearAnimation();
							imageView_right.clearAnimation();
							imageViewwrong.clearAnimation();
							tv_right.clearAnimation();
							tv_wrong.clearAnimation();
							// Loading a question leaves seqno one past it, so seqno <= total means
							// more questions remain. With total 10: after question 9 loads seqno
							// is 10 and the tap loads question 10; after question 10 loads seqno
							// is 11 and the tap takes the final-submit branch.
							if (seqno <= total) {
								Intent broadIntent = new Intent(
										"INTENT_ACTION_TEST");

								Bundle bundle = new Bundle();
								bundle.putInt("value", seqno);
								broadIntent.putExtras(bundle);

								sendBroadcast(broadIntent);
								editortestnew = sharedpreferences.edit();
								editortestnew.putInt("unit_id",
										Integer.parseInt(unitId));
								editortestnew.commit();
								// A new question is requested only once an option was picked.
								// correct is reset here as well as in onPreExecute, so a second
								// queued tap sees -1 and does not start another load.
								if (correct > 0) {
									correct = -1;
									task = new TestTask(HearingActivity.this,
											pb, listView1, true);
									task.execute();
								}

							} else if (seqno > total) {
								result_name = "";
								ll_next.setVisibility(View.INVISIBLE);
								ll_next.setEnabled(false);
								kuihuaTextView.setVisibility(View.GONE);
								tv_correct.setVisibility(View.INVISIBLE);

								// The list handler submits only while sno < total, so the last
								// answer is sent here with seqNo equal to total. you_right becomes
								// "1" only when the picked option equals answer.
								String you_right = "0";
								if (answer > 0) {
									if (answer == correct) {
										tv_right.setText("" + iRightCount);
										iRightCount = iRightCount + 1;
										you_right = "1";
									} else if (correct > 0) {
										tv_wrong.setText("" + iWrongCount);
										iWrongCount = iWrongCount + 1;
									}
								}

								// On success with a matching totalCount, SubmitTaskTest opens the
								// result screen; otherwise it shows the next button again so the
								// user can resend.
								SubmitTaskTest task = new SubmitTaskTest(
										HearingActivity.this, you_right,
										total + "", unitId + "");
								task.execute();

							}

						}
					}, 200);

				}

			}
		});

		// 点击‘听音测试’
		UmengUtils.to_word_listening(this);
	}

	/**
	 * Shows a transparent, undimmed dialog that back and outside taps cannot dismiss; both its OK
	 * text and its container open Activity_home and close this screen.
	 */
	protected void show_wrong_answer() {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_wrong_match);
		LinearLayout lin = (LinearLayout) d.findViewById(R.id.ln_wrong_test);
		TextView text_ok = (TextView) d.findViewById(R.id.text_ok);
		TextView text_sorry = (TextView) d.findViewById(R.id.text_sorry);
		text_sorry.setText(getResources().getString(R.string.name123));
		text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				Intent i = new Intent(HearingActivity.this, Activity_home.class);
				startActivity(i);
				finish();

			}
		});
		lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				Intent i = new Intent(HearingActivity.this, Activity_home.class);
				startActivity(i);
				finish();
			}
		});
		d.show();
	}

	/**
	 * Fades from fully visible to invisible over 1000 ms. With a repeat count of 1 the fade plays
	 * twice, about 2 seconds in all, and the view is drawn normally afterward since fillAfter is
	 * not set.
	 */
	private Animation startBlicking() {
		Animation fadeIn = new AlphaAnimation(1, 0);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);

		fadeIn.setRepeatCount(1);
		return fadeIn;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/* 播放单词的音频 */
	private void playSound(String audio) {
		soundImageView.startAnimation(startBlicking1());
		soundImageView.setImageResource(R.drawable.spk_blue);
		// A null or empty path stops playback instead: the icon goes back to vol and the player is
		// released. Otherwise spk_blue stays until the completion listener restores vol, and
		// totalCount is passed as a non-null id, so the first I/O failure retries once.
		if (audio != null && audio.length() > 0)
			try {
				playAudio(audio, totalCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {
			playingFlag = 0;
			soundImageView.setImageResource(R.drawable.vol);
			killMediaPlayer();
		}
	}

	/********** Play Audio ************************/
	private void playAudio(final String url_, final String id) throws Exception {
		// The URL is mapped to a local file path first. The MediaPlayer work then runs on a new
		// thread while holding the activity's monitor, the same lock killMediaPlayer takes as a
		// synchronized method, so the player cannot be released between reset and prepare.
		final String local_url = ResourceUtils.getLocalSoundFileUrl(this, url_);
		try {

			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (HearingActivity.this) {
					try {
						// The player is created once and reused; reset returns it to the idle
						// state so a new data source can be set on every replay.
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											soundImageView
													.setImageResource(R.drawable.vol);
										}
									});
						}
						if (mediaPlayer != null) {
							mediaPlayer.reset();
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(HearingActivity.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						if (mediaPlayer != null) {
							mediaPlayer.setDataSource(local_url);
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(HearingActivity.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						try {

							if (mediaPlayer != null) {
								// prepareAsync returns at once; playback starts from the prepared
								// listener set just below.
								mediaPlayer.prepareAsync();
							} else
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(HearingActivity.this,
												"Media Player Null.",
												Toast.LENGTH_SHORT).show();
									}
								});
						} catch (IllegalStateException e) {
						}
						if (mediaPlayer != null) {
							mediaPlayer
									.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											// The callback takes the same lock and checks for
											// null, so a player cleared by killMediaPlayer in the
											// meantime is not started.
											synchronized (HearingActivity.this) {
											if (mediaPlayer != null) {
												mediaPlayer.start();
											} else
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																HearingActivity.this,
																"Media Player Null.",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										}
									});
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(HearingActivity.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// On an I/O failure the whole sequence runs once more on a new worker
						// thread, using the path that was already resolved. The retry passes a
						// null id, so a second failure does not retry again.
						if (id != null) {
							try {
								playAudio(local_url, null);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						e.printStackTrace();
					}
					}
				}
			}).start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops, resets and releases the player and clears the field, so the next playAudio builds a
	 * new one. It is called from onStop and when a question has no audio.
	 */
	private synchronized void killMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 设置再底部点击栏目时图标的显示和字体的颜色
		img_aboutme.setImageResource(R.drawable.user_icon);
		text_aboutme.setTextColor(getResources().getColor(R.color.gray_line));

		img_reading.setImageResource(R.drawable.audio_reading);
		text_reading.setTextColor(getResources().getColor(R.color.gray_line));

		img_memory.setImageResource(R.drawable.achieve_icon);
		text_achieve.setTextColor(getResources().getColor(R.color.gray_line));

		img_learning.setImageResource(R.drawable.learning_icon);
		text_learning.setTextColor(getResources().getColor(R.color.gray_line));

		// Formatting the current time and parsing it back truncates it to the precision of
		// AppConstants.Time_format, so stored timestamps share that granularity.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		AppConstants.boolean_Hearing = true;
		// An open session (both times nonzero), for example on return from the word detail screen,
		// is recorded as activity. Otherwise a new session starts at now, the flag is cleared and
		// a server start time is requested with module id "8", the same id Submittimes stores.
		if (AppConstants.OperationStarttime_Hearing != 0 && AppConstants.Operationendtime_Hearing != 0) {
			OperationAmendTime();
		} else {
			AppConstants.boolean_Hearing = false;
			try {
				AppConstants.OperationStarttime_Hearing = formatter.parse(str).getTime();
				AppConstants.Operationendtime_Hearing = AppConstants.OperationStarttime_Hearing;
				new serverStarttimeTask("other", "8").execute();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onStop() {
		// A false flag means the module is being left. The end time moves to now if the gap is
		// within OperationInterval, otherwise by one interval only, and the session is saved with
		// state "1", uploaded and zeroed. With a 60000 ms interval, an end of 10:00:00 and a stop
		// at 10:05:00, the end becomes 10:01:00. A true flag, set before opening the word detail
		// screen, keeps the session open.
		if (AppConstants.boolean_Hearing == false) {
			SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			try {
				if (formatter.parse(str).getTime()
						- AppConstants.Operationendtime_Hearing <= AppConstants.OperationInterval) {
					AppConstants.Operationendtime_Hearing = formatter.parse(str).getTime();
				} else {
					AppConstants.Operationendtime_Hearing = AppConstants.Operationendtime_Hearing
							+ AppConstants.OperationInterval;
				}
				Submittimes(AppConstants.OperationStarttime_Hearing,
						AppConstants.Operationendtime_Hearing, "1", 0);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			OperationAmendTime();
			AppConstants.boolean_Hearing = false;
		}
		// The player is released on each stop, so audio does not go on in the background and a
		// fresh one is built on the next play.
		killMediaPlayer();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled. Returning true skips the superclass handling, so
		// the flag is cleared and finish runs here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			AppConstants.boolean_Hearing = false;
			finish();
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called on each user interaction. With no open session it starts one at now. If the gap since
	 * the last end is within OperationInterval, it extends the end to now and saves state "0"
	 * locally. For a larger gap it closes the old session at end plus one interval with state "2"
	 * (Submittimes restarts it at now and uploads) and requests a new server start time. With a
	 * 60000 ms interval and an end of 10:00:00, a tap at 10:00:40 moves the end there, while a tap
	 * at 10:03:00 ends the old session at 10:01:00 and starts a new one at 10:03:00.
	 */
	private void OperationAmendTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		try {
			long millionSeconds = formatter.parse(str).getTime();// 毫秒
			if (AppConstants.OperationStarttime_Hearing == 0 || AppConstants.Operationendtime_Hearing == 0) {
				AppConstants.OperationStarttime_Hearing = millionSeconds;
				AppConstants.Operationendtime_Hearing = millionSeconds;
				new serverStarttimeTask("other", "8").execute();
			} else {
				if (millionSeconds - AppConstants.Operationendtime_Hearing <= AppConstants.OperationInterval) {
					AppConstants.Operationendtime_Hearing = millionSeconds;
					Submittimes(AppConstants.OperationStarttime_Hearing,
							AppConstants.Operationendtime_Hearing, "0", 0);
				} else {
					AppConstants.Operationendtime_Hearing = AppConstants.Operationendtime_Hearing
							+ AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_Hearing,
							AppConstants.Operationendtime_Hearing, "2", millionSeconds);
					new serverStarttimeTask("other", "8").execute();
				}

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a ModuleTime for module "8" with its duration in whole seconds, truncated by integer
	 * division: start 1000 and end 61500 give 60. The row is written on every call. States "1" and
	 * "2" also upload, when online, each row GET_TABLE_MODULE_TIME_OK returns for the user through
	 * one SubmittimeTasks each.
	 */
	private void Submittimes(long Starttime, long endtime, String sum,
			long millionSeconds) {
		DBHelper db = DBHelper.getInstance(this);
		db.open();

		LoginBean data = db.getUser_default();

		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "8";
		m.unitId = data.unitId;
		m.serverStartTime = AppConstants.serverStarttime8 + "";
		m.endTime = endtime + "";
		m.duration = (endtime - Starttime) / 1000 + "";
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		if (sum.equals("1")) {
			if (!NetWorkUtils.hasInternet(this)) {
				showToast(getResources().getString(R.string.Please_check), 1);
			} else {
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				db = DBHelper.getInstance(this);
				db.open();
				Moduletime = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				db.close();
				if (Moduletime != null && Moduletime.size() > 0) {

					for (int i = 0; i < Moduletime.size(); i++) {
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
			// After state "1" the session times are zeroed even when offline, so the next onResume
			// or interaction starts a new session.
			AppConstants.OperationStarttime_Hearing = 0;
			AppConstants.Operationendtime_Hearing = 0;
		}
		if (sum.equals("2")) {
			// State "2" with a nonzero time restarts the session at that time, whether or not the
			// device is online.
			if (millionSeconds != 0) {
				AppConstants.OperationStarttime_Hearing = millionSeconds;
				AppConstants.Operationendtime_Hearing = millionSeconds;
				if (!NetWorkUtils.hasInternet(this)) {
					showToast(
							getResources().getString(R.string.Please_check), 1);
				} else {
					List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
					db = DBHelper.getInstance(this);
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
	 * Uploads one saved ModuleTime record. The session id is read in onPreExecute on the UI thread
	 * and the upload runs in doInBackground; its result is not inspected.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
		ModuleTime Moduletime;
		String sessionid;

		public SubmittimeTasks(ModuleTime Moduletime) {
			this.Moduletime = Moduletime;
		}

		@Override
		protected void onPreExecute() {
			sessionid = getSharedPreferences("SESSION", 0).getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser.new_Uploaddata_time(Moduletime, sessionid,
					HearingActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads one question. onPreExecute clears the pick state and hides next, doInBackground calls
	 * postData, and onPostExecute fills the list, seeds the tallies on the first load, increments
	 * seqno and enables next. needSeqno false lets the server choose the question; true asks for
	 * the one numbered seqno.
	 */
	public class TestTask extends AsyncTask<Void, Void, Void> {
		List<String> list_;
		ProgressBar pb;
		Context con;
		/**
		 * sno starts at "1" and is replaced by the server's seqNo when a response parses.
		 */
		String URL = AppConstants.MAIN_URL
				+ HttpRequester.HEARING_LIST.getFileName(), sno = "1";
		EditforGenderAdapter adp;
		ListView lv;
		Activity act;
		boolean needSeqno;
		String right_value;

		public TestTask(Context con, ProgressBar pb, ListView lv,
				boolean needSeqno_) {
			this.con = con;
			this.pb = pb;
			this.lv = lv;
			act = (Activity) con;
			this.needSeqno = needSeqno_;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ll_next.setEnabled(false);
			ll_next.setVisibility(View.INVISIBLE);
			kuihuaTextView.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.VISIBLE);
			// correct and answer go to -1 so the next button and the option handler see no pick
			// until the new question arrives.
			correct = -1;
			answer = -1;
			playingFlag = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			list_ = postData(needSeqno);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			// An empty or failed response leaves next disabled and seqno unchanged; the progress
			// bar is hidden either way.
			if (list_ != null && list_.size() > 0) {
				adp = new EditforGenderAdapter(HearingActivity.this, list_, 0);
				listView1.setAdapter(adp);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						AppConstants.setListHeight(listView1);
					}
				}, 500);
				// The tallies are seeded from the server only while both are zero, which holds on
				// the first load of a visit. right_value is the server's right count and the other
				// answered questions count as wrong: seqNo "5" with correct "3" gives 5 - 3 - 1 =
				// 1 wrong.
				if (iRightCount <= 0 && iWrongCount <= 0) {
					iRightCount = Integer.parseInt(right_value);
					tv_right.setText("" + iRightCount);
					iWrongCount = Integer.parseInt(sno) - iRightCount - 1;
					tv_wrong.setText("" + iWrongCount);
				}

				// Moves seqno one past the question on screen; the next button relies on this to
				// choose between loading and the final submit.
				seqno++;
				ll_next.setEnabled(true);
			}

		}

		/**
		 * Shows the option texts for one question with a state per row: 0 unmarked, 1 green (the
		 * right answer), 2 red (a wrong pick). flagEnable and isCheckeds start true and turn false
		 * after the first pick. Unmarked rows are then greyed, their click listeners dropped, and
		 * the right-answer row opens the word detail screen.
		 */
		public class EditforGenderAdapter extends BaseAdapter {
			Context context;
			boolean flagEnable = true, isCheckeds = true;
			ArrayList<Integer> listState;
			LayoutInflater inflater;
			List<String> list;
			int val;
			int Click_number;
			int pos;

			public EditforGenderAdapter(Context c, List<String> addlist, int vv) {

				context = c;
				list = addlist;
				val = vv;
				flagEnable = true;

				listState = new ArrayList<Integer>();
				// One state entry per option, all unmarked, so listState indexes match list
				// positions.
				for (int i = 0; i < list.size(); i++) {
					listState.add(0);

				}
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = convertView;
				ViewHolder viewHolder;

				// Row views are inflated once and reused through the ViewHolder tag. The marker
				// image and the marked backgrounds are set again below from listState because a
				// reused view may carry another row's look.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(
							R.layout.single_choice_items_radio_main_test,
							parent, false);
					viewHolder.textViewTitle = (TextView) view
							.findViewById(R.id.TextViewvalAns);
					viewHolder.checkbox = (InertCheckBox) view
							.findViewById(R.id.imageView1);
					viewHolder.checkBox = (CheckableRelativeLayout) view
							.findViewById(R.id.checkBox);
					viewHolder.item_image = (ImageView) view
							.findViewById(R.id.hearing_item_image);

					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				viewHolder.item_image.setVisibility(View.GONE);
				if (listState.get(position) == 1) {
					view.setBackgroundResource(R.color.greencolor);
					if (flagEnable == false) {
						view.setOnClickListener(null);
					}
				} else if (listState.get(position) == 2) {
					view.setBackgroundResource(R.color.red);
					if (flagEnable == false) {
						view.setOnClickListener(null);
					}
				} else if (listState.get(position) == 0) {
					if (flagEnable == false) {
						view.setBackgroundResource(R.color.anscolorLight);
						view.setOnClickListener(null);
					}
				}

				// After a pick the marker image appears on the row whose 1-based position equals
				// answer.
				if (isCheckeds == false) {
					if (position + 1 == answer)
						viewHolder.item_image.setVisibility(View.VISIBLE);
					else
						viewHolder.item_image.setVisibility(View.GONE);
				}
				if (isCheckeds == false) {
					viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isCheckeds) {
								if (position + 1 == answer) {
									// A tap on the right-answer row opens the word detail when the
									// server gave a word id. boolean_Hearing is set true first so
									// onStop keeps the timing session open while that screen is
									// shown.
									if (ID.length() > 0) {
										AppConstants.boolean_Hearing = true;
										OperationAmendTime();
										// 点开词详情的时候的情况
										Intent i = new Intent(context,
												Activity_Word_Detail_Hearing.class);
										i.putExtra("wordid", ID);
										startActivity(i);
									} else {
										Toast.makeText(
												HearingActivity.this,
												getResources()
														.getString(
																R.string.Without_this_word),
												1).show();
									}
								}
							}

						}
					});
				}

				viewHolder.checkbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton arg0, boolean isChecked) {

								if (isChecked) {
									AppConstants.boolean_Hearing = false;
									OperationAmendTime();
									isCheckeds = false;
									ll_next.setVisibility(View.VISIBLE);
									tv_correct.setVisibility(View.VISIBLE);
									tv_correct.setText(result_name);
									tv_correct.setTextColor(getResources()
											.getColor(R.color.black));
									// Positions are 0-based and answer is 1-based, so the pick is
									// stored as position + 1; picking the second row gives 2,
									// which matches an answer of 2.
									correct = position + 1;
									if (correct == answer) {
										kuihuaTextView
												.setVisibility(View.VISIBLE);
										listState.set(position, 1);
										// sno is the question number the server returned; the
										// tally and the pager step happen only while it does not
										// exceed total.
										if (Integer.parseInt(sno) <= total) {

											if (answer > 0) {
												if (answer == correct) {
													tv_right.startAnimation(startBlicking());
													imageView_right
															.startAnimation(startBlicking());
													iRightCount = iRightCount + 1;
													tv_right.setText("" + iRightCount);
												} else if (correct > 0) {
													tv_wrong.setText(""
															+ iWrongCount);
													iWrongCount = iWrongCount + 1;
												}
											}
											// The pager is a dot indicator stepped once per
											// answer. pagerIndex runs from 1 to count, and on
											// reaching count the pager goes back to page 0 and
											// pagerIndex restarts at 1. With count 12, answers
											// move to pages 1 through 11, and the twelfth ends on
											// page 0.
											if(pagerIndex <= count)
											{			
											mPager.setCurrentItem(pagerIndex);
											if(pagerIndex == count)
												{
												pagerIndex = 0;
												mPager.setCurrentItem(pagerIndex);
												pagerIndex = pagerIndex + 1;
												}
											else
												pagerIndex = pagerIndex + 1;
											Log.e("PAGE",pagerIndex+"");
											}
										}
										// Each answer before the last is submitted at once with
										// isCorrect "1"; the one with sno equal to total is sent
										// from the next button.
										if (Integer.parseInt(sno) < total) {
											SubmitTaskTest task = new SubmitTaskTest(
													context, "1", sno, unitId);
											task.execute();
										}

									} else {
										// A wrong pick turns its row red and the answer row green.
										// postData raises answer to at least 1, so answer - 1 is a
										// list index whenever the server's answer is within the
										// option count.
										listState.set(position, 2);
										if (answer < 1)
											listState.set(0, 1);
										else
											listState.set(answer - 1, 1);
										if (Integer.parseInt(sno) <= total) {

											if (answer > 0) {
												if (answer == correct) {
													tv_right.setText(""
															+ iRightCount);
													iRightCount = iRightCount + 1;
												} else if (correct > 0) {
													tv_wrong.startAnimation(startBlicking());
													imageViewwrong
															.startAnimation(startBlicking());
													iWrongCount = iWrongCount + 1;
													tv_wrong.setText("" + iWrongCount);
												}
											}
											if(pagerIndex <= count)
											{
											mPager.setCurrentItem(pagerIndex);
											if(pagerIndex == count)
												{pagerIndex = 0;
												mPager.setCurrentItem(pagerIndex);
												pagerIndex = pagerIndex + 1;
												}		
											else
												pagerIndex = pagerIndex + 1;
											}
										}
										if (Integer.parseInt(sno) < total) {
											SubmitTaskTest tasks = new SubmitTaskTest(
													context, "0",
													sno, unitId);
											tasks.execute();
										}

									}
								}
								// The rows are redrawn with their new states and flagEnable is
								// cleared, so from here on unmarked rows are greyed and no longer
								// clickable.
								notifyDataSetChanged();
								flagEnable = false;
							}
						});

				String s = list.get(position);
				viewHolder.textViewTitle.setText(s);

				return view;

			}

			class ViewHolder {
				TextView textViewTitle;
				InertCheckBox checkbox;
				ImageView item_image;
				CheckableRelativeLayout checkBox;
			}
		}

		/**
		 * Runs on the worker thread. Sends jsessionid and unitId, plus seqNo when needSeqno_ is
		 * true, then parses the reply. "data" items give the option texts from "meaning", and
		 * "word" gives audio, id and name. totalCount, seqNo, answer and correct fill fields the
		 * UI handlers read later. Any exception is printed and the options gathered so far are
		 * returned, possibly none.
		 */
		public List<String> postData(boolean needSeqno_) {
			List<String> list = new ArrayList<String>();
			// The client from Http.getInstance is kept in AppConstants.httpclient, which
			// SubmitTaskTest.postData uses for its request.
			AppConstants.httpclient = Http.getInstance();
			HttpPost httppost = new HttpPost(URL);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
			if (needSeqno_)
				nameValuePairs.add(new BasicNameValuePair("seqNo", ""
						+ seqno));

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				// The session id goes out both as a form field and as the raw Cookie header value.
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				if (responseStr != null && responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);

					JSONArray jArrayItems = jobj.getJSONArray("data");
					JSONObject jObj_sub = jobj.getJSONObject("word");
					final String audio = jObj_sub.getString("audio");
					ID = jObj_sub.getString("id");
					total = jobj.getInt("totalCount");
					sno = jobj.getString("seqNo");
					answer = jobj.getInt("answer");
					right_value = jobj.getString("correct");
					// On the first load the server's seqNo is adopted; on later loads seqno was
					// sent and is kept.
					if (!needSeqno_)
						seqno = Integer.parseInt(sno);
					// A missing or non-positive answer is treated as option 1, so the wrong-pick
					// handler can index answer - 1.
					if (answer <= 0)
						answer = 1;
					// Remaining questions as text: total 10 and seqno 4 give "6".
					totalCount = (total - seqno) + "";
					result_name = jObj_sub.getString("name");
					if (jArrayItems != null && jArrayItems.length() > 0) {
						for (int i = 0; i < jArrayItems.length(); i++) {
							JSONObject j = jArrayItems.getJSONObject(i);
							list.add(j.getString("meaning"));
						}
					}
					// Playback and the progress display run on the UI thread. The sound icon's
					// listener replays the same audio and counts the tap as activity.
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							playSound(audio);
							pbar.setMax(total);
							pbar.setProgress(seqno);
							textViewprogress.setText(seqno + "/" + total);
							soundImageView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											AppConstants.boolean_Hearing = false;
											OperationAmendTime();
											playSound(audio);
										}
									});
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;

		}
	}

	/**
	 * Sends one answer. correct is "1" or "0" and seqno the question number, both strings that
	 * shadow the activity's int fields of the same names. The reply goes into the activity's
	 * submitdata, which onPostExecute checks to decide whether the quiz is finished.
	 */
	public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
		String correct, seqno, unitid, URL;
		Context c;
		Activity act;

		public SubmitTaskTest(Context con, String correct_, String seqno_,
				String unitid_) {
			c = con;
			correct = correct_;
			seqno = seqno_;
			unitid = unitid_;
			URL = AppConstants.MAIN_URL
					+ HttpRequester.HEARING_SUBMIT.getFileName();
			act = (Activity) c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			submitdata = postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The result screen opens only when the server reports success and its totalCount
			// equals the seqNo sent. For example, seqNo "10" with totalCount "10" opens
			// ActivityHearingResult with the spellBean.
			if (submitdata != null && submitdata != null
					&& submitdata.success != null
					&& submitdata.success.length() > 0
					&& submitdata.success.equalsIgnoreCase("true")
					&& seqno.equalsIgnoreCase(submitdata.totalCount)) {
				editortestnew = sharedpreferences.edit();
				editortestnew.putInt("unit_id", Integer.parseInt(unitId));
				editortestnew.commit();
				Intent i = new Intent(HearingActivity.this,
						ActivityHearingResult.class);
				i.putExtra("data", submitdata);
				AppConstants.boolean_Hearing = false;
				startActivity(i);
				finish();
			} else if (seqno.equals(total + "")) {
				ll_next.setVisibility(View.VISIBLE);
				ll_next.setEnabled(true);
				showToast(getResources().getString(R.string.Please_check), 1);
			}

		}

		/**
		 * Shows a transparent, undimmed dialog with the coin amount; tapping its container
		 * dismisses it.
		 */
		public void show_right_answer(String coin, String word) {
			final Dialog d = new Dialog(c);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			d.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			d.setContentView(R.layout.dialog_right_test);
			TextView text_point = (TextView) d.findViewById(R.id.text_added);
			LinearLayout lin = (LinearLayout) d
					.findViewById(R.id.ll_correct_right);

			text_point.setText("+" + coin + " Sunflower coins");

			lin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}

		/**
		 * Same dialog style with the wrong-match layout, dismissed by tapping its container;
		 * unlike the activity's method it leaves this screen open.
		 */
		public void show_wrong_answer(String coin, String word) {
			final Dialog d = new Dialog(c);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			d.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			d.setContentView(R.layout.dialog_wrong_match);
			LinearLayout lin = (LinearLayout) d
					.findViewById(R.id.ln_wrong_test);
			lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}

		/**
		 * Posts jsessionid, the activity's unitId, isCorrect and seqNo through
		 * AppConstants.httpclient. When "success" is "true", the reply fields present in the JSON
		 * are copied into the returned spellBean; otherwise none are copied.
		 */
		public spellBean postData() {
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
			nameValuePairs.add(new BasicNameValuePair("isCorrect", correct));
			nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The bean is created before the request, so a failed request still returns a non-null
			// object for onPostExecute to check.
			final spellBean cdata = new spellBean();
			try {
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				if (responseStr != null && responseStr.length() > 0) {
					final JSONObject jobj = new JSONObject(responseStr);
					if (jobj.getString("success").equalsIgnoreCase("true")) {
						// the result fields are filled in on the UI thread, before onPostExecute runs
						act.runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (jobj.has("wrong"))
										cdata.wrongCount = jobj.getString("wrong");
									if (jobj.has("totalCount"))
										cdata.totalCount = jobj.getString("totalCount");
									if (jobj.has("coins"))
										cdata.coins = jobj.getString("coins");
									if (jobj.has("success"))
										cdata.success = jobj.getString("success");
									if (jobj.has("correct"))
										cdata.rightCount = jobj.getString("correct");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				}
			} catch (org.apache.http.ParseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			return cdata;
		}
	}

	/**
	 * Supplies count pages, each a fresh item_howtouse view with its position as id. The pages
	 * back the CirclePageIndicator that the answer handler steps through.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		Context mContext;
		LayoutInflater mLayoutInflater;

		public MyPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so an identity comparison is enough.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.item_howtouse,
					null);
			itemView.setId(position);
			((ViewPager) container).addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Records the selected page index each time a page is selected; getCurrentPage returns it.
	 */
	public class PageListener extends ViewPager.SimpleOnPageChangeListener {
		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			currentPage = position;

		}

		public final int getCurrentPage() {
			return currentPage;
		}
	}
}
