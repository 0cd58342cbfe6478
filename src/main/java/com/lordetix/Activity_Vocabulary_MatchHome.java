/*
 * Drives a practice home screen. On each resume it fetches the server clock, then the user's
 * profile and race standings, and redraws the match tile, its heart icons and the ticket count
 * from the replies. Every network call is an inner AsyncTask that posts a JSON "parameter" form
 * field to AppConstants.MAIN_Vocabulary_URL, parses the reply on the UI thread and writes the
 * results into the activity's fields. GetServerTime starts GetUserInfo from its onPostExecute, so
 * the race-window checks always see the time just fetched. Click handlers later read those shared
 * fields to choose and fill the chart, answer or ticket screens, and a looping background track
 * runs between onResume and onStop.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obrora.DensityUtil;
import com.obrora.GradeUtils;
import com.obrora.MusicUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling lives in onClick. The fields below are filled by GetUserInfo and read by onClick
 * and the dialogs, so until the first GetUserInfo reply arrives they hold Java defaults: 0 for
 * numbers, -1 for propType and null for strings.
 */
public class Activity_Vocabulary_MatchHome extends SystemAtivity implements
		View.OnClickListener {
	private String TAG = "Activity_Vocabulary_MatchHome";
	private Context mContext;
	private String nickname, className, avatar, city, district, schoolName;
	/**
	 * jsessionid is the "jid" preference text. Tasks that send JSESSIONID use its second
	 * "="-separated piece, so "a=b=c" sends "b". A value without "=" makes the index throw inside
	 * the task's catch, jo stays null, and that task's onPostExecute does nothing.
	 */
	private String jsessionid, currentDate;
	private int gradeId, schoolId, classId, userId;
	private TextView textView_titler;
	private ImageView iv_back;
	private SharedPreferences userDetails;
	private Dialog loadDialog;
	private RelativeLayout rl_match, rl_wordsking, rl_charts_match,rl_charts_wordsking;
	private TextView tv_wordsking_ticket;
	
	private ImageView iv_match_type;
	private TextView tv_match_type;
	private boolean isHaveMatch;//是否有可参加的比赛
	private LinearLayout ll_match_star;
	/**
	 * Selects the competition shown on the match tile and the chart that onClick opens: 0 is the
	 * weekly test, 1 the class race and 2 the school race, matching the switch cases in
	 * GetUserInfo and onClick.
	 */
	private int matchType = 0;
	/**
	 * -1 means no active race supplied a value. GetUserInfo resets it on every refresh, and it is
	 * forwarded unchanged to Activity_Match_Answer.
	 */
	private int propType = -1;
	private int questionType;

	/**
	 * One layout object is shared by every heart icon: 17 by 16 dp with a 9 dp right margin. It is
	 * built once in onCreate and reused by each addView.
	 */
	private LinearLayout.LayoutParams mImgParams;
	/**师生榜参数*/
	private int schoolclassrank,schoolclassuserrank,schooluserrank,classRace_id;
	private int schoolscore,schooluserscore;
	/**区域榜*/
	private int leagueschoolrank,leagueschooluserrank,leagueuserrank,areaRaceId,leaguescore;
	private int schoolRace_id;
	/**每周榜*/
	private int weeknationrank,weekschoolrank,weekscore;
	/**服务器当前时间*/
	private long currentServerTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary_matchhome);
		mContext = this;
		// userDetails is kept as a field because loopPlayer later reads the background-music
		// switch from the same SESSION preferences.
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		jsessionid = userDetails.getString("jid", "");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		tv_wordsking_ticket = (TextView) findViewById(R.id.tv_wordsking_ticket);
		textView_titler.setText("天天练");
		
		rl_match = (RelativeLayout) findViewById(R.id.rl_match);
		iv_match_type = (ImageView) findViewById(R.id.iv_match_type);
		tv_match_type = (TextView) findViewById(R.id.tv_match_type);
		rl_wordsking = (RelativeLayout) findViewById(R.id.rl_wordsking);
		ll_match_star = (LinearLayout) findViewById(R.id.ll_match_star);
		
		rl_charts_match = (RelativeLayout) findViewById(R.id.rl_charts_match);
		rl_charts_wordsking = (RelativeLayout) findViewById(R.id.rl_charts_wordsking);

		iv_back.setOnClickListener(this);
		rl_match.setOnClickListener(this);
		rl_charts_match.setOnClickListener(this);
		rl_wordsking.setOnClickListener(this);
		rl_charts_wordsking.setOnClickListener(this);

		// A missing extra gives userId 0, and that value is still embedded in every request body.
		userId = getIntent().getIntExtra("userId", 0);
		// One loading dialog is shared by every task that shows a spinner. GetServerTime shows it
		// and the chained GetUserInfo dismisses it, so the two tasks appear as a single load.
		loadDialog = DialogUtils.showLoadDialog(this);
		
		mImgParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 17), DensityUtil.dip2px(mContext, 16));
		mImgParams.setMargins(0, 0, DensityUtil.dip2px(mContext, 9), 0);
	}

	@Override
	public void onClick(View v) {
		
	
		// The click sound plays for every view, including back, before any branch is chosen.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_charts_match://排行榜
			// matchType and the ranks come from the last GetUserInfo reply. Before a reply
			// arrives, matchType is 0, so the weekly chart opens with zero scores.
			switch (matchType) {
			case 0://本周测试
				Intent intent_chartsweek = new Intent(this,Activity_Charts_Week.class);
				intent_chartsweek.putExtra("gradeId", gradeId);
				intent_chartsweek.putExtra("schoolId", schoolId);
				intent_chartsweek.putExtra("avatar", avatar);
				intent_chartsweek.putExtra("nickname", nickname);
				intent_chartsweek.putExtra("schoolname", schoolName);
				intent_chartsweek.putExtra("weekscore", weekscore);
				intent_chartsweek.putExtra("weeknationrank", weeknationrank);
				intent_chartsweek.putExtra("weekschoolrank", weekschoolrank);
				startActivity(intent_chartsweek);
				break;
			case 1://师生榜
				Intent intent_chartsschool = new Intent(this, Activity_Charts_School.class);
				intent_chartsschool.putExtra("gradeId", gradeId);
				intent_chartsschool.putExtra("raceId", classRace_id);
				intent_chartsschool.putExtra("schoolId", schoolId);
				intent_chartsschool.putExtra("classId", classId);
				intent_chartsschool.putExtra("avatar", avatar);
				intent_chartsschool.putExtra("nickname", nickname);
				intent_chartsschool.putExtra("className", className);
				intent_chartsschool.putExtra("schoolscore", schoolscore);
				intent_chartsschool.putExtra("schooluserscore", schooluserscore);
				intent_chartsschool.putExtra("schoolclassrank", schoolclassrank);
				intent_chartsschool.putExtra("schoolclassuserrank", schoolclassuserrank);
				intent_chartsschool.putExtra("schooluserrank", schooluserrank);
				startActivity(intent_chartsschool);
				break;
			case 2://区域榜
				Intent intent_chartsleague = new Intent(this, Activity_Charts_League.class);
				intent_chartsleague.putExtra("gradeId", gradeId);
				intent_chartsleague.putExtra("raceId", areaRaceId);
				intent_chartsleague.putExtra("schoolId", schoolId);
				intent_chartsleague.putExtra("avatar", avatar);
				intent_chartsleague.putExtra("nickname", nickname);
				intent_chartsleague.putExtra("schoolname", schoolName);
				intent_chartsleague.putExtra("leaguescore", leaguescore);
				intent_chartsleague.putExtra("leagueschoolrank", leagueschoolrank);
				intent_chartsleague.putExtra("leagueschooluserrank", leagueschooluserrank);
				intent_chartsleague.putExtra("leagueuserrank", leagueuserrank);
				startActivity(intent_chartsleague);
				break;
			default:
				break;
			}
			break;
		case R.id.rl_match://参加排名赛和周测
				// The chart tile stays disabled while the answer flow loads. GetUserInfo
				// re-enables it when it dismisses the loading dialog.
				rl_charts_match.setEnabled(false);
				// Server time is fetched again first so the race windows are judged against fresh
				// time. The "answer" flag travels on to GetUserInfo, which then shows either the
				// confirm dialog or the alert.
				new GetServerTime("answer").execute();				

			break;

		case R.id.rl_wordsking://词汇小达人，开始测试
			// With "click", GetStageProperty checks the ticket count and either opens
			// Activity_WordsKing_Home or shows the out-of-tickets alert.
			new GetStageProperty("click").execute();
			break;
		case R.id.rl_charts_wordsking://排行榜
			// With "click", resultCode 1 opens the chart directly, while 0 falls back to the
			// monthly-race or history lookups.
			new GetWorksKingInfo("click").execute();	
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Playback is restarted here because onStop releases and discards the player.
		loopPlayer();
		// With "init", GetUserInfo only refreshes fields and the tile, because it prompts only for
		// "answer". GetStageProperty("init") only updates the ticket label.
		new GetServerTime("init").execute();
		new GetStageProperty("init").execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	

	/**
	 * Builds a modal one-button dialog that back and outside touches cannot close; only tv_confirm
	 * dismisses it. The size is computed as fractions of the screen, so a 1080x1920 px display
	 * gives 907x864 px. resId becomes the background of the expression image.
	 */
	public void showAlertDialog(String msg, int resId) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_alert);
		Window window = d.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		lp.width = (int) (0.84 * width);
		lp.height = (int) (0.45 * height);

		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);
		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
			}
		});
		d.show();

	}

	/**
	 * msg is parsed as HTML so the <br/> and <font> markup built in GetUserInfo renders. Cancel
	 * only closes the dialog. Confirm closes it and then starts Activity_Match_Answer with the
	 * race ids and propType stored by the last GetUserInfo.
	 */
	public void showConfirmDialog(String msg, int resId) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_confirm);

		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);
		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(Html.fromHtml(msg));
		TextView tv_cancle = (TextView) d.findViewById(R.id.tv_cancle);
		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				Intent intent_match_answer = new Intent(mContext,
						Activity_Match_Answer.class);
				intent_match_answer.putExtra("userId", userId);
				intent_match_answer.putExtra("gradeId", gradeId);
				intent_match_answer.putExtra("propType", propType);
				intent_match_answer.putExtra("classRace_id", classRace_id);
				intent_match_answer.putExtra("schoolRace_id", schoolRace_id);
				startActivity(intent_match_answer);
			}
		});
		d.show();

	}

	/**
	 * Fetches the user's props. Only the entry with propId 5 is used: its propNum becomes the
	 * ticket label, and in "click" mode it decides between showing the alert and opening
	 * Activity_WordsKing_Home.
	 */
	class GetStageProperty extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		String mFrom;
		public GetStageProperty(String from) {
			this.mFrom = from;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// userId is placed inside quotes here, so it is sent as a JSON string rather than
				// a number.
				nameValuePairs
						.add(new BasicNameValuePair("parameter",
								"{\"businessCode\":\"User\",\"actionCode\":\"5\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId + "\"}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String result = EntityUtils.toString(AppConstants.httpclient.execute(httppost).getEntity());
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
					JSONObject operationCode = jo.getJSONObject("operationCode");
					JSONArray dataArr = operationCode.getJSONArray("data");
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject itemObj = dataArr.getJSONObject(i);
						// Entries missing either key are skipped. A reply with no propId 5 entry
						// therefore leaves both the label and the screen unchanged.
						if(itemObj.has("propId") && itemObj.has("propNum")){
							int propId = itemObj.getInt("propId");
							if (propId == 5) {
								int propNum = itemObj.getInt("propNum");
								if ("click".equals(mFrom)) {
									if (propNum == 0) {
										showAlertDialog("您的月票已经用完了。",
												R.drawable.lordetix_cry);
									} else {
										Intent intent_wordsKinghome = new Intent(mContext,Activity_WordsKing_Home.class);
										intent_wordsKinghome.putExtra("userId", userId);
										intent_wordsKinghome.putExtra("gradeId", gradeId);
										startActivity(intent_wordsKinghome);
									}
								}
								// The label is updated in both modes, and in "click" mode it is
								// updated after the navigation or alert has been triggered.
								tv_wordsking_ticket.setText(String.valueOf(propNum));
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads race history between starttime and endtime, both in ms. It then opens
	 * Activity_WordsKing_AllCharts with the race id, name and time window found in the reply.
	 */
	class GetHistorys extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private long starttime, endtime;

		public GetHistorys(long starttime, long endtime) {
			this.starttime = starttime;
			this.endtime = endtime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only when hidden, so a spinner already raised by another task is
			// reused rather than shown again.
			if (!loadDialog.isShowing())
				loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"9\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"
										+ userId + ",\"startTime\":" + starttime + ",\"endTime\":"
										+ endtime + "}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String result = EntityUtils.toString(
						AppConstants.httpclient.execute(httppost).getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, "开始时间：" + starttime + "...结束时间：" + endtime + "...数据："
						+ jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loadDialog.isShowing())
				loadDialog.dismiss();
			String raceName = "";
			int raceId = 0;
			long mstarttime = 0;
			long mendtime = 0;
			try {
				if (jo != null) {
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("data")) {
						JSONArray dataArr = operationCode.getJSONArray("data");
						// Each later entry overwrites earlier values key by key. With several
						// races, each value comes from the last entry that has that key, so the
						// passed fields can mix entries.
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject obj = dataArr.getJSONObject(i);
							if (obj.has("raceId")) {
								raceId = obj.getInt("raceId");
							}
							if (obj.has("fristStartTime")) {
								mstarttime = obj.getLong("fristStartTime");
							}
							// phase chooses the end time: 1 uses fristEndTime and 2 uses
							// secondEndTime. Any other phase leaves mendtime at its previous
							// value, which is 0 if no earlier entry set it.
							if (obj.has("phase")) {
								int phase = obj.getInt("phase");
								switch (phase) {
								case 1:
									if (obj.has("fristEndTime")) {
										mendtime = obj.getLong("fristEndTime");
									}
									break;

								case 2:
									if (obj.has("secondEndTime")) {
										mendtime = obj.getLong("secondEndTime");
									}
									break;
								default:
									break;
								}
							}
							if (obj.has("raceName")) {
								raceName = obj.getString("raceName");
							}
						}
						// The chart opens whenever "data" exists. For an empty array it receives
						// raceId 0, an empty raceName and both times 0.
						Intent intent_allcharts = new Intent(mContext,
								Activity_WordsKing_AllCharts.class);
						intent_allcharts.putExtra("nickname", nickname);
						intent_allcharts.putExtra("className", className);
						intent_allcharts.putExtra("schoolName", schoolName);
						intent_allcharts.putExtra("comefrom", "matchhome");
						intent_allcharts.putExtra("city", city);
						intent_allcharts.putExtra("district", district);
						intent_allcharts.putExtra("gradeId", gradeId);
						intent_allcharts.putExtra("avatar", avatar);
						intent_allcharts.putExtra("userId", userId);
						intent_allcharts.putExtra("raceId", raceId);
						intent_allcharts.putExtra("raceName", raceName);
						intent_allcharts.putExtra("mstarttime", mstarttime);
						intent_allcharts.putExtra("mendtime", mendtime);
						startActivity(intent_allcharts);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Requests the current monthly race, showing and hiding the shared loading dialog around the
	 * call. The reply is walked with the same phase rule as GetHistorys: phase 1 reads
	 * fristEndTime and phase 2 reads secondEndTime.
	 */
	class GetCurrentMonth extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadDialog.isShowing())
				loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs
						.add(new BasicNameValuePair("parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"4\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"
										+ userId + "}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String result = EntityUtils.toString(AppConstants.httpclient.execute(httppost).getEntity());
				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loadDialog.isShowing())
				loadDialog.dismiss();
			try {
				if (jo != null) {
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("data")) {
						// Here "data" is an object holding monthlyRace, unlike the array that
						// GetHistorys reads.
						JSONObject dataObj = operationCode.getJSONObject("data");
						if (dataObj.has("monthlyRace")) {
							JSONObject raceObj = dataObj.getJSONObject("monthlyRace");
							if (raceObj.has("name")) {
								raceObj.getString("name");
							}
							if (raceObj.has("id")) {
								raceObj.getInt("id");
							}
							if (raceObj.has("firstStartTime")) {
								raceObj.getLong("firstStartTime");
							}
							if (raceObj.has("phase")) {
								int phase = raceObj.getInt("phase");
								switch (phase) {
								case 1:
									if (raceObj.has("fristEndTime")) {
										raceObj.getLong("fristEndTime");
									}
									break;

								case 2:
									if (raceObj.has("secondEndTime")) {
										raceObj.getLong("secondEndTime");
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the profile, the hearts and three race blocks, then sets matchType from whichever
	 * race window contains currentServerTime and redraws the match tile. With the flag "answer" it
	 * also prompts the user to start a test. It depends on GetServerTime having just set the time.
	 */
	class GetUserInfo extends AsyncTask<Void, Void, Void> {

		JSONObject jo;
		private String mFlag;

		public GetUserInfo(String flag) {
			this.mFlag = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("parameter",
						"{\"businessCode\":\"User\",\"actionCode\":\"2\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":" + userId + "}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String result = EntityUtils.toString(AppConstants.httpclient.execute(httppost).getEntity());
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
					// raceNum stays 0 when the reply lacks it, which in the "answer" flow leads to
					// the out-of-chances alert.
					int raceNum = 0;
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("data")) {
						JSONObject data = operationCode.getJSONObject("data");
						if (data.has("nickname")) {
							nickname = data.getString("nickname");
						}
						if (data.has("avatar")) {
							avatar = data.getString("avatar");
						}
						if (data.has("className")) {
							className = data.getString("className");
						}
						if (data.has("class_id")) {
							classId = data.getInt("class_id");
						}
						if (data.has("school")) {
							JSONObject school = data.getJSONObject("school");
							if (school.has("city")) {
								city = school.getString("city");
							}
							if (school.has("district")) {
								district = school.getString("district");
							}
							if (school.has("schoolName")) {
								schoolName = school.getString("schoolName");
							}
							if (school.has("schoolId")) {
								schoolId = school.getInt("schoolId");
							}
						}
						//红心个数
						if (data.has("raceNum")) {
							raceNum = data.getInt("raceNum");
							// Icons are rebuilt from scratch on each refresh. For example, raceNum
							// 3 removes the old icons and adds three new ones tagged 0, 1 and 2.
							// When raceNum is absent, the old icons stay.
							ll_match_star.removeAllViews();
							for (int i = 0; i < raceNum; i++) {
								ImageView imageView = new ImageView(mContext);
								imageView.setBackgroundResource(R.drawable.match_star);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.setTag(i);
								ll_match_star.addView(imageView, mImgParams);
							}
						}
						if (data.has("grade")) {
							gradeId = data.getInt("grade");
						}
						
						// msg1 stays empty for the weekly test, so the confirm text then lists
						// only the weekly entry.
						String msg = "", msg1 = "";
						String raceName = "";
						matchType = 0;
						propType = -1;
						
						if (data.has("classRace") && !data.isNull("classRace")) {//班内半月赛
							JSONObject classRaceObj = data.getJSONObject("classRace");
							if (classRaceObj.has("classRace")) {
								JSONObject classRace = classRaceObj.getJSONObject("classRace");
								long endtime = 0,starttime = 0;
								if (classRace.has("endtime")) {
									// Appending three digits multiplies by 1000 and adds 999, so
									// 1700000000 becomes 1700000000999, the last millisecond of
									// that second. The start value gets "000", giving
									// 1700000000000.
									endtime = Long.valueOf(classRace.getLong("endtime") + "999");
								}
								if (classRace.has("starttime")) {
									starttime = Long.valueOf(classRace.getLong("starttime") + "000");
								}
								// A missing starttime leaves 0, so only the end bound limits the
								// window. A missing endtime leaves 0, and then the race never
								// counts as active.
								if (starttime<=currentServerTime && currentServerTime < endtime) {//有班内半月赛可参加
									isHaveMatch = true;
									// matchType is only ever raised to 1 or 2 in this class.
									// Each refresh resets it to 0 first, so a refresh with no
									// qualifying race falls back to the weekly test.
									matchType = 1;
									if (classRace.has("raceName")) {
										raceName = classRace.getString("raceName");
									}	
									if (classRace.has("propType")) {
										propType = classRace.getInt("propType");
									}
								}
								// raceId is stored even when the race is not active, so the class
								// chart can still be opened for it.
								if (classRace.has("raceId")) {
									classRace_id = classRace.getInt("raceId");
								}
							}
							if (classRaceObj.has("class_order")) {
								schoolclassrank = classRaceObj.getInt("class_order");
							}
							if (classRaceObj.has("class_user_order")) {
								schoolclassuserrank = classRaceObj.getInt("class_user_order");
							}
							if (classRaceObj.has("school_user_order")) {
								schooluserrank = classRaceObj.getInt("school_user_order");
							}
							if (classRaceObj.has("class_credit")) {
								schoolscore = classRaceObj.getInt("class_credit");
							}
							if (classRaceObj.has("class_user_credit")) {
								schooluserscore = classRaceObj.getInt("class_user_credit");
							}
						}
						
						// This block is checked after the class race. When both windows are open,
						// matchType ends as 2 and raceName and propType come from the school race.
						if (data.has("schoolRace") && !data.isNull("schoolRace")) {//区域半月赛
							JSONObject schoolRaceObj = data.getJSONObject("schoolRace");
							if (schoolRaceObj.has("schoolRace")) {
								JSONObject schoolRace = schoolRaceObj.getJSONObject("schoolRace");
								long endtime = 0,starttime = 0;
								if (schoolRace.has("endtime")) {
									endtime = Long.valueOf(schoolRace.getLong("endtime") + "999");
								}
								if (schoolRace.has("starttime")) {
									starttime = Long.valueOf(schoolRace.getLong("starttime") + "000");
								}
								if (starttime<=currentServerTime && currentServerTime < endtime) {//有校际半月赛可参加
									isHaveMatch = true;
									matchType = 2;
									if (schoolRace.has("raceName")) {
										raceName = schoolRace.getString("raceName");
									}	
									if (schoolRace.has("propType")) {
										propType = schoolRace.getInt("propType");
									}
								}

								// The same raceId is kept in areaRaceId for the league chart and
								// in schoolRace_id for the answer screen.
								if (schoolRace.has("raceId")) {
									areaRaceId = schoolRace.getInt("raceId");
								}

								if (schoolRace.has("raceId")) {
									schoolRace_id = schoolRace.getInt("raceId");
								}
							}
							
							if (schoolRaceObj.has("school_order")) {
								leagueschoolrank = schoolRaceObj.getInt("school_order");
							}
							if (schoolRaceObj.has("school_user_order")) {
								leagueschooluserrank = schoolRaceObj.getInt("school_user_order");
							}
							
						}
						
						// Unlike the race blocks, weekRace is not tested with isNull. A JSON null
						// here throws a JSONException, which the catch below absorbs, so the tile
						// redraw is skipped.
						if (data.has("weekRace")) {//每周测试
							JSONObject weekRaceObj = data.getJSONObject("weekRace");
							if (weekRaceObj.has("nationWide_order")) {
								weeknationrank = weekRaceObj.getInt("nationWide_order");
							}
							if (weekRaceObj.has("schoolWide_orde")) {
								weekschoolrank = weekRaceObj.getInt("schoolWide_orde");
							}
							if (weekRaceObj.has("user_credit")) {
								weekscore = weekRaceObj.getInt("user_credit");
							}
						}
						
						
						// The tile icon and title follow matchType. For either race, its name is
						// wrapped in green markup in msg1 for the confirm text.
						switch (matchType) {
						case 0://每周测试
							iv_match_type.setBackgroundResource(R.drawable.match_week);
							tv_match_type.setText("词汇周测");
							break;
						case 1://师生榜
							iv_match_type.setBackgroundResource(R.drawable.match_school);
							tv_match_type.setText("校内联赛");
							msg1 = "<br/><br/><font color='#69C112'>" + raceName + "</font>";
							break;
						case 2://区域榜
							iv_match_type.setBackgroundResource(R.drawable.match_league);
							tv_match_type.setText("区域联赛");
							msg1 = "<br/><br/><font color='#69C112'>" + raceName + "</font>";
							break;
						default:
							break;
						}
						
						// Only the "answer" flow prompts; "init" refreshes silently. With raceNum
						// above 0, the confirm dialog lists the race line and the weekly line, and
						// GradeUtils names gradeId. Otherwise the alert is shown.
						if ("answer".equals(mFlag)) {
							if (raceNum > 0) {
								msg = "每次测验将消耗一颗红心，成绩将计入: "
										+ msg1
										+ "<br/><br/><font color='#69C112'>词汇周测（"+GradeUtils.getGradeNameById(String.valueOf(gradeId))+"）</font>"
										+ "<br/><br/>立刻开始测验？";
								showConfirmDialog(msg, R.drawable.lordetix_blink);
							} else if (raceNum <= 0) {
								showAlertDialog("您今天的测验机会用完了。",
										R.drawable.lordetix_cry);
							}
						}

					}
					// ranking and usercredit sit directly under operationCode, outside data, and
					// they feed the league chart.
					if (operationCode.has("ranking")) {//区域榜中的排名
						leagueuserrank = operationCode.getInt("ranking");
					}
					if (operationCode.has("usercredit")) {//区域榜中的分数
						leaguescore = operationCode.getInt("usercredit");
					}
					// Dismissing the dialog also re-enables the chart tile that the rl_match click
					// disabled. The finally block repeats this so an exception or a null jo still
					// restores both.
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
						rl_charts_match.setEnabled(true);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
					rl_charts_match.setEnabled(true);
				}
			}
		}
	}// END GetUserInfo

	/**
	 * Returns the ms of local midnight on the first day of the month containing date, using the
	 * default time zone.
	 */
	public static Long getMonthBegin(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Moves to the last calendar day at 23:59:59 local time. getActualMaximum handles month
	 * length, giving 29 for a leap-year February. Milliseconds are carried over from date
	 * unchanged.
	 */
	public static Long getMonthEnd(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		return c.getTimeInMillis();
	}

	/**
	 * Year-and-month pattern used by GetWorksKingInfo to format today into currentDate.
	 * SimpleDateFormat is not thread-safe, and here it is used only from onPostExecute on the UI
	 * thread.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");

	// 获得服务器当前时间（毫秒）
	class GetServerTime extends AsyncTask<Void, Void, Void> {
		/**
		 * The reply is parsed in doInBackground and the time is stored directly. onPostExecute
		 * starts GetUserInfo even after a failed request, in which case the refresh uses the
		 * previous currentServerTime.
		 */
		JSONObject jo;
		private String mFlag;

		public GetServerTime(String flag) {
			this.mFlag = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown without an isShowing check. GetUserInfo, chained from onPostExecute, dismisses
			// it.
			loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair(
						"parameter",
						"{\"businessCode\":\"Practice\",\"actionCode\":\"22\",\"actionStatus\":\"0\",\"operationCode\":{}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String result = EntityUtils.toString(AppConstants.httpclient.execute(httppost).getEntity());
				jo = new JSONObject(result);
				// data holds the time as a long under operationCode. Missing keys leave
				// currentServerTime unchanged.
				if(jo.has("operationCode")){
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("data")) {
						currentServerTime = operationCode.getLong("data");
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
			// mFlag is passed through so that "answer" clicks end in the prompt and "init" does
			// not.
			new GetUserInfo(mFlag).execute();
		}
	}
	
	// 循环播放背景音乐
	private MediaPlayer loopPlayer;

	/**
	 * Plays assets/main.mp3 in a loop while the switch_bgvol preference is on, which is the
	 * default. reset returns a reused player to the idle state that setDataSource requires.
	 * prepare is synchronous, so start follows at once. An IOException is caught and leaves no
	 * music playing.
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
				// The descriptor's start offset and length locate the track within the packaged
				// asset data.
				AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("main.mp3");
				loopPlayer.reset();
				loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());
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
		// Stop is called only while playing. Releasing and nulling the player makes the next
		// onResume build a fresh one.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}

	}

	/**词汇小达人：决定按钮的背景色和选中状态，或跳转排行榜*/
	class GetWorksKingInfo extends AsyncTask<Void, Void, Void> {
		/**
		 * resultCode under operationCode drives two modes. In "init", it enables and colors
		 * rl_wordsking according to whether a monthly race is running. In "click", 1 opens
		 * Activity_Charts_WordsKing and 0 falls back to race lookups. Any other code changes
		 * nothing.
		 */
		JSONObject jo;
		String mFrom;
		public GetWorksKingInfo(String from) {
			this.mFrom = from;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// userId is quoted here too, so it is sent as a JSON string.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"11\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId + "\"}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String result = EntityUtils.toString(AppConstants.httpclient.execute(httppost).getEntity());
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
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if(operationCode.has("resultCode")){
						int resultCode = operationCode.getInt("resultCode");
						if ("init".equals(mFrom)) {
							if (resultCode == 1) {//开始测试 resultcode:1是月赛范围内
								rl_wordsking.setEnabled(true);
								rl_wordsking.setBackgroundResource(R.drawable.match_home_item_bg);
							} else if (resultCode == 0) {//没有开始或者结束
								rl_wordsking.setEnabled(false); 
								rl_wordsking.setBackgroundResource(R.drawable.gray_background);
							}
						}else if ("click".equals(mFrom)) {
							if (resultCode == 1) {//跳转至排行榜
								Intent intent_chartswordsking = new Intent(mContext,Activity_Charts_WordsKing.class);
								intent_chartswordsking.putExtra("userId", userId);
								intent_chartswordsking.putExtra("nickname", nickname);
								intent_chartswordsking.putExtra("className", className);
								intent_chartswordsking.putExtra("avatar", avatar);
								intent_chartswordsking.putExtra("gradeId", gradeId);
								intent_chartswordsking.putExtra("city", city);
								intent_chartswordsking.putExtra("district", district);
								intent_chartswordsking.putExtra("schoolName", schoolName);
								startActivity(intent_chartswordsking);
							} else if (resultCode == 0) {//没有开始或者结束
								try {
									Calendar c = Calendar.getInstance();
									// monthIndex is the 1-based month. Even months keep an offset
									// of 0 and odd months step back one, so March (3) moves c back
									// to February.
									int monthIndex = c.get(Calendar.MONTH) + 1;
									c.setTime(new Date());
									c.add(Calendar.MONTH, monthIndex%2==0?0:-1);
									Date m = c.getTime();
									
									// currentDate holds today as year-and-month text from sdf.
									// When the comparison matches, the current monthly race is
									// fetched; otherwise history is fetched.
									currentDate = sdf.format(new Date());
									if (currentDate.equals(m.getDate())) {
										new GetCurrentMonth().execute();
									} else {
										// The range runs from January 1 to December 31 of the
										// current year, each keeping the current time of day, and
										// is passed to GetHistorys in ms.
										Calendar c1 = Calendar.getInstance();
										c1.set(Calendar.MONTH, 0);
										c1.set(Calendar.DATE, 1);
										Calendar c2 = Calendar.getInstance();
										c2.set(Calendar.MONTH, 11);
										c2.set(Calendar.DATE, 31);
										new GetHistorys(c1.getTimeInMillis(),c2.getTimeInMillis()).execute();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
