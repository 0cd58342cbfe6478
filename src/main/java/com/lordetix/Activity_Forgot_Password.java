/*
 * Drives a two-step password recovery screen: the user enters a username and phone number to
 * request an SMS code, then submits that code to be forwarded to the reset screen. Requesting a
 * code chains three background tasks: ListUrlTaskss loads the global server list into list_url,
 * ListURLSTask finds this user's server in it and stores the resulting addresses, then
 * obtainverification asks that server to send the code. Confirming runs Messageauthentication
 * against the same AppConstants.MAIN_URL, so it only works after a lookup has filled it. A worker
 * thread and the handler share obtain_time, boolhandlermic and countdown_run to run the resend
 * countdown, and the customer service numbers are loaded into four tappable labels when the screen
 * opens.
 */
package com.lordetix;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.MyHttpUtils;
import module.db.DBHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Forgot_Password extends SystemAtivity{
	EditText ed_Verification_code, ed_phone_number ,ed_uesrname;
	TextView tv_obtain;
	/**
	 * Seconds left before another code may be requested; set to 300 on a successful send and
	 * lowered by one on each handler tick.
	 */
	int  obtain_time;
	/**
	 * username and phone_number are captured when a code is requested, and phone_obtain holds the
	 * typed code; all are later sent by Messageauthentication.
	 */
	String phone_number, username ,phone_obtain;
	TextView  tv_determine; 
	LinearLayout progressBar_login;
	ImageView imageViewback;
	TextView tv_number1, tv_number2, tv_number3, tv_number4;
	/**
	 * Gate for the request button: cleared when a request starts and set again on each failure
	 * path or when the countdown reaches zero, so one request runs at a time.
	 */
	boolean obtain_bool = true;
	/**
	 * Filled by ListUrlTaskss and read by ListURLSTask, so the lookup only sees server entries if
	 * the first task parsed its response.
	 */
	private List<ServerInformationData> list_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		progressBar_login = (LinearLayout) findViewById(R.id.progressBar_login);
		progressBar_login.setVisibility(View.GONE);
		
		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				// Clearing the flag makes the countdown thread's loop exit before the screen
				// closes.
				boolhandlermic = false;
				finish();
			}
		});
		tv_determine = (TextView) findViewById(R.id.tv_determine);
		tv_determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty base address means no user lookup has succeeded yet; the toast tells
				// the user to request a code first.
				if(AppConstants.MAIN_URL==null || AppConstants.MAIN_URL.length()<=0){
					Toast.makeText(Activity_Forgot_Password.this, "请先获取验证码", Toast.LENGTH_LONG).show();
				}else{	
					next_step();					
				}
			}
		});
		ed_uesrname= (EditText) findViewById(R.id.ed_uesrname); 
		ed_phone_number= (EditText) findViewById(R.id.ed_phone_number); 	
		ed_Verification_code = (EditText) findViewById(R.id.ed_Verification_code);
		tv_obtain= (TextView) findViewById(R.id.tv_obtain);
		tv_obtain.setText(getResources().getString(R.string.Get_verification_code));
		obtain_bool = true;
		tv_obtain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap while a request or countdown is active only shows the please-later
				// toast.
				if(obtain_bool){
					obtain_bool = false;
					obtain();					
				}else{
					Toast.makeText(Activity_Forgot_Password.this,getResources().getString(R.string.please_later), Toast.LENGTH_LONG).show();
				}
			}
		});
		tv_number1= (TextView) findViewById(R.id.tv_number1);
		tv_number2= (TextView) findViewById(R.id.tv_number2);
		tv_number3= (TextView) findViewById(R.id.tv_number3);
		tv_number4= (TextView) findViewById(R.id.tv_number4);
		tv_number1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each label dials whatever text showServeicePhone put in it; a label left empty
				// does nothing when tapped.
				if(tv_number1.getText()!=null && tv_number1.getText().length()>0){
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tv_number1.getText()));
					startActivity(intent);
				}
			}
		});
		tv_number2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tv_number2.getText()!=null && tv_number2.getText().length()>0){
					Intent intent = new Intent(Intent.ACTION_DIAL);		
					intent.setData(Uri.parse("tel:" + tv_number2.getText()));
					startActivity(intent);
				}
			}
		});
		tv_number3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tv_number3.getText()!=null && tv_number3.getText().length()>0){
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tv_number3.getText()));
					startActivity(intent);
				}
			}
		});
		tv_number4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tv_number4.getText()!=null && tv_number4.getText().length()>0){
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tv_number4.getText()));
					startActivity(intent);
				}
			}
		});		
		// When a customer service value is already held (and is not the literal "null" text), it
		// is used directly; otherwise the global list is fetched first to find it.
		if(AppConstants.CUSTOMER_SERVICE_NUMBER!=null && AppConstants.CUSTOMER_SERVICE_NUMBER.length()>0 && !AppConstants.CUSTOMER_SERVICE_NUMBER.equals("null")){					
			new showServeicePhone().execute();
		}else{
			new showServeicePhone_KFFWDH().execute();
		}		
	}
	/**
	 * Validates input before confirming the code. The phone number is read again here, so it can
	 * differ from the one the code was sent to, but the username captured by obtain() is not read
	 * again.
	 */
	private void next_step() {
		phone_number = ed_phone_number.getText().toString();
		if(isMobileNO(phone_number)){
			if (!NetWorkUtils.hasInternet(Activity_Forgot_Password.this)) {
				Toast.makeText(Activity_Forgot_Password.this, getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
			}else{
				phone_obtain = ed_Verification_code.getText().toString();
				if(phone_obtain!=null && phone_obtain.length()>0){
					progressBar_login.setVisibility(View.VISIBLE);
					new Messageauthentication().execute();
				}else{
					Toast.makeText(Activity_Forgot_Password.this, getResources().getString(R.string.Please_correct_verification_code), Toast.LENGTH_LONG).show();
				}				
			}
		}else{
			Toast.makeText(Activity_Forgot_Password.this, getResources().getString(R.string.Please_correct_phonenumber), Toast.LENGTH_LONG).show();
			ed_phone_number.setText("");
		}
	}
	/**
	 * Checks the username, phone format and network in that order before starting the lookup
	 * chain; every early exit sets obtain_bool again so the button works.
	 */
	private void obtain() {		
		phone_number = ed_phone_number.getText().toString();
		username = ed_uesrname.getText().toString();
		if(username!=null && username.length()>0){
			if(isMobileNO(phone_number)){
				if (!NetWorkUtils.hasInternet(Activity_Forgot_Password.this)) {
					Toast.makeText(Activity_Forgot_Password.this, getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
					obtain_bool = true;
				}else{
					progressBar_login.setVisibility(View.VISIBLE);
					list_url=new ArrayList<ServerInformationData>();
					new ListUrlTaskss(username).execute();
				}
			}else{
				Toast.makeText(Activity_Forgot_Password.this, getResources().getString(R.string.Please_correct_phonenumber), Toast.LENGTH_LONG).show();
				ed_phone_number.setText("");
				obtain_bool = true;
			}			
		}else{
			obtain_bool = true;
			Toast.makeText(Activity_Forgot_Password.this, getResources().getString(R.string.Activity_new_user_username), Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * First step of a code request: loads the server list that ListURLSTask matches against.
	 */
	public class ListUrlTaskss extends AsyncTask<Void, Void, Void>{
		String usernames="";	
		public ListUrlTaskss(String username){
			usernames=username;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The same global list request used by showServeicePhone_KFFWDH; each array element
			// supplies value, name, gkey and engineUrl.
			String URL = AppConstants.MAIN_URL3+"global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {					
				JSONObject jobj = new JSONObject(json);
				JSONArray ja=jobj.getJSONArray("data");
				// The list is replaced only after the data array is read, so if the response
				// cannot be parsed the empty list from obtain() stays in place.
				list_url=new ArrayList<ServerInformationData>();
				for (int i = 0; i < ja.length(); i++) {
					ServerInformationData serverInformationData=new ServerInformationData();
					JSONObject jc = ja.getJSONObject(i);

					String value=jc.getString("value");
					String name=jc.getString("name");
					String gkey=jc.getString("gkey");
					String engineUrl=jc.getString("engineUrl");

					serverInformationData.setGkey(gkey);
					serverInformationData.setName(name);
					serverInformationData.setValue(value);
					serverInformationData.setEngineUrl(engineUrl);
					list_url.add(serverInformationData);					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs even when the fetch failed; ListURLSTask then finds no match and reports an
			// unknown user.
			new ListURLSTask(usernames).execute();
		}
	}
	
	/**
	 * Second step: looks up the user's serverCode and resolves it, plus several fixed keys, into
	 * addresses from list_url.
	 */
	public class ListURLSTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The text "null" marks a value that was not found, and onPostExecute tests MAIN_URL
		 * against it to decide success.
		 */
		private String MAIN_URL = "null", MEMO_URL = "null", LOGIN_FROM = "null",
				RESOURCE_URL = "null", VBCP_URL = "null", UPDATE_APP = "null", serverCode = "",
				WEIYUPIAN_DATA="null",Customer_service_number="null";
		private String username="";	
		public ListURLSTask(String username){
			this.username=username;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.MAIN_URL3;
			String json = MyHttpUtils.getTextFromUrl(Url+"userQuery/loadUserByName?data={\"userName\":\"" + username
					+ "\"}");
			try {
				JSONObject jobj = new JSONObject(json);	
				JSONObject ja=jobj.getJSONObject("results");
				// Used when the user record has no userFrom field.
				String userFrom = "2";	
				serverCode = ja.getString("serverCode");
				if (ja.has("userFrom")) {
					userFrom = ja.getString("userFrom");
				}			
				// Every entry is checked against every key, so when a key appears more than once
				// the last matching entry wins. The user's own server is matched by serverCode,
				// and the other values by fixed literal keys.
				for (ServerInformationData data:list_url) {
					if (data.getGkey().equals(serverCode)) {
						MAIN_URL = data.getValue();
						MEMO_URL = data.getEngineUrl();							
					}
					if (data.getGkey().equals("ZYFB")) {
						RESOURCE_URL = data.getValue();						
					}
					if (data.getGkey().equals("CHJS")) {
						VBCP_URL = data.getValue();						
					}
					if (data.getGkey().equals("GXDZ")) {
						UPDATE_APP = data.getValue();						
					}	
					if (data.getGkey().equals("WYPGD")) {
						WEIYUPIAN_DATA = data.getValue();						
					}
					if (data.getGkey().equals("KFFWDH")) {
						Customer_service_number = data.getValue();						
					}							
				}
				// Only reached when parsing succeeds; on a failure LOGIN_FROM stays "null".
				LOGIN_FROM = userFrom;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// No entry matched serverCode, either because the user is unknown or because a request
			// failed, so the flow stops here and the button is enabled again.
			if (MAIN_URL.equals("null")) {
				progressBar_login.setVisibility(View.GONE);
				obtain_bool = true;
				Toast.makeText(Activity_Forgot_Password.this, R.string.Activity_login_no_username, Toast.LENGTH_LONG).show();
			} else {
				// The addresses are published globally and saved under this username before the
				// code request, which reads AppConstants.MAIN_URL.
				ModificationURL(MAIN_URL,MEMO_URL,LOGIN_FROM,RESOURCE_URL,VBCP_URL,UPDATE_APP,serverCode,WEIYUPIAN_DATA ,Customer_service_number);										
				DBHelper db = DBHelper.getInstance(Activity_Forgot_Password.this);
				db.open();
				db.addSERVER_URL(
						username,
						MAIN_URL,
						MEMO_URL,
						LOGIN_FROM,
						RESOURCE_URL,
						VBCP_URL,
						UPDATE_APP,
						serverCode,
						WEIYUPIAN_DATA,
						Customer_service_number);
				db.close();
				new obtainverification().execute();									
			}
		}
	}
	/**
	 * Passes the addresses to AppConstants only when a real main address was found.
	 */
	public void ModificationURL(String MAIN_URL, String MEMO_URL, String LOGIN_FROM, String RESOURCE_URL, String VBCP_URL, String UPDATE_APP, String serverCode,String WEIYUPIAN_DATA,String Customer_service_number){
		if (!MAIN_URL.equals("null")) {		
			AppConstants.setMAIN_URL(MAIN_URL,MEMO_URL,LOGIN_FROM,RESOURCE_URL,VBCP_URL,UPDATE_APP,serverCode,WEIYUPIAN_DATA ,Customer_service_number);			
		}
	}
	/**
	 * Last step of a code request: asks the user's server to send an SMS code to phone_number.
	 */
	public class obtainverification extends AsyncTask<Void, Void, Void>{	              
		String isSuccess,message;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
		}

		@Override
		protected Void doInBackground(Void... params) {

			String getUrl = AppConstants.MAIN_URL+"signup/registerPhoneVerification";
			HttpPost getMethod = new HttpPost(getUrl);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();				
			formparams.add(new BasicNameValuePair("phoneNumber", phone_number));	
			// The type field sends the fixed value "password" with the request.
			formparams.add(new BasicNameValuePair("type","password"));
			try {
				getMethod.setHeader("Content-Type",	"application/x-www-form-urlencoded; charset=utf-8");
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");							
				getMethod.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils
						.toString(response.getEntity());				  				  
				JSONObject jo = new JSONObject(result);						

				if(jo.has("isSuccess")){
					isSuccess = jo.getString("isSuccess");
				}
				if(jo.has("message")){
					message = jo.getString("message");
				}										
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}			
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_login.setVisibility(View.GONE);
			// Only the string "1" in isSuccess counts as sent; a missing field, a failed request
			// or any other value takes the error branch.
			if("1".equals(isSuccess)){
				// With 300 seconds and one tick per second, the button stays locked for about five
				// minutes: the label reads 300s, then 299s, and so on down to 1s.
				obtain_time = 300;
				tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_message);
				tv_obtain.setText(getResources().getString(R.string.To_obtain)+obtain_time+"s");
				// A thread is started only if none is running; a resend while boolhandlermic is
				// still true reuses the existing ticker.
				if(!boolhandlermic){
					boolhandlermic = true;
					// Each new countdown takes a fresh token, so any older thread still sleeping
					// sees a different countdown_run and stops instead of sending extra ticks.
					final int run = ++countdown_run;
					new Thread() {
						public void run() {
							// Runs until the handler clears the flag at zero, a newer countdown starts,
							// or the screen is left through back, the back icon or a successful reset.
							while (boolhandlermic && run == countdown_run) {
								try {
									Thread.sleep(1 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = handler.obtainMessage();
								msg.what = 0x123;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}							
			}else{
				// Falls back to the generic check-network text when the server gave no message.
				obtain_bool = true;
				Toast.makeText(Activity_Forgot_Password.this, message != null ? message
						: getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
			}
		}
	}
	// Counts down the resend timer once per second while it is running
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x123:
				// The decrement happens even when boolhandlermic is false, but the label only
				// changes while the flag is set. When the count reaches 0 the flag is cleared,
				// which also ends the thread's loop.
				obtain_time = obtain_time - 1;
				if(obtain_time == 0 && boolhandlermic){
					boolhandlermic = false;
					tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_green);
					tv_obtain.setText(getResources().getString(R.string.To_obtain));
					obtain_bool = true;
				}else{
					if(boolhandlermic){
						tv_obtain.setText(getResources().getString(R.string.To_obtain)+obtain_time+"s");
					}					
				}

				break;				
			}
		};
	};
	/**
	 * Accepts exactly 11 digits starting with 1: "13812345678" passes, "23812345678" fails on the
	 * first digit, and "1381234567" fails with only 10 digits.
	 */
	public static boolean isMobileNO(String mobiles){				
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches()+"---");
		return m.matches();		
	}

	/**
	 * True while a countdown thread should keep ticking; cleared at zero, on back, on the back
	 * icon and after a successful reset.
	 */
	boolean boolhandlermic = false;
	/**
	 * Incremented for each countdown started; compared by the worker thread to detect that it has
	 * been replaced.
	 */
	int countdown_run;
	/**
	 * A single back press stops the countdown before finishing; held repeats go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			boolhandlermic = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);	
	}
	/**
	 * Used when no customer service value is held yet: finds the KFFWDH entry in the global list,
	 * stores its value, then loads the numbers from it.
	 */
	public class showServeicePhone_KFFWDH extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL3+"global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {					
				JSONObject jobj = new JSONObject(json);
				JSONArray ja=jobj.getJSONArray("data");
				// This also resets the shared list_url, which ListURLSTask reads during a code
				// request.
				list_url = new ArrayList<ServerInformationData>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jc = ja.getJSONObject(i);					
					if(jc.getString("gkey").equals("KFFWDH")){								
						AppConstants.CUSTOMER_SERVICE_NUMBER = jc.getString("value");	
						Log.e("manman", AppConstants.CUSTOMER_SERVICE_NUMBER);
					}					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
			// Runs even if no KFFWDH entry was found, so showServeicePhone may read an unset value
			// and simply show nothing.
			new showServeicePhone().execute();
		}
	}
	/**
	 * Fetches a JSON array from the customer service value and collects each element's phone
	 * field.
	 */
	public class showServeicePhone extends AsyncTask<Void, Void, Void>{	
		List<String> showServeicePhone;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
		}

		@Override
		protected Void doInBackground(Void... params) {
			showServeicePhone = new ArrayList<String>();
			// The stored customer service value is used as the address to fetch.
			String json = MyHttpUtils.getTextFromUrl(AppConstants.CUSTOMER_SERVICE_NUMBER);
			try {					
				JSONArray ja = new JSONArray(json);					
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jc = ja.getJSONObject(i);								
					if(jc.has("phone")){	
						showServeicePhone.add(jc.getString("phone"));						
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty result leaves all four labels unchanged. Otherwise the first four phones
			// are shown underlined, in order, and any beyond the fourth are ignored.
			if(showServeicePhone!=null && showServeicePhone.size()>0){	
				if(showServeicePhone.size()>=1){
					tv_number1.setText(Html.fromHtml("<u>"+showServeicePhone.get(0)+"</u>"));									
				}else{
					tv_number1.setVisibility(View.GONE);
				}
				if(showServeicePhone.size()>=2){
					tv_number2.setText(Html.fromHtml("<u>"+showServeicePhone.get(1)+"</u>"));									
				}else{
					tv_number2.setVisibility(View.GONE);
				}
				if(showServeicePhone.size()>=3){
					tv_number3.setText(Html.fromHtml("<u>"+showServeicePhone.get(2)+"</u>"));									
				}else{
					tv_number3.setVisibility(View.GONE);
				}
				if(showServeicePhone.size()>=4){
					tv_number4.setText(Html.fromHtml("<u>"+showServeicePhone.get(3)+"</u>"));									
				}else{
					tv_number4.setVisibility(View.GONE);
				}				
			}
		}
	}
	/**
	 * Sends username, phone number and code to the user's server; on success it opens the reset
	 * screen with those three values and closes this one.
	 */
	public class Messageauthentication extends AsyncTask<Void, Void, Void>{		
		String success,info;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
		}

		@Override
		protected Void doInBackground(Void... params) {

			String getUrl = AppConstants.MAIN_URL+"resetPassword/forgetPwByPhone";
			HttpPost getMethod = new HttpPost(getUrl);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();				
			formparams.add(new BasicNameValuePair("username", username));	
			formparams.add(new BasicNameValuePair("phoneNumber",phone_number));
			formparams.add(new BasicNameValuePair("code",phone_obtain));	
			try {
				getMethod.setHeader("Content-Type",	"application/x-www-form-urlencoded; charset=utf-8");
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");							
				getMethod.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils
						.toString(response.getEntity());				  				  
				JSONObject jo = new JSONObject(result);						
				if(jo.has("success")){
					success = jo.getString("success");
				}
				if(jo.has("info")){
					info = jo.getString("info");
				}										
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}			
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_login.setVisibility(View.GONE);
			// Success needs the string "true" in the success field; otherwise the server's info
			// text is shown and the user stays on this screen.
			if("true".equals(success)){
				Intent intent = new Intent(Activity_Forgot_Password.this, Activity_Reset_Password.class);
				intent.putExtra("username", username);
				intent.putExtra("phone_number", phone_number);
				intent.putExtra("phone_obtain", phone_obtain);
				startActivity(intent);
				// Stops any running countdown thread before this screen finishes.
				boolhandlermic = false;
				finish();
			}else{
				progressBar_login.setVisibility(View.GONE);
				Toast.makeText(Activity_Forgot_Password.this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
}
