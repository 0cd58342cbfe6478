/*
 * Shows the user's word-memory progress for the current textbook term and lets them start a memory
 * session, open the mastered-words screen or claim a reward once progress reaches 100. Each time
 * the page becomes visible (page index 3) or resumes, ListClassNameTask loads the term list and
 * picks the stored term. It then chains WordMessageTask to load the study record and compute
 * percent, and at 100 WhetherornottreceiveTask sets coins from the server's claim status. The
 * click handlers read the shared fields percent, coins, totalNum, ID, description and version_name
 * that this chain fills in, so before the chain finishes they still hold their defaults or earlier
 * values. MemoryTimeTask is told the server time whenever the page is shown and asked to calculate
 * time whenever it is hidden or paused.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.db.DBHelper;
import module.learntime.MemoryTimeTask;
import module.user.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one pager page; besides its own layout it reaches into the host activity's views
 * (loading bar, treasure chest) and, through the second constructor, into the host's pager and tab
 * icons and labels.
 */
@SuppressLint({"ValidFragment","HandlerLeak" })
public class Fragment_word_memory extends Fragment implements View.OnClickListener {
	View view;
	// Eight layouts revealed one after another by the handler after a successful claim; each is
	// hidden again by its own animation listener when its animation ends.
	LinearLayout framen_liner_1,framen_liner_2,framen_liner_3,framen_liner_4,framen_liner_5,framen_liner_6,framen_liner_7,framen_liner_8;
	Animation animation1,animation2,animation3,animation4,animation5,animation6,animation7,animation8;
	TextView textViewheader;
	TextView textView_titler;//追加副标题
	private TextView versionName;
	private Dialog showLoadDialog;
	/** 背单词按钮 **/
	private Button startMemoryButton;
	/** 进度 **/
	private ProgressBar textProgressBar;
	// Session id read from the "SESSION" preferences under "jid"; sent both as a query parameter
	// and as the raw Cookie header in the achievement requests.
	private String jsessionid;
	private String username,unitid;
	private String licenseKey;
	private String version_name;
	private TextView total_number_words,Learning_speed,Learning_new_words;
	/** 章节名 **/
	private String description;
	private int lastQuizNum;
	private int viewedNum;
	private String type;
	// Set false when the record request returns nothing and true after a record has been drawn.
	private boolean isExistData = false;
	/**百分比**/
	private int percent = 0;
	// Parsed from the record's "totalNum" (0 when empty) and passed to MemoryengineTasks, whose
	// success dialog shows it multiplied by 5.
	private Integer totalNum = 0;
	private View v_progress, v_unprogress;
	private ImageView iv_memory_circle;
	Context mContext;
	String memoryUrl;
	String url;
	private Integer words;
	/**领取有礼**/
	private ImageView word_image;
	// Term id parsed from the chosen VersionBean; sent as termId in both achievement requests and
	// stays 0 until the term list has loaded.
	private Integer ID=0;
	String success;
	// Holds the server's "isReceive" value; the click handler claims only on "0" and shows the
	// already-claimed dialog on "1", and it is reset to "1" whenever percent is below 100.
	private String coins="1";
	LinearLayout home_loading_ProgressBar,layout_response_data;
	Button button_master_word;
	private MemoryTimeTask memoryTimeTask;
	RelativeLayout Vocabulary_memory_treasure_chest;
	// Loop flag and index for the reveal animation: the sender thread runs while boolhandler is
	// true, and the handler clears it once i reaches 8.
	boolean boolhandler=true;
	int i=0;
	// Gate that lets only one GetPagetoWhere run at a time; cleared by openwebview and set again
	// on show, on resume, after a failed request and in onPostExecute.
	private boolean isIntoMemory=true;

	// Each message with code 291 shows the layout at index i and starts its animation, then
	// advances i, so eight messages reveal the eight layouts in order. Messages already queued
	// when the loop stops fall into the default branch and only increment i.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 291){
				switch (i) {
				case 0:
					framen_liner_1.setVisibility(View.VISIBLE);
	   				framen_liner_1.startAnimation(animation1);
					break;
				case 1:
					framen_liner_2.setVisibility(View.VISIBLE);
					framen_liner_2.startAnimation(animation2);
					break;
				case 2:
					framen_liner_3.setVisibility(View.VISIBLE);
					framen_liner_3.startAnimation(animation3);
					break;
				case 3:
					framen_liner_4.setVisibility(View.VISIBLE);
					framen_liner_4.startAnimation(animation4);
					break;
				case 4:
					framen_liner_5.setVisibility(View.VISIBLE);
					framen_liner_5.startAnimation(animation5);
					break;
				case 5:
					framen_liner_6.setVisibility(View.VISIBLE);
					framen_liner_6.startAnimation(animation6);
					break;
				case 6:
					framen_liner_7.setVisibility(View.VISIBLE);
					framen_liner_7.startAnimation(animation7);
					break;
				case 7:
					framen_liner_8.setVisibility(View.VISIBLE);
					framen_liner_8.startAnimation(animation8);
					break;
				default:
					break;
				}
				i++;
				// With the sender sleeping 50 ms between messages, the eight layouts start about
				// 50 ms apart and the loop ends after roughly 400 ms.
				if(i >= 8){
					boolhandler=false;
				}
			}
		}
	};
	TextView text_aboutme,text_reading,text_achieve,text_learning,text_vocabulary;
	ImageView img_aboutme,img_reading,img_memory,img_learning,img_vocabulary;
	int flag=0;
	ViewPager vp;
	// Leaves vp and all the tab views null; they are read only inside the expired-account dialog's
	// button handler.
	public Fragment_word_memory() {
	}

	// Stores the host's pager and tab views so the expired-account dialog can highlight the
	// vocabulary tab and switch pages without going through the host.
	@SuppressLint("ValidFragment") 
	public Fragment_word_memory(ViewPager vp,
			TextView text_aboutme,
			TextView text_reading, 
			TextView text_achieve,
			TextView text_learning,
			TextView text_vocabulary, 
			ImageView img_aboutme,
			ImageView img_reading,
			ImageView img_memory,
			ImageView img_learning,
			ImageView img_vocabulary) {
		this.vp=vp;
		this.text_aboutme=text_aboutme;
		this.text_reading=text_reading;
		this.text_achieve=text_achieve;
		this.text_learning=text_learning;
		this.text_vocabulary=text_vocabulary;
		this.img_aboutme=img_aboutme;
		this.img_reading=img_reading;
		this.img_memory=img_memory;
		this.img_learning=img_learning;
		this.img_vocabulary=img_vocabulary;
	}
	
	private String TAG = "Fragment_word_memory";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		memoryTimeTask = new MemoryTimeTask(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the session id and user data, binds views, prepares the animations and registers
		// this fragment as click listener; no network request starts here, since loading is left
		// to setUserVisibleHint and onResume.
		view = inflater.inflate(R.layout.fragment_word_memory, container, false);
		Log.e(TAG, "onCreateView");
		showLoadDialog = DialogUtils.showLoadDialog(getActivity());
		// Looked up in the host activity, not in this fragment's view, and hidden so the host's
		// loading layer is not left over this page.
		home_loading_ProgressBar=(LinearLayout)getActivity().findViewById(R.id.progressBar);
		home_loading_ProgressBar.setVisibility(View.GONE);
		textView_titler=(TextView)view.findViewById(R.id.textView_titler);
		 SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
	     this.jsessionid =settings.getString("jid", "");
	     // The database is opened and closed around the reads; licenseKey feeds WordMessageTask
	     // and username feeds the screens launched from this page.
	     DBHelper db = DBHelper.getInstance(getActivity());
		 db.open();
		 unitid = db.getUser_default().unitId;
		 username = db.getUser().username;
		 licenseKey = db.getUser().licenseKey;
		 db.close();
		textViewheader=(TextView)view.findViewById(R.id.textViewheader);
		textViewheader.setText(getResources().getString(R.string.word_memory_title));
		versionName = (TextView) view.findViewById(R.id.text_book_name);
		textProgressBar = (ProgressBar) view.findViewById(R.id.memory_progressBar);
		startMemoryButton = (Button) view.findViewById(R.id.button_start_memory);
		word_image=(ImageView) view.findViewById(R.id.activity_word_image);
		v_progress = view.findViewById(R.id.v_progress);
		v_unprogress = view.findViewById(R.id.v_unprogress);
		iv_memory_circle = (ImageView) view.findViewById(R.id.ivmemory_circle);
		framen_liner_1=(LinearLayout)view.findViewById(R.id.framen_liner_1);	
		framen_liner_2=(LinearLayout)view.findViewById(R.id.framen_liner_2);
		framen_liner_3=(LinearLayout)view.findViewById(R.id.framen_liner_3);
		framen_liner_4=(LinearLayout)view.findViewById(R.id.framen_liner_4);
		framen_liner_5=(LinearLayout)view.findViewById(R.id.framen_liner_5);
		framen_liner_6=(LinearLayout)view.findViewById(R.id.framen_liner_6);
		framen_liner_7=(LinearLayout)view.findViewById(R.id.framen_liner_7);
		framen_liner_8=(LinearLayout)view.findViewById(R.id.framen_liner_8);
		
		 // Eight separate Animation objects from the same resource, each with its own listener, so
		 // overlapping reveals can end independently and each hides only its own layout.
		 animation1= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation2= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation3= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation4= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation5= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation6= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation7= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation8= AnimationUtils.loadAnimation(getActivity(), R.anim.activity_word);
		 animation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_1.setVisibility(View.GONE);
				}
			});
		 animation2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_2.setVisibility(View.GONE);
				}
			});
		 animation3.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_3.setVisibility(View.GONE);
				}
			});
		 
		 animation4.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_4.setVisibility(View.GONE);
				}
			});
		 animation5.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_5.setVisibility(View.GONE);
				}
			});
		 animation6.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_6.setVisibility(View.GONE);
				}
			});
		 animation7.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_7.setVisibility(View.GONE);
				}
			});
		 
		 animation8.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					framen_liner_8.setVisibility(View.GONE);
				}
			});
		 
		 // Also a host-activity view; it starts hidden and a click on it clears
		 // AppConstants.Vocabulary_memory_treasure_chest and hides it again.
		 Vocabulary_memory_treasure_chest=(RelativeLayout)getActivity().findViewById(R.id.Vocabulary_memory_treasure_chest);
		 Vocabulary_memory_treasure_chest.setVisibility(View.GONE);
		 layout_response_data=(LinearLayout)view.findViewById(R.id.layout_response_data);
		//掌握单词
		button_master_word=(Button) view.findViewById(R.id.button_master_word);
		total_number_words=(TextView) view.findViewById(R.id.total_number_words);
		Learning_speed=(TextView) view.findViewById(R.id.Learning_speed);
		Learning_new_words =(TextView) view.findViewById(R.id.Learning_new_words);
		button_master_word.setText(getResources().getString(R.string.master_word));
		button_master_word.setOnClickListener(this);
		word_image.setOnClickListener(this);
		startMemoryButton.setOnClickListener(this);
		Vocabulary_memory_treasure_chest.setOnClickListener(this);
		return view;
	}

	/**
	 * 进入背单词
	 */
	public void openwebview() {
		// The check and the reset of isIntoMemory happen together under the fragment's lock, so
		// repeated taps before the request returns start only one GetPagetoWhere.
		synchronized (Fragment_word_memory.this) {
			if(isIntoMemory){
				isIntoMemory=false;
				new GetPagetoWhere(username,description).execute();
			}
		}
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Every click is first reported to the time tracker, whichever view was tapped.
		memoryTimeTask.onTouchcalculate();
		switch (v.getId()) {
		case R.id.Vocabulary_memory_treasure_chest:
			AppConstants.Vocabulary_memory_treasure_chest=false;
			Vocabulary_memory_treasure_chest.setVisibility(View.GONE);
		break;
		case R.id.activity_word_image:
			// The 200 ms fade and the 200 ms delayed runnable line up, so the dialog or claim
			// request comes right after the fade finishes.
			word_image.startAnimation(startBlicking1());
			Handler handler = new Handler();
			 handler.postDelayed(new Runnable() {  
				  
				   @Override  
			       public void run() {  
					   if (!NetWorkUtils.hasInternet(getActivity())) {
							showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
						}else{
							// Decision on the delayed tap: percent 100 with coins "0" starts
							// MemoryengineTasks(totalNum); percent 100 with coins "1" shows the
							// canreceive dialog; percent below 100 shows the bebalkedof dialog.
							// Any other coins value at 100 does nothing.
							if(percent==100){
								if(coins.equals("0")){//可以领取
									new MemoryengineTasks(totalNum).execute();
								}
								if(coins.equals("1")){//不能领取
									final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
									d.setCanceledOnTouchOutside(false);
									d.setCancelable(false);
									d.setContentView(R.layout.dialog_word_memory_canreceive);
									Window window = d.getWindow();
									WindowManager.LayoutParams lp = window.getAttributes();
									int width =  getResources().getDisplayMetrics().widthPixels;
									// Dialog width is 84% of the screen width, truncated; for
									// example 1080 px gives 907 px.
									lp.width = (int) (width*0.84);
									TextView text_ok=(TextView) d.findViewById(R.id.dialog_word_can_tv_bebalkedof);
									text_ok.setOnClickListener(new android.view.View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											d.dismiss();	
										}
									});
									d.show();
								} 
							} 
							if(percent < 100){//不能领取
								final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
								d.setCanceledOnTouchOutside(false);
								d.setCancelable(false);
								d.setContentView(R.layout.dialog_word_memory_bebalkedof);
								Window window = d.getWindow();
								WindowManager.LayoutParams lp = window.getAttributes();
								int width =  getResources().getDisplayMetrics().widthPixels;
								lp.width = (int) (width*0.84);
								TextView tv_bebalkedof=(TextView) d.findViewById(R.id.dialog_word_tv_bebalkedof);
								tv_bebalkedof.setOnClickListener(new android.view.View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											d.dismiss();
										}
									});
									d.show();
							}
						}
			       }  
			   }, 200);
			break;
		case R.id.button_master_word://掌握单词
			// Both buttons act only when AppConstants.flag is 0 and AppConstants.view_index is 3,
			// the same index setUserVisibleHint checks.
			if (AppConstants.flag == 0&&AppConstants.view_index == 3) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					if (!NetWorkUtils.hasInternet(getActivity())) {
						showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
					}else{
						// username, version_name and description come from ListClassNameTask, so
						// they are null if the term list has not loaded yet.
						Intent intent_recoverword=new Intent(getActivity(),Activity_RecoverWord.class);
						intent_recoverword.putExtra("username",username);
						intent_recoverword.putExtra("version_name",version_name);
						intent_recoverword.putExtra("programName", description);
						startActivity(intent_recoverword);
						}
				}
			}
			break;
		case R.id.button_start_memory://背单词
			if (AppConstants.flag == 0&&AppConstants.view_index == 3) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					// When Teacher_Module is "client" the tap does nothing, even with a network
					// connection.
					if (!AppConstants.Teacher_Module.equals("client")) {
						openwebview();
					}
				}
			}
		break;
		
		default:
			break;
		}
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e(TAG, "setUserVisibleHint");
		if (isVisibleToUser&&AppConstants.view_index==3) {
			isIntoMemory=true;
			if(AppConstants.Teacher_Module.equals("student")&&AppConstants.Overdue_Account){
				Overdue_Account();
			}else{
				new ListClassNameTask(jsessionid,"1").execute();
			}
			if (memoryTimeTask != null){
				memoryTimeTask.getServerTime();
			}
		}else { 
			if (memoryTimeTask != null) {
				memoryTimeTask.calculateTime();
			}
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		isIntoMemory=true;
		memoryTimeTask.getServerTime();	
		new ListClassNameTask(jsessionid,"2").execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		memoryTimeTask.calculateTime();
	}
	
	/**
	 * 启动动画，开心果闪烁动画
	 * @return
	 */
	static Animation startBlicking1() {
		// Goes from fully opaque to fully transparent once over 200 ms; without fillAfter the
		// image snaps back to full opacity when it ends.
		Animation fadeIn = new AlphaAnimation(1, 0);
		fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);
        fadeIn.setRepeatCount(0);
        return fadeIn;
    }
	
	
	// Asks the memory server which page to open for this user and program, then launches the
	// matching activity.
	class GetPagetoWhere extends AsyncTask<Void,Void,Void>{
		
		JSONObject jo, dataObject;
		private String userName;
     	private String programName;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!showLoadDialog.isShowing()) {
				showLoadDialog.show();
			}
		}
		
		public GetPagetoWhere(String userName,String programName){
			this.userName=userName;
			this.programName=programName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// User name and program are URL-encoded with Uri.encode, so spaces or non-ASCII
			// chapter names survive the query string.
			String URL = AppConstants.MEMO_URL+"Mintel/MemoryPhoneCoreServlet?Pid=alert_pre_test"+"&userName="+Uri.encode(userName)+"&program="+Uri.encode(programName);
			HttpGet getMethod = new HttpGet(URL);	
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				// Uses the shared AppConstants.httpclient; any failure leaves jo null and reopens
				// the gate from the background thread.
				HttpResponse getResponse = AppConstants.httpclient.execute(getMethod);				
				String result = EntityUtils.toString(getResponse.getEntity());
				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				isIntoMemory=true;
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (showLoadDialog.isShowing()) {
				showLoadDialog.dismiss();
			}
			isIntoMemory=true;
			try {
				if (jo.has("message")) {
					String c = jo.getString("message");
					if ("success".equals(c)) {
						dataObject = jo.getJSONObject("data");	
						// Stores "JSESSIONID=" plus the returned sessionId under "memoryjid" in
						// the same "SESSION" preferences that alertLogout clears.
						String session="JSESSIONID="+jo.getString("sessionId");
						SharedPreferences.Editor editor = getActivity().getSharedPreferences("SESSION", 0).edit();
						editor.putString("memoryjid", session);
						editor.commit();
						if (dataObject.has("page")) {
							String page = dataObject.getString("page");
							type=dataObject.getString("type");
							if (dataObject.has("words")) {
								// When "words" is absent the field keeps its earlier value, which
								// may be null and is then passed as a null extra.
								words= Integer.valueOf(dataObject.getString("words"));
							}
							if ("mydevice".equals(page)) {
								// The gate stays closed after launching the memory screen;
								// onResume reopens it when the user comes back.
								isIntoMemory=false;
								Intent intent_startmemory=new Intent(getActivity(),Activity_Start_Memory.class);
								intent_startmemory.putExtra("version_name",version_name);
								intent_startmemory.putExtra("programName", description);
								intent_startmemory.putExtra("username",username);
								intent_startmemory.putExtra("type", type);
								intent_startmemory.putExtra("words", words);
								startActivity(intent_startmemory);
							} else if ("alert-pre-test1".equals(page)) {
								// The pre-test page reopens the gate right away, unlike the memory
								// screen.
								Intent intent_preTest=new Intent(getActivity(),Activity_PreTest.class);
								intent_preTest.putExtra("version_name",version_name);
								intent_preTest.putExtra("programName",description);
								intent_preTest.putExtra("username",username);
								intent_preTest.putExtra("words",words);
								intent_preTest.putExtra("type",type);
								startActivity(intent_preTest);
								isIntoMemory=true;
							} 
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (showLoadDialog.isShowing()) {
					showLoadDialog.dismiss();
				}
			}
		}
	}
	
	
	/**
	 * 
	 * @Title: showToast 
	 * @Description: Toast 实例化一次
	 * @param msg
	 * @param length
	 * @return void
	 */
	protected void showToast(String msg, int length) {
		// One Toast is kept and its text replaced, so quick repeated warnings update the visible
		// toast instead of queuing new ones.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	private Toast toast;
	/**
	 * 账号过期提示
	 */
	public void Overdue_Account() {
		// Shows the host's loading layer and a non-cancelable dialog with a transparent, undimmed
		// background; the only ways out are logging out or going to the vocabulary tab.
		home_loading_ProgressBar.setVisibility(View.VISIBLE);
		final Dialog d = new Dialog(getActivity());	
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout .dialog_overdue_account);
		Window window = d.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int width =  getResources().getDisplayMetrics().widthPixels;
		lp.width = (int) (width*0.84);
		d.show();
		TextView go_vocabulary=(TextView) d.findViewById(R.id.go_vocabulary);
		TextView log_out=(TextView) d.findViewById(R.id.log_out);
		log_out.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				alertLogout();
			}
		});
		go_vocabulary.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (!NetWorkUtils.hasInternet(getActivity())) {
						showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
					}else{
						home_loading_ProgressBar.setVisibility(View.GONE);
						// Before switching pages it forces portrait, recolors every tab so only
						// vocabulary uses the main color, sets view_index to 2 and moves the pager
						// to item 1.
						if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { 
				        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
						}
						img_learning.setImageResource(R.drawable.learning_icon);
						text_learning.setTextColor(getResources().getColor(R.color.main_tab_color));

						img_aboutme.setImageResource(R.drawable.user);
						text_aboutme.setTextColor(getResources().getColor(R.color.main_tab_color));

						img_vocabulary.setImageResource(R.drawable.vocabulary_blue);
						text_vocabulary.setTextColor(getResources().getColor(R.color.main_color));

						img_reading.setImageResource(R.drawable.audio_reading);
						text_reading.setTextColor(getResources().getColor(R.color.main_tab_color));

						img_memory.setImageResource(R.drawable.achieve_icon);
						text_achieve.setTextColor(getResources().getColor(R.color.main_tab_color));
						AppConstants.view_index = 2;
						// Vocabulary_State moves from 0 to 1; Audio_Reading_State moves from 1 to
						// 2, and 0 or any other value is left unchanged.
						if (AppConstants.Vocabulary_State==0) {
							AppConstants.Vocabulary_State=1;
						}
						if (AppConstants.Audio_Reading_State==0) {
							AppConstants.Audio_Reading_State=0;
						}else if (AppConstants.Audio_Reading_State==1) {
							AppConstants.Audio_Reading_State=2;
						}
						vp.setCurrentItem(1);
						d.dismiss();
					}
			}
		});
	}
	// Resets the shared dialog and running flags, clears the "SESSION" preferences, marks
	// "RESTART" relogin false and deletes all tables before starting login in a new, cleared task.
	// Because commit() writes synchronously, both preference changes are stored before System.exit
	// ends the process.
	private void alertLogout() {
		AppConstants.boolean_dialog_switch = false;
		AppConstants.dialog_review_Main = null; 
		AppConstants.isRunning = false;
		 
		AppConstants.boolean_handlerboo = false;
		AppConstants.dialog_review_Main_biggest_progress = null;
		AppConstants.dialog_review_Main_finish = null;
		AppConstants.dialog_review_Main = null;
		AppConstants.boolean_dialog_review_main = false;
		
		 //退出清除SharedPreferences和表
		 SharedPreferences settings =getActivity().getSharedPreferences("SESSION",0);  
		 settings.edit().clear().commit();
		 SharedPreferences relogin =getActivity().getSharedPreferences("RESTART",0);  
		 relogin.edit().putBoolean("relogin",false).commit();
		 DBHelper db = DBHelper.getInstance(getActivity());
		 db.open();
		 db.deleteAllTables();
		 db.close();
		  Intent i =new Intent(getActivity(), Activity_login.class);
		  //必须创建新栈
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);//删除指定TASK中的Activities
		  i.putExtra("EXIT", true);
		  startActivity(i);
		  getActivity().finish();
		  System.exit(0);
	}
	
	
	/**
	 * 列出教材版本
	 *
	 */
	public class ListClassNameTask extends AsyncTask<Void, Void, Void>{
		String URL =AppConstants.MAIN_URL+HttpRequester.LOAD_USER.getFileName();
		String jsessionid,mark,m_id="";		
		DBHelper db ;
		List<VersionBean> list;
		String vid;
		/**
		 * The version id and term id are read from the database on the thread that creates the
		 * task, before execute is called.
		 */
		public ListClassNameTask(String jsessionid,String mark) {
			this.jsessionid = jsessionid;
			this.mark=mark;
			db=DBHelper.getInstance(getActivity());
			db.open();
			vid=db.getUser_default().versionId;
			m_id=db.getUser_default().termId;
			db.close();
			list = new ArrayList<VersionBean>();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected Void doInBackground(Void...arg0) {
			try {
				// The 100 ms pause runs on the background thread before the term request; an
				// interrupt only skips the rest of the pause.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			list = JsonParser.getlistTerm(jsessionid,vid);
			return null;
		}
		//主要注意该方法里面的参数，是doInBackground的返回值类型
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			// Picks the last entry whose id equals the stored term id, else index 0; for ids [5,
			// 7, 9] and termId "7" the position is 1. An empty or null list loads nothing and
			// leaves the page's earlier values.
			int position=0;
			if (list != null) {
				if(list.size()>0&& m_id.length() > 0){
					for(int i=0; i<list.size();i++){
						VersionBean vb = list.get(i);
						if(vb.id.equals(m_id)){
							position = i;
						}
					}
				}
				if (list.size()>position) {
					VersionBean vb = list.get(position);
						String id = vb.id;
						description = vb.description;
						version_name = vb.name;
						versionName.setText(vb.name);
						// The term id is parsed with Integer.parseInt, so it must be numeric; it
						// becomes ID for the claim requests.
						ID = Integer.parseInt(id);
						// Passes mark on so WordMessageTask knows whether this load came from the
						// visibility path ("1") or from onResume ("2").
						new WordMessageTask(licenseKey,description,mark).execute();
				}
			}
	}
	}
	
	/**
	 * 获取单词记忆进度
	 * */
	public class WordMessageTask extends AsyncTask<Void, Void, Void> {
		private String license_key;
		private String programName;
		private Map<String, String> listMap;
		String mark;
		public WordMessageTask(String key,String programName,String mark){
			this.license_key=key;
			this.programName=programName;
			this.mark=mark;
			listMap = new ArrayMap<String, String>();
		}
		
	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			// The record map supplies the keys lastQuiz, viewedPer, viewedNum, totalNum, speed and
			// spent read below.
			listMap = JsonParser.getUserRecord(license_key, programName);	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null or empty record shows placeholder texts and the closed image and hides the
			// mastered-words button; percent, coins and totalNum keep their earlier values.
			if ((listMap == null) || (listMap.size() < 1)) {
				isExistData=false;
				textProgressBar.setProgress(0);
				word_image.setVisibility(View.VISIBLE);
				word_image.setImageResource(R.drawable.no_opening);
				total_number_words.setText("暂未学习");
				Learning_speed.setText("0新词/小时");
				Learning_new_words.setText("0秒");
				button_master_word.setVisibility(View.GONE);
			} else {
				String lastQuiz = listMap.get("lastQuiz");
				String viewedPer = listMap.get("viewedPer");
				if(TextUtils.isEmpty(viewedPer)){
					viewedPer="0";
				}
				viewedNum=Integer.valueOf(listMap.get("viewedNum"));
				String totalsNum = listMap.get("totalNum");
				String speed= listMap.get("speed");
				String spent= listMap.get("spent");
				if (totalsNum == null || totalsNum.length() == 0) {
					total_number_words.setText("暂未学习");
					Learning_speed.setText("0新词/小时");
					Learning_new_words.setText("0秒");
				}else{
					total_number_words.setText(totalsNum+"个");
					Learning_speed.setText(speed+"新词/小时");
					// Time spent "h:m" becomes hours and minutes with unit characters, e.g. "3:25"
					// becomes "3时25分". A value with no colon, or a colon first, is shown as is.
					int sum = spent.indexOf(":");
					if (sum>0) {
						spent=spent.substring(0, sum)+"时"+spent.substring(sum+1, spent.length())+"分";
						Learning_new_words.setText(spent);
					}else {
						Learning_new_words.setText(spent);
					}
				}
				totalNum=TextUtils.isEmpty(totalsNum) ? 0 : Integer.parseInt(totalsNum);
				int flag = 0;
				// Any non-empty lastQuiz counts as a finished quiz and is worth the last 10
				// points.
				if (!lastQuiz.equals("")) {
					flag = 100;
				}
				// Progress is 90% viewing and 10% quiz, truncated to int: viewedPer 80 with a quiz
				// gives 72 + 10 = 82, and viewedPer 100 without a quiz gives 90, so 100 needs both
				// full viewing and a quiz.
				percent = (int) ((Integer.parseInt(viewedPer) * 0.9f +flag * 0.1f));
				if (percent > 100) {
					percent = 100;
				}
				//两端都不能显示
				if(percent == 0 || percent == 100){
					// INVISIBLE rather than GONE keeps the button's space, so the layout does not
					// shift between the end states and the middle.
					button_master_word.setVisibility(View.INVISIBLE);
				}else{
					button_master_word.setVisibility(View.VISIBLE);
				}
				textProgressBar.setProgress(percent);
				// The bar is two views weighted by progress and remainder: 82 gives 0.82 and 0.18.
				// At 100 only the progress view shows with weight 1, and at 0 both views and the
				// circle are hidden.
				if (percent == 0) {
					v_progress.setVisibility(View.GONE);
					iv_memory_circle.setVisibility(View.GONE);
					v_unprogress.setVisibility(View.GONE);
				} else if (percent == 100) {
					v_progress.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT,
							(float) 1);
					v_progress.setLayoutParams(lp1);
					iv_memory_circle.setVisibility(View.VISIBLE);
					v_unprogress.setVisibility(View.GONE);
				} else {
					v_progress.setVisibility(View.VISIBLE);
					iv_memory_circle.setVisibility(View.VISIBLE);
					v_unprogress.setVisibility(View.VISIBLE);
					float progress = percent / 100f;
					float unprogress = (100-percent) / 100f;
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT,
							(float) progress);
					v_progress.setLayoutParams(lp1);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT,
							(float)unprogress);
					v_unprogress.setLayoutParams(lp2);
				}
				isExistData=true;
				// Only full progress asks the server for claim status; below 100 coins is reset to
				// "1" so a tap cannot claim, and the closed image is shown.
				if(percent==100){
					if(mark.equals("1")){
						AppConstants.Vocabulary_memory_treasure_chest=true;
					}
					new WhetherornottreceiveTask(ID).execute();
				}else{
					coins="1";
					word_image.setVisibility(View.VISIBLE);
					word_image.setImageResource(R.drawable.no_opening);
				}
			}
		}
		
	}
	//是否领取
	public class WhetherornottreceiveTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shadows the fragment's ID; the value passed in at creation is the one sent.
		 */
		Integer ID;
		public WhetherornottreceiveTask(Integer ID) {
			this.ID=ID;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			   String URL =AppConstants.MAIN_URL;
			   // The session id goes both in the query string and as the raw Cookie header value.
			   HttpPost httppost = new HttpPost(URL +"achievement/isReceive?jsessionid="+jsessionid+"&termId="+ID);
			   httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			   httppost.setHeader("Cookie",jsessionid);
			   try {
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				try {
					JSONObject jobj = new JSONObject(responseStr);
					// coins is written on the background thread and read in onPostExecute; a
					// failed request or missing key keeps the previous value.
					coins=jobj.getString("isReceive");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			  } catch (ParseException e) {
				e.printStackTrace();
			  } catch (IOException e) {
				e.printStackTrace();
			 } finally{
				System.gc();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "0" shows the closing image, meaning a claim is available; every other value shows
			// the opening image.
			if(coins.equals("0")){//可以领取
				word_image.setImageResource(R.drawable.closing);
			}else{
				word_image.setImageResource(R.drawable.opening);
			}
			word_image.setVisibility(View.VISIBLE);
		}
	}
	
	//领取开心果
	public class MemoryengineTasks extends AsyncTask<Void, Void, Void> {
	/**
	 * The word total is captured at creation, so the claim request and the reward count use the
	 * value at tap time.
	 */
	Integer totalNums;
		public MemoryengineTasks(Integer totalNum) {
			this.totalNums=totalNum;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			  String URL =AppConstants.MAIN_URL;
			   HttpPost httppost = new HttpPost(URL +"achievement/addCoinsForMintel?jsessionid="+jsessionid+"&totalNum="+totalNums+"&termId="+String.valueOf(ID));
			   // success is cleared before the request, so any failure leaves it null and
			   // onPostExecute returns without showing anything.
			   success = null;
			   httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			   httppost.setHeader("Cookie",jsessionid);	
			try {
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				try {
					JSONObject jobj = new JSONObject(responseStr);
					success = jobj.getString("success");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			  } catch (ParseException e) {
				e.printStackTrace();
			  } catch (IOException e) {
				e.printStackTrace();
				// Returns early on IOException; the finally block still runs first.
				return null;
			  } finally{
				 System.gc();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success == null){
				return;
			}
			// "otherLogin" sends the user to the login screen in a new cleared task with the
			// LONGIN extra set to "otherLogin".
			if(success.equals("otherLogin")){
			   //在其他手机上登录
				Intent	intent = new Intent(getActivity(),Activity_login.class);
				//必须创建新栈
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);//删除指定TASK中的Activities		
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}else if(success.equals("false")){//不能领取
				final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
				d.setCanceledOnTouchOutside(false);
				d.setCancelable(false);
				d.setContentView(R.layout.dialog_word_memory_canreceive);
				Window window = d.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				int width =  getResources().getDisplayMetrics().widthPixels;
				lp.width = (int) (width*0.84);
				TextView text_ok=(TextView) d.findViewById(R.id.dialog_word_can_tv_bebalkedof);
				text_ok.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							d.dismiss();	
						}
					});
					d.show();
			}else{
				word_image.setImageResource(R.drawable.opening);
				final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
				d.setCanceledOnTouchOutside(false);
				d.setCancelable(false);
				d.setContentView(R.layout.dialog_word_memory_toreached);
				Window window = d.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				int width =  getResources().getDisplayMetrics().widthPixels;
				lp.width = (int) (width*0.84);
				 TextView text_ok=(TextView) d.findViewById(R.id.dialog_word_to_tv_bebalkedof);
				 TextView tv_number=(TextView) d.findViewById(R.id.dialog_word_to_tv_number);
				// The reward line is built as HTML: black label, orange count of totalNums times
				// 5, then a black currency label; 300 words shows 1500.
				String content = String.format("<font color=\"#000000\">%s</font>", getResources().getString(R.string.Congratulations_obtain));
				content += String.format("<font color=\"#f85e1a\">%s</font>", totalNums*5);
				tv_number.setText(Html.fromHtml(content+String.format("<font color=\"#000000\">%s</font>", getResources().getString(R.string.Sunflower_currency))));	
				text_ok.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						d.dismiss();	
					}
				});
				 d.show();
				 // The loop flag and index are reset before the sender thread starts, so the
				 // handler reveals the layouts again from the first one.
				 boolhandler=true;
				 i=0;
				 new Thread(){
						@Override
						public void run() {
							// Sends one code-291 message every 50 ms until the handler clears
							// boolhandler after the eighth reveal.
							while(boolhandler){
								try {
									Thread.sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								Message msg = handler.obtainMessage();
								msg.what = 291;
								handler.sendMessage(msg);
							}
						};
				}.start();
			}
		}
	}
}
