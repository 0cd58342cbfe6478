/*
 * Opens the screen for each tapped settings row after a 200 ms delay, choosing the target class by
 * the row's id.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.download.cache.fragment.Activity_CacheTab;

/**
 * The settings list opened from About me: account and password, feedback, clearing the cache, the
 * cached unit resources, about, and the privacy policy.
 */
public class Activity_setting extends ActivityBase implements View.OnClickListener {
	RelativeLayout rlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_setting, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText("设置");
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		// All six rows share onClick, which picks the target by view id.
		findViewById(R.id.lin_account).setOnClickListener(this);
		findViewById(R.id.lin_feedback).setOnClickListener(this);
		findViewById(R.id.lin_clear_cache).setOnClickListener(this);
		findViewById(R.id.lin_cache_resource).setOnClickListener(this);
		findViewById(R.id.lin_about).setOnClickListener(this);
		findViewById(R.id.lin_privacy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Final so the delayed Runnable can read it.
		final Class<?> target;
		switch (v.getId()) {
		case R.id.lin_account:
			target = Activity_account_privacy.class;
			break;
		case R.id.lin_feedback:
			target = Activity_feedback.class;
			break;
		case R.id.lin_clear_cache:
			// The clear-cache row opens Activity_cache; nothing is cleared on this screen.
			target = Activity_cache.class;
			break;
		case R.id.lin_cache_resource:
			target = Activity_CacheTab.class;
			break;
		case R.id.lin_about:
			target = Activity_about_quizi.class;
			break;
		// Any id not listed above, here only lin_privacy, opens the privacy policy.
		default:
			target = Activity_privacypolicy.class;
			break;
		}
		v.startAnimation(startBlicking1());
		// The next screen opens once the 200 ms blink has played.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Activity_setting.this, target));
			}
		}, 200);
	}
}
