/*
 * Hosts the page at AppConstants.ZYZS_URL in a WebView inside the base layout and records how long
 * the user works in it as module "17". onResume opens a timing session and onStop closes it; each
 * touch either extends the session or, after more than five idle minutes, closes it capped at five
 * minutes past the last activity and opens a new one. Submittimes writes each record through
 * DBHelper and, for closing states, uploads the records returned by GET_TABLE_MODULE_TIME_OK, one
 * SubmittimeTasks each. A JavaScript bridge named "lordetix" lets the page close the activity, and
 * the back icon asks a loaded page to go back through jsGoBack.
 */
package com.lordetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import module.indicator.WebViewJavaScriptFunction;
import module.user.JsonParser;
import module.user.ModuleTime;

public class Activity_Automatic_Correcting extends ActivityBase{

private LayoutInflater inflater;
WebView webView;
RelativeLayout relativeLayout ;
RelativeLayout realout;
private ProgressBar loadWebProgressBar;
private List<LoginBean> credlist;
/**
 * Becomes true once progress reaches 100; decides whether the back icon delegates to the page or
 * just finishes.
 */
boolean loadWebProgressBarboo=false;
LoginBean userdata;
DBHelper db;
/**
 * Start and end, in epoch milliseconds, of the open session; zero means no session is open.
 */
private long OperationStarttime = 0;
private long Operationendtime = 0;
/**
 * 1000 * 60 * 5 = 300000 ms; a longer gap between activities counts as idle.
 */
private long OperationInterval = 1000*60*5;
private long exitTime = 0;
@Override

protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
db = DBHelper.getInstance(this);
db.open();
userdata = db.getUser();
credlist = db.getCredential();
db.close();
setLocale("zh");
inflater = getLayoutInflater();
relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_automatic_correcting, null);
RelativeLayoutwrapper.addView(relativeLayout);
lin_bottom.setVisibility(View.GONE);
textViewheader.setText(getResources().getString(R.string.automatic_correcting));
webView = (WebView)findViewById(R.id.webView);
loadWebProgressBar = (ProgressBar) findViewById(R.id.vocabulary_loadWebProgressBar);
loadWebProgressBar.setVisibility(View.VISIBLE);
realout =(RelativeLayout)findViewById(R.id.realout);
WebSettings setting = webView.getSettings();
webView.getSettings().setSavePassword(false);
// 隐藏域
webView.removeJavascriptInterface("searchBoxJavaBridge_");
webView.removeJavascriptInterface("accessibility");
webView.removeJavascriptInterface("accessibilityTraversal");
webView.getSettings().setSavePassword(false);
webView.getSettings().setTextZoom(100);
webView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
webView.getSettings().setAppCacheMaxSize(8*1024*1024);
//设置缓存路径，此路径为应用本地路径，注意保护隐私，不要将敏感信息写入此路径
String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
webView.getSettings().setAppCachePath(appCachePath);
//开启Application Cache存储机制
webView.getSettings().setAppCacheEnabled(true);
webView.getSettings().setAllowFileAccess(true); // Enable File System
// With LOAD_NO_CACHE the page is fetched from the network each time even though the app cache is
// enabled.
setting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式

if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
}
if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
}
webView.setWebViewClient(new WebViewClient() {

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
// Loads every link in this WebView instead of handing it to another app; returning true marks it
// handled.
view.loadUrl(url);
return true;
}
});

webView.setWebChromeClient(new WebChromeClient() {
@Override
public void onProgressChanged(WebView view, int newProgress) {

// At 100 the bar hides; below 100 with no connection the WebView is destroyed and the activity
// closes.
if(newProgress == 100){

loadWebProgressBarboo=true; // 页面已加载完

loadWebProgressBar.setVisibility(View.GONE);

}else if(!NetWorkUtils.hasInternet(Activity_Automatic_Correcting.this)){

webView.destroy();

Activity_Automatic_Correcting.this.finish();

}else{

loadWebProgressBar.setProgress(newProgress);

}

super.onProgressChanged(view, newProgress);

}
});
webView.setOnTouchListener(new View.OnTouchListener() {
@Override
public boolean onTouch(View v, MotionEvent event) {
switch (event.getAction()){
case MotionEvent.ACTION_DOWN:
// The time is formatted and parsed back with AppConstants.Time_format, so stored times keep only
// the precision that format holds.
SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
Date curDate = new Date(System.currentTimeMillis());//获取当前时间
String str = formatter.format(curDate);
try {
long millionSeconds = formatter.parse(str).getTime();
// No open session (first touch, or after onStop reset both to zero): start one now and fetch the
// server start time.
if(Operationendtime ==0||OperationStarttime == 0){
OperationStarttime = millionSeconds;
Operationendtime = millionSeconds ;
new serverStarttimeTask("other", "17").execute();
}else{
// Example: last activity 10:00, touch at 10:04 is within five minutes, so end becomes 10:04 with
// state "0"; a touch at 10:07 instead closes at 10:05 with state "2" and a new session starts at
// 10:07.
if(millionSeconds-Operationendtime<=OperationInterval){
Operationendtime = millionSeconds;
Submittimes(OperationStarttime, Operationendtime,"0",0);
}else{
Operationendtime = Operationendtime + OperationInterval;
Submittimes(OperationStarttime, Operationendtime,"2",millionSeconds);
new serverStarttimeTask("other", "17").execute();
}
}

} catch (ParseException e) {
e.printStackTrace();
}

break;
}
// Returning false lets the WebView still handle the touch.
return false;
}
});

webView.loadUrl(AppConstants.ZYZS_URL);
// Registered under "lordetix"; on API 17 and later only @JavascriptInterface methods are callable
// from the page.
webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
@Override
public void onJsFunctionCalled(String tag) {
}
@JavascriptInterface
public void closePage() {
Activity_Automatic_Correcting.this.finish();

}

@JavascriptInterface
public void changeTitle(final String title) {
runOnUiThread(new Runnable() {
@Override
public void run() {
}
});
}
}, "lordetix");



imageViewback.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
// A second tap within 2000 ms finishes at once; in every case, 200 ms later the page's jsGoBack
// runs if loading finished, otherwise the activity finishes.
if((System.currentTimeMillis() - exitTime) > 2000){
exitTime = System.currentTimeMillis();
}else{
finish();
}
imageViewback.startAnimation(startBlicking1());
Handler handler = new Handler();
handler.postDelayed(new Runnable() {
@Override
public void run() {
if(loadWebProgressBarboo){ // 判断是否加载完毕
webView.loadUrl("javascript:jsGoBack()");
}else{
finish();
}
}
}, 200);

}
});
}

@Override
protected void onResume() {
SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
Date curDate = new Date(System.currentTimeMillis());//获取当前时间
String str = formatter.format(curDate);
SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.Time_format);
try {
// Each resume opens a fresh session at the current time and requests the server start time again.
OperationStarttime = sdf.parse(str).getTime();
Operationendtime =OperationStarttime ;
new serverStarttimeTask("other", "17").execute();
} catch (ParseException e) {
e.printStackTrace();
}

super.onResume();
}
@Override
protected void onStop() {
SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
Date curDate = new Date(System.currentTimeMillis());//获取当前时间
String str = formatter.format(curDate);
try {
// End becomes now if within five minutes of the last activity, otherwise last activity plus five
// minutes, so longer idle time is not counted.
if(formatter.parse(str).getTime()-Operationendtime<=OperationInterval){
Operationendtime = formatter.parse(str).getTime();
}else{
Operationendtime = Operationendtime + OperationInterval;
}
// State "1" closes the session; Submittimes then resets both times to zero.
Submittimes(OperationStarttime, Operationendtime,"1",0);
} catch (ParseException e) {
e.printStackTrace();
}

super.onStop();
}
/**
 * sum is the state code ("0" extend, "1" stop, "2" idle split); millionSeconds is the touch time
 * that opens the next session for "2", otherwise 0.
 */
private void Submittimes(long Starttime,long endtime,String sum,long millionSeconds) {
ModuleTime Moduletime ;
DBHelper db = DBHelper.getInstance(this);
db.open();
LoginBean data = db.getUser_default();
Moduletime = new ModuleTime();
Moduletime.userId = AppConstants.ID;
Moduletime.moduleId = "17";
Moduletime.unitId = data.unitId;
// Module 17's server start time held in AppConstants, stored as a string.
Moduletime.serverStartTime = AppConstants.serverStarttime17+"";
Moduletime.endTime = endtime+"";
// Whole seconds by integer division, e.g. 299999 ms gives "299".
Moduletime.duration = (endtime-Starttime)/1000+"";
Moduletime.appVersion = AppConstants .appVersion;
Moduletime.state = sum;
// The record is written first; uploads below happen only for states "1" and "2".
db.UPDATE_TABLE_NEW_GUIDANCE(Moduletime);
db.close();
// Without a connection only a toast is shown and nothing is uploaded; the session is reset to zero
// either way.
if(sum.equals("1")){ // 在应用内时间设为0
if(!NetWorkUtils.hasInternet(this)){
showToast(getResources().getString(R.string.Please_check),Toast.LENGTH_LONG);	}else{
List<ModuleTime> Moduletime_list = new ArrayList<ModuleTime>();
db = DBHelper.getInstance(this);
db.open();
Moduletime_list = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
db.close();
if(Moduletime_list!=null&&Moduletime_list.size()>0){
for (int i = 0; i < Moduletime_list.size(); i++) {
new SubmittimeTasks(Moduletime_list.get(i)).execute();
}
}
}
OperationStarttime  = 0;
Operationendtime = 0;
}
// The idle split opens the next session at the touch time; the non-zero check skips this when no
// touch time was passed.
if(sum.equals("2")&&millionSeconds!=0){ // 传计时器的时间
OperationStarttime  = millionSeconds;
Operationendtime = millionSeconds;
if(!NetWorkUtils.hasInternet(this)){
showToast(getResources().getString(R.string.Please_check),Toast.LENGTH_LONG);

}else{
List<ModuleTime> Moduletime_list = new ArrayList<ModuleTime>();
db = DBHelper.getInstance(this);
db.open();
Moduletime_list = db.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
db.close();
if(Moduletime_list!=null&&Moduletime_list.size()>0){
for (int i = 0; i < Moduletime_list.size(); i++) {

new SubmittimeTasks(Moduletime_list.get(i)).execute();
}
}
}

}
}
/**
 * One task per record: the session id is read in onPreExecute and passed with the record to
 * JsonParser.new_Uploaddata_time in doInBackground.
 */
private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
String sessionid ;
ModuleTime Moduletime;
public SubmittimeTasks(ModuleTime Moduletime) {
this.Moduletime = Moduletime;
}
@Override
protected void onPreExecute() {
SharedPreferences sp = getSharedPreferences("SESSION",Context.MODE_PRIVATE);
// Empty string when no session id has been stored.
sessionid = sp.getString("jid","");
super.onPreExecute();
}
@Override
protected Void doInBackground(Void... params) {
JsonParser.new_Uploaddata_time(Moduletime,sessionid,Activity_Automatic_Correcting.this);
return null;
}
@Override
protected void onPostExecute(Void result) {
super.onPostExecute(result);
}

}
}
