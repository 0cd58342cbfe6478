/*
 * Shows a learner's progress through one unit in four exercises as progress bars, a segmented
 * FitChart and an overall completion percentage. The four exercises are card, spelling, listening
 * and either test or look-picture, depending on grade category. On creation it reads the session
 * id and the stored default user, wires buttons that open each exercise, and starts
 * ListClassNameTask to show the term name. Each onResume runs UnitListTask, which fills the unit
 * spinner, restores the stored unit and then runs UnitProcessTask for it. Choosing another unit in
 * the spinner stores it locally, reloads its progress and reports it through Submit_unit. The
 * unitId field is the shared state these steps read and write.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.view.CustomScrollView;
import com.lorvirix.FitChart;
import com.lorvirix.FitChartValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import module.achievement.UnitProcessBean;
import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

public class ActivityUnitProcess extends ActivityBase {
	
	RelativeLayout contentLayout,spareLayout;
	TextView tv_card,tv_listen,tv_spell,tv_test,tv_unit,tv_completion,tv_look_picture;  
	String jsessionid;
	Button btn_con_card,btn_con_listen,btn_con_spell,btn_con_test,btn_con_look_picture;
	ProgressBar pb_card,pb_listen,pb_spelling,pb_test,pb_unit_process,pb_look_picture;
	LayoutInflater inflater;
	Spinner spn_units;
	/**
	 * Id of the unit whose progress is shown; UnitProcessTask reads it on its background thread,
	 * while the spinner listener and UnitListTask assign it on the UI thread.
	 */
	String unitId="";
	/**
	 * Lets the spinner listener ignore its first callback; it is set to true once and never
	 * cleared, so every later selection is handled.
	 */
	private boolean initializedView = false;
	FitChart fitChart;
	String bestMatch,seconds,finished;
	CustomScrollView mCScrollView;
	TextView tv_versionName;
	String m_id = "";//填数据库所取出来的默认termId
	/**
	 * Holds "1" only until onCreate reads the stored user's category; "3" selects the test row,
	 * and any other value, including null, selects the look-picture row.
	 */
	String gradeCategory = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences("SESSION", 0);
		// 获取传入的jessionid 用于网络通讯
		jsessionid = settings.getString("jid", "");
		inflater = this.getLayoutInflater();
		contentLayout = (RelativeLayout) inflater.inflate(R.layout.activity_unitprocess, null);
		
		// The grade category must be read here, before resetUI runs and before any UnitProcessTask
		// decides which fourth counter to use.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		gradeCategory = ldata.gradeCategory;
		db.close();
		
		// The inflated layout must be added to the base activity's wrapper before the findViewById
		// calls below, because those look up views inside it.
		RelativeLayoutwrapper.addView(contentLayout);
		textViewheader.setText(getResources().getString(R.string.unitprocess));
		lin_bottom.setVisibility(View.GONE);
		
		pb_card = (ProgressBar) findViewById(R.id.progressBar_card);
		pb_listen = (ProgressBar) findViewById(R.id.progressBar_listen);
		pb_spelling = (ProgressBar) findViewById(R.id.progressBar_spelling);
		pb_test = (ProgressBar) findViewById(R.id.progressBar_test);
		pb_look_picture = (ProgressBar) findViewById(R.id.progressBar_lookpicture);
		pb_unit_process = (ProgressBar) findViewById(R.id.progressBarUnit);
		
		spn_units = (Spinner) findViewById(R.id.spinner_unit_progress);
		
		tv_card = (TextView) findViewById(R.id.text_view_card);
		
		tv_listen = (TextView) findViewById(R.id.text_view_listen);
		tv_spell = (TextView) findViewById(R.id.text_view_spelling);
		tv_test = (TextView) findViewById(R.id.text_view_test);
		tv_look_picture = (TextView) findViewById(R.id.look_picture_tv_per);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_completion = (TextView) findViewById(R.id.tv_completion);
		tv_versionName = (TextView) findViewById(R.id.tv_version_name);
		
		btn_con_card = (Button) findViewById(R.id.button_continue_card);
		btn_con_listen = (Button) findViewById(R.id.button_continue_listen);
		btn_con_spell = (Button) findViewById(R.id.button_continue_spelling);
		btn_con_test = (Button) findViewById(R.id.button_continue_test);
		btn_con_look_picture = (Button) findViewById(R.id.button_continue_look_picture);
		
		fitChart = (FitChart) findViewById(R.id.fitChart);
		bestMatch = getResources().getString(R.string.bestMatch);
		seconds = getResources().getString(R.string.seconds);
		finished = getResources().getString(R.string.finished);
		mCScrollView = (CustomScrollView) findViewById(R.id.scroll_unit_process);
		mCScrollView.setOnCustomScrollListener(new CustomScrollView.OnCustomScrollListener() {
			
			@Override
			public void onCustomScrollEnd(float dirY, float distanceY) {
				// The threshold comes from a resource, so it can differ per screen configuration.
				int posY = getResources().getInteger(R.integer.scroll_posy);
            	Log.i("Scroll", "dirY:="+dirY+"|distanceY:="+distanceY+"|posY:="+posY);
            	//滑动Y轴距离不小于设定值且dirY不小于0时关闭页面
            	if(!(distanceY < posY) && !(dirY < 0))
            	{
					// finish() runs 200 ms after the qualifying gesture ends, not immediately.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 200);
				}
			}
		});
		btn_con_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each continue button plays the blink animation from ActivityBase and starts its
				// exercise 200 ms later, so the animation has time to show. The card button opens
				// Activity_Test.
				btn_con_card.startAnimation(ActivityBase.startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ActivityUnitProcess.this, Activity_Test.class);
						startActivity(i);
					}
				}, 200);
			}
		});
		
		btn_con_listen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listening opens HearingActivity after the same 200 ms delay.
				btn_con_listen.startAnimation(ActivityBase.startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ActivityUnitProcess.this, HearingActivity.class);
						startActivity(i);
					}
				}, 200);
			}
		});
		
		btn_con_spell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spelling opens Activity_spell.
				btn_con_spell.startAnimation(ActivityBase.startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ActivityUnitProcess.this, Activity_spell.class);
						startActivity(i);
					}
				}, 200);
			}
		});
		
		btn_con_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The test row, shown only for grade category "3", opens Activity_Test_New.
				btn_con_test.startAnimation(ActivityBase.startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ActivityUnitProcess.this, Activity_Test_New.class);
						
						startActivity(i);
					}
				}, 200);
			}
		});
		

		btn_con_look_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The look-picture row, shown for every other grade category, opens
				// LookPictureActivity.
				btn_con_look_picture.startAnimation(ActivityBase.startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ActivityUnitProcess.this, LookPictureActivity.class);
						startActivity(i);
					}
				}, 200);
			}
		});
		
		spn_units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(!initializedView){//避免初始化的时候
					initializedView = true;
				}else{
					// The cast holds because UnitListAdapter.getItem returns the VersionBean list
					// entries.
					VersionBean vbs = (VersionBean)parent.getItemAtPosition(position);
					unitId = vbs.id;
					
					//将单元id保存在数据库中
					DBHelper db = DBHelper.getInstance(ActivityUnitProcess.this);
					db.open();
				
					LoginBean data = db.getUser_default();
					data.unitId = unitId;
					data.unitName = vbs.displayname;
					// Writing the chosen unit back to the default user is what lets UnitListTask
					// restore this selection on its next run.
					db.add_default(data);
					db.close();
					
					tv_unit.setText(""+vbs.displayname);
					// Both tasks start together. The progress reload reads the unitId field
					// assigned above, and Submit_unit receives the same id directly.
					new UnitProcessTask(ActivityUnitProcess.this,jsessionid,pb_unit_process).execute();
					new Submit_unit(ActivityUnitProcess.this, jsessionid, unitId).execute();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Runs once per creation; unlike UnitListTask, it is not repeated on resume.
		new ListClassNameTask(ActivityUnitProcess.this,jsessionid).execute();
		resetUI();
	}

	private void resetUI(){
		
		// equalsIgnoreCase returns false for null, so a missing category falls into the else
		// branch.
		if("3".equalsIgnoreCase(gradeCategory)){
			LinearLayout look_picture_layout = (LinearLayout)findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.GONE);
			
			LinearLayout test_layout = (LinearLayout)findViewById(R.id.test_layout);
			test_layout.setVisibility(View.VISIBLE);
			
		}else{
			
			LinearLayout test_layout = (LinearLayout)findViewById(R.id.test_layout);
			test_layout.setVisibility(View.GONE);
			
			LinearLayout look_picture_layout = (LinearLayout)findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so progress is refreshed
		// on return from an exercise.
		new UnitListTask(this, jsessionid).execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	/**
	 * Loads one unit's counters and draws them. Counters go into arraylist in a fixed order: card,
	 * spelling, listening, then test or look-picture. That order decides each chart colour and
	 * divisor below.
	 */
	public class UnitProcessTask extends
			AsyncTask<Void, Void, Void> {
		Context c;
		ProgressBar pb;
		String URL;
		String jsessionid;
		int progress = 0 ;
		int progress1 = 0;
		int progress2 = 0;
		int progress3 = 0;
		List<Integer> arraylist;
		UnitProcessBean udata;
		public UnitProcessTask(Context con, String jsessionid,ProgressBar pb) {
			c = con;
			URL = AppConstants.MAIN_URL + HttpRequester.UNIT_PROCESS.getFileName();
			this.jsessionid = jsessionid;
			this.pb = pb;
			arraylist = new ArrayList<Integer>();
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// unitId is the activity field read at this moment, not a value captured when the task
			// was created.
			udata = JsonParser.getUnitProcess(jsessionid, URL,unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			// Clearing first means any row whose guard below fails shows blank instead of the
			// previous unit's figures.
			clearUnitProgress();
			if (udata != null && udata.success != null && udata.success.equals("true")) {
				// Each row needs a non-empty, non-zero total and a non-empty position. Both
				// strings must be decimal integers, or Integer.valueOf throws
				// NumberFormatException.
				if(udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.cardTestPos!=null&&udata.cardTestPos.length()>0){
					tv_card.setText(Integer.valueOf(udata.cardTestPos) + "/" + udata.totalWord);
					pb_card.setMax(Integer.valueOf(udata.totalWord));
					pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
					progress = Integer.valueOf(udata.cardTestPos);
					arraylist.add(progress);
				}
				if(udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.spellPos!=null&&udata.spellPos.length()>0){
					tv_spell.setText(udata.spellPos + "/" + udata.totalWord);
					pb_spelling.setMax(Integer.valueOf(udata.totalWord));
					pb_spelling.setProgress(Integer.valueOf(udata.spellPos));
					progress1 = Integer.valueOf(udata.spellPos);
					arraylist.add(progress1);
				}
				if(udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.listenPos!=null&&udata.listenPos.length()>0){
					tv_listen.setText(udata.listenPos + "/" + udata.totalWord);
					pb_listen.setMax(Integer.valueOf(udata.totalWord));
					pb_listen.setProgress(Integer.valueOf(udata.listenPos));
					progress2 = Integer.valueOf(udata.listenPos);
					arraylist.add(progress2);
				}
				
				//gradeCategory为3时统计测试进度，否则统计看图进度
				if("3".equalsIgnoreCase(gradeCategory)){
					if(udata.totalTest!=null&&udata.totalTest.length()>0&&Integer.valueOf(udata.totalTest)!=0&&udata.testPos!=null&&udata.testPos.length()>0&&Integer.valueOf(udata.totalTest)!=0){
						tv_test.setText(udata.testPos + "/" + udata.totalTest);
						pb_test.setMax(Integer.valueOf(udata.totalTest));
						pb_test.setProgress(Integer.valueOf(udata.testPos));
						progress3 = Integer.valueOf(udata.testPos);	
						arraylist.add(progress3);
					}
				}else{
					if(udata.totalWord!=null&&udata.totalWord.length()>0&&Integer.valueOf(udata.totalWord)!=0&&udata.wordImgPos!=null&&udata.wordImgPos.length()>0&&Integer.valueOf(udata.totalWord)!=0){
						tv_look_picture.setText(udata.wordImgPos + "/" + udata.totalWord);
						pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
						pb_look_picture.setProgress(Integer.valueOf(udata.wordImgPos));
						progress3 = Integer.valueOf(udata.wordImgPos);	
						arraylist.add(progress3);
					}
				}
				Resources resources = getResources();
				float res = 0,res1 = 0,res2 = 0,res3 = 0;
				float percentage = 0;
				// Each exercise percentage is divided by 4, so the four segments together fill at
				// most the chart's 0 to 100 range.
				int divideValue = 4;
				final Collection<FitChartValue> values = new ArrayList<FitChartValue>();
	                // The chart is drawn only when all four counters parsed. If any guard above
	                // fails, the list holds fewer than four entries, and the chart and completion
	                // text stay cleared.
	                if(arraylist.size()==4){
	                	for (int i = 0; i < arraylist.size(); i++) {
		                	if(i==0){
								// Worked example: totalWord 40 and card position 20 give res =
								// 20*100/40 = 50, drawn as a segment of 12.5.
								res = ((float)arraylist.get(i)*100)/Integer.valueOf(udata.totalWord);
								values.add(new FitChartValue(res/divideValue, resources.getColor(R.color.chart_value_1)));
		                	}else if(i==1){
		                		res1 = ((float)arraylist.get(i)*100)/Integer.valueOf(udata.totalWord);
		                		values.add(new FitChartValue(res1/divideValue, resources.getColor(R.color.blue_sky)));

		                	}else if(i==2){
		                		res2 = ((float)arraylist.get(i)*100)/Integer.valueOf(udata.totalWord);
		                		values.add(new FitChartValue(res2/divideValue, resources.getColor(R.color.orange_match)));
		                	}else if(i==3){
		                		if("3".equalsIgnoreCase(gradeCategory)){
		                			// For grade category "3" the fourth entry is test progress, so
		                			// it is scaled by totalTest rather than totalWord.
		                			res3 = ((float)arraylist.get(i)*100)/Integer.valueOf(udata.totalTest);
		                		}else{
		                			res3 = ((float)arraylist.get(i)*100)/Integer.valueOf(udata.totalWord);
		                		}
		                		values.add(new FitChartValue(res3/divideValue, resources.getColor(R.color.purple_text)));
		                	}
		               }
	                	// Continuing the example, with spelling 10, listening 40 and picture 0 of
	                	// 40, the sum is 50+25+100+0 = 175. That gives 43.75, which Math.round
	                	// shows as 44%.
	                	percentage = (res+res1+res2+res3)/4;
	                
	                    fitChart.setMinValue(0f);
	                    fitChart.setMaxValue(100f);
	                    fitChart.setValues(values);
	        			tv_completion.setText(finished+" "+Math.round(percentage)+"%");
	    			}
			} else if(udata != null && udata.success != null && udata.success.equals("otherLogin")){
				Intent intent = new Intent(ActivityUnitProcess.this, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}

		}
	}
	/**
	 * Clears every progress row, the chart and the completion figure before a unit's data is shown.
	 */
	private void clearUnitProgress(){
		TextView[] texts = {tv_card,tv_spell,tv_listen,tv_test,tv_look_picture,tv_completion};
		for(TextView t : texts){
			t.setText("");
		}
		// pb_unit_process is left out because it is the loading indicator that the tasks show and
		// hide.
		ProgressBar[] bars = {pb_card,pb_spelling,pb_listen,pb_test,pb_look_picture};
		for(ProgressBar b : bars){
			b.setProgress(0);
		}
		// An empty list leaves the chart with no segments until new values arrive.
		fitChart.setValues(new ArrayList<FitChartValue>());
	}
	/**
	 * Fetches the units of the stored term and rebuilds the spinner. The constructor reads termId
	 * from the database on the thread that creates the task, which is the UI thread in onResume.
	 */
	public class UnitListTask extends AsyncTask<Void, Void, Void> {
		Context c;
		List<VersionBean> list,newlist;
		String responsestring,jsessionid,vid;
		int j= 0;
		public UnitListTask(Context con, String jsessionid) {
			c = con;
			this.jsessionid = jsessionid;
			DBHelper db = DBHelper.getInstance(ActivityUnitProcess.this);
			db.open();
			vid = db.getUser_default().termId;
			db.close();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_unit_process.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The network call runs off the UI thread; list may come back null or empty.
			list = JsonParser.getlistUnit(jsessionid,vid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			newlist = new ArrayList<VersionBean>();
			pb_unit_process.setVisibility(View.GONE);
			// If the list is null or empty, only the loading indicator is hidden, and the spinner
			// keeps whatever adapter it had before.
			if (list != null && list.size() > 0) {
				DBHelper db = DBHelper.getInstance(ActivityUnitProcess.this);
				db.open();
				LoginBean data = db.getUser_default();
				// The stored unit id picks the restored selection. The posted runnable below sets
				// the field that UnitProcessTask sends to the selected unit's id.
				unitId = data.unitId;
				db.close();
				data.release();
					
				// The scan does not stop at the first match, so the last entry whose id matches
				// (case-insensitively) wins. If none matches, j stays 0 and the first unit is
				// selected.
				for (int i = 0; i < list.size(); i++) {
						newlist.add(list.get(i));
						if(unitId!=null&&unitId.length()>0&&unitId.equalsIgnoreCase(list.get(i).id)){
		        			j = i;
						}
				}
				UnitListAdapter adapter = new UnitListAdapter(ActivityUnitProcess.this, newlist);
				spn_units.setAdapter(adapter);
				// Posting to the spinner's queue defers this until after the current UI message,
				// once the new adapter is set. If the listener also fires for this selection after
				// its first skipped call, it stores the unit and starts its own UnitProcessTask
				// and Submit_unit.
				spn_units.post(new Runnable() {
					@Override
					public void run() {
						spn_units.setSelection(j);
						tv_unit.setText(""+list.get(j).displayname);
						// Assigns unitId from the chosen entry, replacing the stored value, before
						// the progress task reads it in the background.
						unitId = list.get(j).id;
						new UnitProcessTask(ActivityUnitProcess.this,jsessionid,pb_unit_process).execute();
					}
				});
				
				
			
			} 
			
		}
		
	}
	
	/**
	 * Shows the current term's name. It fetches the terms of the stored version and picks the one
	 * whose id equals the stored termId.
	 */
	public class ListClassNameTask extends
			AsyncTask<Void, Void, Void> {
		Context c;
		String responsestring;
		String URL;
		String jsessionid;
		List<VersionBean> list;
		String vid;
		DBHelper db;
		public ListClassNameTask(Context con, String jsessionid) {
			c = con;
			URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
			this.jsessionid = jsessionid;
			db = DBHelper.getInstance(ActivityUnitProcess.this);
			db.open();
			// Both reads happen in the constructor on the creating thread. m_id is an activity
			// field, so it is set as soon as the task is built.
			vid = db.getUser_default().versionId;
			m_id = db.getUser_default().termId;
			db.close();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			list = JsonParser.getlistTerm(jsessionid, vid);
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When the list is empty or m_id is empty, the version label's visibility and text are
			// left as they were.
			if(list !=null&&list.size()>0&&m_id.length()>=1){
				tv_versionName.setVisibility(View.VISIBLE);
				int position = 0;
				// As in UnitListTask, the last matching term wins, and position stays 0 if none
				// matches, so the first term's name is shown.
				for (int i = 0; i < list.size(); i++) {
					VersionBean vb = (VersionBean)list.get(i);
					if(vb.id.equals(m_id)){
						position = i;
					}
				}
				VersionBean vb = (VersionBean)list.get(position);
				tv_versionName.setText(vb.name);
			}
		}
	}
	
	/**
	 * Reports the newly selected unit id to the server's UPDATE_UNIT endpoint with the session id.
	 * Nothing on screen is updated from the reply.
	 */
	public class Submit_unit extends
	AsyncTask<Void, Void, Void> {
	Context c;
	String URL,vId;
	String responsestring;
	String jsessionid;
	
	
	public Submit_unit(Context con, String jsessionid,String vId) {
		c = con;
		URL = AppConstants.MAIN_URL + HttpRequester.UPDATE_UNIT.getFileName();
		this.jsessionid = jsessionid;
		this.vId = vId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	@Override
	protected Void doInBackground(Void... params) {
		// vId here holds the unit id passed in by the spinner listener.
		responsestring = JsonParser.postunit(URL, jsessionid,vId);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
	}
	
}
	/**
	 * Supplies the unit spinner's rows from the VersionBean list it is given; the list is used as
	 * passed in, without copying.
	 */
	public class UnitListAdapter extends BaseAdapter{
		
		Activity context;
		List<VersionBean> vlist;
		public UnitListAdapter(Activity activity_review, List<VersionBean> list) {
			context = activity_review;
			vlist = list;
		}
		@Override
		public int getCount() {
			return vlist.size();
		}

		@Override
		public VersionBean getItem(int arg0) {
			return vlist.get(arg0);
		}

		/**
		 * Every row reports id 0; the spinner listener relies on the position and
		 * getItemAtPosition, not on this id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated on each call and convertView is not reused. Rows show vb.name,
		 * while tv_unit elsewhere shows displayname.
		 */
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_unit_process, parent, false); 
			TextView Text_yes = (TextView) view.findViewById(R.id.tv_yes);
			VersionBean vb = vlist.get(position);
			Text_yes.setText(vb.name);
			return view;
		}
	}
}
