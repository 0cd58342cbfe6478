/*
 * Makes a row whose top layer slides left to uncover a bottom layer to its right, with both layers
 * found by id inside this layout. Touch events are fed in through swipeByMotionevent, which drags
 * the top layer with the finger, reports a tap, or on release animates to fully open or closed.
 * swipeTo does all the positioning and clamps the offset. The open and close animators are kept in
 * the two layers' view tags so a new request can cancel a running one. Open, close and tap are
 * reported to the SwipeLayoutInterface, which must be set before any of them happen.
 */
package com.custom.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lordetix.R;

import module.review.SwipeLayoutInterface;

public class SwipeViewLayout extends FrameLayout {

	private SwipeLayoutInterface mSwipeLayoutInterface;

	private ViewGroup lay_top;
	private ViewGroup lay_bottom;

	int nFlipMode;

	int nDownDisEveryX = 0;
	int nDownDisEveryY = 0;
	int xDistance;

	public final static int SWIPTE_LEFT = 1;// 左右滑动
	public final static int SWIPTE_RIGHT = 2;// 左右滑动
	public final static int SWIPTE_TOP = 4;// 上下滑动
	public final static int SWIPTE_BOTTOM = 8;// 上下滑动

	static public String TAG = "swipte";

	boolean bIsFlip = false;

	public SwipeViewLayout(Context context) {
		super(context);

	}

	public SwipeViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor installs the focus listener, so only views built with attributes
		// resolve their layers when focus changes.
		mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {

					@Override
					public void onGlobalFocusChanged(View oldFocus,
							View newFocus) {
						initToucher();

					}
				};

	}

	private ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mFocusListener != null) {
			// Registered on attach and removed on detach, so the tree observer holds the listener
			// only while the view is in a window.
			getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mFocusListener != null) {
			getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusListener);
		}
		super.onDetachedFromWindow();
	}

	public SwipeViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSwipeLayoutInterface(
			SwipeLayoutInterface mSwipeLayoutInterface) {
		this.mSwipeLayoutInterface = mSwipeLayoutInterface;
	}

	public boolean bEnableSwipe = true;

	public void setFlipMode(int nFlipMode) {
		this.nFlipMode = nFlipMode;
	}

	/**
	 * Snaps to offset 0 at once and disables the bottom layer and its children so they take no
	 * taps while covered.
	 */
	public void close() {
		swipeTo(0);
		lay_bottom.setEnabled(false);
		for (int i = 0; i < lay_bottom.getChildCount(); i++) {
			lay_bottom.getChildAt(i).setEnabled(false);
			lay_bottom.getChildAt(i).setClickable(false);
		}
		stateOpen = STATE_OPEN.CLOSE;
		mSwipeLayoutInterface.layoutClose();
	}

	public void open() {
		// Minus the bottom layer's width is the far end of the range swipeTo allows.
		swipeTo(-lay_bottom.getWidth());

		lay_bottom.setEnabled(true);
		for (int i = 0; i < lay_bottom.getChildCount(); i++) {
			lay_bottom.getChildAt(i).setEnabled(true);
			lay_bottom.getChildAt(i).setClickable(true);
		}
		stateOpen = STATE_OPEN.OPEN;
		mSwipeLayoutInterface.layoutOpen();
	}

	enum STATE_OPEN {
		CLOSE, CLOSEING, OPEN, OPENING
	};

	public STATE_OPEN stateOpen;

	/**
	 * Cancels any running open or close animation first, then animates the top layer's left edge
	 * from where it is to 0 over 300 ms. close() commits the state only if this animator still
	 * owns lay_bottom's tag when it finishes.
	 */
	public void smoothClose() {
		stateOpen = STATE_OPEN.CLOSEING;
		if (lay_top.getTag() != null) {
			((ValueAnimator) lay_top.getTag()).cancel();
		}
		if (lay_bottom.getTag() != null) {

			ValueAnimator an = (ValueAnimator) lay_bottom.getTag();
			an.cancel();
		}

		Point pointStart = new Point(lay_top.getLeft(), 0);
		Point pointEnd = new Point(0, 0);

		ValueAnimator anClose = ValueAnimator
				.ofObject(new PointEvaluator(), pointStart, pointEnd)
				.setDuration(300);
		anClose.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point point = (Point) animation.getAnimatedValue();
				swipeTo((int) point.getX());
			}
		});
		anClose.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// ValueAnimator.cancel calls onAnimationCancel and then onAnimationEnd. The cancel
				// handler has already cleared the tag, so a cancelled animation fails this check
				// and does not snap closed.
				if (lay_bottom.getTag() == animation) {
					close();
				}
				lay_bottom.setTag(null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

				lay_bottom.setTag(null);
			}
		});
		lay_bottom.setTag(anClose);
		anClose.start();

	}

	public void sommthOpen() {
		stateOpen = STATE_OPEN.OPENING;
		if (lay_bottom.getTag() != null) {
			((ValueAnimator) lay_bottom.getTag()).cancel();
		}
		if (lay_top.getTag() != null) {
			ValueAnimator an = (ValueAnimator) lay_top.getTag();
			an.cancel();
		}

		Point pointStart = new Point(lay_top.getLeft(), 0);
		// Mirrors smoothClose: the open animator lives in lay_top's tag and ends at minus the
		// bottom width.
		Point pointEnd = new Point(-lay_bottom.getWidth(), 0);

		ValueAnimator anOpen = ValueAnimator
				.ofObject(new PointEvaluator(), pointStart, pointEnd)
				.setDuration(300);
		anOpen.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point point = (Point) animation.getAnimatedValue();
				swipeTo((int) point.getX());
			}
		});
		anOpen.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				if (lay_top.getTag() == animation) {
					open();
				}
				lay_top.setTag(null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

				lay_top.setTag(null);
			}
		});
		lay_top.setTag(anOpen);
		anOpen.start();
	}

	class Point {
		private float x;
		private float y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

	}

	/**
	 * Interpolates each coordinate linearly; at fraction 0.5 from (-200, 0) to (0, 0) it yields
	 * (-100, 0). The animators use only x.
	 */
	class PointEvaluator implements TypeEvaluator {

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			Point startPoint = (Point) startValue;
			Point endPoint = (Point) endValue;
			float x = startPoint.getX()
					+ (endPoint.getX() - startPoint.getX()) * fraction;
			float y = startPoint.getY()
					+ (endPoint.getY() - startPoint.getY()) * fraction;

			Point point = new Point(x, y);

			return point;
		}

	}

	public void enableSwipe(boolean bEnable) {

		bEnableSwipe = bEnable;
	}

	public boolean isEnableSwipe() {
		return bEnableSwipe;
	}

	/**
	 * Clamps the top layer's left edge to the range from minus the bottom width to 0, then lays
	 * the bottom layer directly after it. With a 200px bottom layer, 50 becomes 0 and -250 becomes
	 * -200. Nothing moves while swiping is disabled.
	 */
	public void swipeTo(int nDis) {
		initToucher();

		if (bEnableSwipe) {
			if (nDis > 0) {
				nDis = 0;
			}
			if (nDis < 0 - lay_bottom.getWidth()) {
				nDis = 0 - lay_bottom.getWidth();
			}

			lay_top.layout(nDis, lay_top.getTop(), lay_top.getWidth() + nDis,
					lay_top.getBottom());
			lay_bottom.layout(lay_top.getRight(), lay_bottom.getTop(),
					lay_top.getRight() + lay_bottom.getWidth(),
					lay_bottom.getBottom());
		}

	}

	/**
	 * Returns true for every event while swiping is enabled and false otherwise.
	 */
	public boolean swipeByMotionevent(MotionEvent event) {

		int action = MotionEventCompat.getActionMasked(event);
		boolean eventconsumed = false;
		initToucher();

		if (bEnableSwipe) {
			eventconsumed = true;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				nDownDisEveryX = (int) event.getX();
				nDownDisEveryY = (int) event.getY();
				bIsFlip = false;
				xDistance = 0;
				break;

			case MotionEvent.ACTION_MOVE:

				int nX = (int) event.getX();

				// X is measured from the previous move, so each move shifts the top layer by that
				// step. For example, a left edge of -20 with the finger going from 300 to 280
				// becomes -40.
				int nDis = nDownDisEveryX - nX;

				int nTopLeft = lay_top.getLeft() - nDis;
				swipeTo(nTopLeft);
				bIsFlip = true;

				xDistance += Math.abs(nX - nDownDisEveryX);
				nDownDisEveryX = nX;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// Y is compared with the down point, since only X is updated on each move.
				int currentY = (int) event.getY();
				int abs_value = Math.abs(currentY - nDownDisEveryY);

				// A release counts as a tap when there is at most 5px of horizontal travel and less
				// than 3px of vertical offset from the down point.
				if (action == MotionEvent.ACTION_UP && xDistance <= 5 && abs_value < 3) {
					mSwipeLayoutInterface.layoutClick();
				} else {

					if (lay_top.getLeft() < 0) {

						// Opens if more than half the bottom layer is showing. For a row 1080
						// wide with a 200px bottom layer, a bottom left of 950 shows 130 and
						// opens, while 990 shows 90 and closes.
						if (getWidth() - lay_bottom.getLeft() > lay_bottom
								.getWidth() / 2) {
							sommthOpen();
						} else {
							smoothClose();
						}

					} else {
						smoothClose();
					}
					bIsFlip = false;
				}
				break;
			}
		}

		return eventconsumed;
	}

	/**
	 * Finds each layer by id only while its field is null. The first time the bottom layer is
	 * found, it and its children are disabled, so it takes no taps until open() enables them.
	 */
	public void initToucher() {
		if (lay_top == null) {
			lay_top = (ViewGroup) findViewById(R.id.swipe_lay_top);
		}
		if (lay_bottom == null) {
			lay_bottom = (ViewGroup) findViewById(R.id.swipe_lay_bottom);

			lay_bottom.setEnabled(false);
			for (int i = 0; i < lay_bottom.getChildCount(); i++) {
				lay_bottom.getChildAt(i).setEnabled(false);
				lay_bottom.getChildAt(i).setClickable(false);
			}
		}
	}
}
