/*
 * Holds one chart segment's fixed value and colour, plus drawing state that is set later: start
 * angle, sweep angle and Paint. setPaint overwrites the given Paint's colour, so a shared Paint
 * keeps whichever colour was set last.
 */
package com.lorvirix;

import android.graphics.Paint;

public class FitChartValue {
	private final float value;
	private final int color;
	
	private float startAngle;
	private float sweepAngle;
	private Paint paint;
	float getValue() {
		return value;
	}
	
	int getColor() {
		return color;
	}
	
	void setPaint(Paint paint) {
		this.paint = paint;
		this.paint.setColor(color);
	}
	
	void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}
	
	void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}
	
	float getStartAngle() {
		return startAngle;
	}
	
	float getSweepAngle() {
		return sweepAngle;
	}
	
	Paint getPaint() {
		return paint;
	}
	
	public FitChartValue(float value, int color) {
		this.value = value;
		this.color = color;
	}

}
