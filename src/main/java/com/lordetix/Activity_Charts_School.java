/*
 * Shows the school race rankings for one race, school and class as three swipeable pages: the
 * class ranking, the personal ranking inside the class, and the personal ranking across the
 * school. onCreate reads the ids, scores, ranks and profile fields from the Intent, wires the tab
 * buttons and starts GetCharts. GetCharts fetches the JSON off the UI thread, then fills the three
 * lists on the UI thread and calls initView to build the pages. Public getters expose those lists
 * and the three ranks. Choosing a grade in the grade dialog rebuilds the pages without fetching
 * again. Background music is restarted in onResume and released in onStop.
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

public class Activity_Charts_School extends SystemAtivity implements View.OnClickListener{
	
	private String TAG = "Activity_Charts_School";
	private Context mContext;
	private SharedPreferences userDetails;
	private ImageView iv_back;
	private TextView textView_titler;
	private FrameLayout fl_hint;
	private TextView tv_class,tv_campus,tv_personal;
	private ViewPager mViewPager;
	/**
	 * Cleared and refilled by every initView call, so it always holds exactly three fragments
	 * after the first build.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Page index that survives rebuilds. It starts at 0, is updated in onPageSelected and is
	 * restored in initView, so switching grade keeps the user on the same tab.
	 */
	private int currentIndex;
	private MyBaseFragmentAdapter fragmentAdapter;
	private LinearLayout container;
	
	private int raceId;	//比赛id
	private int schoolId;	//学校id
	private int classId;	//班级id
	private int schoolscore; //本班校内积分
	private int schooluserscore; //个人校内积分
	
	private String avatar;	//头像地址
	private String nickname;	//昵称
	private String className;
	
	/**
	 * The three ranks default to -1 when the Intent lacks the extra. They are only read back
	 * through the getters below.
	 */
	private int schoolclassrank; //班级排名
	private int schoolclassuserrank; //个人当前班级排名
	private int schooluserrank; //校内个人排名
	
	private ArrayList<MatchChartsBean> classChartsList = new ArrayList<MatchChartsBean>(); //班级排行榜
	private ArrayList<MatchChartsBean> classUserChartsList = new ArrayList<MatchChartsBean>(); //班级个人排行榜
	private ArrayList<MatchChartsBean> userChartsList = new ArrayList<MatchChartsBean>(); //校内个人排行榜
	
	/**
	 * Changed by the grade dialog. mySelfGradeId keeps the grade the screen was opened with, and
	 * both are handed to every fragment.
	 */
	private int mGradeId;
	private Dialog loadDialog;
	private Dialog showGradeDialog;
	private int mySelfGradeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charts_school);
		
		mContext = Activity_Charts_School.this;
		userDetails = this.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		
		raceId = getIntent().getIntExtra("raceId", 0);
		schoolId = getIntent().getIntExtra("schoolId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		mGradeId = getIntent().getIntExtra("gradeId", 0);
		mySelfGradeId = mGradeId;
		schoolscore = getIntent().getIntExtra("schoolscore", 0);
		schooluserscore = getIntent().getIntExtra("schooluserscore", 0);
		
		schoolclassrank = getIntent().getIntExtra("schoolclassrank", -1);
		schoolclassuserrank = getIntent().getIntExtra("schoolclassuserrank", -1);
		schooluserrank = getIntent().getIntExtra("schooluserrank", -1);
		
		avatar = getIntent().getStringExtra("avatar");
		nickname = getIntent().getStringExtra("nickname");
		className = getIntent().getStringExtra("className");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		
		fl_hint = (FrameLayout) findViewById(R.id.fl_hint);
		
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_campus = (TextView) findViewById(R.id.tv_campus);
		tv_personal = (TextView) findViewById(R.id.tv_personal);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		container = (LinearLayout) findViewById(R.id.container);
		
		// The title shows the grade name for mGradeId. The grade dialog's handler rewrites it the
		// same way when the grade changes.
		textView_titler.setText("校内竞赛"+"("+GradeUtils.getGradeNameById(String.valueOf(mGradeId))+")");
		
		//设置监听
		iv_back.setOnClickListener(this);
		fl_hint.setOnClickListener(this);
		tv_class.setOnClickListener(this);
		tv_campus.setOnClickListener(this);
		tv_personal.setOnClickListener(this);
		textView_titler.setOnClickListener(this);
		
		loadDialog = DialogUtils.showLoadDialog(this);
		// Picking a grade only changes mGradeId and rebuilds the pages. The ranking lists fetched
		// for the original ids are reused unchanged.
		showGradeDialog = DialogUtils.showGradeDialog(this, new DialogUtils.ClickListener() {
			@Override
			public void OnItemClick(int gradeId) {
				showGradeDialog.dismiss();
				mGradeId = gradeId;
				textView_titler.setText("校内竞赛"+"("+GradeUtils.getGradeNameById(String.valueOf(gradeId))+")");
				initView();
			}
		});

		// Loads the rankings once per creation. initView runs only from this task's onPostExecute
		// or from the grade dialog, so the pager stays empty until the request finishes.
		new GetCharts().execute(new Void[]{});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume because onStop releases and nulls the player.
		loopPlayer();
	}

	/**
	 * These getters return the live list objects, not copies. onPostExecute clears and refills the
	 * same instances.
	 */
	public ArrayList<MatchChartsBean> getClassList(){
		return classChartsList;
	}
	
	public ArrayList<MatchChartsBean> getClassUserlList(){
		return classUserChartsList;
	}
	
	public ArrayList<MatchChartsBean> getUserList() {
		return userChartsList;
	}
	
	public int getClassRank(){
		return schoolclassrank;
	}
	
	public int getClassUserRank(){
		return schoolclassuserrank;
	}
	
	public int getUserRank(){
		return schooluserrank;
	}
	
	/**
	 * Builds three fragments whose "type" argument is 0, 1 and 2, in the same order as the
	 * tv_class, tv_campus and tv_personal tabs. Each call replaces the whole adapter.
	 */
	private void initView() {
		fragments.clear();
		for (int i = 0; i < 3; i++) {
			Fragment_Match_SchoolCharts fragmentMatchSchoolCharts = Fragment_Match_SchoolCharts.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i);
			bundle.putString("avatar", avatar);
			bundle.putString("nickname", nickname);
			bundle.putString("className", className);
			bundle.putInt("schoolscore", schoolscore);
			bundle.putInt("schooluserscore", schooluserscore);
			
			bundle.putInt("gradeId", mGradeId);
			bundle.putInt("mySelfGradeId", mySelfGradeId);
			fragmentMatchSchoolCharts.setArguments(bundle);
			fragments.add(fragmentMatchSchoolCharts);
		}
		
		fragmentAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(fragmentAdapter);
		mViewPager.setCurrentItem(currentIndex);
		// setOnPageChangeListener replaces any earlier listener, so repeated initView calls do not
		// stack handlers. Each case highlights the selected tab and resets the other two.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
				
				switch (arg0) {
				case 0:
					tv_class.setTextColor(getResources().getColor(R.color.white));
					tv_class.setBackgroundResource(R.drawable.vocabulary_green_left);
					
					tv_campus.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_campus.setBackgroundResource(R.drawable.tick_none);
					tv_personal.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_personal.setBackgroundResource(R.drawable.tick_none);
					break;
					
				case 1:
					tv_campus.setTextColor(getResources().getColor(R.color.white));
					tv_campus.setBackgroundColor(getResources().getColor(R.color.vocabulary_main_color));
					
					tv_class.setTextColor(
							getResources().getColor(R.color.shadowcolor));
					tv_class.setBackgroundResource(R.drawable.tick_none);
					tv_personal.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_personal.setBackgroundResource(R.drawable.tick_none);
					break;
					
				case 2:
					tv_personal.setTextColor(getResources().getColor(R.color.white));
					tv_personal.setBackgroundResource(R.drawable.vocabulary_green_right);
					
					tv_class.setTextColor(
							getResources().getColor(R.color.shadowcolor));
					tv_class.setBackgroundResource(R.drawable.tick_none);
					tv_campus.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_campus.setBackgroundResource(R.drawable.tick_none);
					break;
	
				default:
					break;
				}
			}
		});
	}
	
	class GetCharts extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays null unless the request, the body read and the JSON parse all succeed.
		 */
		JSONObject jo;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Avoids showing the loading dialog twice if it is already visible.
			if(!loadDialog.isShowing()){
				loadDialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// With raceId 3, schoolId 12 and classId 5, the query part becomes
			// "getRankData/schoolRaceRanks?raceId=3&schoolId=12&classId=5" after the base URL from
			// AppConstants.
			String URL = AppConstants.MAIN_Vocabulary_Match_URL+"getRankData/schoolRaceRanks?raceId="+raceId+"&schoolId="+schoolId+"&classId="+classId;

			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				// Uses the shared client held in AppConstants rather than a client per request.
				HttpResponse getResp = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(getResp.getEntity());
				jo = new JSONObject(result);
				
				Log.e(TAG,jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try{
				// The parsing below runs only when a response was parsed; any failure in
				// doInBackground leaves jo null. The pages are built and the loading dialog is
				// closed in every case.
				if(null != jo){
					// Each of the three arrays under schoolRaceRankMap is optional. A missing
					// array leaves its list exactly as it was before this response.
					if(jo.has("schoolRaceRankMap")){
						JSONObject schoolRaceRankObj = jo.getJSONObject("schoolRaceRankMap");
						
						if(schoolRaceRankObj.has("schoolRaceClassRank")){	//班级排行榜
							JSONArray classArr = schoolRaceRankObj.getJSONArray("schoolRaceClassRank");
							// Clearing first keeps a repeated load from appending duplicates.
							classChartsList.clear();
							
							// Every field of an entry is optional. A missing key leaves that bean
							// property at whatever MatchChartsBean sets by default. Entries keep
							// the order they have in the array.
							for (int i = 0; i < classArr.length(); i++) {
								JSONObject classObj = classArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								
								if(classObj.has("nickname")){
									String nickname = classObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								
								if(classObj.has("avatar")){
									String avatar = classObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								
								if(classObj.has("credit")){
									int credit = classObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								
								if(classObj.has("gradeId")){
									int gradeId = classObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								
								if(classObj.has("className")){
									String className = classObj.getString("className");
									chartsBean.setClassname(className);
								}
								
								classChartsList.add(chartsBean);
							}
						}
						
						// Parsed with the same field rules as the class ranking, into
						// classUserChartsList.
						if(schoolRaceRankObj.has("schoolRaceClassUserRank")){	//班级个人排行榜
							JSONArray classUserArr = schoolRaceRankObj.getJSONArray("schoolRaceClassUserRank");
							classUserChartsList.clear();
							
							for (int i = 0; i < classUserArr.length(); i++) {
								JSONObject classUserObj = classUserArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								
								if(classUserObj.has("nickname")){
									String nickname = classUserObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								
								if(classUserObj.has("avatar")){
									String avatar = classUserObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								
								if(classUserObj.has("credit")){
									int credit = classUserObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								
								if(classUserObj.has("gradeId")){
									int gradeId = classUserObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								
								if(classUserObj.has("className")){
									String className = classUserObj.getString("className");
									chartsBean.setClassname(className);
								}
								
								classUserChartsList.add(chartsBean);
							}
						}
						
						// Parsed the same way, into userChartsList.
						if(schoolRaceRankObj.has("schoolRaceUserRank")){	//校内个人排行榜
							JSONArray userArr = schoolRaceRankObj.getJSONArray("schoolRaceUserRank");
							userChartsList.clear();
							
							for (int i = 0; i < userArr.length(); i++) {
								JSONObject userObj = userArr.getJSONObject(i);
								MatchChartsBean chartsBean = new MatchChartsBean();
								
								if(userObj.has("nickname")){
									String nickname = userObj.getString("nickname");
									chartsBean.setName(nickname);
								}
								
								if(userObj.has("avatar")){
									String avatar = userObj.getString("avatar");
									chartsBean.setHeader(avatar);
								}
								
								if(userObj.has("credit")){
									int credit = userObj.getInt("credit");
									chartsBean.setScore(credit);
								}
								
								if(userObj.has("gradeId")){
									int gradeId = userObj.getInt("gradeId");
									chartsBean.setGradeId(gradeId);
								}
								
								if(userObj.has("className")){
									String className = userObj.getString("className");
									chartsBean.setClassname(className);
								}
								
								userChartsList.add(chartsBean);
							}
						}
					}
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				//加载排行榜界面fragment
				initView();
				
				if(loadDialog.isShowing()){
					loadDialog.dismiss();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The click sound plays for every registered view, including views that reach the default
		// branch and do nothing else.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		
		switch (v.getId()) {
		case R.id.fl_hint:
			showRefreshHintDialog("排行榜榜单每5分钟更新一次\n（词汇周测排行榜积分将在每周一清零），\n请手动刷新。", R.drawable.lordetix_hand);
			break;
			
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.tv_campus:
			// The tab-to-page mapping is class 0, campus 1, personal 2. This must stay in step
			// with the type values set in initView.
			mViewPager.setCurrentItem(1);
			break;
			
		case R.id.tv_class:
			mViewPager.setCurrentItem(0);
			break;
			
		case R.id.tv_personal:
			mViewPager.setCurrentItem(2);
			break;
			
		default:
			break;
		}
	}
	
	public void showRefreshHintDialog(String msg,int resId) {
		// The dialog ignores back presses and outside touches, so only the confirm button closes
		// it.
		final Dialog dialog = new Dialog(Activity_Charts_School.this, R.style.style_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_vocabulary_alert);
		ImageView iv_expression = (ImageView) dialog.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);
		
		TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		
		TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private MediaPlayer bgPlayer;
	/**
	 * Plays the looping asset main.mp3 only while the "switch_bgvol" preference is true, which is
	 * its default. The same player is reused between calls until onStop releases it.
	 */
	public void loopPlayer() {
		try {
			if (userDetails.getBoolean(
					"switch_bgvol", true)) {
				if (bgPlayer == null) {
					bgPlayer = new MediaPlayer();
				}
				if (bgPlayer.isPlaying()) {
					bgPlayer.stop();
				}
				AssetFileDescriptor fileDescriptor;
				fileDescriptor = getResources().getAssets().openFd("main.mp3");
				// reset returns the player to the idle state, which setDataSource requires even
				// after a stop.
				bgPlayer.reset();
				bgPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// The descriptor can be closed once setDataSource returns. The player keeps its
				// own reference to the data.
				fileDescriptor.close();
				bgPlayer.setLooping(true);
				// prepare is synchronous, so start runs only after the asset is ready.
				bgPlayer.prepare();
				bgPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(null != bgPlayer){
			if(bgPlayer.isPlaying()){
				bgPlayer.stop();
			}
			bgPlayer.release();
			// Nulling the field makes the next loopPlayer call create a fresh player instead of
			// using a released one.
			bgPlayer = null;
		}
	}
}
