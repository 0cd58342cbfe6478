/*
 * Rounds a bitmap's corners for Picasso: transform paints the source through a clamped shader into
 * a new rounded rectangle of the same size, then recycles the source; key gives the cache a name
 * for this result.
 */
package com.obrora;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds an image's corners (radius 1/12 of the shorter side).
 */
public class RoundTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The radius scales with the shorter side, e.g. a 240x120 image gets 120 / 12 = 10 pixel
        // corners.
        float radius = Math.min(width, height) / 12f;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso expects the input to be recycled when a new bitmap is returned; drawing from it
        // is already finished here.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "round";
    }
}
