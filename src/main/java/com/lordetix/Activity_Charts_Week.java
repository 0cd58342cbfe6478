/*
 * Shows the weekly vocabulary-test rankings on two ViewPager pages: nationwide at index 0 and
 * school at index 1. onCreate reads the user's grade, school, score, ranks and profile strings
 * from the Intent, wires the click handlers, builds the loading and grade-picker dialogs, and then
 * starts GetCharts. GetCharts fetches JSON in the background. On the UI thread it refills
 * nationChartsList and schoolChartsList and calls initView, which rebuilds both pages; the public
 * getters expose those lists and the ranks. Picking a grade changes mGradeId and runs the fetch
 * again, while mySelfGradeId keeps the grade the screen opened with. Background music from
 * main.mp3 starts in onResume and is released in onStop.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrora.GradeUtils;
import com.obrora.MusicUtils;
import com.obrora.MyBaseFragmentAdapter;

import java.io.IOException;
import java.util.ArrayList;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.vocabulary.MatchChartsBean;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词汇周测排行榜界面
 * 
 */
public class Activity_Charts_Week extends SystemAtivity implements View.OnClickListener {
	/**
	 * Tag used when logging the response in doInBackground.
	 */
	private String TAG = "Activity_Charts_Week";
	private LinearLayout container;
	private FrameLayout fl_hint;
	private TextView tv_nationwide, tv_school, textView_titler;

	private Dialog loadDialog, showGradeDialog;
	private Context mContext;
	private MediaPlayer loopPlayer;

	private ViewPager mViewPager;
	/**
	 * Last selected page, 0 for nationwide and 1 for school; it defaults to 0 and survives
	 * initView rebuilds, so switching grade keeps the same tab open.
	 */
	private int currentIndex;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyBaseFragmentAdapter fragmentAdapter;

	private int mGradeId;// 所选年级
	private int schoolId;
	private int weekscore;// 周积分
	private int weeknationrank;// 周总排行名次
	private int weekschoolrank;// 周校排行名次
	private SharedPreferences userDetails;
	private ImageView iv_back;
	private String avatar, schoolName, nickname;// 用户头像/昵称/学校名称
	/**
	 * Set once in onCreate from the Intent grade and not touched by the grade dialog, so the pages
	 * can tell the user's own grade apart from the grade being shown.
	 */
	private int mySelfGradeId;// 用户所在年级

	private ArrayList<MatchChartsBean> schoolChartsList = new ArrayList<>();// 单周测试排名（校园排行榜）
	private ArrayList<MatchChartsBean> nationChartsList = new ArrayList<>();// 单周测试排名（全国排行榜）

	/**
	 * Returns the list object itself, not a copy; it is cleared and refilled in place, so it
	 * always holds the last parsed school ranking.
	 */
	public ArrayList<MatchChartsBean> getSchoolList() {
		return schoolChartsList;
	}

	public ArrayList<MatchChartsBean> getNativeList() {
		return nationChartsList;
	}

	/**
	 * Returns -1 when the Intent carried no weekschoolrank extra.
	 */
	public int getSchoolRank() {
		return weekschoolrank;
	}

	public int getNativeRank() {
		return weeknationrank;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charts_week);
		mContext = this;
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// Defaults to 0 when absent; this value goes into both the title and the first request.
		mGradeId = getIntent().getIntExtra("gradeId", 0);// 所在年级
		schoolId = getIntent().getIntExtra("schoolId", 0);// 学校Id
		weekscore = getIntent().getIntExtra("weekscore", 0);// 周积分
		// A value of -1 means the caller passed no rank.
		weeknationrank = getIntent().getIntExtra("weeknationrank", -1);// 周总排名
		weekschoolrank = getIntent().getIntExtra("weekschoolrank", -1);// 周校排名
		avatar = getIntent().getStringExtra("avatar");// 头像
		schoolName = getIntent().getStringExtra("schoolname");// 学校名称
		nickname = getIntent().getStringExtra("nickname");// 用户昵称
		// 用户所在年级
		mySelfGradeId = mGradeId;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		fl_hint = (FrameLayout) findViewById(R.id.fl_hint);
		tv_nationwide = (TextView) findViewById(R.id.tv_nationwide);
		tv_school = (TextView) findViewById(R.id.tv_school);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		container = (LinearLayout) findViewById(R.id.container);
		// The title wraps the grade name from GradeUtils; for example, grade id 3 gives "词汇周测(" +
		// the name for "3" + ")".
		textView_titler.setText("词汇周测(" + GradeUtils.getGradeNameById(String.valueOf(mGradeId)) + ")");
		iv_back.setOnClickListener(this);
		fl_hint.setOnClickListener(this);
		tv_nationwide.setOnClickListener(this);
		tv_school.setOnClickListener(this);
		textView_titler.setOnClickListener(this);
		// Created once and reused; GetCharts shows it before each fetch and hides it after.
		loadDialog = DialogUtils.showLoadDialog(Activity_Charts_Week.this);
		// The clicked position is used directly as the grade id, so the dialog's item order must
		// match the grade ids. For example, position 4 sets mGradeId to 4, retitles the screen and
		// requests gradeId=4.
		showGradeDialog = DialogUtils.showGradeDialog(Activity_Charts_Week.this, new DialogUtils.ClickListener() {

			@Override
			public void OnItemClick(int position) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				showGradeDialog.dismiss();
				textView_titler.setText("词汇周测(" + GradeUtils.getGradeNameById(String.valueOf(position)) + ")");
				mGradeId = position;
				// Creates a new task each time, because an AsyncTask instance can execute only
				// once.
				new GetCharts().execute();
			}
		});
		// The first fetch uses the grade from the Intent.
		new GetCharts().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume rebuilds playback, so the music starts again from the beginning.
		loopPlayer();
	}

	/**
	 * 查询全国和指定年级全校的排行榜（词汇周测）
	 * 
	 *
	 */
	class GetCharts extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null if the request or JSON parse fails; onPostExecute then only closes the
		 * loading dialog.
		 */
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The guard avoids a second show() when a quick grade change starts a fetch while the
			// dialog is still up.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// For example, mGradeId 5 and schoolId 12 give the base URL +
			// "getRankData/weekRaceRanks?gradeId=5&schoolId=12"; schoolId is 0 when the Intent
			// lacked it.
			String URL = AppConstants.MAIN_Vocabulary_Match_URL + "getRankData/weekRaceRanks?gradeId=" + mGradeId
					+ "&schoolId=" + schoolId;
			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				// Runs off the main thread. Any network or parse exception is caught below and
				// leaves jo null.
				String result = EntityUtils.toString(AppConstants.httpclient.execute(getMethod).getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				// When jo is null, parsing and initView are skipped and only the dialog is
				// dismissed.
				if (null != jo) {
					// Without this key the lists keep their previous contents, yet initView still
					// rebuilds the pages.
					if (jo.has("schoolRaceRankMap")) {
						JSONObject schoolRaceRankObj = jo.getJSONObject("schoolRaceRankMap");
						if (schoolRaceRankObj.has("weekRaceNationRank")) {
							JSONArray weekRaceNationArr = schoolRaceRankObj.getJSONArray("weekRaceNationRank");
							// The list is cleared only when the array is present; entries are then
							// appended in server order, so list index follows array position.
							nationChartsList.clear();
							for (int i = 0; i < weekRaceNationArr.length(); i++) {
								JSONObject weekRaceNationObj = weekRaceNationArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								// Each key is optional; a missing key leaves that bean field at
								// its default. A wrong value type makes getInt or getString throw
								// JSONException, which ends onPostExecute in the catch below with
								// the list holding only the entries read so far.
								if (weekRaceNationObj.has("userId")) {
									int userId = weekRaceNationObj.getInt("userId");
								}
								if (weekRaceNationObj.has("username")) {
									String username = weekRaceNationObj.getString("username");
								}
								// This local shadows the nickname field, so the user's own
								// nickname passed to the pages is unchanged.
								if (weekRaceNationObj.has("nickname")) {
									String nickname = weekRaceNationObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								if (weekRaceNationObj.has("avatar")) {
									String avatar = weekRaceNationObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								// The server's credit becomes the bean's score.
								if (weekRaceNationObj.has("credit")) {
									int credit = weekRaceNationObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								if (weekRaceNationObj.has("gradeId")) {
									int gradeId = weekRaceNationObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								if (weekRaceNationObj.has("schoolname")) {
									String schoolname = weekRaceNationObj.getString("schoolname");
									chartsBean.setSchoolName(schoolname);
								}
								if (weekRaceNationObj.has("teacherName")) {
									String teacherName = weekRaceNationObj.getString("teacherName");
								}
								if (weekRaceNationObj.has("userCreditId")) {
									int userCreditId = weekRaceNationObj.getInt("userCreditId");
								}
								nationChartsList.add(chartsBean);
							}
						}
						// The school array is mapped field for field the same way as the
						// nationwide array above.
						if (schoolRaceRankObj.has("weekRaceSchoolRank")) {
							JSONArray weekRaceSchooArr = schoolRaceRankObj.getJSONArray("weekRaceSchoolRank");
							schoolChartsList.clear();
							for (int i = 0; i < weekRaceSchooArr.length(); i++) {
								JSONObject weekRaceSchooObj = weekRaceSchooArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								if (weekRaceSchooObj.has("userId")) {
									int userId = weekRaceSchooObj.getInt("userId");
								}
								if (weekRaceSchooObj.has("username")) {
									String username = weekRaceSchooObj.getString("username");
								}
								if (weekRaceSchooObj.has("nickname")) {
									String nickname = weekRaceSchooObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								if (weekRaceSchooObj.has("avatar")) {
									String avatar = weekRaceSchooObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								if (weekRaceSchooObj.has("credit")) {
									int credit = weekRaceSchooObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								if (weekRaceSchooObj.has("gradeId")) {
									int gradeId = weekRaceSchooObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								if (weekRaceSchooObj.has("schoolname")) {
									String schoolname = weekRaceSchooObj.getString("schoolname");
									chartsBean.setSchoolName(schoolname);
								}
								if (weekRaceSchooObj.has("teacherName")) {
									String teacherName = weekRaceSchooObj.getString("teacherName");
								}
								if (weekRaceSchooObj.has("userCreditId")) {
									int userCreditId = weekRaceSchooObj.getInt("userCreditId");
								}
								schoolChartsList.add(chartsBean);
							}
						}
					}
					// 初始化界面
					initView();
					// 取消动画
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
				} else if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		// Both pages and the adapter are replaced on every call, so each fetch gives fresh
		// fragments with the current arguments.
		fragments.clear();
		// Two pages: i = 0 is the page selected by tv_nationwide, i = 1 the page selected by
		// tv_school.
		for (int i = 0; i < 2; i++) {
			Fragment_Match_WeekCharts fragmentMatchCharts = Fragment_Match_WeekCharts.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i);
			bundle.putString("avatar", avatar);// 头像
			bundle.putString("nickname", nickname);// 昵称
			bundle.putString("schoolname", schoolName);// 学校
			bundle.putInt("weekscore", weekscore);// 周分
			// gradeId is the grade being shown, which the picker can change; mySelfGradeId below
			// stays the user's own grade.
			bundle.putInt("gradeId", mGradeId);// 所在年级
			bundle.putInt("mySelfGradeId", mySelfGradeId);// 所在年级
			fragmentMatchCharts.setArguments(bundle);
			fragments.add(fragmentMatchCharts);
		}
		fragmentAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(fragmentAdapter);
		// The listener is attached only after this call, so restoring the tab here does not pass
		// through the listener below.
		mViewPager.setCurrentItem(currentIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				// Highlights the tab that matches the page and greys the other, keeping the tabs
				// in step with swipes.
				if (position == 0) {
					tv_nationwide.setTextColor(getResources().getColor(R.color.white));
					tv_nationwide.setBackgroundResource(R.drawable.vocabulary_green_left);
					tv_school.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_school.setBackgroundResource(R.drawable.tick_none);
				} else {
					tv_school.setTextColor(getResources().getColor(R.color.white));
					tv_school.setBackgroundResource(R.drawable.vocabulary_green_right);
					tv_nationwide.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_nationwide.setBackgroundResource(R.drawable.tick_none);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Plays for every click, including ids the switch does not handle.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.fl_hint:
			showRefreshHintDialog("排行榜榜单每5分钟更新一次\n（词汇周测排行榜积分将在每周一清零），\n请手动刷新。", R.drawable.lordetix_hand);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.textView_titler:
			showGradeDialog.show();
			break;
		case R.id.tv_nationwide:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_school:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 提示刷新对话框
	 * 
	 * @param msg
	 * @param resId
	 */
	public void showRefreshHintDialog(String msg, int resId) {
		// A new dialog is built on each call. Back and outside touches cannot close it; only
		// tv_confirm dismisses it.
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_alert);
		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);
		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * 播放背景音乐
	 */
	public void loopPlayer() {
		try {
			// The switch_bgvol preference defaults to true, so music plays unless it has been set
			// to false.
			if (userDetails.getBoolean("switch_bgvol", true)) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				// openFd needs main.mp3 stored uncompressed in the APK; otherwise it throws an
				// IOException, which is caught below and leaves the screen silent.
				AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("main.mp3");
				// reset returns the player to its idle state, so setDataSource is allowed even
				// after earlier playback.
				loopPlayer.reset();
				loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
				loopPlayer.setLooping(true);// 循环播放
				// prepare is synchronous and runs on the main thread before start.
				loopPlayer.prepare();
				loopPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing and nulling here means the next onResume creates a fresh player, pairing each
		// onResume with this cleanup.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}
}
