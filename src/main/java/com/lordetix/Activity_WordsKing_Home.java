/*
 * Shows the home screen of a monthly vocabulary race for one user and grade: two stage tabs over a
 * paging view, each page a Fragment_Match_WordsKing given that stage's scores and ranks. Every
 * resume, and every call to intoWordsKingMatch, runs GetServerTime, whose onPostExecute chains
 * GetWorksKingList with the same origin tag, so the server clock is stored before race data and
 * tab dates are parsed. The second tab only opens while that clock lies inside the second stage
 * window. When the chain started from intoWordsKingMatch, the ticket count picks between an
 * out-of-tickets alert and a confirm dialog that launches Activity_WordsKing_Answer. A looping
 * background track plays from resume until stop.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrora.CustomViewPager;
import com.obrora.GradeUtils;
import com.obrora.MusicUtils;
import com.obrora.MyBaseFragmentAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.vocabulary.MatchWordsKingBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_WordsKing_Home extends SystemAtivity implements OnClickListener {
	private String TAG = "Activity_WordsKing_Home";
	/**
	 * Both ids come from the launching Intent and fall back to 0 when the extra is absent; userId
	 * goes into the race request body and both are forwarded to the answer screen.
	 */
	private int userId;
	private int gradeId;
	private Context mContext;
	private Dialog loadDialog;
	private SharedPreferences userDetails;
	// widget
	private ImageView iv_back;
	private TextView textView_titler;
	private TextView tv_group;
	private FrameLayout fl_wordsking_help;
	private TextView tv_stage1;
	private TextView tv_stage2;
	private CustomViewPager mViewPager;
	private TextView tv_allcharts;
	private TextView tv_pastreview;
	private TextView tv_lookprize;
	private TextView tv_matchrule;

	private String wordskingName;
	private MediaPlayer loopPlayer;
	/**
	 * Server clock in milliseconds, written by GetServerTime on its background thread and read on
	 * the UI thread by the stage-two tab. It stays 0, or keeps the previous reading, when the time
	 * request fails.
	 */
	private long currentServerTime;
	/**
	 * Stage bounds in milliseconds from the race data. Each keeps 0, or its old value, when its
	 * key is missing; with both second-stage bounds at 0 no server time can satisfy the stage-two
	 * check.
	 */
	private long firstEndstamp;
	private long firstStartstamp;
	private long secondEndstamp;
	private long secondStartstamp;
	/**
	 * Last selected page, reapplied by initView so rebuilding the adapter after each reload keeps
	 * the pager on the same stage.
	 */
	private int currentIndex;
	private int raceId;
	private int mBestSorce;
	/**
	 * Set by intoWordsKingMatch and read later when the chained list load finishes: mTag chooses
	 * the question type and checkpoint, mBestSorce is forwarded to the answer screen.
	 */
	private String mTag;
	private MyBaseFragmentAdapter fragmentAdapter;
	/**
	 * Holds the two stage fragments after each parse that finds data; it is cleared first so
	 * repeated loads do not append more pages.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * 当前阶段 1：第一阶段 ；2：第二阶段
	 */
	private int currentphase = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordsking_home);
		mContext = this;
		// Only used by loopPlayer, to read the background music switch.
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		userId = getIntent().getIntExtra("userId", 0);
		gradeId = getIntent().getIntExtra("gradeId", 0);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		tv_group = (TextView) findViewById(R.id.tv_group);
		// The grade name is looked up from the id as a string; with no gradeId extra the lookup
		// receives "0".
		String gradeName = GradeUtils.getGradeNameById(String.valueOf(gradeId));
		tv_group.setText("(" + gradeName + "组)");
		fl_wordsking_help = (FrameLayout) findViewById(R.id.fl_wordsking_help);
		tv_stage1 = (TextView) findViewById(R.id.tv_stage1);
		tv_stage2 = (TextView) findViewById(R.id.tv_stage2);	
		mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);

		tv_allcharts = (TextView) findViewById(R.id.tv_allcharts);
		tv_pastreview = (TextView) findViewById(R.id.tv_pastreview);
		tv_lookprize = (TextView) findViewById(R.id.tv_lookprize);
		tv_matchrule = (TextView) findViewById(R.id.tv_matchrule);

		iv_back.setOnClickListener(this);
		fl_wordsking_help.setOnClickListener(this);
		tv_stage1.setOnClickListener(this);
		tv_stage2.setOnClickListener(this);
		tv_allcharts.setOnClickListener(this);
		tv_pastreview.setOnClickListener(this);
		tv_lookprize.setOnClickListener(this);
		tv_matchrule.setOnClickListener(this);

		// The dialog is created once and reused by both network tasks; GetServerTime shows it and
		// GetWorksKingList dismisses it.
		loadDialog = DialogUtils.showLoadDialog(this);

	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so music restarts after onStop released it, and
		// server time and race data are fetched again with the "init" origin, which refreshes the
		// pages but never opens a ticket dialog.
		super.onResume();
		//播放背景音乐
		loopPlayer();
		// 获取服务器当前时间
		new GetServerTime("init").execute();
	}

	/**
	 * Starts a quiz of one type: the tag and best score are kept in fields, then a fresh server
	 * time fetch runs with the "into" origin so the chained list load checks tickets and opens a
	 * dialog. A tag matching none of the four labels compared in GetWorksKingList offers
	 * questionType 0, monthlySpell -1 and checkpoint 0.
	 */
	public void intoWordsKingMatch(String tag, int bestsorce) {
		mTag = tag;
		mBestSorce = bestsorce;
		
		// 获取服务器当前时间,反馈到其它按钮
		new GetServerTime("into").execute();

	}

	private void initView(){
		// A new adapter is built on every load that finds data, over the fragments list just
		// refilled.
		fragmentAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments );
		mViewPager.setAdapter(fragmentAdapter);
		mViewPager.setScanScroll(false);
		// Restores the page chosen before the reload; currentIndex starts at 0.
		mViewPager.setCurrentItem(currentIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				 // Tracks the page and restyles the tabs: position 0 highlights stage one with the
				 // left green background, any other position highlights stage two with the right
				 // one, and the unselected tab gets the shadow color and tick_none.
				 currentIndex = position;
				if (position == 0) {
					tv_stage1.setTextColor(getResources().getColor(
							R.color.white));
					tv_stage1.setBackgroundResource(R.drawable.vocabulary_green_left);
					tv_stage2.setTextColor(getResources().getColor(
							R.color.shadowcolor));
					tv_stage2.setBackgroundResource(R.drawable.tick_none);

				} else {
					tv_stage2.setTextColor(getResources().getColor(
							R.color.white));
					tv_stage2.setBackgroundResource(R.drawable.vocabulary_green_right);
					tv_stage1.setTextColor(getResources().getColor(
							R.color.shadowcolor));
					tv_stage1.setBackgroundResource(R.drawable.tick_none);

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every tap, including ones on the four toast entries, plays the click sound before
		// dispatching on the view id.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		// Stage one has no time check, so it can always be reopened; currentphase is what later
		// picks the checkpoint.
		case R.id.tv_stage1:
			mViewPager.setCurrentItem(0);
			currentphase = 1;
			break;
		case R.id.tv_stage2:
			//点击第二阶段
			// Both bounds are strict, so at exactly secondStartstamp or secondEndstamp the pager
			// stays where it is. The pager can only be moved by these taps, because swiping is
			// off.
			if (secondStartstamp < currentServerTime
					&& currentServerTime < secondEndstamp) {
				mViewPager.setCurrentItem(1);
				currentphase = 2;
			} 
			break;
		case R.id.fl_wordsking_help:
			Intent intent_wordsking_help = new Intent(this,
					Activity_WordsKing_Help.class);
			startActivity(intent_wordsking_help);
			break;
		case R.id.tv_allcharts:
			// Duration 0 equals Toast.LENGTH_SHORT; these four entries only echo their own view
			// names.
			Toast.makeText(this, "tv_allcharts", 0).show();
			break;
		case R.id.tv_pastreview:
			Toast.makeText(this, "tv_pastreview", 0).show();
			break;
		case R.id.tv_lookprize:
			Toast.makeText(this, "tv_lookprize", 0).show();
			break;
		case R.id.tv_matchrule:
			Toast.makeText(this, "tv_matchrule", 0).show();
			break;
		}

	}

	/**
	 * Loads the user's current monthly race and rebuilds both stage pages from it; mFrom is passed
	 * on from GetServerTime and decides whether a ticket dialog follows.
	 */
	class GetWorksKingList extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private String mFrom;

		public GetWorksKingList(String from) {
			mFrom = from;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// GetServerTime normally left the dialog showing already, so this only shows it when
			// it was closed, keeping one dialog up for the whole chain.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 设置访问地址
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				// 设置参数
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The request body is one form field holding a JSON string with the user id
				// spliced in, e.g. userId 42 gives an operationCode of {"userId":42}.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"4\",\"actionStatus\":\"0\",\"operationCode\":{"
										+ "\"userId\":" + userId + "}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// 执行访问
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
                Log.e(TAG, jo.toString());

			} catch (Exception e) {
				// Any network or parse failure leaves jo null, which onPostExecute reports with a
				// toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The loading dialog closes before parsing so it is gone even when parsing throws.
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (jo == null) {
					Toast.makeText(mContext, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				// 解析json对象
				if (jo != null) {
					// getJSONObject throws when operationCode is absent; the catch below turns
					// that into the same failure toast.
					JSONObject codeObj = jo.getJSONObject("operationCode");
					if (codeObj.has("data")) {
						JSONObject dataObj = codeObj.getJSONObject("data");

						if (dataObj.has("monthlyRace")) {
							// 比赛对象
							JSONObject raceObj = dataObj
									.getJSONObject("monthlyRace");
							if (raceObj.has("name")) {
								wordskingName = raceObj.getString("name");
								textView_titler.setText(wordskingName);
							}
							if (raceObj.has("id")) {
								raceId = raceObj.getInt("id");
							}
							// Timestamps are milliseconds; the pattern prints month and day
							// without leading zeros, joined by a dot. A missing bound prints as an
							// empty string, leaving only the dash on that side of the tab text.
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"M.d");

							// 第一阶段开始时间
							String firstStartTime = "";
							if (raceObj.has("firstStartTime")) {
								firstStartstamp = raceObj
										.getLong("firstStartTime");
								firstStartTime = simpleDateFormat
										.format(new Date(firstStartstamp));
							}
							// 第一阶段结束时间
							String firstEndTime = "";
							if (raceObj.has("firstEndTime")) {
								firstEndstamp = raceObj.getLong("firstEndTime");
								firstEndTime = simpleDateFormat.format(new Date(
										firstEndstamp));
							}
							tv_stage1.setText("第一阶段" + "\n" + firstStartTime
									+ "-" + firstEndTime);

							// 第二阶段开始时间
							String secondStartTime = "";
							if (raceObj.has("secondStartTime")) {
								secondStartstamp = raceObj
										.getLong("secondStartTime");
								secondStartTime = simpleDateFormat
										.format(new Date(secondStartstamp));
							}
							// 第二阶段结束时间
							String secondEndTime = "";
							if (raceObj.has("secondEndTime")) {
								secondEndstamp = raceObj
										.getLong("secondEndTime");
								secondEndTime = simpleDateFormat
										.format(new Date(secondEndstamp));
							}

							tv_stage2.setText("第二阶段" + "\n" + secondStartTime
									+ "-" + secondEndTime);

						}
						// Pages are rebuilt whenever data exists, even if monthlyRace itself is
						// absent; without data the old pages and adapter stay in place.
						fragments.clear();
						//第一阶段
						Fragment_Match_WordsKing fragment1 = Fragment_Match_WordsKing
								.newInstance();
						MatchWordsKingBean wordsKingBean1 = new MatchWordsKingBean();
						// Stage one takes unit keys 1, 2, 3 and 10 for the English-to-Chinese,
						// Chinese-to-English, listening and spelling setters; keys that are absent
						// leave the bean's defaults.
						if (dataObj.has("unit_1_score")) {
							int sorce = dataObj.getInt("unit_1_score");
							wordsKingBean1.setEng2chScore(sorce);
						}
						if (dataObj.has("unit_2_score")) {
							int sorce = dataObj.getInt("unit_2_score");
							wordsKingBean1.setCh2engScore(sorce);
						}
						if (dataObj.has("unit_3_score")) {
							int sorce = dataObj.getInt("unit_3_score");
							wordsKingBean1.setHearScore(sorce);
						}
						if (dataObj.has("unit_10_score")) {
							int sorce = dataObj.getInt("unit_10_score");
							wordsKingBean1.setSpellScore(sorce);
						}
						if (dataObj.has("unit_1_rank")) {
							int rank = dataObj.getInt("unit_1_rank");
							wordsKingBean1.setEng2chRank(rank);
						}
						if (dataObj.has("unit_2_rank")) {
							int rank = dataObj.getInt("unit_2_rank");
							wordsKingBean1.setCh2engRank(rank);
						}
						if (dataObj.has("unit_3_rank")) {
							int rank = dataObj.getInt("unit_3_rank");
							wordsKingBean1.setHearRank(rank);
						}
						if (dataObj.has("unit_10_rank")) {
							int rank = dataObj.getInt("unit_10_rank");
							wordsKingBean1.setSpellRank(rank);
						}
						Bundle bundle1 = new Bundle();
						bundle1.putParcelable("wordsKingBean", wordsKingBean1);
						fragment1.setArguments(bundle1);
						fragments.add(fragment1);

						// 第二阶段
						Fragment_Match_WordsKing fragment2 = Fragment_Match_WordsKing
								.newInstance();
						MatchWordsKingBean wordsKingBean2 = new MatchWordsKingBean();
						// Stage two reads the same four categories from unit keys 4, 5, 6 and 11.
						if (dataObj.has("unit_4_score")) {
							int sorce = dataObj.getInt("unit_4_score");
							wordsKingBean2.setEng2chScore(sorce);
						}
						if (dataObj.has("unit_5_score")) {
							int sorce = dataObj.getInt("unit_5_score");
							wordsKingBean2.setCh2engScore(sorce);
						}
						if (dataObj.has("unit_6_score")) {
							int sorce = dataObj.getInt("unit_6_score");
							wordsKingBean2.setHearScore(sorce);
						}
						if (dataObj.has("unit_11_score")) {
							int sorce = dataObj.getInt("unit_11_score");
							wordsKingBean2.setSpellScore(sorce);
						}
						if (dataObj.has("unit_4_rank")) {
							int rank = dataObj.getInt("unit_4_rank");
							wordsKingBean2.setEng2chRank(rank);
						}
						if (dataObj.has("unit_5_rank")) {
							int rank = dataObj.getInt("unit_5_rank");
							wordsKingBean2.setCh2engRank(rank);
						}
						if (dataObj.has("unit_6_rank")) {
							int rank = dataObj.getInt("unit_6_rank");
							wordsKingBean2.setHearRank(rank);
						}
						if (dataObj.has("unit_11_rank")) {
							int rank = dataObj.getInt("unit_11_rank");
							wordsKingBean2.setSpellRank(rank);
						}
						Bundle bundle2 = new Bundle();
						bundle2.putParcelable("wordsKingBean", wordsKingBean2);
						fragment2.setArguments(bundle2);
						fragments.add(fragment2);

						// 设置当前页
						initView();

						// The ticket branch runs only for the "into" origin and only when
						// monthlyTicket is present; otherwise a tap ends after the pages refresh.
						if (dataObj.has("monthlyTicket")) {
							// 剩余票数
							int tickets = dataObj.getInt("monthlyTicket");
							if("into".equals(mFrom)){
								//点击事件
								int checkpoint=0;
								int questionType = 0;
								int monthlySpell = -1;
								// Each label fixes questionType and monthlySpell, and currentphase
								// picks the checkpoint; for example "中译英" while stage two is
								// selected yields questionType 1, monthlySpell 0 and checkpoint 5.
								if ("英译中".equals(mTag)) {
									//eng2ch
									questionType = 2;
									monthlySpell = 0;
									switch (currentphase) {
									case 1:
										checkpoint = 1;
										break;
									case 2:
										checkpoint = 4;
										break;
									case 3:
										checkpoint = 5;
										break;

									default:
										break;
									}
								}else if("中译英".equals(mTag)){
									//ch2eng
									questionType = 1;
									monthlySpell = 0;
									switch (currentphase) {
									case 1:
										checkpoint = 2;
										break;
									case 2:
										checkpoint = 5;
										break;
									case 3:
										checkpoint = 8;
										break;

									default:
										break;
									}
								}else if ("听力".equals(mTag)){
									//hear
									questionType = 3;
									monthlySpell = 0;
									switch (currentphase) {
									case 1:
										checkpoint = 3;
										break;
									case 2:
										checkpoint = 6;
										break;
									case 3:
										checkpoint = 9;
										break;

									default:
										break;
									}
								}else if ("拼写".equals(mTag)) {
									//spell
									questionType = 4;
									// Spelling is the only type sent with monthlySpell 1.
									monthlySpell = 1;
									switch (currentphase) {
									case 1:
										checkpoint = 10;
										break;
									case 2:
										checkpoint = 11;
										break;
									case 3:
										checkpoint = 12;
										break;

									default:
										break;
									}
								}
								//是否扣票
								if (tickets == 0) {
									showAlertDialog("您的月票已经用完了。", R.drawable.lordetix_cry);
								} else {
									showoDeductTicketDialog("每次测验将消耗1张月票，\n当前剩余月票"
											+ tickets + "张，\n是否开始“" + mTag + "”测验？",
											R.drawable.lordetix_hand, questionType, monthlySpell,
											checkpoint);
								}		
							}					
						}
						
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 获取服务器当前时间
	 * 
	 */
	class GetServerTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private String mFrom;

		public GetServerTime(String from) {
			mFrom = from;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown unconditionally; it stays up until GetWorksKingList finishes.
			loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// 设置访问地址
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				// 设置参数
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// Asks for the server time with an empty operationCode; the reply's
				// operationCode.data is read as a long.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\","
										+ "\"actionCode\":\"22\","
										+ "\"actionStatus\":\"0\","
										+ "\"operationCode\":{}"
										+ "}"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// 执行访问
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				
				if (jo.has("operationCode")) {
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("data")) {
						// Written from the worker thread; a reply without data leaves the previous
						// value in place.
						currentServerTime = operationCode.getLong("data");
					}
				}
				
			} catch (Exception e) {
				// Failures are only printed, and onPostExecute still chains the list load, so the
				// page renders with whatever server time was stored before.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Chaining here makes the list load and the stage-two window check run after the time
			// fetch has finished, and passes mFrom along unchanged.
			super.onPostExecute(result);
			// 获取数据
			new GetWorksKingList(mFrom).execute();
		}
	}

	/**
	 * Confirm dialog for spending a ticket: it cannot be dismissed by back or outside taps, so
	 * only its two buttons close it.
	 */
	public void showoDeductTicketDialog(String msg, int resid,
			final int questionType, final int monthlySpell,
			final int checkpoint) {
		final Dialog dialog = new Dialog(this, R.style.style_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_vocabulary_confirm);

		ImageView iv_expression = (ImageView) dialog
				.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resid);

		TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);

		final TextView tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
		tv_cancle.setText("返回");
		// 开始测试
		final TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);	
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				dialog.dismiss();
			}
		});
		
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				dialog.dismiss();

				// raceId, mBestSorce, currentphase and wordskingName are read from the fields when
				// confirm is tapped, while questionType, monthlySpell and checkpoint are the
				// values captured when the dialog was built.
				Intent intent_wordsking_answer = new Intent(mContext,
						Activity_WordsKing_Answer.class);
				intent_wordsking_answer.putExtra("userId", userId);
				intent_wordsking_answer.putExtra("gradeId", gradeId);
				intent_wordsking_answer.putExtra("raceId", raceId);
				intent_wordsking_answer.putExtra("checkpoint", checkpoint);
				intent_wordsking_answer.putExtra("bestsorce", mBestSorce);
				intent_wordsking_answer.putExtra("currentphase", currentphase);
				intent_wordsking_answer.putExtra("namephase", wordskingName);
				intent_wordsking_answer.putExtra("questionType", questionType);
				intent_wordsking_answer.putExtra("monthlySpell", monthlySpell);
				startActivity(intent_wordsking_answer);
			}
		});
		dialog.show();
	}

	/**
	 * Single-button notice used when no tickets remain; like the confirm dialog it can only be
	 * closed with its button.
	 */
	public void showAlertDialog(String msg, int drawableId){
		final Dialog dialog = new Dialog(this, R.style.style_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_vocabulary_alert);
		Window window = dialog
				.getWindow();
		WindowManager.LayoutParams lp = window
				.getAttributes();
		int screenwidth = this
				.getResources()
				.getDisplayMetrics().widthPixels;
		int screenHeight = this
				.getResources()
				.getDisplayMetrics().heightPixels;
		// Both sizes are fractions of the display in pixels, truncated; a 1080 by 1920 display
		// gives 907 by 864.
		lp.width = (int) (0.84 * screenwidth);
		lp.height = (int) (0.45 * screenHeight);
		
		TextView tv_msg = (TextView) dialog
				.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		ImageView iv_expression = (ImageView) dialog
				.findViewById(R.id.iv_expression);
		iv_expression
				.setBackgroundResource(drawableId);

		TextView tv_confirm = (TextView) dialog
				.findViewById(R.id.tv_confirm);
		tv_confirm
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MusicUtils.singlePalyer(
								mContext,
								"dianji.mp3");
						dialog.dismiss();
					}
				});

		dialog.show();
	}
	
	public void loopPlayer() {
		try {
			// Music plays only when the switch_bgvol preference is true, which is its default when
			// never stored.
			Boolean bgVol = userDetails.getBoolean("switch_bgvol", true);
			if (bgVol) {
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				// A player kept from an earlier call is stopped and then reset, returning it to
				// the idle state setDataSource requires.
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				AssetFileDescriptor fileDescriptor = getResources().getAssets()
						.openFd("main.mp3");
				loopPlayer.reset();
				loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// Closed right after setDataSource, which has already been given the asset's
				// offset and length.
				fileDescriptor.close();
				loopPlayer.setLooping(true);
				// prepare() is synchronous, so start() runs only once the file is ready; an
				// IOException from opening or preparing is printed and the screen stays silent.
				loopPlayer.prepare();
				loopPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		// The player is released and nulled here, so the next onResume creates a new one instead
		// of reusing a released instance.
		super.onStop();
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}
}
