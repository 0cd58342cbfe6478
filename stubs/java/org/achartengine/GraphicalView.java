/*
 * Stands in for achartengine's GraphicalView, which no registry serves: a view that draws a line
 * chart (margins, axes, each series as a line with optional fill below and point markers).
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * Only the background, the margin bands, the series lines with optional fill, circle markers
	 * and two axis lines are drawn. achartengine's own line chart also draws axis labels, grid,
	 * title and legend when the renderer asks for them, and none of those settings is read here.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int[] m = mRenderer.getMargins();
		float left = m[1];
		float top = m[0];
		float right = w - m[3];
		float bottom = h - m[2];
		mPaint.setStyle(Paint.Style.FILL);
		if (mRenderer.isApplyBackgroundColor()) {
			mPaint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(0, 0, w, h, mPaint);
		}
		if (mRenderer.getMarginsColor() != 0) {
			mPaint.setColor(mRenderer.getMarginsColor());
			canvas.drawRect(0, 0, w, top, mPaint);
			canvas.drawRect(0, bottom, w, h, mPaint);
			canvas.drawRect(0, top, left, bottom, mPaint);
			canvas.drawRect(right, top, w, bottom, mPaint);
		}

		double xMin = mRenderer.getXAxisMin();
		double yMin = mRenderer.getYAxisMin();
		// An empty range (all values 0) would divide by zero.
		double xRange = Math.max(mRenderer.getXAxisMax() - xMin, 1e-9);
		double yRange = Math.max(mRenderer.getYAxisMax() - yMin, 1e-9);
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer r = mRenderer.getSeriesRendererAt(s);
			int n = series.getItemCount();
			if (n == 0) {
				continue;
			}
			float[] px = new float[n];
			float[] py = new float[n];
			Path line = new Path();
			for (int i = 0; i < n; i++) {
				px[i] = (float) (left + (series.getX(i) - xMin) / xRange * (right - left));
				py[i] = (float) (bottom - (series.getY(i) - yMin) / yRange * (bottom - top));
				if (i == 0) {
					line.moveTo(px[i], py[i]);
				} else {
					line.lineTo(px[i], py[i]);
				}
			}
			if (r.isFillBelowLine()) {
				Path fill = new Path(line);
				fill.lineTo(px[n - 1], bottom);
				fill.lineTo(px[0], bottom);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(r.getFillBelowLineColor());
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(r.getLineWidth());
			mPaint.setColor(r.getColor());
			canvas.drawPath(line, mPaint);
			// Only CIRCLE markers are drawn; the other point styles, which achartengine draws as
			// squares, triangles and similar shapes, draw nothing in this stub.
			if (r.getPointStyle() == PointStyle.CIRCLE) {
				mPaint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < n; i++) {
					canvas.drawCircle(px[i], py[i], mRenderer.getPointSize(), mPaint);
				}
			}
		}

		if (mRenderer.isShowAxes()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mRenderer.getAxesColor());
			canvas.drawLine(left, bottom, right, bottom, mPaint);
			canvas.drawLine(left, top, left, bottom, mPaint);
		}
	}
}
