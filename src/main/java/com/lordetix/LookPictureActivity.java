/*
 * Runs a picture quiz. Each question shows an image and four word choices, laid out as two rows of
 * two. TestTask fetches a question and binds it to EditforGenderAdapter. A tap on a cell scores
 * the answer, colours the cells and starts SubmitTaskTest. The next button loads the following
 * question, or after the last one sends the final submit that opens the result screen. The inner
 * classes share question state through activity fields (seqno, total, answer_, correct_ and the
 * tallies). The lifecycle methods also keep a time-on-module session in static AppConstants
 * fields, save it locally and upload it when it closes.
 */
package com.lordetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.InertCheckBox;
import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;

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

public class LookPictureActivity extends ActivityBase{
	RelativeLayout addv;
	ListView listView1;
	LinearLayout progressLayout;
	LayoutInflater inflater;
	LinearLayout LinearLayoutheader;
	TextView textViewprogress;
	TextView tv_correct;
	private TextView kuihuaTextView;
	LinearLayout ll_next;
	TextView tv_right,tv_wrong;
	ProgressBar pb;
	ProgressBar pbar;
	/**
	 * unitId comes from the default user in the local database, and jsessionid from the SESSION
	 * preferences. Both go with every quiz request, and the session id is also sent as the Cookie
	 * header.
	 */
	String unitId = "";
	String jsessionid = "";

	/**
	 * Number of pages in the pager and the point where pagerIndex wraps; each answer moves the
	 * pager on by one page.
	 */
	int count = 12;
	private ImageView picture;
	private ProgressBar progressBar_pic;
	public TextView textViewReview;
	ScrollView ScrollView11;

	PageIndicator mIndicator;
	ViewPager mPager;
	ImageView imageViewwrong ,imageView_right;
	
	TestBean data;
	TestTask task;
	String totalCount;
	/**
	 * Number of the question the next list request asks for. It comes from the server on the first
	 * load and goes up by one after each load. So after question 10 of 10 has loaded it holds 11,
	 * which sends the next button down the final-submit path.
	 */
	public int seqno = 1;
	/**
	 * total is the question count from the latest list response.
	 */
	int total, unit_id;
	/**
	 * 1-based number of the choice the user tapped, or -1 before any tap. It is reset by each
	 * TestTask, and the next button reads it to tell that an answer was given.
	 */
	int correct_ = -1;
	/**
	 * 1-based number of the correct choice, taken from the server and forced to at least 1. The
	 * cell at row r, column c holds choice r*2+c+1, so answer 3 is the left cell of the second
	 * row.
	 */
	int answer_ = -1;
	String ID;
	spellBean submitdata;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editortestnew;
	/**
	 * Right and wrong tallies shown on screen. They are seeded from the server on the first
	 * successful load, while both are still zero, and then counted up locally.
	 */
	int iRightCount = 0;
	int iWrongCount = 0;
	/**
	 * Next pager page to show. It runs from 1 to count and wraps back to page 0 when it reaches
	 * count.
	 */
	int pagerIndex =1;
	/**
	 * Meaning of the current word. It is shown in tv_correct once a question loads and cleared
	 * when next is pressed.
	 */
	private String result_meaning;
	/**
	 * Name of the preferences file that holds the last unit_id; onCreate opens the same name
	 * written as a literal.
	 */
	public static final String MyPREFERENCES = "MyLookPicPrefs";
	private Toast toast;
	/**
	 * Builds the screen into the base layout and reads the user's unit and session id. It then
	 * starts the first TestTask with needSeqNo false, so the server decides which question to
	 * resume at.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.loop_picture, null);
		RelativeLayoutwrapper.addView(addv);
		DBHelper db = DBHelper.getInstance(LookPictureActivity.this);
		db.open();
		// The unitId is copied out before the bean is released, and the database is closed
		// straight after the read.
		LoginBean ldata = db.getUser_default();
		this.unitId = ldata.unitId;
		db.close();
		ldata.release();
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Log.i("adsdsd", "sdsdsd");
			}
		});

		textViewheader.setText(getResources().getString(R.string.look_picture_title));

		SharedPreferences sharedpreferen = getSharedPreferences("SESSION", Activity.MODE_PRIVATE);
		jsessionid = sharedpreferen.getString("jid", "");

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		textViewprogress = (TextView) findViewById(R.id.textViewprogress);

		tv_correct = (TextView) findViewById(R.id.textViewcorrect);
		tv_correct.setText("");
		// The meaning, the kuihua text and the next button stay hidden until a question has loaded
		// and been answered.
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
		picture = (ImageView) findViewById(R.id.pic);
		progressBar_pic = (ProgressBar) findViewById(R.id.progressBar_pic);
		// The pager only cycles through count copies of one layout as the user answers; it holds
		// no quiz data.
		mPager.setAdapter(new MyPagerAdapter(LookPictureActivity.this));
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_test);
		imageViewwrong = (ImageView) findViewById(R.id.imageViewwrong);
		imageView_right = (ImageView) findViewById(R.id.imageView2);
		ScrollView11 = (ScrollView) findViewById(R.id.ScrollView11);
		
		// initialize the ViewPagerIndicator with the ViewPager
		mIndicator.setViewPager(mPager);

		// set the listener
		mIndicator.setOnPageChangeListener(new PageListener());
		
		// read the stored unit id, falling back to the current user's unit
		sharedpreferences = getSharedPreferences("MyLookPicPrefs", Context.MODE_PRIVATE);
		// The default value is parsed before getInt runs. So a non-numeric unitId throws here even
		// when a stored value exists, the exception is swallowed, and unit_id keeps 0.
		try{
			unit_id = sharedpreferences.getInt("unit_id", Integer.parseInt(unitId));	
		}catch(Exception e){
		}
		
		// With needSeqNo false no seqNo is sent, and the seqNo in the reply becomes seqno.
		task = new TestTask(LookPictureActivity.this, pb, listView1, ll_next,false);
		task.execute();
		
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		imageViewback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageViewback.startAnimation(startBlicking1());
				// event of back button

				AppConstants.boolean_Look_Picture = false;
				finish();
			}
		});

		// Each press first records activity in the time session. After a 200 ms delay for the
		// blink animation it either loads the next question or, once seqno has passed total, sends
		// the final answer.
		ll_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConstants.boolean_Look_Picture = false;
				OperationAmendTime();
				if (!NetWorkUtils.hasInternet(LookPictureActivity.this))
					showToast(getResources().getString(R.string.Please_check), 1);
				else {
					ll_next.startAnimation(startBlicking1());

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							tv_correct.setVisibility(View.INVISIBLE);
							result_meaning = "";

							tv_correct.clearAnimation();
							imageView_right.clearAnimation();
							imageViewwrong.clearAnimation();
							tv_right.clearAnimation();
							tv_wrong.clearAnimation();
							// seqno <= total means questions remain. Example: with total 10 and
							// question 9 on screen, seqno is 10, so question 10 is fetched. After
							// it loads seqno is 11, and the next press takes the else branch.
							if ((seqno <= total)) {
								// Tells any registered receiver which question number comes next.
								Intent broadIntent = new Intent("INTENT_ACTION_TEST");
								Bundle bundle = new Bundle();
								bundle.putInt("value", seqno);
								broadIntent.putExtras(bundle);
								sendBroadcast(broadIntent);
								// The current unit is saved so that onCreate can read it back on a
								// later visit.
								editortestnew = sharedpreferences.edit();
								editortestnew.putInt("unit_id", Integer.parseInt(unitId));
								editortestnew.commit();
								// A new question is requested only after an answer was tapped.
								// correct_ is reset first, so a second quick press finds -1 and
								// starts no second load.
								if(correct_ > 0) {
									correct_ = -1;
									task = new TestTask(LookPictureActivity.this, pb, listView1, ll_next,true);
									task.execute();
								}
							}
							else if(seqno > total){
								// Last question: the screen is locked down and you_right becomes
								// "1" only when the tapped choice matches answer_. The tallies are
								// stepped here as well.
								result_meaning = "";
								tv_correct.setVisibility(View.INVISIBLE);
								ll_next.setVisibility(View.INVISIBLE);
								ll_next.setEnabled(false);
								kuihuaTextView.setVisibility(View.INVISIBLE);
								String you_right = "0";
								if (answer_ > 0) {
									if ((answer_ == correct_)) {
										tv_right.setText("" + iRightCount);
										iRightCount = iRightCount + 1;
										you_right = "1";
									}
									else if (correct_ > 0) {
										tv_wrong.setText("" + iWrongCount);
										iWrongCount = iWrongCount + 1;
									}
								}
								// The final submit sends total as the seqNo. SubmitTaskTest
								// compares that with the server's totalCount to decide whether to
								// open the result screen.
								SubmitTaskTest task = new SubmitTaskTest(LookPictureActivity.this,you_right, total + "", unitId,totalCount);
								task.execute();
							}

						}

					}, 200);

				}

			}
		});
	
		UmengUtils.to_picture_selection(this);
	}

	/**
	 * Fades a view from opaque to clear over 1000 ms and plays it once more, so the flash happens
	 * twice. It is used on the tally views after an answer.
	 */
	private Animation startBlicking() {
		final Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(1);
		return alphaAnimation;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Greys the bottom tab icons, then resumes or opens the time session. When both stored times
	 * are set it amends the open session. Otherwise it starts a new one at the current time, with
	 * start equal to end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		img_aboutme.setImageResource(R.drawable.user_icon);
		text_aboutme.setTextColor(getResources().getColor(R.color.gray_line));
		img_reading.setImageResource(R.drawable.audio_reading);
		text_reading.setTextColor(getResources().getColor(R.color.gray_line));
		img_memory.setImageResource(R.drawable.achieve_icon);
		text_achieve.setTextColor(getResources().getColor(R.color.gray_line));
		img_learning.setImageResource(R.drawable.learning_icon);
		text_learning.setTextColor(getResources().getColor(R.color.gray_line));

		// Formatting and then parsing the current time cuts it down to the precision
		// AppConstants.Time_format keeps. The same round trip is used wherever a time is taken
		// here.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// The flag stays true only when an open session is amended. The else branch clears it
		// after opening a new session, so a stop right after that closes and uploads the session.
		AppConstants.boolean_Look_Picture = true;
		if (AppConstants.OperationStarttime_Look_Picture != 0L && AppConstants.Operationendtime_Look_Picture != 0) {
			OperationAmendTime();

		} else {
			AppConstants.boolean_Look_Picture = false;
			try {
				AppConstants.OperationStarttime_Look_Picture = formatter.parse(str).getTime();
				AppConstants.Operationendtime_Look_Picture = AppConstants.OperationStarttime_Look_Picture;
				new serverStarttimeTask("other", "12").execute();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Closes or keeps the time session depending on boolean_Look_Picture. When false, the end
	 * moves to now if the gap since the last end is within OperationInterval; otherwise it is
	 * capped at the last end plus the interval. The session is then saved with state 1, which
	 * uploads it and clears it. When true, the session is only amended and the flag is cleared.
	 */
	@Override
	protected void onStop() {
		if (!AppConstants.boolean_Look_Picture) {
			SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			try {
				// Example: interval 300000 ms, last end 1000000 and now 1500000. The gap of 500000
				// is too large, so the end becomes 1300000.
				if ((formatter.parse(str).getTime() - AppConstants.Operationendtime_Look_Picture) <= AppConstants.OperationInterval) {
					AppConstants.Operationendtime_Look_Picture = formatter.parse(str).getTime();
				} else {
					AppConstants.Operationendtime_Look_Picture = AppConstants.Operationendtime_Look_Picture + AppConstants.OperationInterval;
				}
				Submittimes(AppConstants.OperationStarttime_Look_Picture, AppConstants.Operationendtime_Look_Picture, "1",0L);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			OperationAmendTime();
			AppConstants.boolean_Look_Picture = false;
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back press with no key repeat clears the flag, finishes and returns true, so onStop
		// closes the session. Other keys fall through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			AppConstants.boolean_Look_Picture = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Records user activity in the time session. With a session open, a gap within
	 * OperationInterval moves the end to now and saves with state 0. A longer gap ends the session
	 * at the last end plus the interval and saves with state 2, which restarts the session at now
	 * and uploads; it also starts a new server start-time request. With no session, one starts
	 * now.
	 */
	private void OperationAmendTime() {

		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		try {
			long millionSeconds = formatter.parse(str).getTime();
			if (AppConstants.Operationendtime_Look_Picture != 0 && AppConstants.OperationStarttime_Look_Picture != 0) {
				// Interval 300000 and end 1000000: at now 1200000 the gap is 200000, so the end
				// becomes 1200000. At now 2000000 the gap is 1000000, so the end becomes 1300000
				// and a new session starts at 2000000.
				if ((millionSeconds - AppConstants.Operationendtime_Look_Picture) <= AppConstants.OperationInterval) {
					AppConstants.Operationendtime_Look_Picture = millionSeconds;
					Submittimes(AppConstants.OperationStarttime_Look_Picture, AppConstants.Operationendtime_Look_Picture, "0",0L);
				} else {
					AppConstants.Operationendtime_Look_Picture = AppConstants.Operationendtime_Look_Picture + AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_Look_Picture, AppConstants.Operationendtime_Look_Picture, "2",millionSeconds);
					new serverStarttimeTask("other", "12").execute();
				}
			} else {
				AppConstants.OperationStarttime_Look_Picture = millionSeconds;
				AppConstants.Operationendtime_Look_Picture = millionSeconds;
				new serverStarttimeTask("other", "12").execute();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the session as a ModuleTime row for module 12, then acts on the state. State 0 only
	 * saves. State 1 uploads every row returned for the user and zeroes both stored times. State 2
	 * restarts the session at millionSeconds, then uploads. When offline, the upload is replaced
	 * by a toast.
	 */
	private void Submittimes(long Starttime, long endtime, String sum,long millionSeconds) {
		DBHelper db = DBHelper.getInstance(LookPictureActivity.this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "12";
		m.unitId = data.unitId;
		m.serverStartTime = (AppConstants.serverStarttime12 + "");
		m.endTime = (endtime + "");
		// Duration is in whole seconds: start 1000000 and end 1300000 give "300".
		m.duration = ((endtime - Starttime) / 1000) + "";
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		if (sum.equals("1")) {
			if (!NetWorkUtils.hasInternet(LookPictureActivity.this))
				showToast(getResources().getString(R.string.Please_check), 1);
			else {
				ArrayList<ModuleTime> list = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(LookPictureActivity.this);
				dbs.open();
				// One upload task is started for each row returned for the current user.
				List<ModuleTime> Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if (Moduletime != null && Moduletime.size() > 0) {
					for (int i = 0; i < Moduletime.size(); i++) {
						SubmittimeTasks task = new SubmittimeTasks(Moduletime.get(i));
						task.execute();
					}
				}
			}
			// The times reset even when offline, so the next onResume opens a fresh session.
			AppConstants.OperationStarttime_Look_Picture = 0;
			AppConstants.Operationendtime_Look_Picture = 0;
		}
		// State 2 needs a nonzero restart time. The new session begins at that time, with end
		// equal to start.
		if (sum.equals("2") && millionSeconds != 0) {
			AppConstants.OperationStarttime_Look_Picture = millionSeconds;
			AppConstants.Operationendtime_Look_Picture = millionSeconds;
			if (!NetWorkUtils.hasInternet(LookPictureActivity.this))
				showToast(getResources().getString(R.string.Please_check), 1);
			else {
				ArrayList<ModuleTime> list = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(LookPictureActivity.this);
				dbs.open();
				List<ModuleTime> Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if (Moduletime != null && Moduletime.size() > 0) {
					for (int i = 0; i < Moduletime.size(); i++) {
						SubmittimeTasks task = new SubmittimeTasks(Moduletime.get(i));
						task.execute();
					}
				}
			}

		}

	}

	/**
	 * Uploads one ModuleTime row. The session id is read from preferences in onPreExecute, before
	 * the background work starts.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {

		ModuleTime Moduletime;
		String sessionid;

		public SubmittimeTasks(ModuleTime Moduletime) {
			this.Moduletime = Moduletime;
		}

		@Override
		protected void onPreExecute() {
			SharedPreferences sharedpreference = LookPictureActivity.this.getSharedPreferences("SESSION",Activity.MODE_PRIVATE);
			sessionid = sharedpreference.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser.new_Uploaddata_time(Moduletime, sessionid,LookPictureActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Loads one question. onPreExecute hides the next button and clears correct_ and answer_, and
	 * the request runs in the background. onPostExecute shows the meaning, binds the rows of
	 * choices and enables next only when choices arrived.
	 */
	public class TestTask extends AsyncTask<Void, Void, Void> {
		EditforGenderAdapter adp;
		Context con;
		ProgressBar pb;
		ListView lv;
		Activity act;
		ArrayList<ArrayList<String>> list_;
		LinearLayout ll_next;
		String sno = "1";
		boolean needSeqNo;
		/**
		 * Endpoint built once per task from the base URL and the list request's file name.
		 */
		String URL = AppConstants.MAIN_URL + HttpRequester.LOOKPIC_LIST.getFileName();
		String right_value,wrong_value;

		public TestTask(Context con, ProgressBar pb, ListView lv, LinearLayout ll_next,boolean needseqno) {
			this.con = con;
			this.pb = pb;
			this.lv = lv;
			act = (Activity) con;
			this.ll_next = ll_next;
			this.needSeqNo=needseqno;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling next before the request stops a press from asking for another question
			// while this one loads.
			ll_next.setEnabled(false);
			ll_next.setVisibility(View.INVISIBLE);
			kuihuaTextView.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.VISIBLE);
			correct_ = -1;
			answer_ = -1;
			progressBar_pic.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			list_ = postData(needSeqNo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			tv_correct.setVisibility(View.VISIBLE);
			tv_correct.setText(result_meaning);
			tv_correct.setTextColor(getResources().getColor(R.color.black));
			// When a request fails or its reply is not a success, postData returns an empty list.
			// In that case the old rows stay and next stays disabled.
			if (list_ != null && list_.size() > 0) {
				adp = new EditforGenderAdapter(LookPictureActivity.this, list_,0);
				listView1.setAdapter(adp);
				// setListHeight runs after a 500 ms delay, once the new adapter has been set on
				// the list.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						AppConstants.setListHeight(listView1);
					}
				}, 500);
				
				// Server tallies are taken only while both local counts are zero; later loads keep
				// the local counts.
				if(iRightCount <= 0 && iWrongCount <= 0) {
					iRightCount = Integer.parseInt(right_value);
					tv_right.setText("" + iRightCount);
					
					iWrongCount = Integer.parseInt(wrong_value);
					tv_wrong.setText("" + iWrongCount);
				}
				// seqno now points at the question after the one shown.
				seqno = seqno + 1;// increase sequence no.
				ll_next.setEnabled(true);
			} 

		}

		/**
		 * Posts the session id and unit id, plus seqNo when needseqNo is true, and parses the
		 * reply. Only a reply with success true fills the shared fields. Any exception is printed,
		 * and the list built so far, possibly empty, is returned.
		 */
		public ArrayList<ArrayList<String>> postData(boolean needseqNo) {
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			AppConstants.httpclient = Http.getInstance();
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
			if (needseqNo)
				nameValuePairs.add(new BasicNameValuePair("seqNo", seqno + ""));

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String responseStr;
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				responseStr = EntityUtils.toString(resEntity).trim();
				if (responseStr != null && responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);
					String result = jobj.getString("success");
					if (result.equalsIgnoreCase("true")) {
						JSONObject jObj_sub = jobj.getJSONObject("word");
						JSONArray jArrayItems = jobj.getJSONArray("choices2");
						final String imagepath = jObj_sub.getString("imagepath");
						ID = jObj_sub.getString("id");
						// These activity fields are written on the background thread and read
						// later on the UI thread by the adapter and the next button.
						total = jobj.getInt("totalCount");
						sno = jobj.getString("seqNo");
						answer_ = jobj.getInt("answer");
						right_value = jobj.getString("correct");
						wrong_value = jobj.getString("wrongCount");
						// On the first load the server's seqNo replaces the local one, so a
						// resumed quiz carries on where it stopped.
						if(!needseqNo)
							seqno = Integer.parseInt(sno);
						// A non-positive answer is treated as choice 1, so answer_ always names a
						// cell.
						if (answer_ <= 0)
							answer_ = 1;
						// Questions left after this one, as text: total 20 with seqno 5 gives
						// "15".
						totalCount = (total - seqno) + "";
						result_meaning = jObj_sub.getString("meaning");
				
						ArrayList<String> temp1 = new ArrayList<String>();
						ArrayList<String> temp2 = new ArrayList<String>();
						if (jArrayItems != null && jArrayItems.length() > 0) {
							for (int i = 0; i < jArrayItems.length(); i++) {
								// Integer division puts choices 0 and 1 in the first row and every
								// later one in the second, so four choices give two rows of two.
								if ((i / 2) == 0) {
									temp1.add(jArrayItems.getString(i));
								} else {
									temp2.add(jArrayItems.getString(i));
								}
							}

						}
						list.add(0, temp1);
						list.add(1, temp2);

						// The image and progress views are only touched on the UI thread.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A bitmap already stored on the device is used first. Otherwise
								// Picasso loads the path, and its callback hides the spinner on
								// success or on error.
								if ((imagepath != null) && (imagepath.length() > 0)) {
									final Bitmap image_bmp = ResourceUtils.getLocalBitmap(LookPictureActivity.this,
											imagepath);
									if (image_bmp != null){
										progressBar_pic.setVisibility(View.GONE);
										picture.setImageBitmap(image_bmp);
									}
									else {
										Picasso.with(LookPictureActivity.this).load(imagepath).into(picture, new com.squareup.picasso.Callback() {
											
											@Override
											public void onSuccess() {
												progressBar_pic.setVisibility(View.GONE);
												
											}
											
											@Override
											public void onError() {
												progressBar_pic.setVisibility(View.GONE);
												
											}
										});
									}
										
									}
								// The bar and label show the loaded question against total, for
								// example 5/20.
								pbar.setMax(total);
								pbar.setProgress(seqno);
								textViewprogress.setText(seqno + "/" + total);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * Shows the choices as rows of two cells and handles taps. listState keeps one code per
		 * cell: 0 untouched, 1 green for the correct cell, 2 red for a wrong pick. The first tap
		 * answers. After that isChecked is false, and a tap on the correct cell opens the word's
		 * details.
		 */
		public class EditforGenderAdapter extends BaseAdapter {
			Context context;
			ArrayList<ArrayList<String>> list;
			LayoutInflater inflater;
			boolean isChecked;
			int val;
			ArrayList<ArrayList<Integer>> listState;
			/**
			 * While this is false, untouched cells get the light background and both cells in the
			 * row are disabled; it starts true.
			 */
			boolean flagEnable = true;
			int pos;
			/**
			 * Each row's state starts as a list of zeros, so nothing is coloured until a tap.
			 */
			public EditforGenderAdapter(Context con, ArrayList<ArrayList<String>> addlist,int value) {
				super();
				this.context = con;
				this.list = addlist;
				this.val = value;
				isChecked = true;
				flagEnable = true;
				listState = new ArrayList<ArrayList<Integer>>();
				for(int i = 0; i < list.size() ; i++){
					ArrayList<Integer> tempList = new ArrayList<Integer>();
					for(int j = 0 ; j<2 ; j++){
						tempList.add(0);
						listState.add(i, tempList);
					}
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

			/**
			 * Reuses the row view through ViewHolder and paints each cell from listState. It binds
			 * fresh click listeners for this position each time. After an answer it shows the
			 * marker image on the correct cell.
			 */
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				final ViewHolder holder;
				
				if (convertView == null){
					holder = new ViewHolder();
					inflater = (LayoutInflater) context
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.single_choice_items_radio_main_look_picture, parent, false);
					holder.layout1 = (RelativeLayout)convertView.findViewById(R.id.checkBox_1);
					holder.layout2 = (RelativeLayout)convertView.findViewById(R.id.checkBox_2);
					holder.textViewTitle1 = (TextView) convertView.findViewById(R.id.TextViewvalAns_1);
					holder.textViewTitle2 = (TextView) convertView.findViewById(R.id.TextViewvalAns_2);
					holder.checkbox1 = (InertCheckBox)convertView.findViewById(R.id.imageView_1);
					holder.checkbox2 = (InertCheckBox)convertView.findViewById(R.id.imageView_2);
					holder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
					holder.image_2 = (ImageView) convertView.findViewById(R.id.image_2);
					convertView.setTag(holder);
				}
				else 
					holder = (ViewHolder)convertView.getTag();
				
				// A row state may hold one code or more; the second cell is read only when a
				// second code exists.
				ArrayList<Integer> list_state =  listState.get(position);
				
				if(list_state.get(0) == 1){
					holder.layout1.setBackgroundResource(R.drawable.look_picture_green);
					if(!flagEnable){
						holder.layout1.setEnabled(false);
						holder.layout2.setEnabled(false);
					}
				}
				else if(list_state.get(0) == 2){
					holder.layout1.setBackgroundResource(R.drawable.look_picture_red);
					if(!flagEnable){
						holder.layout1.setEnabled(false);
						holder.layout2.setEnabled(false);
					}
				}
				else if(list_state.get(0) == 0 && !flagEnable) {
					holder.layout1.setBackgroundResource(R.drawable.look_picture_anslight);
					holder.layout1.setEnabled(false);
					holder.layout2.setEnabled(false);
				}
				
				if(list_state.size() > 1){
					if(list_state.get(1) == 1){
						holder.layout2.setBackgroundResource(R.drawable.look_picture_green);
						if(!flagEnable){
							holder.layout1.setEnabled(false);
							holder.layout2.setEnabled(false);
						}
					}else if(list_state.get(1) == 2){
						holder.layout2.setBackgroundResource(R.drawable.look_picture_red);
						if(!flagEnable){
							holder.layout1.setEnabled(false);
							holder.layout2.setEnabled(false);
						}
					}
					else if(list_state.get(1) == 0 && !flagEnable) {
						holder.layout2.setBackgroundResource(R.drawable.look_picture_anslight);
						
						holder.layout1.setEnabled(false);
						holder.layout2.setEnabled(false);
					}
				}
				// Left cell of this row, which is choice position*2+1.
				holder.layout1.setOnClickListener(new View.OnClickListener()
					{

					@Override
					public void onClick(View v) {
						if (isChecked) {
							AppConstants.boolean_Look_Picture = false;
							OperationAmendTime();
							isChecked = false;
							// Example: the left cell of row 1 gives postion_ 2 and correct_ 3.
							int postion_ = position * 2;
							holder.checkbox1.setBackgroundResource(R.drawable.lp_check_selected);
							ll_next.setVisibility(View.VISIBLE);
							
							correct_ = postion_ + 1;
							// Right pick: the row becomes [1, 0], so getView paints this cell
							// green.
							if (correct_ == answer_) {
								ArrayList<Integer> temp = new ArrayList<Integer>();
								temp.add(0,1);
								temp.add(1,0);
								listState.set(position, temp);
							
								kuihuaTextView.setVisibility(View.VISIBLE);
								// The tally moves only while the question number is within total,
								// and the pager moves one page per answer.
								if ((Integer.parseInt(sno) <= total)) {
									if (answer_ > 0) {
										if ((answer_ == correct_)) {
											tv_right.startAnimation(startBlicking());
											imageView_right.startAnimation(startBlicking());
											iRightCount = iRightCount + 1;
											tv_right.setText("" + iRightCount);
										}
										else if (correct_ > 0) {
											tv_wrong.setText("" + iWrongCount);
											iWrongCount = iWrongCount + 1;
										}
									}
									
										// Pager wrap: with count 12, indexes 1 to 11 simply
										// advance. At 12 the pager jumps to page 0 and the index
										// becomes 1.
										if ((pagerIndex <= count)) {
											mPager.setCurrentItem(pagerIndex);
											
											if ((pagerIndex == count)) {
												pagerIndex = 0;
												mPager.setCurrentItem(pagerIndex);
												pagerIndex = pagerIndex + 1;
											} else {
												pagerIndex = pagerIndex + 1;}
										}
									
								}
								// Answers are submitted here only before the last question. The
								// last answer goes out with the next button's final submit.
								if ((Integer.parseInt(sno) < total)) {
									SubmitTaskTest task = new SubmitTaskTest(context,"1", sno, unitId,totalCount);
									task.execute();
								}
							} else {
								
								// Wrong pick: this cell goes red. Then a 1 is put in row
								// (answer_-1)/2, in the left or right slot depending on whether
								// answer_ is odd or even, so the correct cell shows green after
								// the repaint.
								ArrayList<Integer> temp1 = new ArrayList<Integer>();
								temp1.add(0,2);
								listState.set(position, temp1);
								
								if((answer_ - 1) % 2 == 0){
									ArrayList<Integer> temp2 =  listState.get((answer_ - 1)/2);
									temp2.add(0,1);
									listState.set((answer_ - 1)/2, temp2);
									
								}else{
									 if((answer_ -1)/2 == position){
										 ArrayList<Integer> temp2 =  listState.get(position);
										 temp2.add(1, 1);
										 listState.set((answer_ -1)/2, temp2);
									 }
									 else{
										 ArrayList<Integer> temp2 = new ArrayList<Integer>();
										 temp2.add(0, 0);
										 temp2.add(1,1);
										 listState.set((answer_ - 1)/2, temp2);
									 }
								 }
								if ((Integer.parseInt(sno) <= total)) {
									if (answer_ > 0) {
										if ((answer_ == correct_)) {
											tv_right.setText("" + iRightCount);
											iRightCount = iRightCount + 1;
										}
										else if (correct_ > 0) {
											tv_wrong.startAnimation(startBlicking());
											imageViewwrong.startAnimation(startBlicking());
											iWrongCount = iWrongCount + 1;
											tv_wrong.setText("" + iWrongCount);
										}
									}
									
										if ((pagerIndex <= count)) {
											mPager.setCurrentItem(pagerIndex);
											
											if ((pagerIndex == count)) {
												pagerIndex = 0;
												mPager.setCurrentItem(pagerIndex);
												pagerIndex = pagerIndex + 1;
											} else {
												pagerIndex = pagerIndex + 1;
												}
										}
									
								}
								if ((Integer.parseInt(sno) < total)) {
									SubmitTaskTest task = new SubmitTaskTest(context,"0", sno, unitId,totalCount);
									task.execute();
								}
								
							}
						} else {
							// After answering, only the correct cell reacts. With a network and a
							// word id it opens the detail screen with the flag set true, so onStop
							// only amends the time session.
							int postion_ = position * 2;
							if (postion_ + 1 == answer_) {
									if (!NetWorkUtils.hasInternet(LookPictureActivity.this))
										showToast(getResources().getString(R.string.Please_check), 1);
									else if (ID.length() > 0) {
										AppConstants.boolean_Look_Picture = true;

										OperationAmendTime();
										Intent i = new Intent(context,Activity_Word_Detail_Look.class);
										i.putExtra("wordid", ID);
										startActivity(i);

									} else {
										Toast.makeText(LookPictureActivity.this,
												getResources().getString(R.string.Without_this_word),Toast.LENGTH_LONG).show();
									}
							}
						}
					
						// Repaints every row so the new listState codes and marker images show.
						notifyDataSetChanged();
						}
					});
				// Right cell of this row, which is choice position*2+2; row 0's right cell is
				// choice 2. It mirrors the left cell with the column codes swapped.
				holder.layout2.setOnClickListener(new View.OnClickListener()
					{

					@Override
					public void onClick(View v) {
						if (isChecked) {
							isChecked = false;
							int position_ = position * 2 + 1;
							holder.checkbox2.setBackgroundResource(R.drawable.lp_check_selected);
							ll_next.setVisibility(View.VISIBLE);
							correct_ = position_ + 1;
							if (correct_ == answer_) {
								ArrayList<Integer> temp = new ArrayList<Integer>();
								temp.add(0,0);
								temp.add(1,1);
								listState.set(position, temp);
								kuihuaTextView.setVisibility(View.VISIBLE);
								if ((Integer.parseInt(sno) <= total)) {
									if (answer_ > 0) {
										if ((answer_ == correct_)) {
											tv_right.startAnimation(startBlicking());
											imageView_right.startAnimation(startBlicking());
											iRightCount = iRightCount + 1;
											tv_right.setText("" + iRightCount);
										}
										else if (correct_ > 0) {
											tv_wrong.setText("" + iWrongCount);
											iWrongCount = iWrongCount + 1;
										}
									}
									
										if ((pagerIndex <= count)) {
											mPager.setCurrentItem(pagerIndex);
											
											if ((pagerIndex == count)) {
												pagerIndex = 0;
												mPager.setCurrentItem(pagerIndex);
												pagerIndex = pagerIndex + 1;
											} else {
												pagerIndex = pagerIndex + 1;}
											
											Log.e("PAGE",""+pagerIndex);
										}
									
								}
								if ((Integer.parseInt(sno) < total)) {
									SubmitTaskTest task = new SubmitTaskTest(context,"1", sno, unitId,totalCount);
									task.execute();
								}
							} else {
								
								// Wrong pick in the right cell: this row becomes [0, 2]. The
								// correct cell is then marked 1 in its own row and slot, reusing
								// this row's list when the answer sits in the same row.
								ArrayList<Integer> temp1 = new ArrayList<Integer>();
								temp1.add(0,0);
								temp1.add(1,2);
								listState.set(position, temp1);
								
								 if((answer_ -1)% 2 == 0){
									
									 if((answer_ -1)/2 == position){
										 ArrayList<Integer> temp2 =  listState.get(position);
										 temp2.set(0, 1);
										 listState.set((answer_ -1)/2, temp2);
									 }
									 else{
										 
										 ArrayList<Integer> temp2 = new ArrayList<Integer>();
										 temp2.add(0, 1);
										 listState.set((answer_ - 1)/2, temp2);
									 }
								 }
								 else{
									 ArrayList<Integer> temp2 = new ArrayList<Integer>();
									 temp2.add(0,0);
									 temp2.add(1,1);
									 listState.set((answer_ - 1)/2, temp2);
									}
									if ((Integer.parseInt(sno) <= total)) {
										if (answer_ > 0) {
											if ((answer_ == correct_)) {
												tv_right.setText("" + iRightCount);
												iRightCount = iRightCount + 1;
											}
											else if (correct_ > 0) {
												tv_wrong.startAnimation(startBlicking());
												imageViewwrong.startAnimation(startBlicking());
												iWrongCount = iWrongCount + 1;
												tv_wrong.setText("" + iWrongCount);
											}
										}
										
											if ((pagerIndex <= count)) {
												mPager.setCurrentItem(pagerIndex);
												
												if ((pagerIndex == count)) {
													pagerIndex = 0;
													mPager.setCurrentItem(pagerIndex);
													pagerIndex = pagerIndex + 1;
												} else {
													pagerIndex = pagerIndex + 1;}
											}
										
									}
								if ((Integer.parseInt(sno) < total)) {
									SubmitTaskTest task = new SubmitTaskTest(context,"0", sno, unitId,totalCount);
									task.execute();
								}
							}
						} else {
							int position_ = position * 2 + 1;
							if (position_ + 1 == answer_) {
									if (!NetWorkUtils.hasInternet(LookPictureActivity.this))
										showToast(getResources().getString(R.string.Please_check), 1);
									else if (ID.length() > 0) {
										AppConstants.boolean_Look_Picture = true;

										OperationAmendTime();
										
										Intent i = new Intent(context,Activity_Word_Detail_Look.class);
										i.putExtra("wordid", ID);
										startActivity(i);

									} else {
										Toast.makeText(LookPictureActivity.this,
												getResources().getString(R.string.Without_this_word),Toast.LENGTH_LONG).show();
									}
								
							}
						}
						notifyDataSetChanged();
						}
					});
				// Once answered, the marker image goes on the correct cell. Answers 1 and 2 are
				// the left and right cells of row 0, answers 3 and 4 those of row 1, and every
				// other row hides both markers.
				if (!isChecked) {
					switch (answer_) {
					case 1:
						if (position == 0){
							holder.image_1.setVisibility(View.VISIBLE);
							holder.image_2.setVisibility(View.GONE);
						}
						else{
							holder.image_1.setVisibility(View.GONE);
							holder.image_2.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (position == 0){
							holder.image_2.setVisibility(View.VISIBLE);
							holder.image_1.setVisibility(View.GONE);
						}
						else{
							holder.image_1.setVisibility(View.GONE);
							holder.image_2.setVisibility(View.GONE);
						}
						break;
					case 3:
						if (position == 1){
							holder.image_1.setVisibility(View.VISIBLE);
							holder.image_2.setVisibility(View.GONE);
						}
						else{
							holder.image_1.setVisibility(View.GONE);
							holder.image_2.setVisibility(View.GONE);
						}
						break;
					case 4:
						if (position == 1){
							holder.image_2.setVisibility(View.VISIBLE);
							holder.image_1.setVisibility(View.GONE);
						}
						else{
							holder.image_1.setVisibility(View.GONE);
							holder.image_2.setVisibility(View.GONE);
						}
						break;

					}
				}
				
				// Cell texts come from the row's list. A row with only one choice leaves the right
				// cell's text as it was.
				ArrayList<String> l1 = list.get(position);
				if(l1 != null && l1.size() > 0) {
					String s1 = l1.get(0);
					holder.textViewTitle1.setText(s1);
				}
				if(l1 != null && l1.size() > 1) {
					String s2 = l1.get(1);
					holder.textViewTitle2.setText(s2);
				}
				return convertView;
			}

			class ViewHolder {
				RelativeLayout layout1, layout2;
				TextView textViewTitle1,textViewTitle2;
				InertCheckBox checkbox1,checkbox2;
				ImageView image_1,image_2;
			}

		}
	}

	/**
	 * Posts one answer (correct "1" or "0") for a question number. When the reply's totalCount
	 * equals that number, it saves the unit and opens the result screen with the reply.
	 */
	public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
		Context c;
		/**
		 * Question number as text; inside this class it shadows the activity's seqno.
		 */
		String seqno;
		String correct,unitid,URL,totalCount;
		Activity act;

		public SubmitTaskTest(Context con, String correct, String seqno, String unitid, String totalCount) {
			this.c = con;
			this.correct = correct;
			this.seqno = seqno;
			this.unitid = unitid;
			this.URL = AppConstants.MAIN_URL + HttpRequester.LOOKPIC_SUBMIT.getFileName();
			this.totalCount = totalCount;
			act = (Activity) c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The reply is stored in the activity field submitdata, which every submit task
			// shares.
			submitdata = postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Three outcomes. Success on the last question opens the results and finishes.
			// otherLogin sends the user to login with a cleared task. Any other reply on the last
			// question shows next again with a network toast, so the final submit can be retried.
			if (submitdata != null) {
				if (submitdata != null && submitdata.success != null && submitdata.success.length() > 0
						&& submitdata.success.equalsIgnoreCase("true")) {
					
					// move to next screen when we reach end progress
					if(seqno.equalsIgnoreCase(submitdata.totalCount)){
						editortestnew = sharedpreferences.edit();
						editortestnew.putInt("unit_id", Integer.parseInt(unitId));
						editortestnew.commit();
						
						AppConstants.boolean_Look_Picture = false;
						
						Intent i = new Intent(LookPictureActivity.this, ActivityLookPicResult.class);
						// The reply bean is passed as an extra to the result screen, and finish
						// keeps this quiz off the back stack.
						i.putExtra("data", submitdata);
						startActivity(i);
						finish();
					}
				}else if (submitdata != null && submitdata.success != null && submitdata.success.length() > 0
						&& submitdata.success.equals("otherLogin")) {
					Intent intent=new Intent(LookPictureActivity.this, Activity_login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("LONGIN", "otherLogin");
					startActivity(intent);
				} else if (seqno.equals(total + "")) {
					ll_next.setVisibility(View.VISIBLE);
					ll_next.setEnabled(true);
					showToast(getResources().getString(R.string.Please_check), 1);
				}
			}
		}

		/**
		 * Builds a dialog with no title, a transparent background and no dimming that shows the
		 * coins added. Tapping its layout dismisses it.
		 */
		public void show_right_answer(String correct, String totalCount) {
			final Dialog d = new Dialog(c);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			d.setContentView(R.layout.dialog_right_test);
			TextView text_point = (TextView) d.findViewById(R.id.text_added);
			LinearLayout lin = (LinearLayout) d.findViewById(R.id.ll_correct_right);
			text_point.setText("+" + correct + " Sunflower coins");
			lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}

		/**
		 * Same dialog style for a wrong answer, dismissed by tapping its layout.
		 */
		public void show_wrong_answer(String correct, String totalCount) {
			final Dialog d = new Dialog(c);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			d.setContentView(R.layout.dialog_wrong_match);
			LinearLayout lin = (LinearLayout) d.findViewById(R.id.ln_wrong_test);
			lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}

		/**
		 * Sends the session id, unit, correct flag and seqNo. On a success reply, each field
		 * present is copied into the returned bean on the UI thread. On any other reply or an
		 * error, the bean comes back without those fields set.
		 */
		public spellBean postData() {
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
			nameValuePairs.add(new BasicNameValuePair("correct", correct));
			nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			final spellBean cdata = new spellBean();
			try {
				// Uses AppConstants.httpclient, which TestTask sets before its own request.
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				if (responseStr != null && responseStr.length() > 0) {
					final JSONObject jobj = new JSONObject(responseStr);
					String result = jobj.getString("success");
					if (result.equalsIgnoreCase("true")) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {

									if (jobj.has("wrongCount"))
										cdata.wrongCount = jobj.getString("wrongCount");
									if (jobj.has("totalCount"))
										cdata.totalCount = jobj.getString("totalCount");
									if (jobj.has("coins"))
										cdata.coins = jobj.getString("coins");
									if (jobj.has("seqNo"))
										cdata.seqNo = jobj.getString("seqNo");
									if (jobj.has("success"))
										cdata.success = jobj.getString("success");

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				}
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			return cdata;
		}
	}

	/**
	 * Advanced adapter
	 */

	private class MyPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		/**
		 * Serves count copies of one layout, each page's view id set to its position. saveState
		 * returns null, so nothing is kept across restores.
		 */
		public MyPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so identity decides.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View itemView = mLayoutInflater.inflate(R.layout.item_howtouse, null);
			itemView.setId(arg1);

			((ViewPager) arg0).addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Keeps the index of the last selected page and logs it; getCurrentPage returns that index.
	 */
	public class PageListener extends ViewPager.SimpleOnPageChangeListener {
		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			Log.e("Current", "" + currentPage);
			Log.e("Pos", "" + position);
		}

		public final int getCurrentPage() {
			return currentPage;
		}
	}
}
