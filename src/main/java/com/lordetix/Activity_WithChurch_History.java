/*
 * Shows the ended in-class tests for the user, grade and class ids passed in the starting Intent.
 * onCreate wires the views and adapter, creates a loading dialog and starts GetHistoryList. That
 * task posts a JSON request off the main thread, then on the main thread rebuilds withChurchList
 * from operationCode.data.list and refreshes HistoryAdapter, which reads the same list. Tapping a
 * row opens the charts screen with that row's raceId and raceName. Background music loops from
 * onResume and is released in onStop.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrora.MusicUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.vocabulary.WithChurchBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_WithChurch_History extends SystemAtivity implements
		View.OnClickListener {
	private String TAG = Activity_WithChurch_History.class.getSimpleName();
	private Context mContext;
	private SharedPreferences userDetails;
	private MediaPlayer loopPlayer;

	private ImageView iv_back;
	private TextView textView_titler;
	private ListView lv_history;
	private TextView tv_empty;
	private HistoryAdapter historyAdapter;

	private int userId;
	private int gradeId;
	private int classId;

	/**
	 * Shared by HistoryAdapter, the item click listener and GetHistoryList; it is only changed in
	 * onPostExecute on the main thread, so the adapter never sees it change mid-layout.
	 */
	private ArrayList<WithChurchBean> withChurchList = new ArrayList<WithChurchBean>();
	private Dialog loadDialog;
	/**
	 * Turns epoch-millisecond times into four-digit year, month and day separated by dots.
	 * SimpleDateFormat is not thread-safe, but it is only used in getView on the main thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withchurch_history);
		mContext = this;
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_history = (ListView) findViewById(R.id.lv_history);

		textView_titler.setText("已结束的随堂测");
		iv_back.setOnClickListener(this);
		historyAdapter = new HistoryAdapter();
		lv_history.setAdapter(historyAdapter);

		Intent intent = getIntent();
		// Missing extras default to -1, and that value is sent unchanged in the request and passed
		// on to the charts screen.
		userId = intent.getIntExtra("userId", -1);
		gradeId = intent.getIntExtra("gradeId", -1);
		classId = intent.getIntExtra("classId", -1);

		// Only created here; GetHistoryList shows it in onPreExecute and dismisses it in
		// onPostExecute.
		loadDialog = DialogUtils.showLoadDialog(mContext);

		// 点击图表
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				// The position indexes withChurchList directly, which matches the rows because
				// getCount returns the list size and getItemId returns the position.
				WithChurchBean withChurchBean = withChurchList.get(position);

				Intent intent_withchurch_charts = new Intent(mContext,
						Activity_WithChurch_Charts.class);
				intent_withchurch_charts.putExtra("userId", userId);
				intent_withchurch_charts.putExtra("raceId",
						withChurchBean.getRaceId());
				intent_withchurch_charts.putExtra("raceName",
						withChurchBean.getRaceName());
				intent_withchurch_charts.putExtra("classId", classId);
				startActivity(intent_withchurch_charts);
			}
		});

		// Started last, so the adapter and dialog it uses already exist.
		new GetHistoryList().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music is rebuilt on every resume because onStop releases the player and sets it to null.
		loopPlayer();
	}

	@Override
	public void onClick(View v) {
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the main.mp3 asset on a loop only while the switch_bgvol preference is true (true when
	 * unset). reset() returns the player to the idle state that setDataSource requires, even after
	 * earlier playback. On IOException the trace is printed and no music plays.
	 */
	public void loopPlayer() {
		try {
			if (userDetails.getBoolean("switch_bgvol", true)) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor fileDescriptor = getResources().getAssets()
						.openFd("main.mp3");
				loopPlayer.reset();
				loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// The player has already taken the descriptor's range in setDataSource, so the
				// asset descriptor can be closed before prepare.
				fileDescriptor.close();
				loopPlayer.setLooping(true);
				loopPlayer.prepare();
				loopPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			// After release the player cannot be reused, and calling it would throw
			// IllegalStateException, so the field is cleared for loopPlayer to create a new one.
			loopPlayer.release();
			loopPlayer = null;
		}
	}

	/**
	 * 历史列表适配器
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return withChurchList.size();
		}

		@Override
		public Object getItem(int position) {
			return withChurchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches both TextViews in the row's tag, so recycled rows skip
			// findViewById.
			ViewHolder mHolder = null;

			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_withchurchhistory, null);
				mHolder.tv_withchurch_name = (TextView) convertView
						.findViewById(R.id.tv_withchurch_name);
				mHolder.tv_withchurch_time = (TextView) convertView
						.findViewById(R.id.tv_withchurch_time);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			WithChurchBean withChurchBean = withChurchList.get(position);
			mHolder.tv_withchurch_name.setText(withChurchBean.getRaceName());
			// startTime and endTime are epoch milliseconds from the server and are shown as
			// "start-end"; a field missing from the response keeps the bean's default.
			String startTime = sdf.format(new Date(withChurchBean
					.getStartTime()));
			String endTime = sdf
					.format(new Date(withChurchBean.getEndTime()));
			mHolder.tv_withchurch_time.setText(startTime + "-" + endTime);
			return convertView;
		}

	}

	class ViewHolder {
		public TextView tv_withchurch_name;
		public TextView tv_withchurch_time;
	}

	/**
	 * 获取随堂测列表
	 */
	class GetHistoryList extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute; it stays null if the request
		 * or JSON parsing failed.
		 */
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(
						AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// The request is built by string concatenation with the ids as bare numbers. For
				// userId 5 the operationCode starts {"userId":5, and page 0 with pagerow 100 asks
				// for the first hundred rows only.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\","
										+ "\"actionCode\":\"17\","
										+ "\"actionStatus\":\"0\","
										+ "\"operationCode\":{\"userId\":" + userId + ","
										+ "\"gradeId\":" + gradeId + ","
										+ "\"classId\":" + classId + ","
										+ "\"page\":0,"
										+ "\"pagerow\":100,"
										+ "\"version\":" + AppConstants.appVersion + "}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);

				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Each level is checked in turn; if any key is missing, the old list and
				// visibility stay as they were, but the dialog is still dismissed below.
				if (jo != null) {
					if (jo.has("operationCode")) {
						JSONObject codeObj = jo.getJSONObject("operationCode");
						if (codeObj.has("data")) {
							JSONObject dataObj = codeObj.getJSONObject("data");
							if (dataObj.has("list")) {
								// Clearing happens only once a list array is present, so a failed
								// or malformed response keeps the rows already shown.
								withChurchList.clear();
								JSONArray listArr = dataObj.getJSONArray("list");
								for (int i = 0; i < listArr.length(); i++) {
									JSONObject itemObj = listArr
											.getJSONObject(i);
									WithChurchBean withChurchBean = new WithChurchBean();
									// Each field is optional, and a missing field leaves the
									// bean's default value.
									if (itemObj.has("raceId")) {
										int raceId = itemObj.getInt("raceId");
										withChurchBean.setRaceId(raceId);
									}
									if (itemObj.has("raceName")) {
										String raceName = itemObj
												.getString("raceName");
										withChurchBean.setRaceName(raceName);
									}
									if (itemObj.has("raceNum")) {
										int raceNum = itemObj
												.getInt("raceNum");
										withChurchBean.setRaceNum(raceNum);
									}
									if (itemObj.has("startTime")) {
										long startTime = itemObj
												.getLong("startTime");
										withChurchBean.setStartTime(startTime);
									}
									if (itemObj.has("endTime")) {
										long endTime = itemObj
												.getLong("endTime");
										withChurchBean.setEndTime(endTime);
									}
									
									withChurchList.add(withChurchBean);
								}
								// An empty array swaps the list for tv_empty, so the screen shows
								// the empty text rather than a blank list.
								if (withChurchList.isEmpty()) {
									tv_empty.setVisibility(View.VISIBLE);
									lv_history.setVisibility(View.GONE);
								} else {
									tv_empty.setVisibility(View.GONE);
									lv_history.setVisibility(View.VISIBLE);
								}
								historyAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
				historyAdapter.notifyDataSetChanged();
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
			}
		}
	}

}
