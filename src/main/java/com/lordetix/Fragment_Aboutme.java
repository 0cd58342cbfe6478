/*
 * Builds the account screen of a tabbed host: onCreateView reads the session id and stored user,
 * sets row visibility from AppConstants flags, and wires menu rows that check the network,
 * highlight their own icon and open a target 200 ms later. When the page is shown or resumed,
 * ListVersionTask fetches user, level and coin data to fill the name, study time, authorization
 * text, level bar and chart, while QueriesnumberTask sets the unfinished-count badge. A ticker
 * thread posts message 291 so the handler hides the spinner after 50 ticks. Logout wipes
 * preferences, database tables and AppConstants state, starts the login screen and ends the
 * process.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.DivideGridRelativeLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import module.achievement.AchievmentBean;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rawtypes and unchecked suppressions cover the raw AsyncTask array iterated in the logout
 * wait loop; deprecation covers calls such as Resources.getColor(int), the Activity form of
 * onAttach and the Apache HTTP classes.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class Fragment_Aboutme extends Fragment {
	// The study-time and authorization labels are filled by ListVersionTask through
	// authorized_time and cumulative_learning_time; onCreateView hides tv_authorization_purchase
	// and shows purchase.
	TextView textViewheader,tv_authorized_time,tv_cumulative_learning_time,tv_authorization_purchase,purchase,textViemastered;
	View view,mChart;
	// Menu rows. Every row except lin_clear_cache uses the same pattern of offline toast, icon
	// highlight and delayed navigation; boolean_dialog_switchs and loading_ProgressBar are looked
	// up in the host activity's layout, not in this fragment's view.
	LinearLayout ll_change_grade,ll_logout,loading_ProgressBar,lin_profile,lin_push,lin_setting,lin_wrong_word,lin_rankinglist,lin_help,
				ll_change_text,lin_class,lin_message,lin_wechat_parents,ll_practice,lin_clear_cache,lin_automatic_correcting,boolean_dialog_switchs,speech_learning;
	// Read from DBHelper.getUser in onCreateView and read again after the profile screen returns
	// RESULT_OK for request 5; its imagepath decides whether Picasso loads an avatar.
	LoginBean userdata;
	// jsessionid comes from the "jid" key of the SESSION preferences, defaulting to "", and is
	// sent as a cookie header and as a query value; OutLoginVocabulary takes the part after '=',
	// so with "" the split gives one piece, index 1 throws and the catch only logs it, so no
	// request goes out. msgLogout is the confirmation text handed to alertLogout.
	String jsessionid,msgLogout;
	// Menu icons that the row handlers switch between normal and highlighted drawables;
	// img_aboutme, img_reading, img_memory, img_learning and img_vocabulary are instead the host's
	// tab icons, received through the eleven-argument constructor and restyled by Overdue_Account.
	ImageView img_profile,img_class,img_grad,img_message,img_textbox,img_settings,img_logout,img_push2,
			img_reading,img_memory,img_learning,img_vocabulary,img_aboutme,user_vip,img_profile2,img_wrong_word2,img_rankinglist,img_help,image_wechat_parents,
				img_clear_cache,img_automatic_correcting,img_speech_learning;
	private ImageView img_practice;
	// progressBar_about is shown by ListVersionTask.onPreExecute and hidden either by one of its
	// result branches or by the handler after 50 ticks; levelProgressBar receives the 0 to 100
	// percentage of coins toward the next level threshold.
	ProgressBar progressBar_about,levelProgressBar;
	// One shared reference reassigned by several methods; each use opens the helper, makes a
	// single call and closes it again before the next step.
	DBHelper db;
	// text_push_1, text_push_2 and text_push_3 are three badge slots chosen by the digit count of
	// the unfinished amount; text_profile_1 is shown when the stored phone value fails the length
	// check.
	TextView text_achieve,text_reading,text_vocabulary,text_username,text_learning,text_aboutme,textUserLevel,
			textNextLevel,text_push_1,text_push_2,text_push_3,text_profile_1;
	// Set only by the eleven-argument constructor; Overdue_Account's vocabulary button moves it to
	// item 1.
	ViewPager vp;
	// Tick counter raised by each message 291; reset to 0 when it reaches 50 and whenever a new
	// ticker thread starts.
	int sum = 0;
	// Overlay drawn with the chart; it stays hidden until ListVersionTask receives level data, and
	// openChart gives it the per-point values and labels.
	DivideGridRelativeLayout customView;
	RelativeLayout relativeLayout;
    View lin7;
	// mContext and resources are set in onAttach; every click handler and task callback reads
	// resources, so all of them depend on attach having run first.
	Context mContext;
    private Resources resources;
	// True while a ticker thread is looping; LoadInterface and onResume start a ticker only when
	// it is false, which keeps them from running two at once, and the handler clears it to end the
	// loop.
	boolean boolean_handlerboo = false;
	// Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	// creates the fragment; the ticker threads post to it because they may not touch views
	// themselves.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 291 is the only code handled, and the two ticker loops are the only senders
				// shown; one arrives about every 100 ms.
				case 291:
					sum = sum + 1;
					// 50 ticks with a 100 ms sleep between them put the cut-off about five seconds
					// after the ticker starts; clearing the flag also ends the ticker's while
					// loop.
					if (sum == 50) {
						boolean_handlerboo = false;
						sum = 0;
						progressBar_about.setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	// Built by clearCache and read by the confirm button of dialog_clearCache, so that button
	// deletes whatever list the latest clearCache call collected.
	List<File> filelist = null;
	private static LayoutInflater inflater;
	// Created on the first showToast call and reused afterwards, so repeated messages change one
	// toast's text instead of creating a new toast each time.
	private Toast toast;
	// the last time upload and vocabulary logout, which logout waits for
	private AsyncTask<Void, Void, Void> submitTask, logoutTask;

	// Fragments need a public no-argument constructor to be re-created by the framework; this one
	// leaves vp and the host tab views null, and only the eleven-argument constructor supplies
	// what Overdue_Account's vocabulary button changes.
	public Fragment_Aboutme() {
	}

	// Keeps the host's ViewPager and tab labels and icons so Overdue_Account can restyle the tab
	// bar and switch pages; the lint suppression covers this non-default constructor, which the
	// framework never calls when it re-creates a fragment.
	@SuppressLint("ValidFragment")
	public Fragment_Aboutme(ViewPager vp, TextView text_aboutme, TextView text_reading, TextView text_achieve, TextView text_learning, TextView text_vocabulary, ImageView img_aboutme, ImageView img_reading, ImageView img_memory, ImageView img_learning, ImageView img_vocabulary) {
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
    // Caches the context and Resources before onCreateView runs; the rest of the class reads the
    // resources field rather than calling getResources again, except in alertLogout.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
        resources = getResources();
    }
	// Inflates the layout without attaching it to the container, looks up the views, applies the
	// visibility rules, loads the avatar and installs the click handlers, then as its last step
	// starts ClassIDTask; the per-visit data loading happens in setUserVisibleHint and onResume.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_aboutme, container, false);
		user_vip = (ImageView) view.findViewById(R.id.user_vip);
		user_vip.setVisibility(View.GONE);
		textViewheader = (TextView) view.findViewById(R.id.textViewheader);
		textViewheader.setText(resources.getString(R.string.about_title));
		textViemastered = (TextView) view.findViewById(R.id.textViemastered);
		textViemastered.setText(resources.getString(R.string.about_title));
		// For the "teacher" module the header text becomes a button that opens
		// Activity_Teacher_Module; NEW_TASK together with CLEAR_TASK discards the current task, so
		// that activity becomes the only one left in it.
		if (AppConstants.Teacher_Module.equals("teacher")) {
            textViemastered.setVisibility(View.VISIBLE);
            textViemastered.setText(R.string.Activity_aboutme_teacher);
			textViemastered.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), Activity_Teacher_Module.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					getActivity().startActivity(i);
				}
			});
		} else {
            textViemastered.setVisibility(View.GONE);
		}

		// Mode 0 is MODE_PRIVATE; a missing "jid" gives an empty session id, and it is still used
		// in every request URL and header.
		SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
		jsessionid = settings.getString("jid", "");
		// The user is read once here for the avatar path; ListVersionTask later overwrites the
		// shown name with the server's value.
		db = DBHelper.getInstance(getActivity());
		db.open();
		userdata = db.getUser();
		db.close();
		msgLogout = resources.getString(R.string.logoutMessage);
		lin_message = (LinearLayout) view.findViewById(R.id.lin_message);
		img_profile = (ImageView) view.findViewById(R.id.img_profile);
		text_username = (TextView) view.findViewById(R.id.text_username);
		lin_class = (LinearLayout) view.findViewById(R.id.lin_class);
		lin_profile = (LinearLayout) view.findViewById(R.id.lin_profile);
		lin_push = (LinearLayout) view.findViewById(R.id.lin_push);
		speech_learning = (LinearLayout) view.findViewById(R.id.speech_learning);
		lin_clear_cache = (LinearLayout) view.findViewById(R.id.lin_clear_cache);
		View lin11 = view.findViewById(R.id.lin11);
		// The push row and lin11 are hidden together when LAZ_PUSH is set or the username starts
		// with "mtc", and shown together otherwise.
		if (AppConstants.LAZ_PUSH || AppConstants.username.startsWith("mtc")) {
			lin11.setVisibility(View.GONE);
			lin_push.setVisibility(View.GONE);
		} else {
			lin11.setVisibility(View.VISIBLE);
			lin_push.setVisibility(View.VISIBLE);
		}
		lin_wrong_word = (LinearLayout) view.findViewById(R.id.lin_wrong_word);
		lin_rankinglist = (LinearLayout) view.findViewById(R.id.lin_rankinglist);
		lin7 = view.findViewById(R.id.lin7);
		lin_help = (LinearLayout) view.findViewById(R.id.lin_help);
		lin_automatic_correcting = (LinearLayout) view.findViewById(R.id.lin_automatic_correcting);

		View lin14 = view.findViewById(R.id.lin14);

        // Automatic correcting, together with lin14, is shown only when ZYZS_URL and homeWorkUid
        // are both non-null and non-empty; one missing value hides both.
        if (AppConstants.ZYZS_URL != null && AppConstants.ZYZS_URL.length() > 0 && AppConstants.homeWorkUid != null && AppConstants.homeWorkUid.length() > 0) {
            lin_automatic_correcting.setVisibility(View.VISIBLE);
            lin14.setVisibility(View.VISIBLE);
        } else {
            lin_automatic_correcting.setVisibility(View.GONE);
            lin14.setVisibility(View.GONE);
        }
		//排行榜屏蔽
		lin_rankinglist.setVisibility(View.GONE);
		// The ranking row and lin7 start hidden; ClassIDTask.onPostExecute shows both once the
		// server returns a class id.
		lin7.setVisibility(View.GONE);
		lin_setting = (LinearLayout) view.findViewById(R.id.lin_setting);
		ll_change_text = (LinearLayout) view.findViewById(R.id.lin_chng_textbox);
		ll_change_grade = (LinearLayout) view.findViewById(R.id.lin_chng_grade);
		ll_practice = (LinearLayout) view.findViewById(R.id.lin_practice);
		// The grade row starts hidden; ListVersionTask shows it unless the first entry of the
		// class list equals "1".
		ll_change_grade.setVisibility(View.GONE);
		ll_logout = (LinearLayout) view.findViewById(R.id.lin_logout);
		lin_wechat_parents = (LinearLayout) view.findViewById(R.id.lin_wechat_parents);
		img_profile2 = (ImageView) view.findViewById(R.id.img_profile2);
		img_practice = (ImageView) view.findViewById(R.id.img_practice);
		img_class = (ImageView) view.findViewById(R.id.img_class);
		img_grad = (ImageView) view.findViewById(R.id.img_grade);
		img_message = (ImageView) view.findViewById(R.id.img_message);
		img_textbox = (ImageView) view.findViewById(R.id.img_textbox);
		img_settings = (ImageView) view.findViewById(R.id.img_setting);
		img_logout = (ImageView) view.findViewById(R.id.img_logout);
		img_push2 = (ImageView) view.findViewById(R.id.img_push2);
		img_speech_learning = (ImageView) view.findViewById(R.id.img_speech_learning);
		img_wrong_word2 = (ImageView) view.findViewById(R.id.img_wrong_word2);
		img_rankinglist = (ImageView) view.findViewById(R.id.img_rankinglist);
		img_help = (ImageView) view.findViewById(R.id.img_help);
		image_wechat_parents = (ImageView) view.findViewById(R.id.image_wechat_parents);
		img_automatic_correcting = (ImageView) view.findViewById(R.id.img_automatic_correcting);
		img_clear_cache = (ImageView) view.findViewById(R.id.img_clear_cache);
		progressBar_about = (ProgressBar) view.findViewById(R.id.progressBar_about);
		// 获取引用:
		customView = (DivideGridRelativeLayout) view.findViewById(R.id.custom_view);
		// Kept hidden until ListVersionTask has a non-empty level list, so no empty grid is drawn
		// while the data loads.
		customView.setVisibility(View.GONE);

		textUserLevel = (TextView) view.findViewById(R.id.text_user_level);
		textNextLevel = (TextView) view.findViewById(R.id.tv_next_level);
		levelProgressBar = (ProgressBar) view.findViewById(R.id.level_progressBar);
		// loading_ProgressBar and boolean_dialog_switchs come from the activity's view tree, so
		// they resolve only when the host layout has those ids; findViewById returns null
		// otherwise.
		loading_ProgressBar = (LinearLayout) getActivity().findViewById(R.id.progressBar);
		text_push_1 = (TextView) view.findViewById(R.id.text_push_1);
		text_push_2 = (TextView) view.findViewById(R.id.text_push_2);
		text_push_3 = (TextView) view.findViewById(R.id.text_push_3);
		text_profile_1 = (TextView) view.findViewById(R.id.text_profile_1);
		// text_profile_1 shows when AppConstants.phone is null, the literal text "null", or any
		// length other than 11; QueriesnumberTask repeats the same test each time it finishes.
		if (AppConstants.phone == null || (AppConstants.phone != null && (AppConstants.phone.equals("null") || AppConstants.phone.length() != 11))) {
			text_profile_1.setVisibility(View.VISIBLE);
		} else {
			text_profile_1.setVisibility(View.GONE);
		}

		// Without an image path the layout's default image stays in place; with one, Picasso
		// scales the image to 120 by 120, crops it with CircleTransform and falls back to user_img
		// on error.
		if (userdata.imagepath != null && userdata.imagepath.length() > 0) {
			Picasso.with(getActivity())
					.load(userdata.imagepath)
					.resize(120, 120)
					.transform(new CircleTransform())
					.into(img_profile, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							Log.i("Picasso", "onSuccess");
						}

						@Override
						public void onError() {
							Log.i("Picasso", "onError");
							img_profile.setImageResource(R.drawable.user_img);
						}
					});
		}
		boolean_dialog_switchs = (LinearLayout) getActivity().findViewById(R.id.boolean_dialog_switchs);
		tv_authorized_time=(TextView)view.findViewById(R.id.tv_authorized_time);
		tv_cumulative_learning_time=(TextView)view.findViewById(R.id.tv_cumulative_learning_time);
		// The host's dialog switch panel is hidden whenever this page builds its view.
		boolean_dialog_switchs.setVisibility(View.GONE);
		tv_authorization_purchase = (TextView) view.findViewById(R.id.tv_authorization_purchase);
		tv_authorization_purchase.setVisibility(View.GONE);
		purchase = (TextView) view.findViewById(R.id.purchase);
		purchase.setVisibility(View.VISIBLE);
		// The purchase label is hidden above, and its handler only shows the offline toast or
		// plays the fade; no screen is opened from it.
		tv_authorization_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					tv_authorization_purchase.startAnimation(startBlicking1());

				}
			}
		});
		// Unlike the other rows, this handler has no network check and no delay: it highlights the
		// cache icon, resets the other fifteen icons and calls clearCache straight away.
		lin_clear_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lin_clear_cache.startAnimation(startBlicking1());
				img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
				img_clear_cache.setImageResource(R.drawable.clear_cache_hover);
				img_wrong_word2.setImageResource(R.drawable.rev_new);
				img_help.setImageResource(R.drawable.help);
				img_rankinglist.setImageResource(R.drawable.rankinglist);
				img_profile2.setImageResource(R.drawable.user_icon);
				img_class.setImageResource(R.drawable.class_icon);
				img_grad.setImageResource(R.drawable.grad);
				img_practice.setImageResource(R.drawable.practice_icon);
				img_message.setImageResource(R.drawable.mess_icon);
				img_textbox.setImageResource(R.drawable.versions);
				img_settings.setImageResource(R.drawable.settings);
				img_logout.setImageResource(R.drawable.log_out);
				img_push2.setImageResource(R.drawable.tuisong_icon);
				img_speech_learning.setImageResource(R.drawable.speech_learning);
				image_wechat_parents.setImageResource(R.drawable.wechat_parents);
				// clearCache ends with either a "no cache" toast or a confirmation dialog, so
				// nothing is deleted without the user's yes.
				clearCache();
			}
		});
		// Each row below follows the same order: offline shows a long toast and nothing else;
		// online fades the row, sets its own icon to a highlighted drawable, resets the other
		// fifteen menu icons to their normal drawables and posts the navigation. A new row needs
		// its icon reset added to every handler, or its highlight would stay on after another row
		// is tapped.
		lin_automatic_correcting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_automatic_correcting.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correctings);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_help.setImageResource(R.drawable.help);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					// The start is posted 200 ms later, the same length as the fade from
					// startBlicking1, so the row finishes fading before the next screen covers it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getActivity(), Activity_Automatic_Correcting.class));
						}
					}, 200);
				}
			}
		});
		// Help opens the AppConstants.MAIN_WILI address in an external app through a chooser.
		lin_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_help.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_help.setImageResource(R.drawable.helps);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							// ACTION_VIEW with a parsed Uri is handed to Intent.createChooser, so
							// the system lists every app that can open the address instead of
							// picking a default.
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(AppConstants.MAIN_WILI);
							intent.setData(content_url);
							startActivity(Intent.createChooser(intent, "请选择浏览器"));
						}
					}, 200);
				}
			}
		});
		// Opens Activity_wrong_word_All with no extras after the usual highlight and delay.
		lin_wrong_word.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_wrong_word.startAnimation(startBlicking1());
					img_wrong_word2.setImageResource(R.drawable.rev_news);
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_wrong_word_All.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});
		// Only reachable once ClassIDTask has made the row visible; it opens
		// Activity_ranking_list.
		lin_rankinglist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_rankinglist.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_rankinglist.setImageResource(R.drawable.rankinglists);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_ranking_list.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});
		// Opens Activity_push; this row is hidden from the start for LAZ_PUSH builds and "mtc"
		// usernames.
		lin_push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_push.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icons);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getActivity(), Activity_push.class));
						}
					}, 200);
				}
			}
		});

		// Opens Activity_SpeechLearning and marks the speech-learning icon as the selected one.
		speech_learning.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					speech_learning.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning_selected);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getActivity(), Activity_SpeechLearning.class));
						}
					}, 200);
				}
			}
		});

		// Profile is the only row started for a result, so edits made there can refresh the avatar
		// through onActivityResult.
		lin_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_profile.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.profile_hover);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_profile.class);
							// Request code 5 is the value onActivityResult checks before reloading
							// the user and avatar.
							startActivityForResult(i, 5);
						}
					}, 200);
				}
			}
		});

		// Opens Activity_setting after the usual highlight and delay.
		lin_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_setting.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.setting_hover);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_setting.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});
		// Opens Activity_wechat_parents after the usual highlight and delay.
		lin_wechat_parents.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_wechat_parents.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents_hover);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_wechat_parents.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});
		// The fade starts after two icon changes here, which makes no visible difference since
		// every change happens within the same click.
		lin_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					lin_class.startAnimation(startBlicking1());
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_hover);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_Class_List.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});

		// Logout asks for confirmation first: after the delay it shows the alertLogout dialog with
		// msgLogout, and nothing is cleared until its confirm button is pressed.
		ll_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					ll_logout.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.logout_hover);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							alertLogout(msgLogout);
						}
					}, 200);
				}
			}
		});

		// Opens Activity_message after the usual highlight and delay.
		lin_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					lin_message.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_hover);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_message.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});

		// Opens Activity_choose_textbox with the extra "abtflg" set to "aboutme".
		ll_change_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					ll_change_text.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.text_hover);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_choose_textbox.class);
							i.putExtra("abtflg", "aboutme");
							startActivity(i);
						}
					}, 200);
				}
			}
		});

		// Opens Activity_My_Grade_aboutme; the row is visible only after ListVersionTask finds a
		// first class entry other than "1".
		ll_change_grade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					ll_change_grade.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_help.setImageResource(R.drawable.help);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad_hover);
					img_practice.setImageResource(R.drawable.practice_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), Activity_My_Grade_aboutme.class);
							startActivity(i);
						}
					}, 200);
				}
			}
		});

		// Opens the teaching-center page in an external app chosen by the user, passing the user
		// id as a query value.
		ll_practice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					ll_practice.startAnimation(startBlicking1());
					img_automatic_correcting.setImageResource(R.drawable.automatic_correcting);
					img_clear_cache.setImageResource(R.drawable.clear_caches);
					img_wrong_word2.setImageResource(R.drawable.rev_new);
					img_help.setImageResource(R.drawable.help);
					img_rankinglist.setImageResource(R.drawable.rankinglist);
					img_profile2.setImageResource(R.drawable.user_icon);
					img_class.setImageResource(R.drawable.class_icon);
					img_grad.setImageResource(R.drawable.grad);
					img_practice.setImageResource(R.drawable.practice_select_icon);
					img_message.setImageResource(R.drawable.mess_icon);
					img_textbox.setImageResource(R.drawable.versions);
					img_settings.setImageResource(R.drawable.settings);
					img_logout.setImageResource(R.drawable.log_out);
					img_push2.setImageResource(R.drawable.tuisong_icon);
					image_wechat_parents.setImageResource(R.drawable.wechat_parents);
					img_speech_learning.setImageResource(R.drawable.speech_learning);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							// With userID 42 the address is MAIN_URL followed by
							// "math/teaching_center?userId=42"; no separator is inserted, so
							// MAIN_URL has to end where the path may begin.
							String url = AppConstants.MAIN_URL + "math/teaching_center?userId=" + AppConstants.userID;
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							startActivity(Intent.createChooser(intent, "请选择浏览器"));
						}
					}, 200);
				}
			}
		});
		// The class lookup uses the id of the last user in the stored list: with three users it
		// takes index 2, and with an empty list ID stays "" and ClassIDTask never runs, leaving
		// the ranking row hidden.
		db = DBHelper.getInstance(getActivity());
		db.open();
		List<LoginBean> userlist = db.getUserlist();
		db.close();
		String ID = "";
		if (userlist.size() > 0) {
			ID = userlist.get(userlist.size() - 1).id;
		}
		if (ID.length() > 0) {
			new ClassIDTask(ID).execute();
		}
		return view;
	}

	// Only a RESULT_OK return from the profile screen (request 5) does anything: the user is read
	// from the database again and the avatar is reloaded with the same size, crop and error
	// fallback as in onCreateView.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5) {
				db = DBHelper.getInstance(getActivity());
				db.open();
				userdata = db.getUser();
				db.close();
				if (userdata.imagepath != null && userdata.imagepath.length() > 0) {
					Picasso.with(getActivity())
							.load(userdata.imagepath).resize(120, 120).transform(new CircleTransform())
							.into(img_profile, new com.squareup.picasso.Callback() {
								@Override
								public void onSuccess() {
									Log.i("Picasso", "onSuccess");
								}

								@Override
								public void onError() {
									Log.i("Picasso", "onError");
									img_profile.setImageResource(R.drawable.user_img);
								}
							});
				}
			}
		}
	}

	// Turns a seconds count into a label of hours and minutes appended to a fixed prefix.
	// Long.parseLong throws on non-numeric text; ListVersionTask filters out only null and the
	// literal "null".
	private String authorized_time(String countStudyTime){
		String times="累计学习时间:";
		long time =Long.parseLong(countStudyTime);
		String timeStr;
		long hour;
		long minute;
		// Zero or negative input gives the zero-minutes label.
		if (time<=0){
			times="累计学习时间:0分钟";
		}else {
			// Integer division drops leftover seconds: 125 seconds gives 2 minutes.
			minute=time/60;
			// Any positive count under 60 has minute 0, so it also gives the zero-minutes label.
			if (time < 60) {
				times="累计学习时间:0分钟";
			}else if (time >= 3600) {
				hour = minute/60;
				timeStr = hour +"小时";
				timeStr = timeStr +(minute-60*hour) + "分钟";
				times+=timeStr;
			} else {
				timeStr = minute + "分钟";
				times+=timeStr;
			}
		}
		return times;
	}
	// Turns a day count into an authorization label and, as a side effect, shows the VIP icon for
	// any positive count; Integer.parseInt throws on non-numeric text.
	private String cumulative_learning_time(String validityDays){
		String time="剩余授权时间:";
		int WDATE_INT =Integer.parseInt(validityDays);
		// Zero or negative days give the unauthorized label and leave the VIP icon as it was.
		if (WDATE_INT<=0){
			time = "剩余授权时间:未授权";
		}else if(WDATE_INT < 30&&WDATE_INT>0) {
			user_vip.setVisibility(View.VISIBLE);
			time=time+WDATE_INT+"天";
		} else {
			// Above 365 whole years are shown: 400 gives 400 / 365 = 1 year; from 30 to 365 whole
			// months: 200 gives 6, and 365 gives 365 / 30 = 12 months, because the year branch
			// needs strictly more than 365.
			if(WDATE_INT>365){
				time = time + WDATE_INT/365 + "年";
			}else
			{
				time = time + WDATE_INT/30 + "个月";
			}
			user_vip.setVisibility(View.VISIBLE);
		}
		return time;
	}
	// Shifts the values into eight-slot arrays whose slot 0 is 0: day_income keeps each value for
	// the overlay labels, and all_point keeps the running total that the line plots. day_in may
	// hold at most 7 values; an eighth would index past the arrays and throw.
	private void openChart(String[] mMonth, int[] day_in) {
		int all_point[] = new int[8];
		int[] day_income = new int[8];
		int pre_value = 0;
		// With day_in {3, 5, 9} the loop gives day_income {0, 3, 5, 9, 0, 0, 0, 0} and all_point
		// {0, 3, 8, 17, 0, 0, 0, 0}; slots after the last value stay 0, so the plotted line falls
		// back to 0 there.
		for (int i = 0; i < day_in.length; i++) {
			day_income[i + 1] = day_in[i];
			all_point[i + 1] = day_in[i] + pre_value;
			pre_value = all_point[i + 1];
		}
		all_point[0] = 0;
		day_income[0] = 0;
		// The Y range is the final running total plus 45% headroom: 17 + (int)(17 × 0.45) = 17 +
		// 7 = 24.
		int max_income = pre_value;
		int maxY = max_income + (int) (max_income * 0.45f);
		int minY = 0;
		// Always 7, because the arrays always have eight slots no matter how many values arrived.
		int maxX = day_income.length - 1;
		// The overlay gets the per-point values and the month labels, while the chart itself plots
		// the running totals.
		customView.setCustomText(day_income, mMonth);
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		// Filling below the line with the main color, with line width 0, draws the totals as a
		// filled area rather than as a line.
		incomeRenderer.setFillBelowLineColor(resources.getColor(R.color.main_color));
		incomeRenderer.setColor(resources.getColor(R.color.renderer_line_color));
		incomeRenderer.setFillPoints(true);
		incomeRenderer.setLineWidth(0);
		incomeRenderer.setDisplayChartValues(false);
		incomeRenderer.setPointStyle(PointStyle.CIRCLE);
		incomeRenderer.setFillBelowLine(true);
		setChartSettings(multiRenderer, minY, maxY, maxX);
		multiRenderer.addSeriesRenderer(incomeRenderer);
		LinearLayout chartContainer = (LinearLayout) view.findViewById(R.id.chart);
		// Each reload replaces the chart; one added below the first would get no height.
		chartContainer.removeAllViews();
		// A new line-chart view is built from the running totals on each call and placed in the
		// emptied container.
		mChart = ChartFactory.getLineChartView(getActivity(), getCustomSeriesDataset(all_point), multiRenderer);
		chartContainer.addView(mChart);
	}

	// Fixes the axes to the given ranges and turns off every interaction: pan and zoom are off on
	// both axes, the zoom buttons are hidden and external zoom is off, so the chart is a static
	// picture.
	private void setChartSettings(XYMultipleSeriesRenderer renderer, int minY, int maxY, int maxX) {

		// The negative third value pulls the plot area outward on that side; the other margins are
		// 5 and 0.
		renderer.setMargins(new int[]{5, 0, -20, 0});
		renderer.setApplyBackgroundColor(false);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(10);
		renderer.setLabelsTextSize(22);
		renderer.setLegendTextSize(20);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setInScroll(false);
		renderer.setExternalZoomEnabled(false);
		renderer.setPointSize(1f);
		renderer.setYAxisMin(minY);
		renderer.setYAxisMax(maxY);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(maxX);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setAxesColor(Color.WHITE);
		renderer.setGridColor(Color.WHITE);
		// Zero label counts on both axes leave only the grid and axes; the point values are shown
		// by customView instead.
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setShowGridX(true);
		renderer.setShowGridY(true);
		renderer.setFitLegend(true);

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		renderer.setShowLegend(false);
		renderer.setShowGrid(false);
		renderer.setShowAxes(true);
		renderer.setXLabelsColor(resources.getColor(R.color.black));
		renderer.setMarginsColor(resources.getColor(R.color.chart_background));
	}

	// Builds one untitled series whose x is the array index and whose y is the value at that
	// index, so slot 0 sits at x = 0.
	private XYMultipleSeriesDataset getCustomSeriesDataset(int income[]) {
		XYSeries incomeSeries = new XYSeries("");
		for (int i = 0; i < income.length; i++) {
			int temp_v = income[i];
			incomeSeries.add(i, temp_v);
		}
		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		dataSet.addSeries(incomeSeries);
		return dataSet;
	}

	// A true visibility hint loads the page, except for a student account flagged as overdue,
	// which gets the overdue dialog and no data load.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Both AppConstants values are read at the moment the page is shown, so a change made
			// elsewhere takes effect the next time the page appears.
			if (AppConstants.Teacher_Module.equals("student") && AppConstants.Overdue_Account) {
				Overdue_Account();
			} else {
				LoadInterface();
			}
		}
	}

	//加载页面共同内容
	private void LoadInterface() {
		// Only the user, level and chart data are reloaded here; the unfinished-count badge is
		// refreshed in onResume.
		new ListVersionTask().execute();
		// The flag check keeps one ticker at a time; a call made while one is running keeps that
		// ticker and its count.
		if (!boolean_handlerboo) {
			boolean_handlerboo = true;
			sum = 0;
			// The thread sleeps 100 ms, then posts one message 291 per pass until the handler
			// clears the flag at 50 ticks; an interrupt only shortens that pass's sleep.
			new Thread() {
				public void run() {
					while (boolean_handlerboo) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 291;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	// Runs on every resume, including the first one and each return from a row's screen, reloading
	// the page data and the badge; when setUserVisibleHint also fires, ListVersionTask can run
	// twice.
	@Override
	public void onResume() {
		Log.e("manman", "onResume");
		new ListVersionTask().execute();
		// QueriesnumberTask starts here only, so the badge refreshes on resume and not on a page
		// swipe.
		new QueriesnumberTask().execute();
		if (!boolean_handlerboo) {
			boolean_handlerboo = true;
			sum = 0;
			new Thread() {
				public void run() {
					while (boolean_handlerboo) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 291;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		super.onResume();
	}

	// Returns a fresh 200 ms fade from opaque to transparent with no repeat; without fillAfter the
	// view shows again as soon as the fade ends.
	private Animation startBlicking1() {
		Animation fadeIn = new AlphaAnimation(1, 0);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(200);
		fadeIn.setRepeatCount(0);
		return fadeIn;
	}

	// Builds a confirmation dialog that cannot be dismissed by touching outside or pressing back,
	// so the user must pick one of its two buttons.
	private void alertLogout(String msg) {
		String quizTitle = getResources().getString(R.string.app_name);
		String no = getResources().getString(R.string.no);
		String yes = getResources().getString(R.string.yes);
        final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_outlogin);
		TextView tvtitle = (TextView) d.findViewById(R.id.tv_title);
		TextView tv_msg = (TextView) d.findViewById(R.id.tv_msg);
		TextView dialog_confirm = (TextView) d.findViewById(R.id.tv_confirm);
		TextView dialog_cancel = (TextView) d.findViewById(R.id.tv_cancle);

		tvtitle.setText(quizTitle);
		tv_msg.setText(msg);
		dialog_confirm.setText(yes);
		dialog_cancel.setText(no);
		d.show();
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirm handler first uploads the session time and signs out of the
				// vocabulary service while the SESSION preferences still hold "jid", and only then
				// clears state; reversing that order would send an empty session id.
				AppConstants.boolean_dialog_switch = false;
				AppConstants.dialog_review_Main = null;
				// Formatting the current time with Time_format and parsing it back gives an end
				// time that keeps only the precision that pattern stores.
				SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				try {
					// A ParseException skips both the time upload and the vocabulary logout, but
					// the teardown below still runs.
					long OperationStarttime = formatter.parse(str).getTime();
					long Starttime = AppConstants.OperationStarttime;
					long endtime = OperationStarttime;
					SharedPreferences mUserPreferences = getActivity().getSharedPreferences("SESSION", 0);
					String sessionid = mUserPreferences.getString("jid", "");
					// Submittime uploads from the recorded AppConstants.OperationStarttime to now
					// with type "NOnew"; offline it only shows a toast and no time is sent.
					Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username, sessionid);
					// -1 is the default for a missing key and means no vocabulary login was
					// stored, so no logout request is sent.
					int vocabularyUserId = mUserPreferences.getInt("vocabularyUserId", -1);
					if (vocabularyUserId != -1) {
						logoutTask = new OutLoginVocabulary(vocabularyUserId).execute();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Running flags and review dialogs held in AppConstants are reset so none of them
				// outlives the session.
				AppConstants.isRunning = false;
				AppConstants.boolean_handlerboo = false;
				AppConstants.dialog_review_Main_biggest_progress = null;
				AppConstants.dialog_review_Main_finish = null;
				AppConstants.dialog_review_Main = null;
				AppConstants.boolean_dialog_review_main = false;
				SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
				// commit writes synchronously, so the cleared session and the false relogin flag
				// are on disk before System.exit ends the process.
				settings.edit().clear().commit();
				SharedPreferences relogin = getActivity().getSharedPreferences("RESTART", 0);
				relogin.edit().putBoolean("relogin", false).commit();
				DBHelper db = DBHelper.getInstance(getActivity());
				db.open();
				// Every local table is dropped, so the next login starts without the previous
				// user's data.
				db.deleteAllTables();
				db.close();
				Intent i = new Intent(getActivity(), Activity_login.class);
				// The login screen gets a cleared task and the EXIT extra set to true.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra("EXIT", true);
				startActivity(i);
				getActivity().finish();
				// The time upload and the vocabulary logout are sent before the process ends.
				for (AsyncTask<Void, Void, Void> t : new AsyncTask[] {submitTask, logoutTask}) {
					try {
						if (t != null) {
							t.get(3, TimeUnit.SECONDS);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The process ends here, which also stops any thread or task that is still
				// running.
				System.exit(0);
			}
		});
		// Cancel only dismisses the dialog; the logout icon keeps its highlighted drawable until
		// another row is tapped.
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				d.dismiss();
			}
		});
	}

	// Offline, it shows a toast and leaves the AppConstants timers and APP_TIME rows as they were.
	// Online, it zeroes the three timers and deletes the user's APP_TIME rows before deciding
	// whether to upload, so a session too short to send is still discarded.
	private void Submittime(long Starttime, long endtime, String type, long newtime, String name, String sessionid) {
		if (!NetWorkUtils.hasInternet(getActivity())) {
			showToast(resources.getString(R.string.Please_check), 1);
		} else {
			AppConstants.OperationStarttime = 0;
			AppConstants.Operationendtime = 0;
			AppConstants.OperationendtimeOK = 0;
			DBHelper db = DBHelper.getInstance(getActivity());
			db.open();
			db.deletAPP_TIME(AppConstants.username);
			db.close();
			// Only a span longer than Operationshortesttime is sent: start 1,000,000 and end
			// 1,090,000 give 90,000, which is compared against that threshold.
			if (endtime - Starttime > AppConstants.Operationshortesttime) {
				submitTask = new SubmittimeTask(Starttime, endtime, type, newtime, name, sessionid).execute();
			}
		}
	}

	// Passing 1 as length equals Toast.LENGTH_LONG. The toast is created against the activity that
	// is current on the first call.
	protected void showToast(String msg, int length) {
		if (toast == null) {
			toast = Toast.makeText(getActivity(), msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}


	// Shows the host's loading overlay and a dialog without title, dim or cancel; the user can
	// only log out, which skips the time upload, or go to the vocabulary page.
	public void Overdue_Account() {
		loading_ProgressBar.setVisibility(View.VISIBLE);
		final Dialog d = new Dialog(getActivity());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_overdue_account);
		d.show();

		final TextView go_vocabulary = (TextView) d.findViewById(R.id.go_vocabulary);
		final TextView log_out = (TextView) d.findViewById(R.id.log_out);
		// The logout button dismisses the dialog and calls the parameterless alertLogout, which
		// tears down the session without the time upload or vocabulary logout that the confirmed
		// logout sends.
		log_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				alertLogout();
			}
		});
		go_vocabulary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, the dialog stays open with a toast; online, the overlay is hidden,
				// portrait is forced and the host's tabs are restyled so the vocabulary tab is the
				// highlighted one.
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(resources.getString(R.string.Please_check), 1);
				} else {
					loading_ProgressBar.setVisibility(View.GONE);
					if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					// These fields exist only when the fragment was built with the eleven-argument
					// constructor.
					img_learning.setImageResource(R.drawable.learning_icon);
					text_learning.setTextColor(resources.getColor(R.color.main_tab_color));
					img_aboutme.setImageResource(R.drawable.user);
					text_aboutme.setTextColor(resources.getColor(R.color.main_tab_color));
					img_vocabulary.setImageResource(R.drawable.vocabulary_blue);
					text_vocabulary.setTextColor(resources.getColor(R.color.main_color));
					img_reading.setImageResource(R.drawable.audio_reading);
					text_reading.setTextColor(resources.getColor(R.color.main_tab_color));
					img_memory.setImageResource(R.drawable.achieve_icon);
					text_achieve.setTextColor(resources.getColor(R.color.main_tab_color));
					// view_index is set to 2 while the pager moves to item 1; the two values are
					// set independently here.
					AppConstants.view_index = 2;
					// Vocabulary_State moves from 0 to 1 and keeps any other value.
					if (AppConstants.Vocabulary_State == 0) {
						AppConstants.Vocabulary_State = 1;
					}
					// Audio_Reading_State moves from 1 to 2; 0 and every other value stay as they
					// are.
					if (AppConstants.Audio_Reading_State == 0) {
						AppConstants.Audio_Reading_State = 0;
					} else if (AppConstants.Audio_Reading_State == 1) {
						AppConstants.Audio_Reading_State = 2;
					}
					vp.setCurrentItem(1);
					d.dismiss();
				}
			}
		});
	}

	// Uploads one study-time span. onPreExecute reads the default user's unitId, doInBackground
	// sends it through JsonParser.Uploaddata_time, and onPostExecute zeroes the AppConstants
	// timers again.
	private class SubmittimeTask extends AsyncTask<Void, Void, Void> {
		long OperationStarttime;
		long Operationendtime;
		String type;
		String unitid;
		long newtime;
		String name;
		String sessionid;

		public SubmittimeTask(long OperationStarttime, long Operationendtime, String type, long newtime, String name, String sessionid) {
			this.OperationStarttime = OperationStarttime;
			this.Operationendtime = Operationendtime;
			this.type = type;
			this.newtime = newtime;
			this.name = name;
			this.sessionid = sessionid;
		}

		@Override
		protected void onPreExecute() {
			DBHelper db = DBHelper.getInstance(getActivity());
			db.open();
			LoginBean data = db.getUser_default();
			db.close();
			// getUser_default is read before the request, so the unit id reflects the stored
			// default user when the task starts.
			unitid = data.unitId;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The second argument is always "0", and the server start time is sent as a string;
			// type, name and newtime are stored but not passed here.
			JsonParser.Uploaddata_time(AppConstants.ID, "0",
					unitid, OperationStarttime, Operationendtime, sessionid, AppConstants.serverStarttime_home + "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The timers are zeroed a second time because they may have been set again while the
			// upload was running.
			AppConstants.OperationStarttime = 0;
			AppConstants.OperationendtimeOK = 0;
			AppConstants.Operationendtime = 0;
			super.onPostExecute(result);
		}
	}

	// Posts a sign-out for the given vocabulary user id; the response is parsed into jo and
	// nothing else reads it, and any failure is only logged.
	class OutLoginVocabulary extends AsyncTask<Void, Void, Void> {
		int userId;
		JSONObject jo;

		public OutLoginVocabulary(int userId) {
			this.userId = userId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
				// The form value "parameter" carries a JSON text with businessCode "Heart",
				// actionCode "3", actionStatus "0" and the user id as a string inside
				// operationCode.
				String params1 = "{\"businessCode\":\"Heart\",\"actionCode\":\"3\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":\"" + userId + "\"}}";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("parameter", params1));
				// Only the second '='-separated piece is sent: "jid=abc" gives "abc", and "a=b=c"
				// gives "b".
				nameValuePairs.add(new BasicNameValuePair("JSESSIONID", jsessionid.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return null;
		}
	}

	// Performs the same teardown as the confirmed logout (AppConstants reset, SESSION cleared,
	// relogin set to false, tables dropped, login screen started) but exits at once without
	// uploading time or waiting for any task.
	private void alertLogout() {
		AppConstants.boolean_dialog_switch = false;
		AppConstants.dialog_review_Main = null;
		AppConstants.isRunning = false;
		AppConstants.boolean_handlerboo = false;
		AppConstants.dialog_review_Main_biggest_progress = null;
		AppConstants.dialog_review_Main_finish = null;
		AppConstants.dialog_review_Main = null;
		AppConstants.boolean_dialog_review_main = false;
		SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
		settings.edit().clear().commit();
		SharedPreferences relogin = getActivity().getSharedPreferences("RESTART", 0);
		relogin.edit().putBoolean("relogin", false).commit();
		DBHelper db = DBHelper.getInstance(getActivity());
		db.open();
		db.deleteAllTables();
		db.close();
		Intent i = new Intent(getActivity(), Activity_login.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("EXIT", true);
		startActivity(i);
		getActivity().finish();
		System.exit(0);
	}

	// Loads everything the page shows except the badge: four JsonParser calls run in sequence in
	// the background, and onPostExecute fills the user labels, the level bar, the chart and the
	// grade row in that order.
	private class ListVersionTask extends AsyncTask<Void, Void, Void> {
		LoginBean ldata;
		String URL, responsestring, vid;
		List<String> lists = new ArrayList<String>();
		List<AchievmentBean> list, listcoin, newlist;

		/**
		 * The constructor runs on the calling thread and reads the default user's termId before
		 * execute is called.
		 */
		public ListVersionTask() {
			db = DBHelper.getInstance(getActivity());
			db.open();
			vid = db.getUser_default().termId;
			db.close();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressBar_about is hidden by the result branches below or by the ticker's 50th
			// tick, whichever comes first.
			progressBar_about.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// All four fetches use the same session id; each result may be null, and onPostExecute
			// checks them separately.
			list = JsonParser.getachievement(jsessionid);
			listcoin = JsonParser.getachievementcoin(jsessionid);
			ldata = JsonParser.getuser(jsessionid);
			lists = JsonParser.getclass(jsessionid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A missing user hides the spinner and skips the labels; a user without realName also
			// hides it, while one with a name is saved locally and shown.
			if (ldata != null) {
				if (ldata.realName != null) {
					db = DBHelper.getInstance(getActivity());
					db.open();
					db.updateUsers(ldata.realName);
					db.close();
					text_username.setText(ldata.realName);
				} else {
					progressBar_about.setVisibility(View.GONE);
				}
				// A success value of "otherLogin" sends the user to the login screen with a
				// cleared task.
				if ("otherLogin".equals(ldata.success)) {
					Intent intent = new Intent(getActivity(), Activity_login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("LONGIN", "otherLogin");
					startActivity(intent);
				}
				// Null or the literal "null" shows the zero-minutes label; any other text goes
				// through authorized_time and must be numeric.
				if (ldata.countStudyTime != null && !ldata.countStudyTime.equals("null")) {
					tv_authorized_time.setText(authorized_time(ldata.countStudyTime));
				} else {
					tv_authorized_time.setText("累计学习时间:0分钟");
				}
				// Null or the literal "null" shows a separate unauthorized label; any other text
				// goes through cumulative_learning_time and must be numeric.
				if (ldata.validityDays != null && !ldata.validityDays.equals("null")) {
					tv_cumulative_learning_time.setText(cumulative_learning_time(ldata.validityDays));
				}else {
					tv_cumulative_learning_time.setText("授权时间:未授权");
				}
			} else {
				progressBar_about.setVisibility(View.GONE);
			}
			// Entry 0 carries the user's total coins; entries from index 1 are level thresholds
			// tried in list order.
			if (list != null && list.size() > 0) {
				progressBar_about.setVisibility(View.GONE);
				customView.setVisibility(View.VISIBLE);
				// Passes 8, the same slot count that openChart's arrays use.
				customView.setInf(8);
				String Totalcoin = list.get(0).myTotalCoins;
				String max = null;
				String mylevel = null;
				int pos = 0;
				// The first entry from index 1 whose points are at or below the total becomes the
				// current level. With points [_, 500, 200, 0] and a total of 250, index 1 fails,
				// index 2 matches, so pos is 2 and the next threshold is entry 1's 500.
				for (int i = 1; i < list.size(); i++) {
					if (Integer.parseInt(Totalcoin) >= Integer.parseInt(list.get(i).points)) {
						mylevel = list.get(i).name;
						pos = i;
						break;
					}
				}
				// pos stays 0 when no entry matched, which leaves max null and skips the bar
				// update.
				if (list.size() >= pos && pos > 0) {
					if (list.get(pos - 1).points != null && list.get(pos - 1).points.length() > 0) {
						max = list.get(pos - 1).points;
					}
				}

				// Appending "" makes a null level show as the text "null".
				textUserLevel.setText(mylevel + "");
				// Any missing or "null" value leaves the next-level text and the bar as they were.
				if (Totalcoin == null || max == null || Totalcoin.equals("null") || max.equals("null") || Totalcoin.length() == 0 || max.length() == 0) {

				} else {
					if (isAdded()) {
						textNextLevel.setText(String.format(resources.getString(R.string.text_next_lv), Totalcoin, max));
					}
					// Coins divided by the next threshold give the fill: 250 / 500 = 0.5, so the
					// bar is set to 50.
					float currentCoin = Integer.parseInt(Totalcoin);
					float needCoin = Integer.parseInt(max);
					float progress = currentCoin / needCoin;
					levelProgressBar.setProgress((int) (100 * progress));
				}
			}else {
				progressBar_about.setVisibility(View.GONE);
			}

			// Calendar.MONTH is zero-based, so preMonth already holds last month's one-based
			// number and curMonth this month's; in January MONTH is 0, preMonth is changed to 12
			// and curMonth is 1.
			Calendar c = Calendar.getInstance();
			int preMonth = c.get(Calendar.MONTH);
			int curMonth = preMonth + 1;
			if (preMonth == 0) {
				preMonth = 12;
			}
			if (listcoin != null && listcoin.size() > 0) {
				String[] mMonth = new String[listcoin.size()];
				int income[] = new int[listcoin.size()];
				int temp_max = 0;
				int temp_index = 0;
				// temp_index counts entries whose second dash field is not above the largest seen
				// so far. Fields 28, 29, 30, 1, 2 raise the maximum three times and then count
				// two, so temp_index is 2.
				for (int i = 0; i < listcoin.size(); i++) {
					int date_int = Integer.parseInt(listcoin.get(i).dateStr.split("-")[1]);
					if (date_int > temp_max) {
						temp_max = date_int;
					} else {
						temp_index++;
					}
				}
				// The first size minus temp_index labels get preMonth and the rest get curMonth.
				// In March the example gives "2-28", "2-29", "2-30", "3-1", "3-2"; when temp_index
				// is 0 every label uses curMonth.
				for (int i = 0; i < listcoin.size(); i++) {
					String[] date = listcoin.get(i).dateStr.split("-");
					income[i] = Integer.parseInt(listcoin.get(i).increaseCoin);
					if (i < listcoin.size() - temp_index && temp_index > 0) {
						mMonth[i] = preMonth + "-" + date[1];
					} else {
						mMonth[i] = curMonth + "-" + date[1];
					}
				}
				// openChart accepts at most 7 entries, so the coin history has to stay within that
				// count.
				openChart(mMonth, income);
			} else {
				progressBar_about.setVisibility(View.GONE);
			}
			// The grade row follows the first class entry: "1" hides it, any other value shows it,
			// and an empty or null list leaves it as it was.
			if (lists != null && lists.size() > 0) {
				if (lists.get(0).equals("1")) {
					ll_change_grade.setVisibility(View.GONE);
				} else {
					ll_change_grade.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// The cache root is the external storage root when mounted, otherwise the app's cache
	// directory, with "/lordetix" appended. Entries whose path contains "assets" are kept; the rest
	// are collected in filelist, sized and offered for deletion. An empty or absent folder gives a
	// toast and no dialog.
	public void clearCache() {
		// filelist is replaced on every call, so a dialog left open from an earlier call would
		// delete this newer list.
		filelist = new ArrayList<>();
		String new_path;
		String state = Environment.getExternalStorageState();
		// Only the mounted state selects external storage; any other state falls back to the app's
		// cache directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			new_path = getActivity().getCacheDir().getAbsolutePath();
		}
		File fileAll = new File(new_path + "/lordetix");
		if (fileAll.exists()) {
			File[] files = fileAll.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File assets = files[i];
					// The test runs on the whole path string, so any top-level entry whose path
					// contains "assets" anywhere, including "assetsceshi", is kept.
					if (("" + assets).contains("assets") || ("" + assets).contains("assetsceshi")) {

					} else {
						filelist.add(assets);
					}
				}
			} else {
				filelist = new ArrayList<>();
			}
		} else {
			filelist = new ArrayList<>();
		}
		// Sizes add up across the collected entries: a 1,536-byte file and a folder holding 2,048
		// bytes give 3,584, shown as "3.50KB".
		long size_totalnumber = 0;
		if (filelist != null && filelist.size() > 0) {
			for (int i = 0; i < filelist.size(); i++) {
				size_totalnumber = size_totalnumber + getFolderSize(filelist.get(i));
			}
			dialog_clearCache(getFormatSize(size_totalnumber));
		} else {
			Toast.makeText(getActivity(), "暂无缓存", Toast.LENGTH_SHORT).show();
		}
	}

	// The confirm button deletes each collected entry recursively and logs its path; either button
	// only closes the dialog, and it cannot be dismissed by touching outside or pressing back.
	public void dialog_clearCache(String size_totalnumber) {
		String quizTitle = resources.getString(R.string.app_name);
		String no = resources.getString(R.string.no);
		String yes = resources.getString(R.string.yes);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(quizTitle);
		alertDialogBuilder.setMessage("是否删除quizii产生的全部缓存文件，共计" + size_totalnumber)
				.setCancelable(false)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Entries are deleted in the order clearCache listed them, and delete
						// results are not checked, so an entry that cannot be removed stays
						// without notice.
						for (int i = 0; i < filelist.size(); i++) {
							deleteDirWihtFile(filelist.get(i));
							Log.e("manman", "" + filelist.get(i));
						}
						dialog.cancel();
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	// Deletes depth first: files inside are removed, subfolders are handled by the same method,
	// and the emptied folder is deleted last, since a folder that still has contents cannot be
	// deleted. A plain file is deleted directly, and null is ignored.
	public static void deleteDirWihtFile(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isFile())
					file.delete();
				else if (file.isDirectory())
					deleteDirWihtFile(file);
			}
			if (dir != null)
				dir.delete();
		} else if (dir != null) {
			dir.delete();
		}
	}

	// A file returns its length; a folder returns the recursive sum of its contents. A path that
	// does not exist makes listFiles return null, the loop throws, and the catch returns the size
	// counted so far, which is 0 in that case.
	public static long getFolderSize(File file) {
		long size = 0;
		if (file.isFile()) {
			return file.length();
		}
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	// Divides by 1024 until the value drops below one of the next unit and shows two decimals
	// rounded half up: 512 gives "512.0Byte(s)", 1,536 gives "1.50KB" and 5,242,880 gives
	// "5.00MB".
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte(s)";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Building the BigDecimal from Double.toString rounds the shortest decimal form of the
			// double, not its exact binary value; the terabyte branch instead takes the double
			// directly.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	// Extends the platform android.os.AsyncTask rather than the module's class used by the other
	// tasks, so it is not one of the tasks the logout waits for.
	private class QueriesnumberTask extends android.os.AsyncTask<Void, Void, Void> {
		/**
		 * Starts at "0", so a failed request, a missing key or bad JSON leave the badges hidden
		 * rather than showing stale text.
		 */
		String unfinishedAmount = "0";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... parms) {
			String _httpGetUrlQueriesnumber;
			HttpPost getMethod;

			// The session id is sent both as a query value and as the Cookie header, along with
			// the user id and the X-Requested-With header.
			_httpGetUrlQueriesnumber = AppConstants.MAIN_URL + "listen/getCountByUnfinished?jsessionid=" + jsessionid + "&userId=" + AppConstants.ID;
			getMethod = new HttpPost(_httpGetUrlQueriesnumber);

			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", jsessionid);
				HttpResponse response_temp = AppConstants.httpclient.execute(getMethod);
				HttpEntity entity = response_temp.getEntity();
				String result = EntityUtils.toString(entity);
				JSONObject json = new JSONObject(result);
				// getString also accepts a numeric JSON value and returns its text form, which the
				// length checks below rely on.
				unfinishedAmount = json.getString("unfinishedAmount");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// finally runs on the failure return as well, so a garbage collection is requested
				// after every attempt.
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (unfinishedAmount == null) {

			} else {
				AppConstants.Queriesnumber = unfinishedAmount;
				// One slot is shown per digit count: "7" goes to text_push_1, "12" to text_push_2
				// and "105" to text_push_3; "0" hides all three. The value is also stored in
				// AppConstants.Queriesnumber.
				if (unfinishedAmount.equals("0")) {
					text_push_1.setVisibility(View.GONE);
					text_push_2.setVisibility(View.GONE);
					text_push_3.setVisibility(View.GONE);
				} else if (unfinishedAmount.length() == 1) {
					text_push_1.setText(unfinishedAmount);
					text_push_1.setVisibility(View.VISIBLE);
					text_push_2.setVisibility(View.GONE);
					text_push_3.setVisibility(View.GONE);
				} else if (unfinishedAmount.length() == 2) {
					text_push_2.setText(unfinishedAmount);
					text_push_1.setVisibility(View.GONE);
					text_push_2.setVisibility(View.VISIBLE);
					text_push_3.setVisibility(View.GONE);
				} else if (unfinishedAmount.length() > 2) {
					text_push_3.setText(unfinishedAmount);
					text_push_1.setVisibility(View.GONE);
					text_push_2.setVisibility(View.GONE);
					text_push_3.setVisibility(View.VISIBLE);
				}
			}
			// The phone check from onCreateView runs again after each resume, so the marker
			// follows the current value of AppConstants.phone.
			if (text_profile_1 != null) {
				if (AppConstants.phone == null || (AppConstants.phone != null && (AppConstants.phone.equals("null") || AppConstants.phone.length() != 11))) {
					text_profile_1.setVisibility(View.VISIBLE);
				} else {
					text_profile_1.setVisibility(View.GONE);
				}
			}
		}
	}

	// Asks the server for the user's classes and shows the ranking row and lin7 only if some
	// result carries an id.
	private class ClassIDTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "" unless a result object has an "id" key; any failure leaves it empty and so
		 * keeps the rows hidden.
		 */
		String classID = "";
		String ID = "";

		public ClassIDTask(String ID) {
			this.ID = ID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... parms) {
			String Url;
			HttpPost getMethod;

			// The session id goes in the query and in the Cookie header; ID is the last stored
			// user's id chosen in onCreateView.
			Url = AppConstants.MAIN_URL + "qclass/listMyQclass?jsessionid=" + jsessionid + "&userId=" + ID;
			getMethod = new HttpPost(Url);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", jsessionid);
				HttpResponse response_tmp = AppConstants.httpclient.execute(getMethod);
				HttpEntity entity = response_tmp.getEntity();
				String result = EntityUtils.toString(entity);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray ja = jsonObject.getJSONArray("results");
				// Later results overwrite earlier ones: [{id "a"}, {no id}, {id "c"}] leaves "c".
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jc = ja.getJSONObject(i);
					if (jc.has("id")) {
						classID = jc.getString("id");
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
			// The rows depend only on whether an id was found; the id itself is not used beyond
			// this test.
			if (classID.length() == 0) {
				lin_rankinglist.setVisibility(View.GONE);
				lin7.setVisibility(View.GONE);
			} else {
				lin_rankinglist.setVisibility(View.VISIBLE);
				lin7.setVisibility(View.VISIBLE);
			}
		}
	}
}
