/*
 * Reads the display width in pixels from the context's resources.
 */
package com.obmedex;

import android.content.Context;

public class ImageUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
