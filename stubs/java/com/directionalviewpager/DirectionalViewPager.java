/*
 * Stands in for DirectionalViewPager (com.directionalviewpager), which no registry serves. Only
 * the horizontal orientation the app uses is supported: it is the support ViewPager.
 */
package com.directionalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DirectionalViewPager extends ViewPager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL) {
			throw new IllegalArgumentException("only HORIZONTAL is supported");
		}
	}
}
