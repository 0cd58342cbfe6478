/*
 * Entry screen that shows the school tied to a saved license key and lets the user continue as an
 * existing or a new user. onResume hides the overlay, loads the saved name and password pair from
 * the local database, and starts SchoolUrlTasks with the name as the license key. That task posts
 * the key, parses the JSON reply, and then fills in the school name and loads the school image
 * through Picasso. initonclick, called from onCreate, wires the back, old-user and new-user
 * buttons. The old-user and new-user buttons check connectivity first, and new-user opens a
 * confirmation dialog with the overlay shown behind it.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Activity_first_Login extends SystemAtivity {
	ImageView activity_first_imageViewback, activity_first_image_school,
			activity_first_image_old, activity_first_image_new;
	RelativeLayout activity_first_login_lin;
	TextView tv_first_login, activity_first_text_school;
	/**
	 * Both stay empty until onResume finds at least two stored values; until then the task sends
	 * an empty licenseKey.
	 */
	private String username = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);
		activity_first_image_school = (ImageView) findViewById(R.id.activity_first_image_school);
		activity_first_imageViewback = (ImageView) findViewById(R.id.activity_first_imageViewback);
		activity_first_image_old = (ImageView) findViewById(R.id.activity_first_image_old);
		activity_first_image_new = (ImageView) findViewById(R.id.activity_first_image_new);
		activity_first_text_school = (TextView) findViewById(R.id.activity_first_text_school);
		activity_first_login_lin = (RelativeLayout) findViewById(R.id.activity_first_login_lin);

		// This local variable shadows the field of the same name, so the field is never assigned
		// here.
		TextView tv_first_login = (TextView) findViewById(R.id.tv_first_login);

		// 第一段和第三段显示黑色，第二段显示红色
		String content = String.format("<font color=\"#000000\">%s</font>",
				getResources().getString(R.string.Activity_first_Login_one));
		// Three string resources are joined as font-tagged HTML: black, red, then black.
		content += String.format("<font color=\"#ff0000\">%s</font>",
				getResources().getString(R.string.Activity_first_Login_two));
		content += String.format("<font color=\"#000000\">%s</font>",
				getResources().getString(R.string.Activity_first_Login_three));
		tv_first_login.setText(Html.fromHtml(content));
		// LinkMovementMethod makes any links inside the HTML text clickable.
		tv_first_login.setMovementMethod(LinkMovementMethod.getInstance());

		initonclick();
	}

	/**
	 * Looks up the school for a license key. Results are kept in fields written in the background
	 * and read in onPostExecute.
	 */
	public class SchoolUrlTasks extends AsyncTask<Void, Void, Void> {
		String serverCode = null;
		String schoolPath = null;
		String schoolName = null;
		String message = null;
		private String username;

		public SchoolUrlTasks(String username) {
			this.username = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			String getUrl = AppConstants.MAIN_URL + "signup/getSchoolByLicensekey";
			HttpPost getMethod = new HttpPost(getUrl);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("licenseKey", username));

			try {
				// The charset in the header matches the UTF-8 form entity set below.
				getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				getMethod.setHeader("X-Requested-With","XMLHttpRequest");

				getMethod.setEntity(new UrlEncodedFormEntity(formparams,"UTF-8"));
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				// Any failure is caught below, whether it is the network, a non-JSON body or a
				// missing key. Fields set before the failure keep their values and the rest stay
				// null. For example, if "schoolName" is missing, serverCode and schoolPath are set
				// while schoolName and message stay null.
				serverCode = jo.getString("success");
				schoolPath = jo.getString("schoolPath");
				schoolName = jo.getString("schoolName");
				message = jo.getString("message");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			// A null schoolName shows empty text. A null schoolPath concatenates to a URL ending
			// in "null".
			activity_first_text_school.setText(schoolName);
			Picasso.with(Activity_first_Login.this).load(AppConstants.MAIN_URL + schoolPath)
				.into(activity_first_image_school);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The overlay is hidden on every resume, so it only appears while the new-user dialog is
		// open.
		this.activity_first_login_lin.setVisibility(View.GONE);

		List<String> list = new ArrayList<String>();
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		// Entry 0 is used as the username and entry 1 as the password.
		list = db.getNamePassword("names");
		db.close();
		// Fewer than two entries leaves the previous values in place.
		if (list != null && list.size() >= 2) {
			username = list.get(0);
			password = list.get(1);
		}

		// This runs on every resume, so the school information is fetched again each time the
		// screen returns.
		new SchoolUrlTasks(username).execute(new Void[0]);
	}

	/**
	 * 初始化监听事件
	 */
	private void initonclick() {
		// Back opens the login screen and finishes this one, so it does not stay on the stack.
		activity_first_imageViewback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_first_Login.this,
						Activity_login.class);
				startActivity(intent);
				finish();
			}
		});
		activity_first_image_old.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked at click time; when offline, a toast is shown and the
				// user stays here.
				boolean success = NetWorkUtils.hasInternet(Activity_first_Login.this);
				if (!success) {
					Toast.makeText(Activity_first_Login.this,
							getResources().getString(R.string.Please_check),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Activity_first_Login.this,
							Activity_old_user.class);
					startActivity(intent);
					finish();
				}
			}
		});
		activity_first_image_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean success = NetWorkUtils.hasInternet(Activity_first_Login.this);
				if (!success) {
					Toast.makeText(Activity_first_Login.this,
							getResources().getString(R.string.Please_check),
							Toast.LENGTH_LONG).show();
				} else {
					activity_first_login_lin.setVisibility(View.VISIBLE);
					// 显示底部的对话框
					final Dialog d = new Dialog(Activity_first_Login.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The dialog has a transparent background and no dimming, and it ignores
					// outside touches and Back. The user must pick one of its two images.
					d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					d.setCanceledOnTouchOutside(false);
					d.setCancelable(false);

					d.setContentView(R.layout.dialog_new_wser);
					ImageView text_ok = (ImageView) d.findViewById(R.id.dialog_new_image_sure);
					ImageView text_no = (ImageView) d.findViewById(R.id.dialog_new_image_abolish);
					text_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Connectivity is checked again on confirm; when offline, the dialog
							// stays open with only a toast.
							boolean success = NetWorkUtils.hasInternet(Activity_first_Login.this);
							if (!success) {
								Toast.makeText(Activity_first_Login.this,
										getResources().getString(R.string.Please_check),
										Toast.LENGTH_LONG).show();
							} else {
								// The overlay and the dialog are removed before moving on to
								// Activity_new_user.
								activity_first_login_lin.setVisibility(View.GONE);
								//隐藏
								d.dismiss();
								Intent intent = new Intent(Activity_first_Login.this, Activity_new_user.class);
								startActivity(intent);
								finish();
							}

						}
					});
					text_no.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//隐藏底部的对话框
							d.dismiss();
							// Cancel closes the dialog and hides the overlay, leaving the user on
							// this screen.
							activity_first_login_lin.setVisibility(View.GONE);
						}
					});
					d.show();
				}
			}
		});
	}

}
