/*
 * Shows one race's rankings as four swipeable pages, one per scope, with a tab row kept in step
 * with the pager. onCreate reads the race title and date range from the intent, then builds one
 * Fragmen_WordsKing_Charts per CHART_TYPES entry, all with the same user and race arguments but
 * their own chart type. Tab taps move the pager and page changes recolour the tabs, so tab, page
 * and CHART_TYPES indexes must keep one order.
 */
package com.lordetix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrora.MusicUtils;
import com.obrora.MyBaseFragmentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The whole ranking of one monthly race, one Fragmen_WordsKing_Charts page per scope: class,
 * school, city, country. Opened from Activity_Charts_WordsKing and Activity_Vocabulary_MatchHome
 * with the user's and the race's extras.
 */
public class Activity_WordsKing_AllCharts extends SystemAtivity implements View.OnClickListener {
	/**
	 * Sent as each page's "charttype" argument; the order must match the tabs array, since page i
	 * is built from entry i and highlighted through tabs[i].
	 */
	private static final String[] CHART_TYPES = {"班级榜", "校内榜", "市级榜", "全国榜"};
	private ViewPager mViewPager;
	private TextView[] tabs;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Formats only the date, in the device's default time zone, for the start and end of the race.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordsking_allcharts);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView textView_titler = (TextView) findViewById(R.id.textView_titler);
		TextView tv_group = (TextView) findViewById(R.id.tv_group);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		tabs = new TextView[] {(TextView) findViewById(R.id.tv_class_charts),
				(TextView) findViewById(R.id.tv_school_charts), (TextView) findViewById(R.id.tv_city_charts),
				(TextView) findViewById(R.id.tv_country_charts)};

		String raceName = getIntent().getStringExtra("raceName");
		textView_titler.setText(raceName != null && raceName.length() > 0 ? raceName : "总排行榜");
		long mstarttime = getIntent().getLongExtra("mstarttime", 0);
		long mendtime = getIntent().getLongExtra("mendtime", 0);
		// A missing extra reads as 0, so the range line is set only when both ends were sent;
		// otherwise tv_group keeps its layout text.
		if (mstarttime != 0 && mendtime != 0) {
			tv_group.setText(sdf.format(new Date(mstarttime)) + "至" + sdf.format(new Date(mendtime)));
		}

		for (String charttype : CHART_TYPES) {
			Bundle bundle = new Bundle();
			bundle.putString("charttype", charttype);
			bundle.putString("nickname", extra("nickname"));
			bundle.putString("avatar", extra("avatar"));
			bundle.putString("className", extra("className"));
			// Only MatchHome sends city, district and schoolName.
			bundle.putString("city", extra("city"));
			bundle.putString("district", extra("district"));
			bundle.putString("schoolName", extra("schoolName"));
			// Integer extras fall back to -1 when the caller did not send them.
			bundle.putInt("gradeId", getIntent().getIntExtra("gradeId", -1));
			bundle.putInt("userId", getIntent().getIntExtra("userId", -1));
			bundle.putInt("raceId", getIntent().getIntExtra("raceId", -1));
			Fragmen_WordsKing_Charts fragment = Fragmen_WordsKing_Charts.newInstance();
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		mViewPager.setAdapter(new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments));
		// Swipes recolour the tabs here; tab taps reach this too, because setCurrentItem fires
		// onPageSelected when the page changes.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		iv_back.setOnClickListener(this);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// The listener reports only later page changes, so the first tab is coloured by hand.
		selectTab(0);
	}

	/** A string extra, "" when the caller did not send it. */
	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return value != null ? value : "";
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.main_color : R.color.shadowcolor));
		}
	}

	@Override
	public void onClick(View v) {
		MusicUtils.singlePalyer(this, "dianji.mp3");
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		// Tabs are distinct views, so at most one index matches and the pager moves to that page.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				mViewPager.setCurrentItem(i);
			}
		}
	}
}
