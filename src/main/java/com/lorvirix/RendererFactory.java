/*
 * LINEAR gets a LinearValueRenderer. Any other mode, including null, gets an
 * OverdrawValueRenderer.
 */
package com.lorvirix;

import android.graphics.RectF;

class RendererFactory {

	public static Renderer getRenderer(AnimationMode mode, FitChartValue chartValue, RectF rectF) {
		if(mode == AnimationMode.LINEAR){
			return new LinearValueRenderer(rectF, chartValue);
		}
		
		return new OverdrawValueRenderer(rectF, chartValue);
		
	}
}
