/*
 * Stands in for achartengine's XYMultipleSeriesRenderer, which no registry serves. The stand-in
 * draws the plot area, margins, axes and series only: labels, titles, legend, grid, zoom and pan
 * are not drawn (the app turns them all off), so their setters are accepted and ignored.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private int[] mMargins = {20, 30, 10, 20};
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor;
	private int mMarginsColor;
	private float mPointSize = 3;
	/**
	 * These four bounds start at 0 and are never computed from the data. In achartengine, a bound
	 * that was never set is left unset and filled from the series when the chart is drawn, so a
	 * chart that relies on that gets a 0..0 range here unless all four setters are called.
	 */
	private double mXMin, mXMax, mYMin, mYMax;
	private int mAxesColor = 0xFFBEBEBE;
	private boolean mShowAxes = true;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	/** {top, left, bottom, right} in pixels. */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	/** 0 leaves the margins unpainted. */
	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public double getXAxisMin() {
		return mXMin;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getXAxisMax() {
		return mXMax;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setShowAxes(boolean show) {
		mShowAxes = show;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	// Not drawn by this stand-in (see the top of the file).

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	public void setLabelsColor(int color) {
	}

	public void setGridColor(int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setShowLegend(boolean show) {
	}
}
