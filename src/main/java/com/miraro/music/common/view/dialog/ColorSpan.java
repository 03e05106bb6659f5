package com.miraro.music.common.view.dialog;

import android.text.style.ForegroundColorSpan;

/**
 * Colours the matched part of a list row's text (the highlight colour of the rows).
 */
public class ColorSpan extends ForegroundColorSpan {

    public ColorSpan(int color) {
        super(color);
    }
}
