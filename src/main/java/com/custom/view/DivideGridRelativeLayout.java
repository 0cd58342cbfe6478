/*
 * Draws a grid of evenly spaced vertical lines over a RelativeLayout, with a bold number centred
 * in each column and a small label near the top of each. Nothing is drawn until setInf supplies
 * the column count. onDraw then reads both arrays, so setCustomText must have supplied them before
 * the first draw after setInf. Each setter schedules a redraw with postInvalidate, so it may be
 * called from any thread.
 */
package com.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lordetix.R;

public class DivideGridRelativeLayout extends RelativeLayout {
	private int gridCols;

	private int[] text_array;

	private String[] day_array;

	private boolean initOver = false;

	// 线和颜色
	private Paint linePaint = new Paint();

	private Paint textPaint = new Paint();

	// 初始位置
	private float startX, startY;

	private float mTextSize;
	private float mSmallTextSize;

	public DivideGridRelativeLayout(Context context) {
		super(context);
		// Turns off the ViewGroup default of skipping onDraw, without which the grid would never
		// appear.
		setWillNotDraw(false);
	}
	
	@SuppressWarnings("deprecation")
	public DivideGridRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		
		// The paints are styled and the sizes are set only in this constructor, which is the one
		// used when the view is inflated from XML.
		linePaint = new Paint();
		textPaint = new Paint();
		TypedArray type = context.obtainStyledAttributes(attrs,
				R.styleable.CustomLayout);
		int line_color = type.getColor(2, 0xffffffff);
		float mTextSize = type.getDimension(3, 16);
		float mSmallTextSize = type.getDimension(0, 16);
		float mLineSize = type.getDimension(1, 1);
		linePaint.setColor(line_color);
		linePaint.setStrokeWidth(mLineSize);
		type.recycle();
		this.mTextSize = mTextSize;
		this.mSmallTextSize = mSmallTextSize;
	}

	public DivideGridRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (initOver) {
			int horNum = gridCols;
			// The column count counts line positions including both edges, so the width splits
			// into cols minus one columns. For example, 600px with 7 gives 100px columns and inner
			// lines at 100 through 500, with the two edge lines skipped.
			float horGrid_ = (float) this.getWidth() / (float) (horNum - 1);

			for (int i = 0; i < horNum; i++) {
				if (i != 0 && i != horNum - 1) {
					canvas.drawLine(
							i * horGrid_,
							0,
							i * horGrid_,
							getHeight(),
							linePaint);
				}
			}
			
			textPaint.setTextSize(mTextSize);
			textPaint.setColor(getResources().getColor(R.color.main_color));
			textPaint.setFakeBoldText(true);
			textPaint.setAntiAlias(true);
			
			// 绘制题号
			if (text_array.length > 0) {
				// Index 0 is never drawn, and element i is centred in column i minus 1. For
				// example, a 20px wide number at i = 1 starts at (100 - 20) / 2 = 40.
				for (int i = 1; i < text_array.length; i++) {
					String s = text_array[i] + "";
					float msTextWidth = textPaint.measureText(s);
					canvas.drawText(
							s, 
							(i - 1) * horGrid_ + (horGrid_ - msTextWidth) / 2, 
							getHeight() / 3, 
							textPaint);
				}
			}
			
			// 添加日期栏
			Paint smallPaint = new Paint();
			smallPaint.setTextSize(mSmallTextSize);
			smallPaint.setColor(getResources().getColor(R.color.main_color));
			smallPaint.setAntiAlias(true);
			if (day_array.length > 0) {
				for (int i = 0; i < day_array.length; i++) {
					String s = day_array[i];
					// Labels sit 3px right of each line position at an eighth of the height, above
					// the numbers at a third.
					canvas.drawText(
							s, 
							i * horGrid_ + 3, 
							getHeight() / 8, 
							smallPaint);
				}
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public void setInf(int cols) {
		gridCols = cols;
		initOver = true;
		postInvalidate();
	}

	public void setCustomText(int[] array, String[] day) {
		text_array = array;
		day_array = day;
		postInvalidate();
	}
}
