/*
 * Shows five seek bars, each paired with a value label that follows the finger along its bar.
 * onCreate inflates the activity_vocablary layout into the inherited RelativeLayoutwrapper and
 * finds the bars and labels. It gives every bar two listeners: a labelUpdater listener writes each
 * progress change into the bar's label, and a touch listener moves that label horizontally to the
 * touch point. The ShowSeekValue methods place a label with AbsoluteLayout parameters and copy the
 * bar's progress into it, but only while the touch x lies inside the bar. The touch listeners
 * return false, so each bar still handles the same event.
 */
package com.lordetix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Activity_Sunflower_point extends ActivityBase {

	/**
	 * Unlike the other four bars, this bar's label is placed 10 px left of the touch point.
	 */
	SeekBar mSkbSample;
	SeekBar SeekBarred;
	SeekBar SeekBaryelloe;
	SeekBar SeekBargreen;
	SeekBar SeekBaraqua;

	TextView textViewlbl1val;
	TextView textViewlblredval;
	TextView textViewlblyellowval;
	TextView textViewlblgreenval;
	TextView textViewlblaquaval;

	/**
	 * Used once in onCreate to inflate the content that is added to the wrapper.
	 */
	LayoutInflater inflater;
	RelativeLayout addv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		// With a null root, the inflated view gets its layout params only when addView attaches it
		// to the wrapper.
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_vocablary,
				null);
		RelativeLayoutwrapper.addView(addv);

		// These lookups find the views because the inflated content was added to the activity's
		// hierarchy just above; run before addView, they would return null.
		textViewlbl1val = (TextView) findViewById(R.id.textViewlbl1val);

		textViewlblredval = (TextView) findViewById(R.id.textViewlblredval);
		textViewlblyellowval = (TextView) findViewById(R.id.textViewlblyellowval);
		textViewlblgreenval = (TextView) findViewById(R.id.textViewlblgreenval);
		textViewlblaquaval = (TextView) findViewById(R.id.textViewlblaquaval);

		mSkbSample = (SeekBar) findViewById(R.id.seekBar1);
		SeekBarred = (SeekBar) findViewById(R.id.SeekBarred);
		SeekBaryelloe = (SeekBar) findViewById(R.id.SeekBaryelloe);
		SeekBargreen = (SeekBar) findViewById(R.id.SeekBargreen);
		SeekBaraqua = (SeekBar) findViewById(R.id.SeekBaraqua);

		// labelUpdater gives each bar its own listener bound to its own label, so any progress
		// change updates that label's text.
		mSkbSample.setOnSeekBarChangeListener(labelUpdater(textViewlbl1val));
		SeekBarred.setOnSeekBarChangeListener(labelUpdater(textViewlblredval));
		SeekBaryelloe.setOnSeekBarChangeListener(labelUpdater(textViewlblyellowval));
		SeekBargreen.setOnSeekBarChangeListener(labelUpdater(textViewlblgreenval));
		SeekBaraqua.setOnSeekBarChangeListener(labelUpdater(textViewlblaquaval));

		textViewheader.setText("Sunflower Coins");

		// Down places the label and shows it, move keeps it under the finger, and up leaves it
		// visible where it was last placed.
		SeekBaraqua.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// y is the label's current top within its parent, so only the horizontal
					// position changes.
					ShowSeekValueaqua((int) event.getX(),
							textViewlblaquaval.getTop());
					textViewlblaquaval.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					ShowSeekValueaqua((int) event.getX(),
							textViewlblaquaval.getTop());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				// Returning false lets the SeekBar process the same touch and change its progress.
				return false;
			}
		});

		SeekBargreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ShowSeekValuegreen((int) event.getX(),
							textViewlblgreenval.getTop());
					textViewlblgreenval.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ShowSeekValuegreen((int) event.getX(),
							textViewlblgreenval.getTop());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				return false;
			}
		});

		SeekBaryelloe.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ShowSeekValueyellow((int) event.getX(),
							textViewlblyellowval.getTop());
					textViewlblyellowval.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					ShowSeekValueyellow((int) event.getX(),
							textViewlblyellowval.getTop());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				return false;
			}
		});

		SeekBarred.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ShowSeekValuered((int) event.getX(),
							textViewlblredval.getTop());
					textViewlblredval.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					ShowSeekValuered((int) event.getX(),
							textViewlblredval.getTop());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				return false;
			}
		});

		mSkbSample.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The label is shifted 10 px left of the finger on down and on move.
					ShowSeekValue((int) event.getX() - 10,
							textViewlbl1val.getTop());
					textViewlbl1val.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					ShowSeekValue((int) event.getX() - 10,
							textViewlbl1val.getTop());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				return false;
			}
		});

	}

	/**
	 * Like the other bars, this check uses the touch x as passed by the caller. The label
	 * updates only while that x lies strictly between 0 and the bar's width.
	 */
	private void ShowSeekValue(int x, int y) {

		// Example: with a bar width of 400, a touch at x 150 arrives as 140 and places the label
		// at x 140; a touch at x 5 arrives as -5 and is ignored.
		int sbx;
		sbx = x;

		if (sbx > 0 && sbx < mSkbSample.getWidth()) {
			@SuppressWarnings("deprecation")
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			// The label is sized to its text and placed at (x, y) inside its parent.
			textViewlbl1val.setLayoutParams(lp);
			// The touch listener runs before the SeekBar handles the event; the change listener
			// set in onCreate then shows the new progress.
			textViewlbl1val.setText("" + mSkbSample.getProgress());
		} else {
			return;
		}

	}

	private void ShowSeekValuered(int x, int y) {

		// The bounds use this bar's own width; a touch at x 0, at the width or outside the bar
		// leaves the label where it was.
		if (x > 0 && x < SeekBarred.getWidth()) {

			@SuppressWarnings("deprecation")
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			textViewlblredval.setLayoutParams(lp);
			textViewlblredval.setText("" + SeekBarred.getProgress());
		} else
			return;

	}

	/**
	 * Same rule as the red bar: with a width of 300, x from 1 to 299 moves the label to the raw
	 * touch x.
	 */
	private void ShowSeekValuegreen(int x, int y) {
		if (x > 0 && x < SeekBargreen.getWidth()) {

			@SuppressWarnings("deprecation")
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			textViewlblgreenval.setLayoutParams(lp);
			textViewlblgreenval.setText("" + SeekBargreen.getProgress());
		} else
			return;

	}

	private void ShowSeekValueaqua(int x, int y) {

		if (x > 0 && x < SeekBaraqua.getWidth()) {

			// Builds the same wrap-content parameters as the other bars, placing the label at the
			// raw touch x.
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			textViewlblaquaval.setLayoutParams(lp);

			textViewlblaquaval.setText("" + SeekBaraqua.getProgress());

		} else
			return;

	}

	private void ShowSeekValueyellow(int x, int y) {

		// Reads progress from SeekBaryelloe, the bar that onCreate pairs with
		// textViewlblyellowval.
		if (x > 0 && x < SeekBaryelloe.getWidth()) {
			@SuppressWarnings("deprecation")
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			textViewlblyellowval.setLayoutParams(lp);
			textViewlblyellowval.setText("" + SeekBaryelloe.getProgress());
		} else
			return;

	}

	/**
	 * Each call returns a new listener bound to the given label; start and stop of tracking do
	 * nothing.
	 */
	private SeekBar.OnSeekBarChangeListener labelUpdater(final TextView label) {
		return new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Concatenating with the empty string turns the int into its decimal text, e.g.
				// progress 37 shows as 37.
				label.setText("" + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
	}

}
