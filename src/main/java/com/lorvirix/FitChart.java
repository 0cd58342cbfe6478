/*
 * Draws a grey ring and, over it, one coloured arc per value, laid end to end clockwise from the
 * top. setValues turns each value into a start and sweep angle, gives each its own stroke Paint
 * and starts a one-second decelerating animation whose progress, 0 to 1, triggers redraws. onDraw
 * asks RendererFactory for a renderer per value and draws the paths it returns. onSizeChanged fits
 * the ring inside the view's smaller side.
 */
package com.lorvirix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Donut chart: a background ring with each value drawn after the previous one as an arc of its
 * own color, starting at the top, animated when the values are set.
 */
public class FitChart extends View {
	/**
	 * Package-visible because the renderers measure arcs from it; -90 is the top, as Android
	 * angles start at the right and grow clockwise.
	 */
	static final float START_ANGLE = -90;
	private static final int ANIMATION_DURATION = 1000;
	private static final int BACK_STROKE_COLOR = 0xFFE5E5E5;

	/**
	 * Fixed at LINEAR, so every value is drawn as an arc growing from the top.
	 */
	private final AnimationMode animationMode = AnimationMode.LINEAR;
	private final List<FitChartValue> chartValues = new ArrayList<FitChartValue>();
	private final Paint backStrokePaint;
	private final float strokeSize;
	private RectF drawingArea = new RectF();
	/**
	 * These scale values to degrees; set them before setValues, the only place angles are
	 * computed.
	 */
	private float minValue = 0;
	private float maxValue = 100;
	private float maxSweepAngle;
	private float animationProgress;

	public FitChart(Context context) {
		this(context, null);
	}

	public FitChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FitChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		strokeSize = 10 * getResources().getDisplayMetrics().density;
		backStrokePaint = buildStrokePaint();
		backStrokePaint.setColor(BACK_STROKE_COLOR);
	}

	public void setMinValue(float value) {
		minValue = value;
	}

	public void setMaxValue(float value) {
		maxValue = value;
	}

	public void setValues(Collection<FitChartValue> values) {
		chartValues.clear();
		maxSweepAngle = 0;
		float startAngle = START_ANGLE;
		for (FitChartValue chartValue : values) {
			// Only the range's width is used, not minValue as an offset: on 0..100 a value of 25
			// sweeps 90 degrees. An empty or inverted range gives 0 instead of dividing by zero.
			float sweepAngle = maxValue > minValue ? chartValue.getValue() / (maxValue - minValue) * 360 : 0;
			// One Paint per value: setPaint colors the Paint it is given.
			chartValue.setPaint(buildStrokePaint());
			chartValue.setStartAngle(startAngle);
			chartValue.setSweepAngle(sweepAngle);
			chartValues.add(chartValue);
			// Each value starts where the previous one ends; 25 then 50 on 0..100 start at -90 and
			// 0, sweep 90 and 180, and maxSweepAngle ends at 270.
			startAngle += sweepAngle;
			maxSweepAngle += sweepAngle;
		}
		// Progress restarts from 0 on each call, so the chart grows again whenever new values are
		// set.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animationProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private Paint buildStrokePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeSize);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the stroke is inset on each side, so the stroke, centred on the oval, stays inside
		// the smaller side.
		float radius = (Math.min(w, h) - strokeSize) / 2;
		drawingArea = new RectF(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(drawingArea, backStrokePaint);
		// The angle the animation has reached: progress 0.5 with maxSweepAngle 270 gives 45
		// degrees.
		float animationSeek = maxSweepAngle * animationProgress + START_ANGLE;
		// Last value first, so each earlier value covers the start of the later ones.
		for (int i = chartValues.size() - 1; i >= 0; i--) {
			FitChartValue value = chartValues.get(i);
			// A renderer returns null when its arc has no length yet, as at progress 0, so the
			// null check is needed.
			Path path = RendererFactory.getRenderer(animationMode, value, drawingArea).buildPath(animationProgress, animationSeek);
			if (path != null) {
				canvas.drawPath(path, value.getPaint());
			}
		}
	}
}
