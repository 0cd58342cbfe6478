/*
 * Draws the titles of a ReviewIndexBean list in equal-height rows down the view and maps touches
 * back to those rows. init sets the listener and titles and redraws. onDraw and onTouchEvent both
 * split the height by the title count, so a touch lands on the row drawn there. mTouched holds the
 * row last reported, so a drag reports each row once, and lifting or cancelling resets it and
 * calls touchFinish.
 */
package com.lordetix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import module.review.ReviewIndexBean;

/**
 * Side index of unit titles drawn top to bottom; touching or dragging over it reports the title
 * under the finger.
 */
public class LetterIndexView extends View {

	public interface OnTouchLetterIndex {
		void touchLetterWitch(String letter);

		void touchFinish();
	}

	private OnTouchLetterIndex mListener;
	/**
	 * Filled with the beans' titles in init; the bean list itself is not kept.
	 */
	private final List<String> mTitles = new ArrayList<String>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no row has been reported in the current touch.
	 */
	private int mTouched = -1;

	public LetterIndexView(Context context) {
		this(context, null);
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 sp: the scaled density follows the user's font-size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void init(OnTouchLetterIndex listener, List<ReviewIndexBean> list) {
		mListener = listener;
		mTitles.clear();
		for (ReviewIndexBean bean : list) {
			mTitles.add(bean.getTitle());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTitles.isEmpty()) {
			return;
		}
		// Each title gets an equal slice; 400 px and 8 titles give 50 px cells.
		float cell = (float) getHeight() / mTitles.size();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < mTitles.size(); i++) {
			// ascent is negative, so this centres the text vertically in its cell; with cell 50,
			// ascent -12 and descent 3, the baseline is 50i + 29.5.
			float baseline = cell * i + (cell - fm.ascent - fm.descent) / 2;
			canvas.drawText(mTitles.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event means the rest of that gesture is not delivered here.
		if (mTitles.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Same cells as onDraw: y = 120 in 400 px with 8 titles gives 2.4, so row 2. The clamp
			// keeps drags above the top or below the bottom on the first or last row.
			int index = (int) (event.getY() / getHeight() * mTitles.size());
			index = Math.max(0, Math.min(mTitles.size() - 1, index));
			// Reported once per title the finger enters.
			if (index != mTouched) {
				mTouched = index;
				if (mListener != null) {
					mListener.touchLetterWitch(mTitles.get(index));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouched = -1;
			if (mListener != null) {
				mListener.touchFinish();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
