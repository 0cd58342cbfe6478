/*
 * Binds an existing account to a license key and then logs in with that account. onCreate reads
 * the stored license key and license password from DBHelper. The complete button checks the two
 * typed fields and the network, then runs UsersBindingTasks, which posts the account and license
 * pair through the shared AppConstants.httpclient. On success it starts LoginTask, whose
 * background step calls postData. postData replaces that shared client, logs in, saves the session
 * cookie under "SESSION" and hands off to LoadUser. Both back paths return to
 * Activity_first_Login.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.LoadUser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_old_user extends SystemAtivity {

	ImageView imageViewback;
	/**
	 * The code sends the text of ed_last_name as the account user name and the text of
	 * ed_first_name as its password.
	 */
	EditText ed_last_name, ed_first_name;// 姓氏和名字
	TextView text_complete;
	/**
	 * Loaded once in onCreate. They are posted as licenseKey and licensePassword, and passed back
	 * to Activity_first_Login by the back arrow.
	 */
	String username, password; // 用户名和密码
	String last_name, first_name; // 姓氏和名字
	boolean server_boo = false;
	private List<ServerInformationData> list_url;
	private LinearLayout old_level_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_old_user);
		imageViewback = (ImageView) findViewById(R.id.activity_old_imageViewback);
		ed_last_name = (EditText) findViewById(R.id.activity_old_ed_last_name);
		ed_first_name = (EditText) findViewById(R.id.activity_old_ed_first_name);
		text_complete = (TextView) findViewById(R.id.activity_old_text_complete);
		old_level_progressBar = (LinearLayout) findViewById(R.id.old_level_progressBar);

		new ArrayList<ServerInformationData>();

		// 查询用户名和密码
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		List<String> name_list = db.getNamePassword("names");
		db.close();

		// getNamePassword must return at least two entries, key first and password second; a
		// shorter list makes get throw and onCreate fails.
		username = name_list.get(0);
		password = name_list.get(1);

		initonclick();
	}

	/**
	 * The back arrow returns to the first-login screen with the stored pair as extras. The
	 * complete button runs the checks that start the binding.
	 */
	private void initonclick() {
		imageViewback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_old_user.this, Activity_first_Login.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
			}
		});

		// Checks run in order and stop at the first failure, each with its own toast: empty user
		// name, empty password, user name format, password length, then connectivity.
		text_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				last_name = ed_last_name.getText().toString();
				first_name = ed_first_name.getText().toString();

				// 判断是否为空
				if (last_name.length() == 0) {
					Toast.makeText(Activity_old_user.this, R.string.Activity_old_user_username, Toast.LENGTH_SHORT).show();
				} else if (first_name.length() == 0) {
					Toast.makeText(Activity_old_user.this, R.string.Activity_old_user_password, Toast.LENGTH_SHORT).show();
				} else {
					// 验证名称是否合法
					boolean lastNameValid = LastName(last_name);

					if (!lastNameValid) {
						Toast.makeText(Activity_old_user.this, R.string.Activity_old_user_name, Toast.LENGTH_SHORT).show();
					} else {
						// 验证密码是否符合规则
						if (first_name.length() < 6 || first_name.length() > 20) {
							Toast.makeText(Activity_old_user.this, R.string.Activity_new_user_password_rules, Toast.LENGTH_SHORT).show();
						} else {

							if (!NetWorkUtils.hasInternet(Activity_old_user.this)) {
								Toast.makeText(Activity_old_user.this, getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
							} else {
								// 加载进度条
								old_level_progressBar.setVisibility(View.VISIBLE);
								UsersBindingTasks tasks = new UsersBindingTasks(last_name, first_name);
								tasks.execute();
							}

						}

					}
				}

			}
		});
	}

	/**
	 * Returns true only for 4 to 18 characters that are all ASCII letters or digits. For example,
	 * "ab12" passes, "ab" fails on length and "ab-12" fails at the '-'. isValid starts false, so
	 * any length outside the range returns false without looping.
	 */
	private boolean LastName(String last_name) {

		boolean isValid = false;

		if (last_name.length() >= 4 && last_name.length() <= 18) {
			for (int i = 0; i < last_name.length(); i++) {
				int ch = last_name.charAt(i);
				// 判断是否为大小写字母数字
				boolean isAllowed = (('a' <= ch) && (ch <= 'z') || ('A' <= ch) && (ch <= 'Z') || ('0' <= ch) && (ch <= '9')) ? true : false;
				if (isAllowed == false) {
					isValid = false;
					break;
				} else {
					isValid = true;
				}
			}
		}

		return isValid;
	}

	// URL-encodes a query parameter value
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Posts the typed account together with the stored license pair, then reads "success" and an
	 * optional "message" from the JSON reply.
	 */
	public class UsersBindingTasks extends android.os.AsyncTask<Void, Void, Void> {

		/**
		 * Stays "false" if the request, parsing or JSON read throws, so onPostExecute takes the
		 * failure branch and shows message, which may still be empty.
		 */
		String success = "false";
		String message = "";
		String last_names;
		String first_names;

		public UsersBindingTasks(String last_name, String first_name) {
			this.last_names = last_name;
			this.first_names = first_name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String URL = AppConstants.MAIN_URL ;

			HttpPost httppost = new HttpPost(URL + "signup/consolidatedAccountsWithLicenseKey");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userName", last_names));
			nameValuePairs.add(new BasicNameValuePair("password", first_names));
			nameValuePairs.add(new BasicNameValuePair("licenseKey", username));
			nameValuePairs.add(new BasicNameValuePair("licensePassword", password));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Uses whatever client AppConstants.httpclient holds at this point. postData
				// replaces it only later, during the login step.
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				try {
					JSONObject jobj = new JSONObject(responseStr);

					// getString throws JSONException when "success" is absent; the catch below
					// then leaves the default in place.
					success = jobj.getString("success");
					if (jobj.has("message")) {
						message = jobj.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Only the exact string "false" counts as failure. Any other value, such as "true" or
			// "False", goes on to login.
			if (success.equals("false")) {
				old_level_progressBar.setVisibility(View.GONE);
				Toast.makeText(Activity_old_user.this, message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(Activity_old_user.this, R.string.Activity_old_user_binding_Ok, Toast.LENGTH_LONG).show();

				// 拿到姓名密码去登陆
				LoginTask loginTask = new LoginTask(last_names, first_names);
				loginTask.execute();
			}
		}
	}

	/**
	 * Thin wrapper whose background step runs postData; onPostExecute does nothing extra, because
	 * postData itself drives the UI through runOnUiThread.
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {

		String last_names, first_passwords; // 姓名、密码

		public LoginTask(String last_name, String first_password) {
			this.last_names = last_name;
			this.first_passwords = first_password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			postData(last_names, first_passwords);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs off the UI thread, so every toast and view change goes through runOnUiThread. Outcomes:
	 * a true success with a cookie hands off to LoadUser; "noexisting" opens the first-login
	 * screen; no info field gives the invalid-credentials toast; everything else, including
	 * exceptions and an empty body, calls showLoginFailure.
	 */
	public void postData(String last_name, String first_password) {
		AppConstants.httpclient = Http.getInstance();

		ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams();
		// Builds a new client with a thread-safe connection manager that reuses the singleton's
		// params and scheme registry. The new client is stored back into the shared static field
		// for later requests.
		AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		// 3000 * 1000 gives 3,000,000 ms (fifty minutes), applied to connect, socket and
		// connection-pool waits.
		final int TIMEOUT = 3000 * 1000;
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		ConnManagerParams.setTimeout(params, TIMEOUT);

		// 发送
		HttpContext mHttpContext = new BasicHttpContext();
		CookieStore cookieStore = new BasicCookieStore();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		String URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();

		HttpPost httppost = new HttpPost(URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("j_username", last_name));
		nameValuePairs.add(new BasicNameValuePair("j_password", first_password));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Activity_old_user.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_SHORT).show();
				}
			});
			e1.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			String responseStr = EntityUtils.toString(resEntity).trim();
			// An empty response body ends the login with the network error toast.
			if (responseStr != null && responseStr.length() > 0) {
				JSONObject jobj = new JSONObject(responseStr);
				String result = jobj.getString("success");
				if (result.equalsIgnoreCase("true")) {
					// The session id is taken from the first Set-Cookie header only. A true
					// success without that header is treated as a failure.
					String server = response.containsHeader("Set-Cookie") ? response.getFirstHeader("Set-Cookie").getValue() : null;
					if (server != null && server.length() > 0) {
						// Keeps the first name=value pair. For "JSESSIONID=abc123; Path=/", '=' is
						// at 10 and the ';' found from 11 is at 17, so jid becomes
						// "JSESSIONID=abc123". With no ';', the whole header is kept.
						int endIndex = server.indexOf(';', server.indexOf('=') + 1);
						if (endIndex < 0) {
							endIndex = server.length();
						}
						String jid = server.substring(0, endIndex);

						// 保存session的cookie
						SharedPreferences.Editor editor = getSharedPreferences("SESSION", Context.MODE_PRIVATE).edit();
						editor.putString("jid", jid);
						editor.putString("username", username);
						editor.commit();

						// LoadUser receives the progress bar, so on this path hiding it is left to
						// LoadUser.
						LoadUser loadUser = new LoadUser(this, jid, old_level_progressBar, last_name, first_password);
						loadUser.execute();
					} else {
						showLoginFailure();
					}
				} else {
					if (jobj.has("info")) {
						// Only an "info" of "noexisting" leads back to the first-login screen. Any
						// other info value shows the network error toast.
						if (jobj.getString("info").equalsIgnoreCase("noexisting")) {
							Intent intent = new Intent(this, Activity_first_Login.class);
							intent.putExtra("username", username);
							intent.putExtra("password", password);
							startActivity(intent);
						} else {
							showLoginFailure();
						}
					} else {
						// A failed login with no "info" field shows the invalid user name and
						// password toast instead of the network one.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Activity_old_user.this, getResources().getString(R.string.invalid_user_name_and_ps), Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}
			} else {
				showLoginFailure();
			}
		} catch (ParseException e) {
			showLoginFailure();
			e.printStackTrace();
		} catch (IOException e) {
			showLoginFailure();
			e.printStackTrace();
		} catch (JSONException e) {
			showLoginFailure();
			e.printStackTrace();
		} finally {
			System.gc();
		}

	}

	// Hides the progress bar and shows the network error toast on the UI thread
	private void showLoginFailure() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				old_level_progressBar.setVisibility(View.GONE);
				Toast.makeText(Activity_old_user.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, since repeats are ignored. It opens the
		// first-login screen without the username and password extras that the back arrow passes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, Activity_first_Login.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
