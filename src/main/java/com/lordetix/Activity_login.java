/*
 * Runs the login screen and the chain of background tasks that turns typed credentials into a
 * server session. onCreate wipes cache files, the SESSION preferences and the local tables, and
 * resets shared AppConstants flags. It then restores the last saved credentials and, when online,
 * checks for an app update. A login passes through UpdateAppTasks (only when server is "1"),
 * ListUrlTaskss, ListURLSTask, LoginTask/postData and then LoadUsers or LoadUser, with the steps
 * linked through activity fields such as server, server_boo, server_boo1, sums, Normal_login and
 * list_url. AppConstants.login_successful marks an attempt in progress and keeps a 30-second
 * timeout thread alive until a path clears it.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.ResizeLinearLayout;
import com.download.DownloadHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.common.http.RestClient;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.LoadUser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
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
import org.json.JSONObject;

/**
 * Besides normal login, it handles a forced-offline relogin dialog, token-and-channel auto login,
 * the update dialog with APK download and install, and a first-login password change.
 */
public class Activity_login extends SystemAtivity {
	EditText edt_username, edt_password;
	LoginBean ldata;
	TextView text_login, text_guestlogin, SMS_registration, Forgot_password;
	DBHelper db;
	private List<LoginBean> credlist;
	private List<LoginBean> userlist;
	ImageView logo;
	RestClient restClient;
	SharedPreferences prefs;
	private CheckBox rb;

	String username;
	String password;
	String restoredemail, restoredpass;
	String s;
	String pattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	String session;

	String URL = "";
	/**
	 * Guard counter read in login(), which returns once it exceeds 2; every failure path in the
	 * login chain sets it back to 1.
	 */
	int sums = 1;
	String gkey = "00";
	/**
	 * Set to false whenever a login attempt starts, from either login() or the relogin dialog.
	 */
	boolean aBoolean = true;
	int sum = 0;

	/**
	 * Status from the update endpoint, overwritten by LordetixUpdateAppTasks and UpdateAppTasks.
	 * "0" lets login continue, "1" blocks it with server_msg, and "3" marks a failed fetch or
	 * parse. The initial "2" matches none of these, so the first login goes straight to
	 * ListUrlTaskss.
	 */
	String server = "2";

	/**
	 * Set when fetching or parsing the server list fails. ListUrlTaskss clears it in onPreExecute
	 * and reads it in onPostExecute.
	 */
	boolean server_boo = false;
	/**
	 * Set by postData when building or parsing the login request throws; LoginTask.onPostExecute
	 * turns it into an error toast and clears it.
	 */
	boolean server_boo1 = false;
	/**
	 * Progress overlay. Its visibility also acts as a busy flag: login() ignores taps while it is
	 * VISIBLE.
	 */
	LinearLayout pb_login;

	/**
	 * Server entries filled by ListUrlTaskss and scanned by ListURLSTask on the next step, so
	 * ListURLSTask must only run after ListUrlTaskss has finished.
	 */
	private List<ServerInformationData> list_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 存在则关闭当前的activity
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			this.finish();
			return;
		}

		/**
		 * 缓存目录存放在： rootDirectory/<application package>/cache/<unique cache
		 * directory>/存放的都是应用的临时数据，通常为/data/data/<application
		 * package>/cache目录(默认就是用来存放缓存数据的地方)
		 * **/
		File cacheDir = getCacheDir();
		// Only top-level entries are removed; File.delete returns false for a non-empty
		// subdirectory, and that result is ignored, so such a directory stays.
		if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
			File[] files = cacheDir.listFiles();
			for (File file : files) {
				file.delete();// 删除残留数据
			}
		}

		// Lifts the StrictMode thread restrictions so main-thread disk and network work is not
		// flagged, including the database calls later in onCreate.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.activity_login);
		// These AppConstants values are static and shared with other screens. They are reset so
		// that dialogs, flags and counters from an earlier session do not carry into this one.
		// login_successful starts false, so the timeout thread is not running.
		AppConstants.dialog_review_Main = null;
		AppConstants.isRunning = false;
		AppConstants.boolean_handlerboo = false;
		AppConstants.dialog_review_Main_biggest_progress = null;
		AppConstants.dialog_review_Main_finish = null;
		AppConstants.dialog_review_Main = null;
		AppConstants.boolean_dialog_review_main = false;
		AppConstants.advertising = true;
		AppConstants.login_successful = false;
		AppConstants.TopHourRest_before_dialog = false;
		AppConstants.TopHourRest11 = 0;
		AppConstants.TopHourRest12 = 0;

		// Clearing SESSION means the jid and gkey read a few steps later get their defaults; a new
		// jid only appears once postData stores it.
		SharedPreferences settings = getSharedPreferences("SESSION", 0);
		SharedPreferences.Editor sort = settings.edit();
		sort.clear().commit();

		/** 清空本地数据库 **/
		DBHelper db = DBHelper.getInstance(Activity_login.this);
		db.open();
		db.deleteAllTables();
		db.close();

		list_url = new ArrayList<ServerInformationData>();

		SMS_registration = (TextView) findViewById(R.id.SMS_registration);
		SMS_registration.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		SMS_registration.getPaint().setAntiAlias(true);// 抗锯齿

		Forgot_password = (TextView) findViewById(R.id.Forgot_password);
		Forgot_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		Forgot_password.getPaint().setAntiAlias(true);

		// Shows the progress overlay and runs Vestmentaddress in mode 3. That task opens
		// Activity_UserExperience only if it finds a main server URL.
		SMS_registration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_login.setVisibility(0);
				new Vestmentaddress(3).execute();
			}
		});
		Forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_login.this, Activity_Forgot_Password.class);
				startActivity(intent);

			}

		});

		// When the root layout shrinks in height, for example as the soft keyboard opens, a
		// SMALLER message is posted; otherwise BIGGER. InputHandler then swaps the logo and the
		// "nice" view.
		ResizeLinearLayout root = (ResizeLinearLayout) findViewById(R.id.login_root);
		root.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {

				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}

		});

		// Stops ServiceTimer on every entry to this screen.
		stopService(new Intent(this, ServiceTimer.class));

		// Sets the shared client singleton. postData later replaces AppConstants.httpclient with a
		// new client built from the same params, and LoadUserFromChannel posts through whichever
		// client is current.
		AppConstants.httpclient = Http.getInstance();

		restClient = RestClient.getInstance();

		SharedPreferences userDetails = getSharedPreferences("SESSION", MODE_PRIVATE);
		session = userDetails.getString("jid", "");
		gkey = userDetails.getString("gkey", "");

		SharedPreferences relogin = getSharedPreferences("RESTART", MODE_PRIVATE);
		// A pending relogin flag is only reset here; nothing else on this screen branches on it.
		if (relogin.getBoolean("relogin", false)) {
			SharedPreferences.Editor kr = relogin.edit();
			kr.putBoolean("relogin", false).commit();

		}

		text_login = (TextView) findViewById(R.id.text_login);
		text_guestlogin = (TextView) findViewById(R.id.text_guestlogin);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);

		tvPrivacy = (TextView) findViewById(R.id.tv_Privacy);
		rb = (CheckBox) findViewById(R.id.rb_select);
		// The color span and the clickable span both run from index 14 to the end of mString. If
		// this text changes, the 14 must be changed in both setSpan calls.
		String mString = "我已阅读并同意《用户协议和隐私政策》";
		TextView text_versionName = (TextView) findViewById(R.id.text_versionName);
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		// If the package lookup fails, the version TextView keeps its layout text.
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			String versionName = "v" + info.versionName;
			text_versionName.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(mString);
		ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.orgachiev));
		builder.setSpan(yellowSpan, 14, mString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan clickableSpanTwo = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Activity_login.this, Activity_Privacy.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.orgachiev)); // 设置链接文字颜色
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		};
		builder.setSpan(clickableSpanTwo, 14, mString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is what routes taps to the ClickableSpan; without it the privacy link
		// would not react.
		tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		// 使用setHighlightColor()方法去掉点击时系统的默认背景
		tvPrivacy.setHighlightColor(getResources().getColor(android.R.color.transparent));
		tvPrivacy.setText(builder);

		// Both overlays start hidden. pb_login must be GONE here or login() would ignore every
		// tap.
		pb_login = (LinearLayout) findViewById(R.id.progressBar_login);
		pb_login.setVisibility(View.GONE);
		beijing_linlay = (LinearLayout) findViewById(R.id.beijing_linlay);
		beijing_linlay.setVisibility(View.GONE);
		// Loads the stored user, the user list and the saved credentials that prefill the form and
		// are looked up on focus change.
		db = DBHelper.getInstance(this);
		db.open();
		ldata = db.getUser();
		// 获得userlist
		userlist = db.getUserlist();
		credlist = db.getCredential();
		db.close();

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		DownloadHelper.clearDownloadResoucesDatas();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// These values come from the default preferences, which the relogin dialog writes to when
		// channel is not the literal compared there.
		restoredemail = prefs.getString("username", null);
		restoredpass = prefs.getString("password", null);

		// The last saved credential prefills both fields and sets AppConstants.username.
		if (credlist != null && credlist.size() > 0) {
			edt_username.setText(credlist.get(credlist.size() - 1).username);
			edt_password.setText(credlist.get(credlist.size() - 1).password);
			AppConstants.username = credlist.get(credlist.size() - 1).username;
		}

		// With a known update URL, the update check runs directly. Otherwise UpdateURL first finds
		// that URL in the server list and then starts LordetixUpdateAppTasks itself.
		if (!NetWorkUtils.hasInternet(this)) {
			Toast.makeText(Activity_login.this, getResources().getString(R.string.Please_check), Toast.LENGTH_LONG)
					.show();
		} else {
			if (AppConstants.UPDATE_APP.length() > 0) {
				new LordetixUpdateAppTasks().execute();
				pb_login.setVisibility(View.VISIBLE);
			} else {
				new UpdateURL().execute();
			}

			// The last stored user supplies the shared ID and userID, which SubmittimeTask later
			// uploads.
			if (userlist.size() > 0) {
				AppConstants.setID(userlist.get(userlist.size() - 1).id);
				AppConstants.setuserID(userlist.get(userlist.size() - 1).userId);
			}
		}

		// When focus leaves the username field with a non-empty name, the first saved credential
		// whose username matches exactly fills the password. Focus then moves to the password
		// field and the keyboard is hidden. With no match, the password field keeps its text.
		edt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String name = edt_username.getText().toString().trim();
					if (!name.equals("")) {
						for (int i = 0; i < credlist.size(); i++) {
							if (credlist.get(i).username.equals(name)) {
								edt_password.setText(credlist.get(i).password);
								edt_password.setSelection(edt_password.getText().length());
								break;
							}
						}

						edt_password.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0);

					}
				}
			}
		});
		text_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Login only starts once the agreement checkbox is ticked. LoadUserFromChannel's
				// performClick goes through this same check.
				if (rb.isChecked()) {

					login();
				} else {
					Toast.makeText(Activity_login.this, "请勾选协议", Toast.LENGTH_LONG).show();

				}

			}
		});

		Intent intent = getIntent();
		String LONGIN = intent.getStringExtra("LONGIN");
		// The LONGIN extra "otherLogin" shows a relogin dialog over the dimmed beijing_linlay
		// background.
		if (LONGIN != null) {
			Log.e("manman", LONGIN + "重新登陆。，，用户被挤下线");
			if (LONGIN.equals("otherLogin")) {

				if (beijing_linlay.getVisibility() == View.GONE) {
					beijing_linlay.setVisibility(View.VISIBLE);
				}

				// The dialog cannot be cancelled by back or an outside touch, so only its three
				// buttons close it. Each button also hides beijing_linlay again.
				final Dialog d;
				d = new Dialog(this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				d.setCanceledOnTouchOutside(false);
				d.setCancelable(false);
				d.setContentView(R.layout.dialog_to_login);
				d.show();

				TextView login_to = (TextView) d.findViewById(R.id.login_to);
				TextView login_cancel = (TextView) d.findViewById(R.id.login_cancel);
				TextView shut_down = (TextView) d.findViewById(R.id.shut_down);

				login_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
						beijing_linlay.setVisibility(View.GONE);

					}
				});

				shut_down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
						beijing_linlay.setVisibility(View.GONE);
					}
				});

				login_to.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						d.dismiss();
						beijing_linlay.setVisibility(View.GONE);
						// Repeats login()'s checks and routing but without the sums guard or the
						// timeout thread. Unlike login(), it saves the credentials to the default
						// preferences.
						if (!NetWorkUtils.hasInternet(Activity_login.this)) {
							Toast.makeText(Activity_login.this, getResources().getString(R.string.Please_check),
									Toast.LENGTH_LONG).show();
						} else {
							username = edt_username.getText().toString().trim();
							edt_username.setText(username);
							password = edt_password.getText().toString().trim();

							AppConstants.username = username;
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0);

							if (TextUtils.isEmpty(username)) {
								Toast.makeText(Activity_login.this, getResources().getString(R.string.please_input_uname),
										Toast.LENGTH_SHORT).show();

							} else if (TextUtils.isEmpty(password)) {
								Toast.makeText(Activity_login.this, getResources().getString(R.string.please_input_psword),
										Toast.LENGTH_SHORT).show();

							} else if (password.length() < 4) {
								Toast.makeText(Activity_login.this, getResources().getString(R.string.please_input_psword_length),
										Toast.LENGTH_SHORT).show();
							} else {

								// channel is assigned near the end of onCreate, which is always
								// before any tap can reach this handler.
								if (!"sdhjy".equals(channel)) {

									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("username", username);
									editor.putString("password", password);
									editor.commit();
								}
								aBoolean = false;

								// If an earlier update check returned "1", UpdateAppTasks checks
								// again before continuing; otherwise the server-list step runs at
								// once.
								if (server.equals("1")) {
									pb_login.setVisibility(View.VISIBLE);
									if (AppConstants.UPDATE_APP.length() > 0) {
										new UpdateAppTasks(username).execute();
									}
								} else {

									new ListUrlTaskss(username).execute();

								}
							}
						}
					}
				});

			}
		}

		/**
		 * 携带token和channel启动时直接登录
		 */
		token = getIntent().getStringExtra("token");
		channel = getIntent().getStringExtra("channel");
		// When the launch intent carries both a token and a channel, LoadUserFromChannel exchanges
		// them for credentials and then presses the login button.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(channel)) {
			new LoadUserFromChannel().execute();
		}
	}

	/**
	 * Message code and arg1 values passed from the resize listener to InputHandler.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can change
	 * views.
	 */
	private InputHandler mHandler = new InputHandler();

	class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_RESIZE:

				// BIGGER shows the logo and hides "nice"; any other arg1 does the opposite.
				if (msg.arg1 == BIGGER) {
					findViewById(R.id.logo).setVisibility(View.VISIBLE);
					findViewById(R.id.nice).setVisibility(View.GONE);
				} else {
					findViewById(R.id.logo).setVisibility(View.GONE);
					findViewById(R.id.nice).setVisibility(View.VISIBLE);
				}

				break;
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * postData sets this to 2 when the typed password matches the literal also sent as the old
	 * password in change_pwd_Task and ServerCode is not "06". LoginTask then runs LoadUsers; 0
	 * means postData already started LoadUser.
	 */
	int Normal_login = 0;
	/**
	 * Count of 291 ticks handled since the current attempt started; 300 ticks of about 100 ms each
	 * give the 30-second timeout.
	 */
	int item = 0;// 计时

	@SuppressWarnings("deprecation")
	private void login() {

		if (pb_login.getVisibility() != View.VISIBLE) {
			sums = sums++;
			// Once sums is above 2, taps are ignored until a failure path resets it to 1.
			if (sums > 2) {
				return;
			}

			if (!NetWorkUtils.hasInternet(this)) {
				Toast.makeText(Activity_login.this, getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG).show();
			} else {
				username = edt_username.getText().toString().trim();
				password = edt_password.getText().toString().trim();
				AppConstants.username = username;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0);

				if (TextUtils.isEmpty(username)) {
					Toast.makeText(Activity_login.this, getResources().getString(R.string.please_input_uname), Toast.LENGTH_SHORT)
							.show();

				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(Activity_login.this, getResources().getString(R.string.please_input_psword), Toast.LENGTH_SHORT)
							.show();

				} else if (password.length() < 4) {
					Toast.makeText(Activity_login.this, getResources().getString(R.string.please_input_psword_length),
							Toast.LENGTH_SHORT).show();
				} else {

					// Starts the timeout thread only if none is running. The thread posts message
					// 291 every 100 ms while login_successful stays true. Every path that ends an
					// attempt clears the flag, which ends the loop after its next sleep.
					if (!AppConstants.login_successful) {
						item = 0;
						AppConstants.login_successful = true;
						new Thread() {
							public void run() {
								while (AppConstants.login_successful) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Message msg = handler.obtainMessage();
									msg.what = 291;
									handler.sendMessage(msg);
								}

							};
						}.start();
					}

					aBoolean = false;

					// Same routing as the relogin dialog: a previous "1" is checked again through
					// UpdateAppTasks; otherwise the chain starts at ListUrlTaskss.
					if (server.equals("1")) {
						pb_login.setVisibility(View.VISIBLE);
						if (AppConstants.UPDATE_APP.length() > 0) {
							new UpdateAppTasks(username).execute();
						}
					} else {

						new ListUrlTaskss(username).execute();

					}

				}
			}
		}
	}

	/**
	 * Counts timeout ticks on the main thread so it can touch pb_login and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				item = item + 1;
				// The == test fires once, at tick 300, which is about 30 s. Clearing the flag
				// stops the ticker, and the restart with NEW_TASK and CLEAR_TASK reruns onCreate's
				// cleanup in a fresh task.
				if (item == 300) {
					AppConstants.login_successful = false;
					pb_login.setVisibility(View.GONE);
					Toast.makeText(Activity_login.this, "登录超时,请重试", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Activity_login.this, Activity_login.class);
					// 为跳转到的界面设置Flag，该Flag会把之前实例过的Task界面实例全部清除后再创建一个新的实例
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}

				break;

			}
		}
	};

	/**
	 * First network step of a login: it loads the global "FW" server list into list_url and then
	 * hands the username to ListURLSTask.
	 */
	public class ListUrlTaskss extends android.os.AsyncTask<Void, Void, Void> {
		String usernames = "";

		public ListUrlTaskss(String username) {
			this.usernames = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			server_boo = false;
			pb_login.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL3 + "global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {
				JSONObject ja1 = new JSONObject(json);
				JSONArray ja = ja1.getJSONArray("data");
				// The list is replaced before parsing so entries from a previous attempt cannot
				// leak in. An entry without value, name, gkey or engineUrl throws and ends the
				// loop, leaving only the entries parsed before it.
				list_url = new ArrayList<ServerInformationData>();
				for (int i = 0; i < ja.length(); i++) {
					ServerInformationData dda = new ServerInformationData();
					JSONObject jc = ja.getJSONObject(i);
					String value = jc.getString("value");
					String name = jc.getString("name");
					String gkey = jc.getString("gkey");
					String engineUrl = jc.getString("engineUrl");
					dda.setGkey(gkey);
					dda.setName(name);
					dda.setValue(value);
					dda.setEngineUrl(engineUrl);
					list_url.add(dda);
				}

			} catch (Exception e) {
				// Any failure, including a missing or unparseable body, lands here and makes
				// onPostExecute abort the login.
				server_boo = true;

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The error path ends the attempt: it hides progress, resets sums and clears
			// login_successful, which also stops the timeout thread.
			if (server_boo) {
				server_boo = false;
				pb_login.setVisibility(View.GONE);
				sums = 1;
				Toast.makeText(Activity_login.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_LONG)
						.show();
				AppConstants.login_successful = false;
			} else {

				new ListURLSTask(usernames).execute();
			}
		}
	}

	/**
	 * Dimmed backdrop shown behind the relogin and update dialogs and hidden again when they
	 * close.
	 */
	LinearLayout beijing_linlay;

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏输入法
		imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0);

		// The denglu preferences are read and then cleared, so any stored userName and passWord
		// last only until the next resume.
		SharedPreferences editors = getSharedPreferences("denglu", Context.MODE_PRIVATE);
		String name = editors.getString("userName", "");
		String pass = editors.getString("passWord", "");

		editors.edit().clear().commit();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Closes a stream if it is not null. An IOException is printed instead of thrown, so a finally
	 * block can go on to close the next resource.
	 */
	private static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 if the package lookup fails, so any positive server version then counts as newer.
	 */
	public static int getVersionCode(Context context) {
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			i = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Second login step: it looks up the user's server code and resolves the URLs for that server
	 * from list_url. The literal string "null" is the sentinel for "not found"; onPostExecute
	 * tests MAIN_URL against it.
	 */
	public class ListURLSTask extends android.os.AsyncTask<Void, Void, Void> {
		private String MAIN_URL = "null";
		private String MEMO_URL = "null";
		private String LOGIN_FROM = "null";
		private String RESOURCE_URL = "null";
		private String VBCP_URL = "null";
		private String UPDATE_APP = "null";
		private String serverCode = "";
		private String WEIYUPIAN_DATA = "null";
		private String Customer_service_number = "null";
		private String username;

		public ListURLSTask(String username) {
			this.username = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.MAIN_URL3;
			String json = MyHttpUtils.getTextFromUrl(
					Url + "userQuery/loadUserByName?data={\"userName\":\"" + username + "\"}");
			try {
				// userFrom defaults to "2" when the lookup result has no such key.
				String userFrom = "2";
				JSONObject ja1 = new JSONObject(json);
				JSONObject ja = ja1.getJSONObject("results");
				serverCode = ja.getString("serverCode");
				if (ja.has("userFrom")) {
					userFrom = ja.getString("userFrom");
				}
				// Stores the server code as gkey, together with the username, in SESSION before
				// the URL scan.
				SharedPreferences settings = getSharedPreferences("SESSION", 0);
				SharedPreferences.Editor sortt = settings.edit();
				sortt.putString("gkey", serverCode);
				sortt.putString("username", username);
				sortt.commit();

				// The entry whose gkey equals the user's serverCode supplies MAIN_URL and
				// MEMO_URL; each fixed key fills one other field. If two entries share a gkey, the
				// later one wins.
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
				}
				// LOGIN_FROM is only set if everything above succeeded. Any exception leaves it
				// and every URL at "null".
				LOGIN_FROM = userFrom;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// MAIN_URL stays "null" when the lookup failed or no server entry matched serverCode.
			// The attempt is then ended with the no-such-user message.
			if (MAIN_URL.equals("null")) {
				AppConstants.login_successful = false;
				sums = 1;
				pb_login.setVisibility(View.GONE);
				Toast.makeText(Activity_login.this, R.string.Activity_login_no_username, Toast.LENGTH_LONG).show();
			} else {
				// Publishes the URLs to AppConstants, which sets the MAIN_URL that postData uses.
				// It then stores the same set for this username in the database and starts
				// LoginTask.
				ModificationURL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode,
						WEIYUPIAN_DATA, Customer_service_number);
				DBHelper db = DBHelper.getInstance(Activity_login.this);
				db.open();
				db.addSERVER_URL(username, MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP,
						serverCode, WEIYUPIAN_DATA, Customer_service_number);
				db.close();
				new LoginTask().execute();
			}
		}
	}

	/**
	 * Startup helper used when no update URL is known yet: it scans the server list for the GXDZ
	 * entry and stores its value in AppConstants.UPDATE_APP. onPostExecute runs
	 * LordetixUpdateAppTasks whether or not that succeeded.
	 */
	public class UpdateURL extends android.os.AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_login.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL3 + "global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {
				JSONObject ja1 = new JSONObject(json);
				JSONArray ja = ja1.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jc = ja.getJSONObject(i);
					if (jc.has("gkey") && jc.getString("gkey").equals("GXDZ")) {
						AppConstants.UPDATE_APP = jc.getString("value");
					}
				}

			} catch (Exception e) {
				// This flag is shared with ListUrlTaskss, which clears it in its own onPreExecute
				// before use.
				server_boo = true;

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new LordetixUpdateAppTasks().execute();
			pb_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Startup update check. It reads version, size, note, download url and server status from the
	 * update endpoint, and offers an update dialog when status is "0" and the server version is
	 * newer than the installed one.
	 */
	public class LordetixUpdateAppTasks extends android.os.AsyncTask<Void, Void, Void> {
		int version = 0;
		String updateflg = "";
		String size = "";
		String server_msg = "";
		String note = "";
		String url = "";
		int AndroidUpdateVersion = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.UPDATE_APP;
			String json = MyHttpUtils.getTextFromUrl(Url);
			try {
				JSONObject jo = new JSONObject(json);
				// A missing required key throws and sets server to "3". AndroidUpdateVersion is
				// optional and stays 0 if absent.
				version = jo.getInt("version");
				updateflg = jo.getString("updateflg");
				size = jo.getString("size");
				server = jo.getString("server");
				note = jo.getString("note");
				url = jo.getString("url");
				server_msg = jo.getString("server_msg");
				if (jo.has("AndroidUpdateVersion")) {
					AndroidUpdateVersion = jo.getInt("AndroidUpdateVersion");
				}

			} catch (Exception e) {
				server = "3";
				e.printStackTrace();
			}

			return null;
		}

		@SuppressLint("HandlerLeak")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			int versionss = getVersionCode(Activity_login.this);
			pb_login.setVisibility(View.GONE);
			if (server.equals("0")) {
				// Example: server version 12 with installed versionCode 12 shows no dialog; 13
				// against 12 shows it.
				if (version <= versionss) {
					AndroidUpdateVersion = 0;
					pb_login.setVisibility(View.GONE);
				} else {

					pb_login.setVisibility(View.GONE);
					beijing_linlay.setVisibility(View.VISIBLE);

					// The dialog's two buttons change meaning through the activity field sum. At 0
					// it is the first prompt. On mobile data, tv_ok switches to a traffic warning
					// and sets sum to 1, after which tv_ok means give up and tv_no means download
					// now.
					final Dialog d;
					d = new Dialog(Activity_login.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					d.setCanceledOnTouchOutside(false);
					d.setCancelable(false);

					d.setContentView(R.layout.dialog_login_update);

					TextView tv = (TextView) d.findViewById(R.id.login_update_tv);
					TextView tv_ok = (TextView) d.findViewById(R.id.login_update_tv_ok);
					TextView tv_no = (TextView) d.findViewById(R.id.login_update_tv_no);
					TextView tv_notice = (TextView) d.findViewById(R.id.login_update_tv_notice);

					final LinearLayout lin = (LinearLayout) d.findViewById(R.id.login_update_lin);
					final LinearLayout lins = (LinearLayout) d.findViewById(R.id.login_update_lins);
					final ProgressBar progressBar_card = (ProgressBar) d.findViewById(R.id.progressBar_card);
					final TextView tv_sum = (TextView) d.findViewById(R.id.login_update_tv_sum);
					progressBar_card.setMax(100);

					// Created on the main thread, so the download thread's percentage messages
					// update tv_sum there.
					Handler handler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							tv_sum.setText(msg.what + "%");

						};
					};
					tv.setText(note);
					tv_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int versionss = getVersionCode(Activity_login.this);

							// At sum 0: offline gives a toast; on Wi-Fi, mounted storage needs at
							// least 100 MB free before downloading; unmounted storage downloads
							// directly; any other network moves to the traffic warning.
							if (sum == 0) {
								if (!NetWorkUtils.hasInternet(Activity_login.this)) {
									Toast.makeText(Activity_login.this, getResources().getString(R.string.Please_check),
											Toast.LENGTH_LONG).show();
								} else if (((NetWorkUtils.isWifiOpen(Activity_login.this)))) {
									boolean sdCardExist = Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
									if (sdCardExist) {
										// SD卡路径
										File path = Environment.getExternalStorageDirectory();
										StatFs stat = new StatFs(path.getPath());

										long blockSize = stat.getBlockSize();

										long availableBlocks = stat.getAvailableBlocks();
										// 可用空间大小，单位MB
										long l = availableBlocks * blockSize / 1024 / 1024;
										if (l >= 100) {
											sum++;
											lins.setVisibility(View.VISIBLE);
											lin.setVisibility(View.GONE);
											downFile(url);
										} else {
											Toast.makeText(Activity_login.this, "系统内存不足", Toast.LENGTH_LONG).show();

										}
									} else {

										sum++;
										lins.setVisibility(View.VISIBLE);
										lin.setVisibility(View.GONE);
										downFile(url);
									}

								} else {
									sum++;
									tv.setText(String.format(getResources().getString(R.string.Activity_login_traffic), size));
									tv_ok.setText(getResources().getString(R.string.give_up_announcement));
									tv_no.setText(getResources().getString(R.string.immediately_announcement));
									tv_ok.setBackgroundColor(0xffe34858);
									tv_no.setBackgroundColor(0xff00a14b);
									tv_notice.setText(getResources().getString(R.string.prompt));
								}

							} else if (sum == 1) {
								// The give-up choice is refused while AndroidUpdateVersion is at
								// or above the installed versionCode, which forces the update.
								// Otherwise it sets APP_UPDATE, closes the dialog and resets sum.
								if (AndroidUpdateVersion >= versionss) {
									Toast.makeText(Activity_login.this, R.string.Activity_login_forced_update,
											Toast.LENGTH_LONG).show();
								} else {
									AppConstants.APP_UPDATE = true;
									beijing_linlay.setVisibility(View.GONE);
									d.dismiss();
									sum = 0;
								}

							}
						}

						// 需下载的地址
						private File downFile(final String httpUrl) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									HttpURLConnection connection = null;
									InputStream inputStream = null;
									FileOutputStream fileOutputStream = null;
									try {
										URL url = new URL(httpUrl);
										connection = (HttpURLConnection) url.openConnection();
										connection.setRequestMethod("GET");
										connection.setConnectTimeout(5000);

										// Only a 200 response writes a file; any other code ends
										// the thread without installing.
										if (connection.getResponseCode() == 200) {
											inputStream = connection.getInputStream();
											if (inputStream != null) { // 判断下载的文件是否为空
												file = getFile(httpUrl);
												fileOutputStream = new FileOutputStream(file);

												byte[] buffer = new byte[1024 / 2];
												int length;
												int sums = 0;
												while ((length = inputStream.read(buffer)) != -1) {
													fileOutputStream.write(buffer, 0, length);
													sums += length;
													// size is the total in MB as text. Example: size
													// "20" after 5,242,880 bytes gives d = 5.0 and 5 ×
													// 100 / 20 = 25 %. Values are capped at 100.
													double sizes = Double.parseDouble(size);
													double d = (double) ((float) sums / 1024f / 1024f);
													int abb = (int) ((d * 100) / sizes);
													if (abb >= 100)
														abb = 100;
													progressBar_card.setProgress(abb);
													Message message = handler.obtainMessage();
													message.what = abb;
													handler.sendMessage(message);
												}
												fileOutputStream.close();
												fileOutputStream.flush();
												// Runs only after the whole stream has been written,
												// and still on the download thread.
												installApk();
											}
											inputStream.close();
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();

									} finally {
										closeSilently(fileOutputStream);
										closeSilently(inputStream);
										if (connection != null) {
											connection.disconnect();
										}
									}

								}
							}).start();

							return file;
						}

						// Written by the download thread and read by installApk. Each button
						// listener has its own copy.
						File file;

						private void installApk() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								Uri apkUri = FileProvider.getUriForFile(getApplicationContext(),
										"com.lordetix.fileProvider", file);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
							} else {
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							}
							startActivity(intent);
							finish();
						}

						private File getFile(String url) {
							File files = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
									getFilePath(url));
							return files;
						}

						// Keeps the leading slash. Example: ".../v2/app.apk" gives "/app.apk".
						private String getFilePath(String url) {
							String aabb = url.substring(url.lastIndexOf("/"), url.length());
							return aabb;
						}

					});

					// At sum 0 this is the "later" choice, refused while the update is forced. At
					// sum 1, after the traffic warning, it is "download now": it checks for 100 MB
					// free when storage is mounted, then downloads and raises sum.
					tv_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int versionss = getVersionCode(Activity_login.this);
							Log.e("manman", sum + "");
							if (sum == 0) {
								if (AndroidUpdateVersion >= versionss) {
									Toast.makeText(Activity_login.this, R.string.Activity_login_forced_update,
											Toast.LENGTH_LONG).show();
								} else {
									beijing_linlay.setVisibility(View.GONE);
									AppConstants.APP_UPDATE = true;
									d.dismiss();
								}

							} else if (sum == 1) {
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									// SD卡路径
									File path = Environment.getExternalStorageDirectory();
									StatFs stat = new StatFs(path.getPath());

									long blockSize = stat.getBlockSize();

									long availableBlocks = stat.getAvailableBlocks();
									// 可用空间大小，单位MB
									long l = availableBlocks * blockSize / 1024 / 1024;
									if (l >= 100) {
										tv_notice.setText(getResources().getString(R.string.announcement));
										tv.setText(note);
										lins.setVisibility(View.VISIBLE);
										lin.setVisibility(View.GONE);
										downFile(url);
										sum++;
									} else {

										Toast.makeText(Activity_login.this, "系统内存不足", Toast.LENGTH_LONG).show();
									}
								} else {
									tv_notice.setText(getResources().getString(R.string.announcement));
									tv.setText(note);
									lins.setVisibility(View.VISIBLE);
									lin.setVisibility(View.GONE);
									downFile(url);
									sum++;
								}
							}
						}

						// 需下载的地址
						private File downFile(final String httpUrl) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									HttpURLConnection connection = null;
									InputStream inputStream = null;
									FileOutputStream fileOutputStream = null;
									try {
										URL url = new URL(httpUrl);
										connection = (HttpURLConnection) url.openConnection();
										connection.setRequestMethod("GET");
										connection.setConnectTimeout(5000);

										if (connection.getResponseCode() == 200) {
											inputStream = connection.getInputStream();
											if (inputStream != null) { // 判断下载的文件是否为空
												file = getFile(httpUrl);
												fileOutputStream = new FileOutputStream(file);

												byte[] buffer = new byte[1024];
												int length;
												int sums = 0;
												while ((length = inputStream.read(buffer)) != -1) {
													fileOutputStream.write(buffer, 0, length);
													sums += length;
													double sizes = Double.parseDouble(size);
													double d = (double) ((float) sums / 1024f / 1024f);
													int abb = (int) ((d * 100) / sizes);
													if (abb >= 100)
														abb = 100;
													progressBar_card.setProgress(abb);
													Message message = handler.obtainMessage();
													message.what = abb;
													handler.sendMessage(message);
												}
												fileOutputStream.close();
												fileOutputStream.flush();

												installApk();
											}
											inputStream.close();
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();

									} finally {
										closeSilently(fileOutputStream);
										closeSilently(inputStream);
										if (connection != null) {
											connection.disconnect();
										}
									}

								}
							}).start();

							return file;
						}

						File file;

						private void installApk() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								Uri apkUri = FileProvider.getUriForFile(getApplicationContext(),
										"com.lordetix.fileProvider", file);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
							} else {
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							}
							startActivity(intent);
							finish();
						}

						private File getFile(String url) {
							File files = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
									getFilePath(url));
							return files;
						}

						private String getFilePath(String url) {
							String aabb = url.substring(url.lastIndexOf("/"), url.length());
							return aabb;
						}

					});
					// Shown only after both listeners are attached, so no tap can reach an unset
					// button.
					d.show();
				}

			} else if (server.equals("1")) {
				pb_login.setVisibility(View.GONE);
				Toast.makeText(Activity_login.this, server_msg, Toast.LENGTH_LONG).show();

			} else if (server.equals("3")) {
				pb_login.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Update status recheck run before login when the last status was "1". "0" and "3" continue to
	 * ListUrlTaskss; "1" ends the attempt with the server's message.
	 */
	public class UpdateAppTasks extends android.os.AsyncTask<Void, Void, Void> {
		String server_msg;
		String usernames;

		public UpdateAppTasks(String username) {
			this.usernames = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.UPDATE_APP;
			String json = MyHttpUtils.getTextFromUrl(Url);
			try {
				JSONObject jo = new JSONObject(json);
				server = jo.getString("server");
				server_msg = jo.getString("server_msg");

			} catch (Exception e) {
				server = "3";
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (server.equals("0")) {
				// Passes the activity's username field, which the caller set to the same trimmed
				// text given here as usernames.
				new ListUrlTaskss(username).execute();

			} else if (server.equals("1")) {
				AppConstants.login_successful = false;
				sums = 1;
				pb_login.setVisibility(View.GONE);
				Toast.makeText(Activity_login.this, server_msg, Toast.LENGTH_LONG).show();

			} else if (server.equals("3")) {
				pb_login.setVisibility(View.GONE);

				new ListUrlTaskss(username).execute();
			}
		}
	}

	/**
	 * Fetches the user for a session id and decides the next step from the role, as the existing
	 * note describes.
	 */
	class LoadUsers extends AsyncTask<Void, Void, Void> {
		LoginBean ldata;
		String sessionId;

		public LoadUsers(String sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ldata = JsonParser.getuser(sessionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clears login_successful first, which stops the timeout thread before a dialog or
			// LoadUser takes over.
			AppConstants.login_successful = false;
			// 教师账号直接登录，其他角色先修改初始密码
			if (ldata.role != null && ldata.role.length() > 0) {
				AppConstants.Teacher_Module = ldata.role;
				if (ldata.role.equals("teacher")) {
					new LoadUser(Activity_login.this, sessionId, pb_login, edt_username.getText().toString().trim(),
							edt_password.getText().toString().trim()).execute();
				} else {
					change_pwassword(sessionId);
				}
			} else {
				change_pwassword(sessionId);
			}
		}
	}

	/**
	 * Third login step. It disables the login button, runs postData off the main thread, and
	 * afterwards either runs LoadUsers or reports a parse error.
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			text_login.setEnabled(false);
			server_boo1 = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Normal_login 2 means postData stored a jid and deferred to LoadUsers. That jid is
			// read back from SESSION here.
			if (Normal_login == 2) {
				String jid;
				SharedPreferences userDetails = getSharedPreferences("SESSION", MODE_PRIVATE);
				jid = userDetails.getString("jid", "");

				new LoadUsers(jid).execute();

			}

			if (server_boo1) {
				server_boo1 = false;
				AppConstants.login_successful = false;
				Toast.makeText(Activity_login.this, "登录数据解析异常，请退出app后重试", Toast.LENGTH_LONG).show();
			}
			// Hides progress and re-enables the button on every outcome, after any follow-up task
			// has been started.
			pb_login.setVisibility(View.GONE);
			text_login.setEnabled(true);

			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the form fields j_username and j_password to MAIN_URL plus the login path and parses
	 * the JSON reply. Runs on LoginTask's background thread, so UI updates inside go through
	 * runOnUiThread. On success the session cookie becomes jid in SESSION.
	 */
	public void postData() {
		String jid;
		AppConstants.httpclient = Http.getInstance();
		ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams();
		// Builds a new client with a thread-safe connection manager but keeps the old client's
		// params object and scheme registry.
		AppConstants.httpclient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

		// 50 × 60 × 1000 = 3,000,000 ms, which is 50 minutes. params is the same object the new
		// client holds, so setting it after construction still takes effect.
		HttpConnectionParams.setConnectionTimeout(params, 50 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 50 * 60 * 1000);
		ConnManagerParams.setTimeout(params, 50 * 60 * 1000);

		HttpContext mHttpContext = new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();

		mHttpContext.setAttribute("http.cookie-store", cookieStore);
		URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();
		Log.e("manman", URL);
		HttpPost httppost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		try {

			// The X-Requested-With header is the same one LoadUserFromChannel sends. The form is
			// encoded as UTF-8.
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			Log.e("manman", e2 + "");
			server_boo1 = true;
			e2.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			result = result.trim();

			if (result != null && result.length() > 0) {

				JSONObject jobj = new JSONObject(result);
				String results = jobj.getString("success");

				// success "true" with info "1" marks the account overdue; info "0" additionally
				// uploads any stored usage time. Both store the cookie as jid and choose between
				// LoadUsers and LoadUser.
				if (results.equalsIgnoreCase("true")) {
					if (jobj.has("info")) {
						String info = jobj.getString("info");

						if (info.equalsIgnoreCase("1")) {
							AppConstants.Overdue_Account = true;
							AppConstants.Overdue_Account_practice = false;
							// Without a Set-Cookie header this throws, and the outer catch sets
							// server_boo1.
							String server = response.getFirstHeader("Set-Cookie").getValue();
							Log.e("manman", server);
							if (server != null && server.length() > 0) {
								// Cuts at the first ';' after the first '='. Example:
								// "JSESSIONID=abc123; Path=/" gives "JSESSIONID=abc123"; with no
								// ';', the whole header is kept.
								int to = server.indexOf(';', server.indexOf('=') + 1);
								if (to < 0) {
									to = server.length();
								}
								jid = server.substring(0, to);

								SharedPreferences settings = getSharedPreferences("SESSION", 0);
								SharedPreferences.Editor sort = settings.edit();
								sort.putString("jid", jid);
								sort.putString("username", username);
								sort.commit();

								// This test uses the password field's current text, not the
								// password captured when the attempt started.
								if (edt_password.getText().toString().trim().equals("abcabc")
										&& !AppConstants.ServerCode.equals("06")) {
									Normal_login = 2;
								} else {
									Normal_login = 0;
									new LoadUser(this, jid, pb_login, edt_username.getText().toString().trim(),
											edt_password.getText().toString().trim()).execute();
								}
							}
						} else if (info.equalsIgnoreCase("0")) {
							String server = response.getFirstHeader("Set-Cookie").getValue();
							Log.e("manman", server);
							if (server != null && server.length() > 0) {
								int to = server.indexOf(';', server.indexOf('=') + 1);
								if (to < 0) {
									to = server.length();
								}
								jid = server.substring(0, to);

								SharedPreferences settings = getSharedPreferences("SESSION", 0);
								SharedPreferences.Editor sort = settings.edit();
								sort.putString("jid", jid);
								sort.putString("username", username);
								sort.commit();
								// 判断用户是否在数据库存在

								DBHelper db = DBHelper.getInstance(Activity_login.this);
								db.open();
								// Reads the stored time record for this user and then deletes the
								// record under AppConstants.username, which login set to the same
								// name. Entries 1 and 2 are parsed as start and end times, and
								// entry 3 is passed on as serverStarttime.
								List<String> list = db.HaveTime(username);
								// 使用完毕删除
								db.deletAPP_TIME(AppConstants.username);
								db.close();

								if (list.size() >= 3) {
									long Starttime = Long.parseLong(list.get(1));
									long endtime = Long.parseLong(list.get(2));
									if (userlist.size() > 0) {
										AppConstants.setID(userlist.get(userlist.size() - 1).id);
										AppConstants.setuserID(userlist.get(userlist.size() - 1).userId);
									}
									// The upload is labeled with the last saved credential's
									// username and the new jid.
									new SubmittimeTask(AppConstants.ID, Starttime, endtime, "0",
											credlist.get(credlist.size() - 1).username, jid, list.get(3)).execute();

								}
								if (edt_password.getText().toString().trim().equals("abcabc")
										&& !AppConstants.ServerCode.equals("06")) {
									Normal_login = 2;
								} else {
									Normal_login = 0;
									new LoadUser(this, jid, pb_login, edt_username.getText().toString().trim(),
											edt_password.getText().toString().trim()).execute();
								}
							}
						}

					} else {
						// success "true" without info ends the attempt. Toasts must be posted to
						// the UI thread because postData runs in the background.
						Activity_login.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AppConstants.login_successful = false;
								sums = 1;
								Toast.makeText(Activity_login.this, "登录异常，请重试", Toast.LENGTH_SHORT).show();
							}
						});
					}

				} else {

					// info字段有值
					if (jobj.has("info")) {
						String info = jobj.getString("info");
						// Only info "noexisting" is handled when success is not true. It ends the
						// attempt, saves the credentials under "names" and opens
						// Activity_first_Login.
						if (info.equalsIgnoreCase("noexisting")) {
							AppConstants.login_successful = false;
							sums = 1;
							DBHelper db = DBHelper.getInstance(Activity_login.this);
							db.open();
							db.setNamePassword(username, password, "names");
							db.close();
							SharedPreferences userDetails = getSharedPreferences("SESSION", MODE_PRIVATE);
							jid = userDetails.getString("jid", "");

							Normal_login = 0;
							Intent intent_previ = new Intent(Activity_login.this, Activity_first_Login.class);
							startActivity(intent_previ);
						}

					} else {
						// success not true and no info means the name or password was rejected.
						Activity_login.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AppConstants.login_successful = false;
								sums = 1;
								Toast.makeText(Activity_login.this, getResources().getString(R.string.invalid_user_name_and_ps),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			} else {
				// An empty reply body ends the attempt with a generic retry message.
				Activity_login.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AppConstants.login_successful = false;
						sums = 1;
						Toast.makeText(Activity_login.this, "登录异常，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}

		} catch (Exception e2) {
			// Any other exception, such as a JSON or network error, is reported by LoginTask as a
			// parse error.
			server_boo1 = true;
			e2.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Uploads one recorded operation time span for the default user's unit. The stored
	 * AppConstants operation times are reset whether or not anything was sent.
	 */
	public class SubmittimeTask extends AsyncTask<Void, Void, Void> {
		long OperationStarttime;
		long Operationendtime;
		String type;
		String name;
		String sessionid;

		String ID;
		String serverStarttime;
		String unitid;

		public SubmittimeTask(String ID, long OperationStarttime, long Operationendtime, String type, String name,
				String sessionid, String serverStarttime) {
			this.OperationStarttime = OperationStarttime;
			this.Operationendtime = Operationendtime;
			this.type = type;
			this.name = name;
			this.sessionid = sessionid;
			this.ID = ID;
			this.serverStarttime = serverStarttime;
		}

		@Override
		protected void onPreExecute() {
			// The default user is read on the main thread before the background upload, so unitid
			// is set before doInBackground reads it.
			DBHelper db = DBHelper.getInstance(Activity_login.this);
			db.open();
			LoginBean data = db.getUser_default();
			db.close();
			unitid = data.unitId;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Nothing is uploaded unless serverStarttime has more than 3 characters.
			if (serverStarttime != null && serverStarttime.length() > 3) {
				JsonParser.Uploaddata_time(ID, "0", unitid, OperationStarttime, Operationendtime, sessionid,
						serverStarttime);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AppConstants.OperationStarttime = 0;
			AppConstants.Operationendtime = 0;
			AppConstants.OperationendtimeOK = 0;
			super.onPostExecute(result);
		}
	}

	/**
	 * Password change dialog with two panels: an entry panel and a confirmation panel. A valid
	 * entry starts change_pwd_Task and switches panels. "Determine" continues the login with the
	 * new password; both cancel buttons continue it with the old one.
	 */
	public void change_pwassword(String jid) {
		final Dialog d;
		d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_change_password);
		d.show();

		final EditText dialog_change_new_password = (EditText) d.findViewById(R.id.dialog_change_new_password);
		final EditText dialog_change_confirm_password = (EditText) d.findViewById(R.id.dialog_change_confirm_password);

		TextView dialog_change_ok = (TextView) d.findViewById(R.id.dialog_change_ok);
		TextView dialog_change_no = (TextView) d.findViewById(R.id.dialog_change_no);

		TextView change_no = (TextView) d.findViewById(R.id.change_no);
		LinearLayout change_determine_password = (LinearLayout) d.findViewById(R.id.change_determine_password);
		final TextView change_password = (TextView) d.findViewById(R.id.change_password);

		LinearLayout dialog_change_password = (LinearLayout) d.findViewById(R.id.dialog_change_password);
		TextView dialog_change_determine = (TextView) d.findViewById(R.id.dialog_change_determine);

		dialog_change_determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// The new password is taken from the entry field without trimming, while the
				// username is trimmed.
				new LoadUser(Activity_login.this, jid, pb_login, edt_username.getText().toString().trim(),
						dialog_change_new_password.getText().toString()).execute();

			}
		});

		dialog_change_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: non-empty new and confirm fields, equal texts, more than 4
				// characters, then no forbidden characters. Example: "abcd" is rejected for
				// length, while "abcde" passes. The login form itself only requires 4.
				if (dialog_change_new_password.getText().length() == 0) {
					Toast.makeText(Activity_login.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (dialog_change_confirm_password.getText().length() == 0) {
					Toast.makeText(Activity_login.this, "请确认密码", Toast.LENGTH_SHORT).show();
				} else if (!dialog_change_new_password.getText().toString()
						.equals(dialog_change_confirm_password.getText().toString())) {
					Toast.makeText(Activity_login.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				} else if (dialog_change_new_password.getText().toString().length() <= 4) {
					Toast.makeText(Activity_login.this, getResources().getString(R.string.passLength), Toast.LENGTH_SHORT)
							.show();
				} else if (dialog_change_new_password.getText().toString().indexOf(",") != -1
						|| dialog_change_new_password.getText().toString().indexOf("+") != -1
						|| dialog_change_new_password.getText().toString().indexOf("=") != -1
						|| dialog_change_new_password.getText().toString().indexOf("|") != -1
						|| dialog_change_new_password.getText().toString().indexOf("/") != -1
						|| dialog_change_new_password.getText().toString().indexOf("\\") != -1
						|| dialog_change_new_password.getText().toString().indexOf("'") != -1
						|| dialog_change_new_password.getText().toString().indexOf("\"") != -1
						|| dialog_change_new_password.getText().toString().indexOf(";") != -1) {
					Toast.makeText(Activity_login.this, "密码包含无法识别的特殊符号，请修改密码", Toast.LENGTH_SHORT).show();
				} else {
					// The panels switch before the task finishes. If the change then fails,
					// change_pwd_Task continues the login with the old password itself.
					change_password.setText(dialog_change_new_password.getText().toString());
					change_determine_password.setVisibility(View.VISIBLE);
					dialog_change_password.setVisibility(View.GONE);
					new change_pwd_Task(1, dialog_change_new_password.getText().toString(), jid,
							change_determine_password, dialog_change_password).execute();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(dialog_change_new_password.getWindowToken(), 0);

				}

			}
		});
		dialog_change_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog_change_new_password.getWindowToken(), 0);

				new LoadUser(Activity_login.this, jid, pb_login, edt_username.getText().toString().trim(),
						edt_password.getText().toString().trim()).execute();

			}
		});
		change_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog_change_new_password.getWindowToken(), 0);

				new LoadUser(Activity_login.this, jid, pb_login, edt_username.getText().toString().trim(),
						edt_password.getText().toString().trim()).execute();

			}
		});

	}

	/**
	 * Sends the password change request with the fixed old password and the new one. The result
	 * goes into the activity's ldata field. On failure it shows a toast and continues with the old
	 * password; on success it does nothing here and waits for the "determine" button.
	 */
	class change_pwd_Task extends AsyncTask<Void, Void, Void> {
		int i;
		String passwd;
		String sessionId;
		LinearLayout change_determine_password, dialog_change_password;

		public change_pwd_Task(int i, String passwd, String sessionId, LinearLayout change_determine_password,
				LinearLayout dialog_change_password) {
			this.i = i;
			this.passwd = passwd;
			this.sessionId = sessionId;
			this.change_determine_password = change_determine_password;
			this.dialog_change_password = dialog_change_password;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ldata = JsonParser.change_password("abcabc", passwd, sessionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (ldata != null) {
				if (ldata.success == null || !ldata.success.equalsIgnoreCase("true")) {
					Toast.makeText(Activity_login.this, "修改密码失败", Toast.LENGTH_LONG).show();
					new LoadUser(Activity_login.this, sessionId, pb_login, edt_username.getText().toString().trim(),
							edt_password.getText().toString().trim()).execute();
				}
			} else {
				Toast.makeText(Activity_login.this, "修改密码失败", Toast.LENGTH_LONG).show();
				new LoadUser(Activity_login.this, sessionId, pb_login, edt_username.getText().toString().trim(),
						edt_password.getText().toString().trim()).execute();
			}
		}
	}

	/**
	 * Publishes the URL set only when MAIN_URL is neither null nor the "null" sentinel used by
	 * ListURLSTask.
	 */
	public void ModificationURL(String MAIN_URL, String MEMO_URL, String LOGIN_FROM, String RESOURCE_URL,
			String VBCP_URL, String UPDATE_APP, String serverCode, String WEIYUPIAN_DATA,
			String Customer_service_number) {
		if (MAIN_URL != null && !MAIN_URL.equals("null")) {
			AppConstants.setMAIN_URL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode,
					WEIYUPIAN_DATA, Customer_service_number);
		}
	}

	/**
	 * 查询服务器
	 */
	public class Vestmentaddress extends android.os.AsyncTask<Void, Void, Void> {
		/**
		 * Filled from this task's own list in onPostExecute. serverCode is fixed at "00", and that
		 * value selects the entry supplying MAIN_URL, MEMO_URL and LOGIN_FROM.
		 */
		private String MAIN_URL;
		private String MEMO_URL;
		private String LOGIN_FROM;
		private String RESOURCE_URL;
		private String VBCP_URL;
		private String UPDATE_APP;
		private String WEIYUPIAN_DATA;
		private String Customer_service_number;
		private String serverCode = "00";

		/**
		 * Shadows the activity's list_url, so this task never disturbs the list that the login
		 * chain depends on.
		 */
		List<ServerInformationData> list_url;
		/**
		 * Mode chosen by the caller; only 3 leads to a screen change.
		 */
		int i;

		public Vestmentaddress(int i) {
			this.i = i;
			list_url = new ArrayList<ServerInformationData>();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL3 + "global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {
				JSONObject ja1 = new JSONObject(json);
				JSONArray ja = ja1.getJSONArray("data");
				list_url = new ArrayList<ServerInformationData>();
				for (int i = 0; i < ja.length(); i++) {
					ServerInformationData dda = new ServerInformationData();
					JSONObject jc = ja.getJSONObject(i);
					String value = jc.getString("value");
					String name = jc.getString("name");
					String gkey = jc.getString("gkey");
					String engineUrl = jc.getString("engineUrl");
					dda.setGkey(gkey);
					dda.setName(name);
					dda.setValue(value);
					dda.setEngineUrl(engineUrl);
					list_url.add(dda);
					// The matching entry must also have a userFrom key, otherwise parsing stops
					// here with only the entries added so far.
					if (jc.getString("gkey").equals(serverCode)) {
						LOGIN_FROM = jc.getString("userFrom");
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

			if (list_url != null && list_url.size() > 0) {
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
				}

				ModificationURL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode,
						WEIYUPIAN_DATA, Customer_service_number);
				// MAIN_URL stays null when no entry's gkey matched serverCode, which leads to the
				// network error toast.
				if (MAIN_URL != null && MAIN_URL.length() > 0) {

					switch (i) {
					case 3:
						pb_login.setVisibility(View.GONE);
						startActivity(new Intent(Activity_login.this, Activity_UserExperience.class));
						break;

					default:
						break;
					}
				} else {
					pb_login.setVisibility(View.GONE);
					Toast.makeText(Activity_login.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_LONG)
							.show();
				}

			} else {
				pb_login.setVisibility(View.GONE);
				Toast.makeText(Activity_login.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Taken from the launch intent's extras at the end of onCreate.
	 */
	private String token, channel;

	/**
	 * Token auto login. It posts token and channel to SERVER_URL's token auth path through the
	 * shared client and, on retCode 200, fills the form and presses the login button. From there
	 * the checkbox check and login() apply as usual.
	 */
	public class LoadUserFromChannel extends AsyncTask<Void, Void, Void> {
		private String URL = "";
		String result;
		JSONObject jo;
		private String userName = "", passWord = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_login.setVisibility(View.VISIBLE);
		}

		@Override
		@SuppressWarnings("deprecation")
		protected Void doInBackground(Void... voids) {
			URL = AppConstants.SERVER_URL + "sdedu/tokenAuth";
			HttpPost postMethod = new HttpPost(URL);
			try {
				// 设置传递的参数
				postMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("token", token));
				nameValuePairs.add(new BasicNameValuePair("channel", channel));
				// Without a charset argument, UrlEncodedFormEntity uses ISO-8859-1, unlike the
				// UTF-8 form in postData.
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(postMethod);
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			pb_login.setVisibility(View.GONE);
			try {
				// result stays null if the request threw. The JSONObject constructor then throws,
				// the catch prints it, and the form stays empty.
				jo = new JSONObject(result);
				int retCode = jo.getInt("retCode");
				if (retCode == 200) {
					JSONObject data = jo.getJSONObject("data");
					if (data.has("user")) {
						userName = data.getString("user");
					}
					if (data.has("password")) {
						passWord = data.getString("password");
					}
					pb_login.setVisibility(View.GONE);
					edt_username.setText(userName);
					edt_password.setText(passWord);
					// performClick runs the login button's listener synchronously, so an unticked
					// agreement box only shows the toast.
					text_login.performClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Privacy link TextView; onCreate fills it with the spanned agreement text.
	 */
	private TextView tvPrivacy;

}
