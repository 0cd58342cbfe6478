/*
 * Shows the account's coin-earning messages in a paged list. onCreate builds the list with a
 * footer spinner, reads the session id from the "SESSION" preferences and starts the first
 * getMessagesTask. Each task fetches one page at offset start in the background and appends it to
 * alldata, which is the same list the adapter holds, then refreshes the view. The scroll listener
 * asks for the next page when the last visible row nears the end. It is guarded by isLoading and
 * isLast, which the task sets and clears.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.messages.MessageBean;
import module.user.JsonParser;

/**
 * 账户消息
 */
public class Activity_message extends ActivityBase {

	Context cnx = this;
	ListView list_review;
	Review_Adapter adapter;
	List<MessageBean> alldata;
	LinearLayout LinearLayoutheader;
	LayoutInflater inflater;
	RelativeLayout addv;
	ProgressBar pb_messages;
	/**
	 * Offset sent with each request, advanced by 10 per scroll-triggered page to match limit, so
	 * offsets 0, 10, 20 and so on are fetched in turn.
	 */
	int start = 0;
	int limit = 10;
	View footerView;
	String sessionid = "";
	/**
	 * Stays true from onPreExecute to onPostExecute, so scroll events during a fetch don't start a
	 * second overlapping request for the same offset.
	 */
	boolean isLoading = false;
	/**
	 * Set once a fetch returns no rows and never cleared, so paging stops for the rest of this
	 * activity's life.
	 */
	boolean isLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_message, null);

		LayoutInflater footerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = footerInflater.inflate(R.layout.footer_layout, null, false);
		// Hidden until a later page loads; onPreExecute shows it only when start is above 0, while
		// the first page uses the central progress bar.
		footerView.setVisibility(View.GONE);

		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.message));
		alldata = new ArrayList<MessageBean>();

		list_review = (ListView) findViewById(R.id.list_review);
		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		list_review.addFooterView(footerView);
		pb_messages = (ProgressBar) findViewById(R.id.progressBar_message);

		// The adapter keeps a reference to alldata, so appending to alldata and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new Review_Adapter(Activity_message.this, alldata);
		list_review.setAdapter(adapter);

		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);

		SharedPreferences settings = getSharedPreferences("SESSION", 0);
		// If no session is stored, the empty default is still sent to the server as the session
		// id.
		sessionid = settings.getString("jid", "");
		new getMessagesTask(Activity_message.this, sessionid).execute();

		list_review.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int threshold = 4;
				// The count includes the footer view, so it is alldata.size() + 1. For example,
				// after the first page of 10 the count is 11 and, with threshold 4, the next page
				// is requested once position 7 or later is visible.
				int count = list_review.getCount();
				if (!isLoading && !isLast) {
					if (list_review.getLastVisiblePosition() >= count - threshold) {
						// start is raised before the task runs because the task reads it in
						// onPreExecute and doInBackground.
						start = start + 10;
						new getMessagesTask(Activity_message.this, sessionid).execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// Adapter
	public class Review_Adapter extends BaseAdapter {
		LayoutInflater inflater;
		Activity context;
		List<MessageBean> list;
		String result;

		public Review_Adapter(Activity_message activity_review, List<MessageBean> list) {
			this.context = activity_review;
			this.list = list;
		}

		/**
		 * The row count comes from the shared list; getItem and getItemId return placeholders, so
		 * nothing here relies on item lookup through the ListView.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.item_message, parent, false);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.text_desc);
				viewHolder.iv_user = (ImageView) convertView.findViewById(R.id.img_user1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MessageBean b = list.get(position);
			if (b != null) {
				// Clearing the text first stops a recycled row from keeping the previous message;
				// an event not matched below leaves it empty, and tv_type is never filled.
				result = "";
				viewHolder.tv_desc.setText(result);
				if (b.event != null && b.event.length() > 0) {
					if (b.event.equalsIgnoreCase("word_match_test")) {
						result = "Finish match and earn " + b.point + " coin";
					} else if (b.event.equalsIgnoreCase("word_scene_test")) {
						result = "Finish test and earn " + b.point + " coin ";
					} else if (b.event.equalsIgnoreCase("login")) {
						result = "Login system and earn " + b.point + " coin ";
					} else if (b.event.equalsIgnoreCase("word_spell_test")) {
						result = "Finish spell and earn " + b.point + " coin ";
					} else if (b.event.equalsIgnoreCase("listen_test")) {
						result = "Finish listening and earn " + b.point + " coin ";
					} else if (b.event.equalsIgnoreCase("card_test")) {
						result = "Finish card test and earn " + b.point + " coin ";
					}
					viewHolder.tv_desc.setText(result);
				}

				if (b.imagepath != null && b.imagepath.length() > 0) {
					// The image URL is MAIN_URL followed by the message's relative path, loaded at
					// 50x50.
					String ipath = AppConstants.MAIN_URL + b.imagepath;
					Picasso.with(context).load(ipath).resize(50, 50).into(viewHolder.iv_user);
				} else {
					// Cancelling the pending load on a recycled view keeps an earlier row's
					// request from later filling this row's image.
					Picasso.with(context).cancelRequest(viewHolder.iv_user);
					viewHolder.iv_user.setImageDrawable(null);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_type;
			TextView tv_desc;
			ImageView iv_user;
		}
	}

	// async task
	public class getMessagesTask extends AsyncTask<Void, Void, Void> {
		Context c;
		List<MessageBean> list;
		String responsestring;
		String jsessionid;

		public getMessagesTask(Context con, String jsessionid) {
			this.c = con;
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			if (start == 0) {
				pb_messages.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread with the start and limit values current when the task began.
			list = JsonParser.getMessages(jsessionid, start, limit);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoading = false;
			pb_messages.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			// A null or empty page counts as the end: the toast is shown and isLast stops further
			// scroll-triggered loads, including after a fetch that returned null.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					alldata.add(list.get(i));
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(c, "No more messages available !!", Toast.LENGTH_SHORT).show();
				isLast = true;
			}
		}
	}
}
