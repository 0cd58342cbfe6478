/*
 * Fetches a list of races for the user, grade and class passed in the launching intent, shows them
 * in a list, and opens either an answer screen or a charts screen when a row is tapped. The
 * GetWithChurchList task posts a JSON request, parses operationCode.data.list into WithChurchBean
 * objects and refreshes the adapter. A race whose answer file still exists locally is marked
 * "again", and its row button sends that file through SubmitAnswer, which deletes the file on a
 * known result code. Each online onResume refetches the list and restarts looping background
 * music, and onStop releases the player.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obrora.FileUtils;
import com.obrora.MusicUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.vocabulary.WithChurchBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 *
 */
public class Activity_Vocabulary_WithchurchHome extends SystemAtivity implements View.OnClickListener {

	/**
	 * Holds the activity itself, so anonymous listeners and the inner tasks can pass it to toasts,
	 * file helpers and intents.
	 */
	private Context mContext;
	private String TAG = "Activity_Vocabulary_WithchurchHome";

	private ImageView iv_back;
	private TextView textView_titler, tv_history;
	/**
	 * Read from the launching intent with -1 when absent, then passed to every screen this
	 * activity starts and into the list request.
	 */
	private int userId, gradeId, classId;

	private WithChurchAdapter withChurchAdapter;
	/**
	 * Shared by the adapter, the item click handler, onResume and both tasks; rows and clicks
	 * index it by position, so it must only change on the UI thread, as it does in onPostExecute
	 * and onResume.
	 */
	private ArrayList<WithChurchBean> withChurchList = new ArrayList<WithChurchBean>();
	private Dialog loadDialog;
	/**
	 * Raw "jid" string from the SESSION preferences, empty if none was stored; the list request
	 * sends only the part after its first '='.
	 */
	private String jsessionid;
	private SharedPreferences userDetails;

	private ListView lv_withchurch;
	private TextView tv_empty;

	/**
	 * Used only from getView on the UI thread to show a race's start and end as year.month.day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary_withchurchhome);
		// The same preferences also hold the switch_bgvol flag that loopPlayer checks.
		userDetails = getSharedPreferences("SESSION", 0);
		jsessionid = userDetails.getString("jid", "");
		mContext = this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_withchurch = (ListView) findViewById(R.id.lv_withchurch);
		textView_titler.setText("随堂测");

		iv_back.setOnClickListener(this);
		tv_history.setOnClickListener(this);

		withChurchAdapter = new WithChurchAdapter();
		lv_withchurch.setAdapter(withChurchAdapter);

		lv_withchurch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				WithChurchBean withChurchBean = withChurchList.get(position);
				if (!NetWorkUtils.hasInternet(mContext)) {
					Toast.makeText(mContext, getResources().getString(R.string.Please_check_network), Toast.LENGTH_LONG).show();
				} else {

					// A race with a pending saved answer opens nothing on tap; the user has to
					// send it first through the row's resubmit button.
					if (!withChurchBean.isAgain()) {
						// No remaining attempts (zero or negative) leads to the charts screen;
						// otherwise the answer screen gets the word ids, race type and type it
						// needs to build the test.
						if (withChurchBean.getRemainingNum() <= 0) {
							Intent intent_withchurch_charts = new Intent(mContext, Activity_WithChurch_Charts.class);
							intent_withchurch_charts.putExtra("userId", userId);
							intent_withchurch_charts.putExtra("raceId", withChurchBean.getRaceId());
							intent_withchurch_charts.putExtra("raceName", withChurchBean.getRaceName());
							intent_withchurch_charts.putExtra("classId", classId);
							startActivity(intent_withchurch_charts);
						} else {
							Intent intent_withchurch_answer = new Intent(mContext, Activity_WithChurch_Answer.class);
							intent_withchurch_answer.putExtra("raceId", withChurchBean.getRaceId());
							intent_withchurch_answer.putExtra("userId", userId);
							intent_withchurch_answer.putExtra("gradeId", gradeId);
							intent_withchurch_answer.putExtra("classId", classId);
							intent_withchurch_answer.putExtra("raceName", withChurchBean.getRaceName());
							intent_withchurch_answer.putExtra("raceTyp", withChurchBean.getRaceTyp());
							intent_withchurch_answer.putExtra("wordIds", withChurchBean.getWordIds());
							intent_withchurch_answer.putExtra("mType", withChurchBean.getType());
							startActivity(intent_withchurch_answer);
						}

					}
				}
			}
		});
		// The ids are read after the listeners are attached, which works because the listeners
		// read the fields only when clicked.
		Intent intent = getIntent();
		userId = intent.getIntExtra("userId", -1);
		gradeId = intent.getIntExtra("gradeId", -1);
		classId = intent.getIntExtra("classId", -1);
		// Created once here, before the first onResume, and shared by both tasks: each shows it
		// only if hidden and dismisses it only if showing.
		loadDialog = DialogUtils.showLoadDialog(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Offline, the last loaded list is kept and only its "again" flags are recomputed from the
		// local answer files; on a first launch without network the list is empty and nothing
		// changes.
		if (!NetWorkUtils.hasInternet(mContext)) {
			Toast.makeText(mContext, getResources().getString(R.string.Please_check_network), Toast.LENGTH_LONG).show();
			if (!withChurchList.isEmpty()) {
				for (int i = 0; i < withChurchList.size(); i++) {
					WithChurchBean withChurchBean = withChurchList.get(i);
					FileUtils file = new FileUtils(mContext);
					// Answer files are looked up by the user id as folder and the race id as name,
					// the same key SubmitAnswer reads and deletes.
					String result = file.readFile(new String[] { String.valueOf(userId) }, String.valueOf(withChurchBean.getRaceId()));
					if (!TextUtils.isEmpty(result)) {
						withChurchBean.setAgain(true);
					} else {
						withChurchBean.setAgain(false);
					}
				}
				withChurchAdapter.notifyDataSetChanged();
			}
		} else {
			// Online, every resume reloads the whole list, so flags and remaining counts reflect
			// answers submitted from other screens.
			new GetWithChurchList().execute();
			loopPlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_history:
			if (!NetWorkUtils.hasInternet(mContext)) {
				Toast.makeText(mContext, getResources().getString(R.string.Please_check_network), Toast.LENGTH_LONG).show();
			} else {
				Intent intent_history = new Intent(this, Activity_WithChurch_History.class);
				intent_history.putExtra("userId", userId);
				intent_history.putExtra("gradeId", gradeId);
				intent_history.putExtra("classId", classId);
				startActivity(intent_history);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Runs the list request off the UI thread and rebuilds withChurchList from the reply on the UI
	 * thread.
	 */
	class GetWithChurchList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		/**
		 * Stays null if the request, the session split or the JSON parse throws, in which case
		 * onPostExecute leaves the list and its visibility unchanged.
		 */
		JSONObject jo;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The parameter is built by string concatenation with the ids unquoted, e.g.
				// userId 5, gradeId 3, classId 2 give "userId":5,"gradeId":3,"classId":2 inside
				// operationCode.
				nameValuePairs.add(new BasicNameValuePair("parameter",
						"{\"businessCode\":\"Practice\",\"actionCode\":\"16\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":" + userId
								+ ",\"gradeId\":" + gradeId + ",\"classId\":" + classId + ",\"version\":" + AppConstants.appVersion + "}}"));
				// Takes the segment after the first '=', e.g. "JSESSIONID=abc" sends "abc"; a
				// value without '=' throws here and is caught below.
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Only a reply carrying operationCode.data.list replaces the list; any missing
				// level skips straight to dismissing the dialog.
				if (jo != null) {
					if (jo.has("operationCode")) {
						JSONObject jo_operationCode = jo.getJSONObject("operationCode");
						if (jo_operationCode.has("data")) {
							JSONObject jo_data = jo_operationCode.getJSONObject("data");
							if (jo_data.has("list")) {
								JSONArray listArr = jo_data.getJSONArray("list");
								// Cleared before filling so repeated resumes don't append
								// duplicates.
								withChurchList.clear();
								for (int i = 0; i < listArr.length(); i++) {
									JSONObject withchurch = listArr.getJSONObject(i);
									WithChurchBean withChurchBean = new WithChurchBean();

									// A race without raceId keeps id 0, so its answer file is
									// looked up under the name "0".
									int raceId = 0;
									if (withchurch.has("raceId")) {
										raceId = withchurch.getInt("raceId");
										withChurchBean.setRaceId(raceId);
									}

									// a locally saved answer means it still has to be submitted again
									FileUtils file = new FileUtils(mContext);
									String savedAnswer = file.readFile(new String[] { String.valueOf(userId) }, String.valueOf(raceId));
									if (!TextUtils.isEmpty(savedAnswer)) {
										withChurchBean.setAgain(true);
									}

									if (withchurch.has("raceName")) {
										String raceName = withchurch.getString("raceName");
										withChurchBean.setRaceName(raceName);
									}

									if (withchurch.has("raceNum")) {
										int raceNum = withchurch.getInt("raceNum");
										withChurchBean.setRaceNum(raceNum);
									}

									if (withchurch.has("remainingNum")) {
										int remainingNum = withchurch.getInt("remainingNum");
										withChurchBean.setRemainingNum(remainingNum);
									}

									if (withchurch.has("wordIds")) {
										String wordIds = withchurch.getString("wordIds");
										withChurchBean.setWordIds(wordIds);
									}
									if (withchurch.has("raceTyp")) {
										String raceTyp = withchurch.getString("raceTyp");
										withChurchBean.setRaceTyp(raceTyp);
									}

									if (withchurch.has("startTime")) {
										long startTime = withchurch.getLong("startTime");
										withChurchBean.setStartTime(startTime);
									}

									if (withchurch.has("endTime")) {
										long endTime = withchurch.getLong("endTime");
										withChurchBean.setEndTime(endTime);
									}
									if (withchurch.has("type")) {
										int type = withchurch.getInt("type");
										withChurchBean.setType(type);
									}

									withChurchList.add(withChurchBean);
								}
								// Swaps the list for the empty-state text when the server returned
								// an empty array.
								if (withChurchList.isEmpty()) {
									tv_empty.setVisibility(View.VISIBLE);
									lv_withchurch.setVisibility(View.GONE);
								} else {
									tv_empty.setVisibility(View.GONE);
									lv_withchurch.setVisibility(View.VISIBLE);
								}
								withChurchAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached whether parsing succeeded or threw, so the dialog never stays up after a
			// reply.
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		}
	}

	/**
	 * Posts a locally saved answer file and, depending on the result code, deletes it and
	 * refreshes the list.
	 */
	class SubmitAnswer extends AsyncTask<Void, Void, Void> {

		private JSONObject jo;
		/**
		 * These String fields shadow the activity's int userId and the race id inside this task;
		 * both are turned into file keys with String.valueOf.
		 */
		private String userId;
		private String raceId;

		public SubmitAnswer(String userId, String raceId) {
			this.userId = userId;
			this.raceId = raceId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileUtils file = new FileUtils(mContext);
			// The file content is sent as the whole parameter value, unchanged, and unlike the
			// list request no JSESSIONID pair is added.
			String result = file.readFile(new String[] { String.valueOf(userId) }, String.valueOf(raceId));

			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("parameter", result));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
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
					if (jo.has("operationCode")) {
						JSONObject jo_operationCode = jo.getJSONObject("operationCode");
						// getInt throws if "resultCode" is missing. The dialog is still dismissed
						// after the catch.
						int resultCode = jo_operationCode.getInt("resultCode");
						// Code 1 deletes the saved answer and reloads the list so the resubmit
						// button disappears; code 0 shows the server message and also deletes the
						// file; any other code keeps the file, so the button stays.
						if (resultCode == 1) {
							FileUtils file = new FileUtils(mContext);
							file.deleteFile(new String[] { String.valueOf(userId) }, String.valueOf(raceId));
							new GetWithChurchList().execute();
						} else if (resultCode == 0) {
							String mess = jo_operationCode.getString("mess");
							// The server message "DELETE" is replaced with a fixed text instead of
							// being shown as is.
							if ("DELETE".equals(mess)) {
								Toast.makeText(mContext, "根据随堂赛Id没有查到随堂赛", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, mess, Toast.LENGTH_LONG).show();
							}
							FileUtils file = new FileUtils(mContext);
							file.deleteFile(new String[] { String.valueOf(userId) }, String.valueOf(raceId));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}

		}

	}

	/**
	 * Binds withChurchList rows to list_item_withchurchhome views, reusing views through
	 * ViewHolder.
	 */
	class WithChurchAdapter extends BaseAdapter {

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
			// Row position doubles as the id, so ids change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A new row is inflated only when no recycled view is given; recycled views carry
			// their holder in the tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_withchurchhome, null);
				mHolder.tv_withchurch_name = (TextView) convertView.findViewById(R.id.tv_withchurch_name);
				mHolder.tv_withchurch_time = (TextView) convertView.findViewById(R.id.tv_withchurch_time);
				mHolder.tv_againsubmit = (TextView) convertView.findViewById(R.id.tv_againsubmit);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final WithChurchBean withChurchBean = withChurchList.get(position);
			String flag = "";
			// Races with no remaining attempts get a marker appended to their name, matching the
			// click handler's choice of the charts screen.
			if (withChurchBean.getRemainingNum() <= 0) {
				flag = "（已参加）";
			}
			mHolder.tv_withchurch_name.setText(withChurchBean.getRaceName() + flag);

			// Start and end millis are formatted with sdf and joined by "-".
			String startTime = sdf.format(new Date(withChurchBean.getStartTime()));
			String endTime = sdf.format(new Date(withChurchBean.getEndTime()));
			mHolder.tv_withchurch_time.setText(startTime + "-" + endTime);

			if (withChurchBean.isAgain()) {
				mHolder.tv_againsubmit.setVisibility(View.VISIBLE);
			} else {
				mHolder.tv_againsubmit.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so a recycled row captures the bean now at
			// this position, not the one it showed before.
			mHolder.tv_againsubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MusicUtils.singlePalyer(mContext, "dianji.mp3");
					if (!NetWorkUtils.hasInternet(mContext)) {
						Toast.makeText(mContext, getResources().getString(R.string.Please_check_network), Toast.LENGTH_LONG).show();
					} else {
						new SubmitAnswer(String.valueOf(userId), String.valueOf(withChurchBean.getRaceId())).execute();
					}
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		public TextView tv_withchurch_name, tv_withchurch_time, tv_againsubmit;
	}

	/**
	 * Created lazily by loopPlayer and set to null in onStop, so the next online resume builds a
	 * fresh player.
	 */
	private MediaPlayer loopPlayer;

	public void loopPlayer() {
		try {
			// Music plays unless the switch_bgvol preference was stored as false; a missing key
			// counts as on.
			if (userDetails.getBoolean("switch_bgvol", true)) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				// Stopping and then resetting puts the player back in the idle state that
				// setDataSource requires, so a second call on a playing player still works.
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("main.mp3");
				loopPlayer.reset();
				try {
					loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				} finally {
					// The asset descriptor is closed even if setDataSource throws.
					fileDescriptor.close();
				}
				loopPlayer.setLooping(true);
				// prepare runs synchronously on the UI thread before start; an IOException from
				// opening or preparing is only printed, and music stays off.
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
		// Releasing here, rather than in onPause, keeps music playing while the activity is
		// visible and frees the player once it is hidden.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}

}
