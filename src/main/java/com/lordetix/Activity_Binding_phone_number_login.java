/*
 * Runs the same phone-binding flow as Activity_Binding_phone_number, as a step during login. The
 * number is validated, a code is requested, a 300-second countdown runs through handler, and then
 * the code is submitted through Messageauthentication. Back returns to Activity_login in a fresh
 * task rather than just closing. An invalid number is left in the field. After a successful submit
 * this screen does not finish. Instead it starts get_default_version with the session id and the
 * progress bar, which is still visible at that point.
 */
package com.lordetix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;
import module.user.get_default_version;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Activity_Binding_phone_number_login extends SystemAtivity {
	EditText ed_phone_number, ed_Verification_code;
	TextView tv_obtain, tv_determine;
	LinearLayout progressBar_login;
	ImageView imageViewback;

	String phone_number, phone_obtain;
	int obtain_time;
	/**
	 * obtain_bool is true when the request button accepts a tap. boolhandlermic is true while the
	 * tick thread loops.
	 */
	boolean obtain_bool = true, boolhandlermic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone_number);

		progressBar_login = (LinearLayout) findViewById(R.id.progressBar_login);
		progressBar_login.setVisibility(View.GONE);

		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		tv_determine = (TextView) findViewById(R.id.tv_determine);
		tv_determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				determine();
			}
		});

		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
		ed_Verification_code = (EditText) findViewById(R.id.ed_Verification_code);
		tv_obtain = (TextView) findViewById(R.id.tv_obtain);
		tv_obtain.setText(getResources().getString(R.string.Get_verification_code));
		obtain_bool = true;
		tv_obtain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is disabled before obtain runs. A second tap during the request or
				// the countdown only shows a wait message.
				if (obtain_bool) {
					obtain_bool = false;
					obtain();
				} else {
					Toast.makeText(Activity_Binding_phone_number_login.this, getResources().getString(R.string.please_later),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		imageViewback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Activity_Binding_phone_number_login.this, Activity_login.class);
				// With NEW_TASK and CLEAR_TASK combined, the existing task is cleared and the
				// login screen starts as its root. Pressing back from login therefore does not
				// come back here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		UmengUtils.to_binding_phonenumber(this);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Handles only what == 291, the value the tick thread posts. Each tick lowers
			// obtain_time; for example, 300 becomes 299 and the label reads To_obtain + "299s".
			// When the count reaches 0 the countdown ends, the button turns green and it accepts
			// taps again.
			if (msg.what == 291) {
				obtain_time = obtain_time - 1;
				if ((obtain_time == 0) && boolhandlermic) {
					boolhandlermic = false;
					tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_green);
					tv_obtain.setText(getResources().getString(R.string.To_obtain));
					obtain_bool = true;
				} else if (boolhandlermic) {
					tv_obtain.setText(getResources().getString(R.string.To_obtain) + obtain_time + "s");
				}
			}
		}
	};

	/**
	 * Checks the number format, then the network, then that the code field is not empty, before
	 * starting Messageauthentication. Failures re-enable the request button only if no countdown
	 * is running.
	 */
	private void determine() {
		phone_number = ed_phone_number.getText().toString();
		if (isMobileNO(phone_number)) {
			if (!NetWorkUtils.hasInternet(this)) {
				Toast.makeText(this, getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
				if (!boolhandlermic) {
					obtain_bool = true;
				}
			} else {
				phone_obtain = ed_Verification_code.getText().toString();
				if ((phone_obtain != null) && (phone_obtain.length() > 0)) {
					progressBar_login.setVisibility(View.VISIBLE);
					new Messageauthentication(phone_number, phone_obtain).execute();
				} else {
					Toast.makeText(this, getResources().getString(R.string.Please_correct_verification_code),
							Toast.LENGTH_LONG).show();
					if (!boolhandlermic) {
						obtain_bool = true;
					}
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.Please_correct_phonenumber), Toast.LENGTH_LONG)
					.show();
			if (!boolhandlermic) {
				obtain_bool = true;
			}
		}
	}

	/**
	 * Any failure before the request is sent sets obtain_bool back to true, so the next tap can
	 * retry.
	 */
	private void obtain() {
		phone_number = ed_phone_number.getText().toString();
		if (isMobileNO(phone_number)) {
			if (!NetWorkUtils.hasInternet(this)) {
				Toast.makeText(this, getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
				obtain_bool = true;
			} else {
				progressBar_login.setVisibility(View.VISIBLE);
				new obtainverification().execute();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.Please_correct_phonenumber), Toast.LENGTH_LONG).show();
			obtain_bool = true;
		}
	}

	/**
	 * Matches only eleven-digit strings that begin with 1, such as "13812345678". Spaces, a
	 * leading "+" or any other length fail.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}


	/**
	 * Posts the number with type "reg" and keeps isSuccess and message from the JSON reply when
	 * those keys exist.
	 */
	public class obtainverification extends AsyncTask<Void, Void, Void> {
		String isSuccess, message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String getUrl = AppConstants.MAIN_URL + "signup/registerPhoneVerification";
			HttpPost getMethod = new HttpPost(getUrl);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("phoneNumber", phone_number));
			formparams.add(new BasicNameValuePair("type", "reg"));
			try {
				getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
				getMethod.setEntity(entity);
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				if (jo.has("isSuccess")) {
					isSuccess = jo.getString("isSuccess");
				}
				if (jo.has("message")) {
					message = jo.getString("message");
				}

			} catch (Exception ex) {
				// A network or parse failure leaves isSuccess null and sets message to the network
				// check text, so the failure branch shows that text.
				ex.printStackTrace();
				message = getResources().getString(R.string.Please_check);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_login.setVisibility(View.GONE);
			// Success needs the exact string "1". Otherwise the button is re-enabled and the
			// message is toasted.
			if ("1".equals(isSuccess)) {
				obtain_time = 300;
				tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_message);
				tv_obtain.setText(getResources().getString(R.string.To_obtain) + obtain_time + "s");
				// When a countdown is already running, only obtain_time is reset, so the single
				// thread keeps ticking at the same rate.
				if (!boolhandlermic) {
					boolhandlermic = true;
					new Thread() {
						@Override
						public void run() {
							// Each pass sleeps about a second before posting, and the loop stops
							// once boolhandlermic is false.
							while (boolhandlermic) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = handler.obtainMessage();
								msg.what = 291;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}
			} else {
				obtain_bool = true;
				Toast.makeText(Activity_Binding_phone_number_login.this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class Messageauthentication extends AsyncTask<Void, Void, Void> {
		String success, message, phone_number, phone_obtain, jsessionid, password;

		/**
		 * Runs on the UI thread. It reads the session id "jid" from the "SESSION" preferences,
		 * defaulting to an empty string, and takes the password from the last stored credential.
		 * With no credentials the password stays null.
		 */
		public Messageauthentication(String phone_number, String phone_obtain) {
			this.phone_number = phone_number;
			this.phone_obtain = phone_obtain;
			jsessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");
			DBHelper db = DBHelper.getInstance(Activity_Binding_phone_number_login.this);
			db.open();
			List<LoginBean> credlist = db.getCredential();
			if (credlist != null && credlist.size() > 0) {
				password = credlist.get(credlist.size() - 1).password;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = AppConstants.MAIN_URL;
			String getUrl = url + "user/editMyPhone";
			HttpPost getMethod = new HttpPost(getUrl);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("jsessionid", jsessionid));
			formparams.add(new BasicNameValuePair("phoneNumber", phone_number));
			formparams.add(new BasicNameValuePair("code", phone_obtain));
			formparams.add(new BasicNameValuePair("password", password));
			HttpResponse response;
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				// The session value is sent both as a form field and as the Cookie header.
				getMethod.setHeader("Cookie", jsessionid);
				getMethod.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
				response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				try {
					JSONObject jo = new JSONObject(result);

					if (jo.has("success")) {
						success = jo.getString("success");
					}
					if (jo.has("message")) {
						message = jo.getString("message");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				System.gc();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success means the exact string "true". The request button is not re-enabled here on
			// either branch.
			if ("true".equals(success)) {
				AppConstants.phone = phone_number;
				// The progress bar stays visible and is handed to get_default_version together
				// with the session id.
				get_default_version get_default_version = new get_default_version(Activity_Binding_phone_number_login.this,
								jsessionid, progressBar_login);
				get_default_version.execute();
			} else {
				progressBar_login.setVisibility(View.GONE);
				Toast.makeText(Activity_Binding_phone_number_login.this, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
