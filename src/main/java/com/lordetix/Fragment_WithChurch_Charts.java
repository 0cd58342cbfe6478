/*
 * Shows a leaderboard fragment. On view creation it reads type, raceId, userId and classId from
 * its arguments and builds a JSON request string. A background AsyncTask posts that string as the
 * form field "parameter". On the UI thread it then parses operationCode.data.list into
 * WithChurchChartsBean objects in the shared list, which the inner BaseAdapter renders as ranked
 * rows. While parsing, it remembers the entry whose userId matches the argument, and that entry's
 * index, to fill a separate pinned "myself" row above or beside the list.
 */
package com.lordetix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrora.GradeUtils;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.vocabulary.WithChurchChartsBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_WithChurch_Charts extends Fragment {
	private Context mContext;
	private ListView lv_charts;
	/**
	 * Backing list shared by the parse step and ChartsAdapter; it is cleared and refilled only in
	 * onPostExecute, on the main thread, so the adapter never sees a half-built list mid-layout.
	 */
	private ArrayList<WithChurchChartsBean> withChurchChartsList = new ArrayList<WithChurchChartsBean>();
	private ChartsAdapter chartsAdapter;
	private String TAG = "Fragment_WithChurch_Charts";
	/**
	 * Entry whose userId equals mUserId, captured while parsing; when it is null the pinned row is
	 * hidden.
	 */
	private WithChurchChartsBean mWithChurchChartsBean;
	/**
	 * Zero-based position of the matched entry in the server's list order, which the code treats
	 * as the ranking; only read when mWithChurchChartsBean is non-null.
	 */
	private int myRank;
	private LinearLayout ll_myself_rank;
	private TextView tv_myself_rank;
	private TextView tv_myself_name;
	private TextView tv_myself_classname;
	private TextView tv_myself_rate;
	private TextView tv_myself_maxcombo;
	private TextView tv_myself_answerSpeed;
	private ImageView iv_myself_header;
	private ImageView iv_myself_cup;
	/**
	 * Read from the arguments in getData and compared with each parsed entry's userId.
	 */
	private int mUserId;

	/**
	 * Sets no arguments, so the caller must attach a Bundle with the keys read in getData;
	 * getArguments() returns null otherwise and getData would throw.
	 */
	public static Fragment_WithChurch_Charts newInstance() {
		Fragment_WithChurch_Charts fragment_WithChurch_Charts = new Fragment_WithChurch_Charts();
		return fragment_WithChurch_Charts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View convertView = inflater.inflate(R.layout.fragment_withchurch_charts, container, false);
		mContext = getActivity();
		lv_charts = (ListView) convertView.findViewById(R.id.lv_charts);
		ll_myself_rank = (LinearLayout) convertView.findViewById(R.id.ll_myself_rank);
		tv_myself_rank = (TextView) convertView.findViewById(R.id.tv_myself_rank);
		tv_myself_name = (TextView) convertView.findViewById(R.id.tv_myself_name);
		tv_myself_classname = (TextView) convertView.findViewById(R.id.tv_myself_classname);
		tv_myself_rate = (TextView) convertView.findViewById(R.id.tv_myself_rate);
		tv_myself_maxcombo = (TextView) convertView.findViewById(R.id.tv_myself_maxcombo);
		tv_myself_answerSpeed = (TextView) convertView.findViewById(R.id.tv_myself_answerSpeed);
		iv_myself_header = (ImageView) convertView.findViewById(R.id.iv_myself_header);
		iv_myself_cup = (ImageView) convertView.findViewById(R.id.iv_myself_cup);
		// The adapter is attached before the request starts so the later notifyDataSetChanged
		// refreshes this ListView.
		chartsAdapter = new ChartsAdapter();
		lv_charts.setAdapter(chartsAdapter);
		// Runs on every onCreateView, so recreating the view issues a fresh request.
		getData();
		return convertView;
	}

	public void getData() {
		// Bundle.getInt returns 0 for a missing key, so an absent "type" selects the class-scoped
		// request below.
		int type = getArguments().getInt("type");
		int raceId = getArguments().getInt("raceId");
		mUserId = getArguments().getInt("userId");
		int classId = getArguments().getInt("classId");
		String params = "";
		// Type 0 sends classId for a class ranking, type 1 omits it; any other type leaves params
		// empty and that empty string is still posted. Example: raceId 5, classId 12, userId 300
		// gives operationCode {"raceId":5,"classId":12,"flag":1,"userId":300}.
		if (type == 0) {
			params = "{\"businessCode\":\"Practice\",\"actionCode\":\"21\",\"actionStatus\":\"0\"," +
					"\"operationCode\":{\"raceId\":" + raceId + ",\"classId\":" + classId + ",\"flag\":1," +
					"\"userId\":" + mUserId + "}}";
		} else if (type == 1) {
			params = "{\"businessCode\":\"Practice\",\"actionCode\":\"21\",\"actionStatus\":\"0\"," +
					"\"operationCode\":{\"raceId\":" + raceId + ",\"flag\":1," +
					"\"userId\":" + mUserId + "}}";
		}
		new GetCharts(params).execute();
	}

	class GetCharts extends AsyncTask<Void, Void, Void> {
		private String params;
		/**
		 * Parsed response; stays null if the request, the body read or the JSON parse throws.
		 */
		private JSONObject jo;

		public GetCharts(String params) {
			this.params = params;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				@SuppressWarnings("deprecation")
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// The server receives the whole JSON text URL-encoded inside one form field, not
				// as a JSON body.
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse httpResponse = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(httpResponse.getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				// Leaves jo null; onPostExecute then throws on jo.has, the exception is caught
				// there, and the list and pinned row keep their previous contents.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				// Each nesting level is checked with has(), so a response missing any of
				// operationCode, data or list skips all updates silently.
				if (jo.has("operationCode")) {
					JSONObject operationObj = jo.getJSONObject("operationCode");
					if (operationObj.has("data")) {
						JSONObject jsonObject = operationObj.getJSONObject("data");
						if (jsonObject.has("list")) {
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							// Cleared before filling so a repeated response does not append
							// duplicate rows.
							withChurchChartsList.clear();
							for (int i = 0; i < jsonArray.length(); i++)
								{
							    {
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									WithChurchChartsBean chartsBean = new WithChurchChartsBean();
									// Every field is optional; an absent key leaves the bean's
									// default value for that field.
									if (jsonObject1.has("answerSpeed")) {
										double answerSpeed = jsonObject1.getDouble("answerSpeed");
										chartsBean.setAnswerSpeed(answerSpeed);
									}
									if (jsonObject1.has("avatar")) {
										String avatar = jsonObject1.getString("avatar");
										chartsBean.setAvatar(avatar);
									}
									if (jsonObject1.has("classId")) {
										int classId = jsonObject1.getInt("classId");
										chartsBean.setClassId(classId);
									}
									if (jsonObject1.has("className")) {
										String className = jsonObject1.getString("className");
										chartsBean.setClassName(className);
									}
									if (jsonObject1.has("correctRate")) {
										double correctRate = jsonObject1.getDouble("correctRate");
										chartsBean.setCorrectRate(correctRate);
									}
									if (jsonObject1.has("gradeId")) {
										int gradeId = jsonObject1.getInt("gradeId");
										chartsBean.setGradeId(gradeId);
									}
									if (jsonObject1.has("nickName")) {
										String nickName = jsonObject1.getString("nickName");
										chartsBean.setNickName(nickName);
									}
									if (jsonObject1.has("topComboNum")) {
										int topComboNum = jsonObject1.getInt("topComboNum");
										chartsBean.setTopComboNum(topComboNum);
									}
									if (jsonObject1.has("userId")) {
										int userId = jsonObject1.getInt("userId");
										chartsBean.setUserId(userId);
										// If the same userId appears more than once, the last
										// occurrence wins both myRank and the pinned bean.
										if (userId == mUserId) {
											myRank = i;
											mWithChurchChartsBean = chartsBean;
										}
									}
									withChurchChartsList.add(chartsBean);
								}
							}
							// Notified once after the whole list is built rather than per added
							// item.
							chartsAdapter.notifyDataSetChanged();
							// The else branch hides the pinned row when no entry matched the
							// current user.
							if (mWithChurchChartsBean != null) {
								// Indexes 0 to 2 show the first, second and third cup icons and
								// hide the number; any other index shows index plus one, e.g.
								// index 4 shows "5".
								switch (myRank) {
									case -1:
										iv_myself_cup.setVisibility(View.GONE);
										tv_myself_rank.setVisibility(View.VISIBLE);
										tv_myself_rank.setText("-");
										break;
									case 0:
										iv_myself_cup.setVisibility(View.VISIBLE);
										tv_myself_rank.setVisibility(View.GONE);
										iv_myself_cup.setBackgroundResource(R.drawable.charts_first_icon);
										break;
									case 1:
										iv_myself_cup.setVisibility(View.VISIBLE);
										tv_myself_rank.setVisibility(View.GONE);
										iv_myself_cup.setBackgroundResource(R.drawable.charts_second_icon);
										break;
									case 2:
										iv_myself_cup.setVisibility(View.VISIBLE);
										tv_myself_rank.setVisibility(View.GONE);
										iv_myself_cup.setBackgroundResource(R.drawable.charts_third_icon);
										break;
									default:
										iv_myself_cup.setVisibility(View.GONE);
										tv_myself_rank.setVisibility(View.VISIBLE);
										tv_myself_rank.setText(String.valueOf(myRank + 1));
										break;
								}
								tv_myself_name.setText(mWithChurchChartsBean.getNickName());

								// The avatar path is appended to AppConstants.PCWEB, loaded at
								// 31x31, cropped by CircleTransform, and replaced by the default
								// header drawable on failure.
								Picasso.with(mContext).load(AppConstants.PCWEB +
										mWithChurchChartsBean.getAvatar()).resize(31, 31)
										.transform(new CircleTransform()).error(R.drawable.default_vocabulary_header)
										.into(iv_myself_header);

								tv_myself_classname
										.setText(GradeUtils.getGradeNameById(
												String.valueOf(mWithChurchChartsBean.getGradeId()))
												+ mWithChurchChartsBean.getClassName());
								// correctRate is printed unscaled with "%" appended, so 85.0 shows
								// as "85.0%".
								tv_myself_rate.setText(mWithChurchChartsBean.getCorrectRate() + "%");
								tv_myself_maxcombo.setText(String.valueOf(mWithChurchChartsBean.getTopComboNum()));
								tv_myself_answerSpeed.setText(String.valueOf(mWithChurchChartsBean.getAnswerSpeed()));
							} else
								ll_myself_rank.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads straight from withChurchChartsList, and each row's position doubles as its displayed
	 * rank.
	 */
	class ChartsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return withChurchChartsList.size();
		}

		@Override
		public Object getItem(int i) {
			return withChurchChartsList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position is the id, so ids are not stable across refreshes.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder mHolder;
			// Holder pattern: a row layout is inflated once and its child lookups are cached in
			// the tag. Recycled rows reuse those lookups.
			if (view == null) {
				mHolder = new ViewHolder();
				// Inflated with a null parent, so the root layout params of the item layout are
				// not applied from the ListView.
				view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_withchurch_charts, null);
				mHolder.tv_rank = (TextView) view.findViewById(R.id.tv_rank);
				mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				mHolder.tv_classname = (TextView) view.findViewById(R.id.tv_classname);
				mHolder.tv_rate = (TextView) view.findViewById(R.id.tv_rate);
				mHolder.tv_maxcombo = (TextView) view.findViewById(R.id.tv_maxcombo);
				mHolder.tv_answerSpeed = (TextView) view.findViewById(R.id.tv_answerSpeed);
				mHolder.iv_header = (ImageView) view.findViewById(R.id.iv_header);
				mHolder.iv_cup = (ImageView) view.findViewById(R.id.iv_cup);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			final WithChurchChartsBean chartsBean = withChurchChartsList.get(i);

			// Same rank rules as the pinned row. Every branch sets both iv_cup and tv_rank
			// visibility so a recycled row cannot keep a stale cup or number.
			switch (i) {
				case 0:
					mHolder.iv_cup.setVisibility(View.VISIBLE);
					mHolder.tv_rank.setVisibility(View.GONE);
					mHolder.iv_cup.setBackgroundResource(R.drawable.charts_first_icon);
					break;
				case 1:
					mHolder.iv_cup.setVisibility(View.VISIBLE);
					mHolder.tv_rank.setVisibility(View.GONE);
					mHolder.iv_cup.setBackgroundResource(R.drawable.charts_second_icon);
					break;
				case 2:
					mHolder.iv_cup.setVisibility(View.VISIBLE);
					mHolder.tv_rank.setVisibility(View.GONE);
					mHolder.iv_cup.setBackgroundResource(R.drawable.charts_third_icon);
					break;
				default:
					mHolder.iv_cup.setVisibility(View.GONE);
					mHolder.tv_rank.setVisibility(View.VISIBLE);
					mHolder.tv_rank.setText(String.valueOf(i + 1));
					break;
			}
			mHolder.tv_name.setText(chartsBean.getNickName());

			// Picasso's into() replaces any pending load on this ImageView, so a recycled row does
			// not later show the previous entry's avatar.
			Picasso.with(mContext).load(AppConstants.PCWEB + chartsBean.getAvatar()).resize(31, 31)
					.transform(new CircleTransform()).error(R.drawable.default_vocabulary_header)
					.into(mHolder.iv_header);
			mHolder.tv_classname
					.setText(GradeUtils.getGradeNameById(String.valueOf(chartsBean.getGradeId()))
							+ chartsBean.getClassName());
			mHolder.tv_rate.setText(chartsBean.getCorrectRate() + "%");
			mHolder.tv_maxcombo.setText(String.valueOf(chartsBean.getTopComboNum()));
			mHolder.tv_answerSpeed.setText(String.valueOf(chartsBean.getAnswerSpeed()));
			return view;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		public TextView tv_rank;
		public TextView tv_name;
		public TextView tv_classname;
		public TextView tv_rate;
		public TextView tv_maxcombo;
		public TextView tv_answerSpeed;
		public ImageView iv_header;
		public ImageView iv_cup;
	}
}
