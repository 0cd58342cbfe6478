package com.lordetix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrora.CustomViewPager;
import com.obrora.MyBaseFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;

/**
 * The student's main screen: the five tab fragments in a pager paged by the bottom bar, by a swipe
 * or by a fragment's own "go to vocabulary". Pages 0-4 are view_index 1-5.
 */
public class Activity_home extends SystemAtivity implements View.OnClickListener {
	CustomViewPager vp;
	TextView text_aboutme, text_reading, text_achieve, text_learning, text_vocabulary;
	ImageView img_aboutme, img_reading, img_memory, img_learning, img_vocabulary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments hold the bar views only when built here, so saved fragments are not
		// restored.
		super.onCreate(null);
		setContentView(R.layout.activity_home);
		vp = (CustomViewPager) findViewById(R.id.vp);
		text_learning = (TextView) findViewById(R.id.text_learning);
		text_vocabulary = (TextView) findViewById(R.id.text_vocabulary);
		text_achieve = (TextView) findViewById(R.id.text_achieve);
		text_reading = (TextView) findViewById(R.id.text_reading);
		text_aboutme = (TextView) findViewById(R.id.text_aboutme);
		img_learning = (ImageView) findViewById(R.id.img_learning);
		img_vocabulary = (ImageView) findViewById(R.id.img_vocabulary);
		img_memory = (ImageView) findViewById(R.id.img_memory);
		img_reading = (ImageView) findViewById(R.id.img_reading);
		img_aboutme = (ImageView) findViewById(R.id.img_aboutme);
		findViewById(R.id.lin_learning).setOnClickListener(this);
		findViewById(R.id.lin_vocabulary).setOnClickListener(this);
		findViewById(R.id.lin_memory).setOnClickListener(this);
		findViewById(R.id.lin_reading).setOnClickListener(this);
		findViewById(R.id.lin_aboutme).setOnClickListener(this);

		// 0 until the first tab tap: the first page's visibility hint comes before its views exist,
		// and the fragments act on their hint only once view_index is set.
		AppConstants.view_index = 0;
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Fragment_Practice(vp, text_aboutme, text_reading, text_achieve, text_learning,
				text_vocabulary, img_aboutme, img_reading, img_memory, img_learning, img_vocabulary));
		fragments.add(new Fragment_Vocabulary(vp, text_aboutme, text_reading, text_achieve, text_learning,
				text_vocabulary, img_aboutme, img_reading, img_memory, img_learning, img_vocabulary));
		fragments.add(new Fragment_word_memory(vp, text_aboutme, text_reading, text_achieve, text_learning,
				text_vocabulary, img_aboutme, img_reading, img_memory, img_learning, img_vocabulary));
		fragments.add(new Fragment_audio_reading(vp, text_aboutme, text_reading, text_achieve, text_learning,
				text_vocabulary, img_aboutme, img_reading, img_memory, img_learning, img_vocabulary));
		fragments.add(new Fragment_Aboutme(vp, text_aboutme, text_reading, text_achieve, text_learning,
				text_vocabulary, img_aboutme, img_reading, img_memory, img_learning, img_vocabulary));
		// All pages stay alive; each fragment's onResume checks view_index for its own tab.
		vp.setOffscreenPageLimit(fragments.size() - 1);
		vp.setAdapter(new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments));
		// A swipe selects its page before the pager gives the page its visibility hint.
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		int page;
		switch (v.getId()) {
		case R.id.lin_vocabulary:
			page = 1;
			break;
		case R.id.lin_memory:
			page = 2;
			break;
		case R.id.lin_reading:
			page = 3;
			break;
		case R.id.lin_aboutme:
			page = 4;
			break;
		default:
			page = 0;
			break;
		}
		showTab(page);
		vp.setCurrentItem(page, false);
	}

	/** Sets the tab state the fragments read in setUserVisibleHint, before their page is shown. */
	private void showTab(int page) {
		if (page == 1 && AppConstants.Vocabulary_State == 0) {
			AppConstants.Vocabulary_State = 1;
		}
		// The reading tab loads its units and levels while this is 1.
		if (page == 3) {
			AppConstants.Audio_Reading_State = 1;
		}
		AppConstants.view_index = page + 1;
		selectTab(page);
	}

	/** Colours the tab of the given page as selected and the others as normal. */
	private void selectTab(int page) {
		int normal = getResources().getColor(R.color.main_tab_color);
		int selected = getResources().getColor(R.color.main_color);
		img_learning.setImageResource(R.drawable.learning_icon);
		text_learning.setTextColor(page == 0 ? selected : normal);
		img_vocabulary.setImageResource(page == 1 ? R.drawable.vocabulary_blue : R.drawable.vocabulary);
		text_vocabulary.setTextColor(page == 1 ? selected : normal);
		img_memory.setImageResource(page == 2 ? R.drawable.ach_hover_new : R.drawable.achieve_icon);
		text_achieve.setTextColor(page == 2 ? selected : normal);
		img_reading.setImageResource(page == 3 ? R.drawable.audio_reading_blue : R.drawable.audio_reading);
		text_reading.setTextColor(page == 3 ? selected : normal);
		img_aboutme.setImageResource(page == 4 ? R.drawable.user_act_icon_new : R.drawable.user);
		text_aboutme.setTextColor(page == 4 ? selected : normal);
	}
}
