package com.obrora;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cover carousel: the centred page is full size; pages beside it shrink and turn a little
 * about the vertical axis, up to one page away.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_ROTATION = 20f;

    @Override
    public void transformPage(View page, float position) {
        float p = Math.max(-1f, Math.min(1f, position));
        float scale = 1f - (1f - MIN_SCALE) * Math.abs(p);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(p < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(-MAX_ROTATION * p);
    }
}
