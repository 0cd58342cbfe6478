/*
 * Shows a study reading page in a WebView and measures how long the user studies it from touch
 * activity. onCreate sets up the WebView and starts SelectunitTask, which fetches the default term
 * and posts the saved login to that term's page. Touches, onResume and onStop update the shared
 * startTime and endTime fields. When the gap between touches passes timeout, or the activity
 * stops, the span goes to submitTime, which sends it through SubmittimeTasks if it is long enough.
 * A full wake lock is held from onResume to onPause, and onPageFinished shows the bottom bar on
 * addresses containing mall/home and hides it elsewhere.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.common.util.AppConfig;
import module.common.util.NetworkUtil;
import module.database.DatabaseHelper;
import module.user.UserApi;

public class Activity_audio_reading extends ActivityBase {
	private static LayoutInflater layoutInflater;
	
	/**
	 * Raw list of LoginBean rows from the database; the last entry supplies the username and
	 * password.
	 */
	private List accounts;
	
	RelativeLayout contentView;
	
	String jid;
	String username;
	String password;

	PowerManager powerManager = null;
	WakeLock wakeLock = null;

	WebView webView;
	ProgressBar progressBar;
	
	LoginBean termResult;
	
	/**
	 * Bounds of the current study session in milliseconds, truncated to whole seconds; either
	 * being 0 means no session is open, so the next touch starts one.
	 */
	long startTime = 0;
	long endTime = 0;
	
	 long timeout = AppConfig.studyTimeout;//两次触摸的最大时间间隔  
	 private long minSubmitSpan = AppConfig.minStudySpan;//计算时间间隔最小值  
	
	  /**
	   * Sends the session only when the network is up and the span exceeds minSubmitSpan; shorter
	   * spans are dropped. The counters are reset only when online, so offline they keep their
	   * values.
	   */
	  final void submitTime(long start,long end, final String jid) {  
	      
	 	 if(NetworkUtil.isNetworkAvailable(this)){
				if((end-start)>minSubmitSpan){
					new SubmittimeTasks(Activity_audio_reading.this,start,end,jid).execute();
				}
					// Zeroing both fields closes the session, so the next touch in onTouch opens a
					// new one.
					startTime = 0;
					endTime = 0;
			}
	    }   
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		layoutInflater = getLayoutInflater();
		contentView = (RelativeLayout) layoutInflater
				.inflate(R.layout.activity_audio_reading, null);// 使用了layoutInflater
		contentLayout.addView(contentView);
		
		headerButton.setVisibility(8);
		titleText.setText(R.string.study);
		if(language!=null&& language.length()>0 &&  language.equalsIgnoreCase("chin")){
			setLocale("zh");//中文
		}
		else{
			setLocale("zh");//中文  
		}
		
		
		// AppConfig.timerStarted is a process-wide flag, so ServiceTimer is started once however
		// many times this activity is created.
		if (!AppConfig.timerStarted) {
			AppConfig.timerStarted = true;
			Intent intent = new Intent(this, ServiceTimer.class);
			startService(intent);
		}
		
		
		unitView.setVisibility(View.INVISIBLE);//单元跟时间为不显示
	   	timeView.setVisibility(View.INVISIBLE);
	   	titleText.setText(getResources().getString(R.string.study));
		 	
		powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);  
		// Full wake lock keeps the screen on while reading; it is acquired in onResume and
		// released in onPause, so those calls must stay paired.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  
		
		
		webView = (WebView) findViewById(R.id.reading_webView);
	
		progressBar = (ProgressBar) findViewById(R.id.reading_loadWebProgressBar);
		// jid defaults to an empty string when no session has been saved; it is passed to the term
		// lookup as is.
		SharedPreferences settingsLogin = getSharedPreferences("SESSION", 0);
		jid = settingsLogin.getString("jid", "");
		
		DatabaseHelper asb = DatabaseHelper.getInstance(this); 

		asb.open();
		// The database is opened, read and closed before anything else uses it. A stored language
		// overrides the one checked above.
		accounts = asb.getLogins();
		
		if(asb.getLanguage()!=null){
			language=asb.getLanguage();
		}
		asb.close();
		
		// With no saved logins, username and password stay null and are then encoded into the
		// login post.
		if(accounts!=null&&accounts.size()>0){
			username = ((LoginBean)(accounts.get(accounts.size() - 1))).username;
			password = ((LoginBean)(accounts.get(accounts.size() - 1))).password;
		}
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Enable HTML5 support.
		webView.getSettings().setDomStorageEnabled(true);
		// Sets an 8 MB application cache in the app's cache directory, yet LOAD_NO_CACHE below
		// makes page loads skip the HTTP cache.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// this for
																	// 8M;
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// available from Android 4.2
			// Lets page audio start without a tap, on Android 4.2 and later.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}

		});
		
		webView.setOnTouchListener(new OnTouchListener(){


			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				// Only ACTION_DOWN counts as activity. Returning false leaves the touch to the
				// WebView for scrolling and clicks.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					
					// Formatting to yyyyMMddHHmmss and parsing back drops the milliseconds, so
					// times are whole seconds.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");    
			        String ts=sdf.format(new Date(System.currentTimeMillis()));
					try {
						long cTime = sdf.parse(ts).getTime();
						if(endTime==0||startTime==0){
							startTime = cTime;
							endTime = cTime;
							new ReadingTimeTask(Activity_audio_reading.this,"other").execute();
						}
						else if ((cTime-endTime) >timeout){ //超过一定时间则只计到间隔为止,应只记录学习的时间  
				              endTime = endTime + timeout;
					    	 
					    	String jid = getSharedPreferences("SESSION", 0).getString("jid", "");
							submitTime(startTime,endTime,jid);
					    	 
							
							// Set again after submitTime because that method skips its own reset
							// when offline.
							startTime = cTime;
							endTime = cTime;  	  
					    	 
							
				          } 
				          else{  
				              endTime = cTime;  //更新时间
				          } 
					} catch (ParseException e) {
						e.printStackTrace();
					}
			       
				}
				return false;
			}

		});
		
		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					// A load that is still incomplete when the network drops destroys the WebView
					// and shows the error page instead of the progress bar.
					if(!NetworkUtil.isNetworkAvailable(Activity_audio_reading.this)){
						webView.destroy();
						showNetworkError();
					}
					else{
						if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				
				}
			
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			/**
			 * 页面完成加载事件处理
			 */
			public void onPageFinished(WebView view, String url) {
				// Uses the WebView's current address, not the url argument, to decide whether the
				// bottom bar shows.
				if (webView.getUrl().indexOf("mall/home") >= 0) {
					
					if (bottomBar.getVisibility() == View.GONE || bottomLine.getVisibility() == View.GONE) {// 显示底部
						bottomBar.setVisibility(View.VISIBLE);
						bottomLine.setVisibility(View.VISIBLE);
					}
				} else {
					if (bottomBar.getVisibility() != View.GONE
							|| bottomLine.getVisibility() != View.GONE) {
						bottomBar.setVisibility(View.GONE);
						bottomLine.setVisibility(View.GONE);
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		vocabularyTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline, a message appears and the tab stays where it is.
				if(!NetworkUtil.isNetworkAvailable(Activity_audio_reading.this)){
					showMessage(getResources().getString(R.string.Please_check), 1000);
				}else{
				vocabularyTab.startAnimation(getClickAnimation());
				userIcon.setImageResource(R.drawable.user);
				userText.setTextColor(getResources()
						.getColor(R.color.gray_line));
				readingIcon.setImageResource(R.drawable.audio_reading);
				readingText.setTextColor(getResources()
						.getColor(R.color.gray_line));
				achieveIcon.setImageResource(R.drawable.achieve_icon);
				achieveText.setTextColor(getResources().getColor(
						R.color.gray_line));

				vocabularyIcon.setImageResource(R.drawable.vocabulary_blue);
				vocabularyText.setTextColor(getResources()
						.getColor(R.color.purple));
				learningIcon.setImageResource(R.drawable.learning_icon);
				learningText.setTextColor(getResources().getColor(
						R.color.gray_line));
				final Handler handler = new Handler();
				// The 200 ms delay gives the click animation time to play before
				// Activity_vocabulary opens, with no transition animation.
				handler.postDelayed(new Runnable() {
					public void run() {
						// execute the task
						AppConfig.setVocabularyFlag(false);
						Intent intent = new Intent(
								Activity_audio_reading.this,
								Activity_vocabulary.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}, 200);
				}
			}});
		
		SelectunitTask asy = new SelectunitTask(Activity_audio_reading.this);
		asy.execute();

	}

	
	/**
	 * Loads the default term for jid off the main thread, then opens that term's reading page or
	 * closes the activity.
	 */
	public class SelectunitTask extends AsyncTask<Void, Void, Void> {

		final Activity_audio_reading activity;

		public SelectunitTask(Activity_audio_reading activity) {
			this.activity = activity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... v) {
			String url = AppConfig.baseUrl
					+ HttpRequester.GET_DEFAULT_VTU.getFileName();
			activity.termResult = UserApi.getDefaultTerm(activity.jid, url);

			return null;
		}

		protected void onPostExecute(Void params) {
			if (activity.termResult != null) {
				// A reply needs a non-null termCode and a success value of "true"; anything else,
				// including no reply, shows the server error and finishes.
				if (activity.termResult.termCode != null
						&& activity.termResult.success.equalsIgnoreCase("true")) {

					// The credentials go in the POST body, not in the page address.
					String url = AppConfig.baseUrl
							+ "apph5/laz/?userid="
							+ AppConfig.userId
							+ "&programname="
							+ activity.termResult.termCode;
					activity.webView.postUrl(url, ("j_username=" + Uri.encode(activity.username)
							+ "&j_password=" + Uri.encode(activity.password)).getBytes());
				} else {
					Toast.makeText(activity, 
  						  R.string.Abnormal_server, 1000).show();
					activity.finish();
				}
			} else {
				Toast.makeText(activity, 
						  R.string.Abnormal_server, 1000).show();
					activity.finish();
			}

			super.onPostExecute(params);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true tells the system the back key was handled here; otherwise the base class decides.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// On the mall/home page, back closes the activity instead of stepping through history,
			// restoring the bottom bar first.
			if (webView.getUrl().indexOf("mall/home") >= 0) {
				if (bottomBar.getVisibility() == View.GONE || bottomLine.getVisibility() == View.GONE) {// 显示底部
					bottomBar.setVisibility(View.VISIBLE);
					bottomLine.setVisibility(View.VISIBLE);
				}
				webView.destroy();
				finish();
			} else {
				webView.goBack();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		 readingIcon.setImageResource(R.drawable.audio_reading_blue);
			readingText.setTextColor(getResources().getColor(
					R.color.purple));
	
		
		  vocabularyIcon.setImageResource(R.drawable.vocabulary);
			vocabularyText.setTextColor(getResources().getColor(
					R.color.gray_line));

		
		  userIcon.setImageResource(R.drawable.user);
			userText.setTextColor(getResources().getColor(
					R.color.gray_line));

		
		

		  achieveIcon.setImageResource(R.drawable.achieve_icon);
			achieveText.setTextColor(getResources().getColor(
					R.color.gray_line));


		
		  learningIcon.setImageResource(R.drawable.learning_icon);
			learningText.setTextColor(getResources().getColor(
					R.color.gray_line));
			
			// Picks the badge view by the length of the count string: "0" hides all three, "7"
			// uses the one-digit view, "12" the two-digit view and "105" the wider one. An empty
			// string matches no branch and leaves visibility unchanged.
			if(AppConfig.badgeCount.equals("0")){
     			badgeOneDigit.setVisibility(View.GONE);
				badgeTwoDigits.setVisibility(View.GONE);
				badgeMoreDigits.setVisibility(View.GONE);
     		}
     		else if(AppConfig.badgeCount.length()==1){
     			badgeOneDigit.setText(AppConfig.badgeCount);
     			badgeOneDigit.setVisibility(View.VISIBLE);
     			badgeTwoDigits.setVisibility(View.GONE);
    			badgeMoreDigits.setVisibility(View.GONE);
     		}
     		else if(AppConfig.badgeCount.length()==2){
     			badgeTwoDigits.setText(AppConfig.badgeCount); 
     			badgeOneDigit.setVisibility(View.GONE);
     			badgeTwoDigits.setVisibility(View.VISIBLE);
    			badgeMoreDigits.setVisibility(View.GONE);
     		}
     		else if(AppConfig.badgeCount.length()>2){
     			badgeMoreDigits.setText(AppConfig.badgeCount); 
     			badgeOneDigit.setVisibility(View.GONE);
     			badgeTwoDigits.setVisibility(View.GONE);
    			badgeMoreDigits.setVisibility(View.VISIBLE);
     		}
		
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");    
	        String ts=sdf.format(new Date(System.currentTimeMillis()));
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");  
			try {
				// Each resume opens a fresh session at the current second, so time spent away is
				// not counted.
				startTime =  fmt.parse(ts).getTime();
				endTime =  startTime;
				new ReadingTimeTask(this,"other").execute();
			} catch (ParseException e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onStop() {
		// Calls the page's bookImgAndroid JavaScript function before the session is closed.
		webView.loadUrl("javascript:bookImgAndroid()");  

			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");    
	        String ts=sdf.format(new Date(System.currentTimeMillis()));
			try {
				 // Ends the session at the moment of stopping. The reset that follows runs online
				 // or offline, so an unsent span is dropped.
				 endTime = sdf.parse(ts).getTime();
				 
				String jid = getSharedPreferences("SESSION", 0).getString("jid", "");
				submitTime(startTime,endTime,jid);
				 startTime = 0;
		         endTime = 0;
			} catch (ParseException e) {
				e.printStackTrace();
			}

		super.onStop();
	}
	
	
	/**
	 * Static, so it holds the activity only through its own field. It reads the current unit on
	 * the main thread before submitting the span in the background.
	 */
	static class SubmittimeTasks extends AsyncTask<Void, Void, Void> {  
		  
		   final Activity_audio_reading activity;
		   String  unitId ;
			long startTime;
			long endTime;
		   String jid;
		   
		     
		  
		public SubmittimeTasks(Activity_audio_reading activity,long start,long end,String jid){
			   this.activity = activity;
			   this.startTime=start;
			   this.endTime=end;
			   this.jid=jid;
		   }
		    @Override  
		    protected void onPreExecute() {  
		        DatabaseHelper asb =DatabaseHelper.getInstance(activity);
				 asb.open();
				 // unitId comes from the current login at execution time, not from when the task
				 // was built.
				 LoginBean resultItem = asb.getCurrentLogin();
				 asb.close();
					   unitId = resultItem.unitId;    
		        
		        super.onPreExecute();  
		    }  
		  
		    @Override  
		    protected Void doInBackground(Void... uuIds) {  
		        // Sends user, unit, the session bounds, jid and AppConfig.studyTimeParam as a
		        // string; the result is ignored.
		        UserApi.submitStudyTime(AppConfig.userId, "14", unitId, startTime, endTime,jid, AppConfig.studyTimeParam +"");
		  return null;  
		    }  
		  
		    @Override  
		    protected void onPostExecute(Void params) {  
		        super.onPostExecute(params);  
		    }  
		}  
}
