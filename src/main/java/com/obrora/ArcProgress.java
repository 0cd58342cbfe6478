/*
 * Draws a progress gauge as an open ring: a translucent white track over 270 degrees and, on top,
 * a solid white arc whose length is the progress percentage of it. setProgress clamps and redraws;
 * onDraw recomputes the oval from size and padding on every draw.
 */
package com.obrora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring (270 degrees, gap at the bottom) filled clockwise to the progress, 0..100.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    /**
     * 135 degrees is lower left in Android's clockwise angles, so the 270-degree track ends at 45,
     * lower right, leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the stroke, centred on the oval's edge, stays inside
        // the padding.
        float half = paint.getStrokeWidth() / 2f;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(rect, START_ANGLE, ARC_ANGLE, false, paint);
        if (progress > 0) {
            paint.setColor(Color.WHITE);
            // Progress 50 sweeps 135 degrees, ending exactly at the top.
            canvas.drawArc(rect, START_ANGLE, ARC_ANGLE * progress / 100f, false, paint);
        }
    }
}
