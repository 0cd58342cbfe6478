/*
 * Shows the result screen for a unit's practice. It reads the session id and the default user's
 * unit and grade category, prints answer counts from an optional serialized "data" extra, then
 * runs UnitProcessTask to fetch per-mode progress and fill each row's score, attempt count,
 * percentage and progress bar. resetUI and onPostExecute make the same grade category check, so
 * the row that gets filled is the one left visible. Each continue button opens its practice mode
 * 200 ms later and finishes this screen.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import module.achievement.UnitProcessBean;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.spell.spellBean;
import module.user.JsonParser;

/**
 * Adds its inflated layout to the inherited RelativeLayoutwrapper and adjusts the inherited
 * header, bottom bar and back/close icons. onCreate must have looked up every view before
 * UnitProcessTask finishes, because onPostExecute writes straight into these fields.
 */
public class ActivityUnit1 extends ActivityBase {

	TextView Text_agin;
	spellBean data;
	TextView tv_correct_ans, tv_wrong_ans, tv_total_points;
	String correctAns, wrongAns, totalPoints;
	Button btn_con_card, btn_con_listen, btn_con_spell, btn_con_test,
			btn_con_look_picture;
	TextView tv_card, tv_listen, tv_spell, tv_test;
	TextView tv_card_number, tv_listen_number, tv_spell_number,
			tv_test_number, tv_look_picture_number;
	TextView tv_card_percentage, tv_listen_percentage, tv_spell_percentage,
			tv_test_percentage, tv_look_picture_percentage;
	ProgressBar pb_card, pb_listen, pb_spelling, pb_test, pb_look_picture;
	TextView tv_look_picture;
	// 学习报告相关字段

	TextView textViewReview;
	/**
	 * Taken from the "SESSION" preferences under "jid", or an empty string when absent, and handed
	 * to UnitProcessTask as its session id.
	 */
	String sessionid;
	LayoutInflater inflater;
	RelativeLayout addv;
	/**
	 * Read by UnitProcessTask.doInBackground from this outer instance rather than being passed
	 * into the task's constructor.
	 */
	String unitId;
	LinearLayout LinearLayoutheader;
	/**
	 * Starts as "1" but is always replaced in onCreate by the stored user's value. "3" selects the
	 * test row; any other value, null included, selects the look-picture row.
	 */
	String gradeCategory = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// Inflated with no parent and attached at the addView call below. The findViewById calls
		// come after that attach, because they search the activity's own view tree.
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_unit, null);
		SharedPreferences sharedPreferences = getSharedPreferences("SESSION", 0);
		sessionid = sharedPreferences.getString("jid", "");
		// Opens the database only long enough to read the default user. This assumes such a user
		// exists, since its fields are read with no null check.
		DBHelper db = DBHelper.getInstance(ActivityUnit1.this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId=ldata.unitId;
		gradeCategory = ldata.gradeCategory;
		db.close();
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(R.string.resuklt_name);
		lin_bottom.setVisibility(View.GONE);
		imageViewback.setVisibility(View.GONE);
		imageViewclose.setVisibility(View.VISIBLE);
		pb_card = (ProgressBar) findViewById(R.id.progressBar_card);
		pb_listen = (ProgressBar) findViewById(R.id.progressBar_listen);
		pb_spelling = (ProgressBar) findViewById(R.id.progressBar_spelling);
		pb_test = (ProgressBar) findViewById(R.id.progressBar_test);
		pb_look_picture=(ProgressBar)findViewById(R.id.progressBar_lookpicture);

		tv_card = (TextView) findViewById(R.id.text_view_card);
		tv_listen = (TextView) findViewById(R.id.text_view_listen);
		tv_spell = (TextView) findViewById(R.id.text_view_spelling);
		tv_test = (TextView) findViewById(R.id.text_view_test);
		tv_look_picture=(TextView)findViewById(R.id.look_picture_tv_per);

		tv_card_number = (TextView) findViewById(R.id.text_view_card_number);
		tv_listen_number = (TextView) findViewById(R.id.text_view_listen_number);
		tv_spell_number = (TextView) findViewById(R.id.text_view_spelling_number);
		tv_test_number = (TextView) findViewById(R.id.text_view_test_number);
		tv_look_picture_number = (TextView) findViewById(R.id.look_picture_tv_per_number);

		tv_card_percentage = (TextView) findViewById(R.id.text_view_card_percentage);
		tv_listen_percentage = (TextView) findViewById(R.id.text_view_listen_percentage);
		tv_spell_percentage = (TextView) findViewById(R.id.text_view_spelling_percentage);
		tv_test_percentage = (TextView) findViewById(R.id.text_view_test_percentage);
		tv_look_picture_percentage = (TextView) findViewById(R.id.look_picture_tv_per_percentage);

		btn_con_card = (Button) findViewById(R.id.button_continue_card);
		btn_con_listen = (Button) findViewById(R.id.button_continue_listen);
		btn_con_spell = (Button) findViewById(R.id.button_continue_spelling);
		btn_con_test = (Button) findViewById(R.id.button_continue_test);
		btn_con_look_picture=(Button)findViewById(R.id.button_continue_look_picture);

		Text_agin = (TextView) findViewById(R.id.agin);
		tv_correct_ans = (TextView) findViewById(R.id.tv_correct_ans);
		textViewReview = (TextView) findViewById(R.id.textViewReview);
		tv_wrong_ans = (TextView) findViewById(R.id.tv_wrong_ans);
		tv_total_points = (TextView) findViewById(R.id.tv_total_points);
		correctAns = getResources().getString(R.string.CorrectAnswers);
		wrongAns = getResources().getString(R.string.WrongAnswers);
		totalPoints = getResources().getString(R.string.NowPoints);

		textViewheader.setText(R.string.resuklt_name);
		// data stays null when the extra is missing, and the whole block that sets the answer
		// texts is then skipped.
		if (getIntent().hasExtra("data")) {// 判断Intent是否带有数据参数data
			data = (spellBean) getIntent().getSerializableExtra("data");
		}
		if (data != null) {
			// The correct count is total minus wrong, so it is shown only when both strings are
			// non-empty. For example, totalCount "10" and wrongCount "3" give 7. A non-numeric
			// string would make parseInt throw here.
			if (data.wrongCount != null && data.wrongCount.length() > 0) {
				tv_wrong_ans.setText(wrongAns + ":" + data.wrongCount);
			}
			if (data.totalCount != null && data.totalCount.length() > 0) {
				if (data.wrongCount != null && data.wrongCount.length() > 0) {
					tv_correct_ans
							.setText(correctAns
									+ ":"
									+ (Integer.parseInt(data.totalCount) - Integer
											.parseInt(data.wrongCount)));

				}
			}
			// The coin count is shown as the points label, a colon, the raw coins string and then
			// a currency suffix.
			if (data.coins != null && data.coins.length() > 0) {
				tv_total_points.setText(totalPoints + ":" + data.coins
						+ getResources().getString(R.string.kuaihua_coin));
			}

		}

		// Opens the wrong-word list at once and closes this screen, so back does not return to the
		// report.
		textViewReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ActivityUnit1.this,
						Activity_wrong_word_All.class);
				startActivity(i);
				finish();
			}
		});

		btn_con_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This Handler is created inside the click callback, so the delayed Runnable is
				// queued on that same thread. The next screen is launched 200 ms after the tap.
				// The four continue buttons below follow this same pattern, each with a different
				// target screen.
				Handler mhandler = new Handler();
				mhandler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityUnit1.this,
								Activity_Test.class);
						startActivity(i);
						finish();
					}
				}, 200);

			}
		});
		btn_con_listen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Handler mhandler = new Handler();
				mhandler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityUnit1.this,
								HearingActivity.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});
		btn_con_spell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Handler mhandler = new Handler();
				mhandler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityUnit1.this,
								Activity_spell.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});
		btn_con_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Handler mhandler = new Handler();
				mhandler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityUnit1.this,
								Activity_Test_New.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});

		btn_con_look_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Handler mhandler = new Handler();
				mhandler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ActivityUnit1.this,
								LookPictureActivity.class);
						startActivity(i);
						finish();
					}
				}, 200);
			}
		});

		// Unlike the continue buttons, "again" relaunches spelling with no delay.
		Text_agin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(ActivityUnit1.this,
						Activity_spell.class);
				startActivity(i);
				finish();
			}
		});
		imageViewclose.setOnClickListener(new View.OnClickListener() {// 返回
					@Override
					public void onClick(View arg0) {
						// The blink animation starts first, and finish is posted 200 ms later so
						// the animation has time to show before the screen closes.
						imageViewclose.startAnimation(ActivityBase
								.startBlicking1());
						Handler mhandler = new Handler();
						mhandler.postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 200);
					}
				});
		// Sets which optional row is visible before the fetch starts, so only the matching row is
		// shown while data loads.
		resetUI();
		new UnitProcessTask(ActivityUnit1.this, sessionid).execute();

	}

	/**
	 * Grade "3" hides the look-picture row and shows the test row; every other value does the
	 * reverse. The literal is on the left of equalsIgnoreCase, so a null gradeCategory falls to
	 * the else branch instead of throwing.
	 */
	private void resetUI() {
		if ("3".equalsIgnoreCase(gradeCategory)) {
			LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.GONE);
			LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.VISIBLE);
		} else {
			LinearLayout test_layout = (LinearLayout) findViewById(R.id.test_layout);
			test_layout.setVisibility(View.GONE);
			LinearLayout look_picture_layout = (LinearLayout) findViewById(R.id.look_picture_layout);
			look_picture_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Loads this unit's progress for the current session. doInBackground only stores the parsed
	 * result in udata, and onPostExecute reads udata and updates the outer activity's views.
	 */
	public class UnitProcessTask extends AsyncTask<Void, Void, Void> {

		Context context;
		String jsessionid, URL;
		UnitProcessBean udata;

		public UnitProcessTask(Context con, String jsessionid) {
			super();
			this.context = con;
			// The endpoint is AppConstants.MAIN_URL followed by the file name that
			// HttpRequester.UNIT_PROCESS gives.
			this.URL = AppConstants.MAIN_URL
					+ HttpRequester.UNIT_PROCESS.getFileName();
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Passes the session id, the URL and the outer activity's unitId. Whatever the parser
			// returns, null included, is checked in onPostExecute.
			udata = JsonParser.getUnitProcess(jsessionid, URL, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// success "true" fills the rows and "otherLogin" sends the user to login. Any other
			// value, or a null udata, leaves the layout's default values untouched.
			if (udata != null && udata.success != null
					&& udata.success.equals("true")) {// 成功
				// Each row is filled only when every string it uses is non-empty. A non-zero
				// denominator is also required, which keeps the integer division from dividing by
				// zero. The percentage is position*100/total with integer division, capped at 100:
				// 7 of 20 gives 35%, and 25 of 20 gives 125, shown as 100%. The bar's max is the
				// total and its progress is the raw position, which ProgressBar clamps to the max.
				if (udata.totalWord != null && udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0) {
					if (udata.cardTestPos != null
							&& udata.cardTestPos.length() > 0) {
						if (udata.cardScore != null
								&& udata.cardScore.length() > 0) {
							if (udata.cardNum != null
									&& udata.cardNum.length() > 0) {
								tv_card.setText(udata.cardScore
										+ getResources().getString(
												R.string.points));
								tv_card_number.setText(udata.cardNum
										+ getResources().getString(
												R.string.time));
								int num = Integer.valueOf(udata.cardTestPos)
										* 100
										/ Integer.valueOf(udata.totalWord);
								if (num >= 100) {
									num = 100;
								}
								tv_card_percentage.setText(num + "%");
								pb_card.setMax(Integer.valueOf(udata.totalWord));
								pb_card.setProgress(Integer
										.valueOf(udata.cardTestPos));
							}
						}
					}
				}

				// The spelling row takes its score and attempt count from cardTestScore and
				// cardTestNum, and divides spellPos by spellTotal rather than by totalWord. For
				// example, spellPos 3 with spellTotal 12 shows 25%.
				if (udata.spellTotal != null && udata.spellTotal.length() > 0
						&& Integer.valueOf(udata.spellTotal) != 0) {
					if (udata.spellPos != null && udata.spellPos.length() > 0) {
						if (udata.cardTestScore != null
								&& udata.cardTestScore.length() > 0) {
							if (udata.cardTestNum != null
									&& udata.cardTestNum.length() > 0) {
								tv_spell.setText(udata.cardTestScore
										+ getResources().getString(
												R.string.points));
								tv_spell_number.setText(udata.cardTestNum
										+ getResources().getString(
												R.string.time));
								int num = Integer.valueOf(udata.spellPos) * 100
										/ Integer.valueOf(udata.spellTotal);
								if (num >= 100) {
									num = 100;
								}
								tv_spell_percentage.setText(num + "%");
								pb_spelling.setMax(Integer
										.valueOf(udata.spellTotal));
								pb_spelling.setProgress(Integer
										.valueOf(udata.spellPos));
							}
						}
					}
				}

				// The listening row uses the same base as the card row: listenPos over totalWord,
				// with listenScore and listenNum as its texts.
				if (udata.totalWord != null && udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0) {
					if (udata.listenPos != null
							&& udata.listenPos.length() > 0) {
						if (udata.listenScore != null
								&& udata.listenScore.length() > 0) {
							if (udata.listenNum != null
									&& udata.listenNum.length() > 0) {
								tv_listen.setText(udata.listenScore
										+ getResources().getString(
												R.string.points));
								tv_listen_number.setText(udata.listenNum
										+ getResources().getString(
												R.string.time));
								int num = Integer.valueOf(udata.listenPos)
										* 100
										/ Integer.valueOf(udata.totalWord);
								if (num >= 100) {
									num = 100;
								}
								tv_listen_percentage.setText(num + "%");
								pb_listen.setMax(Integer
										.valueOf(udata.totalWord));
								pb_listen.setProgress(Integer
										.valueOf(udata.listenPos));
							}
						}
					}
				}

				// This is the same grade check as resetUI, so only the row made visible there is
				// filled here.
				if ("3".equalsIgnoreCase(gradeCategory)) {
					if (udata.totalTest != null && udata.totalTest.length() > 0
							&& Integer.valueOf(udata.totalTest) != 0) {
						// For grade "3" the test row shows spellScore and spellNum and measures
						// testPos against totalTest. The inner totalTest check repeats the outer
						// one and so always passes once this branch is reached.
						if (udata.testPos != null && udata.testPos.length() > 0) {
							if (udata.spellScore != null
									&& udata.spellScore.length() > 0) {
								if (udata.spellNum != null
										&& udata.spellNum.length() > 0) {
									if (Integer.valueOf(udata.totalTest) != 0) {
										tv_test.setText(udata.spellScore
												+ getResources().getString(
														R.string.points));
										tv_test_number.setText(udata.spellNum
												+ getResources().getString(
														R.string.time));
										int num = Integer.valueOf(udata.testPos)
												* 100
												/ Integer
														.valueOf(udata.totalTest);
										if (num >= 100) {
											num = 100;
										}
										tv_test_percentage.setText(num + "%");
										pb_test.setMax(Integer
												.valueOf(udata.totalTest));
										pb_test.setProgress(Integer
												.valueOf(udata.testPos));
									}
								}
							}
						}
					}
				}else{
					// For other grades the look-picture row shows wordImgScore and wordImgNum,
					// with wordImgPos measured against totalWord. For example, wordImgPos 40 with
					// totalWord 50 gives 80%.
					if (udata.totalWord != null && udata.totalWord.length() > 0
							&& Integer.valueOf(udata.totalWord) != 0) {
						if (udata.wordImgPos != null && udata.wordImgPos.length() > 0) {
							if (udata.wordImgScore != null
									&& udata.wordImgScore.length() > 0) {
								if (udata.wordImgNum != null
										&& udata.wordImgNum.length() > 0) {
									if (Integer.valueOf(udata.totalWord) != 0) {
										tv_look_picture.setText(udata.wordImgScore
												+ getResources().getString(
														R.string.points));
										tv_look_picture_number.setText(udata.wordImgNum
												+ getResources().getString(
														R.string.time));
										int num = Integer.valueOf(udata.wordImgPos)
												* 100
												/ Integer
														.valueOf(udata.totalWord);
										if (num >= 100) {
											num = 100;
										}
										
										tv_look_picture_percentage.setText(num + "%");
										pb_look_picture.setMax(Integer
												.valueOf(udata.totalWord));
										pb_look_picture.setProgress(Integer
												.valueOf(udata.wordImgPos));
									}
								}
							}
						}
					}
				}
				

			} else if (udata != null
					&& udata.success != null
					&& udata.success
							.equals("otherLogin")) {
				// CLEAR_TASK together with NEW_TASK empties the existing task, so after login,
				// back cannot return to this screen. The "LONGIN" extra carries "otherLogin" to
				// the login screen.
				Intent intent = new Intent(ActivityUnit1.this,
						Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN",
						"otherLogin");
				startActivity(intent);
			}
		}
	}

}
