/*
 * Validates an old, a new and a confirm password when the complete button is tapped, then sends
 * the change in the background and acts on the server's answer. The click handler runs its checks
 * in order and stops at the first failure with a toast; only a passing form starts
 * Change_pwd_Task. The task stores the reply in the shared ldata field in doInBackground and reads
 * it in onPostExecute, where success updates the stored credentials and closes the screen,
 * "otherLogin" returns to login, and anything else shows the server's message.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

/**
 * Changes the password: old, new and confirm, checked by the rules of the login screen's forced
 * change, then user/editMyPassword. The stored credentials get the new password, so the automatic
 * login keeps working.
 */
public class Activity_change_pwd extends ActivityBase {
	RelativeLayout addv;
	EditText ed_old_pwd, ed_new_pwd, ed_confirm_pwd;
	TextView text_complete;
	ProgressBar pb_change_pwd;
	String sessionId;
	/**
	 * Reply of the last change request; null when the parser gave no result, which the task treats
	 * as a failure.
	 */
	LoginBean ldata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addv = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_change_pwd, null);
		RelativeLayoutwrapper.addView(addv);
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		// Session id from the SESSION preferences, "" if none is stored, passed with each change
		// request.
		sessionId = sp.getString("jid", "");
		textViewheader.setText("修改密码");
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		ed_old_pwd = (EditText) findViewById(R.id.ed_old_pwd);
		ed_new_pwd = (EditText) findViewById(R.id.ed_new_pwd);
		ed_confirm_pwd = (EditText) findViewById(R.id.ed_confirm_pwd);
		pb_change_pwd = (ProgressBar) findViewById(R.id.progressBar_change_pwd);
		text_complete = (TextView) findViewById(R.id.text_complete);
		text_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old = ed_old_pwd.getText().toString();
				String passwd = ed_new_pwd.getText().toString();
				if (old.length() == 0) {
					showToast(getResources().getString(R.string.please_input_psword), Toast.LENGTH_SHORT);
				} else if (passwd.length() == 0) {
					showToast("请输入新密码", Toast.LENGTH_SHORT);
				} else if (ed_confirm_pwd.getText().length() == 0) {
					showToast("请确认密码", Toast.LENGTH_SHORT);
				} else if (!passwd.equals(ed_confirm_pwd.getText().toString())) {
					showToast("两次输入密码不一致", Toast.LENGTH_SHORT);
				} else if (passwd.length() <= 4) {
					showToast(getResources().getString(R.string.passLength), Toast.LENGTH_SHORT);
				} else if (passwd.matches(".*[,+=|/\\\\'\";].*")) {
					showToast("密码包含无法识别的特殊符号，请修改密码", Toast.LENGTH_SHORT);
				} else {
					new Change_pwd_Task(old, passwd).execute();
				}
			}
		});
		UmengUtils.to_change_password(this);
	}

	class Change_pwd_Task extends AsyncTask<Void, Void, Void> {
		String old, passwd;

		public Change_pwd_Task(String old, String passwd) {
			this.old = old;
			this.passwd = passwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_change_pwd.setVisibility(View.VISIBLE);
			// Disabled while the request runs so a second tap cannot start a second task;
			// onPostExecute enables it again on every outcome.
			text_complete.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ldata = JsonParser.change_password(old, passwd, sessionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb_change_pwd.setVisibility(View.GONE);
			text_complete.setEnabled(true);
			if (ldata != null && "true".equalsIgnoreCase(ldata.success)) {
				DBHelper db = DBHelper.getInstance(Activity_change_pwd.this);
				db.open();
				// The last stored credentials are the ones the automatic login uses.
				List<LoginBean> credlist = db.getCredential();
				// With no stored credentials nothing is written, and the change still counts as
				// done.
				if (credlist.size() > 0) {
					db.addCredentials(credlist.get(credlist.size() - 1).username, passwd);
				}
				db.close();
				Toast.makeText(Activity_change_pwd.this, ldata.info != null ? ldata.info : "修改密码成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else if (ldata != null && "otherLogin".equalsIgnoreCase(ldata.success)) {
				Intent intent = new Intent(Activity_change_pwd.this, Activity_login.class);
				// Clears the back stack so the user lands on a fresh login task that is given the
				// "otherLogin" reason.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			} else {
				showToast(ldata != null && ldata.info != null ? ldata.info : "修改密码失败", Toast.LENGTH_LONG);
			}
		}
	}
}
