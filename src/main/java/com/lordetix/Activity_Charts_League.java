/*
 * Shows a regional league leaderboard with three pager pages and background music. onCreate reads
 * the rank, score and profile extras from the intent, binds the views, creates the loading and
 * grade dialogs, then starts GetCharts. GetCharts fetches JSON off the main thread, and on the
 * main thread parses three ranking arrays into three lists, which the public getters expose.
 * initView then builds three fragments and the ViewPager, and the tab views and the page listener
 * keep the page and tab styling in step. onResume starts the looping music and onStop releases it.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class Activity_Charts_League extends SystemAtivity implements View.OnClickListener {
	/**
	 * Tag for the raw JSON response logged in GetCharts.
	 */
	private String TAG = "Activity_Charts_League";
	private Context mContext;
	private SharedPreferences userDetails;
	/**
	 * Page index that initView restores when it rebuilds the adapter; it starts at 0 and is
	 * updated by the page listener.
	 */
	private int currentIndex;
	/**
	 * raceId and schoolId become the query parameters of the ranking request; each is 0 when its
	 * extra is absent.
	 */
	private int raceId;
	private int schoolId;
	/**
	 * Profile values copied unchanged into every fragment's arguments; each is null if its extra
	 * is missing.
	 */
	private String avatar, nickname, schoolName;
	private int leaguescore;
	private int mGradeId;
	private Dialog showGradeDialog;
	/**
	 * GetCharts.onPostExecute fills these lists and nothing here clears them, so every run of
	 * GetCharts appends to any entries already present.
	 */
	private ArrayList<MatchChartsBean> schoolChartsList = new ArrayList<MatchChartsBean>(),
			schoolUserChartsList = new ArrayList<MatchChartsBean>(), userChartsList = new ArrayList<MatchChartsBean>();
	/**
	 * Each rank is -1 when its extra is absent, and the getters return it unchanged.
	 */
	private int leagueschoolrank, leagueschooluserrank, leagueuserrank;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charts_league);
		mContext = Activity_Charts_League.this;
		// Session preferences are read by loopPlayer for the background music switch.
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		raceId = getIntent().getIntExtra("raceId", 0);
		schoolId = getIntent().getIntExtra("schoolId", 0);
		mGradeId = getIntent().getIntExtra("gradeId", 0);
		leagueschoolrank = getIntent().getIntExtra("leagueschoolrank", -1);
		leagueschooluserrank = getIntent().getIntExtra("leagueschooluserrank", -1);
		leagueuserrank = getIntent().getIntExtra("leagueuserrank", -1);
		leaguescore = getIntent().getIntExtra("leaguescore", 0);
		avatar = getIntent().getStringExtra("avatar");
		nickname = getIntent().getStringExtra("nickname");
		schoolName = getIntent().getStringExtra("schoolname");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		fl_hint = (FrameLayout) findViewById(R.id.fl_hint);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_campus = (TextView) findViewById(R.id.tv_campus);
		tv_personal = (TextView) findViewById(R.id.tv_personal);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		container = (LinearLayout) findViewById(R.id.container);

		// The title shows the grade name looked up from mGradeId as a string, e.g. gradeId 3 is
		// passed as "3".
		textView_titler.setText("区域联赛(" + GradeUtils.getGradeNameById(String.valueOf(mGradeId)) + ")");

		iv_back.setOnClickListener(this);
		fl_hint.setOnClickListener(this);
		tv_school.setOnClickListener(this);
		tv_campus.setOnClickListener(this);
		tv_personal.setOnClickListener(this);
		textView_titler.setOnClickListener(this);

		// loadDialog must exist before GetCharts runs, because onPreExecute and onPostExecute call
		// it without a null check.
		loadDialog = DialogUtils.showLoadDialog(this);
		// The callback only dismisses the dialog and changes the title; mGradeId is left unchanged
		// and no new request is made.
		showGradeDialog=DialogUtils.showGradeDialog(this, new DialogUtils.ClickListener() {			
			@Override
			public void OnItemClick(int gradeId) {
				showGradeDialog.dismiss();
				textView_titler.setText("区域联赛(" +GradeUtils.getGradeNameById(String.valueOf(gradeId)) + ")");
			}
		});
		// Started last, so that every view and dialog the task uses is already assigned.
		new GetCharts().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new player is prepared on every resume, because onStop releases it and sets it to
		// null.
		loopPlayer();
	}
	
	private ImageView iv_back;
	private TextView textView_titler;
	private FrameLayout fl_hint;
	private TextView tv_school;
	private TextView tv_campus;
	private TextView tv_personal;
	private ViewPager mViewPager;
	private LinearLayout container;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyBaseFragmentAdapter fragmentAdapter;
	private Dialog loadDialog;

	/**
	 * These getters return the live lists, so callers see entries added later and can change them.
	 */
	public ArrayList<MatchChartsBean> getSchoolList() {
		return schoolChartsList;
	}
	public ArrayList<MatchChartsBean> getSchoolUserList() {
		return schoolUserChartsList;
	}
	public ArrayList<MatchChartsBean> getUserList() {
		return userChartsList;
	}
	public int getSchoolRank() {
		return leagueschoolrank;
	}
	public int getSchoolUserRank() {
		return leagueschooluserrank;
	}
	public int getUserRank() {
		return leagueuserrank;
	}
	
	/**
	 * Network I/O runs in doInBackground; JSON parsing and view building run in onPostExecute on
	 * the main thread.
	 */
	class GetCharts extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the request or the JSON parsing throws, which sends onPostExecute to its
		 * empty-data branch.
		 */
		JSONObject jo;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The check prevents showing a dialog that is already visible.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// With raceId=5 and schoolId=12 the URL ends
			// "getRankData/areaRaceRanks?raceId=5&schoolId=12"; the request goes through the
			// shared AppConstants.httpclient.
			String URL = AppConstants.MAIN_Vocabulary_Match_URL + "getRankData/areaRaceRanks?raceId="+raceId+"&schoolId="+schoolId;
			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				// Reads the whole response body into one string before parsing.
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				// Any failure is only printed, so jo stays null and the screen still opens with
				// empty lists.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Both branches build the pager and dismiss the loading dialog, so the pages
				// appear whether or not data arrived.
				if (jo!=null) {
					//排行
					if (jo.has("areaRaceRankMap")) {
						// Each of the three arrays is optional, and a missing key leaves its list
						// empty. Inside an entry every field is optional too, and an absent field
						// leaves that bean property unset.
						JSONObject areaRaceRanObj = jo.getJSONObject("areaRaceRankMap");
						if (areaRaceRanObj.has("areaRaceSchoolRank")) {
							JSONArray schoolArr = areaRaceRanObj.getJSONArray("areaRaceSchoolRank");
							for (int i = 0; i < schoolArr.length(); i++) {
								JSONObject schoolObj = schoolArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								if (schoolObj.has("nickname")) {
									String nickname = schoolObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								if (schoolObj.has("avatar")) {
									String avatar = schoolObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								if (schoolObj.has("credit")) {
									int credit = schoolObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								if (schoolObj.has("schoolName")) {
									String schoolName = schoolObj.getString("schoolName");
									chartsBean.setSchoolName(schoolName);
								}
								if (schoolObj.has("gradeId")) {
									int gradeId = schoolObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								schoolChartsList.add(chartsBean);
							}
						}
						// Entries in this array have their school name left unset, because no
						// schoolName key is read for them.
						if (areaRaceRanObj.has("areaRaceSchoolUserRank")) {
							JSONArray schoolUserArr = areaRaceRanObj.getJSONArray("areaRaceSchoolUserRank");
							for (int i = 0; i < schoolUserArr.length(); i++) {
								JSONObject schoolUserObj = schoolUserArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								if (schoolUserObj.has("nickname")) {
									String nickname = schoolUserObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								if (schoolUserObj.has("avatar")) {
									String avatar = schoolUserObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								if (schoolUserObj.has("credit")) {
									int credit = schoolUserObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								if (schoolUserObj.has("gradeId")) {
									int gradeId = schoolUserObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								schoolUserChartsList.add(chartsBean);
							}
						}
						if (areaRaceRanObj.has("areaRaceUserRank")) {
							JSONArray userArr = areaRaceRanObj.getJSONArray("areaRaceUserRank");
							for (int i = 0; i < userArr.length(); i++) {
								JSONObject userObj = userArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								if (userObj.has("nickname")) {
									String nickname = userObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								if (userObj.has("avatar")) {
									String avatar = userObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								// Entries in this array take their score from "userCredit"; the
								// other two arrays use "credit".
								if (userObj.has("userCredit")) {
									int credit = userObj.getInt("userCredit");
									chartsBean.setScore(credit);
								}
								if (userObj.has("schoolName")) {
									String schoolName = userObj.getString("schoolName");
									chartsBean.setSchoolName(schoolName);
								}
								if (userObj.has("gradeId")) {
									int gradeId = userObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								userChartsList.add(chartsBean);
							}
						}
					}
					
					// initView runs only after all three lists are filled. If parsing throws
					// before this point, the catch skips initView and the dismiss, and the loading
					// dialog stays on screen.
					initView();
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
				} else {
					initView();
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every registered view, including the title, which matches no
		// case and so does nothing else.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.fl_hint:
			showRefreshHintDialog("排行榜榜单每5分钟更新一次\n" + "（词汇周测排行榜积分将在每周一清零），\n请手动刷新。", R.drawable.lordetix_hand);
			break;
		case R.id.tv_school:
			// The three tab views map to pager indexes 0, 1 and 2; the tab styling then comes from
			// the page listener set in initView.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_campus:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_personal:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog cannot be cancelled by Back or by touching outside it, so only the confirm button
	 * closes it; id is a drawable resource for the picture.
	 */
	public void showRefreshHintDialog(String msg, int id) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_alert);

		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(id);
		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
			}
		});
		d.show();
	}
	
	/**
	 * Highlights the tab for the given page and resets the other two; any value outside 0 to 2
	 * changes nothing.
	 */
	private void selectPage(int page) {
		switch (page) {
		case 0:
			tv_school.setTextColor(getResources().getColor(R.color.white));
			tv_school.setBackgroundResource(R.drawable.vocabulary_green_left);
			tv_campus.setTextColor(getResources().getColor(R.color.shadowcolor));
			tv_campus.setBackgroundResource(R.drawable.tick_none);
			tv_personal.setTextColor(getResources().getColor(R.color.shadowcolor));
			tv_personal.setBackgroundResource(R.drawable.tick_none);

			break;
		case 1:
			tv_campus.setTextColor(getResources().getColor(R.color.white));
			// Page 1 gets a solid colour background, while pages 0 and 2 use the left and right
			// drawables.
			tv_campus.setBackgroundColor(getResources().getColor(R.color.vocabulary_main_color));
			tv_school.setTextColor(getResources().getColor(R.color.shadowcolor));
			tv_school.setBackgroundResource(R.drawable.tick_none);
			tv_personal.setTextColor(getResources().getColor(R.color.shadowcolor));
			tv_personal.setBackgroundResource(R.drawable.tick_none);
			break;
		case 2:
			tv_personal.setTextColor(getResources().getColor(R.color.white));
			tv_personal.setBackgroundResource(R.drawable.vocabulary_green_right);
			tv_school.setTextColor(getResources().getColor(R.color.shadowcolor));
			tv_school.setBackgroundResource(R.drawable.tick_none);
			tv_campus.setTextColor(getResources().getColor(R.color.shadowcolor));
			tv_campus.setBackgroundResource(R.drawable.tick_none);
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing fragments first keeps repeated calls at exactly three pages; every call creates new
	 * fragment instances and a new adapter.
	 */
	private void initView() {
		fragments.clear();
		for (int i = 0; i < 3; i++) {
			Fragment_Match_LeagueCharts fragmentMatchCharts = Fragment_Match_LeagueCharts.newInstance();
			Bundle bundle = new Bundle();
			// The type argument equals the page index, so page 0 gets type 0, and so on.
			bundle.putInt("type", i);
			bundle.putString("avatar", avatar);
			bundle.putString("nickname", nickname);
			bundle.putString("schoolname", schoolName);
			bundle.putInt("leaguescore", leaguescore);
			bundle.putInt("gradeId", mGradeId);
			fragmentMatchCharts.setArguments(bundle);
			fragments.add(fragmentMatchCharts);
		}
		fragmentAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(fragmentAdapter);
		// Set before the listener is attached, so selectPage is not called for this page; the
		// first tab styling comes from the layout.
		mViewPager.setCurrentItem(currentIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Remembered so that a later initView returns to this page.
				currentIndex = position;
				selectPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
              
			}

		});

	}
	
	/**
	 * 主界面背景音
	 */
	private MediaPlayer loopPlayer;

	/**
	 * Plays the asset main.mp3 in a loop only while the preference "switch_bgvol" is true, which
	 * is the default. It reuses an existing player, stopping it first if it is playing.
	 */
	public void loopPlayer() {
		try {
			if (userDetails.getBoolean("switch_bgvol", true)) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor am = getResources().getAssets().openFd("main.mp3");
				// reset returns the player to the idle state from any state, which setDataSource
				// requires.
				loopPlayer.reset();
				try {
					loopPlayer.setDataSource(am.getFileDescriptor(), am.getStartOffset(), am.getLength());
				} finally {
					am.close();
				}
				loopPlayer.setLooping(true);
				// prepare is synchronous, so start only runs once the asset is ready.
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
		// Releasing the player and setting it to null makes the next loopPlayer call create a
		// fresh instance.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}
}
