/*
 * Links an existing account to a third-party login profile that arrives in the Intent extras, then
 * signs that account in. The completion button checks the entered credentials locally and then
 * starts a chain of tasks, each started from the previous one's onPostExecute: UserqueryTasks
 * looks up the account, ListUrlTaskss resolves and stores that account's server addresses,
 * UserregistrationTasks posts the profile plus credentials, and LoginTask runs postData, which
 * saves the session cookie and hands off to LoadUser. Every failure step hides progressBar_login
 * and shows a toast. The shared HTTP client and server URLs live in static AppConstants state, so
 * the steps must run in this order.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.LoadUser;

import org.apache.http.Header;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方已有账号登录
 *
 */
public class Activity_ThreeParties_old extends SystemAtivity {
	/**
	 * Made visible when the chain starts; each failure branch below hides it again, and on success
	 * it is passed on to LoadUser.
	 */
	LinearLayout progressBar_login;
	TextView activity_old_text_complete;
	ImageView activity_old_imageViewback;

	EditText ed_old_username, ed_old_password;
	/**
	 * Filled on each click; postData later stores this field, not its own parameter, as the saved
	 * username, which is the same value on this path.
	 */
	String old_username, old_password;

	/**
	 * getStringExtra returns null for any missing extra, so these "" defaults are replaced by null
	 * in that case; UserregistrationTasks checks for both null and empty.
	 */
	String openID = "", headImgurl = "", nickName = "", province = "", city = "", country = "", type = "";
    String userSource = "", userFrom = "", unionid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_parties_old);

		Intent intent = getIntent();
		openID = intent.getStringExtra("openId");
		headImgurl = intent.getStringExtra("headImgurl");
		nickName = intent.getStringExtra("nickName");
		province = intent.getStringExtra("province");
		city = intent.getStringExtra("city");
		country = intent.getStringExtra("country");
		type = intent.getStringExtra("type");
        userSource=intent.getStringExtra("userSource");
        userFrom=intent.getStringExtra("userFrom");
        unionid=intent.getStringExtra("unionid");

		try {
			nickName = new String(nickName.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Emoji are stripped here so that the nickName later posted by UserregistrationTasks
		// carries none of the symbol ranges that filterEmoji removes.
		nickName = filterEmoji(nickName);

		ed_old_username = (EditText) findViewById(R.id.ed_old_username);
		ed_old_password = (EditText) findViewById(R.id.ed_old_password);
		activity_old_imageViewback = (ImageView) findViewById(R.id.activity_old_imageViewback);

		progressBar_login = (LinearLayout) findViewById(R.id.progressBar_login);
		progressBar_login.setVisibility(View.GONE);
		activity_old_text_complete = (TextView) findViewById(R.id.activity_old_text_complete);

		activity_old_imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		activity_old_text_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				old_username = ed_old_username.getText().toString();
				old_password = ed_old_password.getText().toString();

				// Checks run in a fixed order (empty username, empty password, username format,
				// password length, connectivity), and only the first failing check shows its
				// toast.
				if (old_username.length() == 0) {
					Toast.makeText(Activity_ThreeParties_old.this,
							R.string.Activity_old_user_username,
							Toast.LENGTH_SHORT).show();
				} else if (old_password.length() == 0) {
					Toast.makeText(Activity_ThreeParties_old.this,
							R.string.Activity_old_user_password,
							Toast.LENGTH_SHORT).show();
				} else {
					boolean booleanlast = LastName(old_username);
					if (booleanlast) {
						// Length bounds are inclusive: 6 or 20 characters pass, while 5 or 21 are
						// rejected.
						if (old_password.length() < 6
								|| old_password.length() > 20) {

							Toast.makeText(Activity_ThreeParties_old.this,
									R.string.Activity_new_user_password_rules,
									Toast.LENGTH_SHORT).show();

						} else {
							// The network is only touched after every local check passes; the
							// spinner then stays up until some step in the chain hides it.
							if (NetWorkUtils.hasInternet(Activity_ThreeParties_old.this)) {
								progressBar_login.setVisibility(View.VISIBLE);
								new UserqueryTasks(old_username, old_password)
										.execute();
							} else {
								Toast.makeText(
										Activity_ThreeParties_old.this,
										getResources().getString(
												R.string.Please_check),
										Toast.LENGTH_LONG).show();
							}

						}

					} else {
						Toast.makeText(Activity_ThreeParties_old.this,
								R.string.Activity_old_user_name,
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

	}

	// 4-18 characters, letters and digits only
	private boolean LastName(String last_name) {
		 boolean valid = false;
		boolean isAllowed;
		// Only ASCII letters and digits pass. "abc" fails on length, "user_01" stops at '_', and
		// an empty string returns false without entering the loop.
		if ((last_name.length() >= 4) && (last_name.length() <= 18)) {
			valid = true;
			for (int i = 0; i < last_name.length(); i++) {
				int ch = last_name.charAt(i);

				isAllowed = (('a' <= ch) && (ch <= 'z'))
						|| (('A' <= ch) && (ch <= 'Z'))
						|| (('0' <= ch) && (ch <= '9'));
				if (isAllowed == false) {
					valid = false;
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * Last step of the chain, started by UserregistrationTasks after the account link succeeds;
	 * doInBackground just calls postData with the credentials, and it produces no result.
	 */
	class LoginTask extends
			AsyncTask<Void, Void, Void> {
		String last_names;
		String first_passwords;

		public LoginTask(String last_name, String first_password) {
			last_names = last_name;
			first_passwords = first_password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(
				Void... params) {
			postData(last_names, first_passwords);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}// end class

	/**
	 * Replaces the shared AppConstants.httpclient with a new DefaultHttpClient that reuses the
	 * scheme registry of Http.getInstance() and a copy of its params, so later users of
	 * AppConstants.httpclient get this client.
	 */
	public void postData(String last_name, String first_password) {
		AppConstants.httpclient = Http.getInstance();
		ClientConnectionManager mgr = AppConstants.httpclient
				.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams().copy();
		AppConstants.httpclient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()),
				params);
		final int TIMEOUT_MILLISEC = 30000;
		// The timeouts are written into the same params object the new client was built with, so
		// the client picks them up even though they are set after construction.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
		ConnManagerParams.setTimeout(params, TIMEOUT_MILLISEC);

		HttpContext mHttpContext = new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		String URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();
		HttpPost httppost = new HttpPost(URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The server reads the credentials from the form fields j_username and j_password.
		nameValuePairs.add(new BasicNameValuePair("j_username", last_name));
		nameValuePairs.add(new BasicNameValuePair("j_password", first_password));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							Activity_ThreeParties_old.this,
							getResources().getString(R.string.Network_anomalies),
							Toast.LENGTH_SHORT).show();
				}
			});

			e.printStackTrace();
		}

		HttpResponse response;
		try {
			response = AppConstants.httpclient.execute(httppost);
			String responseStr = EntityUtils.toString(response.getEntity())
					.trim();
			if (responseStr != null && responseStr.length() > 0) {
				JSONObject obj = new JSONObject(responseStr);
				// getString throws JSONException when "success" is absent, which is caught below
				// as a network failure; the comparison itself ignores case.
				String result = obj.getString("success");
				if (result.equalsIgnoreCase("true")) {
					Header header = response.getFirstHeader("Set-Cookie");
					String server = header == null ? null : header.getValue();
					if (server != null && server.length() > 0) {
						// session cookie up to the first ';' after '='
						int from = server.indexOf('=') + 1;
						int to = server.indexOf(';', from);
						// With "JSESSIONID=abc123; Path=/" the '=' is at index 10, so from is 11
						// and the ';' is found at 17, giving jid "JSESSIONID=abc123" with the
						// cookie name kept. A header that has no ';' is stored whole.
						String jid = server.substring(0, to < 0 ? server.length() : to);

						// Mode 0 is private mode; commit writes jid and username synchronously
						// before LoadUser starts.
						SharedPreferences settings = getSharedPreferences(
								"SESSION", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("jid", jid);
						editor.putString("username", old_username);
						editor.commit();

						// LoadUser takes over from here with the session id, the spinner and the
						// raw credentials.
						new LoadUser(Activity_ThreeParties_old.this, jid,
								progressBar_login, last_name, first_password)
								.execute();
					} else {
						showLoginFailure();
					}
				} else {
					// A parsed reply whose success is not "true" means the server rejected the
					// credentials, which gets a different message from the network-error toast.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar_login.setVisibility(View.GONE);
							Toast.makeText(
									Activity_ThreeParties_old.this,
									getResources().getString(
											R.string.invalid_user_name_and_ps),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} catch (ParseException e) {
			// Parse, I/O and JSON errors all end in the same generic network-anomaly toast.
			e.printStackTrace();
			showLoginFailure();
		} catch (IOException e) {
			e.printStackTrace();
			showLoginFailure();
		} catch (JSONException e) {
			e.printStackTrace();
			showLoginFailure();
		} finally {
			System.gc();
		}

	}

	/**
	 * Posts to the UI thread, so postData can call it from its background work; it hides the
	 * spinner and shows the network-anomaly message.
	 */
	private void showLoginFailure() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar_login.setVisibility(View.GONE);
				Toast.makeText(Activity_ThreeParties_old.this,
						getResources().getString(R.string.Network_anomalies),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * First step of the chain. It posts the credentials as a JSON string in the form field "data"
	 * to MAIN_URL3 and keeps the reply's success, info, userFrom, serverCode and serverUrl. A key
	 * missing from the reply leaves its field as "".
	 */
	public class UserqueryTasks extends
			android.os.AsyncTask<Void, Void, Void> {

		String old_username, old_password;
		String success = "", info = "", userFrom = "", serverCode = "",
				serverUrl = "";

		public UserqueryTasks(String username, String password) {
			old_username = username;
			old_password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String getUrl = AppConstants.MAIN_URL3
					+ "signup/loadUserByUnamePwsd";
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// JSONObject.quote adds the surrounding quotes and escapes, so a password of a"b
			// becomes "a\"b" and cannot break the JSON.
			formparams.add(new BasicNameValuePair("data", "{\"userName\":"
					+ JSONObject.quote(old_username) + ",\"password\":"
					+ JSONObject.quote(old_password) + "}"));
			try {
				HttpPost post = new HttpPost(getUrl);
				post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				String result = EntityUtils.toString(Http.getInstance().execute(post).getEntity(), "UTF-8");
				JSONObject jo = new JSONObject(result);

				if (jo.has("success")) {
					success = jo.getString("success");
				}
				if (jo.has("info")) {
					info = jo.getString("info");
				}
				if (jo.has("userFrom")) {
					userFrom = jo.getString("userFrom");
				}
				if (jo.has("serverCode")) {
					serverCode = jo.getString("serverCode");
				}
				if (jo.has("serverUrl")) {
					serverUrl = jo.getString("serverUrl");
				}

			} catch (Exception e) {
				// On any exception success stays "", so onPostExecute takes the failure branch and
				// shows this network message as info.
				e.printStackTrace();
				info = getResources().getString(R.string.Network_anomalies);
			} finally {
				System.gc();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The match here is exact and case-sensitive, unlike the check in postData; on success
			// the server details from the reply go to ListUrlTaskss.
			if (success.equals("true")) {

				new ListUrlTaskss(old_username, old_password, userFrom,
						serverCode, serverUrl).execute();

			} else {
				progressBar_login.setVisibility(View.GONE);
				Toast.makeText(Activity_ThreeParties_old.this, info,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Shared by the three phases of ListUrlTaskss; onPreExecute resets both, so each run starts
	 * with an empty list and no error flag.
	 */
	private List<ServerInformationData> list_url;

	boolean server_boo = false;

	/**
	 * Second step: it loads the global "FW" server list, picks out entries by gkey, accepts the
	 * result only if the entry for the account's serverCode has a value equal to the serverUrl
	 * from UserqueryTasks, then applies and stores those addresses and starts
	 * UserregistrationTasks.
	 */
	public class ListUrlTaskss extends
			android.os.AsyncTask<Void, Void, Void> {
		/**
		 * The literal string "null" marks a value not found in the list; ModificationURL tests
		 * MAIN_URL against it.
		 */
		private String MAIN_URL = "null";
		private String MEMO_URL = "null";
		private String LOGIN_FROM = "null";
		private String RESOURCE_URL = "null";
		private String VBCP_URL = "null";
		private String UPDATE_APP = "null";
		private String serverCode = "";

		private String WEIYUPIAN_DATA = "null";
		// 客服电话
		private String Customer_service_number = "null";

		private String username, old_password, serverUrl;

		public ListUrlTaskss(String username, String password,
				String userFrom, String serverCode, String serverUrl) {
			this.username = username;
			old_password = password;
			this.serverCode = serverCode;
			LOGIN_FROM = userFrom;
			this.serverUrl = serverUrl;

		}

		@Override
		protected void onPreExecute() {
			list_url = new ArrayList<ServerInformationData>();
			server_boo = false;
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL3
					+ "global/loadGlobalByName?data={\"globalName\":\"FW\"}";

			String json = MyHttpUtils.getTextFromUrl(URL);
			try {
				JSONObject jo = new JSONObject(json);

				JSONArray ja = jo.getJSONArray("data");
				// If parsing fails partway, the list keeps the entries read so far, but server_boo
				// is set and onPostExecute discards them.
				list_url = new ArrayList<ServerInformationData>();
				for (int i = 0; i < ja.length(); i++) {
					ServerInformationData serverInformationData = new ServerInformationData();
					JSONObject jc = ja.getJSONObject(i);
					// Each entry must have all four keys; one missing key throws, and the whole
					// load is treated as failed.
					String value = jc.getString("value");
					String name = jc.getString("name");
					String gkey = jc.getString("gkey");
					String engineUrl = jc.getString("engineUrl");

					serverInformationData.setGkey(gkey);
					serverInformationData.setName(name);
					serverInformationData.setValue(value);
					serverInformationData.setEngineUrl(engineUrl);

					list_url.add(serverInformationData);
				}
			} catch (Exception e) {
				server_boo = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (server_boo == true || list_url == null) {
				server_boo = false;
				progressBar_login.setVisibility(View.GONE);
				Toast.makeText(
						Activity_ThreeParties_old.this,
						getResources().getString(
								R.string.Network_anomalies),
						Toast.LENGTH_LONG).show();
			} else {

				// Each matching gkey overwrites the earlier value, so when keys repeat the last
				// entry wins. An entry whose gkey equals serverCode supplies both MAIN_URL (its
				// value) and MEMO_URL (its engineUrl).
				for (ServerInformationData data : list_url) {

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
				}// end for
				// If no entry matched serverCode, MAIN_URL is still "null" and this check fails as
				// well, unless serverUrl is itself "null".
				if (!MAIN_URL.equals(serverUrl)) {
					server_boo = false;
					progressBar_login.setVisibility(View.GONE);
					Toast.makeText(
							Activity_ThreeParties_old.this,
							getResources().getString(
									R.string.Network_anomalies), Toast.LENGTH_LONG)
							.show();
				} else {
					// This must run before UserregistrationTasks, which builds its request URL
					// from AppConstants.MAIN_URL.
					ModificationURL(MAIN_URL, MEMO_URL, LOGIN_FROM,
							RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode,
							WEIYUPIAN_DATA, Customer_service_number);

					// Saves the resolved addresses under this username; the database is opened and
					// closed around this single insert.
					DBHelper db = DBHelper
							.getInstance(Activity_ThreeParties_old.this);
					db.open();

					db.addSERVER_URL(username, MAIN_URL, MEMO_URL, LOGIN_FROM,
							RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode,
							WEIYUPIAN_DATA, Customer_service_number);
					db.close();
					
					new UserregistrationTasks(username,old_password).execute();

				}
			}// end else
		}// end onPostExecute
	}// end ListUrlTaskss
	
	/**
	 * Third step: it posts the third-party profile from the Intent, together with the credentials,
	 * to signup/otherFreeRegisterOldUser on AppConstants.MAIN_URL through the shared
	 * AppConstants.httpclient.
	 */
	public class UserregistrationTasks extends
	android.os.AsyncTask<Void, Void, Void> {

	String success="",info="";
	String old_username, old_password;

	public UserregistrationTasks(String username, String password) {
		old_username = username;
		old_password = password;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		String getUrl = AppConstants.MAIN_URL
				+ "signup/otherFreeRegisterOldUser";
		HttpPost getMethod = new HttpPost(getUrl);
		String result = "";

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		// Each field is sent only when it is non-null and non-empty, so a missing extra is left
		// out of the form instead of being sent as an empty value.
		if (openID != null && openID.length() > 0) {
			formparams.add(new BasicNameValuePair("openId", openID));
		}
		if (headImgurl != null && headImgurl.length() > 0) {
			formparams.add(new BasicNameValuePair("headImgurl", headImgurl));
		}
		if (nickName != null && nickName.length() > 0) {
			formparams.add(new BasicNameValuePair("nickName", nickName));
		}
		if (province != null && province.length() > 0) {
			formparams.add(new BasicNameValuePair("province", province));
		}
		if (city != null && city.length() > 0) {
			formparams.add(new BasicNameValuePair("city", city));
		}
		if (country != null && country.length() > 0) {
			formparams.add(new BasicNameValuePair("country", country));
		}

		if (type != null && type.length() > 0) {
			formparams.add(new BasicNameValuePair("type", type));
		}
		if (old_username != null && old_username.length() > 0) {
			formparams.add(new BasicNameValuePair("userName", old_username));
		}
		if (old_password != null && old_password.length() > 0) {
			formparams.add(new BasicNameValuePair("password", old_password));
		}
		if (unionid != null && unionid.length() > 0) {
			// The form key is spelled unionId although the field is unionid.
			formparams.add(new BasicNameValuePair("unionId", unionid));
		}

		try {
			getMethod.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpResponse response = AppConstants.httpclient
					.execute(getMethod);
			result = EntityUtils.toString(response.getEntity());
			JSONObject jo = new JSONObject(result);
			if (jo.has("success")) {
				success = jo.getString("success");
			}
			if (jo.has("info")) {
				info = jo.getString("info");
			}

		} catch (Exception e) {
			e.printStackTrace();
			info = getResources().getString(R.string.Network_anomalies);

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// When the reply has no info key, info stays "" and the failure toast has no text.
		if (success.equals("true")) {			
			new LoginTask(old_username, old_password).execute();	

		}else{
			progressBar_login.setVisibility(View.GONE);
			Toast.makeText(Activity_ThreeParties_old.this, info, Toast.LENGTH_LONG).show();
		}
	}
}

	/**
	 * Forwards the addresses to AppConstants only when a server entry was found, that is, when
	 * MAIN_URL is not the "null" marker.
	 */
	public void ModificationURL(final String MAIN_URL, final String MEMO_URL,
			final String LOGIN_FROM, final String RESOURCE_URL,
			final String VBCP_URL, final String UPDATE_APP,
			final String serverCode, final String WEIYUPIAN_DATA,
			final String Customer_service_number) {

		if (!MAIN_URL.equals("null")) {
			AppConstants.setMAIN_URL(MAIN_URL, MEMO_URL, LOGIN_FROM,
					RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode,
					WEIYUPIAN_DATA, Customer_service_number);
		}
	}

	/**
	 * Deletes characters in the ranges U+1F000–U+1F7FF, matched as surrogate pairs, and
	 * U+2600–U+27FF; for example "Tom☀" becomes "Tom". A null input is returned as null, and the
	 * pattern is compiled again on every call.
	 */
	public static String filterEmoji(String source) {
		if (source != null) {
			Pattern emoji = Pattern.compile(
					"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
					Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				// replaceAll starts again from the beginning of the input, so the match already
				// made by find is removed as well.
				source = emojiMatcher.replaceAll("");
				return source;
			}
			return source;
		}
		return source;
	}
}
