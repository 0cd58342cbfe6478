/*
 * Gives press feedback by scaling: on each drawable state change it reads the pressed state and
 * sets both axes, so the button shrinks to 90% while pressed and returns to full size when
 * released.
 */
package com.obrora;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** ImageButton that shrinks slightly while pressed. */
public class ScaleButton extends ImageButton {

    public ScaleButton(Context context) {
        super(context);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        float scale = isPressed() ? 0.9f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
