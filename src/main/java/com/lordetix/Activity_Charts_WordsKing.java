/*
 * Runs the monthly word-race chart menu. onCreate reads the user profile from the launching Intent
 * and starts GetCurrentMonth, which posts to the vocabulary server and, in onPostExecute, fills
 * raceName, raceId, mstarttime and mendtime. onClick reads those fields and forwards them with the
 * profile to the chart screens, so a click made before the task finishes passes zero or null race
 * values. Background music starts in onResume through loopPlayer and is released in onStop.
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrora.DateDialog;
import com.obrora.MusicUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Handles every click on the screen itself; each view wired in onCreate routes to onClick, which
 * picks the action by view id.
 */
public class Activity_Charts_WordsKing extends SystemAtivity implements View.OnClickListener{

	private String TAG = "Activity_Charts_WordsKing";
	private ImageView iv_back;
	private FrameLayout fl_wordsking_help;
	private FrameLayout fl_selectdate;
	private Context mContext;
	private TextView textView_titler;//标题(大赛名称)
	private TextView tv_all_charts;//所有排行榜
	private TextView tv_spell_charts;//拼写排行榜
	private TextView tv_heaer_charts;//听力排行榜
	private TextView tv_chinese_english_charts;//中译英排行榜
	private TextView tv_english_chinese_charts;//英译中排行榜
	private String jsessionid;
	private SharedPreferences userDetails=null;
	private TextView tv_select_date;
	private DateDialog dateDialog;
	private PopupWindow window;
	private String nickname;//昵称
	private String className;//年级班级
	private String city;//省
	private String district;//市
	private String schoolName;//学校名称
	private String avatar;//头像
	private int gradeId;//年级id
	private int userId;//用户id
	/**
	 * Epoch milliseconds from the server's firstStartTime; stays 0 until onPostExecute finds that
	 * key.
	 */
	private long mstarttime;//毫秒值(开始时间)
	/**
	 * Chosen by race phase in onPostExecute; stays 0 when the phase or its matching end-time key
	 * is absent.
	 */
	private long mendtime;//毫秒值(结束时间)
	private int raceId;//大赛id
	private String raceName;//大赛名称
	private MediaPlayer loopPlayer;
	private Dialog loadDialog;
	private boolean isHaveCharts=false;//当月是否有大赛标志
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charts_wordsking);
		// The same "SESSION" preferences also hold switch_bgvol, which loopPlayer reads on each
		// resume.
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE); 
		jsessionid = userDetails.getString("jid", "");
		mContext=Activity_Charts_WordsKing.this;
        nickname=getIntent().getStringExtra("nickname");
        className=getIntent().getStringExtra("className");
        city=getIntent().getStringExtra("city");
        district=getIntent().getStringExtra("district");
        schoolName=getIntent().getStringExtra("schoolName");
        avatar=getIntent().getStringExtra("avatar");
        // Both ids fall back to -1 when the extra is missing; userId is written straight into the
        // request JSON, so a missing extra sends -1 to the server.
        gradeId=getIntent().getIntExtra("gradeId", -1);
        userId=getIntent().getIntExtra("userId", -1);


		
		iv_back=(ImageView) findViewById(R.id.iv_back);
		textView_titler=(TextView) findViewById(R.id.textView_titler);
		tv_select_date=(TextView) findViewById(R.id.tv_select_date);
		// The dialog receives tv_select_date, and fl_selectdate's click drops it down below that
		// frame.
		dateDialog = new DateDialog(mContext, tv_select_date);
		fl_wordsking_help=(FrameLayout) findViewById(R.id.fl_wordsking_help);
		fl_selectdate=(FrameLayout) findViewById(R.id.fl_selectdate);
		tv_all_charts=(TextView) findViewById(R.id.tv_all_charts);
		tv_english_chinese_charts=(TextView) findViewById(R.id.tv_english_chinese_charts);
		tv_chinese_english_charts=(TextView) findViewById(R.id.tv_chinese_english_charts);
		tv_heaer_charts=(TextView) findViewById(R.id.tv_heaer_charts);
		tv_spell_charts=(TextView) findViewById(R.id.tv_spell_charts);
		iv_back.setOnClickListener(this);
		fl_wordsking_help.setOnClickListener(this);
		fl_selectdate.setOnClickListener(this);
		tv_all_charts.setOnClickListener(this);
		tv_english_chinese_charts.setOnClickListener(this);
		tv_chinese_english_charts.setOnClickListener(this);
		tv_heaer_charts.setOnClickListener(this);
		tv_spell_charts.setOnClickListener(this);
		//获取当月开始和结束时间
		loadDialog = DialogUtils.showLoadDialog(this);
		new GetCurrentMonth().execute();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume because onStop releases the player and sets it to null, so each
		// return to the screen builds a new player.
		loopPlayer();
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every view, including back and help.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");//点击按钮声音
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.fl_wordsking_help:
			Intent intent_wordsking_help=new Intent(this, Activity_WordsKing_Help.class);
			startActivity(intent_wordsking_help);
			
			break;
		case R.id.fl_selectdate:
			dateDialog.showAsDropDown(fl_selectdate, 0, 0);	
			break;
		// The all-charts screen alone receives className, comefrom and raceName, and it gets no
		// city, district or schoolName.
		case R.id.tv_all_charts:
            Intent intent_allcharts=new Intent(this, Activity_WordsKing_AllCharts.class);
            intent_allcharts.putExtra("nickname", nickname);
            intent_allcharts.putExtra("className", className);
            intent_allcharts.putExtra("comefrom", "charts");
            intent_allcharts.putExtra("gradeId", gradeId);
            intent_allcharts.putExtra("avatar", avatar);
            intent_allcharts.putExtra("userId", userId);
            intent_allcharts.putExtra("raceId", raceId);
            intent_allcharts.putExtra("raceName", raceName);
            intent_allcharts.putExtra("mstarttime", mstarttime);
            intent_allcharts.putExtra("mendtime", mendtime);
			startActivity(intent_allcharts);
			break;
		// The four category cases send the same profile, race id and time extras; only the
		// titleName string differs among them.
		case R.id.tv_english_chinese_charts:
			Intent intent_ec_charts=new Intent(this, Activity_WordsKing_Charts.class);
			intent_ec_charts.putExtra("nickname", nickname);
			intent_ec_charts.putExtra("gradeId", gradeId);
			intent_ec_charts.putExtra("avatar", avatar);
			intent_ec_charts.putExtra("userId", userId);	
			intent_ec_charts.putExtra("raceId", raceId);
			intent_ec_charts.putExtra("mstarttime", mstarttime);
			intent_ec_charts.putExtra("mendtime", mendtime);
			intent_ec_charts.putExtra("city", city);
			intent_ec_charts.putExtra("district", district);
			intent_ec_charts.putExtra("schoolName", schoolName);
			intent_ec_charts.putExtra("titleName", "英译中排行榜");
			startActivity(intent_ec_charts);
			break;
		case R.id.tv_chinese_english_charts:
			Intent intent_ce_charts=new Intent(this, Activity_WordsKing_Charts.class);
			intent_ce_charts.putExtra("nickname", nickname);
			intent_ce_charts.putExtra("gradeId", gradeId);
			intent_ce_charts.putExtra("avatar", avatar);
			intent_ce_charts.putExtra("userId", userId);	
			intent_ce_charts.putExtra("raceId", raceId);
			intent_ce_charts.putExtra("mstarttime", mstarttime);
			intent_ce_charts.putExtra("mendtime", mendtime);
			intent_ce_charts.putExtra("city", city);
			intent_ce_charts.putExtra("district", district);
			intent_ce_charts.putExtra("schoolName", schoolName);
			intent_ce_charts.putExtra("titleName", "中译英排行榜");
			startActivity(intent_ce_charts);
			break;
		case R.id.tv_heaer_charts:
			Intent intent_heaer_charts=new Intent(this, Activity_WordsKing_Charts.class);
			intent_heaer_charts.putExtra("nickname", nickname);
			intent_heaer_charts.putExtra("gradeId", gradeId);
			intent_heaer_charts.putExtra("avatar", avatar);
			intent_heaer_charts.putExtra("userId", userId);	
			intent_heaer_charts.putExtra("raceId", raceId);
			intent_heaer_charts.putExtra("mstarttime", mstarttime);
			intent_heaer_charts.putExtra("mendtime", mendtime);
			intent_heaer_charts.putExtra("city", city);
			intent_heaer_charts.putExtra("district", district);
			intent_heaer_charts.putExtra("schoolName", schoolName);
			intent_heaer_charts.putExtra("titleName", "听力排行榜");
			startActivity(intent_heaer_charts);
			break;
		case R.id.tv_spell_charts:
			Intent intent_spell_charts=new Intent(this, Activity_WordsKing_Charts.class);
			intent_spell_charts.putExtra("nickname", nickname);
			intent_spell_charts.putExtra("gradeId", gradeId);
			intent_spell_charts.putExtra("avatar", avatar);
			intent_spell_charts.putExtra("userId", userId);	
			intent_spell_charts.putExtra("raceId", raceId);
			intent_spell_charts.putExtra("mstarttime", mstarttime);
			intent_spell_charts.putExtra("mendtime", mendtime);
			intent_spell_charts.putExtra("city", city);
			intent_spell_charts.putExtra("district", district);
			intent_spell_charts.putExtra("schoolName", schoolName);
			intent_spell_charts.putExtra("titleName", "拼写排行榜");
			startActivity(intent_spell_charts);
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 从服务器获取当月大赛信息(名称、id、开始和结束时间)
	 */
	class GetCurrentMonth extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays null when the request or JSON parsing throws, and onPostExecute then keeps the
		 * reset defaults.
		 */
		JSONObject jo;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!loadDialog.isShowing()){
				loadDialog.show();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String result;
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);	
				// The parameter is built by string concatenation; only userId varies, so userId 42
				// yields ..."operationCode":{"userId":42}}.
				nameValuePairs.add(new BasicNameValuePair("parameter","{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"4\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"+userId+"}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Uses the shared client held in AppConstants instead of creating one per request.
				result = EntityUtils.toString(AppConstants.httpclient.execute(httppost).getEntity());
				jo=new JSONObject(result);

				
				
			} catch (Exception e) {
				// Any failure, whether network, encoding or JSON, is only logged, and the screen
				// keeps its title and zeroed race values.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so a parse error cannot leave the loading dialog on
			// screen.
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			
			// Reset before parsing so that keys the response lacks leave empty or zero values, not
			// results from an earlier run.
			raceName="";
			raceId=0;
			mstarttime=0;
			mendtime=0;
			
			try {
				if(jo!=null){
					// getJSONObject throws if operationCode is missing; the catch below absorbs
					// it, and the fields stay at the values just reset.
					JSONObject codeObj=jo.getJSONObject("operationCode");
					if(codeObj.has("data")){
						JSONObject dataObj=codeObj.getJSONObject("data");
						if(dataObj.has("monthlyRace")){
							JSONObject raceObj=dataObj.getJSONObject("monthlyRace");
							if(raceObj.has("name")){
								raceName=raceObj.getString("name");
								// The title changes only when a name is present; otherwise it
								// keeps whatever the layout shows.
								textView_titler.setText(raceName);
							}
							if(raceObj.has("id")){
								raceId=raceObj.getInt("id");
							}
							if(raceObj.has("firstStartTime")){
								mstarttime=raceObj.getLong("firstStartTime");
							}
							// The end time depends on phase: phase 1 reads fristEndTime and phase
							// 2 reads secondEndTime, so phase 2 with secondEndTime 1700000000000
							// sets mendtime to that value. Any other phase leaves mendtime at 0.
							if(raceObj.has("phase")){
								//"本次大赛所在阶段(1:第一阶段，2：第二阶段)，"
								int phase=raceObj.getInt("phase");
								switch (phase) {
								case 1:
									if(raceObj.has("fristEndTime")){
										mendtime=raceObj.getLong("fristEndTime");
									}
									break;
								case 2:
									if(raceObj.has("secondEndTime")){
										mendtime=raceObj.getLong("secondEndTime");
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
	 * Starts looping the bundled main.mp3 when switch_bgvol is on, reusing an existing player or
	 * creating one.
	 */
	public void loopPlayer() {
		try {
			// The setting defaults to true, so music plays when the preference has never been
			// saved.
			if(userDetails.getBoolean("switch_bgvol", true)){
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				// A playing player is stopped, then reset, so setDataSource runs from the idle
				// state the MediaPlayer state machine requires.
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor assetFileDescriptor = this.getResources()
						.getAssets().openFd("main.mp3");
				loopPlayer.reset();
				// The asset sits inside the APK, so the player needs its offset and length as well
				// as the descriptor.
				loopPlayer.setDataSource(assetFileDescriptor
						.getFileDescriptor(), assetFileDescriptor
						.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();
				loopPlayer.setLooping(true);
				// prepare() is the synchronous variant and blocks the calling thread until the
				// player is ready.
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
		// A null player means music was switched off or already released, so nothing is stopped.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			// Clearing the reference makes the next loopPlayer call create a fresh MediaPlayer,
			// since a released player cannot be reused.
			loopPlayer = null;
		}
	}
}
