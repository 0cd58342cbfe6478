/*
 * Lists the textbook versions from the server, marks the user's current one, and on a tap passes
 * the chosen id and any grade recommendation on to the grade list screen. onCreate reads the
 * user's name and current version from the local database and the session id from preferences,
 * then starts ListVersionTask. That task fetches the versions and the recommendation together; an
 * empty or missing version list sends the user back to login instead of showing rows. The shared
 * pos, recommend and flag fields tie the adapter's rows to the task's results and to taps.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.VersionBean;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

/**
 * Chooses the textbook version. The chosen id goes on as "vid" to Activity_My_Grade_List, then
 * Activity_gradelist, which saves version, term and grade and opens the home screen. With
 * abtflg "aboutme" it is the change-textbook flow from About me and can be left with back.
 */
public class Activity_choose_textbox extends ActivityBase {
	RelativeLayout rlayout;
	ListView list_textbox;
	TextView tv_level, tv_username, text_choose;
	ProgressBar progressBar_text;
	/**
	 * pos holds the id of the version drawn as selected; it starts as the stored version and
	 * becomes the tapped one.
	 */
	String sessionid = "", pos = "", username = "", abtflg;
	// ifClassUser, reTermId, gradeId from user/loadUserGradeRecommend, passed on as they are.
	List<String> recommend = new ArrayList<String>();
	textbox_Adapter adapter;
	/**
	 * Counts taps that started the next screen; while it is above 0 further row taps are ignored,
	 * so a double tap opens Activity_My_Grade_List only once.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_textbox, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText(getResources().getString(R.string.Activity_gradelist_version));
		list_textbox = (ListView) findViewById(R.id.list_review);
		text_choose = (TextView) findViewById(R.id.text_choose);
		tv_level = (TextView) findViewById(R.id.text_level_text);
		tv_username = (TextView) findViewById(R.id.text_username_text);
		progressBar_text = (ProgressBar) findViewById(R.id.progressBar_text);
		tv_level.setText(getResources().getString(R.string.Activity_gradelist_version));
		text_choose.setText(getResources().getString(R.string.Activity_gradelist_Select_version));
		abtflg = getIntent().getStringExtra("abtflg");
		// Without a textbook there is nothing to go back to, so only the About me flow has back.
		imageViewback.setVisibility("aboutme".equals(abtflg) ? View.VISIBLE : View.INVISIBLE);
		imageViewinfo.setVisibility(View.INVISIBLE);
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		if ("aboutme".equals(abtflg)) {
			UmengUtils.to_change_textbook(this);
		}

		DBHelper db = DBHelper.getInstance(this);
		// The database is opened only for these two reads and closed before the network task
		// starts.
		db.open();
		username = db.getUser().realName;
		// The current version is shown selected.
		pos = db.getUser_default().versionId;
		db.close();
		// An empty or missing name leaves the layout's text in place.
		if (username != null && username.length() > 0) {
			tv_username.setText(username);
		}
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		sessionid = sp.getString("jid", "");
		new ListVersionTask().execute();
	}

	@Override
	protected void onStop() {
		// Lets a row be chosen again after coming back.
		flag = 0;
		super.onStop();
	}

	public class textbox_Adapter extends BaseAdapter {
		List<VersionBean> vlist;

		public textbox_Adapter(List<VersionBean> list) {
			vlist = list;
		}

		@Override
		public int getCount() {
			return vlist.size();
		}

		@Override
		public Object getItem(int position) {
			return vlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated anew on every call, without reusing convertView.
			View view = LayoutInflater.from(Activity_choose_textbox.this).inflate(R.layout.item_textbox, parent, false);
			ImageView img_radio = (ImageView) view.findViewById(R.id.img_radio);
			TextView Text_yes = (TextView) view.findViewById(R.id.Text_yes);
			final VersionBean vb = vlist.get(position);
			Text_yes.setText(vb.name);
			// With no current version, no row's radio image is set here, so each keeps the
			// layout's image.
			if (pos != null && pos.length() > 0) {
				img_radio.setImageResource(pos.equals(vb.id) ? R.drawable.radio_selected : R.drawable.radio_circle);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetWorkUtils.hasInternet(Activity_choose_textbox.this)) {
						showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
					} else if (flag == 0) {
						flag++;
						pos = vb.id;
						// Redraws the rows so the tapped version shows as selected before the next
						// screen opens.
						notifyDataSetChanged();
						Intent i = new Intent(Activity_choose_textbox.this, Activity_My_Grade_List.class);
						i.putExtra("vid", vb.id);
						// The recommendation is passed only when it has exactly three entries;
						// otherwise the next screen gets vid alone.
						if (recommend.size() == 3) {
							i.putExtra("ifClassUser", recommend.get(0));
							i.putExtra("reTermId", recommend.get(1));
							i.putExtra("gradeId", recommend.get(2));
						}
						startActivity(i);
					}
				}
			});
			return view;
		}
	}

	// Loads the versions and the grade recommendation.
	public class ListVersionTask extends AsyncTask<Void, Void, Void> {
		List<VersionBean> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar_text.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			list = JsonParser.getlistVersion(sessionid);
			// Runs off the main thread and replaces the recommend list that later row taps read.
			recommend = JsonParser.getclass(sessionid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_text.setVisibility(View.GONE);
			// As in Activity_gradelist, no list means the session has ended.
			if (list != null && list.size() > 0) {
				adapter = new textbox_Adapter(list);
				list_textbox.setAdapter(adapter);
			} else {
				Intent intent = new Intent(Activity_choose_textbox.this, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}
		}
	}
}
