/*
 * Loads the user's unviewed pushed exams and the unfinished count from the server, lists them, and
 * marks an exam viewed when its row is tapped. Every request goes through post, which returns the
 * parsed JSON reply or null on any failure. QuerypushTask gathers results in its own fields and
 * swaps them into records only on the main thread, where PushAdapter reads them. ViewedTask sends
 * the mark request and then starts a new QuerypushTask, so list and count refresh after each tap.
 * An "otherLogin" reply to the list request sends the user back to login.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My pushed practice sheets: the listening exams teachers pushed and the user has not viewed yet
 * (the same query MyService polls), with the unfinished count. Tapping an exam marks it viewed.
 */
public class Activity_push extends ActivityBase {
	RelativeLayout rlayout;
	ListView list_push;
	TextView text_unfinished, text_empty;
	ProgressBar progressBar_push;
	String sessionid;
	/**
	 * The rows shown; replaced as a whole after each query, never changed in place, so the adapter
	 * and the click handler read the same list.
	 */
	List<JSONObject> records = new ArrayList<JSONObject>();
	PushAdapter adapter = new PushAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_push, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText("我的推送练习单");
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		sessionid = sp.getString("jid", "");
		list_push = (ListView) findViewById(R.id.list_push);
		text_unfinished = (TextView) findViewById(R.id.text_unfinished);
		text_empty = (TextView) findViewById(R.id.text_empty);
		progressBar_push = (ProgressBar) findViewById(R.id.progressBar_push);
		list_push.setAdapter(adapter);
		list_push.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes records, which matches the adapter because both read
				// the same field.
				new ViewedTask(records.get(position)).execute();
			}
		});
		UmengUtils.to_practice_push(this);
		new QuerypushTask().execute();
	}

	/** POSTs MAIN_URL + path with the session in the query and as the cookie; the reply or null. */
	private JSONObject post(String path) {
		try {
			HttpPost post = new HttpPost(AppConstants.MAIN_URL + path);
			post.setHeader("X-Requested-With", "XMLHttpRequest");
			post.setHeader("Cookie", sessionid);
			HttpResponse response = AppConstants.httpclient.execute(post);
			return new JSONObject(EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void otherLogin() {
		Intent intent = new Intent(this, Activity_login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("LONGIN", "otherLogin");
		startActivity(intent);
	}

	// The exam list, then the unfinished count.
	class QuerypushTask extends AsyncTask<Void, Void, Void> {
		JSONObject jo, count;
		/**
		 * Filled on the background thread and published to records only in onPostExecute.
		 */
		List<JSONObject> list = new ArrayList<JSONObject>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar_push.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			jo = post("listen/queryExamRecordByViewStatus?jsessionid=" + sessionid + "&userId=" + AppConstants.ID);
			JSONObject data = jo != null ? jo.optJSONObject("data") : null;
			JSONArray ja = data != null ? data.optJSONArray("list") : null;
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				// Entries without lisExamRecordId are dropped, so each row has an id for
				// ViewedTask to send.
				if (item != null && item.has("lisExamRecordId")) {
					list.add(item);
				}
			}
			count = post("listen/getCountByUnfinished?jsessionid=" + sessionid + "&userId=" + AppConstants.ID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_push.setVisibility(View.GONE);
			// Only the list reply is checked for a lost session; the count reply is not.
			if (jo != null && "otherLogin".equals(jo.optString("success"))) {
				otherLogin();
				return;
			}
			records = list;
			adapter.notifyDataSetChanged();
			text_empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
			// With no count in the reply, the previous count text and AppConstants.Queriesnumber
			// stay as they were.
			if (count != null && count.has("unfinishedAmount")) {
				AppConstants.Queriesnumber = count.optString("unfinishedAmount");
				text_unfinished.setText("未完成的练习：" + AppConstants.Queriesnumber);
			}
		}
	}

	// Marks one exam viewed, then reloads the list and count.
	class ViewedTask extends AsyncTask<Void, Void, Void> {
		JSONObject record;

		ViewedTask(JSONObject record) {
			this.record = record;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The reply is ignored; the list reloads whether or not the mark succeeded.
			post("listen/changeExamRecordByViewStatus?jsessionid=" + sessionid + "&examRecordId="
					+ record.optString("lisExamRecordId"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new QuerypushTask().execute();
		}
	}

	class PushAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given; both text lines are set on every call, so a reused
			// row shows no stale data.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			JSONObject record = records.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText("《" + record.optString("examName") + "》");
			((TextView) view.findViewById(android.R.id.text2)).setText(
					record.optString("teachName") + getResources().getString(R.string.MyService_teacher) + "  "
							+ record.optString("pushTime"));
			return view;
		}
	}
}
