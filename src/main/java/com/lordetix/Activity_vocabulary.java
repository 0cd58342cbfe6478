/*
 * Shows the vocabulary tab as a local web page in a WebView, passes the stored login in the page
 * URL, and tracks study time from touches on that page. onCreate reads the session id, the login
 * and the language from the database, adds the layout to the base screen and takes the username
 * and password from the last stored account. Each onResume highlights this tab, refreshes the
 * badge, sets up the WebView, opens a new session window and wires the tab button to the audio
 * reading screen. Touches extend or close the window held in sessionStart and sessionEnd. onStop
 * closes the window, hands it to recordStudyTime and finishes the activity.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import module.database.DatabaseHelper;
import module.common.util.AppConfig;
import module.common.util.NetworkUtil;
import module.common.bean.LoginBean;

public class Activity_vocabulary extends ActivityBase {

	String jid;
	DatabaseHelper dbHelper;
	LoginBean loginBean;
	String username;
	String password;
	WebView webView;
	ProgressBar loadWebProgressBar;
	RelativeLayout contentLayout;
	private LayoutInflater layoutInflater;
	private ProgressBar finishedProgressBar;
	private List accounts;
	/**
	 * Bounds of the current study window in milliseconds, cut to whole seconds; a 0 in either one
	 * means no window is open, and the next touch opens one.
	 */
	long sessionStart=0, sessionEnd=0;
	/**
	 * Longest gap between touches, in milliseconds, that still counts as the same session; after a
	 * longer gap the session is closed at sessionEnd plus this value.
	 */
	long timeout = AppConfig.defaultStudyTimeout;
	private long minSubmitSpan = AppConfig.defaultMinSubmitSpan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The session id comes from the private SESSION preferences, with an empty string when
		// none is stored.
		SharedPreferences settings = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		jid = settings.getString("jid", "");
		
		dbHelper = DatabaseHelper.getInstance(this);
		// The helper is opened only around these reads and closed right after, so the database is
		// not held open while the screen is shown.
		dbHelper.open();
		loginBean = dbHelper.getLoginBean();
		username = dbHelper.getLoginBean().username;
		accounts = dbHelper.getAccounts();
		// Language is replaced only when the database holds one; otherwise the inherited value
		// stays.
		if(dbHelper.getLanguage() != null)
			language = dbHelper.getLanguage();
		dbHelper.close();
		
		if (language != null && language.length() > 0
				&& language.equalsIgnoreCase("chin"))
			setLocale("zh");
		else
			setLocale("zh");

		layoutInflater = getLayoutInflater();
		// The inflated layout is added to the base content container, and the findViewById calls
		// below rely on it already being attached.
		contentLayout = (RelativeLayout) layoutInflater.inflate(
				R.layout.activity_vocabulary, null);
		contentContainer.addView(contentLayout);

		// 隐藏header的右边
		rightHeaderView.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.vocabulary_webView);
		loadWebProgressBar = 
				(ProgressBar) findViewById(R.id.vocabulary_loadWebProgressBar);
		finishedProgressBar = (ProgressBar) findViewById(R.id.vocabulary_finished_progressBar);

		// The last stored account overrides the login bean's username, and password is set only
		// here, so with no accounts it stays null when the page URL is built in onResume.
		if (accounts != null && accounts.size() > 0) {
			username = ((LoginBean) accounts.get(accounts.size() - 1)).username;
			password = ((LoginBean) accounts.get(accounts.size() - 1)).password;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}
	
	/*
	 * 返回键控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled: it clears the study-active flag and finishes
		// without passing the event on, while repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppConfig.setStudyActive(false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final void recordStudyTime(final long Start, final long End, final String jid)
	{
		// Only when the device is connected are both bounds cleared, so the next touch opens a new
		// window; when offline they are kept.
		if(NetworkUtil.isConnected(this))
		{
			if(End-Start>minSubmitSpan)
			{
			}
			sessionStart = 0L;
			sessionEnd = 0L;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onResume() {
		super.onResume();

		// Marks this tab as selected: the vocabulary icon and label get the highlight colour, and
		// the other tabs get gray.
		userIcon.setImageResource(R.drawable.user);
		userLabel.setTextColor(getResources().getColor(R.color.gray_line));
		audioReadingIcon.setImageResource(R.drawable.audio_reading);
		audioReadingLabel.setTextColor(getResources().getColor(R.color.gray_line));
		achieveIcon.setImageResource(R.drawable.achieve_icon);
		achieveLabel.setTextColor(getResources().getColor(R.color.gray_line));
		vocabularyIcon.setImageResource(R.drawable.vocabulary_blue);
		vocabularyLabel.setTextColor(getResources().getColor(R.color.purple));
		learningIcon.setImageResource(R.drawable.learning_icon);
		learningLabel.setTextColor(getResources().getColor(R.color.gray_line));
		
		// 显示角标个数
		if (AppConfig.badgeCount.equals("0")) {
			// A badge of "0" hides all three badge views.
			badgeOneDigit.setVisibility(View.GONE);
			badgeTwoDigits.setVisibility(View.GONE);
			badgeThreeDigits.setVisibility(View.GONE);
		} else if (AppConfig.badgeCount.length() == 1) {
			// The length picks the view: "7" shows here, "42" in the two-digit view and "128" or
			// longer in the three-digit one; an empty string matches no branch and leaves every
			// view as it was.
			badgeOneDigit.setText(AppConfig.badgeCount);
			badgeOneDigit.setVisibility(View.VISIBLE);
			badgeTwoDigits.setVisibility(View.GONE);
			badgeThreeDigits.setVisibility(View.GONE);
		} else if (AppConfig.badgeCount.length() == 2) {
			badgeTwoDigits.setText(AppConfig.badgeCount);
			badgeOneDigit.setVisibility(View.GONE);
			badgeTwoDigits.setVisibility(View.VISIBLE);
			badgeThreeDigits.setVisibility(View.GONE);
		} else if (AppConfig.badgeCount.length() > 2) {
			badgeThreeDigits.setText(AppConfig.badgeCount);
			badgeOneDigit.setVisibility(View.GONE);
			badgeTwoDigits.setVisibility(View.GONE);
			badgeThreeDigits.setVisibility(View.VISIBLE);
		}
		
		WebSettings ws = webView.getSettings();  
        ws.b(true);
        if (Build.VERSION.SDK_INT >= 16) {
            ws.c(true);
        }
        webView.getSettings().e(true);

        //设置WebView缓存的大小  
        webView.getSettings().a(1024 * 1024 * 8L);  
  
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();  
        //设置缓存路径  
        webView.getSettings().a(cacheDirPath); 
        webView.getSettings().a(true);
        webView.getSettings().d(true);
        ws.a(2);
        if (Build.VERSION.SDK_INT >= 17) {
        	webView.getSettings().f(false);
        }

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(
					WebView view, String url) {
				// Only the app's own pages open here, where the page bridge can change the
				// stored password; any other page goes to the browser.
				if (url.startsWith("file:///android_asset/") || url.startsWith(AppConfig.baseUrl)) {
					view.a(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true in both branches tells the view that the link was handled here.
				return true;
			}
		});
		
		webView.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		        	// Formatting to yyyyMMddHHmmss and parsing back drops the milliseconds, so
		        	// 10:15:30.789 becomes 10:15:30.000 and every bound is a whole second.
		        	SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		    		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		    		String    dateNowStr= formatter.format(curDate);
		    		try{
		    			long curtime = formatter.parse(dateNowStr).getTime();
		    			
		    			// A zero bound means no window is open, so this touch opens one of length
		    			// zero.
		    			if(sessionEnd==0||sessionStart==0)
		    			{
		    				sessionStart = curtime;
		    				sessionEnd = curtime;
		    			}
		    			else {
							// A touch within timeout of the last one extends the window.
							if(curtime-sessionEnd<=timeout)
							{
								sessionEnd = curtime;
							}
							else {
								// After a longer gap the closed window is credited with one
								// timeout past the last touch: with a timeout of 60000, bounds of
								// 0 and 30000 and a touch at 200000, the window 0 to 90000 is
								// recorded and a new one opens at 200000.
								sessionEnd = sessionEnd+ timeout;
								SharedPreferences settings = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
								// The jid is read again from preferences at this point rather than
								// taken from the field.
								String jid = settings.getString("jid", "");
								recordStudyTime(sessionStart, sessionEnd, jid);
								sessionStart = curtime;
								sessionEnd = curtime;
							}
						}
		    		}
					catch(ParseException ex){ ex.printStackTrace();}
		        }
		        return false;// 此处必须返回false，否则OnClickListener获取不到监听
		    }
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A finished load hides the bar.
				if (newProgress == 100) {
					loadWebProgressBar.setVisibility(View.GONE);
				} else {
					// While loading, being offline switches to the offline state; otherwise the
					// bar is shown again if it was hidden and set to the new percentage.
					if (!NetworkUtil.isConnected(Activity_vocabulary.this)) {
						webView.a();
						showOfflineState();
					} else {
						if (loadWebProgressBar.getVisibility() == View.GONE) {
							loadWebProgressBar.setVisibility(View.VISIBLE);
						}
						loadWebProgressBar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// The page gets the login in its query string; username and password are URI-encoded so
		// characters such as & or = cannot break the parameters.
		String url = "file:///android_asset/index.html?uname=" + Uri.encode(username)
				+ "&pwd=" + Uri.encode(password) + "&fromSource=6&loginFrom="+ AppConfig.loginFrom;
		webView.a(url);
		// Of the two methods on the object named myObj, only JsChangePassword carries
		// @JavascriptInterface, the annotation a page script needs to reach a Java method.
		webView.a(new Object() {
			@JavascriptInterface
			public void JsChangePassword(String newPwd) {
				DatabaseHelper helper = DatabaseHelper.getInstance(Activity_vocabulary.this);
				helper.open();
				// Stores the new password for username, which is the last stored account's name
				// when accounts exist; the helper is opened and closed around this single update.
				helper.updatePassword(username, newPwd);
				helper.close();
			}

			public void onJsFunctionCalled(String tag) {

			}
		}, "myObj");
		
		// Each resume opens a fresh window at the current whole second and replaces any bounds
		// left from before.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String    dateNowStr= formatter.format(curDate);
		try{
			long curtime = formatter.parse(dateNowStr).getTime();
			sessionStart = curtime;
			sessionEnd = curtime;
		}
		catch(ParseException ex){ ex.printStackTrace();}

        tabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, the tap only shows the Please_check message and stays on this screen.
				if (!NetworkUtil.isConnected(Activity_vocabulary.this)) {
					showMessage(getResources().getString(R.string.Please_check), 1000);
				} else {
					// Online, the study flag is cleared and the audio reading tab is highlighted
					// before the switch.
					AppConfig.setStudyActive(false);
					tabButton.startAnimation(ActivityBase.getClickAnimation());
					audioReadingIcon.setImageResource(R.drawable.audio_reading_blue);
					audioReadingLabel.setTextColor(getResources().getColor(R.color.purple));
					vocabularyIcon.setImageResource(R.drawable.vocabulary);
					vocabularyLabel.setTextColor(getResources().getColor(R.color.gray_line));
					userIcon.setImageResource(R.drawable.user);
					userLabel.setTextColor(getResources().getColor(R.color.gray_line));
					achieveIcon.setImageResource(R.drawable.achieve_icon);
					achieveLabel.setTextColor(getResources().getColor(R.color.gray_line));
					learningIcon.setImageResource(R.drawable.learning_icon);
					learningLabel.setTextColor(getResources().getColor(R.color.gray_line));
					// The 200 ms delay lets the click animation and the new highlight show before
					// the audio reading screen starts with no transition animation.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent audioIntent = new Intent(Activity_vocabulary.this, Activity_audio_reading.class);
							startActivity(audioIntent);
							overridePendingTransition(0, 0);
						}
					}, 200);
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stopping closes the open window at the current whole second, hands it to recordStudyTime
		// with the stored jid and zeroes both bounds.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String    dateNowStr= formatter.format(curDate);
		try{
			long curtime = formatter.parse(dateNowStr).getTime();
			sessionEnd = curtime;
			SharedPreferences settings = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
			String jid = settings.getString("jid", "");
			recordStudyTime(sessionStart, sessionEnd, jid);
			sessionStart = 0L;
			sessionEnd = 0L;
		}
		catch(ParseException ex){ ex.printStackTrace();}
		
		webView.a();
		// Because the activity finishes here, leaving this screen ends it, and coming back builds
		// a new instance through onCreate.
		finish();
	}	
}
