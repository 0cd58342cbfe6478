/*
 * Runs the vocabulary tab. On view creation it reads the session id and stored credentials,
 * prepares a private files directory, starts an unzip service and fetches TermAndMedals.json if it
 * is missing or empty. Whenever the tab becomes active with AppConstants.view_index equal to 2, a
 * chain of AsyncTasks runs in a fixed order, each started from the previous one's onPostExecute:
 * GetServerTime, LoginVocabulary, GetUserInfo, GetEncourage, GetWithChurch and finally
 * GetWordsKing. The tasks pass userId, gradeId, classId and currentServerTime to each other
 * through fields, so later requests depend on earlier ones having filled them. A shared load
 * dialog covers the first chain and is dismissed where the chain ends or stops early, while a
 * Timer sends a heartbeat every ten seconds after login and a looping MediaPlayer plays background
 * music according to the switch_bgvol preference.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obrora.MusicUtils;
import com.obrora.ScaleButton;
import com.obrora.UnzipService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.Umeng.UmengUtils;
import module.Vocabulary_Uploaddata.ModifyTime;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Vocabulary extends Fragment implements View.OnClickListener {
	private String TAG = "Fragment_Vocabulary";
	/**
	 * Preferences file SESSION: supplies the jid session value and the switch_bgvol flag, and
	 * receives vocabularyUserId after a successful login.
	 */
	private SharedPreferences userDetails;

	DBHelper db;
	/**
	 * Only the last entry of this list is used, and it supplies both username and password.
	 */
	List<LoginBean> credlist;

	/**
	 * Raw jid preference value. Requests send the second piece after splitting it on '=', so a
	 * stored JSESSIONID=abc sends abc.
	 */
	String jsessionid;
	/**
	 * Stays true until the first GetServerTime shows the load dialog, so later chains in the same
	 * instance run without showing it.
	 */
	private boolean isDialogFirst = true;

	/**
	 * Created lazily by loopPlayer(), and released and set to null whenever the tab is hidden or
	 * the fragment stops.
	 */
	private MediaPlayer loopPlayer;
	/**
	 * Set in onCreateView before DownLoadTermAndMedal starts, and written by that task from its
	 * background thread.
	 */
	private File termandmedalFile;
	LoginBean userdata;

	ScaleButton ib_vocabulary_match;
	ScaleButton ib_vocabulary_withchurch;
	private TextView tv_username, tv_schoolname, tv_classname;
	private ImageView iv_header_icon;
	private ImageView iv_vocabulary_match, iv_vocabulary_withchurch;


	/**
	 * isHaveMatch comes from the race windows checked in GetUserInfo, and isHaveWithChruch from
	 * the list length in GetWithChurch. Each mirrors the visibility of its indicator image.
	 */
	private boolean isHaveMatch = false, isHaveWithChruch = false;


	Context mContext;
	private ImageButton ib_switch_bgvol;

	String username;
	String password;
	private File mBaseFile;
	private Timer timer;

	/**
	 * Counts heartbeat ticks and is only incremented.
	 */
	private int heartCount = 0;
	/**
	 * Set when this fragment launches one of its own activities, so onPause keeps the heartbeat
	 * timer running. onResume clears it after restarting the chain.
	 */
	private boolean isOpenThisActivity = false;
	private Dialog loadDialog;

	ViewPager vp;
	TextView text_aboutme;// 关于我
	TextView text_reading;// 儿童阅读
	TextView text_achieve;// 我的成就
	TextView text_learning;// 同步学习
	TextView text_vocabulary;// 单词王
	ImageView img_aboutme;// 关于我图片
	ImageView img_reading;// 儿童阅读图片
	ImageView img_memory;// 我的成就图片
	ImageView img_learning;// 同步学习图片
	ImageView img_vocabulary;// 单词王图片

	public Fragment_Vocabulary() {
		mContext = getActivity();
	}

	/**
	 * Keeps references to the host's pager and tab views. When the system recreates a fragment it
	 * uses the no-argument constructor, so these fields are null in a recreated instance; the
	 * ValidFragment lint check is suppressed for this constructor.
	 */
	@SuppressLint("ValidFragment")
	public Fragment_Vocabulary(ViewPager vp, TextView text_aboutme,
						   TextView text_reading, TextView text_achieve,
						   TextView text_learning, TextView text_vocabulary, ImageView img_aboutme,
						   ImageView img_reading, ImageView img_memory, ImageView img_learning,
						   ImageView img_vocabulary) {
		this.vp = vp;
		this.text_aboutme = text_aboutme;
		this.text_reading = text_reading;
		this.text_achieve = text_achieve;
		this.text_learning = text_learning;
		this.text_vocabulary = text_vocabulary;
		this.img_aboutme = img_aboutme;
		this.img_reading = img_reading;
		this.img_memory = img_memory;
		this.img_learning = img_learning;
		this.img_vocabulary = img_vocabulary;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vocabulary, container, false);
		mContext = getActivity();
		// An absent jid gives an empty string here.
		userDetails = getActivity().getSharedPreferences("SESSION",
				Context.MODE_PRIVATE);
		jsessionid = userDetails.getString("jid", "");
		db = DBHelper.getInstance(getActivity());
		db.open();
		// The getUser record supplies the avatar path used later in GetUserInfo. Its username is
		// replaced below when a stored credential exists.
		userdata = db.getUser();
		username = db.getUser().username;

		credlist = db.getCredential();
		// The entry at index size-1 wins. With a null or empty list, password stays null and
		// username keeps the getUser value.
		if (credlist != null && credlist.size() > 0) {
			username = credlist.get(credlist.size() - 1).username;
			password = credlist.get(credlist.size() - 1).password;
		}

		// All database reads are finished here, and nothing later in this class uses db.
		db.close();

		iv_header_icon = (ImageView) view.findViewById(R.id.iv_header_icon);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_schoolname = (TextView) view.findViewById(R.id.tv_schoolname);
		tv_classname = (TextView) view.findViewById(R.id.tv_classname);

		ib_vocabulary_match = (ScaleButton) view
				.findViewById(R.id.ib_vocabulary_match);
		ib_vocabulary_withchurch = (ScaleButton) view
				.findViewById(R.id.ib_vocabulary_withchurch);
		iv_vocabulary_match = (ImageView) view
				.findViewById(R.id.iv_vocabulary_match);
		iv_vocabulary_withchurch = (ImageView) view.findViewById(R.id.iv_vocabulary_withchurch);


		ib_switch_bgvol = (ImageButton) view.findViewById(R.id.ib_switch_bgvol);

		ib_vocabulary_match.setOnClickListener(this);
		ib_vocabulary_withchurch.setOnClickListener(this);

		ib_switch_bgvol.setOnClickListener(this);
		// The switch defaults to on when the preference has never been written, the same default
		// that onClick and loopPlayer use.
		boolean switch_bgvol = userDetails.getBoolean("switch_bgvol", true);
		if (switch_bgvol) {
			ib_switch_bgvol.setBackgroundResource(R.drawable.switch_bgvol_open);
		} else {
			ib_switch_bgvol
					.setBackgroundResource(R.drawable.switch_bgvol_close);
		}
		// mkdir creates only the last directory level, which is enough because the app's files
		// directory already exists.
		mBaseFile = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator + "lordetix");
		if (!mBaseFile.exists()) {
			mBaseFile.mkdir();
		}
       //删除旧的 musicWord 目录
		if (mBaseFile.exists()) {
			// The old musicWord tree is deleted on its own thread, so a large tree does not hold
			// up view creation.
			new deleteDir(new File(mBaseFile, "musicWord")).start();
		}
		// UnzipService receives the base directory as outputDirectory and is started on every view
		// creation.
		Intent intent = new Intent(getActivity(), UnzipService.class);
		intent.putExtra("outputDirectory", mBaseFile.getAbsolutePath());
		mContext.startService(intent);

		// The dialog is only built here. GetServerTime shows it on the first chain.
		loadDialog = DialogUtils.showLoadDialog(mContext);

		String termandmedalspath = mBaseFile.getAbsolutePath()
				+ "/TermAndMedals.json";
		termandmedalFile = new File(termandmedalspath);
		if (!termandmedalFile.exists() || termandmedalFile.length() == 0) {
			try {
				// The empty file is created before the download starts. A later onCreateView
				// downloads again while the file is still empty.
				termandmedalFile.createNewFile();
				// The task writes into the same File object from a background thread. If
				// createNewFile throws, no download starts during this view creation.
				new DownLoadTermAndMedal().execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return view;
	}

	/**
	 * Inflated root view. setUserVisibleHint checks it for null because the hint can arrive before
	 * onCreateView.
	 */
	View view;

	@Override
	public void onClick(View view) {
		// The click sound plays for every click, including clicks that then stop at the network
		// check.
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (view.getId()) {


			case R.id.ib_switch_bgvol:
				// The stored value is the state before this click. The code shows the opposite
				// state, starts or pauses the music to match, and then writes the inverted value.
				boolean switch_bgvol = userDetails.getBoolean("switch_bgvol", true);
				if (!switch_bgvol) {// switch_bgvol==false 界面背景为开启状态
					ib_switch_bgvol
							.setBackgroundResource(R.drawable.switch_bgvol_open);
					// Music resumes only if a player exists, which means the tab was shown and has
					// not since been hidden or stopped.
					if (loopPlayer != null && !loopPlayer.isPlaying()) {
						loopPlayer.start();
					}
				} else {// switch_bgvol==true 界面背景为关闭状态
					ib_switch_bgvol
							.setBackgroundResource(R.drawable.switch_bgvol_close);
					if (loopPlayer != null && loopPlayer.isPlaying()) {
						loopPlayer.pause();
					}
				}
				SharedPreferences.Editor edit = userDetails.edit();
				edit.putBoolean("switch_bgvol", !switch_bgvol);
				edit.commit();
				break;
			case R.id.ib_vocabulary_match:
				// Without network only a toast is shown and no activity starts.
				if (!NetWorkUtils.hasInternet(mContext)) {
					Toast.makeText(mContext,
							getResources().getString(R.string.Please_check_network),
							Toast.LENGTH_LONG).show();
					break;
				}
				Intent intent_matchHome = new Intent(mContext,
						Activity_Vocabulary_MatchHome.class);
				// userId is 0 until LoginVocabulary succeeds, because that task is the only place
				// that assigns it.
				intent_matchHome.putExtra("userId", userId);

				mContext.startActivity(intent_matchHome);
				// Marks the launch so that onPause leaves the heartbeat running while the match
				// screen is on top.
				isOpenThisActivity = true;
				break;
			case R.id.ib_vocabulary_withchurch:
				if (!NetWorkUtils.hasInternet(mContext)) {
					Toast.makeText(mContext,
							getResources().getString(R.string.Please_check_network),
							Toast.LENGTH_LONG).show();
					break;
				}
				Intent intent_withchurchHome = new Intent(mContext,
						Activity_Vocabulary_WithchurchHome.class);
				intent_withchurchHome.putExtra("userId", userId);
				// gradeId and classId come from GetUserInfo and stay 0 if that response did not
				// carry them.
				intent_withchurchHome.putExtra("gradeId", gradeId);
				intent_withchurchHome.putExtra("classId", classId);
				mContext.startActivity(intent_withchurchHome);
				isOpenThisActivity = true;
				break;
		}
	}

	/**
	 * Server clock value from GetServerTime that GetUserInfo compares with race windows. It keeps
	 * its last value, 0 at first, when the request fails.
	 */
	private long currentServerTime;
	/**
	 * Filled in order: userId by LoginVocabulary, then gradeId and classId by GetUserInfo. Later
	 * requests and launched activities read them.
	 */
	private int userId;
	private int gradeId, classId;

	@Override
	public void onResume() {
		super.onResume();
		// With no network only a toast appears, and music, timer and chain are left as they were.
		if (!NetWorkUtils.hasInternet(mContext)) {
			Toast.makeText(mContext,
					getResources().getString(R.string.Please_check_network),
					Toast.LENGTH_LONG).show();
		} else {
			// The chain, the music restart and the flag reset happen only while
			// AppConstants.view_index is 2.
			if (AppConstants.view_index == 2) {
				ModifyTime.Modify_time();
				new GetServerTime().execute();
				loopPlayer();
				isOpenThisActivity = false;

			}
		}
	}

	private void heartMethod() {
		// A cancelled Timer cannot be scheduled again, so any previous timer is cancelled and
		// replaced. Every successful login calls this method, and this keeps a single heartbeat
		// running.
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {

			}
		}
		timer = new Timer();
		// The first tick runs at once and later ticks every 10000 ms, for example at 0, 10 and 20
		// seconds. Each tick starts a new HeartTask from the timer thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				heartCount++;
				new HeartTask().execute();
			}
		}, 0, 10000);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// If the hint arrives before the view exists or while the fragment is detached,
			// nothing runs.
			if (view == null || !isAdded()) {
				return;
			}
			// Unlike onResume, this path starts the chain without checking the network first.
			if (AppConstants.view_index == 2) {
				ModifyTime.Modify_time();
				new GetServerTime().execute();
			}
			UmengUtils.to_word_competition(getActivity());
			isShow();
			loopPlayer();
		} else {
			// Hiding the tab calls ModifyTime.calculate_time, pairing with the Modify_time call
			// made when the tab is shown. It then releases the player and cancels the heartbeat
			// timer.
			ModifyTime.calculate_time();
			if (loopPlayer != null) {
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				// release frees the native player, and the field is nulled so loopPlayer() builds
				// a new one next time.
				loopPlayer.release();
				loopPlayer = null;
			}
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Dismisses only a dialog that is showing, so the several exit points of the chain can call it
	 * without checking first.
	 */
	private void dismissLoadDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	// 2秒钟之后设置 Banned_click
	private void isShow() {
		// The Handler binds to the calling thread's looper, which is the main thread here, so the
		// flag is set there 2000 ms later. No handle is kept, so the post cannot be cancelled.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AppConstants.Banned_click = true;

			}
		}, 2000);
	}

	/**
	 * Builds an award dialog that only tv_receive can close. Its width is 84 percent of the
	 * screen, for example 0.84 × 1080 = 907 pixels, and is set only while the fragment is
	 * attached, because getResources needs a host.
	 */
	public void showAwardDiloag(String stagepropertyName1, int resId1,
			boolean isTicket) {
		final Dialog d = new Dialog(mContext, R.style.CustomDialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_award);
		Window window = d.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		if (isAdded()) {
			lp.width = (int) (0.84 * getResources().getDisplayMetrics().widthPixels);
		}
		TextView tv_receive = (TextView) d.findViewById(R.id.tv_receive);
		ImageView iv_stageproperty1 = (ImageView) d
				.findViewById(R.id.iv_stageproperty1);

		iv_stageproperty1.setBackgroundResource(resId1);

		TextView tv_stageproperty_name1 = (TextView) d
				.findViewById(R.id.tv_stageproperty_name1);
		tv_stageproperty_name1.setText(stagepropertyName1);
		LinearLayout ll_ticket = (LinearLayout) d.findViewById(R.id.ll_ticket);

		// GetEncourage passes whether key 5 is present in its response.
		if (isTicket) {
			ll_ticket.setVisibility(View.VISIBLE);
		} else {
			ll_ticket.setVisibility(View.GONE);
		}

		tv_receive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();

			}
		});

		d.show();

	}

	class GetServerTime extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isDialogFirst) {
				isDialogFirst = false;
				loadDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// Practice action 22 sends no user data, and its operationCode.data is read below
				// as the server time.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\",\"actionCode\":\"22\",\"actionStatus\":\"0\",\"operationCode\":{}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());

				jo = new JSONObject(result);
				if (jo.has("operationCode")) {
					JSONObject operationCode = jo.getJSONObject("operationCode");
					if (operationCode.has("data")) {
						// getLong also accepts a numeric string. A missing data key leaves the
						// previous value in place.
						currentServerTime = operationCode.getLong("data");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// Login always follows, whether or not the time was read, so later window checks can
			// use an old time or 0.
			new LoginVocabulary().execute();
		}
	}

	public void showAlertDialog(String msg, int resId) {
		// The alert can only be closed through its confirm button, which also opens
		// Activity_Vocabulary_PerfectInfor with userId.
		final Dialog d = new Dialog(mContext, R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_vocabulary_alert);
		Window window = d.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (0.84 * getResources().getDisplayMetrics().widthPixels);
		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
		iv_expression.setBackgroundResource(resId);
		TextView tv_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MusicUtils.singlePalyer(mContext, "dianji.mp3");
				d.dismiss();
				Intent intent_perfectinfor = new Intent(mContext,
						Activity_Vocabulary_PerfectInfor.class);
				intent_perfectinfor.putExtra("userId", userId);
				mContext.startActivity(intent_perfectinfor);
				// The flag keeps the heartbeat alive through onPause while the profile screen is
				// open.
				isOpenThisActivity = true;
			}
		});
		d.show();
	}

	/**
	 * Deletes recursively: files first, then subdirectories, and the directory itself last,
	 * because File.delete removes only empty directories. Returns at once for null, missing or
	 * non-directory input, and the delete results are not checked.
	 */
	public static void deleteDirWihtFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete();
			else if (file.isDirectory())
				deleteDirWihtFile(file);
		}
		dir.delete();
	}

	/**
	 * Asks MonthlyRace action 1 for the current user's awards and shows one dialog for each prop
	 * found.
	 */
	class GetEncourage extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"1\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"
										+ userId + "}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());

				jo = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// Parse errors are caught here, so the chain still continues to GetWithChurch below.
			try {
				if (jo != null) {
					JSONObject codeObj = jo.getJSONObject("operationCode");
					if (codeObj.has("data")) {
						JSONObject data = codeObj.getJSONObject("data");
						if (data != null) {
							// Keys 1, 2 and 3 each add their own dialog, so a response with all
							// three stacks three dialogs. Key 5 adds the ticket row to each of
							// them.
							if (data.has("1")) {
								showAwardDiloag("加时道具",
										R.drawable.stageproperty_overtime,
										data.has("5"));
							}
							if (data.has("2")) {
								showAwardDiloag("跳过道具",
										R.drawable.stageproperty_skip,
										data.has("5"));
							}
							if (data.has("3")) {
								showAwardDiloag("去错道具",
										R.drawable.stageproperty_delerror,
										data.has("5"));
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 查看当前参与的同步闯关情况
			new GetWithChurch().execute();
		}
	}

	/**
	 * Runs deleteDirWihtFile on a separate thread. Any exception is printed and does not reach the
	 * caller.
	 */
	public class deleteDir extends Thread {

		File dir = null;

		public deleteDir(File dir) {
			this.dir = dir;
		}

		public void run() {
			try {

				deleteDirWihtFile(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 同步闯关的接口
	class GetWithChurch extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// userId and gradeId are sent as JSON strings, while classId and
				// AppConstants.appVersion are inserted as bare values.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"Practice\",\"actionCode\":\"16\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\""
										+ userId
										+ "\",\"gradeId\":\""
										+ gradeId
										+ "\",\"classId\":" + classId + ",\"version\":" + AppConstants.appVersion + "}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				if (jo != null) {
					JSONObject codeObj = jo.getJSONObject("operationCode");
					if (codeObj.has("data")) {
						JSONObject data = codeObj.getJSONObject("data");
						// The indicator changes only when data.list is present. Otherwise it keeps
						// its previous visibility.
						if (data.has("list")) {
							JSONArray listArr = data.getJSONArray("list");
							if (listArr.length() == 0) {
								isHaveWithChruch = false;
								iv_vocabulary_withchurch.setVisibility(View.GONE);
							} else {
								isHaveWithChruch = true;
								iv_vocabulary_withchurch.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The last step runs whether or not this request succeeded.
			new GetWordsKing().execute();

		}
	}

	// 单词王的接口
	class GetWordsKing extends AsyncTask<Void, Void, Void> {
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// MonthlyRace action 11 for the current userId.
				nameValuePairs
						.add(new BasicNameValuePair(
								"parameter",
								"{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"11\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"
										+ userId + "}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				if (jo != null) {
				}

				if (loadDialog.isShowing()) {
					// At the end of the request chain the load dialog is dismissed here.
					loadDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Requests User action 2. onPostExecute fills the header, sets the match indicator from the
	 * race windows and decides whether the chain continues.
	 */
	class GetUserInfo extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair(
						"parameter",
						"{\"businessCode\":\"User\",\"actionCode\":\"2\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"
								+ userId + "}}"));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				if (jo != null) {
					JSONObject codeObj = jo.getJSONObject("operationCode");
					if (codeObj.has("data")) {
						JSONObject data = codeObj.getJSONObject("data");

						if (data.has("avatar")) {
							final String avatar = data.getString("avatar");
							// The locally stored image path is tried first, and the server avatar
							// is used in onError. With an empty local path the server avatar is
							// loaded directly.
							if (userdata.imagepath != null
									&& userdata.imagepath.length() > 0) {
								// Both loads resize to 65 by 65 pixels and crop to a circle. The
								// server load also shows the default header image while it loads
								// or if it fails.
								Picasso.with(getActivity())
										.load(userdata.imagepath)
										.resize(65, 65)// 设置图片的宽高
										.transform(new CircleTransform())
										.into(iv_header_icon, new Callback() {
											@Override
											public void onSuccess() {
												Log.i("Picasso", "onSuccess");
											}

											@Override
											public void onError() {
												Log.i("Picasso", "onError");
												Picasso
														.with(mContext)
														.load(AppConstants.PCWEB
																+ avatar)
														.resize(65,
																65)// 设置图片的宽高
														.transform(
																new CircleTransform())
														.placeholder(
																R.drawable.default_vocabulary_header)
														.error(R.drawable.default_vocabulary_header)
														.into(iv_header_icon);
											}
										});
							} else {
								Picasso.with(mContext)
										.load(AppConstants.PCWEB + avatar)
										.resize(65, 65)// 设置图片的宽高
										.transform(new CircleTransform())
										.placeholder(R.drawable.default_vocabulary_header)
										.error(R.drawable.default_vocabulary_header)
										.into(iv_header_icon);
							}
						}

						// The class race and school race below follow the same steps, and either
						// one alone can set the flag.
						isHaveMatch = false;
						// 判断好友比赛的时间
						if (data.has("classRace") && !data.isNull("classRace")) {// 有数据
							JSONObject classRaceObj = data
									.getJSONObject("classRace");
							if (classRaceObj.has("classRace")) {
								JSONObject classRace = classRaceObj
										.getJSONObject("classRace");
								long endtime = 0, starttime = 0;
								if (classRace.has("endtime")) {
									// Appending "999" multiplies by 1000 and adds 999, and
									// appending "000" multiplies by 1000. Start 1500 and end 1600
									// become 1500000 and 1600999, so a currentServerTime of
									// 1600500 is still inside the window.
									endtime = Long.valueOf(classRace
											.getLong("endtime") + "999");
								}
								if (classRace.has("starttime")) {
									starttime = Long.valueOf(classRace
											.getLong("starttime") + "000");
								}
								// A missing endtime stays 0, so the window is empty for any
								// non-negative server time.
								if (starttime <= currentServerTime
										&& currentServerTime < endtime) {
									// isHaveMatch is reset before these checks on each user info
									// refresh.
									isHaveMatch = true;
								}
							}
						}
						// 判断年级比赛的时间
						if (data.has("schoolRace") && !data.isNull("schoolRace")) {// 有数据
							JSONObject schoolRaceObj = data
									.getJSONObject("schoolRace");
							if (schoolRaceObj.has("schoolRace")) {
								JSONObject classRace = schoolRaceObj
										.getJSONObject("schoolRace");
								long endtime = 0, starttime = 0;
								if (classRace.has("endtime")) {
									endtime = Long.valueOf(classRace
											.getLong("endtime") + "999");
								}
								if (classRace.has("starttime")) {
									starttime = Long.valueOf(classRace
											.getLong("starttime") + "000");
								}
								if (starttime <= currentServerTime
										&& currentServerTime < endtime) {
									isHaveMatch = true;
								}
							}
						}
						// An active class race or an active school race is enough to show the
						// match indicator.
						if (isHaveMatch) {
							iv_vocabulary_match.setVisibility(View.VISIBLE);
						} else {
							iv_vocabulary_match.setVisibility(View.GONE);
						}

						if (data.has("nickname")) {
							final String nickname = data.getString("nickname");
							tv_username.setText(nickname);
						}

						if (data.has("schoolName")) {
							final String schoolName = data
									.getString("schoolName");
							tv_schoolname.setText(schoolName);
						}

						if (data.has("className")) {
							final String className = data
									.getString("className");
							tv_classname.setText(className);
						}

						if (data.has("class_id")) {
							// A missing key keeps the previous value, which is 0 on the first run.
							classId = data.getInt("class_id");
						}
						if (data.has("grade")) {
							gradeId = data.getInt("grade");
						}

						// A 0 class or grade counts as an incomplete profile: the alert offers the
						// profile screen and the chain stops. Otherwise GetEncourage continues,
						// and the return skips the dismiss below, leaving it to GetWordsKing.
						if (classId == 0 || gradeId == 0) {
							showAlertDialog("您的信息不完整，请补全。", R.drawable.lordetix_cry);
						} else {
							new GetEncourage().execute();
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached for an incomplete profile, a response without operationCode.data, or any
			// parse error.
			dismissLoadDialog();
		}
	}

	/**
	 * Sends Heart action 1 with userId and only the parameter field. It has no onPostExecute, so
	 * the result never reaches the UI.
	 */
	class HeartTask extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair(
						"parameter",
						"{\"businessCode\":\"Heart\",\"actionCode\":\"1\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":"
								+ userId + "}}"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Logs in with the selected credentials. On resultCode 1 with a userId, it stores the id,
	 * starts the heartbeat and continues to GetUserInfo.
	 */
	class LoginVocabulary extends AsyncTask<Void, Void, Void> {
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				// 用户名和密码按 JSON 字符串转义
				String params = "{\"businessCode\":\"User\",\"actionCode\":\"1\",\"actionStatus\":\"0\",\"operationCode\":{\"username\":"
						+ JSONObject.quote(String.valueOf(username))
						+ ",\"password\":"
						+ JSONObject.quote(String.valueOf(password))
						+ ",\"loginSource\":"
						+ AppConstants.LOGIN_FROM
						+ ",\"loginFrom\":6,\"state\":1}}";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("parameter", params));
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID",
						jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				if (jo != null) {
					JSONObject codeObj = jo.getJSONObject("operationCode");
					if (codeObj.has("resultCode")) {
						if (codeObj.getInt("resultCode") == 1) {
							JSONObject data = codeObj.getJSONObject("data");
							if (data.has("userId")) {
								userId = data.getInt("userId");
								// The id is saved under vocabularyUserId, and commit writes it
								// before the chain moves on.
								userDetails
										.edit()
										.putInt("vocabularyUserId",
												userId).commit();
								heartMethod();
								new GetUserInfo().execute();
								return;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any other outcome, including a failed request or a resultCode other than 1, ends the
			// chain and closes the dialog.
			dismissLoadDialog();
		}
	}

	/**
	 * Fetches AppConstants.MAIN_URL_TAM with a GET and writes the whole response body into
	 * termandmedalFile.
	 */
	class DownLoadTermAndMedal extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpGet getMethod = new HttpGet(AppConstants.MAIN_URL_TAM);
				// 发出GET请求
				HttpResponse response = AppConstants.httpclient
						.execute(getMethod);
				// The body is read fully into memory before anything is written, so a failed
				// request leaves the file empty rather than partly written.
				byte[] buf = EntityUtils.toByteArray(response.getEntity());
				copy(buf);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		private void copy(byte[] buf) {

			FileOutputStream fos = null;
			try {
				// Opening the stream truncates the file first, and the finally block closes it
				// even when the write fails.
				fos = new FileOutputStream(termandmedalFile);
				fos.write(buf, 0, buf.length);
				fos.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The heartbeat is cancelled on destroy. The player is handled in onStop and when the tab
		// is hidden.
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			try {
				// The timer survives a pause caused by this fragment's own launches, and any other
				// pause cancels it.
				if (!isOpenThisActivity) {
					timer.cancel();
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping repeats what hiding does: it records time through ModifyTime.calculate_time and
		// releases the player.
		ModifyTime.calculate_time();
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}

	/**
	 * Restarts the looping music from the start of the asset main.mp3, reusing the player if one
	 * exists. onResume and setUserVisibleHint both call it.
	 */
	public void loopPlayer() {
		try {
			if (loopPlayer == null) {
				loopPlayer = new MediaPlayer();
			}
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			AssetFileDescriptor fileDescriptor = getResources().getAssets()
					.openFd("main.mp3");
			// reset returns the player to the idle state, so setDataSource is accepted even if the
			// player was prepared before.
			loopPlayer.reset();
			loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			// MediaPlayer allows the descriptor to be closed once setDataSource has returned.
			fileDescriptor.close();
			loopPlayer.setLooping(true);
			// prepare blocks until the player is ready. Playback starts only when switch_bgvol is
			// true, which is its default.
			loopPlayer.prepare();
			boolean switch_bgvol = userDetails.getBoolean("switch_bgvol", true);
			if (switch_bgvol) {
				loopPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
