/*
 * Shows the signed-in user's class points rankings as two switchable top-ten lists, one by count
 * and one by total points, each with the user's own place. On every resume it reads the last
 * stored user from the local database, then runs two chained background requests: the first finds
 * the user's class id, and the second fetches that class's members and builds both lists. The
 * lists stay hidden behind a progress bar until the second task fills them. The two comparators at
 * the end sort members in descending order for the two lists.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import module.common.bean.ClassCurrencyData;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.db.DBHelper;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_ranking_list extends ActivityBase {
	private LayoutInflater inflater = null;
	RelativeLayout relativeLayout;
	LinearLayout lin_ranking;
	ProgressBar progressBar;
	ListView listview_all, listview_seven;
	Button bt_all, bt_seven;
	TextView text_ranking_class_seven;
	/**
	 * Set only in ClassCurrencyTask.onPostExecute; each holds at most ten members copied from that
	 * task's sorted list.
	 */
	private List<ClassCurrencyData> list_all;
	private List<ClassCurrencyData> list_seven;
	private List<ClassCurrencyData> list_url;
	String jsessionid, unitid, username;
	String ID = "", name = "";
	private List<LoginBean> userlist;
	LoginBean userdata;
	DBHelper db;
	/**
	 * Zero-based places of the current user in the total-points and count orderings; -1 means the
	 * user was not found, and the adapter then leaves the class-place text as it is.
	 */
	int ranking_all = -1;
	int ranking_seven = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session id read here is sent both in the query string and as the Cookie header of
		// both requests; it is an empty string when nothing was saved.
		SharedPreferences sp = getSharedPreferences("SESSION", 0);
		jsessionid = sp.getString("jid", "");
		inflater = getLayoutInflater();
		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_ranking_list, null);
		RelativeLayoutwrapper.addView(relativeLayout);
		lin_bottom.setVisibility(View.GONE);
		textViewheader.setText(getResources().getString(
				R.string.Integralranking));

		text_ranking_class_seven = (TextView) findViewById(R.id.text_ranking_class_seven);

		listview_all = (ListView) findViewById(R.id.lv_ranking_class_all);
		listview_seven = (ListView) findViewById(R.id.lv_ranking_class_seven);

		listview_all.setDividerHeight(0);
		listview_seven.setDividerHeight(0);
		lin_ranking = (LinearLayout) findViewById(R.id.lin_ranking);
		// The list area stays hidden and the progress bar shown until ClassCurrencyTask has data
		// or the activity finishes.
		lin_ranking.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_ranking);
		progressBar.setVisibility(View.VISIBLE);
		bt_all = (Button) findViewById(R.id.bt_ranking_class_all);

		bt_seven = (Button) findViewById(R.id.bt_ranking_class_seven);
		bt_seven.setBackgroundColor(0xFF00A051);
		bt_all.setBackgroundColor(0xFFB0B0B0);
		imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Activity_ranking_list.this.finish();
			}
		});
	}

	/**
	 * Switches the visible list between the total-points and count rankings by swapping which
	 * button gets the selected colour and which list view is shown; it also reveals the list area
	 * and hides the progress bar.
	 */
	public void click(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.bt_ranking_class_all:
				text_ranking_class_seven.setText(getResources().getString(
						R.string.Ranking_All));
				bt_all.setBackgroundColor(0xFF00A051);
				bt_seven.setBackgroundColor(0xFFB0B0B0);
				listview_seven.setVisibility(View.GONE);
				listview_all.setVisibility(View.VISIBLE);
				lin_ranking.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			case R.id.bt_ranking_class_seven:
				text_ranking_class_seven.setText(getResources().getString(
						R.string.Ranking_Seven));
				bt_seven.setBackgroundColor(0xFF00A051);
				bt_all.setBackgroundColor(0xFFB0B0B0);
				listview_seven.setVisibility(View.VISIBLE);
				listview_all.setVisibility(View.GONE);
				lin_ranking.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on every resume, so the user data is reread and both requests are repeated each time
	 * the activity comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		db = DBHelper.getInstance(Activity_ranking_list.this);
		db.open();
		userlist = new ArrayList<LoginBean>();
		userlist = db.getUserlist();
		userdata = null;
		userdata = db.getUser();
		db.close();
		// Takes the id of the last user in the stored list, so at least one stored user is
		// required; an empty list makes get(-1) throw.
		ID = userlist.get(userlist.size() - 1).id;
		if (userdata.realName != null && userdata.realName.length() > 0) {
			name = userdata.realName;
		}
		new ClassIDTask(ID).execute();

	}

	/**
	 * Fetches the user's classes and passes one class id on to ClassCurrencyTask, or leaves the
	 * screen when there is none.
	 */
	class ClassIDTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This ID is the constructor argument and hides the activity's field of the same name
		 * inside the task.
		 */
		String classID = "", ID = "", success = "";

		public ClassIDTask(String id) {
			this.ID = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String Url = AppConstants.MAIN_URL + "qclass/listMyQclass?"
					+ "jsessionid=" + jsessionid + "&userId=" + ID;
			HttpPost getMethod = new HttpPost(Url);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", jsessionid);
				String result = EntityUtils.toString(AppConstants.httpclient
						.execute(getMethod).getEntity());
				// getJSONArray throws when "results" is missing, and this happens before "success"
				// is read, so both strings stay empty and onPostExecute takes the no-class path.
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("results");
				if (jo.has("success")) {
					success = jo.getString("success");
				}
				// Each entry with an "id" overwrites classID, so only the last such class in the
				// reply is used.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jc = ja.getJSONObject(i);
					if (jc.has("id")) {
						classID = jc.getString("id");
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
			// The "otherLogin" reply is checked first, so it wins even when a class id was also
			// found; it opens the login screen in a fresh task that replaces this one.
			if (success.equals("otherLogin")) {
				Intent intent = new Intent(Activity_ranking_list.this,
						Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			} else if (classID.length() == 0) {
				Toast.makeText(
						Activity_ranking_list.this,
						getResources().getString(
								R.string.Activity_ranking_list_no_class),
						Toast.LENGTH_SHORT).show();
				Activity_ranking_list.this.finish();
			} else {
				new ClassCurrencyTask(classID).execute();
			}
		}
	}

	/**
	 * Downloads the class points ranking, then sorts it twice to fill the two top-ten lists and
	 * both of the user's places.
	 */
	class ClassCurrencyTask extends AsyncTask<Void, Void, Void> {

		String classID = "";
		/**
		 * This list belongs to the task and hides the activity field of the same name;
		 * onPostExecute reads only this one.
		 */
		private List<ClassCurrencyData> list_url;

		public ClassCurrencyTask(String classid) {
			this.classID = classid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String Url = AppConstants.MAIN_URL + "achievement/studentPointsRanking?"
					+ "Jsessionid=" + jsessionid + "&qclassId="
					+ classID;
			HttpPost getMethod = new HttpPost(Url);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", jsessionid);
				String result = EntityUtils.toString(AppConstants.httpclient
						.execute(getMethod).getEntity());
				JSONObject jo = new JSONObject(result);
				String success = jo.getString("success");
				// Created only after the reply parsed and carried "success". If the request or
				// parsing fails earlier, this task's list_url stays null.
				list_url = new ArrayList<ClassCurrencyData>();
				if (success.equals("true")) {
					JSONArray ja = jo.getJSONArray("qclassweekCoin");
					// Any missing key or wrong type throws out of the loop and ends parsing, but
					// members added before the failure remain in the list and are still shown.
					for (int i = 0; i < ja.length(); i++) {
						ClassCurrencyData urlData = new ClassCurrencyData();
						JSONObject jc = ja.getJSONObject(i);

						int count = jc.getInt("count");
						String id = jc.getString("id");
						String medalId = jc.getString("medalId");
						String name = jc.getString("name");
						String coinMedal = jc.getString("coinMedal");
						int totalPoints = jc.getInt("totalPoints");

						urlData.setCount(count);
						urlData.setId(id);
						urlData.setMedalId(medalId);
						urlData.setName(name);
						urlData.setCoinMedal(coinMedal);
						urlData.setTotalPoints(totalPoints);
						list_url.add(urlData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The suppression is needed because the two comparators at the end implement the raw
		 * Comparator type.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (list_url != null && list_url.size() > 0) {
				// Copies are taken from the list's current order before the second sort, so
				// re-sorting list_url by total points does not reorder list_seven.
				list_seven = new ArrayList<ClassCurrencyData>();

				// Descending by count; Collections.sort is stable, so members with equal counts
				// keep the order in which the server sent them.
				Collections.sort(list_url, new Count());
				// Finds the user's zero-based place in the count order. Example: counts 3, 7 and 5
				// sort to 7, 5, 3, so the member with 5 gets ranking_seven 1, shown as place 2.
				for (int i = 0; i < list_url.size(); i++) {
					if (list_url.get(i).getId().equals(ID)) {
						ranking_seven = i;
						break;
					}
				}
				// Keeps at most the first ten members; with 12 members, places 0 to 9 are copied
				// and the last two are dropped.
				if (list_url.size() < 10) {
					list_seven.addAll(list_url);
				} else {
					for (int i = 0; i < 10; i++) {
						list_seven.add(list_url.get(i));
					}
				}
				// 7天积分排名

				list_all = new ArrayList<ClassCurrencyData>();
				// Re-sorts the same list by total points, descending; stability means ties keep
				// their count order from the sort above.
				Collections.sort(list_url, new TotalPoints());
				for (int i = 0; i < list_url.size(); i++) {
					if (list_url.get(i).getId().equals(ID)) {
						ranking_all = i;
						break;
					}
				}
				if (list_url.size() < 10) {
					list_all.addAll(list_url);
				} else {
					for (int i = 0; i < 10; i++) {
						list_all.add(list_url.get(i));
					}
				}
				// 学习总积分排名
				ClassrankingAdapter adapter = new ClassrankingAdapter(
						Activity_ranking_list.this, list_all, "all");
				// The adapters show the lists through the mode strings "all" and "seven", which
				// pick points or count for the score column.
				listview_all.setAdapter(adapter);
				ClassrankingAdapter adapters = new ClassrankingAdapter(
						Activity_ranking_list.this, list_seven, "seven");
				listview_seven.setAdapter(adapters);
				listview_seven.setVisibility(View.VISIBLE);
				listview_all.setVisibility(View.GONE);
				lin_ranking.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				Toast.makeText(Activity_ranking_list.this,
						"Data error, please the new land", Toast.LENGTH_SHORT)
						.show();
				Activity_ranking_list.this.finish();
			}

		}
	}

	// 适配器
	public class ClassrankingAdapter extends BaseAdapter {

		/**
		 * Rows are read straight from this list by position, with one extra row after the last
		 * member.
		 */
		private List<ClassCurrencyData> datas;
		private LayoutInflater inflater;
		private String allorseven;

		public ClassrankingAdapter(Context context,
				List<ClassCurrencyData> datas, String allorseven) {
			this.datas = datas;
			this.allorseven = allorseven;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * One more than the list size: the extra last row uses a different layout and repeats the
		 * first member's data.
		 */
		@Override
		public int getCount() {
			return datas.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through ViewHolder, so every view whose state depends on the position
		 * is reset here for each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_ranking_list,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the extra last row, at position datas.size(), shows the
			// item_ranking_lin_ranking layout; all member rows show item_ranking_lin_rankings.
			if (position == datas.size()) {
				holder.item_ranking_lin_ranking.setVisibility(View.VISIBLE);
				holder.item_ranking_lin_rankings.setVisibility(View.GONE);
			} else {
				holder.item_ranking_lin_ranking.setVisibility(View.GONE);
				holder.item_ranking_lin_rankings.setVisibility(View.VISIBLE);
			}

			// The first three positions show crown and badge images, and the rest show a plain
			// place number; this also applies to the extra row when the list has fewer than three
			// members.
			if (position < 3) {
				holder.item_ranking_crown.setVisibility(View.VISIBLE);
				holder.item_ranking_tv_ranking.setVisibility(View.VISIBLE);
				holder.item_ranking_crowns.setVisibility(View.VISIBLE);
				holder.item_ranking_tv_rankings.setVisibility(View.GONE);
			} else {
				holder.item_ranking_crowns.setVisibility(View.VISIBLE);
				holder.item_ranking_tv_rankings.setVisibility(View.VISIBLE);
				holder.item_ranking_crown.setVisibility(View.GONE);
				holder.item_ranking_tv_ranking.setVisibility(View.GONE);
			}
			holder.item_ranking_tv_rankings.setText((position + 1) + "");

			// Positions 0, 1 and 2 get the gold, silver and copper images; the default branch only
			// sets the same visibility as the branch above.
			switch (position) {
			case 0:

				holder.item_ranking_crown
						.setImageResource(R.drawable.crown_golds);
				holder.item_ranking_tv_ranking
						.setImageResource(R.drawable.background_gold);
				break;
			case 1:
				holder.item_ranking_crown
						.setImageResource(R.drawable.crown_silvers);
				holder.item_ranking_tv_ranking
						.setImageResource(R.drawable.background_silver);
				break;
			case 2:
				holder.item_ranking_crown
						.setImageResource(R.drawable.crown_coppers);
				holder.item_ranking_tv_ranking
						.setImageResource(R.drawable.background_copper);
				break;

			default:
				holder.item_ranking_crowns.setVisibility(View.VISIBLE);
				holder.item_ranking_tv_rankings.setVisibility(View.VISIBLE);
				holder.item_ranking_crown.setVisibility(View.GONE);
				holder.item_ranking_tv_ranking.setVisibility(View.GONE);

				break;
			}
			// The "all" adapter shows total points and ranking_all, and the "seven" adapter shows
			// count and ranking_seven.
			if (allorseven.equals("all")) {
				// Every row gets the user's own place, which is one more than the zero-based
				// index, so place 0 shows as "1".
				if (ranking_all != -1) {
					holder.item_text_ranking_class.setText((ranking_all + 1)
							+ "");
				}
				if (position < datas.size()) {
	
					holder.item_ranking_tv_name.setText(datas.get(position)
							.getName());

					holder.item_ranking_tv_totalPoints.setText(datas.get(
							position).getTotalPoints()
							+ "");

					holder.item_ranking_tv_coinMedal.setText(datas.get(
							position).getCoinMedal());
				} else {
					
					// The extra row reads element 0, which exists because the adapter is only
					// built when the list has at least one member.
					holder.item_ranking_tv_name.setText(datas.get(0).getName());

					holder.item_ranking_tv_totalPoints.setText(datas.get(0)
							.getTotalPoints() + "");

					holder.item_ranking_tv_coinMedal.setText(datas.get(0)
							.getCoinMedal());

				}

			} else {
				if (ranking_seven != -1) {
					holder.item_text_ranking_class
							.setText((ranking_seven + 1) + "");
				}
				if (position < datas.size()) {
					
					holder.item_ranking_tv_name.setText(datas.get(position)
							.getName());

					// In the count list, the column used for total points in the other mode shows
					// the count value.
					holder.item_ranking_tv_totalPoints.setText(datas.get(
							position).getCount()
							+ "");

					holder.item_ranking_tv_coinMedal.setText(datas.get(
							position).getCoinMedal());
				} else {
					
					holder.item_ranking_tv_name.setText(datas.get(0).getName());

					holder.item_ranking_tv_totalPoints.setText(datas.get(0)
							.getCount() + "");

					holder.item_ranking_tv_coinMedal.setText(datas.get(0)
							.getCoinMedal());

				}

			}
			// Member rows only; they are highlighted when their id equals the current user's ID
			// and set back to the normal colour otherwise, so a recycled row never keeps a
			// highlight.
			if (position < datas.size()) {
				if (datas.get(position).getId().equals(ID)) {
					holder.item_ranking_lin_rankings
							.setBackgroundColor(0xFFFFEEAC);// 当前用户颜色
				} else {
					holder.item_ranking_lin_rankings
							.setBackgroundColor(0xFFFFFFFF);// 正常颜色
				}

				// Maps each medal id "1" to "26" to one sunflower level image; any other value
				// leaves the image view unchanged.
				switch (datas.get(position).getMedalId()) {
				case "1":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_0_1);
					break;
				case "2":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_1_1);
					break;
				case "3":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_1_2);
					break;
				case "4":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_1_3);
					break;
				case "5":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_1_4);
					break;
				case "6":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_1_5);
					break;
				case "7":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_2_1);
					break;
				case "8":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_2_2);
					break;
				case "9":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_2_3);
					break;
				case "10":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_2_4);
					break;
				case "11":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_2_5);
					break;
				case "12":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_3_1);
					break;
				case "13":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_3_2);
					break;
				case "14":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_3_3);
					break;
				case "15":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_3_4);
					break;
				case "16":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_3_5);
					break;
				case "17":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_4_1);
					break;
				case "18":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_4_2);
					break;
				case "19":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_4_3);
					break;
				case "20":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_4_4);
					break;
				case "21":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_4_5);
					break;
				case "22":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_5_1);
					break;
				case "23":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_5_2);
					break;
				case "24":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_5_3);
					break;
				case "25":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_5_4);
					break;
				case "26":
					holder.item_ranking_sunflower_level
							.setImageResource(R.drawable.sunflower_level_5_5);
					break;

				default:
					break;
				}
			}
			return convertView;
		}

		/**
		 * Caches the lookups for one inflated row so recycled rows skip findViewById.
		 */
		private class ViewHolder {// ViewHolder封装Items中的View
			ImageView item_ranking_crown, item_ranking_crowns,
					item_ranking_tv_ranking, item_ranking_sunflower_level;
			TextView item_ranking_tv_name, item_ranking_tv_rankings;
			TextView item_ranking_tv_totalPoints, item_ranking_tv_coinMedal;
			TextView item_text_ranking_class;
			LinearLayout item_ranking_lin_ranking, item_ranking_lin_rankings;

			public ViewHolder(View convertView) {
				item_ranking_crown = (ImageView) convertView
						.findViewById(R.id.item_ranking_crown);
				item_ranking_crowns = (ImageView) convertView
						.findViewById(R.id.item_ranking_crowns);
				item_ranking_tv_ranking = (ImageView) convertView
						.findViewById(R.id.item_ranking_tv_ranking);
				item_ranking_tv_rankings = (TextView) convertView
						.findViewById(R.id.item_ranking_tv_rankings);
				item_ranking_tv_name = (TextView) convertView
						.findViewById(R.id.item_ranking_tv_name);
				item_ranking_tv_totalPoints = (TextView) convertView
						.findViewById(R.id.item_ranking_tv_totalPoints);
				item_ranking_tv_coinMedal = (TextView) convertView
						.findViewById(R.id.item_ranking_tv_coinMedal);
				item_ranking_sunflower_level = (ImageView) convertView
						.findViewById(R.id.item_ranking_sunflower_level);
				item_text_ranking_class = (TextView) convertView
						.findViewById(R.id.item_text_ranking_class);
				item_ranking_lin_ranking = (LinearLayout) convertView
						.findViewById(R.id.item_ranking_lin_ranking);
				item_ranking_lin_rankings = (LinearLayout) convertView
						.findViewById(R.id.item_ranking_lin_rankings);
			}
		}
	}

	/**
	 * Orders members by total points, highest first, because item2 is compared to item1. Example:
	 * totals 40 and 90 give compare(40, 90) > 0, so 90 sorts first.
	 */
	static class TotalPoints implements Comparator {

		public int compare(Object arg1, Object arg2) {

			ClassCurrencyData item1 = (ClassCurrencyData) arg1;
			ClassCurrencyData item2 = (ClassCurrencyData) arg2;
			// Both values are boxed as Double only so that compareTo can be used; integer values
			// compare the same way.
			Double a = (double) item2.getTotalPoints();
			Double b = (double) item1.getTotalPoints();
			return a.compareTo(b);

		}
	}

	/**
	 * Same descending rule as TotalPoints but by count: counts 2 and 8 sort as 8, 2.
	 */
	static class Count implements Comparator {
		public int compare(Object arg1, Object arg2) {

			ClassCurrencyData item1 = (ClassCurrencyData) arg1;
			ClassCurrencyData item2 = (ClassCurrencyData) arg2;
			Double a = (double) item2.getCount();
			Double b = (double) item1.getCount();
			return a.compareTo(b);

		}
	}
}
