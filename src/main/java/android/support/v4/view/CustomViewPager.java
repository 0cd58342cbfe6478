package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose page-change listener type the flash-card pagers are given; it adds nothing else.
 */
public class CustomViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
