package com.lorvirix;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a value as one arc from the top to its end, growing with the animation progress.
 */
class LinearValueRenderer implements Renderer {
	private final RectF drawingArea;
	private final FitChartValue value;

	LinearValueRenderer(RectF drawingArea, FitChartValue value) {
		this.drawingArea = drawingArea;
		this.value = value;
	}

	@Override
	public Path buildPath(float animationProgress, float animationSeek) {
		float sweepAngle = (value.getStartAngle() + value.getSweepAngle() - FitChart.START_ANGLE) * animationProgress;
		// Nothing to draw yet: a zero arc would still show a round cap.
		if (sweepAngle <= 0) {
			return null;
		}
		Path path = new Path();
		path.addArc(drawingArea, FitChart.START_ANGLE, sweepAngle);
		return path;
	}
}
