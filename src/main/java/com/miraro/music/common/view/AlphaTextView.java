package com.miraro.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that turns half transparent while pressed, as feedback for a tap.
 */
public class AlphaTextView extends TextView {
    private static final float PRESSED_ALPHA = 0.5f;

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1.0f);
    }
}
