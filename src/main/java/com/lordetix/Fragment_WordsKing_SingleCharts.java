/*
 * Shows a ranking list for one race checkpoint together with the current user's own standing in
 * it. onCreateView takes the user's profile and race identifiers from the fragment's arguments and
 * binds the views. It attaches ChartsAdapter to chartList and then starts two background tasks
 * that post to the same endpoint through the shared AppConstants.httpclient. GetCharts rebuilds
 * chartList from the ranking response and notifies the adapter. GetCurrentMonth picks the score
 * and rank keys that match checkpointId and fills the separate "myself" row. The two tasks write
 * to different fields and views, so the order in which they finish does not change what is shown.
 */
package com.lordetix;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_WordsKing_SingleCharts extends Fragment {

	private String jsessionid;
	/**
	 * Defaults to -1 when the "userId" argument is absent, and is then sent as -1 in the
	 * GetCurrentMonth request.
	 */
	private int mUserId;
	/**
	 * raceId, checkpointId and gradeId each default to -1 when missing, and are written into the
	 * GetCharts request exactly as they are.
	 */
	private int raceId;
	private int checkpointId;
	private int gradeId;
	private String city;
	private String district;
	private String className;
	private String schoolName;
	private String avatar;
	private String nickname;

	private ListView lv_charts;
	private LinearLayout ll_myself_rank;
	private TextView tv_myself_rank ;
	private TextView tv_myself_name ;
	private TextView tv_myself_score ;
	private TextView tv_myself_city;
	private TextView tv_myself_district ;
	private TextView tv_myself_classname ;
	private ImageView iv_myself_cup ;
	private ImageView iv_myself_header ;

	/**
	 * myScore and myRank start at 0 and keep that value when the response lacks the matching keys
	 * or checkpointId has no case, so the rank then shows "-".
	 */
	private int myScore;
	private int myRank;

	private ChartsAdapter chartsAdapter;
	/**
	 * Read by ChartsAdapter and rewritten only in GetCharts.onPostExecute, so it is touched only
	 * on the main thread.
	 */
	private ArrayList<ChartBean> chartList = new ArrayList<ChartBean>();

	public Fragment_WordsKing_SingleCharts() {
	}

	/**
	 * The returned fragment has no argument bundle, so the caller must set one holding the keys
	 * read in onCreateView before the view is created.
	 */
	public static Fragment_WordsKing_SingleCharts newInstance() {
		Fragment_WordsKing_SingleCharts fragmentWordsKingSingleCharts = new Fragment_WordsKing_SingleCharts();
		return fragmentWordsKingSingleCharts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wordsking_singlecharts,
				container, false);
		// Mode 0 is Context.MODE_PRIVATE, and a missing "jid" entry gives an empty string.
		SharedPreferences mPreferences = getActivity().getSharedPreferences(
				"SESSION", 0);
		jsessionid = mPreferences.getString("jid", "");
		nickname = getArguments().getString("nickname");
		className = getArguments().getString("className");
		city = getArguments().getString("city");
		district = getArguments().getString("district");
		schoolName = getArguments().getString("schoolName");
		avatar = getArguments().getString("avatar");
		gradeId = getArguments().getInt("gradeId", -1);
		mUserId = getArguments().getInt("userId", -1);
		raceId = getArguments().getInt("raceId", -1);
		checkpointId = getArguments().getInt("checkpointId", -1);

		lv_charts = (ListView) view.findViewById(R.id.lv_charts);
	    ll_myself_rank = (LinearLayout) view.findViewById(R.id.ll_myself_rank);
		tv_myself_rank = (TextView) view.findViewById(R.id.tv_myself_rank);
		tv_myself_name = (TextView) view.findViewById(R.id.tv_myself_name);
		tv_myself_score = (TextView) view.findViewById(R.id.tv_myself_score);
		tv_myself_city = (TextView) view.findViewById(R.id.tv_myself_city);
		tv_myself_district = (TextView) view.findViewById(R.id.tv_myself_district);
		tv_myself_classname = (TextView) view.findViewById(R.id.tv_myself_classname);
		iv_myself_cup = (ImageView) view.findViewById(R.id.iv_myself_cup);
		iv_myself_header = (ImageView) view.findViewById(R.id.iv_myself_header);

		// The adapter is attached before either task starts, so the list is in place when
		// GetCharts calls notifyDataSetChanged.
		chartsAdapter = new ChartsAdapter();
		lv_charts.setAdapter(chartsAdapter);
		new GetCharts().execute();
		new GetCurrentMonth().execute();
		return view;
	}

	/**
	 * One ranking row, and any field whose key is absent from the response stays null or 0;
	 * teaOrsch_name holds either the school name or the teacher name.
	 */
	class ChartBean {
		private String avatar;
		private String city;
		private String district;
		private String nickname;
		private String teaOrsch_name;
		private int score;
		private int userId;
		
		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getTeaOrsch_name() {
			return teaOrsch_name;
		}

		public void setTeaOrsch_name(String teaOrsch_name) {
			this.teaOrsch_name = teaOrsch_name;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

	}

	/**
	 * Reads chartList directly, so any change to that list must be followed by
	 * notifyDataSetChanged; an item's id is just its position.
	 */
	class ChartsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chartList.size();
		}

		@Override
		public Object getItem(int position) {
			return chartList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_wordsking_charts_single, null);
				mHolder.tv_rank = (TextView) convertView
						.findViewById(R.id.tv_rank);
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.tv_score = (TextView) convertView
						.findViewById(R.id.tv_score);
				mHolder.tv_city = (TextView) convertView
						.findViewById(R.id.tv_city);
				mHolder.tv_district = (TextView) convertView
						.findViewById(R.id.tv_district);
				mHolder.tv_teaOrsch_name = (TextView) convertView
						.findViewById(R.id.tv_teaOrsch_name);
				mHolder.iv_cup = (ImageView) convertView
						.findViewById(R.id.iv_cup);
				mHolder.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			ChartBean chartBean = chartList.get(position);
			// The first three positions show a cup icon in place of a number. Every branch sets
			// both visibilities because a recycled row may still carry the other state. For
			// example, position 3 shows the text "4".
			if (position == 0) {
				mHolder.tv_rank.setVisibility(View.GONE);
				mHolder.iv_cup.setVisibility(View.VISIBLE);
				mHolder.iv_cup.setBackgroundResource(R.drawable.charts_first_icon);
			}else if(position == 1){
				mHolder.tv_rank.setVisibility(View.GONE);
				mHolder.iv_cup.setVisibility(View.VISIBLE);
				mHolder.iv_cup.setBackgroundResource(R.drawable.charts_second_icon);
			}else if(position == 2){
				mHolder.tv_rank.setVisibility(View.GONE);
				mHolder.iv_cup.setVisibility(View.VISIBLE);
				mHolder.iv_cup.setBackgroundResource(R.drawable.charts_third_icon);
			}else{
				mHolder.tv_rank.setVisibility(View.VISIBLE);
				mHolder.iv_cup.setVisibility(View.GONE);
				mHolder.tv_rank.setText(String.valueOf(position + 1));
			}
			mHolder.tv_name.setText(chartBean.getNickname());
			mHolder.tv_score.setText(String.valueOf(chartBean.getScore()));
			// The image URL is AppConstants.PCWEB followed by the row's avatar path; the image is
			// resized to 31 by 31, cropped to a circle, and replaced by the default header
			// drawable if the load fails.
			Picasso.with(getActivity())
					.load(AppConstants.PCWEB + chartBean.getAvatar())
					.resize(31, 31)
					.transform(new CircleTransform())
					.error(R.drawable.default_vocabulary_header)
					.into(mHolder.iv_header);
			mHolder.tv_city.setText(chartBean.getCity());
			mHolder.tv_district.setText(chartBean.getDistrict());
			mHolder.tv_teaOrsch_name.setText(chartBean.getTeaOrsch_name());

			return convertView;
		}
	}

	/**
	 * Caches the row's child views, stored with setTag, for reuse when a row is recycled.
	 */
	class ViewHolder {
		public TextView tv_rank;
		public ImageView iv_cup;
		public TextView tv_name;
		public TextView tv_score;
		public TextView tv_city;
		public TextView tv_district;
		public TextView tv_teaOrsch_name;
		public ImageView iv_header;
	}

	/**
	 * Fetches the ranking for raceId, checkpointId and gradeId; jo stays null if the request or
	 * the parsing fails.
	 */
	class GetCharts extends AsyncTask<Void, Void, Void> {

		private JSONObject jo;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// The body is a single form field, "parameter", whose value is JSON built by
				// concatenation. For raceId 7, checkpointId 2 and gradeId 3 the operationCode part
				// reads {"raceId":7,"checkpointId":2,"gradeId":3}.
				nameValuePairs
						.add(new BasicNameValuePair("parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"6\",\"actionStatus\":\"0\",\"operationCode\":{\"raceId\":"
										+ raceId
										+ ",\"checkpointId\":"
										+ checkpointId
										+ ",\"gradeId\":" + gradeId + "}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				org.apache.http.HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());

				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// With no response the method returns at once, so the rows already shown stay
				// unchanged.
				if (jo == null) {
					return;
				}
				// A reply without "operationCode" throws JSONException, which is caught below, and
				// the list is left as it was.
				JSONObject codeObj = jo.getJSONObject("operationCode");
				// Without "data" the list is not cleared, but the adapter is still notified.
				if (codeObj.has("data")) {
					JSONArray dataArr = codeObj.getJSONArray("data");
					// The list is replaced as a whole, and the array order becomes the display
					// order, so element i is shown with rank i + 1.
					chartList.clear();
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject dataobj = dataArr.getJSONObject(i);
						ChartBean chartBean = new ChartBean();
						if (dataobj.has("avatar")) {
							String avatar = dataobj.getString("avatar");
							chartBean.setAvatar(avatar);
						}
						if (dataobj.has("city")) {
							String city = dataobj.getString("city");
							chartBean.setCity(city);
						}
						if (dataobj.has("district")) {
							String district = dataobj.getString("district");
							chartBean.setDistrict(district);
						}
						if (dataobj.has("nickname")) {
							String nickname = dataobj.getString("nickname");
							chartBean.setNickname(nickname);
						}
						// schoolName takes precedence, and teacherName is used only when
						// schoolName is absent.
						if (dataobj.has("schoolName")) {
							String schoolName = dataobj.getString("schoolName");
							chartBean.setTeaOrsch_name(schoolName);
						} else if (dataobj.has("teacherName")) {
							String teacherName = dataobj
									.getString("teacherName");
							chartBean.setTeaOrsch_name(teacherName);
						}
						// A value that getInt cannot convert throws JSONException and ends the
						// loop; rows added before it stay in chartList, but notifyDataSetChanged
						// is skipped.
						if (dataobj.has("score")) {
							int score = dataobj.getInt("score");
							chartBean.setScore(score);
						}
						int userId = -1;
						if (dataobj.has("userId")) {
							userId = dataobj.getInt("userId");
							chartBean.setUserId(userId);
						}
						if (userId == mUserId) {
						}
						chartList.add(chartBean);
					}
				}
				chartsAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	/**
	 * Fetches the current user's results by posting actionCode "4" with mUserId; for userId 42 the
	 * operationCode part reads {"userId":42}.
	 */
	class GetCurrentMonth extends AsyncTask<Void, Void, Void> {
		
		JSONObject jo;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs
						.add(new BasicNameValuePair("parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"4\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"+mUserId+"}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				org.apache.http.HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				// jo stays null on any failure, and onPostExecute then leaves the "myself" row
				// untouched.
				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jo != null) {
					JSONObject codeObj = jo.getJSONObject("operationCode");
					if (codeObj.has("data")) {
						JSONObject dataObj = codeObj.getJSONObject("data");
						// checkpointId chooses which key pair to read. For example, 3 reads
						// unit_3_score and unit_3_rank. Only 1 to 6, 10 and 11 have cases, so any
						// other value leaves myScore and myRank at their earlier values.
						switch (checkpointId) {
						case 1:
							if (dataObj.has("unit_1_score")) {
								int unit_1_score = dataObj
										.getInt("unit_1_score");
								myScore = unit_1_score;
							}
							if (dataObj.has("unit_1_rank")) {
								int unit_1_rank = dataObj.getInt("unit_1_rank");
								myRank = unit_1_rank;
							}
							break;
						case 2:
							if (dataObj.has("unit_2_score")) {
								int unit_2_score = dataObj
										.getInt("unit_2_score");
								myScore = unit_2_score;
							}
							if (dataObj.has("unit_2_rank")) {
								int unit_2_rank = dataObj.getInt("unit_2_rank");
								myRank = unit_2_rank;
							}
							break;
						case 3:
							if (dataObj.has("unit_3_score")) {
								int unit_3_score = dataObj
										.getInt("unit_3_score");
								myScore = unit_3_score;
							}
							if (dataObj.has("unit_3_rank")) {
								int unit_3_rank = dataObj.getInt("unit_3_rank");
								myRank = unit_3_rank;
							}
							break;
						case 4:
							if (dataObj.has("unit_4_score")) {
								int unit_4_score = dataObj
										.getInt("unit_4_score");
								myScore = unit_4_score;
							}
							if (dataObj.has("unit_4_rank")) {
								int unit_4_rank = dataObj.getInt("unit_4_rank");
								myRank = unit_4_rank;
							}
							break;
						case 5:
							if (dataObj.has("unit_5_score")) {
								int unit_5_score = dataObj
										.getInt("unit_5_score");
								myScore = unit_5_score;
							}
							if (dataObj.has("unit_5_rank")) {
								int unit_5_rank = dataObj.getInt("unit_5_rank");
								myRank = unit_5_rank;
							}
							break;
						case 6:
							if (dataObj.has("unit_6_score")) {
								int unit_6_score = dataObj
										.getInt("unit_6_score");
								myScore = unit_6_score;
							}
							if (dataObj.has("unit_6_rank")) {
								int unit_6_rank = dataObj.getInt("unit_6_rank");
								myRank = unit_6_rank;
							}
							break;
						case 10:
							if (dataObj.has("unit_10_score")) {
								int unit_10_score = dataObj
										.getInt("unit_10_score");
								myScore = unit_10_score;
							}
							if (dataObj.has("unit_10_rank")) {
								int unit_10_rank = dataObj
										.getInt("unit_10_rank");
								myRank = unit_10_rank;
							}
							break;
						case 11:
							if (dataObj.has("unit_11_score")) {
								int unit_11_score = dataObj
										.getInt("unit_11_score");
								myScore = unit_11_score;
							}
							if (dataObj.has("unit_11_rank")) {
								int unit_11_rank = dataObj
										.getInt("unit_11_rank");
								myRank = unit_11_rank;
							}
							break;

						default:
							break;
						}
						
						// Rank 0 is shown as "-", ranks 1 to 3 as the matching cup icon, and any
						// other value as its number. For example, 12 shows "12", and a negative
						// rank also falls to the default and is printed as a number.
						switch (myRank) {
						case 0:
							tv_myself_rank.setVisibility(View.VISIBLE);
							iv_myself_cup.setVisibility(View.GONE);
							tv_myself_rank.setText("-");
							break;
						case 1:
							tv_myself_rank.setVisibility(View.GONE);
							iv_myself_cup.setVisibility(View.VISIBLE);
							iv_myself_cup.setBackgroundResource(R.drawable.charts_first_icon);
							break;
						case 2:
							
							tv_myself_rank.setVisibility(View.GONE);
							iv_myself_cup.setVisibility(View.VISIBLE);
							iv_myself_cup.setBackgroundResource(R.drawable.charts_second_icon);
							break;
							
						case 3:	
							tv_myself_rank.setVisibility(View.GONE);
							iv_myself_cup.setVisibility(View.VISIBLE);
							iv_myself_cup.setBackgroundResource(R.drawable.charts_third_icon);
							break;
						default:
							tv_myself_rank.setVisibility(View.VISIBLE);
							iv_myself_cup.setVisibility(View.GONE);
							tv_myself_rank.setText(String.valueOf(myRank));
							break;
						}
						// A score of -1 from the response is shown as "0".
						tv_myself_score.setText(myScore == -1 ? "0" : String.valueOf(myScore));
						// City, district, school and nickname come from the fragment's arguments,
						// not from the response, and schoolName is written into the class-name
						// view.
						tv_myself_city.setText(city);
						tv_myself_district.setText(district);
						tv_myself_classname.setText(schoolName);
						tv_myself_name.setText(nickname);
						// The user's own avatar is loaded in the same way as the list rows:
						// prefixed with PCWEB, 31 by 31, circular, and with the same error
						// drawable.
						Picasso.with(getActivity())
							.load(AppConstants.PCWEB + avatar)
							.resize(31, 31)
							.transform(new CircleTransform())
							.error(R.drawable.default_vocabulary_header)
							.into(iv_myself_header);
					}
				}
			} catch (Exception e) {
				// Any exception here, including a missing "operationCode" or "data" that is not an
				// object, leaves the "myself" row partly filled or as inflated.
				e.printStackTrace();
			}
		}
	}
}
