package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a multi-text dialog row (CheckedLayout).
 */
public class TextImage extends ImageView {

    public TextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
