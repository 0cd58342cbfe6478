/*
 * Shows the signed-in user's profile page: the name and round avatar from the stored login record,
 * a menu of rows that each get their own listener class, push-count badges, and an area chart of
 * scores. onCreate inflates the layout into the inherited content container. It then reads the
 * login record and language from DatabaseHelper, opening and closing it around the reads, binds
 * the views, attaches the listeners and starts LoadDataTask2. onResume highlights the user tab,
 * re-reads ranking and push state from AppConfig statics and starts RefreshLevelTask on every
 * resume. onActivityResult updates the name or picture when child screens return with RESULT_OK.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.view.DivideGridRelativeLayout;
import com.squareup.picasso.Picasso;

import module.db.DatabaseHelper;
import module.common.util.AppConfig;
import module.common.util.CircleImageTransform;
import module.common.bean.LoginBean;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Activity_aboutme extends ActivityBase {
	RelativeLayout rootLayout;

	LinearLayout messageLayout;
	LinearLayout classLayout;
	LinearLayout settingLayout;
	LinearLayout changeTextboxLayout;
	LinearLayout changeGradeLayout;
	LinearLayout logoutLayout;
	LinearLayout profileLayout;
	TextView nextLevelText;
	ProgressBar levelProgressBar;
	ProgressBar loadingProgressBar;
	TextView pushText1;
	TextView pushText2;
	TextView pushText3;
	LinearLayout pushLayout;
	LinearLayout wrongWordLayout;
	LinearLayout helpLayout;
	View rankingDivider;
	LinearLayout rankingListLayout;

	/**
	 * Opened just before each read of the login record or language and closed right after, so it
	 * is not held open between lifecycle calls.
	 */
	DatabaseHelper dataStore;
	LoginBean loginBean;

	ImageView profileImage;
	TextView usernameText;
	ImageView profileImage2;
	ImageView classIcon;
	ImageView gradeIcon;
	ImageView messageIcon;
	ImageView textboxIcon;
	ImageView settingIcon;
	ImageView logoutIcon;
	ImageView pushIcon;
	ImageView wrongWordIcon;
	ImageView helpIcon;
	ImageView rankingIcon;
	private LayoutInflater layoutInflater;
	String logoutMessage;

	ProgressBar aboutProgressBar;
	/**
	 * Read from the "SESSION" preferences in onCreate; it is the empty string when no "jid" was
	 * stored.
	 */
	String userJid;

	DivideGridRelativeLayout customView;
	TextView userLevelText;

	View chartView;

	/**
	 * Builds a single unnamed series in which each point's x is its array index and y is the
	 * stored value, so {0,2,5} plots (0,0),(1,2),(2,5).
	 */
	private XYMultipleSeriesDataset createDataset(int[] tempLevelList) {
		XYSeries userSeries = new XYSeries("");
		for (int i = 0; i < tempLevelList.length; i++) {
			userSeries.add(i, tempLevelList[i]);
		}

		XYMultipleSeriesDataset xyDataSet = new XYMultipleSeriesDataset();
		xyDataSet.addSeries(userSeries);
		return xyDataSet;
	}

	/**
	 * Sets up a fixed, non-interactive chart. Pan, zoom and scroll are all switched off, the y
	 * range runs from minVal to maxlabel and the x range from 0 to cols. The label counts are set
	 * to zero so the chart draws no axis labels of its own.
	 */
	private void configureRenderer(XYMultipleSeriesRenderer xyRenderer,
			int minVal, int maxlabel, int cols) {
		xyRenderer.setMargins(new int[] { 5, 0, -20, 0 });
		xyRenderer.setApplyBackgroundColor(false);
		xyRenderer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		xyRenderer.setAxisTitleTextSize(16);
		xyRenderer.setChartTitleTextSize(10);
		xyRenderer.setLabelsTextSize(22);
		xyRenderer.setLegendTextSize(20);

		xyRenderer.setZoomButtonsVisible(false);
		xyRenderer.setPanEnabled(false, false);
		xyRenderer.setZoomEnabled(false, false);
		xyRenderer.setZoomEnabled(false);
		xyRenderer.setInScroll(false);
		xyRenderer.setExternalZoomEnabled(false);

		xyRenderer.setPointSize(1);
		xyRenderer.setYAxisMin(minVal);
		xyRenderer.setYAxisMax(maxlabel);
		xyRenderer.setXAxisMin(0);
		xyRenderer.setXAxisMax(cols);
		xyRenderer.setLabelsColor(android.graphics.Color.WHITE);
		xyRenderer.setAxesColor(android.graphics.Color.WHITE);
		xyRenderer.setGridColor(android.graphics.Color.WHITE);
		xyRenderer.setXLabels(0);
		xyRenderer.setYLabels(0);

		xyRenderer.setShowGridX(true);
		xyRenderer.setShowGridY(true);
		xyRenderer.setFitLegend(true);
		xyRenderer.setXLabelsAlign(Paint.Align.CENTER);
		xyRenderer.setYLabelsAlign(Paint.Align.CENTER);
		xyRenderer.setShowLegend(false);
		xyRenderer.setShowGrid(false);
		xyRenderer.setShowAxes(true);
		xyRenderer.setXLabelsColor(getResources().getColor(R.color.black));
		xyRenderer
				.setMarginsColor(getResources().getColor(R.color.chart_background));

	}

	private void drawChart(String dateString[], int scoreArr[]) {
		// scoreArr2 holds running totals for the chart, scoreArr3 the single values for the labels
		int scoreArr2[] = new int[8];
		int scoreArr3[] = new int[8];
		int temp = 0;
		for (int i = 0; i < scoreArr.length; i++) {
			scoreArr3[(i + 1)] = scoreArr[i];
			scoreArr2[(i + 1)] = temp + scoreArr[i];
			temp = scoreArr2[(i + 1)];
		}

		scoreArr2[0] = 0;
		scoreArr3[0] = 0;
		// Reads the running total in slot 7, the last point when seven scores are passed. The top
		// of the y axis adds 45% headroom, truncated: scores {2,3,1,0,4,5,1} give totals
		// 0,2,5,6,6,10,15,16, so maxval is 16, maxlabel is 16+7=23 and cols is 7.
		int maxval = scoreArr2[7];
		int maxlabel = maxval + (int) (maxval * 0.45f);
		int cols = scoreArr3.length - 1;

		customView.setCustomText(scoreArr3, dateString);

		XYMultipleSeriesRenderer xyRenderer = new XYMultipleSeriesRenderer();

		XYSeriesRenderer user = new XYSeriesRenderer();

		user.setFillBelowLineColor(getResources().getColor(R.color.renderer_color));
		user.setColor(getResources().getColor(R.color.renderer_line_color));
		user.setFillPoints(true);
		user.setLineWidth(0);
		user.setDisplayChartValues(false);
		user.setPointStyle(PointStyle.CIRCLE);
		user.setFillBelowLine(true);

		configureRenderer(xyRenderer, 0, maxlabel, cols);
		xyRenderer.addSeriesRenderer(user);

		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.chart);
		// Adds a new chart view built by ChartFactory.a to the chart container, which receives one
		// more view on each call.
		chartView = org.achartengine.ChartFactory.a(this,
				createDataset(scoreArr2), xyRenderer);
		chartContainer.addView(chartView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 returns the new name as the "username" extra, and the name is shown only
		// when data is present.
		if (resultCode == RESULT_OK && requestCode == 4) {
			if (data != null) {
				String name = data.getStringExtra("username");
				usernameText.setText(name);
			}
		}
		// Request code 5 re-reads the whole login record from the database instead of using the
		// intent, then refreshes the name and avatar with the same rules as onCreate.
		if (resultCode == RESULT_OK && requestCode == 5) {
			dataStore = DatabaseHelper.getInstance(this);
			dataStore.open();

			loginBean = dataStore.getLoginInfo();
			dataStore.close();
			if (loginBean.realName != null && loginBean.realName.length() > 0) {
				usernameText.setText(loginBean.realName);
			}

			if (loginBean.imagepath != null && loginBean.imagepath.length() > 0) {
				// Resized to 120x120 and cropped to a circle by CircleImageTransform before it is
				// put into the header image.
				Picasso.with(this).load(loginBean.imagepath).resize(120, 120)
						.transform(new CircleImageTransform())
						.into(profileImage, new ProfileImageCallback(this));
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = getLayoutInflater();
		// Inflated with no parent and then added to the container set up by ActivityBase, so this
		// layout fills only the content area of the shared screen frame.
		rootLayout = (RelativeLayout) layoutInflater.inflate(
				R.layout.activity_aboutme, null);
		contentContainer.addView(rootLayout);

		SharedPreferences mySharedPref = getSharedPreferences("SESSION", 0);
		userJid = mySharedPref.getString("jid", "");

		dataStore = DatabaseHelper.getInstance(this);
		dataStore.open();

		loginBean = dataStore.getLoginInfo();
		// The language field keeps whatever value it already had when the database returns null.
		String tempLang = dataStore.getLanguage();
		if (tempLang != null) {
			language = dataStore.getLanguage();
		}
		dataStore.close();
		if (language != null && language.length() > 0
				&& language.equalsIgnoreCase("chin")) {
			setLanguage("zh");
		} else {
			setLanguage("zh");
		}

		titleText.setText(getResources().getString(R.string.about_title));
		chartButton.setVisibility(View.GONE);

		// The teacher button is shown only when AppConfig.userRole is exactly "teacher"; any other
		// role hides it.
		if (AppConfig.userRole.equals("teacher")) {
			teacherButton.setVisibility(View.VISIBLE);
			teacherButton.setText(R.string.Activity_aboutme_teacher);
			teacherButton.setOnClickListener(new TeacherButtonListener(this));
		} else {
			teacherButton.setVisibility(View.GONE);
		}

		logoutMessage = getResources().getString(R.string.logoutMessage);
		messageLayout = (LinearLayout) findViewById(R.id.lin_message);
		profileImage = (ImageView) findViewById(R.id.img_profile);
		usernameText = (TextView) findViewById(R.id.text_username);
		classLayout = (LinearLayout) findViewById(R.id.lin_class);

		profileLayout = (LinearLayout) findViewById(R.id.lin_profile);
		pushLayout = (LinearLayout) findViewById(R.id.lin_push);
		wrongWordLayout = (LinearLayout) findViewById(R.id.lin_wrong_word);
		rankingListLayout = (LinearLayout) findViewById(R.id.lin_rankinglist);
		helpLayout = (LinearLayout) findViewById(R.id.lin_help);
		rankingDivider = (View) findViewById(R.id.lin10);

		rankingListLayout.setVisibility(View.GONE);
		rankingDivider.setVisibility(View.GONE);
		// Decides from the static AppConfig.rankingList whether the ranking row and its divider
		// are shown. onResume repeats the same check, so a later change to the list shows up when
		// the user returns.
		if (AppConfig.rankingList.length() > 0 && AppConfig.rankingList != null) {
			rankingListLayout.setVisibility(View.VISIBLE);
			rankingDivider.setVisibility(View.VISIBLE);
		} else {
			rankingListLayout.setVisibility(View.GONE);
			rankingDivider.setVisibility(View.GONE);
		}
		settingLayout = (LinearLayout) findViewById(R.id.lin_setting);
		changeTextboxLayout = (LinearLayout) findViewById(R.id.lin_chng_textbox);
		changeGradeLayout = (LinearLayout) findViewById(R.id.lin_chng_grade);
		logoutLayout = (LinearLayout) findViewById(R.id.lin_logout);

		profileImage2 = (ImageView) findViewById(R.id.img_profile2);
		classIcon = (ImageView) findViewById(R.id.img_class);
		gradeIcon = (ImageView) findViewById(R.id.img_grade);
		messageIcon = (ImageView) findViewById(R.id.img_message);
		textboxIcon = (ImageView) findViewById(R.id.img_textbox);
		settingIcon = (ImageView) findViewById(R.id.img_setting);
		logoutIcon = (ImageView) findViewById(R.id.img_logout);
		pushIcon = (ImageView) findViewById(R.id.img_push2);

		wrongWordIcon = (ImageView) findViewById(R.id.img_wrong_word2);
		rankingIcon = (ImageView) findViewById(R.id.img_rankinglist);
		helpIcon = (ImageView) findViewById(R.id.img_help);
		aboutProgressBar = (ProgressBar) findViewById(R.id.progressBar_about);

		customView = (DivideGridRelativeLayout) findViewById(R.id.custom_view);
		// Stays hidden here; drawChart is what passes the per-slot scores and date strings to it.
		customView.setVisibility(View.GONE);
		userLevelText = (TextView) findViewById(R.id.text_user_level);
		nextLevelText = (TextView) findViewById(R.id.tv_next_level);
		levelProgressBar = (ProgressBar) findViewById(R.id.level_progressBar);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		pushText1 = (TextView) findViewById(R.id.text_push_1);
		pushText2 = (TextView) findViewById(R.id.text_push_2);
		pushText3 = (TextView) findViewById(R.id.text_push_3);

		// Keeps the layout's default name text when the real name is null or empty.
		if (loginBean.realName != null && loginBean.realName.length() > 0) {
			usernameText.setText(loginBean.realName);
		}

		if (loginBean.imagepath != null && loginBean.imagepath.length() > 0) {
			Picasso.with(this).load(loginBean.imagepath).resize(120, 120)
					.transform(new CircleImageTransform())
					.into(profileImage, new ProfileImageCallback2(this));
		}

		// Each listener is given this activity, so its click handling can reach the activity's
		// fields and start other screens from it.
		chartButton.setOnClickListener(new ChartClickListener(this));
		helpLayout.setOnClickListener(new HelpClickListener(this));
		wrongWordLayout.setOnClickListener(new WrongWordClickListener(this));
		rankingListLayout.setOnClickListener(new RankingClickListener(this));

		pushLayout.setOnClickListener(new PushClickListener(this));
		profileLayout.setOnClickListener(new ProfileClickListener(this));
		settingLayout.setOnClickListener(new SettingClickListener(this));
		classLayout.setOnClickListener(new ClassClickListener(this));
		logoutLayout.setOnClickListener(new LogoutClickListener(this));
		messageLayout.setOnClickListener(new MessageClickListener(this));
		changeTextboxLayout.setOnClickListener(new TextboxClickListener(this));
		changeGradeLayout.setOnClickListener(new GradeClickListener(this));

		clickTarget1.setOnClickListener(new ClickListener1(this));
		clickTarget2.setOnClickListener(new ClickListener2(this));

		// Started last, after every view is bound and the login record is loaded, so its results
		// can use them.
		LoadDataTask2 refreshTask = new LoadDataTask2(this);
		refreshTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down event is handled: it clears the logged-in flag and finishes
		// the activity. Returning true consumes the event, and key repeats and other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppConfig.setLoggedIn(false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the user tab as active, with the purple text and active icon, and resets the other
		// four tabs to gray. It runs on every resume because other screens may have changed these
		// shared bottom-bar views.
		userIcon.setImageResource(R.drawable.user_act_icon_new);
		userText.setTextColor(getResources().getColor(R.color.purple));

		audioIcon.setImageResource(R.drawable.audio_reading);
		audioText.setTextColor(getResources().getColor(R.color.gray_line));
		achieveIcon.setImageResource(R.drawable.achieve_icon);
		achieveText.setTextColor(getResources().getColor(R.color.gray_line));
		learningIcon.setImageResource(R.drawable.learning_icon);
		learningText.setTextColor(getResources().getColor(R.color.gray_line));
		vocabularyIcon.setImageResource(R.drawable.vocabulary);
		vocabularyText.setTextColor(getResources().getColor(R.color.gray_line));

		if (AppConfig.rankingList.length() > 0 && AppConfig.rankingList != null) {
			rankingListLayout.setVisibility(View.VISIBLE);
			rankingDivider.setVisibility(View.VISIBLE);
		} else {
			rankingListLayout.setVisibility(View.GONE);
			rankingDivider.setVisibility(View.GONE);
		}

		// Picks the badge by the number of characters in the count string. "0" hides everything;
		// "7" uses badgeOne and pushText1, "12" uses the two-digit slot and "105" the three-digit
		// one. An empty string matches no branch and leaves the visibility unchanged.
		if (AppConfig.pushCount.equals("0")) {
			badgeOne.setVisibility(View.GONE);
			badgeTwo.setVisibility(View.GONE);
			badgeThree.setVisibility(View.GONE);
			pushText1.setVisibility(View.GONE);
			pushText2.setVisibility(View.GONE);
			pushText3.setVisibility(View.GONE);
		} else if (AppConfig.pushCount.length() == 1) {
			badgeOne.setText(AppConfig.pushCount);
			pushText1.setText(AppConfig.pushCount);
			badgeOne.setVisibility(View.VISIBLE);
			badgeTwo.setVisibility(View.GONE);
			badgeThree.setVisibility(View.GONE);
			pushText1.setVisibility(View.VISIBLE);
			pushText2.setVisibility(View.GONE);
			pushText3.setVisibility(View.GONE);
		} else if (AppConfig.pushCount.length() == 2) {
			badgeTwo.setText(AppConfig.pushCount);
			pushText2.setText(AppConfig.pushCount);
			badgeOne.setVisibility(View.GONE);
			badgeTwo.setVisibility(View.VISIBLE);
			badgeThree.setVisibility(View.GONE);
			pushText1.setVisibility(View.GONE);
			pushText2.setVisibility(View.VISIBLE);
			pushText3.setVisibility(View.GONE);
		} else if (AppConfig.pushCount.length() > 2) {
			badgeThree.setText(AppConfig.pushCount);
			pushText3.setText(AppConfig.pushCount);
			badgeOne.setVisibility(View.GONE);
			badgeTwo.setVisibility(View.GONE);
			badgeThree.setVisibility(View.VISIBLE);
			pushText1.setVisibility(View.GONE);
			pushText2.setVisibility(View.GONE);
			pushText3.setVisibility(View.VISIBLE);
		}
		// A new task instance is created on every resume because an AsyncTask can be executed only
		// once.
		RefreshLevelTask levelTask = new RefreshLevelTask(this);
		levelTask.execute();

	}

}
