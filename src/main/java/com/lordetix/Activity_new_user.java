/*
 * Lets a user register a new account. The form checks the entered login name, the password typed
 * twice, the full name and the agreement checkbox. CreateNewUserTasks then posts them together
 * with the two values stored in the local database under "names". On success, LoginTask runs
 * postData, which logs in with the new name and password, stores the session cookie in the
 * "SESSION" preferences and hands over to LoadUser. Form values travel to and from
 * Activity_user_agreement as intent extras, and back navigation returns to Activity_first_Login.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class Activity_new_user extends SystemAtivity {
	ImageView imageViewback, image_checkbox;
	TextView text_complete, new_tv_xieyi;
	EditText ed_first_name, ed_last_name, ed_password, ed_confirm_password;
	private List<ServerInformationData> list_url;
	private LinearLayout new_level_progressBar;
	RelativeLayout relat_checkbox;
	// true when the agreement checkbox is unchecked
	boolean aBoolean = false;
	boolean server_boo = false;
	/**
	 * Latest form values; they are re-read from the EditTexts on each click before use.
	 */
	String last_name, first_password, confirm_password, first_name;
	/**
	 * Entries 0 and 1 from getNamePassword("names"). They are sent as licenseKey and
	 * licensePassword at signup, username is saved to the session preferences, and both go to the
	 * login screen when the server reports "noexisting".
	 */
	String password;
	String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);
		imageViewback = (ImageView) findViewById(R.id.activity_new_imageViewback);
		ed_last_name = (EditText) this.findViewById(R.id.activity_new_ed_last_name);
		ed_password = (EditText) this.findViewById(R.id.activity_new_ed_password);
		ed_confirm_password = (EditText) this.findViewById(R.id.activity_new_ed_confirm_password);
		ed_first_name = (EditText) this.findViewById(R.id.activity_new_ed_first_name);
		text_complete = (TextView) findViewById(R.id.activity_new_text_complete);
		new_level_progressBar = (LinearLayout) findViewById(R.id.new_level_progressBar);
		new_tv_xieyi = (TextView) findViewById(R.id.activity_new_tv_xieyi);
		relat_checkbox = (RelativeLayout) findViewById(R.id.activity_new_relat_checkbox);
		image_checkbox = (ImageView) findViewById(R.id.activity_new_image_checkbox);

		new_tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		new ArrayList<ServerInformationData>();
		DBHelper db = DBHelper.getInstance(Activity_new_user.this);
		db.open();
		List<String> name_list = db.getNamePassword("names");
		db.close();
		// Expects at least two entries; with fewer, get throws IndexOutOfBoundsException and
		// onCreate fails.
		username = name_list.get(0);
		password = name_list.get(1);
		initonclick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 得到跳转到该Activity的Intent对象
		Intent intent = getIntent();
		// 通过Intent对象获取键值对
		if (intent.hasExtra("last_name")) {
			last_name = intent.getStringExtra("last_name");
			first_password = intent.getStringExtra("first_password");
			confirm_password = intent.getStringExtra("confirm_password");
			first_name = intent.getStringExtra("first_name");

			ed_last_name.setText(last_name);
			ed_password.setText(first_password);
			ed_confirm_password.setText(confirm_password);
			ed_first_name.setText(first_name);
			intent.removeExtra("last_name");
		}

		new ArrayList<ServerInformationData>();
		DBHelper db = DBHelper.getInstance(Activity_new_user.this);
		db.open();
		// Re-read on every resume so the license values are current when signup is tapped.
		List<String> name_list = db.getNamePassword("names");
		db.close();
		username = name_list.get(0);
		password = name_list.get(1);

	}

	private void initonclick() {
		relat_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the state: a visible check image means agreed (aBoolean false), and a
				// hidden one means not agreed.
				if (aBoolean) {
					aBoolean = false;
					image_checkbox.setVisibility(View.VISIBLE);
				} else {
					image_checkbox.setVisibility(View.GONE);
					aBoolean = true;
				}
			}
		});

		new_tv_xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captures the current input and sends it as extras, so the fields can be refilled
				// in onResume when this screen is opened again with them.
				last_name = ed_last_name.getText().toString();
				first_password = ed_password.getText().toString();
				confirm_password = ed_confirm_password.getText().toString();
				first_name = ed_first_name.getText().toString();
				Intent intent = new Intent(Activity_new_user.this, Activity_user_agreement.class);
				intent.putExtra("last_name", last_name);
				intent.putExtra("first_password", first_password);
				intent.putExtra("confirm_password", confirm_password);
				intent.putExtra("first_name", first_name);
				startActivity(intent);
				finish();
			}
		});

		imageViewback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(Activity_new_user.this, Activity_first_Login.class);
				startActivity(intent);
				finish();
			}
		});
		text_complete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				last_name = ed_last_name.getText().toString();
				first_password = ed_password.getText().toString();
				confirm_password = ed_confirm_password.getText().toString();
				first_name = ed_first_name.getText().toString();

				// The checks run in order: empty name, empty password, empty confirmation,
				// mismatch (final else), empty full name, name rules, password length 6 to 20,
				// agreement, then forbidden characters and connectivity. Only the first failing
				// check shows its message.
				if (last_name.length() == 0) {
					Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_username, Toast.LENGTH_SHORT)
							.show();
				} else if (first_password.length() == 0) {
					Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_password, Toast.LENGTH_SHORT)
							.show();
				} else if (confirm_password.length() == 0) {
					Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_again_password,
							Toast.LENGTH_SHORT).show();

				} else if (first_password.equals(confirm_password)) {

					if (first_name.length() == 0) {
						Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_name, Toast.LENGTH_SHORT)
								.show();

					}

					else if (!LastName(last_name)) {
						Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_name_rules,
								Toast.LENGTH_SHORT).show();
					} else if (first_password.length() < 6 || first_password.length() > 20) {
						Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_password_rules,
								Toast.LENGTH_SHORT).show();
					} else if (aBoolean) {
						Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_agreement, Toast.LENGTH_SHORT)
								.show();
					} else if (first_password.indexOf(",") != -1 || first_password.indexOf("+") != -1
							|| first_password.indexOf("=") != -1 || first_password.indexOf("|") != -1
							|| first_password.indexOf("/") != -1 || first_password.indexOf("\\") != -1
							|| first_password.indexOf("'") != -1 || first_password.indexOf("\"") != -1
							|| first_password.indexOf(";") != -1) {
						Toast.makeText(Activity_new_user.this, "密码包含无法识别的特殊符号，请修改密码", Toast.LENGTH_SHORT).show();
					} else {
						if (!NetWorkUtils.hasInternet(Activity_new_user.this)) {
							Toast.makeText(Activity_new_user.this,
									Activity_new_user.this.getResources().getString(R.string.Please_check),
									Toast.LENGTH_LONG).show();
						} else {
							// The progress bar stays visible through signup and login;
							// CreateNewUserTasks hides it on failure, and showLoginError hides it
							// on login errors.
							new_level_progressBar.setVisibility(View.VISIBLE);
							CreateNewUserTasks task = new CreateNewUserTasks(last_name, first_password, first_name);
							task.execute();
						}
					}

				} else {
					Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_password_different,
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Returns true only for a length of 4 to 18 where every character is an ASCII letter or digit.
	 * For example, "abc" fails on length, and "ab_12" fails at '_' because the loop breaks with
	 * valid false.
	 */
	private boolean LastName(String last_name) {
		boolean valid = false;
		if (last_name.length() >= 4 && last_name.length() <= 18) {
			for (int i = 0; i < last_name.length(); i++) {
				int ch = last_name.charAt(i);
				// name may only consist of 'a'–'z', 'A'–'Z' or '0'–'9'
				if ('a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z' || '0' <= ch && ch <= '9') {
					valid = true;
				} else {
					valid = false;
					break;
				}
			}
		}
		return valid;

	}

	public void postData(String last_name, String first_password) {

		// Builds a new DefaultHttpClient over a ThreadSafeClientConnManager, reusing the shared
		// client's params and scheme registry, and stores it back in AppConstants.httpclient, so
		// later requests through that field use this client.
		AppConstants.httpclient = Http.getInstance();
		ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams();
		AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()),
				params);

		// set time out
		HttpConnectionParams.setConnectionTimeout(params, 3000000); // Timeout
																	// Limit
		HttpConnectionParams.setSoTimeout(params, 3000000);
		ConnManagerParams.setTimeout(params, 3000000);

		HttpContext mHttpContext = new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		String URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();

		HttpPost httppost = new HttpPost(URL);

		// Login form fields j_username and j_password, encoded as UTF-8 form data.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("j_username", last_name));
		nameValuePairs.add(new BasicNameValuePair("j_password", first_password));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			// postData runs on LoginTask's background thread, so the toast is posted through
			// runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(Activity_new_user.this,
							Activity_new_user.this.getResources().getString(R.string.Network_anomalies),
							Toast.LENGTH_SHORT).show();
				}
			});
			e1.printStackTrace();
		}

		try {

			HttpResponse response = AppConstants.httpclient.execute(httppost);

			// The body is trimmed before parsing; an empty body matches none of the branches
			// below, so no message is shown.
			String responseStr = EntityUtils.toString(response.getEntity()).trim();

			if (responseStr != null && responseStr.length() > 0) {
				JSONObject jobj = new JSONObject(responseStr);

				// getString throws JSONException if "success" is missing, and that is reported
				// below as a network error.
				String result = jobj.getString("success");
				if (result.equalsIgnoreCase("true")) {
					String server = response.containsHeader("Set-Cookie") ? response.getFirstHeader("Set-Cookie").getValue() : null;

					// e.g. JSESSIONID=<id>; Path=/
					if (server != null && server.length() > 0) {

						// Keeps the cookie's name=value part. For "JSESSIONID=abc; Path=/", '=' is
						// at index 10 and ';' at 14, giving "JSESSIONID=abc"; if there is no ';',
						// the whole header value is kept.
						int to = server.indexOf(';', server.indexOf('=') + 1);
						if (to < 0) {
							to = server.length();
						}
						String jid = server.substring(0, to);

						SharedPreferences.Editor editor = getSharedPreferences("SESSION", 0).edit();
						// Saved under "jid", the key Activity_message reads as its session id.
						editor.putString("jid", jid);
						editor.putString("username", username);
						editor.commit();
						new LoadUser(Activity_new_user.this, jid, new_level_progressBar, last_name, first_password)
								.execute();

						// Returning here skips the error handling below, and LoadUser takes over
						// from this point.
						return;
					} else {
						showLoginError(getResources().getString(R.string.Network_anomalies));
					}
				} else {

					if (jobj.has("info")) {
						final String info = jobj.getString("info");
						// "noexisting" opens the first-login screen with the stored license
						// values; any other info text is shown as the error.
						if (info.equalsIgnoreCase("noexisting")) {
							Intent intent = new Intent(Activity_new_user.this, Activity_first_Login.class);
							intent.putExtra("username", username);
							intent.putExtra("password", password);
							startActivity(intent);
						} else {
							showLoginError(info);
						}
					} else {
						showLoginError(getResources().getString(R.string.invalid_user_name_and_ps));
					}
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
			showLoginError(getResources().getString(R.string.Network_anomalies));
		} catch (IOException e) {
			e.printStackTrace();
			showLoginError(getResources().getString(R.string.Network_anomalies));
		} catch (JSONException e) {
			e.printStackTrace();
			showLoginError(getResources().getString(R.string.Network_anomalies));
		} finally {
			System.gc();
		}
	}

	/**
	 * Can be called from a background thread; hides the progress bar and shows the message on the
	 * UI thread.
	 */
	private void showLoginError(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new_level_progressBar.setVisibility(View.GONE);
				Toast.makeText(Activity_new_user.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs postData in the background with the name and password that CreateNewUserTasks just
	 * registered.
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {
		String last_names, first_passwords;

		public LoginTask(String last_name, String first_password) {
			last_names = last_name;
			first_passwords = first_password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			postData(last_names, first_passwords);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the signup form to MAIN_URL + "signup/createByKey" on AppConstants.httpclient as it
	 * is, before postData replaces that client.
	 */
	public class CreateNewUserTasks extends android.os.AsyncTask<Void, Void, Void> {
		String last_names, first_passwords, first_names;
		/**
		 * Stays "false" on any network or parse failure, so those show as failures; a network
		 * failure sets info to a network error message, otherwise info may be empty.
		 */
		String success = "false";
		String info = "";

		public CreateNewUserTasks(String last_name, String first_password, String first_name) {
			last_names = last_name;
			first_passwords = first_password;
			first_names = first_name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String URL = AppConstants.MAIN_URL;
			HttpPost httppost = new HttpPost(URL + "signup/createByKey");

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();

			formparams.add(new BasicNameValuePair("username", last_names));
			formparams.add(new BasicNameValuePair("password", first_passwords));
			formparams.add(new BasicNameValuePair("fullName", first_names));
			formparams.add(new BasicNameValuePair("licenseKey", username));
			formparams.add(new BasicNameValuePair("userSource", "6"));
			// Together with licenseKey above, these are the two values read from the database in
			// onCreate and onResume.
			formparams.add(new BasicNameValuePair("licensePassword", password));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				String responseStr = EntityUtils.toString(resEntity).trim();
				try {
					JSONObject jobj = new JSONObject(responseStr);
					success = jobj.getString("success");
					if (jobj.has("info")) {
						info = jobj.getString("info");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A network failure keeps success at "false", so onPostExecute reports it using
				// this message.
				info = Activity_new_user.this.getResources().getString(R.string.Network_anomalies);
			} catch (IOException e) {
				e.printStackTrace();
				info = Activity_new_user.this.getResources().getString(R.string.Network_anomalies);
			} finally {
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any value other than exactly "false", such as "true", counts as success, after which
			// LoginTask logs in with the same name and password.
			if (success.equals("false")) {
				new_level_progressBar.setVisibility(View.GONE);
				Toast.makeText(Activity_new_user.this, info, Toast.LENGTH_LONG).show();
				return;
			} else {
				Toast.makeText(Activity_new_user.this, R.string.Activity_new_user_create_OK, Toast.LENGTH_LONG).show();

			}
			new LoginTask(last_names, first_passwords).execute();

		}
	}

	// 返回键的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// 按下键类型为按下，且为返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(Activity_new_user.this, Activity_first_Login.class);
			startActivity(intent);
			finish();
			back = true;
		} else {
			// 其他按键交给父类处理
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

}
