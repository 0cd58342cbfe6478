package com.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

/**
 * CheckBox that takes no input and no focus, so taps reach the list row; only its row (or code)
 * sets it checked.
 */
public class InertCheckBox extends CheckBox {

	public InertCheckBox(Context context) {
		super(context);
		setFocusable(false);
	}

	public InertCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	public InertCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return false;
	}
}
