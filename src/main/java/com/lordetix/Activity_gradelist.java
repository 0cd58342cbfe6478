/*
 * Loads a list of entries from the server and lets the user pick one, then pushes that choice
 * through a chain of network tasks before opening Activity_home. onCreate reads the user's name
 * from DBHelper, the session id from the SESSION preferences and the version, grade and term ids
 * from the intent extras, then starts ListVersionTask, which fills textbox_Adapter. Tapping a row
 * saves its id as the default termId and starts SubmitVersionTask, SubmitGradeTask and
 * SubmitGradeCategory in that order, each launched from the previous one's onPostExecute. The
 * shared fields pos and flag carry the highlighted row and a one-tap guard between the adapter and
 * the tasks.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_gradelist extends ActivityBase{
	/**
	 * Kept so the anonymous click listener and the inner tasks can reach DBHelper with the
	 * activity as context.
	 */
	Context cnx = this;
	private LayoutInflater inflater;
	RelativeLayout rlayout;
	/**
	 * Read from the "jid" key of the SESSION preferences in onCreate and handed to every network
	 * task; empty if no value was stored.
	 */
	String sessionid = "";


	LinearLayout linear_flash, linear_match, linear_spell, linear_test;
	TextView tv_level, tv_username;
	ImageView img_profile;
	ListView list_textbox;
	/**
	 * Extras from the launching intent; each stays null when the intent has no extras or lacks
	 * that key. pos holds the id of the row drawn as selected.
	 */
	String m_vId = null, m_GId = null, ifClassUser = null,
			reTermId = null, gradeId = null, pos = "", username = "";
	TextView text_choose;
	textbox_Adapter adapter;
	ProgressBar progressBar_text;
	/**
	 * One-tap guard: 0 lets a row click start the submit chain, and the click raises it to 1 so
	 * further taps do nothing until onStop sets it back to 0.
	 */
	int flag =0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();

		// The screen body is inflated into the base class's wrapper layout, so the header, back
		// button and bottom bar belong to ActivityBase and are only shown or hidden here.
		rlayout = (RelativeLayout) inflater.inflate(R.layout.activity_textbox,
				null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText(getResources().getString(
				R.string.Activity_gradelist_version));
		list_textbox = (ListView) findViewById(R.id.list_review);
		text_choose = (TextView) findViewById(R.id.text_choose);
		tv_level = (TextView) findViewById(R.id.text_level_text);
		tv_username = (TextView) findViewById(R.id.text_username_text);
		progressBar_text = (ProgressBar) findViewById(R.id.progressBar_text);
		tv_level.setText(getResources().getString(
				R.string.Activity_gradelist_version));
		text_choose.setText(getResources().getString(
				R.string.Activity_gradelist_Select_version));
		imageViewback.setVisibility(View.VISIBLE);
		imageViewinfo.setVisibility(View.INVISIBLE);
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		// Only the real name is needed; it is shown only when non-empty, so a missing name leaves
		// the label's layout text in place.
		username = db.getUser().realName;
		db.close();
	
		SharedPreferences mPreferences = getSharedPreferences(
				"SESSION", 0);
		sessionid = mPreferences.getString("jid", "");
		
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			m_vId = (String) intent.getExtras().getString("vid");
			ifClassUser =(String) intent.getExtras().getString("ifClassUser");
			reTermId = (String) intent.getExtras().getString("reTermId");
			gradeId = (String) intent.getExtras().getString("gradeId");
			m_GId = (String) intent.getExtras().getString("Gid");
		
		}
		if (username != null && username.length() > 0) {
			tv_username.setText(username);
		}
		// Started once per creation; the list view stays empty until its onPostExecute binds the
		// adapter.
		new ListVersionTask(this, sessionid).execute();

	}

	public void onResume() {
		super.onResume();
		

	}

	@Override
	public void onPause() {

		super.onPause(); // 执行父类的onPause()

	}

	@Override
	protected void onStop() {
	
		// Resetting the guard means a tap after the user leaves and returns to this screen can
		// start the submit chain again.
		flag=0;
		super.onStop();
	}


	/**
	 * Binds the fetched entries to rows that show a name and a radio image; the radio state
	 * depends on the activity's pos field, not on the adapter.
	 */
	public class textbox_Adapter extends BaseAdapter {
		Activity context;
		List<VersionBean> vlist;

		public textbox_Adapter(Activity_gradelist activity_review,
				List<VersionBean> list) {
			this.context = activity_review;
			this.vlist = list;
		}

	

		@Override
		public int getCount() {
			return vlist.size();
		}

		@Override
		public Object getItem(int position) {
			return vlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so only positions identify rows.
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on each call and convertView is ignored, which is why the
			// ViewHolder lint warning is suppressed.
			View view = (View) vi.inflate(R.layout.item_textbox, parent, false);
			final ImageView img_radio = (ImageView) view
					.findViewById(R.id.img_radio);
			final TextView Text_yes = (TextView) view
					.findViewById(R.id.Text_yes);

			final VersionBean vb = vlist.get(position);
			// The recommended suffix is appended only when the intent supplied a reTermId equal to
			// this row's id; for example reTermId "5" marks only the row whose id is "5".
			if (reTermId != null && reTermId.length() > 0) {
				if (reTermId.equals(vb.id)) {
					Text_yes.setText(vb.name
							+ getResources().getString(
									R.string.Activity_gradelist_recommended));
				} else {
					Text_yes.setText(vb.name);
				}
			} else {
				Text_yes.setText(vb.name);
			}

			// 默认选中
			if (pos != null && pos.length() > 0) {

				// When pos is empty neither image is set, so rows keep whatever radio image the
				// item layout defines.
				if (pos.equalsIgnoreCase((vb.id) + "")) {
					img_radio.setImageResource(R.drawable.radio_selected);
				} else {
					img_radio.setImageResource(R.drawable.radio_circle);
				}

			}

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (flag==0) {
						flag ++;
						// Setting pos and then notifying redraws every row, moving the selected
						// radio to the tapped one before the network work starts.
						pos = (vb.id) + "";
						textbox_Adapter.this.notifyDataSetChanged();
						DBHelper db = DBHelper.getInstance(cnx);
						db.open();
						// The stored default user gets the tapped id as its termId and is written
						// back, so ListVersionTask preselects this row next time.
						LoginBean data = db.getUser_default();
						String gId = (String) vlist.get(position).id;
						data.termId = gId;
						db.add_default(data);
						db.close();
						// An intent-supplied version id wins; otherwise the version saved with the
						// default user is used.
						String vId = (m_vId != null && m_vId.length() > 0) ? m_vId
								: data.versionId;

						new SubmitVersionTask(context, sessionid, vId, gId, vb)
								.execute();
					}
				
				}

			});
			return view;
		}

	}

	// 加载列表并读取默认选中项
	public class ListVersionTask extends android.os.AsyncTask<Void, Void, Void> {
		/**
		 * The constructor runs on the calling thread and reads the database there, so vid and pos
		 * are set before doInBackground runs.
		 */
		Context context;
		String URL;
		String jsessionid, responsestring;
		List<VersionBean> list;
		DBHelper db;
		String vid;

		public ListVersionTask(Context context, String jsessionid) {
			super();
			this.context = context;
			this.URL = AppConstants.MAIN_URL
					+ HttpRequester.LOAD_USER.getFileName();
			this.jsessionid = jsessionid;
			db = DBHelper.getInstance(Activity_gradelist.this);
			db.open();
			if (m_vId != null && m_vId.length() > 0) {
				vid = m_vId;
			} else {
				vid = db.getUser_default().versionId;
			}
			// pos comes from the stored default termId, which is what gives the list an initially
			// selected row.
			pos = db.getUser_default().termId;
			db.close();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar_text.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread; the result is only read in onPostExecute.
			list = JsonParser.getlistTerm(jsessionid, vid);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_text.setVisibility(View.GONE);
			// A null or empty list is treated as a lost session: the user is sent to
			// Activity_login with "otherLogin", and the clear-task flags drop this screen from the
			// back stack.
			if (list != null && list.size() > 0) {
				adapter = new textbox_Adapter(Activity_gradelist.this, list);
				list_textbox.setAdapter(adapter);
			} else {
				Intent intent = new Intent(Activity_gradelist.this,
						Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}

		}
	}

	
	/**
	 * First step of the submit chain: posts the chosen version id and, unless the server replies
	 * "otherLogin", starts SubmitGradeTask with the same term id and entry.
	 */
	public class SubmitVersionTask extends
			AsyncTask<Void, Void, Void> {
		String URL, jsessionid, responsestring, gId;
		Context context;
		VersionBean vb;
		String vId;

		public SubmitVersionTask(Context context, String jsessionid, String vId,
				String gId, VersionBean vb) {
			super();
			this.context = context;
			this.URL = AppConstants.MAIN_URL
					+ HttpRequester.UPDATE_VERSION.getFileName();
			this.jsessionid = jsessionid;
			this.vId = vId;
			this.gId = gId;
			this.vb = vb;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			responsestring = JsonParser.postVersion(URL, jsessionid, vId);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			// The reply "otherLogin" stops the chain and goes to the login screen; any other reply
			// continues to the grade step.
			if (responsestring.equals("otherLogin")) {
				Intent intent = new Intent(Activity_gradelist.this,
						Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			} else {

				new SubmitGradeTask(context, sessionid, gId, vb).execute();
			}
		}
	}

	/**
	 * Second step: posts the term id together with a grade id and always starts
	 * SubmitGradeCategory afterwards, whatever the reply.
	 */
	public class SubmitGradeTask extends
			android.os.AsyncTask<Void, Void, Void> {
		String URL, jsessionid, responsestring, gId, grade;
		Context context;
		VersionBean vb;

		public SubmitGradeTask(Context context, String jsessionid, String gId,
				VersionBean vb) {
			super();
			this.context = context;
			this.URL = AppConstants.MAIN_URL
					+ HttpRequester.UPDATE_TERMS.getFileName();
			this.jsessionid = jsessionid;
			this.gId = gId;
			this.vb = vb;
			// m_GId is used unless it is null or the literal text "null"; in both of those cases
			// gradeId from the intent is sent instead.
			if (m_GId != null) {
				if (!(m_GId.equals("null"))) {
					grade = m_GId;
				} else {
					grade = gradeId;
				}
			} else {
				grade = gradeId;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			responsestring = JsonParser.postTerm(URL, jsessionid, gId, grade);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			new SubmitGradeCategory(context, sessionid, vb).execute();
		}
	}
	// 获取默认版本信息并进入主界面
	public class SubmitGradeCategory extends
			android.os.AsyncTask<Void, Void, Void> {
		/**
		 * Last step: fetches the default unit and grade category, stores them and opens the home
		 * screen.
		 */
		String URL, jsessionid;
		Context context;

		LoginBean ldata;
		VersionBean vb;

		public SubmitGradeCategory(Context context, String jsessionid,
				VersionBean vb) {
			super();
			this.context = context;
			this.URL = AppConstants.MAIN_URL
					+ HttpRequester.GET_DEFAULT_VTU.getFileName();
			this.jsessionid = jsessionid;
			this.vb = vb;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... args) {
			ldata = JsonParser.get_default_VTU(jsessionid, URL);

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			// Without a connection only a toast is shown and this screen stays open; with one,
			// ldata from doInBackground is used.
			if (!NetWorkUtils.hasInternet(Activity_gradelist.this)) {
				showToast(getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG);
			} else {
				DBHelper db = DBHelper.getInstance(cnx);
				db.open();
				LoginBean data = db.getUser_default();
				// The unit and category are copied onto the default user record before the
				// database is closed.
				data.unitId = ldata.unitId;
				data.gradeCategory = ldata.gradeCategory;
				db.deletedefault(ldata);
				db.close();

				// ——————————————进入主界面——————————————
				SimpleDateFormat formatter = new SimpleDateFormat(
						AppConstants.Time_format);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				try {
					// Formatting the current time and parsing it back keeps only the precision of
					// AppConstants.Time_format, so the time in milliseconds is cut to that
					// precision.
					long OperationStarttime = formatter.parse(str).getTime();
					long Starttime = AppConstants.OperationStarttime;
					// The end time is one minute (60000 ms) before that truncated current time.
					long endtime = OperationStarttime - 60000;
					// 各条件满足后先提交时间
					SharedPreferences mUserPreferences = getSharedPreferences(
							"SESSION", MODE_PRIVATE);

					// Read again from preferences under the same key; this local shadows the
					// activity field only inside this block.
					String sessionid = mUserPreferences.getString(
							"jid", "");
					Submittime(Starttime, endtime, "NOnew",
							OperationStarttime,
							AppConstants.username, sessionid);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The chosen entry and the activity's session id go to Activity_home, and the
				// clear-task flags make the home screen the new root.
				Intent i = new Intent(Activity_gradelist.this,
						Activity_home.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra("data", vb);
				i.putExtra("sessionid", sessionid);
				startActivity(i);

				// The global dialog switch is turned off before this screen finishes.
				AppConstants.boolean_dialog_switch = false;
				finish();
			}
		}
	}

}
