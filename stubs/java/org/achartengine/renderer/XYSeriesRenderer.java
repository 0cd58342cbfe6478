/*
 * Stands in for achartengine's XYSeriesRenderer, which no registry serves: how one line is drawn.
 * Values printed beside the points are not drawn by this stand-in.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int mColor = 0xFF0000FF;
	private boolean mFillBelowLine;
	private int mFillBelowLineColor;
	private boolean mFillPoints;
	private float mLineWidth = 1;
	private PointStyle mPointStyle;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setFillBelowLine(boolean fill) {
		mFillBelowLine = fill;
	}

	public boolean isFillBelowLine() {
		return mFillBelowLine;
	}

	public void setFillBelowLineColor(int color) {
		mFillBelowLineColor = color;
	}

	public int getFillBelowLineColor() {
		return mFillBelowLineColor;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	/** 0 draws a hairline. */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	/** Not drawn by this stand-in. */
	public void setDisplayChartValues(boolean display) {
	}

	/** null draws no point markers. */
	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}
}
