package com.lorvirix;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a value's own sector, up to the animation seek angle once that has reached it.
 */
class OverdrawValueRenderer implements Renderer {
	private final RectF drawingArea;
	private final FitChartValue value;

	OverdrawValueRenderer(RectF drawingArea, FitChartValue value) {
		this.drawingArea = drawingArea;
		this.value = value;
	}

	@Override
	public Path buildPath(float animationProgress, float animationSeek) {
		float sweepAngle = Math.min(value.getSweepAngle(), animationSeek - value.getStartAngle());
		if (sweepAngle <= 0) {
			return null;
		}
		Path path = new Path();
		path.addArc(drawingArea, value.getStartAngle(), sweepAngle);
		return path;
	}
}
