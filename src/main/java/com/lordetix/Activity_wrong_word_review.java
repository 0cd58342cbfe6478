/*
 * Runs a review of wrongly answered words, one word at a time. TestTask posts to
 * english/listWrongWordReview and splits up to four choices into two rows of the list.
 * EditforGenderAdapter grades the first tap against the server's answer index, recolours the rows,
 * updates the right/wrong counters and level image, and posts the result through SubmitTaskTest.
 * The ll_next button loads the next word with a higher seqno until seqno passes total, then opens
 * Activity_Review_Details. onResume, onStop and OperationAmendTime keep a usage session for module
 * "11" in static AppConstants start/end times, which Submittimes saves to the database and uploads
 * through SubmittimeTasks.
 */
package com.lordetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import module.common.task.AsyncTask;
import module.db.DBHelper;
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

public class Activity_wrong_word_review extends ActivityBase{

	public static final String MyPREFERENCES = "MyLookPicPrefs";

	LayoutInflater inflater;
	RelativeLayout addv;
	ScrollView ScrollView11;
	LinearLayout LinearLayoutheader;
	ListView listView1;
	private TextView kuihuaTextView;

	TestBean data;
	spellBean submitdata;

	public TextView textViewReview;
	TextView textViewprogress;
	TextView tv_correct;
	TextView tv_right;
	TextView tv_wrong;
	ProgressBar pb;
	LinearLayout progressLayout;
	ProgressBar pbar;
	ImageView wrong_review_image;

	private ImageView picture;
	private ProgressBar progressBar_pic;
	ImageView imageViewwrong;
	ImageView imageView_right;
	String totalCount;
	LinearLayout ll_next;
	private String result_meaning;
	TextView kuihua_add;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editortestnew;
	private Toast toast;
	
	/**
	 * The 1-based choice the user tapped, computed as row*2+column+1, or -1 before any tap.
	 * TestTask.onPreExecute resets it, and ll_next only advances while it is positive.
	 */
	int correct_ = -1;
	/**
	 * The 1-based index of the right choice, from the server's answer field; postData forces
	 * values of 0 or below to 1. Choice n sits in row (n-1)/2, column (n-1)%2, so 3 is row 1,
	 * column 0.
	 */
	int answer_ = -1;
	/**
	 * Running right and wrong totals. They are seeded once from the server's correct and
	 * wrongCount fields while both are still 0 or below, then incremented locally on each graded
	 * tap.
	 */
	int iRightCount = 0;
	int iWrongCount = 0;
	/**
	 * Sequence number of the next word to request. The first load adopts the server's seqNo and
	 * each successful load adds 1, so after word 3 of 3 it becomes 4 and the next ll_next tap
	 * opens the details screen.
	 */
	public int seqno = 1;
	/**
	 * pagerIndex cycles from 1 up to count; a graded tap at 12 wraps it back to 1.
	 */
	int pagerIndex =1;
	int count = 12;
	/**
	 * Filled from the default user in onCreate, then replaced by each loaded word's unitId; it is
	 * what SubmitTaskTest sends.
	 */
	String unitId="";
	String ID;
	String jsessionid = "";
	int unit_id;
	/**
	 * The word's skill level from the server's skilled field, moved up or down by 1 on each graded
	 * answer and drawn by Modifylevel.
	 */
	int wordsrank=0;
	int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_wrong_word_review,null);
		RelativeLayoutwrapper.addView(addv);
		// The default user's unitId only serves until the first word loads, because postData
		// overwrites unitId from the reply.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId=ldata.unitId;
		db.close();
		ldata.release();
		listView1 = (ListView)findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Log.i("adsdsd", "sdsdsd");
			}
		});
		textViewheader.setText(getResources().getString(R.string.wrong_word_review));
		// This session id is sent by the request tasks both as a form field and as the Cookie
		// header.
		SharedPreferences getsessionid = getSharedPreferences("SESSION", 0); 
		jsessionid = getsessionid.getString("jid", "");

		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);

		pbar = (ProgressBar)findViewById(R.id.progressBar1);
		textViewprogress = (TextView)findViewById(R.id.textViewprogress);
		tv_correct = (TextView)findViewById(R.id.textViewcorrect); 
		tv_correct.setText("");
		tv_correct.setVisibility(View.INVISIBLE);
		kuihuaTextView = (TextView)findViewById(R.id.kuihua);
		kuihuaTextView.setVisibility(View.INVISIBLE);
		ll_next = (LinearLayout)findViewById(R.id.ll_next);
		ll_next.setVisibility(View.INVISIBLE);
		tv_right = (TextView)findViewById(R.id.textRight);
		tv_wrong = (TextView)findViewById(R.id.textWrong);
		pb = (ProgressBar)findViewById(R.id.progressBar_test);
		textViewReview = (TextView)findViewById(R.id.textViewReview);
		picture = (ImageView)findViewById(R.id.pic);
		progressBar_pic = (ProgressBar)findViewById(R.id.progressBar_pic);
		imageViewwrong = (ImageView)findViewById(R.id.imageViewwrong);
		imageView_right = (ImageView)findViewById(R.id.imageView2);
		ScrollView11 = (ScrollView)findViewById(R.id.ScrollView11);
		wrong_review_image = (ImageView)findViewById(R.id.wrong_review_image);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, 0); 
		kuihua_add = (TextView)findViewById(R.id.kuihua_add);
		kuihua_add.setVisibility(View.INVISIBLE);
		// Integer.parseInt runs before getInt, so a non-numeric or empty unitId throws even when
		// "unit_id" is stored, and the empty catch leaves unit_id at 0.
		try {
			unit_id = sharedpreferences.getInt("unit_id", Integer.parseInt(unitId));
		}
		catch(Exception e){}
		// The first load passes false, so the request carries seqNo -1 and postData takes the
		// position from the server's reply.
		new TestTask(Activity_wrong_word_review.this, pb, listView1, ll_next,false).execute();
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);

		imageViewback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the flag makes onStop close the session with state "1", which uploads
				// it and zeroes the static times.
				imageViewback.startAnimation(startBlicking1());
				AppConstants.boolean_review_Main=false;
				finish();
			}
		});
		ll_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppConstants.boolean_review_Main=false;
				// Counts the tap as activity, extending the session or starting a new one after a
				// long idle gap.
				OperationAmendTime();
				boolean hasinter = NetWorkUtils.hasInternet(Activity_wrong_word_review.this);
				if(!hasinter)
					showToast(getResources().getString(R.string.Please_check),1);
				else{
					kuihua_add.setVisibility(View.INVISIBLE);
					ll_next.startAnimation(startBlicking1());
					Handler handler = new Handler();
					// The rest runs 200 ms later, after ll_next's blink animation has started.
					handler.postDelayed(new Runnable() {
						public void run() {
							tv_correct.setVisibility(View.INVISIBLE);
							result_meaning = "";
							tv_correct.clearAnimation();

							imageView_right.clearAnimation();

							imageViewwrong.clearAnimation();  

							tv_right.clearAnimation();
							tv_wrong.clearAnimation();

							if(seqno<=total){
								// correct_ is positive only after a choice was tapped for the
								// current word. Resetting it here means a second tap before the
								// load finishes starts no second request; ll_next is also disabled
								// by TestTask.onPreExecute.
								if(correct_>0)
								{
									correct_=-1;
									new TestTask(Activity_wrong_word_review.this, pb, listView1, ll_next,true).execute();  
								}
							}else {
								// seqno has passed total, so the review is over and the summary
								// screen replaces this one.
								if(seqno>total){
									AppConstants.boolean_review_Main=true;
									Intent i = new Intent(Activity_wrong_word_review.this,Activity_Review_Details.class);
									startActivity(i);
									finish();

								}
							}
						}
					}, 200);

				}
			}});	
		UmengUtils.to_wrong_word_review(this);

	}

	/**
	 * Fades from opaque to clear over 1 s and repeats once, giving 2 s of fading; used to flash
	 * the right or wrong counter and its icon.
	 */
	private Animation startBlicking(){
		Animation fadeIn = new AlphaAnimation(1, 0);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		fadeIn.setRepeatCount(1);
		return fadeIn;	
	}
	
	@Override
	public void  onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// The flag starts true. It is cleared only when no session is active and a new one starts
		// here.
		AppConstants.boolean_review_Main = true;
		// A session still running from an earlier screen is extended; otherwise one starts now,
		// with end equal to start, and the server start time task is launched.
		if(AppConstants.OperationStarttime_review_Main!=0&&AppConstants.Operationendtime_review_Main!=0){
			OperationAmendTime();
		}else{
			AppConstants.boolean_review_Main = false;
			try {
				AppConstants.OperationStarttime_review_Main = formatter.parse(str).getTime();
				AppConstants.Operationendtime_review_Main = AppConstants.OperationStarttime_review_Main;
				new serverStarttimeTask("other","11").execute();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onStop() {
		// A false flag means the user is leaving the review, so the session is closed. A true flag
		// means another screen of this review is opening, so the session is only extended.
		if(!AppConstants.boolean_review_Main){
			SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			try {
				// If OperationInterval were 60000 ms and the last end were 10:00:00, a stop at
				// 10:00:40 records 10:00:40, but a stop at 10:05:00 records 10:01:00.
				if((formatter.parse(str).getTime()-AppConstants.Operationendtime_review_Main)<=AppConstants.OperationInterval){
					AppConstants.Operationendtime_review_Main = formatter.parse(str).getTime();
				}else{
					AppConstants.Operationendtime_review_Main = AppConstants.Operationendtime_review_Main+AppConstants.OperationInterval;
				}
				// State "1" makes Submittimes upload all finished rows when online and zero both
				// static times in every case.
				Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"1",0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			OperationAmendTime();
			AppConstants.boolean_review_Main = false;
		}
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// boolean_dialog_review_main decides how onStop treats the session: false sets the flag
		// true so it is only extended, and true sets it false so it is closed and uploaded.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(!AppConstants.boolean_dialog_review_main){
				AppConstants.boolean_review_Main = true; 
			}else{
				AppConstants.boolean_review_Main = false;
			}
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	// Extends the current usage session or starts a new one when the idle interval was exceeded.
	private void OperationAmendTime(){
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		// Formatting the current time with Time_format and parsing it back drops any precision the
		// pattern lacks, so all session times share one resolution.
		String str = formatter.format(curDate);
		try {
			long millionSeconds = formatter.parse(str).getTime();
			// A zero start or end means no session is open; onStop's state "1" path and the
			// initial state both leave them zero.
			if(AppConstants.Operationendtime_review_Main!=0&&AppConstants.OperationStarttime_review_Main!=0){
				// Within the idle interval the end simply moves to now and the row is saved with
				// state "0", which only writes to the database.
				if((millionSeconds-AppConstants.Operationendtime_review_Main)<=AppConstants.OperationInterval){
					AppConstants.Operationendtime_review_Main = millionSeconds;
					Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"0",0);
				}else{
					// After a longer gap, the old session is credited with at most one
					// OperationInterval of idle time and saved with state "2". Submittimes then
					// restarts the session at now and uploads it, and a new server start time is
					// requested.
					AppConstants.Operationendtime_review_Main = AppConstants.Operationendtime_review_Main+AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"2",millionSeconds);
					new serverStarttimeTask("other","11").execute();
				}
			}else{
				AppConstants.OperationStarttime_review_Main = millionSeconds;	
				AppConstants.Operationendtime_review_Main = millionSeconds;
				new serverStarttimeTask("other","11").execute();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the session as a ModuleTime row for module "11" with the duration in whole seconds;
	 * for example, start 1,000,000 ms and end 1,095,500 ms give 95. sum chooses what follows: "0"
	 * only saves, "1" uploads and zeroes the times, and "2" with a nonzero millionSeconds restarts
	 * the session at that time and uploads.
	 */
	private void Submittimes(long Starttime,long endtime,String sum,long millionSeconds){
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "11";
		m.unitId = data.unitId;
		m.serverStartTime = AppConstants.serverStarttime11+"";
		m.endTime = endtime+"";
		m.duration = (endtime-Starttime)/1000+"";
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		// The static times are zeroed whether or not the upload could start, so the next onResume
		// opens a fresh session.
		if(sum.equals("1")){
			boolean hasinternet = NetWorkUtils.hasInternet(this);
			if(!hasinternet){
				showToast(getResources().getString(R.string.Please_check),1);
			}else{
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				db = DBHelper.getInstance(this);
				db.open();
				// Each row GET_TABLE_MODULE_TIME_OK returns for this user gets its own upload
				// task.
				Moduletime = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				db.close();
				if(Moduletime!=null&&Moduletime.size()>0){
					for(int i=0;i<Moduletime.size();i++){
						new SubmittimeTasks(Moduletime.get(i)).execute();
					} 
				}
			}
			AppConstants.OperationStarttime_review_Main = 0;
			AppConstants.Operationendtime_review_Main = 0;
		}
		if(sum.equals("2")&&millionSeconds!=0){
			AppConstants.OperationStarttime_review_Main = millionSeconds;
			AppConstants.Operationendtime_review_Main = millionSeconds;
			boolean hasinternet = NetWorkUtils.hasInternet(this);
			if(!hasinternet){
				showToast(getResources().getString(R.string.Please_check),1);
			}else{
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				db = DBHelper.getInstance(this);
				db.open();
				Moduletime = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				db.close();
				if(Moduletime!=null&&Moduletime.size()>0){
					for(int i=0;i<Moduletime.size();i++){
						new SubmittimeTasks(Moduletime.get(i)).execute();
					} 
				}
			}
		}
	}

	/**
	 * Uploads one stored ModuleTime row. The session id is read in onPreExecute, and the row is
	 * sent in the background through JsonParser.new_Uploaddata_time.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {

		ModuleTime Moduletime;
		String sessionid;
		public SubmittimeTasks(ModuleTime Moduletime){
			this.Moduletime = Moduletime;
		}

		@Override
		protected void onPreExecute() {

			SharedPreferences getsessionid = getSharedPreferences("SESSION", 0); 
			sessionid = getsessionid.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params){

			JsonParser.new_Uploaddata_time(Moduletime,sessionid,Activity_wrong_word_review.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}


	/**
	 * Loads one word for review. needSeqno true sends the current seqno, and false sends -1 so the
	 * server picks the position.
	 */
	public class TestTask extends AsyncTask<Void, Void, Void>{

		Context con;
		private ProgressBar pb;
		private ListView lv;
		Activity act;
		EditforGenderAdapter adp;
		String sno = "1";
		String URL;
		LinearLayout ll_next;
		ArrayList<ArrayList<String>> list_;
		String right_value;
		String wrong_value;
		boolean needSeqNo=false;

		public TestTask(Context con, ProgressBar pb, ListView lv, LinearLayout ll_next,boolean needSeqno){
			this.con = con;
			this.pb = pb;
			this.lv = lv;
			act = (Activity) con;
			URL= AppConstants.MAIN_URL + "english/listWrongWordReview"; 
			this.ll_next = ll_next;
			this.needSeqNo=needSeqno;
		}

		protected void onPreExecute(){
			super.onPreExecute();
			// ll_next stays disabled and hidden until a word has loaded, so no advance or second
			// fetch can start meanwhile.
			ll_next.setEnabled(false);
			ll_next.setVisibility(View.INVISIBLE);
			kuihuaTextView.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.VISIBLE);
		
			// Clearing correct_ and answer_ keeps the old word's grade from leaking into the new
			// one.
			correct_ = -1;
			answer_ = -1;

			progressBar_pic.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(Void ... arg0){
			list_ = postData(needSeqNo);
			return null;
		}

		protected void onPostExecute(Void result){
			super.onPostExecute(result);

			pb.setVisibility(View.GONE); 
			// result_meaning holds the word's meaning from the reply; ll_next's handler blanks it
			// before each new fetch.
			tv_correct.setVisibility(View.VISIBLE);
			tv_correct.setText(result_meaning);
			tv_correct.setTextColor(getResources().getColor(R.color.black));	

			// postData returns two rows only when the reply reports success. Otherwise nothing is
			// rebound and ll_next stays disabled.
			if(list_ != null && list_.size() > 0 && list_.size() == 2){

				Modifylevel(wordsrank);

				// A fresh adapter per word resets isChecked and all row colours, so each word can
				// be graded once.
				adp = new EditforGenderAdapter(Activity_wrong_word_review.this,list_, sno);
				listView1.setAdapter(adp);	

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {	
						// Runs 500 ms after the adapter is set, sizing the list inside the scroll
						// view through AppConstants.setListHeight.
						AppConstants.setListHeight(listView1);
					}
				}, 500);
				if(iRightCount <= 0 && iWrongCount <= 0){
					iRightCount = (Integer.parseInt(right_value));
					tv_right.setText(""+iRightCount);
					iWrongCount = (Integer.parseInt(wrong_value));
					tv_wrong.setText(""+iWrongCount);
				}
				// Advances to the next word's number. For example, a first load with server seqNo
				// 1 leaves seqno at 2.
				seqno = seqno+1;
				ll_next.setEnabled(true);
			}
		}

		public ArrayList<ArrayList<String>> postData(boolean needseqNo){

			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();

			// Sets the shared client that SubmitTaskTest also uses. The first TestTask starts in
			// onCreate, so the client exists before any answer is submitted.
			AppConstants.httpclient = Http.getInstance();
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			if(needseqNo){
				nameValuePairs.add(new BasicNameValuePair("seqNo","" + seqno));
			}else{
				nameValuePairs.add(new BasicNameValuePair("seqNo","-1"));
			}
			// day is "1" only when dialog_review_Main_finish is set and not "0"; null or "0" send
			// "0". SubmitTaskTest applies the same rule.
			if(AppConstants.dialog_review_Main_finish!=null){
				Log.e("Today or tomorrow", AppConstants.dialog_review_Main_finish);
				if(AppConstants.dialog_review_Main_finish.equals("0"))
					nameValuePairs.add(new BasicNameValuePair("day", "0"));
				else
					nameValuePairs.add(new BasicNameValuePair("day", "1"));
			}else{
				nameValuePairs.add(new BasicNameValuePair("day", "0"));
			}
			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				if(responseStr != null && responseStr.length() > 0){

					Log.e("manman", responseStr);
					JSONObject jobj = new JSONObject(responseStr);
					String result = jobj.getString("success");
					if(result.equalsIgnoreCase("true")){

						// These fields are written on the worker thread and read by the adapter
						// and click handlers after the word is shown.
						JSONObject jObj_sub = jobj.getJSONObject("word");
						JSONArray jArrayItems = (JSONArray)jobj.getJSONArray("choices2");		
						final String imagepath = jObj_sub.getString("imagepath");
						wordsrank = jobj.getInt("skilled");
						unitId = jObj_sub.getString("unitId");
						ID = jObj_sub.getString("id");
						total = jobj.getInt("totalCount");
						sno = jobj.getString("seqNo");
						answer_= jobj.getInt("answer");
						right_value= jobj.getString("correct");
						wrong_value= jobj.getString("wrongCount");
						// When the finish flag is "1" on the first load, the counters start from 0
						// instead of the server's totals.
						if(AppConstants.dialog_review_Main_finish!=null){
							if(AppConstants.dialog_review_Main_finish.equals("1"))
								if(!needseqNo){
									right_value = "0";
									wrong_value = "0";
								}
						}
						if(!needseqNo){
							seqno=Integer.parseInt(sno);
						}
						if(answer_<=0){
							answer_=1;
						}
						// Words remaining after this one; for example, total 10 and seqno 4 give
						// "6".
						totalCount = "" + (total-seqno);
						result_meaning = jObj_sub.getString("meaning");
						ArrayList<String> temp1 = new ArrayList<String>();
						ArrayList<String> temp2 = new ArrayList<String>();
						// i/2 is 0 only for i equal to 0 or 1, so the first two choices go to row
						// 0 and all later ones to row 1. Four choices give [[c0,c1],[c2,c3]].
						if(jArrayItems != null && jArrayItems.length() > 0){
							for(int i = 0; i < jArrayItems.length(); i++){
								if(i/2 ==0){
									temp1.add(jArrayItems.getString(i));
								}
								else{
									temp2.add(jArrayItems.getString(i));
								}
							}
						}
						list.add(0, temp1);
						list.add(1, temp2);

						// Image and progress views may only be changed on the UI thread. A locally
						// stored bitmap is used first, then Picasso loads the path, and an empty
						// path cancels any pending load and clears the picture.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if(imagepath!=null&&imagepath.length()>0){
									Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_wrong_word_review.this, imagepath);
									if(image_bmp!=null){
										progressBar_pic.setVisibility(View.GONE);
										picture.setImageBitmap(image_bmp);
									}else{
										Picasso.with(Activity_wrong_word_review.this).load(imagepath).into(Activity_wrong_word_review.this.picture, new com.squareup.picasso.Callback() {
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
								}else{
									Picasso.with(Activity_wrong_word_review.this).cancelRequest(picture);
									progressBar_pic.setVisibility(View.GONE);
									picture.setImageDrawable(null);
								}

								pbar.setMax(total);
								pbar.setProgress(seqno);
								textViewprogress.setText(seqno+"/"+total);
							}
						});
					}
				}

			} catch (Exception e) {
				// An exception before both rows are added leaves the list empty, which
				// onPostExecute treats as a failed load.
				e.printStackTrace();
			}

			return list;
		}
	}

	/**
	 * Posts one graded answer: correct "1" or "0", the word's seqNo string, its unitId and the
	 * same day rule as TestTask.
	 */
	public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
		Context c;
		String correct;
		String seqno;
		Activity act;
		String unitid;
		String URL;
		String totalCount;
		public SubmitTaskTest(Context con, String correct, String seqno, String unitid,String totalCount){	
			this.c = con;
			this.correct = correct;
			this.seqno = seqno;
			this.unitid = unitid;
			act = (Activity)c;	
			URL = AppConstants.MAIN_URL + "english/submitWordWordReview";
			this.totalCount = totalCount;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params){

			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid",jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitid));
			nameValuePairs.add(new BasicNameValuePair("correct", correct));
			nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
			if(AppConstants.dialog_review_Main_finish!=null){
				if(AppConstants.dialog_review_Main_finish.equals("0"))
					nameValuePairs.add(new BasicNameValuePair("day", "0"));
				else
					nameValuePairs.add(new BasicNameValuePair("day", "1"));
			}else{
				nameValuePairs.add(new BasicNameValuePair("day", "0"));
			}

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try
			{
				// Uses the client that TestTask stored in AppConstants.httpclient.
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				if(responseStr != null && responseStr.length() > 0){

					JSONObject jobj = new JSONObject(responseStr);
					// Errors while reading or parsing the reply are only printed, and the
					// adapter's handlers do not wait for this task.
					String result = jobj.getString("success");
				}
			}catch(org.apache.http.ParseException e)
			{
				e.printStackTrace();
			}catch(IOException e2)
			{
				e2.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the choices as two rows of up to two each. The first tap on any choice grades the
	 * word, and later taps on the right choice open its detail screen.
	 */
	public class EditforGenderAdapter extends BaseAdapter{
		Context context;
		ArrayList<ArrayList<String>> list;
		LayoutInflater inflater;
		boolean flagEnable = true;
		/**
		 * True until the first tap on this word. After that, taps no longer grade, and getView
		 * shows the answer icon.
		 */
		boolean isChecked = true;
		int val;
		// Per row, per choice: 0 = none, 1 = correct (green), 2 = wrong (red)
		ArrayList<ArrayList<Integer>> listState;
		int pos;
		String sno = "1";
		public EditforGenderAdapter(Context con, ArrayList<ArrayList<String>> addlist, String sno){
			context = con;
			list = addlist;
			flagEnable = true;
			this.sno = sno;

			// Each row position below getCount starts with a state list of two zeros, meaning both
			// choices are uncoloured.
			listState = new ArrayList<ArrayList<Integer>>();
			for(int i = 0; i < list.size(); i++){
				ArrayList<Integer> tempList = new ArrayList<Integer>();
				for (int j = 0; j < 2; j++) {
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

		class ViewHolder{
			TextView textViewTitle1;
			TextView textViewTitle2;
			RelativeLayout layout1;
			RelativeLayout layout2;
			InertCheckBox checkbox1,checkbox2;
			ImageView image_1,image_2;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			com.lordetix.Activity_wrong_word_review.EditforGenderAdapter.ViewHolder viewHolder;

			if(convertView == null){
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.single_choice_items_radio_main_look_picture, parent,false);
				viewHolder.layout1 = (RelativeLayout) view.findViewById(R.id.checkBox_1);
				viewHolder.layout2 = (RelativeLayout) view.findViewById(R.id.checkBox_2);

				viewHolder.textViewTitle1 = (TextView)view.findViewById(R.id.TextViewvalAns_1);
				viewHolder.textViewTitle2 = (TextView)view.findViewById(R.id.TextViewvalAns_2);

				viewHolder.checkbox1 = (InertCheckBox)view.findViewById(R.id.imageView_1);
				viewHolder.checkbox2 = (InertCheckBox)view.findViewById(R.id.imageView_2);

				viewHolder.image_1 = (ImageView)view.findViewById(R.id.image_1);
				viewHolder.image_2 = (ImageView)view.findViewById(R.id.image_2);
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// State 1 paints the column green and 2 paints it red; 0 leaves the background as it
			// is.
			ArrayList<Integer> list_state = listState.get(position);
			if(list_state.get(0)==1){
				viewHolder.layout1.setBackgroundResource(R.drawable.look_picture_green);
			}else if(list_state.get(0)==2){
				viewHolder.layout1.setBackgroundResource(R.drawable.look_picture_red);
			}
			// Some wrong-answer paths store a one-element state list such as [2], so the second
			// column is only read when present.
			if(list_state.size() > 1){
				if(list_state.get(1)==1){
					viewHolder.layout2.setBackgroundResource(R.drawable.look_picture_green);
				}else if(list_state.get(1)==2){
					viewHolder.layout2.setBackgroundResource(R.drawable.look_picture_red);
				}
			}

			final ViewHolder holder = viewHolder;
			viewHolder.layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Only this first tap grades the word and submits the result.
					if(isChecked){
						AppConstants.boolean_review_Main=false;
						OperationAmendTime();
						isChecked = false;

						// Column 0 of row p is choice 2p+1, so row 1 gives 3.
						int postion_ = position*2;
						holder.checkbox1.setBackgroundResource(R.drawable.lp_check_selected);	
						ll_next.setVisibility(View.VISIBLE);
						correct_ = postion_+1;
						if(correct_==answer_){
							ArrayList<Integer> temp = new ArrayList<Integer>();
							temp.add(0,1);
							temp.add(1,0);
							listState.set(position, temp);
							// A level of 4 before the increment below reaches the top level of 5,
							// which shows the kuihua label.
							if(wordsrank==4)
								kuihuaTextView.setVisibility(View.VISIBLE);

							// In this branch answer_ equals correct_, so only the right counter
							// moves and blinks.
							if(Integer.parseInt(sno)<=total){
								if(answer_>0){
									if(answer_==correct_){
										tv_right.startAnimation(startBlicking());
										imageView_right.startAnimation(startBlicking());
										iRightCount = iRightCount + 1;
										tv_right.setText(""+iRightCount);
									}else if(correct_>0){
										tv_wrong.setText(""+iWrongCount);
										iWrongCount = iWrongCount + 1;
									}
								}
								if(pagerIndex<=count)
								{
									if(pagerIndex==count){
										pagerIndex =0;
										pagerIndex = pagerIndex + 1;}
									else{
										pagerIndex = pagerIndex + 1;}
								}
							}
							// The word's seqNo string, not the local seqno, identifies the answer
							// to the server.
							new SubmitTaskTest(context, "1", sno,unitId,totalCount).execute();
							wordsrank=wordsrank+1;
							Modifylevel(wordsrank);
							kuihua_add.setVisibility(View.VISIBLE);
						}
						else{

							// Marks the tapped row [2], red in column 0, then colours the right
							// choice green.
							ArrayList<Integer> temp = new ArrayList<Integer>();
							temp.add(0,2);
							listState.set(position, temp);
							// The answer is in column 0 of another row, because the same row would
							// have been correct. Inserting 1 at index 0 makes get(0) read 1; for
							// example, tapping choice 1 with answer 3 turns row 1 from [0,0] into
							// [1,0,0].
							if((answer_-1)%2==0){
								ArrayList<Integer> temp2 = listState.get((answer_-1)/2);
								temp2.add(0,1);	
								listState.set((answer_-1)/2, temp2);
							}
							else{
								// The answer is column 1 of the same row, so [2] becomes [2,1]:
								// red left, green right. For any other row the answer's row
								// becomes [0,1].
								if((answer_-1)/2==position){
									ArrayList<Integer> temp2 = listState.get(position);
									temp2.add(1,1);
									listState.set((answer_-1)/2, temp2);
								}
								else{
									ArrayList<Integer> temp2 = new ArrayList<Integer>();
									temp2.add(0,0);
									temp2.add(1,1);
									listState.set((answer_-1)/2, temp2);
								}
							}

							// Here answer_ differs from correct_, and correct_ is positive, so
							// only the wrong counter moves and blinks.
							if(Integer.parseInt(sno)<=total){
								if(answer_>0){
									if(answer_==correct_){
										tv_right.setText(""+iRightCount);
										iRightCount = iRightCount + 1;
									}else if(correct_>0){
										tv_wrong.startAnimation(startBlicking());
										imageViewwrong.startAnimation(startBlicking());
										iWrongCount = iWrongCount + 1;
										tv_wrong.setText(""+iWrongCount);
									}
								}
								if(pagerIndex<=count)
								{
									if(pagerIndex==count){
										pagerIndex =0;
										pagerIndex = pagerIndex + 1;}
									else{
										pagerIndex = pagerIndex + 1;}
								}
							}
							new SubmitTaskTest(context, "0", sno,unitId,totalCount).execute();
							wordsrank=wordsrank-1;
							Modifylevel(wordsrank);
							kuihua_add.setVisibility(View.INVISIBLE);

						}
					}
					else{
						// After grading, only a tap on the right choice acts: when online and the
						// word has an id, it opens the word detail. The flag is set true first so
						// onStop extends the session instead of closing it.
						int postion_ = position*2;
						correct_ = postion_+1;
						if(correct_==answer_){
							boolean Internet = NetWorkUtils.hasInternet(Activity_wrong_word_review.this);

							if(!Internet)
								showToast(getResources().getString(R.string.Please_check),1);
							else
							{
								if(ID.length()>0)
								{

									AppConstants.boolean_review_Main=true;
									OperationAmendTime();
									Intent i = new Intent(context,Activity_Word_Detail_Look.class);
									i.putExtra("wordid", ID);
									startActivity(i);
								}
								else
								{
									Toast.makeText(Activity_wrong_word_review.this, getResources().getString(R.string.Without_this_word), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					// Redraws the rows with the new colours and the answer icon that now shows
					// because isChecked is false.
					notifyDataSetChanged();
				}});

			viewHolder.layout2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// This first tap does not call OperationAmendTime or clear
					// boolean_review_Main, unlike the layout1 handler.
					if(isChecked){
						isChecked = false;

						// Column 1 of row p is choice 2p+2, so row 0 gives 2 and row 1 gives 4.
						int position_ = position*2+1;
						holder.checkbox2.setBackgroundResource(R.drawable.lp_check_selected);	
						ll_next.setVisibility(View.VISIBLE);
						correct_ = position_+1;
						if(correct_==answer_){
							ArrayList<Integer> temp = new ArrayList<Integer>();
							temp.add(0,0);
							temp.add(1,1);
							listState.set(position, temp);
							if(wordsrank==4)
								kuihuaTextView.setVisibility(View.VISIBLE);

							if(Integer.parseInt(sno)<=total){
								if(answer_>0){
									if(answer_==correct_){
										tv_right.startAnimation(startBlicking());
										imageView_right.startAnimation(startBlicking());
										iRightCount = iRightCount + 1;
										tv_right.setText(""+iRightCount);
									}else if(correct_>0){
										tv_wrong.setText(""+iWrongCount);
										iWrongCount = iWrongCount + 1;
									}
								}
								if(pagerIndex<=count)
								{
									if(pagerIndex==count){
										pagerIndex =0;
										pagerIndex = pagerIndex + 1;}
									else{
										pagerIndex = pagerIndex + 1;}
									Log.e("PAGE", ""+pagerIndex);
								}
							}
							new SubmitTaskTest(context, "1", sno,unitId,totalCount).execute();
							wordsrank=wordsrank+1;
							Modifylevel(wordsrank);
							kuihua_add.setVisibility(View.VISIBLE);
						}else{
							// Marks the tapped row [0,2], red in column 1, then colours the right
							// choice green.
							ArrayList<Integer> temp = new ArrayList<Integer>();
							temp.add(0,0);
							temp.add(1,2);
							listState.set(position, temp);

							// For an answer in column 0 of the same row, the state becomes [1,2];
							// for another row, the answer's row becomes [1].
							if((answer_-1)%2==0){
								if((answer_-1)/2==position){
									ArrayList<Integer> temp2 = listState.get(position);
									temp2.set(0, 1);
									listState.set((answer_-1)/2, temp2);
								}else{
									ArrayList<Integer> temp2 = new ArrayList<Integer>();
									temp2.add(0,1);
									listState.set((answer_-1)/2, temp2);
								}
							}else{
								// An answer in column 1 must lie in another row, since the same
								// row would have been correct, so that row becomes [0,1].
								ArrayList<Integer> temp2 = new ArrayList<Integer>();
								temp2.add(0,0);
								temp2.add(1,1);
								listState.set((answer_-1)/2, temp2);
							}

							if(Integer.parseInt(sno)<=total){
								if(answer_>0){
									if(answer_==correct_){
										tv_right.setText(""+iRightCount);
										iRightCount = iRightCount + 1;
									}else if(correct_>0){
										tv_wrong.startAnimation(startBlicking());
										imageViewwrong.startAnimation(startBlicking());
										iWrongCount = iWrongCount + 1;
										tv_wrong.setText(""+iWrongCount);
									}
								}
								if(pagerIndex<=count)
								{
									if(pagerIndex==count){
										pagerIndex =0;
										pagerIndex = pagerIndex + 1;}
									else{
										pagerIndex = pagerIndex + 1;}
								}
							}
							new SubmitTaskTest(context, "0", sno,unitId,totalCount).execute();
							wordsrank=wordsrank-1;
							Modifylevel(wordsrank);
							kuihua_add.setVisibility(View.INVISIBLE);
						}
					}
					else{

						// Choice number for a later tap on column 1; only the right choice opens
						// the detail.
						int position_ = position*2+1;
						correct_ = position_+1;
						if(correct_==answer_){
							boolean Internet = NetWorkUtils.hasInternet(Activity_wrong_word_review.this);

							if(!Internet)
								showToast(getResources().getString(R.string.Please_check),1);
							else
							{
								if(ID.length()>0)
								{

									AppConstants.boolean_review_Main=true;
									OperationAmendTime();
									Intent i = new Intent(context,Activity_Word_Detail_Look.class);
									i.putExtra("wordid", ID);
									startActivity(i);
								}
								else
								{
									Toast.makeText(Activity_wrong_word_review.this, getResources().getString(R.string.Without_this_word), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					notifyDataSetChanged();
				}
			});
			if(!isChecked){
				// Shows the icon beside the right choice: answers 1 and 2 mark image_1 and image_2
				// of row 0, and 3 and 4 mark them in row 1. All other icons are hidden.
				switch (answer_) {
				case 1:
					if(position==0){
						viewHolder.image_1.setVisibility(View.VISIBLE);
						viewHolder.image_2.setVisibility(View.GONE);
					}else{
						viewHolder.image_1.setVisibility(View.GONE);
						viewHolder.image_2.setVisibility(View.GONE);
					}
					break;
				case 2:
					if(position==0){
						viewHolder.image_2.setVisibility(View.VISIBLE);
						viewHolder.image_1.setVisibility(View.GONE);
					}else{
						viewHolder.image_1.setVisibility(View.GONE);
						viewHolder.image_2.setVisibility(View.GONE);
					}
					break;
				case 3:
					if(position==1){
						viewHolder.image_1.setVisibility(View.VISIBLE);
						viewHolder.image_2.setVisibility(View.GONE);
					}else{
						viewHolder.image_1.setVisibility(View.GONE);
						viewHolder.image_2.setVisibility(View.GONE);
					}
					break;
				case 4:
					if(position==1){
						viewHolder.image_2.setVisibility(View.VISIBLE);
						viewHolder.image_1.setVisibility(View.GONE);
					}else{
						viewHolder.image_1.setVisibility(View.GONE);
						viewHolder.image_2.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}

			}

			// The second title is set only when the row holds exactly two choices, so extra
			// choices beyond the fourth are not shown.
			if(list.size() > position){
				ArrayList<String> l1 = new ArrayList<String>();
				l1 = list.get(position);
				if(!l1.isEmpty()){
					String s1 = l1.get(0);
					viewHolder.textViewTitle1.setText(s1);
					if(l1.size() == 2){
						String s2 = (String)l1.get(1);
						viewHolder.textViewTitle2.setText(s2);
					}
				}	
			}	
			return view;
		}
	}
	/**
	 * Maps the skill level to one of six images, with levels of 0 or below drawn as level 0 and
	 * levels of 5 or above as level 5.
	 */
	public void Modifylevel(int level){

		if(level<=0){
			wrong_review_image.setImageResource(R.drawable.level_0);
		}else if(level==1){
			wrong_review_image.setImageResource(R.drawable.level_1);
		}else if(level==2){
			wrong_review_image.setImageResource(R.drawable.level_2);
		}else if(level==3){
			wrong_review_image.setImageResource(R.drawable.level_3);
		}else if(level==4){
			wrong_review_image.setImageResource(R.drawable.level_4);
		}else if(level>=5){
			wrong_review_image.setImageResource(R.drawable.level_5);
		}
	}
}
