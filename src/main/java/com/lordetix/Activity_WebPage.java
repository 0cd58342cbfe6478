/*
 * Shows a web page in a WebView, built from the intent's username and program extras, and records
 * how long the user is active on it. Touches on the page open or extend a usage span held in
 * OperationStarttime and Operationendtime. Submittimes saves each span to the database and, on
 * some states, uploads every stored row through SubmittimeTask. Closing, by the close icon or the
 * back key, loads memoryUrl and starts a 100 ms ticker thread feeding handler. The activity
 * finishes when that load completes or after 15 ticks. A separate 10-second timer posts to
 * handler2, which closes the page if no load has completed by then.
 */
package com.lordetix;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

public class Activity_WebPage extends ActivityBase implements
		View.OnClickListener {

	private ProgressBar loadWebProgressBar;
	private WebView webView;
	private String memoryUrl;
	String url;
	private RelativeLayout webpager_rel;
	/**
	 * Set to 1 when closing begins, so the next full page load (progress 100) finishes the
	 * activity.
	 */
	private int flag = 0;
	/**
	 * Start and end, in ms, of the current usage span; both 0 means no span is open and the next
	 * touch opens one.
	 */
	private long OperationStarttime = 0;
	private long Operationendtime = 0;
	/**
	 * Largest idle gap still counted as activity; a longer gap adds only this much to the span
	 * before it is closed.
	 */
	private long OperationInterval = AppConstants.OperationInterval;
	private long Operationshortesttime = AppConstants.Operationshortesttime;


	/**
	 * True while a close ticker thread runs; it stops that thread's loop and blocks a second close
	 * sequence.
	 */
	boolean boolhandler=false;
	/**
	 * Number of ticks since closing began; reset to 0 before each ticker starts.
	 */
	int  sum=0;

	/**
	 * Created on the main thread, so the ticker's messages are handled there and may touch views
	 * and the WebView.
	 */
	private Handler handler=new Handler(){
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==291){
				sum=sum+1;
				// After 15 ticks, about 1.5 s at 100 ms each, the page closes even if memoryUrl
				// has not finished loading. Setting handlerweb keeps handler2 from acting as well.
				if(sum==15){
					boolhandler=false;
					handlerweb=true;
					finishAfterTransition();
					if(webView!=null){
						webView.removeAllViews();
						webView.destroy();
					}

				}
			}
		}

	};
	/**
	 * Becomes true once any load reaches 100, or when the ticker closes the page; handler2 only
	 * acts while it is false.
	 */
	boolean handlerweb=false;
	/**
	 * Receives the one timeout message posted 10 s after onCreate starts loading the page.
	 */
	private Handler handler2=new Handler(){
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==291){
				// Closes only if no load has completed in those 10 s and the ticker has not
				// already closed the page.
				if(webView!=null&&!handlerweb){
					loadWebProgressBar.setProgress(0);// 进度状态归零
					Toast.makeText(Activity_WebPage.this, "重新加载",
							Toast.LENGTH_LONG).show();
					if(webView!=null){
						webView.removeAllViews();
						webView.destroy();
					}
					finishAfterTransition();

				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated layout goes inside the base class's wrapper rather than replacing the
		// content view.
		RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_web_test, null);
		RelativeLayoutwrapper.addView(mainLayout);
		// The intent must carry the version_name, username and program extras; version_name
		// becomes the header title.
		Bundle userData = getIntent().getExtras();
		String version_name = userData.getString("version_name");
		String userId = userData.getString("username");
		String moduleName = userData.getString("program");

		// 更改语言
		String language = "zh";
		setLocale(language);
		// Hides the back arrow and bottom bar, so the close icon and the back key are the only
		// ways out.
		imageViewback.setVisibility(View.GONE);
		lin_bottom.setVisibility(View.GONE);
		textViewheader.setText(version_name);
		iv_unitprocess.setVisibility(View.VISIBLE);
		iv_unitprocess.setImageResource(R.drawable.word_memory_close_btn);
		webpager_rel=(RelativeLayout) findViewById(R.id.webpager_rel);
		// Stays hidden until a close sequence starts.
		webpager_rel.setVisibility(View.GONE);


		loadWebProgressBar = (ProgressBar) findViewById(R.id.loadWebProgressBar);


		iv_unitprocess.setOnClickListener(this);



		// 重载浏览器

		webView = (WebView) findViewById(R.id.webView);

		// Clears any stored page state so each visit starts fresh; LOAD_NO_CACHE below keeps the
		// cache from refilling.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.clearMatches();
		webView.clearSslPreferences();
		webView.clearAnimation();
		webView.clearDisappearingChildren();
		webView.clearFocus();
		webView.clearView();

		WebSettings webSettings = webView.getSettings();
		//调用webView中的getSettings()得到WebSettings类实例化一个对象，对webview进行基本设置
		webView.getSettings().setSavePassword(false);
		// Detaches these named JavaScript interfaces so page scripts cannot reach them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// setAllowFileAccessFromFileURLs exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setMediaPlaybackRequiresUserGesture exists only from API 17.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		// Loads every clicked link in this same WebView and returns true, so navigation never
		// leaves the app.
		webView.setWebViewClient(new WebViewClient() {
			// webview中点击超链接后重定向到webview中显示
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}

		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// Only the first contact of a touch counts. Returning false at the end lets the
				// WebView still handle the touch.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					// Formatting and then parsing the current time drops whatever precision
					// Time_format does not keep.
					SimpleDateFormat formatter = new SimpleDateFormat(
							AppConstants.Time_format);
					Date curDate = new Date(System.currentTimeMillis());
					String str=formatter.format(curDate);
					try {
						 long millionSeconds = formatter.parse(str).getTime();
						// Example with an interval of 60 000 ms: the span is 1 000 000 to 1 030
						// 000 and a touch comes at 1 200 000. The gap of 170 000 exceeds the
						// interval, so the end becomes 1 090 000 and is saved with state 2, which
						// opens a new span at 1 200 000. A touch at 1 050 000 would instead move
						// the end there and save with state 0.
						if(Operationendtime!=0&&OperationStarttime!=0){
							if (millionSeconds - Operationendtime > OperationInterval) {
								Operationendtime = Operationendtime
										+ OperationInterval;
								Submittimes(OperationStarttime, Operationendtime,
										"2",millionSeconds);
								new serverStarttimeTask("other", "3").execute();
							} else {
								Operationendtime = millionSeconds;
								Submittimes(OperationStarttime, Operationendtime,
										"0",0);
							}
						}else{
							// No span is open, after onStop or an upload, so this touch starts one
							// at the current time.
							OperationStarttime=millionSeconds;
							Operationendtime=millionSeconds;
							new serverStarttimeTask("other", "3").execute();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// A completed load marks the page loaded for handler2. If closing has begun, it
				// also finishes the activity and clears boolhandler to end the ticker loop.
				if (newProgress == 100) {//加载完成
					handlerweb=true;
					loadWebProgressBar.setVisibility(View.GONE);// 关闭进度条
					if(flag==1){
						flag=0;
						boolhandler=false;
						finishAfterTransition();
						if(webView!=null){
							webView.removeAllViews();
							webView.destroy();
						}
					}
				} else {
					// Any partial progress without a connection destroys the WebView and calls
					// NetworkAnomaliesLogout.
					if (!NetWorkUtils.hasInternet(Activity_WebPage.this)) {
						webView.removeAllViews();
						webView.destroy();
						NetworkAnomaliesLogout();
					} else {
						if (loadWebProgressBar.getVisibility() == View.GONE) {
							loadWebProgressBar.setVisibility(View.VISIBLE);//开启进度条
						}
						loadWebProgressBar.setProgress(newProgress);// 设置进度值
					}
				}
				super.onProgressChanged(view, newProgress);

			}
		});

		// The start page gets the username and program extras as its userId and programName query
		// parameters; memoryUrl is loaded only when closing.
		url = AppConstants.MEMO_URL
				+ "Mintel/memoryphone/alert-pre-test.jsp?userId="
				+ userId + "&programName=" + moduleName;


				memoryUrl = AppConstants.MEMO_URL
						+ "Mintel/memoryphone/phone-savesession.jsp";



		webView.loadUrl(url);
		// Cleared after starting the load so that only a completed load counts. The thread below
		// then posts to handler2 after 10 s whatever has happened, and handler2 decides whether to
		// close.
		handlerweb=false;
		// 10秒后页面仍未加载完成则关闭页面
		new Thread() {
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg=handler2.obtainMessage();
				msg.what=291;
				handler2.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Each return to the foreground opens a fresh span at the current time, replacing any values
	 * left over.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str=formatter.format(curDate);
		SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.Time_format);
		try {
            OperationStarttime=sdf.parse(str).getTime();
			Operationendtime=OperationStarttime;
				new serverStarttimeTask("other", "3").execute();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Only the close icon is handled; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewUnitProcess:
			// Offline, closing does not start and only a toast appears.
			if (!NetWorkUtils.hasInternet(Activity_WebPage.this)) {
				showToast(getResources().getString(R.string.Please_check),1);
			}else{
				// Ignores further clicks while a close sequence is already running.
				if(!boolhandler){
					iv_unitprocess.startAnimation(startBlicking1());
		        	// 点击关闭RL记忆仓库
					if (webView != null) {
						// Loading memoryUrl with flag set lets onProgressChanged finish the
						// activity when it completes. Otherwise the ticker finishes it after 15
						// ticks.
						webView.loadUrl(memoryUrl);
					}
					flag = 1;
					webpager_rel.setVisibility(View.VISIBLE);
					sum=0;
					boolhandler=true;
					// Posts a 291 message every 100 ms until boolhandler turns false; handler
					// counts them.
					new Thread(){
						public void run() {
							while (boolhandler) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg=handler.obtainMessage();
								msg.what=291;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
			break;

		default:
			break;
		}

	}

    /**
     * Closes the span before stopping. The end becomes the current time if the gap is within
     * OperationInterval, otherwise the last end plus the interval. State 1 makes Submittimes
     * upload, and both times reset to 0 so the next touch opens a new span.
     */
    @Override
    protected void onStop() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str=formatter.format(curDate);
		try {
			if(formatter.parse(str).getTime() - Operationendtime <= OperationInterval) {
				Operationendtime =formatter.parse(str).getTime();
			} else {
				Operationendtime = Operationendtime+OperationInterval;
			}
			Submittimes(OperationStarttime, Operationendtime,
					"1",0);

			OperationStarttime=0;
			Operationendtime=0;
		} catch (ParseException e) {
			e.printStackTrace();
		}
        super.onStop();
    }

	/**
	 * A first back press runs the same close sequence as the close icon and is always consumed.
	 * Held-down repeats and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (!NetWorkUtils.hasInternet(Activity_WebPage.this)) {
				showToast(getResources().getString(R.string.Please_check),1);
			}else{
				if(!boolhandler){
					// 点击返回键关闭RL记忆仓库
					webView.loadUrl(memoryUrl);
					flag = 1;
					webpager_rel.setVisibility(View.VISIBLE);
					sum=0;
					boolhandler=true;
					new Thread(){
						public void run() {
							while (boolhandler) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg=handler.obtainMessage();
								msg.what=291;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}

	}
	//提交信息
	private void Submittimes(long Starttime,long endtime,String sum,long millionSeconds) {
		// Writes one ModuleTime row for module 3. The duration is whole seconds, since integer
		// division turns 90 500 ms into "90". The parameter named sum is the state and shadows the
		// field. State 0 only stores. State 1 also uploads every row GET_TABLE_MODULE_TIME_OK
		// returns and clears the span. State 2 opens a new span at millionSeconds and uploads.
		DBHelper db = DBHelper.getInstance(Activity_WebPage.this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "3";
		m.unitId = data.unitId;
		m.serverStartTime = AppConstants.serverStarttime3 + "";
		m.endTime = endtime + "";
		m.duration = (endtime - Starttime)/ 1000 + "";
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
	if(sum.equals("1")){
		if (!NetWorkUtils.hasInternet(Activity_WebPage.this)) {
			showToast(getResources().getString(R.string.Please_check),1);
		}else{
			List<ModuleTime> Moduletime=new ArrayList<ModuleTime>();
			DBHelper dbs=DBHelper.getInstance(Activity_WebPage.this);
			dbs.open();
			Moduletime=dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
			dbs.close();
			if(Moduletime!=null&&Moduletime.size()>0){
				for (int i = 0; i < Moduletime.size(); i++) {
					new SubmittimeTask(Moduletime.get(i)).execute();
				}
			}
			// The span is cleared only when online; offline, the old times remain until onStop or
			// the next touch overwrites them.
			OperationStarttime=0;
			Operationendtime=0;
		}
	}
		if(sum.equals("2")){
			if(millionSeconds!=0){
				// The new span opens before the connection check, so it opens even when offline
				// and the upload is skipped.
				OperationStarttime=millionSeconds;
				Operationendtime=millionSeconds;
				if (!NetWorkUtils.hasInternet(Activity_WebPage.this)) {
					showToast(getResources().getString(R.string.Please_check),1);
				}else{
					List<ModuleTime> Moduletime=new ArrayList<ModuleTime>();
					DBHelper dbs=DBHelper.getInstance(Activity_WebPage.this);
					dbs.open();
					Moduletime=dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
					dbs.close();
					if(Moduletime!=null&&Moduletime.size()>0){
						for (int i = 0; i < Moduletime.size(); i++) {
							new SubmittimeTask(Moduletime.get(i)).execute();
						}
					}
				}
			}

		}
	}
	//提交数据
	private class SubmittimeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * One task per stored row. onPreExecute reads the session id from the SESSION preferences
		 * key jid (empty if absent) on the main thread; the upload then runs in doInBackground.
		 */
		ModuleTime Moduletime;
		String sessionid;
		public SubmittimeTask(ModuleTime m) {
			Moduletime=m;
		}

		@Override
		protected void onPreExecute() {
			sessionid=getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser.new_Uploaddata_time(Moduletime,sessionid,Activity_WebPage.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
