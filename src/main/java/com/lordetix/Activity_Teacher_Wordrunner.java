/*
 * Opens the word runner web app in a full-screen WebView, logged in through a URL that carries the
 * last saved credentials, the class id and a timestamp. onCreate reads the user record and
 * credentials, configures the WebView the same way as the teacher module, and loads the URL
 * directly with no reachability check. Page scripts call Android.gotoquiziiteacher(), which posts
 * message 291 so the handler finishes the activity on the main thread. onKeyDown consumes the back
 * key.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;
import module.indicator.WebViewJavaScriptFunction;

public class Activity_Teacher_Wordrunner extends ActivityBase{

	/**
	 * Becomes true once a page reports 100% progress.
	 */
	boolean loadWebProgressBarboo=false;		

	DBHelper db;	
	LoginBean userdata;
	private LayoutInflater inflater;
	RelativeLayout relativeLayout;
	WebView webView;
	LinearLayout webpager_rel;
	String jsessionid;
	String username;
	String password;
	String unitid;
	String wordrunnerurl="";
	/**
	 * Class id from the user record, sent as a query parameter.
	 */
	private String classId;
	private List<LoginBean> credlist;
	
	/**
	 * JavaScript bridge calls arrive off the main thread, so finishing is routed through this
	 * handler.
	 */
	private Handler handler=new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 291){
				finish();
				Log.e("debug_tag", "gotoquiziiteacher");
			}
		}
	};
	
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mUserPreferences = getSharedPreferences("SESSION", 0);
		jsessionid=mUserPreferences.getString("jid", "");
		
		db=DBHelper.getInstance(Activity_Teacher_Wordrunner.this);
		db.open();
		userdata=db.getUser();
		// Replaced below by the last stored credential when one exists.
		username=userdata.username;
		classId=userdata.classId;
		credlist=db.getCredential();
		if (db.getLang()!=null) {			
			language=db.getLang();
			
		}
		db.close();
		//语言
		if (language != null && language.length()>0) {
			if(language.equalsIgnoreCase("chin")){
				//简体
				setLocale("zh");
			} else {
				//繁體
				setLocale("zh");		}
		}else{
			setLocale("zh");
		}
		inflater =getLayoutInflater() ;
		//布局
		relativeLayout = (RelativeLayout)inflater.inflate(R.layout.activity_teacher_module, null);
		RelativeLayoutwrapper.addView(relativeLayout);	
		LinearLayoutheader.setVisibility(View.GONE);
		lin_bottom.setVisibility(View.GONE);		
		this.webView = (WebView)findViewById(R.id.teacher_webView);
		
		webpager_rel=(LinearLayout)findViewById(R.id.webpager_rel);			
		webpager_rel.setVisibility(View.VISIBLE);			
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.clearMatches();
		webView.clearSslPreferences();
		webView.clearAnimation();
		webView.clearDisappearingChildren();
		webView.clearFocus();
		webView.clearView();
		
		webView.requestFocus();	
		
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setSavePassword(false);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.getSettings().setDomStorageEnabled(true);		
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
		String appCachePath = getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);		
		if (Build.VERSION.SDK_INT >= 17)
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
		    webView.getSettings().setMixedContentMode(0);
		}
		// Loads every link inside this WebView by calling loadUrl and returning true; errors get
		// the default handling.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}			
			
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {					
	        	 // At 100% the overlay is hidden; at any earlier progress with no connection, the
	        	 // WebView is destroyed and the user is logged out.
	        	 if (newProgress == 100) {
	        		 	loadWebProgressBarboo=true;	        		
	        			webpager_rel.setVisibility(View.GONE);
	                 } else if(!NetWorkUtils.hasInternet(Activity_Teacher_Wordrunner.this)) {
	     				webView.destroy();
						NetworkAnomaliesLogout();
	     			}
	        super.onProgressChanged(view, newProgress);
			}
		});		
		// Exposed to page scripts as "Android"; only gotoquiziiteacher does anything.
		webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
			@Override
			public void onJsFunctionCalled(String tag) {}
			@JavascriptInterface
			public void gotoquiziiteacher(){				
				// obtainMessage takes a pooled message, and 291 is the one code the handler acts
				// on.
				Message msg=handler.obtainMessage();	
				msg.what=291;
				handler.sendMessage(msg);
				
				
			}
		}, "Android");		
		
		
		if (credlist!=null && credlist.size()>0){
			username=credlist.get(credlist.size()-1).username;
			password=credlist.get(credlist.size()-1).password;
		}
		
		// Formatting and parsing back truncates now to Time_format's precision; on ParseException,
		// millionSeconds stays 0 and current=0 is sent.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String formattedTime = formatter.format(curDate);
		long millionSeconds=0 ;
		try {
			millionSeconds=formatter.parse(formattedTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Username and password are encoded; classId and the timestamp are appended as they are.
		// The parameters follow "#", so they stay in the fragment for the page's scripts and are
		// not sent in the HTTP request.
		wordrunnerurl=AppConstants.wordrunner+"/#/userCenter?username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&from=1"+"&current="+millionSeconds+"&classId="+classId+"";
		webView.loadUrl(wordrunnerurl);
	}
	
	//屏蔽返回键，其他按键不处理
	   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; other keys return false without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK )) {
		return true; 
		}
		return false;
	}

}
