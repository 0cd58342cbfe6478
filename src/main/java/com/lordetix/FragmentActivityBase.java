/*
 * Inflates fragment_activity_base and binds its header, button and progress views to public fields
 * that subclasses and other code use directly, so onCreate must run before any of them are
 * touched. It also offers one reused Toast and an animation taken from ActivityBase. An inner task
 * reads ActivityBase.serverTime and then passes it, with a home and module id, to
 * ActivityBase.openModuleTime.
 */
package com.lordetix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import module.common.task.AsyncTask;

/**
 * Frame of the flash-card screen (layout fragment_activity_base): header bar with the card
 * buttons, the two card pagers in RelativeLayoutmain and a dim overlay.
 */
public class FragmentActivityBase extends FragmentActivity {

	/**
	 * All of these stay null until onCreate has run; a subclass reading them before its
	 * super.onCreate call gets null.
	 */
	public ImageView imageViewback, iv_test, iv_random, iv_play, iv_sound, bar_iv_star;
	public TextView textViewheader;
	public ProgressBar pb_base;
	public View progressBar_beijing;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_base);
		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		textViewheader = (TextView) findViewById(R.id.textViewheader);
		iv_test = (ImageView) findViewById(R.id.iv_test);
		iv_random = (ImageView) findViewById(R.id.iv_random);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		pb_base = (ProgressBar) findViewById(R.id.pb_base);
		bar_iv_star = (ImageView) findViewById(R.id.bar_iv_star);
		progressBar_beijing = findViewById(R.id.progressBar_beijing);
	}

	/** One Toast, reused: a new message replaces the shown one. */
	protected void showToast(String msg, int length) {
		// Created on the first call with that call's length; later calls change only the text, so
		// a length passed after the first call has no effect.
		if (toast == null) {
			toast = Toast.makeText(this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	static Animation startBlicking1() {
		return ActivityBase.startBlicking1();
	}

	/** Same as ActivityBase.serverStarttimeTask. */
	public class serverStarttimeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * serverStarttime carries the value read in doInBackground over to onPostExecute.
		 */
		String home, moduleId;
		long serverStarttime;

		public serverStarttimeTask(String home, String moduleId) {
			this.home = home;
			this.moduleId = moduleId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			serverStarttime = ActivityBase.serverTime();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// FragmentActivityBase.this is the outer activity, so the task, being an inner class,
			// can only be created from an activity instance.
			ActivityBase.openModuleTime(FragmentActivityBase.this, home, moduleId, serverStarttime);
		}
	}
}
