package com.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * List row that a ListView in choice mode can check. The checked state is passed on to every
 * Checkable inside the row (such as an InertCheckBox).
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		setCheckedIn(this, checked);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private static void setCheckedIn(ViewGroup group, boolean checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			} else if (child instanceof ViewGroup) {
				setCheckedIn((ViewGroup) child, checked);
			}
		}
	}
}
