/*
 * Nickname-change screen. A trimmed, non-empty name is sent by Change_Name_Task through
 * JsonParser.change_Name with the stored session id. On success it updates the local user record
 * in DBHelper, returns RESULT_OK with the "username" extra and finishes. A result of "otherLogin"
 * sends the user to Activity_login with a cleared task. Any other reply shows the server's info
 * text. backFlag controls whether leaving by the back arrow or the back key also returns the typed
 * name.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_change_Name  extends ActivityBase{
	RelativeLayout addv;
	LayoutInflater inflater;
	TextView text_complete; //完成
	EditText edit_first_name;//姓
	LoginBean ldata;
	DBHelper db;
	String sessionId;
	ProgressBar pb_change_name;
	/**
	 * Set to true only after a successful change, and reset to false when a new request starts.
	 */
	boolean backFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout)inflater.inflate(R.layout.activity_change_name, null);
		SharedPreferences sharedPreferences = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// The "jid" value is used as the session id for the request, and it is an empty string
		// when no value is stored.
		sessionId=  sharedPreferences.getString("jid", "");
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.change_nick_name));
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		text_complete = (TextView)findViewById(R.id.text_complete);
		edit_first_name = (EditText)findViewById(R.id.ed_first_name);
		edit_first_name.setInputType(InputType.TYPE_CLASS_TEXT);
		pb_change_name = (ProgressBar)findViewById(R.id.progressBar_change_name);
		text_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
					String firstname_ =edit_first_name.getText().toString().trim();
					// An empty or all-whitespace name shows a toast and sends no request.
					if(TextUtils.isEmpty(firstname_)){
						Toast.makeText(Activity_change_Name.this, getResources().getString(R.string.enterfirstname), 0).show();
					}
					else{
					new Change_Name_Task(firstname_).execute();
					}	
			}
		});
		imageViewback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a success, leaving returns the trimmed text as "username" with RESULT_OK;
				// otherwise the screen closes with no result set here.
				if(backFlag){
				String firstname_ =edit_first_name.getText().toString().trim();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("username", firstname_);
				setResult(RESULT_OK, returnIntent);
				finish();
				}
				else{
					finish();
			}
			}
		});
		
		UmengUtils.to_change_name(this);
	} 
	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void onPause() {
		super.onPause();
	}	
	@Override
	public void onBackPressed() {
		// Mirrors the back arrow, returning the typed text as "username" only when backFlag is
		// true.
		if(backFlag){
		super.onBackPressed();
		String first_name =edit_first_name.getText().toString().trim();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("username", first_name);
		setResult(RESULT_OK, returnIntent);
		}
		else{
			super.onBackPressed();
		}
	}
	
	//更改显示名称
	class Change_Name_Task extends AsyncTask<Void, Void, Void>{
		
		String name;
		
		public Change_Name_Task(String username){
			this.name = username;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_change_name.setVisibility(View.VISIBLE);
			text_complete.setEnabled(false);
			imageViewback.setEnabled(false);
			backFlag = false;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The reply is stored in the shared ldata field, which onPostExecute reads on the UI
			// thread.
			ldata  = JsonParser.change_Name(name, sessionId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb_change_name.setVisibility(View.GONE);
			// A null reply skips every message and only re-enables the buttons below.
			if(ldata != null){
				// The status is compared case-insensitively, so "TRUE" also counts as success. The
				// local DB is opened, updated and closed within this branch.
				if(ldata.success != null && ldata.success.equalsIgnoreCase("true")){
					backFlag = true;
					db = DBHelper.getInstance(Activity_change_Name.this);
					db.open();
					db.updateUsers(name);
					db.close();
					Toast.makeText(Activity_change_Name.this, ldata.info, 1).show();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("username", name);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				else if(ldata.success != null && ldata.success.equalsIgnoreCase("otherLogin")){
					Intent intent=new Intent(Activity_change_Name.this,Activity_login.class);
					// NEW_TASK with CLEAR_TASK makes the login screen the only activity left in
					// the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("LONGIN","otherLogin");
					startActivity(intent);
				}
				else{
					Toast.makeText(Activity_change_Name.this, ldata.info, 1).show();
				}
			}
			// Runs on every outcome, so the buttons disabled in onPreExecute are always enabled
			// again.
			text_complete.setEnabled(true);
			imageViewback.setEnabled(true);
		}
	}
}
