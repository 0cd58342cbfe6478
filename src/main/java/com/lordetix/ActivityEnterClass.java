/*
 * Shows a class-code entry screen inside the base activity's wrapper layout and hides the bottom
 * bars. When the keyboard reports done or search, or Enter is pressed, it hides the keyboard,
 * URL-encodes the typed code into the activity's code field, clears the box, starts EnterClassTask
 * and closes the screen. EnterClassTask posts the stored session id and that code as a form to the
 * enter-class endpoint, and it only logs the response, so nothing comes back to the UI. The
 * session id is read once, in onCreate.
 */
package com.lordetix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ActivityEnterClass extends ActivityBase {
	LayoutInflater inflater;
	RelativeLayout addv;
	String title = "title";
	EditText edt_class;
	String code;
	String jsessionid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = this.getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_enterclass, null);

		// Falls back to an empty string when no "jid" has been saved, and that value is then sent
		// both as a form field and as the Cookie header.
		jsessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");

		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.enterclass));

		edt_class = (EditText) this.findViewById(R.id.edt_class_code);
		edt_class.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edt_class.setSingleLine(true);
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);

		edt_class.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The action id is tested first, so a done or search action is accepted before the
				// key event is looked at.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					// 隐藏键盘并提交班级代码
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

					code = edt_class.getText().toString();
					// Empty input still returns true, so the action counts as handled, but nothing
					// is sent and the screen stays open.
					if (code != null && code.length() > 0) {
						try {
							// If encoding fails, code keeps the raw typed text.
							code = URLEncoder.encode(code, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						edt_class.setText("");
						// The task reads code from the outer activity's field. Calling finish()
						// next does not cancel it, so the post still runs after the screen closes.
						new EnterClassTask(ActivityEnterClass.this, jsessionid).execute();
						finish();

					}
					return true;
				}
				return false;
			}
		});

		imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityEnterClass.this.imageViewback.startAnimation(startBlicking1());
				ActivityEnterClass.this.finish();

			}
		});

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public class EnterClassTask extends AsyncTask<Void, Void, Void> {
		String jsessionid;
		Context context;
		String URL;
		String responsestring;

		public EnterClassTask(Context context, String jsessionid) {
			super();
			this.context = context;
			this.jsessionid = jsessionid;
			// The target is built from the app's main URL plus the enter-class endpoint's file
			// name.
			this.URL = AppConstants.MAIN_URL + HttpRequester.ENTER_CLASS.getFileName();
			this.jsessionid = jsessionid;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		public void postData() {

			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			// 只记录班级代码，不记录会话标识
			Log.e("Pair: ", nameValuePairs.get(1) + "");
			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				// The session id is used as the whole Cookie header value.
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				// Uses the shared AppConstants client. Any network or read error is printed and
				// dropped.
				HttpResponse response = AppConstants.httpclient.execute(httppost);

				HttpEntity resEntity = response.getEntity();

				String responseStr = EntityUtils.toString(resEntity).trim();

				Log.e("Response: ", responseStr + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
