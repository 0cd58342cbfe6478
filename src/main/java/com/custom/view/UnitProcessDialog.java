/*
 * Shows a popup with the learner's progress in the current unit across five study activities, and
 * lets them switch units or jump straight into an activity. showDialog inflates the layout and
 * calls new_create, which reads the session id and the default user's gradeCategory, wires every
 * listener, and starts UnitListTask and ListClassNameTask side by side. UnitListTask fills the
 * unit spinner and then starts UnitProcessTask for the stored unit, which fills the progress rows,
 * the ring chart and the completion figure. The field unitId is shared state: the list task and
 * the spinner listener write it on the UI thread, and UnitProcessTask reads it when its background
 * step runs. Each close path calls mListener, so setOnUnitProcessListener has to be called before
 * the dialog can be closed.
 */
package com.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvirix.FitChart;
import com.lorvirix.FitChartValue;
import com.lordetix.Activity_Test;
import com.lordetix.Activity_Test_New;
import com.lordetix.Activity_spell;
import com.lordetix.Fragment_Practice;
import com.lordetix.HearingActivity;
import com.lordetix.LookPictureActivity;
import com.lordetix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import module.achievement.UnitProcessBean;
import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

/**
 * Nothing is inflated or wired in the constructors; the layout, views and listeners exist only
 * after showDialog runs.
 */
public class UnitProcessDialog extends Dialog {

	/**
	 * Used for resources, the local database and starting the activity chosen by a continue
	 * button.
	 */
	private Context mContext;
	
	private Window window = null;

	/**
	 * 界面上的控件
	 */

	String jsessionid;
	TextView textViewheader;
	RelativeLayout addv;
	ProgressBar pb_card, pb_listen, pb_spelling, pb_test, pb_look_picture;
	ProgressBar pb_unit_process;
	Spinner spn_units;
	ImageView img_unitprocess;
	TextView tv_card, tv_card_percentage, tv_card_number, tv_listen,
			tv_listen_percentage, tv_listen_number, tv_spell,
			tv_spell_percentage, tv_spell_number, tv_test,
			tv_test_percentage, tv_test_number;
	TextView tv_look_picture, tv_look_picture_percentage,
			tv_look_picture_number;

	TextView tv_unit, tv_completion;
	
	TextView tv_versionName;
	Button btn_con_card, btn_con_listen, btn_con_spell, btn_con_test,
			btn_con_look_picture;
	FitChart fitChart;
	String bestMatch, seconds, finished;

	LayoutInflater inflater;
	/**
	 * Lets a downward fling close the dialog; see the scroll listener in new_create.
	 */
	CustomScrollView mCScrollView;

	private OnUnitProcessListener mListener;
	/**
	 * Called with the spinner position on each user selection; it stays null when the one-argument
	 * constructor is used.
	 */
	Fragment_Practice.ListClickListener text_level;

	/**
	 * text_level stays null here, yet the spinner listener calls it on every user selection after
	 * the first.
	 */
	public UnitProcessDialog(Context context) {
		super(context);
		mContext = context;
	}

	public UnitProcessDialog(Context context,
			Fragment_Practice.ListClickListener text_level) {
		super(context);
		this.text_level = text_level;
		this.mContext = context;
	}

	/**
	 * setContentView must come before new_create, because new_create looks every view up with
	 * findViewById.
	 */
	public void showDialog(int x, int y) {
		setContentView(R.layout.unitprocess_pop_dialog);
		new_create();
		windowDeploy(x, y); // 设置窗口位置
		// Touching outside does nothing, so the dialog closes only through the back key, the close
		// image, a swipe or a continue button, and each of these notifies mListener.
		setCanceledOnTouchOutside(false);
		show();
	}

	public void setOnUnitProcessListener(OnUnitProcessListener listener) {
		mListener = listener;
	}

	/* 点击关闭,并结束该对话框 */
	private void new_cancel() {
		AppConstants.isHomedialog = false;
		dismiss();
		mListener.onUnitProcessEnd();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mListener.onUnitProcessEnd();
	}

	/**
	 * Lets the spinner listener skip its first onItemSelected, which comes from UnitListTask
	 * filling the spinner rather than from the user.
	 */
	private boolean initializedView = false;

	/**
	 * 初始化界面
	 */
	private void new_create() {

		// Missing preferences give an empty session id, which is still sent to the server tasks.
		SharedPreferences prefs = mContext.getSharedPreferences("SESSION",
				Context.MODE_PRIVATE);
		jsessionid = prefs.getString("jid", "");
		// The database is opened and closed around each read. gradeCategory decides which fourth
		// row resetUI shows and which total the fourth chart segment divides by.
		DBHelper db = DBHelper.getInstance(mContext);
		db.open();
		LoginBean ldata = db.getUser_default();
		gradeCategory = ldata.gradeCategory;
		db.close();

		textViewheader = (TextView) findViewById(R.id.textViewheader);
		pb_card = (ProgressBar) findViewById(R.id.progressBar_card);
		pb_listen = (ProgressBar) findViewById(R.id.progressBar_listen);
		pb_spelling = (ProgressBar) findViewById(R.id.progressBar_spelling);
		pb_test = (ProgressBar) findViewById(R.id.progressBar_test);
		pb_look_picture = (ProgressBar) findViewById(R.id.progressBar_lookpicture);
		pb_unit_process = (ProgressBar) findViewById(R.id.progressBarUnit);
		spn_units = (Spinner) findViewById(R.id.spinner_unit_progress);

		img_unitprocess = (ImageView) findViewById(R.id.img_unitprocess);

		tv_card = (TextView) findViewById(R.id.text_view_card);
		tv_listen = (TextView) findViewById(R.id.text_view_listen);
		tv_spell = (TextView) findViewById(R.id.text_view_spelling);
		tv_test = (TextView) findViewById(R.id.text_view_test);
		tv_look_picture = (TextView) findViewById(R.id.look_picture_tv_per);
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
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_completion = (TextView) findViewById(R.id.tv_completion);
		tv_versionName = (TextView)findViewById(R.id.tv_version_name);
		btn_con_card = (Button) findViewById(R.id.button_continue_card);
		btn_con_listen = (Button) findViewById(R.id.button_continue_listen);
		btn_con_spell = (Button) findViewById(R.id.button_continue_spelling);
		btn_con_test = (Button) findViewById(R.id.button_continue_test);
		btn_con_look_picture = (Button) findViewById(R.id.button_continue_look_picture);

		fitChart = (FitChart) findViewById(R.id.fitChart);

		// Only finished is read later, as the prefix of the completion text.
		bestMatch = mContext.getResources().getString(R.string.bestMatch);
		seconds = mContext.getResources().getString(R.string.seconds);
		finished = mContext.getResources().getString(R.string.finished);
		textViewheader.setText((mContext.getResources().getString(R.string.unitprocess)));

		
		mCScrollView = (CustomScrollView)findViewById(R.id.scroll_unit_process);
		mCScrollView.setOnCustomScrollListener(new CustomScrollView.OnCustomScrollListener() {

			@Override
			public void onCustomScrollEnd(float dirY, float distanceY) {
				// Closes only when the scroll ended at least scroll_posy away and dirY is not
				// negative; with posY 100, distanceY 150 and dirY 2 it closes, but distanceY 80 or
				// dirY -1 leaves it open.
				int posY = mContext.getResources().getInteger(R.integer.scroll_posy);
				if (distanceY < posY || dirY < 0) {
					return;
				}
				// The 200 ms delay lets the gesture finish before new_cancel dismisses the dialog.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						new_cancel();
					}
				}, 200);			
			}
		});
		
		img_unitprocess.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new_cancel();
			}
		});
		// Each continue button waits 200 ms, starts its activity, closes the dialog, then calls
		// onPendingTransition; so the listener gets onUnitProcessEnd before onPendingTransition.
		btn_con_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(mContext, Activity_Test.class);
						mContext.startActivity(i);
						new_cancel();
						mListener.onPendingTransition();
					}
				}, 200);
			}
		});

		btn_con_listen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(mContext, HearingActivity.class);
						mContext.startActivity(i);
						new_cancel();
						mListener.onPendingTransition();
					}
				}, 200);
			}
		});

		btn_con_spell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(mContext, Activity_spell.class);
						mContext.startActivity(i);
						new_cancel();
						mListener.onPendingTransition();
					}
				}, 200);
			}
		});
		// The test row's button opens Activity_Test_New, while the card row's button opens
		// Activity_Test.
		btn_con_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(mContext,
								Activity_Test_New.class);
						mContext.startActivity(i);
						new_cancel();
						mListener.onPendingTransition();
					}
				}, 200);
			}
		});
		btn_con_look_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(mContext,
								LookPictureActivity.class);
						mContext.startActivity(i);
						new_cancel();
						mListener.onPendingTransition();
					}
				}, 200);
			}
		});

		spn_units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 首次选中由初始化触发，忽略
				if (!initializedView) {
					initializedView = true;
				} else {
					// A user choice notifies text_level, stores the unit as the user's default,
					// shows its display name, reloads progress and posts the choice to the server.
					text_level.OnItemClick(position);
					VersionBean vbs = (VersionBean) parent
							.getItemAtPosition(position);
					// Must be set before UnitProcessTask runs, because that task reads the unitId
					// field in its background step instead of taking it as an argument.
					unitId = vbs.id;
					DBHelper db = DBHelper.getInstance(mContext);
					db.open();
					// Read before helper_default writes the new unit, so data.unitId still holds
					// the previous default, which the else branch restores.
					LoginBean data = db.getUser_default();
					db.helper_default(unitId, vbs.displayname);
					db.close();
                    tv_unit.setText("" + vbs.displayname);
                    new UnitProcessTask(mContext, jsessionid, pb_unit_process).execute();
                    // Submit_unit copies unitId when constructed, so a later change to the field
                    // does not alter what it posts.
                    new Submit_unit(mContext, jsessionid, unitId).execute();
					if (position >= 0) {
						if (vbs != null && vbs.id != null && vbs.id.length() > 0) {
                            unitId = vbs.id;
                        }
						// Publishes the chosen unit's display name in a global that other code can
						// read.
						AppConstants.unitname = vbs.displayname;
					} else {
                        unitId = data.unitId;
                    }
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The two tasks run independently and may finish in either order; each updates different
		// views.
		new UnitListTask(mContext, jsessionid).execute();
		new ListClassNameTask(mContext, jsessionid).execute();

		// Runs after the listeners are set, using the gradeCategory just read from the database.
		resetUI();
	}

	/**
	 * gradeCategory "3" shows the test row and hides the look-picture row; any other value,
	 * including the default "1", does the reverse. UnitProcessTask picks its fourth row by the
	 * same test.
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

	/**
	 * Width fills the screen, height wraps the content, and the window is centred with a
	 * transparent background and the dialog animation.
	 */
	public void windowDeploy(int x, int y) {

		window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
		window.setBackgroundDrawableResource(R.color.transparent); // 设置对话框背景为透明
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
	/**
	 * Only the first back event (repeat count 0) is consumed and routed to new_cancel; key repeats
	 * and other keys go to the default Dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			flag = true;
			new_cancel();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The constructor reads the default user's termId on the calling thread; the background step
	 * fetches that term's units, and onPostExecute fills the spinner and selects the stored unit.
	 */
	public class UnitListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Index of the stored unit in the fetched list; it stays 0 when nothing matches, so a
		 * stored unitId of "" selects the first unit.
		 */
		int j = 0;
		String vid;
		Context c;
		String responsestring;
		String jsessionid;
		List<VersionBean> list;
		List<VersionBean> newlist;

		public UnitListTask(Context con, String jsessionid) {
			c = con;
			this.jsessionid = jsessionid;
            DBHelper db = DBHelper.getInstance(mContext);
            db.open();
            vid = db.getUser_default().termId;
            db.close();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_unit_process.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			list = JsonParser.getlistUnit(jsessionid, vid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			newlist = new ArrayList<VersionBean>();
			pb_unit_process.setVisibility(View.GONE);
			// With a null or empty list only the progress bar is hidden, so the spinner stays
			// empty and no progress is loaded.
			if (list != null && list.size() > 0) {
				// 设置适配器
				DBHelper db = DBHelper.getInstance(mContext);
				db.open();
				LoginBean data = db.getUser_default();
				// Resets the shared unitId to the stored default before the match loop compares
				// against it.
				unitId = data.unitId;
				db.close();
				data.release();
				// Matching ignores case, and a later duplicate id replaces an earlier index.
				for (int i = 0; i < list.size(); i++) {
					newlist.add(list.get(i));
					if (unitId != null && unitId.length() > 0
							&& unitId.equalsIgnoreCase(list.get(i).id))
						j = i;
				}
				UnitListAdapter adapter = new UnitListAdapter(mContext,
						newlist);
				spn_units.setAdapter(adapter);
				// Posting waits until the spinner has taken the adapter. Because initializedView
				// swallows the first selection event, this runnable is what loads the initial
				// unit's progress.
				spn_units.post(new Runnable() {
					@Override
					public void run() {
						spn_units.setSelection(j);
						tv_unit.setText("" + list.get(j).displayname);
						// unitId is set before UnitProcessTask starts, because its background step
						// reads this field.
						unitId = list.get(j).id;
						new UnitProcessTask(mContext, jsessionid, pb_unit_process).execute();
					}
				});

			}
		}
	}

	/**
	 * Backs the unit spinner. getItem returns the VersionBean that the spinner listener casts,
	 * getItemId is always 0, and each row shows the bean's name while tv_unit shows its
	 * displayname.
	 */
	public class UnitListAdapter extends BaseAdapter {
		Context context;
		List<VersionBean> vlist;

		public UnitListAdapter(Context activity_review,
				List<VersionBean> listArrayList) {
			this.context = activity_review;
			this.vlist = listArrayList;
		}

		@Override
		public int getCount() {
			return vlist.size();
		}

		@Override
		public VersionBean getItem(int arg0) {
			return vlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, and convertView is never reused.
			View view = inflater.inflate(R.layout.item_unit_process, parent, false);
			TextView Text_yes = (TextView) view.findViewById(R.id.tv_yes);
			VersionBean vb = vlist.get(position);

			Text_yes.setText(vb.name);
			return view;
		}
	}

	/**
	 * Fetches progress for unitId from the UNIT_PROCESS endpoint and fills each row, then the
	 * chart and completion text once all four rows have data.
	 */
	public class UnitProcessTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String jsessionid, URL;
		ProgressBar pb;
		int progress = 0;
		int progress1 = 0;
		int progress2 = 0;
		int progress3 = 0;
		UnitProcessBean udata;
		List<Integer> arraylist;

		public UnitProcessTask(Context con, String jid, ProgressBar pb) {
			super();
			c = con;
			URL = AppConstants.MAIN_URL
					+ HttpRequester.UNIT_PROCESS.getFileName();
			jsessionid = jid;
			this.pb = pb;
			arraylist = new ArrayList<Integer>();
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// unitId is read here, when the task runs, so a task started just before the user
			// changes units still loads whichever id the field holds at that moment.
			udata = JsonParser.getUnitProcess(jsessionid, URL, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			// Blanking first means a row with missing data shows empty instead of keeping the
			// previous unit's numbers.
			clearUnitProgress();
			// Anything but the exact string "true" leaves everything blank.
			if (udata != null && udata.success != null
					&& udata.success.equals("true")) {
				// /////////////CARD DETAILS////////////////////////
				if (udata.totalWord != null && udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0
						&& udata.cardTestPos != null
						&& udata.cardTestPos.length() > 0
						&& udata.cardScore != null
						&& udata.cardScore.length() > 0
						&& udata.cardNum != null && udata.cardNum.length() > 0) {
					// A row is filled only when its total is non-zero and every field it uses is
					// non-empty. A non-numeric string reaching Integer.valueOf throws
					// NumberFormatException.
					tv_card.setText(udata.cardScore
							+ c.getResources().getString(R.string.points));
					tv_card_number.setText(udata.cardNum
							+ c.getResources().getString(R.string.time));
					// Integer percentage, capped at 100: cardTestPos 7 of totalWord 20 gives 700 /
					// 20 = 35%, and 25 of 20 gives 125, shown as 100%.
					int p = Integer.valueOf(udata.cardTestPos) * 100
							/ Integer.valueOf(udata.totalWord);
					if (p >= 100) {
						p = 100;
					}
					tv_card_percentage.setText(p + "%");
					pb_card.setMax(Integer.valueOf(udata.totalWord));
					pb_card.setProgress(Integer.valueOf(udata.cardTestPos));
					progress = Integer.valueOf(udata.cardTestPos);
					// arraylist collects positions in the order card, spell, listen, then test or
					// look-picture, and only for rows that passed their checks.
					arraylist.add(progress);
				}
				// ////////////////SPELL DETAILS/////////////////////////////
				if (udata.spellTotal != null && udata.spellTotal.length() > 0
						&& Integer.valueOf(udata.spellTotal) != 0
						&& udata.spellPos != null
						&& udata.spellPos.length() > 0
						&& udata.cardTestScore != null
						&& udata.cardTestScore.length() > 0
						&& udata.cardTestNum != null
						&& udata.cardTestNum.length() > 0) {
					// The spell row shows cardTestScore and cardTestNum and measures spellPos
					// against spellTotal.
					tv_spell.setText(udata.cardTestScore
							+ c.getResources().getString(R.string.points));
					tv_spell_number.setText(udata.cardTestNum
							+ c.getResources().getString(R.string.time));
					int p1 = Integer.valueOf(udata.spellPos) * 100
							/ Integer.valueOf(udata.spellTotal);
					if (p1 >= 100) {
						p1 = 100;
					}
					tv_spell_percentage.setText(p1 + "%");
					pb_spelling.setMax(Integer.valueOf(udata.spellTotal));
					pb_spelling.setProgress(Integer.valueOf(udata.spellPos));
					progress1 = Integer.valueOf(udata.spellPos);
					arraylist.add(progress1);
				}
				if (udata.totalWord != null && udata.totalWord.length() > 0
						&& Integer.valueOf(udata.totalWord) != 0
						&& udata.listenPos != null
						&& udata.listenPos.length() > 0
						&& udata.listenScore != null
						&& udata.listenScore.length() > 0
						&& udata.listenNum != null
						&& udata.listenNum.length() > 0) {
					tv_listen.setText(udata.listenScore
							+ c.getResources().getString(R.string.points));
					tv_listen_number.setText(udata.listenNum
							+ c.getResources().getString(R.string.time));
					int p2 = Integer.valueOf(udata.listenPos) * 100
							/ Integer.valueOf(udata.totalWord);
					if (p2 >= 100) {
						p2 = 100;
					}
					tv_listen_percentage.setText(p2 + "%");
					pb_listen.setMax(Integer.valueOf(udata.totalWord));
					pb_listen.setProgress(Integer.valueOf(udata.listenPos));
					progress2 = Integer.valueOf(udata.listenPos);
					arraylist.add(progress2);
				}
				// Uses the same gradeCategory test as resetUI, so the fourth row filled is the one
				// left visible.
				if ("3".equalsIgnoreCase(gradeCategory)) {
					if (udata.totalTest != null
							&& udata.totalTest.length() > 0
							&& Integer.valueOf(udata.totalTest) != 0
							&& udata.testPos != null
							&& udata.testPos.length() > 0
							&& udata.spellScore != null
							&& udata.spellScore.length() > 0
							&& udata.spellNum != null
							&& udata.spellNum.length() > 0
							&& Integer.valueOf(udata.totalTest) != 0) {
						// The test row shows spellScore and spellNum and measures testPos against
						// totalTest.
						tv_test.setText(udata.spellScore
								+ c.getResources().getString(R.string.points));
						tv_test_number.setText(udata.spellNum
								+ c.getResources().getString(R.string.time));
						int p3 = Integer.valueOf(udata.testPos) * 100
								/ Integer.valueOf(udata.totalTest);
						if (p3 >= 100) {
							p3 = 100;
						}
						tv_test_percentage.setText(p3 + "%");
						pb_test.setMax(Integer.valueOf(udata.totalTest));
						pb_test.setProgress(Integer.valueOf(udata.testPos));
						progress3 = Integer.valueOf(udata.testPos);
						arraylist.add(progress3);
					}
				} else {
					if (udata.totalWord != null
							&& udata.totalWord.length() > 0
							&& Integer.valueOf(udata.totalWord) != 0
							&& udata.wordImgPos != null
							&& udata.wordImgPos.length() > 0
							&& udata.wordImgScore != null
							&& udata.wordImgScore.length() > 0
							&& udata.wordImgNum != null
							&& udata.wordImgNum.length() > 0
							&& Integer.valueOf(udata.totalWord) != 0) {
						tv_look_picture.setText(udata.wordImgScore
								+ c.getResources().getString(R.string.points));
						tv_look_picture_number.setText(udata.wordImgNum
								+ c.getResources().getString(R.string.time));
						int p3 = Integer.valueOf(udata.wordImgPos) * 100
								/ Integer.valueOf(udata.totalWord);
						if (p3 >= 100) {
							p3 = 100;
						}
						tv_look_picture_percentage.setText(p3 + "%");
						pb_look_picture.setMax(Integer.valueOf(udata.totalWord));
						pb_look_picture.setProgress(Integer
								.valueOf(udata.wordImgPos));
						progress3 = Integer.valueOf(udata.wordImgPos);
						arraylist.add(progress3);
					}
				}
				
				Resources r = mContext.getResources();
				float a0=0,a1=0,a2=0,a3=0,percentage;
				int divide_value = 4;
				Collection<FitChartValue> values = new ArrayList<FitChartValue>();
				// The chart and completion text are filled only when all four rows passed their
				// checks; otherwise they stay as clearUnitProgress left them.
				if (arraylist.size()==4) {


				// Index i matches the order rows were added: 0 card over totalWord, 1 spell over
				// spellTotal, 2 listen over totalWord, 3 test or look-picture. Each segment is its
				// percentage divided by 4, so the four segments together span at most the full
				// 0–100 ring.
				for (int i = 0; i < arraylist.size(); i++) {
					if (i == 0) {
						a0 = (arraylist.get(i) * 100.0F)
								/Integer.valueOf(udata.totalWord);
						float b0 = a0 / divide_value;
						values.add(new FitChartValue(b0, r
								.getColor(R.color.chart_value_1)));
					} else if (i == 1) {
						a1 = (arraylist.get(i) * 100.0F)
								/ Integer.valueOf(udata.spellTotal);
						float b1 = a1 / divide_value;
						values.add(new FitChartValue(b1, r
								.getColor(R.color.blue_sky)));
					} else if (i == 2) {
						a2 = (arraylist.get(i) * 100.0F)
								/ Integer.valueOf(udata.totalWord);
						float b2 = a2 / divide_value;
						values.add(new FitChartValue(b2, r
								.getColor(R.color.orange_match)));
					} else if (i == 3) { 
						if ("3".equalsIgnoreCase(gradeCategory)) {
							a3 = (arraylist.get(i) * 100.0F)
									/ Integer.valueOf(udata.totalTest);
						} else {
							a3 = (arraylist.get(i) * 100.0F)
									/ Integer.valueOf(udata.totalWord);
						}
						float b3 = a3 / divide_value;
						values.add(new FitChartValue(b3, r
								.getColor(R.color.purple_text)));
					}
				}
				// Worked case: card 50, spell 100, listen 25 and picture 0 make segments 12.5, 25,
				// 6.25 and 0, and percentage 175 / 4 = 43.75, shown rounded as 44%.
				percentage = (a0 + a1 + a2 + a3) / 4 ;
				fitChart.setMinValue(0f);
				fitChart.setMaxValue(100f);

				fitChart.setValues(values);
				tv_completion.setText(finished + " " + (Math.round(percentage))
						+ "%");
				}
			}
		}
	}

	/**
	 * Clears every progress row, the chart and the completion figure before a unit's data is shown.
	 */
	private void clearUnitProgress() {
		TextView[] texts = { tv_card, tv_card_number, tv_card_percentage,
				tv_spell, tv_spell_number, tv_spell_percentage, tv_listen,
				tv_listen_number, tv_listen_percentage, tv_test,
				tv_test_number, tv_test_percentage, tv_look_picture,
				tv_look_picture_number, tv_look_picture_percentage,
				tv_completion };
		for (TextView t : texts) {
			t.setText("");
		}
		// Only progress is reset; each bar keeps its old max until a valid row sets both again.
		ProgressBar[] bars = { pb_card, pb_spelling, pb_listen, pb_test,
				pb_look_picture };
		for (ProgressBar b : bars) {
			b.setProgress(0);
		}
		fitChart.setValues(new ArrayList<FitChartValue>());
	}

	/**
	 * Shared unit id, starting as "". UnitListTask and the spinner listener write it on the UI
	 * thread; UnitProcessTask reads it in the background.
	 */
	String unitId = "";

	/**
	 * Posts the chosen unit id with the session to the UPDATE_UNIT endpoint; nothing in the dialog
	 * changes on the result.
	 */
	public class Submit_unit extends AsyncTask<Void, Void, Void> {
		Context c;
		String jsessionid, vId, responsestring, URL;

		public Submit_unit(Context con, String SessionID, String vid) {
			c = con;
			URL = AppConstants.MAIN_URL + HttpRequester.UPDATE_UNIT.getFileName();
			jsessionid = SessionID;
			vId = vid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			responsestring = JsonParser.postunit(URL, jsessionid, vId);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Default user's termId, written by the ListClassNameTask constructor and matched against the
	 * fetched terms.
	 */
	String m_id = "";
	/**
	 * Fetches the term list for the default user's versionId and shows the name of the term whose
	 * id equals m_id in tv_versionName.
	 */
	public class ListClassNameTask extends AsyncTask<Void, Void, Void> {

		Context c;
		DBHelper db;
		String vid;
		String jsessionid, URL;
		String responsestring;
		List<VersionBean> list;

		public ListClassNameTask(Context con, String jid) {
			c = con;
			URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
			jsessionid = jid;
			db = DBHelper.getInstance(mContext);
			db.open();
			vid = db.getUser_default().versionId;
			m_id = db.getUser_default().termId;
			db.close();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			list = JsonParser.getlistTerm(jsessionid, vid);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (list != null && list.size() > 0) {
				// With an empty m_id the label is left as the layout sets it.
				if (m_id.length() >= 1) {
					tv_versionName.setVisibility(View.VISIBLE);
					int i = 0;
					// Keeps the last matching index, so m_id "t2" in terms t1, t2, t3 gives 1;
					// with no match i stays 0 and the first term's name is shown.
					for (int z = 0; z < list.size(); z++) {
						VersionBean db = list.get(z);
						if (db.id.equals(m_id)) {
							i = z;
						}
					}
					VersionBean db = (VersionBean) list.get(i);
					tv_versionName.setText(db.name);
				}
			}
		}
	}

	/**
	 * onUnitProcessEnd runs after the dialog closes through new_cancel or onBackPressed;
	 * onPendingTransition runs after a continue button has started its activity and closed the
	 * dialog.
	 */
	public interface OnUnitProcessListener {
		
		void onUnitProcessEnd();
		
		void onPendingTransition();
	}
	
	/**
	 * Overwritten in new_create from the default user; "3" selects the test row and its totalTest
	 * divisor, and any other value selects the look-picture row.
	 */
	String gradeCategory = "1";// 1 or 3
}
