/*
 * Measures each vertical drag on a ScrollView and reports it to one listener on release, without
 * changing how it scrolls. Down resets the counters, each move adds the absolute Y step to a
 * running distance, and up passes the net displacement and that distance to the listener. Every
 * event still falls through to ScrollView.
 */
package com.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	// 监听事件
	public interface OnCustomScrollListener {
		/**
		 * Receives the net Y change first (up point minus down point, positive when the finger
		 * moved down) and the total path length second.
		 */
		void onCustomScrollEnd(float distanceY, float dd);
	}

	private OnCustomScrollListener mListener;

	// 上一次触点的Y坐标
	private float yLast;

	// 起始点
	private float startY;

	// 距离
	private float yDistance;

	// 滑动方向
	private float directionY;

	// 是否拦截事件
	private boolean bInterceptEvent = false;
	private float InterceptLastY = 0;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			directionY = 0f;
			yDistance = 0f;
			yLast = ev.getY();
			startY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			final float curY = ev.getY();
			// This is path length, not displacement: going from 100 to 160 and back to 130 adds 60
			// plus 30 for 90, while the up event reports a net 30.
			yDistance += Math.abs(curY - yLast);
			yLast = curY;
			break;

		case MotionEvent.ACTION_UP:
			directionY = ev.getY() - startY;
			if (mListener != null) {
				mListener.onCustomScrollEnd(directionY, yDistance);
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Repeats the move and up tracking because events this view handles itself arrive here
		// instead of in onInterceptTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			final float curY = ev.getY();
			yDistance += Math.abs(curY - yLast);
			yLast = curY;
			break;

		case MotionEvent.ACTION_UP:
			directionY = ev.getY() - startY;
			if (mListener != null) {
				mListener.onCustomScrollEnd(directionY, yDistance);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnCustomScrollListener(OnCustomScrollListener l) {
		mListener = l;
	}

}
