/*
 * Shows the teacher web page in a full-screen WebView and connects that page's actions to native
 * screens. onCreate reads the session id from preferences and the user, credential and first-login
 * records from DBHelper. It then configures the WebView and builds a login URL. A background HEAD
 * request checks that URL, and the handler either loads it or shows an error and logs out. Links
 * whose scheme ends in "lordetix" are intercepted and dispatched by keyword. The flag field guards
 * most of these actions against repeated taps. Back-key handling and onResume keep the shared
 * timing fields in AppConstants.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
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
import android.widget.Toast;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;
import module.indicator.WebViewJavaScriptFunction;
import module.user.get_default_version;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class Activity_Teacher_Module extends ActivityBase{

	/**
	 * Becomes true once a page reports 100% progress.
	 */
	boolean loadWebProgressBarboo=false;		

	/**
	 * 0 lets an intercepted action run; an action sets it to 1, and a posted task resets it to 0
	 * after 200 ms, so a second tap inside that window is ignored.
	 */
	int flag=0;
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
	/**
	 * Login URL built at the end of onCreate; the handler loads it once the reachability check
	 * reports back.
	 */
	String quiziiurl="";
	private List<LoginBean> credlist;
	private List<LoginBean> credlist_first_login;
	
	/**
	 * Receives the HEAD check result on the main thread. Any value other than 404, including the
	 * -1 that getRespStatus returns on failure, loads quiziiurl, but only while webView has not
	 * been nulled by onDestroy.
	 */
	private Handler handler=new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 404){
				Toast.makeText(Activity_Teacher_Module.this, getResources().getString(R.string.Abnormal_website),
						Toast.LENGTH_LONG).show();
				NetworkAnomaliesLogout();	
			}else if(webView != null){
				webView.loadUrl(quiziiurl);
			}
		}
	};
	/**
	 * "1" when the current username is absent from the first-login records and "0" when present;
	 * it is sent as a query parameter.
	 */
	String isFirstLogin="0";
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mUserPreferences = getSharedPreferences("SESSION", 0);
		jsessionid=mUserPreferences.getString("jid", "");
		
		AppConstants.TopHourRest_before_dialog=true;
		db=DBHelper.getInstance(Activity_Teacher_Module.this);
		db.open();
		// The username from the user record may be replaced below by the last stored credential.
		userdata=db.getUser();
		username=db.getUser().username;
		credlist=db.getCredential();
		credlist_first_login=db.getfirst_login();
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
		// Loading overlay that stays visible until progress reaches 100.
		webpager_rel.setVisibility(View.VISIBLE);			
		// Clears cache, form data, history and SSL choices so each opening starts fresh.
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
		// Removes interfaces that older platform WebViews register on their own, so page scripts
		// reach only the bridges added here.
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
		// Forces network loads even though the app cache is enabled above.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);		
		if (Build.VERSION.SDK_INT >= 17)
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
		    // Mode 0 allows HTTP resources inside HTTPS pages.
		    webView.getSettings().setMixedContentMode(0);
		}
		// A WebView keeps one client, so the setWebViewClient call below replaces this one.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}});
		
		
		
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {					
	        	 // At 100% the overlay is hidden; at any earlier progress with no connection, the
	        	 // WebView is destroyed and the user is logged out.
	        	 if (newProgress == 100) {
	        		 	loadWebProgressBarboo=true;	        		
	        			webpager_rel.setVisibility(View.GONE);
	                 } else if(!NetWorkUtils.hasInternet(Activity_Teacher_Module.this)) {
	     				webView.destroy();
						NetworkAnomaliesLogout();
	     			}
	        super.onProgressChanged(view, newProgress);
			}
		});		
		webView.setWebViewClient(new WebViewClient(){
			@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				if(url.contains("lordetix")){	
					String duankou=duanlkou(url);
					if(duankou != null && duankou.equals("lordetix")){
						if(url.contains("copy")){
							String ContentShear=url.substring(url.indexOf("=")+1, url.length());
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(ContentShear);
							Toast.makeText(Activity_Teacher_Module.this, getResources().getString(R.string.copy_OK),
									Toast.LENGTH_LONG).show();
						}else if(url.contains("showWordDetail")){
							if(flag==0){
								String ID=url.substring((url.indexOf("=")+1), url.length());
								if(ID.length()>0){
									Intent i = new Intent(Activity_Teacher_Module.this, Activity_Teacher_Details_Word.class);
									i.putExtra("wordid", ID);
									startActivity(i);	
								}else{
									Toast.makeText(Activity_Teacher_Module.this, getResources().getString(R.string.Without_this_word),
											Toast.LENGTH_LONG).show();
								}
								
									flag = 1;
									// This runs on the UI thread, so the reset is posted to the
									// main looper.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											flag = 0;
										}
									}, 200);
							}
						}else if(url.contains("logout")){
							if(flag==0){
								alertLogout(getResources().getString(R.string.logoutMessage));
									flag = 1;
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											flag = 0;
										}
									}, 200);
							}
						}else if(url.contains("gotoStudentModel")){	
							if(flag==0){
								AppConstants.boolean_dialog_switch=false;
								
								new get_default_version(Activity_Teacher_Module.this,jsessionid ).execute();
								flag = 1;
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											flag = 0;
										}
									}, 200);								
							}	
						}else if(url.contains("modifyPassword")){
							// The local password shadows the field, which keeps its old value.
							// onCreate later reads the last credential entry, and this branch has
							// no flag guard.
							String password=url.substring(url.indexOf("=")+1, url.length());							
							DBHelper db = DBHelper.getInstance(Activity_Teacher_Module.this);
							db.open();
							db.addCredentials(username, password);
							db.close();
						}else if(url.contains("gotowordrunnerteacher")){
							if(flag==0){
								Intent intent=new Intent(Activity_Teacher_Module.this,Activity_Teacher_Wordrunner.class);
								startActivity(intent);
								flag = 1;
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										flag = 0;
									}
								}, 200);								
								}
						}else if(url.contains("zidongpigai")){
							if(flag==0){
								// The text after the first "=" is passed on as the "URL" extra.
								String AutomaticCorrecting=url.substring(url.indexOf("=")+1, url.length());
								
								Intent intent=new Intent(Activity_Teacher_Module.this,Activity_Teacher_Automatic_Correcting.class);
								intent.putExtra("URL", AutomaticCorrecting);
								startActivity(intent);
								flag = 1;
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										flag = 0;
									}
								}, 200);								
							}
						}else if(url.contains("gotoJzLordetix")){
							if(flag == 0){
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								// Opens the teaching centre in an external browser chosen by the
								// user, built from MAIN_URL and AppConstants.userID.
								String webviewurl = AppConstants.MAIN_URL + "math/teaching_center" + "?" +
										"userId=" +AppConstants.userID;
								Uri content_url = Uri.parse(webviewurl);
								intent.setData(content_url);
								startActivity(Intent.createChooser(intent, "请选择浏览器"));
								flag = 1;
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										flag = 0;
									}
								}, 200);								
							}							
						}						
						return true;
					}
				}	
				// Any other URL gets the default handling, so the WebView loads it itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
		// Page scripts call myObj.firstLoginCheck(), which runs on a WebView background thread. It
		// stores username with the current password field in the first-login table, so the next
		// onCreate sends isFirstLogin "0".
		webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
			@Override
			public void onJsFunctionCalled(String tag) {}
			@JavascriptInterface
			public void firstLoginCheck(){	
				Log.e("debug_tag", "firstLoginCheck"+username);
				DBHelper db = DBHelper.getInstance(Activity_Teacher_Module.this);
				db.open();		
					db.addfirst_login(username, password);
				db.close();				
			}
		}, "myObj");
		
		// The last stored credential overrides the username taken from the user record.
		if (credlist!=null && credlist.size()>0){
			username=credlist.get(credlist.size()-1).username;
			password=credlist.get(credlist.size()-1).password;
		}
		if (credlist_first_login!=null && credlist_first_login.size()>0){
			// Breaks with "0" at the first match; otherwise the last iteration leaves "1". For
			// example, with the list [a, b] and username b, "1" is set and then "0".
			for(int i=0;i<credlist_first_login.size();i++){
				if(credlist_first_login.get(i).username.equals(username)){
					isFirstLogin="0";		
					break;	
				}else{
					isFirstLogin="1";					
				}
			}
		}else{
			isFirstLogin="1";					
		}
				
		// Keeps the text after the first "="; "JSESSIONID=abc" gives "abc", a string without "="
		// is kept whole, and an empty one stays empty.
		int from=jsessionid.indexOf('=');
		String sessionId=jsessionid.substring(from+1, jsessionid.length());
		// Username and password are URI-encoded; sessionId and isFirstLogin are appended as they
		// are.
		quiziiurl=AppConstants.MAIN_URL+"apph5/teacher/?"+"j_username="+Uri.encode(username)+"&j_password="+Uri.encode(password)+"&sessionId="+sessionId+"&isFirstLogin="+isFirstLogin+"";
		// Network calls are not allowed on the main thread, so the check runs here. A non-404
		// result sends a message with what 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				if(getRespStatus(quiziiurl)==404){
					msg.what=404;					
				}
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	/**
	 * 对一个网站发起请求，返回HTTP响应代码
	 */
	private int getRespStatus(String url) {
		// Stays -1 when execute throws IOException. Each call makes its own client and shuts down
		// its connection manager in finally.
		int status = -1;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpHead head = new HttpHead(url);
			HttpResponse resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return status;
	}
	/**
	 * Time of the previous back release, used for the 800 ms double-press check.
	 */
	private long firstTime = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With history, a release goes back; without it, the activity destroys the WebView,
		// submits the timing and finishes. Separately, a release within 800 ms of the previous one
		// also submits and finishes, while a slower release only updates firstTime and consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				webView.destroy();
				// Formatting and parsing back with Time_format truncates the current time to that
				// pattern's precision.
				SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
				Date curDate = new Date(System.currentTimeMillis());
				String formattedTime = formatter.format(curDate);
				try {
					long OperationStarttime=formatter.parse(formattedTime).getTime();
					long Starttime=AppConstants.OperationStarttime;
					long endtime=OperationStarttime;
					SharedPreferences mUserPreferences = getSharedPreferences("SESSION", 0);
					String sessionid=mUserPreferences.getString("jid", "");
					
					// Submits the span from AppConstants.OperationStarttime to now, tagged
					// "NOnew", with the stored username and the current session id.
					Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username,sessionid);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				finish();
			}
			
			long secondTime = System.currentTimeMillis();     
			if (secondTime - firstTime > 800) {  
				firstTime = secondTime;//更新firstTime  
	            return true;  
	        } else {
				webView.destroy();
				SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
				Date curDate = new Date(System.currentTimeMillis());
				String formattedTime = formatter.format(curDate);
				try {
					long OperationStarttime=formatter.parse(formattedTime).getTime();
					long Starttime=AppConstants.OperationStarttime;
					long endtime=OperationStarttime;
					SharedPreferences mUserPreferences = getSharedPreferences("SESSION", 0);
					String sessionid=mUserPreferences.getString("jid", "");
					Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username,sessionid);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				finish();  
	        } 
		}
		return super.onKeyUp(keyCode, event);		
	}
	//取出"://"前的八个字符（协议名 lordetix）
	public String duanlkou(String url){		
		String newurl;
		int urlend= url.indexOf("://");				
		if(urlend >= 8){
			newurl=url.substring(urlend-8, urlend);
		}else{
			return null;
		}
		return newurl;		
	}
	@Override
	protected void onResume() {
		// When both shared timestamps are set, only the end time moves to now. Otherwise start,
		// end and endOK are all set to now and serverStarttimeTask("home", "0") is started.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String formattedTime = formatter.format(curDate);
		try {
			long Operationendtime=formatter.parse(formattedTime).getTime();
			if(AppConstants.OperationStarttime!=0 && AppConstants.Operationendtime!=0){
				AppConstants.Operationendtime=Operationendtime;
			}else{
				AppConstants.setStarttime(Operationendtime);
				AppConstants.setendtime(Operationendtime);
				AppConstants.setendtimeOK(Operationendtime);
				new serverStarttimeTask("home", "0").execute();	
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field stops the handler from loading into a destroyed view if the check
		// returns late.
		if (webView != null) {
            webView.destroy();
            webView = null;
        }
	}

}
