package com.lordetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.learntime.MemoryTimeTask;
import module.user.JsonParser;
import module.user.ModuleTime;

/**
 * Frame of most screens (layout activity_base): a header bar, the content area
 * RelativeLayoutwrapper that subclasses fill, a bottom tab bar and two overlays. Also the
 * study-time start (serverStarttimeTask), the app-time upload (Submittime) and logout.
 */
public class ActivityBase extends Activity {

	public LinearLayout LinearLayoutheader, ll_right, lin_bottom, progressBar;
	public RelativeLayout RelativeLayoutwrapper;
	public ImageView imageViewback, imageViewclose, imageViewinfo, iv_unitprocess;
	public ImageView iv_sound, iv_play, iv_random, iv_star;
	public TextView textViewheader, textViewleft, textViemastered;
	public Chronometer focus;
	public View line_bottom, home_background;
	public ImageView img_learning, img_memory, img_reading, img_aboutme;
	public TextView text_learning, text_achieve, text_reading, text_aboutme;
	protected String language;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		LinearLayoutheader = (LinearLayout) findViewById(R.id.LinearLayoutheader);
		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		// The header's back closes the screen unless the screen sets its own listener.
		imageViewback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textViewleft = (TextView) findViewById(R.id.textViewleft);
		focus = (Chronometer) findViewById(R.id.focus);
		textViewheader = (TextView) findViewById(R.id.textViewheader);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_random = (ImageView) findViewById(R.id.iv_random);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		textViemastered = (TextView) findViewById(R.id.textViemastered);
		iv_unitprocess = (ImageView) findViewById(R.id.imageViewUnitProcess);
		imageViewinfo = (ImageView) findViewById(R.id.imageViewinfo);
		imageViewclose = (ImageView) findViewById(R.id.imageViewclose);
		RelativeLayoutwrapper = (RelativeLayout) findViewById(R.id.RelativeLayoutwrapper);
		line_bottom = findViewById(R.id.line_bottom);
		lin_bottom = (LinearLayout) findViewById(R.id.lin_bottom);
		img_learning = (ImageView) findViewById(R.id.img_learning);
		text_learning = (TextView) findViewById(R.id.text_learning);
		img_memory = (ImageView) findViewById(R.id.img_memory);
		text_achieve = (TextView) findViewById(R.id.text_achieve);
		img_reading = (ImageView) findViewById(R.id.img_reading);
		text_reading = (TextView) findViewById(R.id.text_reading);
		img_aboutme = (ImageView) findViewById(R.id.img_aboutme);
		text_aboutme = (TextView) findViewById(R.id.text_aboutme);
		home_background = findViewById(R.id.boolean_dialog_switchs);
		progressBar = (LinearLayout) findViewById(R.id.progressBar);
	}

	/** One Toast, reused: a new message replaces the shown one. */
	protected void showToast(String msg, int length) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/** The short fade played on a tapped view. */
	static Animation startBlicking1() {
		Animation anim = new AlphaAnimation(1, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(200);
		anim.setRepeatCount(0);
		return anim;
	}

	@SuppressWarnings("deprecation")
	public void setLocale(String lang) {
		Configuration config = getResources().getConfiguration();
		config.locale = new Locale(lang);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/**
	 * Uploads the app-time span from Starttime to endtime when online (spans not longer than
	 * Operationshortesttime are dropped) and clears the app-time counters and saved rows.
	 */
	public void Submittime(final long Starttime, final long endtime, String type, long newtime, String name,
			final String sessionid) {
		if (!NetWorkUtils.hasInternet(this)) {
			return;
		}
		AppConstants.OperationStarttime = 0;
		AppConstants.Operationendtime = 0;
		AppConstants.OperationendtimeOK = 0;
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		db.deletAPP_TIME(AppConstants.username);
		final String unitid = db.getUser_default().unitId;
		db.close();
		if (endtime - Starttime > AppConstants.Operationshortesttime) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					JsonParser.Uploaddata_time(AppConstants.ID, "0", unitid, Starttime, endtime, sessionid,
							AppConstants.serverStarttime_home + "");
					return null;
				}
			}.execute();
		}
	}

	/** Asks to log out; yes uploads the app time and logs out. */
	public void alertLogout(String msg) {
		final Dialog d = new Dialog(this, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_outlogin);
		((TextView) d.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.app_name));
		((TextView) d.findViewById(R.id.tv_msg)).setText(msg);
		TextView confirm = (TextView) d.findViewById(R.id.tv_confirm);
		TextView cancel = (TextView) d.findViewById(R.id.tv_cancle);
		confirm.setText(getResources().getString(R.string.yes));
		cancel.setText(getResources().getString(R.string.no));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
				try {
					long now = formatter.parse(formatter.format(new Date())).getTime();
					Submittime(AppConstants.OperationStarttime, now, "NOnew", now, AppConstants.username,
							getSharedPreferences("SESSION", 0).getString("jid", ""));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				NetworkAnomaliesLogout();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/** Logs out at once: clears session, flags and stored user, and opens the login screen. */
	public void NetworkAnomaliesLogout() {
		AppConstants.boolean_dialog_switch = false;
		AppConstants.isRunning = false;
		AppConstants.boolean_handlerboo = false;
		AppConstants.dialog_review_Main = null;
		AppConstants.dialog_review_Main_biggest_progress = null;
		AppConstants.dialog_review_Main_finish = null;
		AppConstants.boolean_dialog_review_main = false;
		getSharedPreferences("SESSION", 0).edit().clear().commit();
		getSharedPreferences("RESTART", 0).edit().putBoolean("relogin", false).commit();
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		db.deleteAllTables();
		db.close();
		Intent i = new Intent(this, Activity_login.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("EXIT", true);
		startActivity(i);
		finish();
	}

	/**
	 * Fetches the server time as the start of a module session and stores an open ModuleTime row
	 * for it. home is "home" for the app start (module "0"), else "other".
	 */
	public class serverStarttimeTask extends AsyncTask<Void, Void, Void> {
		String home, moduleId;
		long serverStarttime;

		public serverStarttimeTask(String home, String moduleId) {
			this.home = home;
			this.moduleId = moduleId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			serverStarttime = serverTime();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			openModuleTime(ActivityBase.this, home, moduleId, serverStarttime);
		}
	}

	/** The server time from unlogin/getServerTimes, 0 when unknown. */
	static long serverTime() {
		String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes");
		if (json != null) {
			try {
				JSONObject jo = new JSONObject(json);
				if (jo.has("serverTimes")) {
					return jo.getLong("serverTimes");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Stores an open row (end and duration "0", state "0") for the module started at
	 * serverStarttime and keeps that start in AppConstants. Without a server time the first known
	 * start of any module is used; a start already stored for the module is moved on by one.
	 */
	static void openModuleTime(Context context, String home, String moduleId, long serverStarttime) {
		long[] known = {AppConstants.serverStarttime_home, AppConstants.serverStarttime1,
				AppConstants.serverStarttime2, AppConstants.serverStarttime3, AppConstants.serverStarttime4,
				AppConstants.serverStarttime5, AppConstants.serverStarttime6, AppConstants.serverStarttime7,
				AppConstants.serverStarttime8, AppConstants.serverStarttime9, AppConstants.serverStarttime10,
				AppConstants.serverStarttime11, AppConstants.serverStarttime12, AppConstants.serverStarttime13,
				AppConstants.serverStarttime14, AppConstants.serverStarttime17};
		for (int i = 0; i < known.length && serverStarttime == 0; i++) {
			serverStarttime = known[i];
		}
		DBHelper db = DBHelper.getInstance(context);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = moduleId;
		m.unitId = data.unitId;
		m.serverStartTime = "" + serverStarttime;
		m.endTime = "0";
		m.duration = "0";
		m.appVersion = AppConstants.appVersion;
		m.state = "0";
		if (db.GET_TABLE_MODULE_TIME(m) != 0) {
			serverStarttime++;
			m.serverStartTime = "" + serverStarttime;
		}
		db.SET_TABLE_MODULE_TIME(m);
		db.close();
		if (home.equals("home")) {
			AppConstants.serverStarttime_home = serverStarttime;
		} else {
			new MemoryTimeTask(context).ModifyTime(moduleId, serverStarttime);
		}
	}
}
